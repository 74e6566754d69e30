package io.brabevel.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in Robolectric as Android starts it (the manifest's Application, then its
 * LAUNCHER activity) against the API server stand-in, logs in on the login screen the app leads
 * to, and writes a PNG of the main window to target/start.png.
 */
public class AppLauncher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Start {
		@Test
		public void start() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			AppTestSupport.useStandIn(app);

			Activity main = launch(app);
			// Nobody is logged in: the app asks to log in again and leads to the login screen.
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Activity login = next(main);
			((EditText) login.findViewById(R.id.login_phone_ed)).setText(AppTestSupport.MOBILE);
			((EditText) login.findViewById(R.id.login_pwd)).setText(AppTestSupport.PASSWORD);
			login.findViewById(R.id.login_btn).performClick();
			AppTestSupport.waitFor(() -> login.isFinishing());
			Activity home = next(login);
			AppTestSupport.waitFor(() -> true);
			Thread.sleep(500);
			AppTestSupport.waitFor(() -> true);
			File png = AppTestSupport.screenshot(home, new File("target/start.png"));
			System.out.println(png.getAbsolutePath());
		}

		static Activity launch(Application app) throws ClassNotFoundException {
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		}

		static Activity next(Activity from) throws ClassNotFoundException {
			AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
			Intent intent = shadowOf(from).getNextStartedActivity();
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		}
	}
}
