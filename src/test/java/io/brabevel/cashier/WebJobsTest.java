/*
 * Drives WebViewActivity under Robolectric to check the H5 page flow. Each test logs in through
 * AppTestSupport, opens the page from an intent and reads the WebView's last loaded URL from its
 * shadow. Most results show up there, because the page answers its script as "javascript:" URLs.
 * js() plays the page's script by calling, through reflection, the object registered as "App".
 * signedQuery() splits a loaded URL, checks its md5 sign and returns the other fields. nv21()
 * turns a bitmap into a camera frame for the scanner test.
 */
package io.brabevel.cashier;

import static io.brabevel.cashier.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;

import io.brabevel.cashier.activity.LoginActivity;
import io.brabevel.cashier.activity.MainActivity;
import io.brabevel.cashier.activity.WebViewActivity;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.helper.IntentHelper;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.helper.UrlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.TreeMap;

import net.zenviza.android.widget.wheel.WheelView;
import net.zenviza.zxing.CaptureActivity;
import net.zenviza.zxing.Zxing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** H5 pages: WebViewActivity, the signed URL of UrlManager and the page's "App" bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebJobsTest {
	/**
	 * JUnit builds a new test instance per method, so each test reads the application Robolectric
	 * set up for that run.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void homeGridOpensTheH5PageWithTheSignedQuery() throws Exception {
		Account account = AppTestSupport.logIn(app);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.homepage_gv);
		// Position and id are both 2, and no item view is passed. Only the grid's click listener
		// has to run for the page to be started.
		grid.performItemClick(null, 2, 2); // 流水查询
		// open() asserts that the started intent targets WebViewActivity before building it.
		WebViewActivity page = open(shadowOf(app).getNextStartedActivity());

		String url = loaded(page);
		String debug = "&XDEBUG_SESSION_START=PHPSTORM"; // Dev only, after signing
		assertTrue(url, url.endsWith(debug));
		assertFalse(url, url.contains(" ") || url.contains("\"")); // the request time and client JSON are encoded
		// The suffix is cut off first. signedQuery recomputes the sign over every field, and the
		// debug pair was added after signing, so leaving it in would break the check.
		TreeMap<String, String> q = signedQuery(url.substring(0, url.length() - debug.length()), "http://app.lan.shop.example/order/query?");
		assertEquals("10001", q.get("userId"));
		assertEquals(account.getToken(), q.get("token"));
		assertEquals("20001", q.get("merchantId"));
	}

	@Test
	public void anOrdersPageSignsItsOrderIdAndReleaseAddsNoDebugSession() throws Exception {
		AppTestSupport.logIn(app);
		EnvironmentSettings.setEnvironment(app, EnvironmentSettings.Environment.Release);
		UrlManager.openPage(app, UrlManager.UrlPage.ORDER_DETAIL, "P2024001");
		WebViewActivity page = open(shadowOf(app).getNextStartedActivity());
		// In Release no debug pair may follow. If one were appended, it would land in the parsed
		// fields and the recomputed sign would not match, so this assertion would fail.
		assertEquals("P2024001", signedQuery(loaded(page), "https://app.shop.example/order/detail?").get("ourOrderId"));
	}

	@Test
	public void withoutNetworkThePageShowsNetbreakAndRefreshLoadsItOnceOnline() throws Exception {
		AppTestSupport.logIn(app);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored later in the test.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the page loads its bundled offline page instead of the server
		// URL.
		shadowOf(cm).setActiveNetworkInfo(null);
		WebViewActivity page = page();
		assertEquals("file:///android_asset/netbreak.html", loaded(page));
		View refresh = page.findViewById(R.id.toolbar_clickable_text);
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// Restoring the network is not enough on its own: the page reloads only when refresh is
		// clicked.
		shadowOf(cm).setActiveNetworkInfo(online);
		refresh.performClick();
		// The reload goes to the page's own signed server URL, and the refresh control hides
		// again.
		assertTrue(loaded(page).startsWith("http://app.lan.shop.example/order/query?"));
		assertEquals(View.INVISIBLE, refresh.getVisibility());
	}

	@Test
	public void linksToOtherSitesOpenOutsideThePageAndOnesNoAppTakesLeaveItOpen() throws Exception {
		AppTestSupport.logIn(app);
		WebViewActivity page = page();
		WebView web = page.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link on the page's own host is kept in this WebView: the callback returns true and
		// loads the link itself.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://app.lan.shop.example/order/trend"));
		assertEquals("http://app.lan.shop.example/order/trend", loaded(page));

		// Another host also returns true, but the WebView stays on the last page and an
		// ACTION_VIEW intent is started instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://elsewhere.example/"));
		assertEquals("http://app.lan.shop.example/order/trend", loaded(page));
		Intent outside = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://elsewhere.example/", outside.getDataString());

		// With checkActivities(true), Robolectric's startActivity throws when no activity resolves
		// the intent. The page must survive that and stay open.
		shadowOf(app).checkActivities(true); // no app here takes mail
		client.shouldOverrideUrlLoading(web, "mailto:shop@example.com");
		assertFalse(page.isFinishing());
	}

	@Test
	public void thePagesScriptThreadSetsTheBarColour() throws Exception {
		AppTestSupport.logIn(app);
		WebViewActivity page = page();
		// A lambda cannot assign a local, so an array slot carries any throwable out of the
		// thread.
		Throwable[] failure = new Throwable[1];
		// The bridge method is called off the main thread, as WebView calls it for the page's
		// script.
		Thread script = new Thread(() -> {
			try {
				// 255, 0, 0, 255 gives opaque red whether alpha is read from the first or the last
				// argument.
				js(page, "setStatusBarColor", "255", "0", "0", "255");
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		script.start();
		script.join();
		assertNull(failure[0]);
		// Runs what the bridge posted to the main thread, so the colour is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, ((ColorDrawable) page.findViewById(R.id.toolbar).getBackground()).getColor());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // NATIVE's BitmapFactory.decodeFile needs java.io opened on JDK 17
	public void photoFromThePageIsUploadedAndHandedBackToTheCallback() throws Exception {
		AppTestSupport.logIn(app);
		// With the storage permission granted, the album opens without a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WebViewActivity page = page();
		js(page, "takePhoto", "onPhoto");
		// Chooses the album entry in the dialog that takePhoto shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.open_album).performClick();
		// The result has to come back through onActivityResult, so the test reads the
		// started-for-result record.
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());

		// A picture in the gallery (the media provider names its file), handed back as its content uri.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
		Uri uri = page.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The app's own helper resolves the uri, so the JPEG written below sits where the page
		// will read it.
		String path = IntentHelper.getRealPathFromUri(uri, page);
		// The folder of the media path may not exist yet in Robolectric's file system.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A 600×600 QR bitmap serves only as an image that can be decoded and uploaded.
			Zxing.createQRCode("photo", 600, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
		// The upload answers asynchronously, so the test waits until the callback URL is loaded.
		waitFor(() -> loaded(page).startsWith("javascript:"));
		String url = loaded(page);
		assertTrue(url, url.matches("javascript:onPhoto\\('\\{\"imageId\":\"\\d+\",\"imageUrl\":\"http[^']*/images/\\d+\".*\\}'\\)"));

		// an album that answers with a file uri and no type
		js(page, "takePhoto", "3", "onFile");
		album = shadowOf(page).getNextStartedActivityForResult().intent;
		File picked = new File(new File(path).getParentFile(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Zxing.createQRCode("file", 600, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> loaded(page).startsWith("javascript:onFile("));
	}

	@Test
	public void scanFromThePageHandsTheCodeToTheCallback() throws Exception {
		AppTestSupport.logIn(app);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		WebViewActivity page = page();
		js(page, "scan", "onScan");
		// With CAMERA already granted, scan starts CaptureActivity directly.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

		// The scanner's private camera field is read so that a frame can be fed to its preview
		// callback.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// The frame must match the preview size, because the decoder reads it as width × height.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(nv21(Zxing.createQRCode("6225880012345678", size.width, size.height)));
		// A decoded code finishes the scanner and hands the text to the callback named in the scan
		// call.
		assertTrue(scanner.isFinishing());
		assertEquals("javascript:onScan('6225880012345678')", loaded(page));
	}

	@Test
	public void areasChosenOnTheWheelsGoBackToThePageWithTheExtra() throws Exception {
		AppTestSupport.logIn(app);
		WebViewActivity page = page();
		// js() matches only on name and argument count; Method.invoke unboxes the Integers for int
		// parameters. The test finds each wheel by an id matching its level, from 1 (province) to
		// 4 (town).
		js(page, "selectAreas", "选择地区", "330000", 1, 3, "shop", "onArea");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView district = dialog.findViewById(3);
		// The wheels fill asynchronously, so the test waits for districts before confirming.
		waitFor(() -> district.getCount() > 0);
		((ViewGroup) district.getParent().getParent()).getChildAt(0).performClick(); // 确定

		// The answer is a JSON array ordered province, city, district, with "shop" passed back as
		// a second argument.
		String url = loaded(page);
		assertTrue(url, url.startsWith("javascript:onArea('[{\"areaCode\":\"330000\",\"areaName\":\"浙江省\""));
		assertTrue(url, url.contains("\"areaCode\":\"330100\",\"areaName\":\"杭州市\""));
		assertTrue(url, url.contains("\"areaCode\":\"330102\",\"areaName\":\"上城区\""));
		assertTrue(url, url.endsWith("}]','shop')"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void scanAsksForTheCameraFirstAndOpensTheScannerOnceGranted() throws Exception {
		AppTestSupport.logIn(app);
		WebViewActivity page = page();
		js(page, "scan", "onScan");
		// Without CAMERA granted, scan asks for the permission instead of opening the scanner.
		ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		// Robolectric records the permission request as a started activity with this action.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
		// A denial gives a toast and no scanner.
		page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("相机被禁用，无法扫码", ShadowToast.getTextOfLatestToast());

		// The grant is set in the shadow as well as reported in the result, so the permission
		// state matches the answer.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(CaptureActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scrollingAWheelReloadsTheLevelsBelowAndEmptyLevelsAreLeftOut() throws Exception {
		AppTestSupport.logIn(app);
		WebViewActivity page = page();
		js(page, "selectAreas", "选择地区", "110000", 1, 4, "onArea");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView province = dialog.findViewById(1), district = dialog.findViewById(3), town = dialog.findViewById(4);
		waitFor(() -> town.getCount() > 0); // 北京市 市辖区 东城区 东华门街道

		// Plays a user scroll: touch-scroll state, move to row 1, lay out, then the idle state
		// that triggers the reload below.
		province.onScrollStateChanged(province, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		province.setSelectionFromTop(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		province.onScrollStateChanged(province, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Row 1 is 上海市. Its districts start with 黄浦区, and the town wheel must end up empty.
		waitFor(() -> "黄浦区".equals(district.getItemAtPosition(0)) && town.getCount() == 0);
		((ViewGroup) town.getParent().getParent()).getChildAt(0).performClick(); // 确定

		String url = loaded(page);
		assertTrue(url, url.startsWith("javascript:onArea('[{\"areaCode\":\"310000\",\"areaName\":\"上海市\""));
		// After 黄浦区 no "{" comes before "}]", so no object is sent for the empty town level.
		assertTrue(url, url.matches(".*\"310100\".*\"areaCode\":\"310101\",\"areaName\":\"黄浦区\"[^{]*}]','.*"));
	}

	@Test
	public void reLoginFromThePageLogsOutAndLeadsToLogin() throws Exception {
		AppTestSupport.logIn(app);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebViewActivity page = page();
		// The page finishes, the login is cleared off the main thread, and a dialog shows the
		// passed message.
		js(page, "showReLoginView", "登录已过期，请重新登录");
		assertTrue(page.isFinishing());
		waitFor(() -> !LoginHelper.isLoggedIn());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog leads the main activity on to LoginActivity.
		assertTrue(AppLauncher.Start.next(main) instanceof LoginActivity);
	}

	/**
	 * Opens the order query page directly, without going through the home grid.
	 */
	private WebViewActivity page() {
		Intent intent = new Intent(app, WebViewActivity.class);
		intent.putExtra("url", "http://app.lan.shop.example/order/query");
		return open(intent);
	}

	private static WebViewActivity open(Intent intent) {
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the page has already loaded its first URL.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static String loaded(WebViewActivity page) {
		// Includes javascript: URLs, because every loadUrl call is recorded, not only page loads.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The query after the prefix, decoded, its sign checked: md5 of the other fields sorted by name, then the key. */
	private static TreeMap<String, String> signedQuery(String url, String prefix) throws Exception {
		assertTrue(url, url.startsWith(prefix));
		TreeMap<String, String> q = new TreeMap<>();
		// Splitting happens before decoding, so an encoded '&' inside a value does not split it.
		for (String pair : url.substring(prefix.length()).split("&")) {
			// The first '=' separates name from value. TreeMap sorts the names, and a repeated
			// name keeps its last value.
			q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		}
		// The sign is removed so that it is not part of the text it covers.
		String sign = q.remove("sign");
		StringBuilder text = new StringBuilder();
		// Rebuilds "a=1&b=2" from the sorted, decoded values, with no '&' before the first pair.
		q.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
		byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "YOUR_SIGN_KEY").getBytes("UTF-8"));
		// %032x pads with zeros, because BigInteger drops leading zero digits. A digest starting
		// 0x0a would otherwise print only 31 hex digits.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
		return q;
	}

	/** Calls a method of the "App" object the page registered, as the page's script would. */
	private static void js(WebViewActivity page, String name, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("App");
		// getDeclaredMethods skips inherited methods. The first method matching name, argument
		// count and @JavascriptInterface is used.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
				// Needed when the bridge class or method is not public.
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		// Fails the test when no matching bridge method exists, rather than silently doing
		// nothing.
		throw new AssertionError("no @JavascriptInterface " + name);
	}

	/** An NV21 camera frame of the picture: its luminance, then neutral chroma. */
	private static byte[] nv21(Bitmap picture) {
		int w = picture.getWidth(), h = picture.getHeight();
		int[] pixels = new int[w * h];
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		// NV21 is a Y plane of w×h bytes followed by w×h/2 interleaved chroma bytes. For 640×480
		// that is 307200 + 153600 = 460800.
		byte[] frame = new byte[w * h * 3 / 2];
		// 128 is zero chroma, which leaves the interleaved part grey.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int i = 0; i < pixels.length; i++) {
			// The Y bytes take each pixel's blue byte. For a black-and-white QR code, blue equals
			// the grey level.
			frame[i] = (byte) (pixels[i] & 0xff);
		}
		return frame;
	}
}
