/*
 * Robolectric tests drive the login, register, forgotten-password, environment-choice and
 * expired-login screens against the local API server from AppTestSupport. Before each test, setUp
 * points the app at that server. Each test types into views, clicks buttons, and uses waitFor to
 * let background tasks finish on the main looper. It then checks the latest toast or dialog, the
 * activity started next, and the static login state in LoginHelper. Some results are confirmed by
 * calling UserService directly, outside the UI.
 */
package io.brabevel.cashier;

import static io.brabevel.cashier.AppTestSupport.server;
import static io.brabevel.cashier.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import io.brabevel.cashier.activity.BalanceActivity;
import io.brabevel.cashier.activity.DebugModelActivity;
import io.brabevel.cashier.activity.ForgetPwdActivity;
import io.brabevel.cashier.activity.LoginActivity;
import io.brabevel.cashier.activity.MainActivity;
import io.brabevel.cashier.activity.RegisterActivity;
import io.brabevel.cashier.api.SmsService;
import io.brabevel.cashier.api.UserService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.helper.LoginHelper;

import net.zenviza.ApiException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, registering, resetting a password, choosing the environment, an expired login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test, because one test switches environments and each sandbox has its
		// own proxy settings.
		AppTestSupport.useStandIn(app);
	}

	@Test
	public void loginRefusesEmptyAndMalformedPhoneThenLogsTheSeedUserIn() {
		// Login state is static and can carry over from other tests, so the screen must start with
		// nobody logged in.
		LoginHelper.logout();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("电话号码未填写", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of the eleven in MOBILE: this passes the empty check and fails the
		// format check.
		type(login, R.id.login_phone_ed, "1380013800");
		type(login, R.id.login_pwd, AppTestSupport.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("电话号码格式错误，请检查！", ShadowToast.getTextOfLatestToast());
		// No progress dialog means validation stopped before any login request was made.
		assertNull("no login task (no progress dialog)", ShadowDialog.getLatestDialog());

		type(login, R.id.login_phone_ed, AppTestSupport.MOBILE);
		login.findViewById(R.id.login_btn).performClick();
		// Login runs off the main thread; the activity finishing marks success, and only then is
		// MainActivity queued.
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(LoginHelper.isLoggedIn());
		assertEquals("10001", LoginHelper.getLoginUserCopy().getUserId());
		assertEquals(AppTestSupport.MOBILE, LoginHelper.getSavedPhone());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		// A number not used before, so registering cannot clash with users from earlier runs.
		String mobile = AppTestSupport.newMobile();
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.register_phone, mobile);
		reg.findViewById(R.id.register_get_code).performClick();
		waitFor(() -> "验证码已发送，请查收！".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the code it sent for each number, so the test can type it as a user
		// would.
		type(reg, R.id.register_auth_code, server().smsCode(mobile));
		type(reg, R.id.register_pwd, "secret77");
		type(reg, R.id.register_repwd, "secret77");
		reg.findViewById(R.id.register_btn).performClick();
		// With the terms box unchecked, the screen refuses before sending anything, even with all
		// fields valid.
		assertEquals("请阅读并同意《壹收银使用条款》", ShadowToast.getTextOfLatestToast());

		((CheckBox) reg.findViewById(R.id.register_btn_protocol)).setChecked(true);
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(reg::isFinishing);
		assertEquals("注册成功，请登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(mobile, new UserService(app, null).login(mobile, "secret77", "null").getMobile());
	}

	@Test
	public void resetForgottenPasswordWithSmsCode() throws Exception {
		String mobile = AppTestSupport.newMobile();
		// Registers the account directly through the services, so only the reset goes through the
		// UI.
		new SmsService(app).sendRegisterSms(mobile);
		new UserService(app, null).register(mobile, server().smsCode(mobile), "oldpass1");

		Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.forget_pwd_phone, mobile);
		forget.findViewById(R.id.forget_pwd_get_code).performClick();
		waitFor(() -> "验证码已发送，请查收！".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.forget_pwd_auth_code, server().smsCode(mobile));
		type(forget, R.id.forget_pwd_pwd, "newpass2");
		type(forget, R.id.forget_pwd_repwd, "newpass2");
		forget.findViewById(R.id.forget_pwd_btn).performClick();
		waitFor(forget::isFinishing);
		assertEquals("重置密码成功，请登录！", ShadowToast.getTextOfLatestToast());

		UserService users = new UserService(app, null);
		assertEquals(mobile, users.login(mobile, "newpass2", "null").getMobile());
		// The old password must now be refused, with error code 10011 from the server.
		try {
			users.login(mobile, "oldpass1", "null");
			fail("the old password still logs in");
		} catch (ApiException expected) {
			assertEquals("10011", expected.getErrorCode());
		}
	}

	@Test
	public void fiveRapidTapsOnLoginTitleOpenEnvironmentChoiceWhichIsStored() {
		// The finally block puts the app back on the Dev environment, because the radio buttons
		// below store other choices.
		try {
			Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// Advances the main looper's clock so that work the login screen schedules at start
			// runs before the taps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			// Each call removes one queued intent, so draining leaves only intents started by the
			// taps.
			while (shadowOf(login).getNextStartedActivity() != null) {
				// the phone permission request the login screen makes at start
			}
			TextView title = login.findViewById(R.id.toolbar_title);
			// No clock time passes between taps; four do nothing, and the fifth starts
			// DebugModelActivity.
			for (int i = 0; i < 4; i++) {
				title.performClick();
			}
			assertNull("four taps are not enough", shadowOf(login).getNextStartedActivity());
			title.performClick();
			Intent next = shadowOf(login).getNextStartedActivity();
			assertEquals(DebugModelActivity.class.getName(), next.getComponent().getClassName());

			Activity debug = Robolectric.buildActivity(DebugModelActivity.class, next).setup().get();
			// Dev, set by setUp, shows as the checked development button.
			assertTrue(((RadioButton) debug.findViewById(R.id.debug_develop_rb)).isChecked());
			((RadioButton) debug.findViewById(R.id.debug_release_rb)).setChecked(true);
			// Checking a button stores the choice at once; the debug button maps to
			// Environment.Test, not Debug.
			assertEquals(EnvironmentSettings.Environment.Release, EnvironmentSettings.getEnvironment());
			((RadioButton) debug.findViewById(R.id.debug_debug_rb)).setChecked(true);
			assertEquals(EnvironmentSettings.Environment.Test, EnvironmentSettings.getEnvironment());
			assertTrue(((TextView) debug.findViewById(R.id.debug_url_detail)).getText().toString()
					.contains(EnvironmentSettings.Environment.Test.getApiPrefixUrl()));
		} finally {
			AppTestSupport.useStandIn(app);
		}
	}

	@Test
	public void expiredLoginLogsOutAndLeadsToLoginScreen() throws Exception {
		// Logging in a second time gives a new session; restoring the first account then leaves
		// the app with a token the server refuses, as the dialog below expects.
		Account stale = AppTestSupport.logIn(app);
		AppTestSupport.logIn(app);
		LoginHelper.saveLoginUser(stale);

		Activity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage().toString());
		// The login is cleared when the dialog appears, before the user confirms.
		assertFalse(LoginHelper.isLoggedIn());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(balance::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Sets the text directly; no key events or input filters run.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

}
