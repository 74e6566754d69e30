package io.brabevel.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import io.brabevel.cashier.api.ScanPayService;
import io.brabevel.cashier.api.SmsService;
import io.brabevel.cashier.api.UserService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.helper.LoginHelper;

/**
 * Shared by the tests and the start: the API server stand-in, the settings that point the app at
 * it, waiting for the app's background tasks, and a picture of what a window shows.
 */
public final class AppTestSupport {
	public static final String MOBILE = "13800138000";
	public static final String PASSWORD = "cashier123";

	private static ApiServer server;

	private AppTestSupport() {
	}

	/**
	 * The stand-in, started once per sandbox class loader, with the JVM's http proxy pointed at it
	 * (again on every call, since each Robolectric sandbox has its own).
	 */
	public static synchronized ApiServer server() {
		if (server == null) {
			server = ApiServer.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Points the JVM's http proxy at a closed port, so the app's requests fail until server() is called again. */
	public static void serverUnreachable() throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** Points the app at the stand-in: the Dev environment, as DebugModelActivity chooses it. */
	public static ApiServer useStandIn(Context context) {
		ApiServer s = server();
		EnvironmentSettings.setEnvironment(context, EnvironmentSettings.Environment.Dev);
		return s;
	}

	/** Logs the seed user in through the app's own UserService and keeps it as LoginActivity does. */
	public static Account logIn(Context context) throws Exception {
		useStandIn(context);
		Account account = new UserService(context, null).login(MOBILE, PASSWORD, "null");
		LoginHelper.saveLoginUser(account);
		LoginHelper.savePhone(account.getMobile());
		return account;
	}

	private static long sequence = System.nanoTime() % 100000000L;

	/** A mobile number that no earlier call handed out. */
	public static synchronized String newMobile() {
		return String.format("137%08d", ++sequence % 100000000L);
	}

	/**
	 * Registers a user of its own (with its own merchant) through the app's services, with the code
	 * the stand-in sent, and keeps it as logged in.
	 */
	public static Account newUser(Context context, String password) throws Exception {
		useStandIn(context);
		String mobile = newMobile();
		new SmsService(context).sendRegisterSms(mobile);
		Account account = new UserService(context, null).register(mobile, server.smsCode(mobile), password);
		LoginHelper.saveLoginUser(account);
		LoginHelper.savePhone(mobile);
		return account;
	}

	/** A paid order of the given fee with a new WeChat code, through the app's ScanPayService. */
	public static void pay(Context context, Account account, int fee) throws Exception {
		String code = String.format("10%016d", (System.nanoTime() + ++sequence) % 10000000000000000L);
		new ScanPayService(context, account).scanPay(code, "收银", fee, "", account.getMerchantId());
	}

	/** Runs the main looper until the condition holds; the app's tasks work on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
