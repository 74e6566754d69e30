/*
 * Checks a cold start with nobody logged in. The Robolectric application must be MyApplication and
 * equal its getInstance(), and any saved login is cleared. The launched activity's dialog is then
 * confirmed, which must move on to LoginActivity and finish the first activity.
 */
package io.brabevel.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import io.brabevel.cashier.activity.LoginActivity;
import io.brabevel.cashier.helper.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensThroughMyApplicationAndLeadsToLoginWhenNobodyIsLoggedIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertEquals(app, MyApplication.getInstance());
		AppTestSupport.useStandIn(app);
		// Clears any login an earlier test left, so the launch takes the not-logged-in path.
		LoginHelper.logout();

		Activity main = AppLauncher.Start.launch(app);
		// The cast fails the test if the latest dialog is not an AlertDialog, which getButton
		// needs.
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Activity login = AppLauncher.Start.next(main);
		assertTrue(login instanceof LoginActivity);
		assertTrue(main.isFinishing());
	}
}
