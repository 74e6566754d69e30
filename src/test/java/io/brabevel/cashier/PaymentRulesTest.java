/*
 * Keypad amount rules and the payment-code prefix checks, run against KeyboardActivity. The type
 * helper taps keys by name and returns the amount shown, acting on the keyboard field, so each
 * test sets keyboard before calling it. The code checks call CommonUtils directly, then pay
 * through the scanner with PaymentJobsTest's scan and newCode helpers, using one code the server
 * has already been paid with.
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
import android.app.Application;
import android.widget.TextView;

import io.brabevel.cashier.activity.KeyboardActivity;
import io.brabevel.cashier.api.ScanPayService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.helper.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The keypad's amount rules and the payment-code checks before paying. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The activity type taps on; it is null until a test builds it.
	 */
	private Activity keyboard;

	@Test
	public void keypadKeepsAmountsToTwoDecimalsBelowOneHundredThousand() {
		AppTestSupport.useStandIn(app);
		keyboard = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
		// Leading zeros collapse: 0, 00 and 0 leave 0, and 5 then replaces it.
		assertEquals("5", type("0", "00", "0", "5"));
		// After C, a second point is ignored, and a third decimal digit (7) and then 00 are
		// refused, leaving 0.25.
		assertEquals("0.25", type("C", ".", ".", "2", "5", "7", "00"));
		assertEquals("1.00", type("C", "1", ".", "00"));
		// With one decimal typed, 00 would make three decimals, so it is refused entirely rather
		// than half applied, leaving 1.2; the next line goes on from there: 5 gives 1.25 and 0 is
		// refused.
		assertEquals("1.2", type("C", "1", ".", "2", "00"));
		assertEquals("1.25", type("5", "0"));
		// Five nines then 00 would pass the limit, so 00 is refused with the 超过限制金额 toast;
		// decimals can still be added, up to 99999.99.
		assertEquals("99999", type("C", "9", "9", "9", "9", "9", "00"));
		assertEquals("超过限制金额", ShadowToast.getTextOfLatestToast());
		assertEquals("99999.99", type(".", "9", "9"));
		// Nine deletes on the eight characters of 99999.99 bottom out at 0 rather than an empty
		// display.
		assertEquals("0", type("D", "D", "D", "D", "D", "D", "D", "D", "D"));

		// 0.00 counts as no amount: scanning is refused with a toast and nothing starts.
		assertEquals("0.00", type(".", "0", "0"));
		keyboard.findViewById(R.id.keyboard_btn_scan).performClick();
		assertEquals("请先输入金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(keyboard).getNextStartedActivity());
	}

	@Test
	public void onlyUnusedWeChatOrAlipayCodesArePaid() throws Exception {
		// Each of these prefixes passes one of the two CommonUtils checks.
		for (String prefix : new String[] {"10", "11", "12", "13", "14", "15", "28"}) {
			String code = PaymentJobsTest.newCode(prefix);
			assertTrue(code, CommonUtils.isSpecialRegionPrefix(code) || CommonUtils.isSpecialIdPrefix(code));
		}
		// These fail: other prefixes, and codes of 19 and 17 digits with an accepted prefix, so
		// length matters as well as prefix.
		for (String code : new String[] {PaymentJobsTest.newCode("16"), PaymentJobsTest.newCode("09"),
				PaymentJobsTest.newCode("27"), PaymentJobsTest.newCode("29"), "1312345678901234567", "13123456789012345"}) {
			assertFalse(code, CommonUtils.isSpecialRegionPrefix(code) || CommonUtils.isSpecialIdPrefix(code));
		}

		Account shop = AppTestSupport.newUser(app, "pay123");
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		keyboard = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
		type("8");
		// A code with prefix 16 is refused by toast at scan time.
		PaymentJobsTest.scan(keyboard, PaymentJobsTest.newCode("16"));
		assertEquals("请扫描微信/支付宝付款码", ShadowToast.getTextOfLatestToast());

		String used = PaymentJobsTest.newCode("28");
		// Pays with the code directly through ScanPayService first, so scanning the same code
		// afterwards must bring the used-code dialog.
		new ScanPayService(app, shop).scanPay(used, "x", 1, "", shop.getMerchantId());
		PaymentJobsTest.scan(keyboard, used);
		waitFor(() -> "付款码已使用，请刷新付款码".equals(PaymentJobsTest.dialogMessage()));
		// The failed payment leaves the typed amount 8 in place.
		assertEquals("8", ((TextView) keyboard.findViewById(R.id.keyboard_fee)).getText().toString());
	}

	/** Taps the keys ("C" clean, "D" delete) and returns the amount shown. */
	private String type(String... keys) {
		for (String key : keys) {
			// C, D and . map to named buttons; any other key looks up an id named keyboard_btn_
			// plus the key, so "00" needs keyboard_btn_00, and a name with no id gives 0,
			// findViewById returns null and the click throws.
			int id = key.equals("C") ? R.id.keyboard_btn_clean : key.equals("D") ? R.id.keyboard_btn_delete
					: key.equals(".") ? R.id.keyboard_btn_point
					: keyboard.getResources().getIdentifier("keyboard_btn_" + key, "id", keyboard.getPackageName());
			keyboard.findViewById(id).performClick();
		}
		return ((TextView) keyboard.findViewById(R.id.keyboard_fee)).getText().toString();
	}
}
