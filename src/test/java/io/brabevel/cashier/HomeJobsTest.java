/*
 * Robolectric tests for the home, orders, me, balance, settings and about screens against the
 * local API server from AppTestSupport. Most tests register a new user with its own merchant, so
 * message, order and balance figures start from zero and only reflect that test's payments. Tests
 * build MainActivity or a single screen, switch tabs by clicking, and use waitFor until background
 * requests have filled the views. Server state is changed directly through the app's services and
 * the server object. After each test, the static login is cleared.
 */
package io.brabevel.cashier;

import static io.brabevel.cashier.AppTestSupport.logIn;
import static io.brabevel.cashier.AppTestSupport.server;
import static io.brabevel.cashier.AppTestSupport.useStandIn;
import static io.brabevel.cashier.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.brabevel.cashier.activity.AboutActivity;
import io.brabevel.cashier.activity.BalanceActivity;
import io.brabevel.cashier.activity.LoginActivity;
import io.brabevel.cashier.activity.MainActivity;
import io.brabevel.cashier.activity.SettingsActivity;
import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.fragment.AccountFragment;
import io.brabevel.cashier.helper.LoginHelper;

import net.zenviza.ApiException;
import net.zenviza.android.util.PreferenceHelper;
import net.zenviza.push.common.RingStatus;
import net.zenviza.push.common.VibrateStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home, orders, me, balance, settings and about screens, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Shared by every test to build services and preference helpers.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The logged-in user is static: leave nobody logged in for the tests that follow. */
	@After
	public void logOutLocally() {
		LoginHelper.logout();
	}

	@Test
	public void homeShowsLastMessageAndUnreadPointUntilAllAreRead() throws Exception {
		// Fees are in cents: 1234 appears as 12.34 yuan in the home notice below.
		Account me = AppTestSupport.newUser(app, "secret99");
		AppTestSupport.pay(app, me, 1234);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// leave and come back, as a user would: the home fetches on every return
		controller.pause().resume();
		TextView notice = controller.get().findViewById(R.id.fragment_home_content);
		View redPoint = controller.get().findViewById(R.id.home_toolbar_red_point);
		// Both must hold together: the latest message text and the unread point shown beside it.
		waitFor(() -> notice.getText().toString().endsWith("  微信收款12.34元") && redPoint.getVisibility() == View.VISIBLE);

		// Messages are marked read through the service, not the UI; the next resume hides the
		// point, and the last message text stays.
		assertTrue(new AppService(app, me).setMessageRead("-1"));
		controller.pause().resume();
		waitFor(() -> redPoint.getVisibility() == View.GONE);
		assertTrue(notice.getText().toString().endsWith("  微信收款12.34元"));
	}

	@Test
	public void ordersListShowsCountAndTotalAndLoadsMore() throws Exception {
		Account me = AppTestSupport.newUser(app, "secret99");
		// Ten fees from 101 to 110 cents add up to (101+110)*10/2 = 1055, shown as 10.55 yuan.
		for (int fee = 101; fee <= 110; fee++)
			AppTestSupport.pay(app, me, fee);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navigation_account).performClick();
		TextView count = main.findViewById(R.id.count_num);
		ListView list = main.findViewById(R.id.count_lv);
		waitFor(() -> "10笔".equals(count.getText().toString()) && orders(list) > 0);
		assertEquals("10.55元", ((TextView) main.findViewById(R.id.count_total_fee)).getText().toString());
		int firstPage = orders(list);
		// The first page must be shorter than ten rows, or the load-more steps below would have
		// nothing to fetch.
		assertTrue("one page holds fewer rows than the orders made", firstPage < 10);

		AccountFragment orders = (AccountFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof AccountFragment).findFirst().get();
		// a pull-up whose request fails leaves the next pull-up asking for the same page
		AppTestSupport.serverUnreachable();
		orders.onLoadMore(); // what the list's pull-up calls
		waitFor(() -> ReflectionHelpers.<Boolean>getField(orders, "idle"));
		// Points the proxy back at the running server for the second pull-up.
		server();
		orders.onLoadMore();
		waitFor(() -> orders(list) > firstPage);
		// The retry must fetch the second page, not skip it: with firstPage = 4 the list holds 8
		// rows, and with 6 it is capped at all 10 orders.
		assertEquals(Math.min(10, 2 * firstPage), orders(list));
	}

	@Test
	public void mePageShowsShopAndPoints() throws Exception {
		// The seed user, whose shop name and points are the server's fixed values.
		logIn(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navigation_me).performClick();
		TextView name = main.findViewById(R.id.fragment_me_merchant_name);
		TextView points = main.findViewById(R.id.fragment_me_integral).findViewById(R.id.info_item_value);
		waitFor(() -> "南山便利店".equals(name.getText().toString()) && "120".equals(points.getText().toString()));
		assertEquals("手机号：13800138000", ((TextView) main.findViewById(R.id.fragment_me_merchant_phone)).getText().toString());
	}

	@Test
	public void balanceShowsCachedValueThenTheServerOne() throws Exception {
		Account me = AppTestSupport.newUser(app, "secret99");
		AppTestSupport.pay(app, me, 2345);
		// A cached value of 12345 cents is shown as 123.45 from create alone, before any request.
		new PreferenceHelper(app, "Balance").put("balance", "12345");
		ActivityController<BalanceActivity> controller = Robolectric.buildActivity(BalanceActivity.class).create();
		TextView balance = controller.get().findViewById(R.id.balance_balance);
		assertEquals("123.45", balance.getText().toString());

		controller.start().resume();
		// After start and resume, the server's 2345 cents replaces the display and is written back
		// to the cache.
		waitFor(() -> "23.45".equals(balance.getText().toString()));
		assertEquals("2345", new PreferenceHelper(app, "Balance").get("balance"));

		// leaving the screen before the server answers drops the answer
		PausedExecutorService background = new PausedExecutorService();
		// Holds the background task so the screen can be destroyed before its request is answered;
		// the test passes if running the task and idling afterwards raise nothing.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Robolectric.buildActivity(BalanceActivity.class).setup().pause().stop().destroy();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsStoreTogglesAndLogoutLeadsToLogin() throws Exception {
		Account me = AppTestSupport.newUser(app, "secret99");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navigation_me).performClick();
		main.findViewById(R.id.fragment_me_settings).performClick();
		SettingsActivity settings = (SettingsActivity) AppLauncher.Start.next(main);
		// One click on each toggle; all three read as off afterwards.
		for (int id : new int[] {R.id.settings_ring, R.id.settings_vibrate, R.id.settings_decca_prompt_voice})
			settings.findViewById(id).findViewById(R.id.info_item_toggle).performClick();
		assertFalse(RingStatus.getRingStatus(app, true));
		assertFalse(VibrateStatus.getVibrateStatus(app, true));
		assertFalse(SettingsActivity.isVoicePlayEnabled(app));

		// Called directly with a null view, as the click handler would be.
		settings.onLogoutClick(null);
		waitFor(settings::isFinishing);
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginHelper.isLoggedIn());
		// Logout starts the login screen from MainActivity and finishes it, not only the settings
		// screen.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The logged-out token must be refused with error code 10023.
		try {
			new AppService(app, me).getAppInfo();
			fail("the stand-in still takes the token");
		} catch (ApiException e) {
			assertEquals("10023", e.getErrorCode());
		}
	}

	@Test
	public void aboutShowsVersionAndUpdateCheckOffersNewVersion() throws Exception {
		useStandIn(app);
		// the main screen's check found this version the latest
		AboutActivity.latestVersion = true;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号  0.9.7", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
		String url = "http://download.shop.example/cashier-0.9.8.apk";
		// The server reports version code 19 and name 0.9.8, which the dialog shows as "0.9.8
		// build19".
		server().setLatestVersion(19, "0.9.8", url);
		try {
			about.findViewById(R.id.about_update).performClick();
			// the check's progress dialog shows first
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("0.9.8 build19，立即前往更新？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
			// Finding a newer version clears the static flag.
			assertFalse(AboutActivity.latestVersion);
		} finally {
			// Restores version 18 so later tests see the installed 0.9.7 as current.
			server().setLatestVersion(18, "0.9.7", "http://download.shop.example/cashier-0.9.7.apk");
		}
	}

	// ---------------------------------------------------------------------

	private static int orders(ListView list) {
		// The list wraps its adapter for header or footer views, so rows are counted on the inner
		// adapter without them.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

}
