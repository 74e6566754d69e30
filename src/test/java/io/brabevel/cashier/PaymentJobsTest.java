/*
 * Robolectric tests of collecting money and of the QR cards. The scan test types an amount on the
 * keypad, draws a QR image with Zxing.createQRCode and feeds it to the capture screen's camera as
 * an NV21 preview frame. It then checks the order, balance and home notice on the server and in
 * the UI. The card tests read the displayed QR bitmap back with ZXing's decoder and check the JPEG
 * that save writes, using the directory named in the toast. PaymentRulesTest also calls scan,
 * newCode and dialogMessage, so their behaviour is shared. NATIVE graphics gives bitmaps real
 * pixels, which both decoding and frame building need.
 */
package io.brabevel.cashier;

import static io.brabevel.cashier.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import io.brabevel.cashier.activity.DeccaActivity;
import io.brabevel.cashier.activity.KeyboardActivity;
import io.brabevel.cashier.activity.MerchantInfoActivity;
import io.brabevel.cashier.activity.QrCodeInfoActivity;
import io.brabevel.cashier.api.MerchantService;
import io.brabevel.cashier.api.OrderService;
import io.brabevel.cashier.api.WalletApi;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Order;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.zenviza.android.permission.AppPermission;
import net.zenviza.zxing.Zxing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Collecting by scanning a payment code, the fixed-amount QR card and the table card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest {
	/**
	 * Taken per test instance; Robolectric supplies a fresh application for each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void scanToCollectPaysTheCodeShownToTheCamera() throws Exception {
		Account shop = AppTestSupport.newUser(app, "pay123");
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Activity main = AppLauncher.Start.launch(app);
		main.findViewById(R.id.fragment_home_scan).performClick();
		Activity keyboard = AppLauncher.Start.next(main);
		// The keys type 12.29, which the server later reports as fee 1229 and available balance
		// "1229", so amounts are stored in hundredths, and the home notice shows 12.29元.
		for (int key : new int[] {R.id.keyboard_btn_1, R.id.keyboard_btn_2, R.id.keyboard_btn_point, R.id.keyboard_btn_2,
				R.id.keyboard_btn_9}) {
			keyboard.findViewById(key).performClick();
		}
		// Scanning a code with prefix 13 finishes the capture screen at once, and the payment's
		// success dialog comes afterwards.
		assertTrue(scan(keyboard, newCode("13")).isFinishing());
		waitFor(() -> "扫码收款成功".equals(dialogMessage()));
		// After a successful collection the keypad amount is back to "0".
		assertEquals("0", ((TextView) keyboard.findViewById(R.id.keyboard_fee)).getText().toString());

		List<Order> orders = new OrderService(app, shop).getOrderList("", "", "", shop.getMerchantId(), 1, 10);
		assertEquals(1, orders.size());
		assertEquals(1229, orders.get(0).getFee());
		assertEquals("1229", new WalletApi(app, shop).getBalance(shop.getMerchantId()).getAvailableBalance());
		// The home page's notice tells of the collection.
		waitFor(() -> ((TextView) main.findViewById(R.id.fragment_home_content)).getText().toString().endsWith("扫码收款12.29元"));
	}

	@Test
	public void fixedAmountQrCodeShowsAndSavesItsCard() throws Exception {
		AppTestSupport.newUser(app, "pay123");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With isCollectType false, the scan key opens QrCodeInfoActivity with the typed amount
		// instead of the scanner, and the keypad finishes.
		Intent start = new Intent(app, KeyboardActivity.class).putExtra("isCollectType", false);
		Activity keyboard = Robolectric.buildActivity(KeyboardActivity.class, start).setup().get();
		keyboard.findViewById(R.id.keyboard_btn_5).performClick();
		keyboard.findViewById(R.id.keyboard_btn_0).performClick();
		keyboard.findViewById(R.id.keyboard_btn_scan).performClick();
		QrCodeInfoActivity qr = (QrCodeInfoActivity) AppLauncher.Start.next(keyboard);
		assertTrue(keyboard.isFinishing());
		assertEquals("¥ 50", ((TextView) qr.findViewById(R.id.qr_fee)).getText().toString());

		ImageView image = qr.findViewById(R.id.qr_qr_iv);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// The fixed-amount card encodes a URL whose path ends in /qrcode/ followed by digits.
		assertTrue(decode(((BitmapDrawable) image.getDrawable()).getBitmap()).matches("http://.*/qrcode/\\d+"));
		qr.findViewById(R.id.qr_save).performClick();
		// The saved name ends in 50.0 while the screen shows ¥ 50, so the file name formats the
		// amount as a decimal.
		assertSaved("-台卡-定额¥ 50.0.jpg");
	}

	@Test
	public void tableCardShowsTheMerchantsStandingCodeAndSavesIt() throws Exception {
		Account shop = AppTestSupport.newUser(app, "pay123");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DeccaActivity decca = Robolectric.buildActivity(DeccaActivity.class).setup().get();
		ImageView image = decca.findViewById(R.id.decca_decca_iv);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// The card must encode exactly the merchant's standing code URL as the server reports it.
		String standing = new MerchantService(app, shop).getMerchantInfo(shop.getMerchantId()).getOneCodeUrl();
		assertEquals(standing, decode(((BitmapDrawable) image.getDrawable()).getBitmap()));

		ViewGroup page = (ViewGroup) image.getParent();
		// The save button is found as the sibling right after the image in the same parent, so
		// this depends on that layout order.
		page.getChildAt(page.indexOfChild(image) + 1).performClick(); // 保存台卡到相册
		assertSaved("-台卡.jpg");
	}

	@Test
	public void aCancelledStoragePermissionRequestCountsAsRefused() throws Exception {
		AppTestSupport.newUser(app, "pay123");
		// For each screen an empty permissions array and empty results array arrive, as Android
		// delivers when a request is interrupted; each must be treated as a refusal and give the
		// same toast.
		for (Class<? extends Activity> screen : Arrays.asList(DeccaActivity.class, QrCodeInfoActivity.class, MerchantInfoActivity.class)) {
			// Reset so that a toast left by the previous screen cannot satisfy the next screen's
			// check.
			ShadowToast.reset();
			Robolectric.buildActivity(screen).setup().get()
					.onRequestPermissionsResult(AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode(), new String[0], new int[0]);
			assertEquals(screen.getSimpleName(), "读写存储卡权限被禁用，请更改权限", ShadowToast.getTextOfLatestToast());
		}
	}

	/** The message of the dialog on screen, if it is an alert. */
	static String dialogMessage() {
		// getLatestDialog can return a dialog that has been dismissed; the isShowing check makes
		// such a dialog count as none, so waits match only a message on screen.
		Object dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && ((AlertDialog) dialog).isShowing()
				? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
	}

	/** Taps the scan key and shows the scanner's camera a QR code of the given text. */
	static Activity scan(Activity keyboard, String code) throws Exception {
		keyboard.findViewById(R.id.keyboard_btn_scan).performClick();
		Activity capture = AppLauncher.Start.next(keyboard);
		// Reads the capture activity's private camera field and sizes the QR image to its preview
		// size, so the frame has the dimensions the preview callback expects; the shadow camera
		// then hands the frame over as if the camera took it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(nv21(Zxing.createQRCode(code, size.width, size.height)));
		return capture;
	}

	/** An 18-digit payment code with the given prefix, new to the stand-in. */
	static String newCode(String prefix) {
		// nanoTime modulo 10^18, zero-padded to 18 digits; the prefix then replaces the leading
		// digits, for example prefix 13 with 000123456789012345 gives 130123456789012345, still 18
		// digits.
		String digits = String.format("%018d", System.nanoTime() % 1000000000000000000L);
		// A prefix longer than 18 characters makes substring throw
		// StringIndexOutOfBoundsException.
		return prefix + digits.substring(prefix.length());
	}

	private static void assertSaved(String nameEnd) throws Exception {
		waitFor(() -> {
			String toast = ShadowToast.getTextOfLatestToast();
			return toast != null && toast.startsWith("台卡已保存到");
		});
		// The toast text after its fixed lead-in is taken as the directory path.
		File dir = new File(ShadowToast.getTextOfLatestToast().substring("台卡已保存到".length()));
		// Exactly one file in that directory must end with the given suffix, and its bytes must
		// decode as a bitmap.
		File[] files = dir.listFiles((d, name) -> name.endsWith(nameEnd));
		assertEquals(1, files.length);
		byte[] image = Files.readAllBytes(files[0].toPath());
		assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
	}

	/** The camera's NV21 preview frame of a picture: its luminance plane, then neutral chroma. */
	private static byte[] nv21(Bitmap picture) {
		int w = picture.getWidth(), h = picture.getHeight();
		// NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of the
		// resolution, so 1.5 bytes per pixel; a 4 by 4 picture gives 24 bytes, the first 16 of
		// them luminance.
		byte[] frame = new byte[w * h * 3 / 2];
		// Filling with 128 first leaves the chroma bytes at their neutral value, so only the
		// luminance plane carries the image.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The low byte of the ARGB pixel is its blue channel, which equals luminance for
				// grey pixels such as black and white.
				frame[y * w + x] = (byte) (picture.getPixel(x, y) & 0xff);
			}
		}
		return frame;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Turns the ARGB pixels into luminance and lets HybridBinarizer and MultiFormatReader read
		// the code; a bitmap with no readable code makes decode throw and the test fail.
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
