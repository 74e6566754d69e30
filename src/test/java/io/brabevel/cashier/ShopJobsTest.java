/*
 * Robolectric tests of the shop screens: the shop page, logo upload, renaming, the address picker,
 * and changing the password. Each test makes a user with AppTestSupport.newUser where it needs
 * one, drives views, and checks the result on the server through MerchantService or UserService,
 * besides the toasts and finishing state. Guarded taps go through ActionGuard, whose static
 * lastTime survives between tests, so rearm resets it before each guarded click. Area pickers are
 * driven with scroll, which copies a touch scroll coming to rest, while item and count poll the
 * wheels as their rows load. The last test reads AreaDataLoader's static tables directly.
 */
package io.brabevel.cashier;

import static io.brabevel.cashier.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import io.brabevel.cashier.activity.LoginActivity;
import io.brabevel.cashier.activity.MainActivity;
import io.brabevel.cashier.activity.MerchantInfoActivity;
import io.brabevel.cashier.activity.ModifyMerchantAddrActivity;
import io.brabevel.cashier.activity.ModifyMerchantNameActivity;
import io.brabevel.cashier.activity.ModifyPwdActivity;
import io.brabevel.cashier.api.MerchantService;
import io.brabevel.cashier.api.PayService;
import io.brabevel.cashier.api.UserService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Merchant;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.helper.IntentHelper;
import io.brabevel.cashier.helper.LoginHelper;

import net.zenviza.android.util.ActionGuard;
import net.zenviza.android.widget.wheel.WheelView;
import net.zenviza.android.widget.wheel.area.AreaDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop jobs: the shop page, its logo, name and address, and changing the password. Bitmaps are
 * LEGACY (still real image files): under NATIVE, BitmapFactory.decodeFile, which LogoUploadTask
 * scales with, needs --add-opens java.base/java.io on this JDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShopJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void shopPageShowsTheMerchantFromTheServer() throws Exception {
		Account me = AppTestSupport.newUser(app, "shop1234");
		MerchantService shop = new MerchantService(app, me);
		// Name and address are set on the server first; these codes are expected to show as
		// 浙江省-杭州市-西湖区 on the page.
		shop.modifyMerchantName(me.getMerchantId(), "一号小店");
		shop.modifyMerchantAddress(me.getMerchantId(), "330000", "330100", "330106", "", "", "文三路1号");
		String card = new PayService(app, me).getQrcodeUrl(me.getMerchantId(), 0, "").getQrcodeUrl(); // the standing code
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navigation_me).performClick();
		// The me tab fills in the merchant name in the background, so the name is awaited before
		// the merchant row is tapped.
		waitFor(() -> "一号小店".equals(text(main, R.id.fragment_me_merchant_name)));
		main.findViewById(R.id.fragment_me_merchant_layout).performClick();
		Activity info = AppLauncher.Start.next(main);

		assertTrue(info instanceof MerchantInfoActivity);
		assertEquals("一号小店", value(info, R.id.merchant_name));
		assertEquals("浙江省-杭州市-西湖区", value(info, R.id.merchant_addr));
		// value reads the info_item_value text inside each row, so the decca row must show the
		// standing code URL that PayService returned above.
		assertEquals(card, value(info, R.id.merchant_decca));
		// A new merchant shows 未认证 on the certify row.
		assertEquals("未认证", value(info, R.id.merchant_certify));
	}

	@Test
	public void logoIsPickedCroppedUploadedAndShown() throws Exception {
		AppTestSupport.newUser(app, "logo1234");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity shop = Robolectric.buildActivity(MerchantInfoActivity.class).setup().get();
		// The logo row opens a chooser dialog, and its open_album button must start an
		// ACTION_PICK.
		shop.findViewById(R.id.merchant_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.open_album).performClick();
		Intent pick = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// The picked image is in the media store, and the album answers with its content uri.
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// A media store row is inserted so that IntentHelper.getRealPathFromUri turns the content
		// uri into a file path, where a 600 px PNG is written before the pick result is delivered.
		Uri picked = shop.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		png(new File(IntentHelper.getRealPathFromUri(picked, shop)), 600);
		shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		// A picked image leads straight to a crop request, whose EXTRA_OUTPUT path gets the 300 px
		// PNG that stands for the cropped result.
		Intent crop = shadowOf(shop).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(out.getPath()), 300);
		shadowOf(shop).receiveResult(crop, Activity.RESULT_OK, new Intent());

		// The upload is awaited on the server's logo image id, before the view is checked.
		waitFor(() -> onServer().getLogoImage().getImageId() != null);
		ImageView logo = shop.findViewById(R.id.merchant_icon);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable); // the thumbnail replaces the placeholder shape
	}

	@Test
	public void renamingTheShopSavesTheNameAndCloses() throws Exception {
		AppTestSupport.newUser(app, "name1234");
		Activity rename = Robolectric.buildActivity(ModifyMerchantNameActivity.class).setup().get();
		((EditText) rename.findViewById(R.id.modify_merchant_name)).setText("新名字小店");
		rearm();
		rename.findViewById(R.id.toolbar_clickable_text).performClick();
		waitFor(rename::isFinishing);

		assertEquals("门店名称修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新名字小店", onServer().getName());
		// The new name is saved both on the server and in the local app info that AppDataHelper
		// loads.
		assertEquals("新名字小店", AppDataHelper.loadAppInfo().getName());
	}

	@Test
	public void addressIsPickedOnTheWheelsAndSaved() throws Exception {
		AppTestSupport.newUser(app, "addr1234");
		Activity addr = Robolectric.buildActivity(ModifyMerchantAddrActivity.class).setup().get();
		// rearm comes before the guarded tap that opens the picker; the wheels carry view ids 1 to
		// 3 for province, city and district, and the town picker uses 4.
		rearm();
		addr.findViewById(R.id.modify_merchant_address1).performClick();
		Dialog areas = ShadowDialog.getLatestDialog();
		// The district wheel fills last, so it is awaited before reading the province wheel's
		// first row.
		waitFor(() -> count(areas, 3) > 0);
		assertEquals("北京市", item(areas, 1, 0));
		// Each choice reloads the wheel below it, so the next row is awaited before scrolling that
		// wheel.
		scroll(areas, 1, 3); // 广东省
		waitFor(() -> "广州市".equals(item(areas, 2, 0)));
		scroll(areas, 2, 1); // 深圳市
		waitFor(() -> "罗湖区".equals(item(areas, 3, 0)));
		scroll(areas, 3, 2); // 南山区
		// Confirming the area shows the picked names joined by hyphens and then opens the town
		// picker, which becomes the latest dialog.
		confirm(areas, 1);
		assertEquals("广东省-深圳市-南山区", text(addr, R.id.modify_merchant_address1));

		Dialog towns = ShadowDialog.getLatestDialog();
		// Nanshan's town list holds three entries, and the one picked on row 1 fills the second
		// address line.
		waitFor(() -> count(towns, 4) == 3);
		scroll(towns, 4, 1); // 南山街道
		confirm(towns, 4);
		assertTrue(text(addr, R.id.modify_merchant_address2).startsWith("南山街道"));
		((EditText) addr.findViewById(R.id.modify_merchant_address3)).setText("科技园1号");
		rearm();
		addr.findViewById(R.id.toolbar_clickable_text).performClick();
		waitFor(addr::isFinishing);

		assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
		Merchant m = onServer();
		// The server stores the town's area code, the district name and the free-text street line.
		assertEquals("440305002", m.getTown().getAreaCode());
		assertEquals("南山区", m.getDistrict().getAreaName());
		assertEquals("科技园1号", m.getBetterAddress());
		// A freshly built screen loads the saved address back into both lines.
		Activity again = Robolectric.buildActivity(ModifyMerchantAddrActivity.class).setup().get();
		assertEquals("广东省-深圳市-南山区", text(again, R.id.modify_merchant_address1));
		assertEquals("南山街道", text(again, R.id.modify_merchant_address2));

		// a new district whose town picker is cancelled leaves no town to save
		rearm();
		again.findViewById(R.id.modify_merchant_address1).performClick();
		Dialog newAreas = ShadowDialog.getLatestDialog();
		waitFor(() -> "南山区".equals(item(newAreas, 3, 2)));
		scroll(newAreas, 3, 0); // 罗湖区
		confirm(newAreas, 1);
		// Cancelling the town picker after a new district leaves no town, so saving is refused
		// with 请选择街道/乡镇 and the server keeps the earlier district.
		ShadowDialog.getLatestDialog().cancel();
		rearm();
		again.findViewById(R.id.toolbar_clickable_text).performClick();
		assertEquals("请选择街道/乡镇", ShadowToast.getTextOfLatestToast());
		assertEquals("南山区", onServer().getDistrict().getAreaName());
	}

	@Test
	public void changingThePasswordLogsOutAndLeadsToLogin() throws Exception {
		String mobile = AppTestSupport.newUser(app, "oldpass1").getMobile();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navigation_me).performClick();
		main.findViewById(R.id.fragment_me_modify_pwd).performClick();
		Activity pwd = AppLauncher.Start.next(main);
		// Toast 0 skips the toast check, because a valid submission goes on to the server.
		submit(pwd, "oldpass1", "newpass2", "newpass2", 0);
		waitFor(pwd::isFinishing);

		assertEquals("密码修改成功,请重新登录！", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginHelper.isLoggedIn());
		// Success logs the user out, finishes main and starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Logging in again with the new password must return a token, so the change reached the
		// server.
		assertNotNull(new UserService(app, null).login(mobile, "newpass2", "null").getToken());
	}

	@Test
	public void passwordScreenRefusesBadInput() throws Exception {
		// No user is made in this test, so each refusal must come from checks on the screen
		// itself.
		Activity pwd = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		submit(pwd, "", "newpass2", "newpass2", R.string.input_prompt_old_password_null);
		submit(pwd, "oldpass1", "", "newpass2", R.string.input_prompt_new_password_null);
		submit(pwd, "oldpass1", "newpass2", "", R.string.input_prompt_repassword_null);
		// A new password equal to the old one clears the new-password field.
		submit(pwd, "oldpass1", "oldpass1", "oldpass1", R.string.input_prompt_password_same);
		assertEquals("", text(pwd, R.id.modify_pwd_new_et));
		// A confirmation that differs clears only the confirmation field, and the screen stays
		// open through all refusals.
		submit(pwd, "oldpass1", "newpass2", "newpass3", R.string.input_prompt_password_different);
		assertEquals("", text(pwd, R.id.modify_pwd_repwd));
		assertFalse(pwd.isFinishing());
	}

	@Test
	public void wrongOldPasswordIsShownAndKeepsTheLogin() throws Exception {
		AppTestSupport.newUser(app, "oldpass1");
		Activity pwd = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		submit(pwd, "badpass9", "newpass2", "newpass2", 0);
		// the server's answer in the error dialog, after the progress dialog
		waitFor(() -> "原密码错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(pwd.isFinishing());
		assertTrue(LoginHelper.isLoggedIn());
	}

	@Test
	public void shopEditsRefuseIncompleteInput() throws Exception {
		Activity rename = Robolectric.buildActivity(ModifyMerchantNameActivity.class).setup().get();
		rearm();
		rename.findViewById(R.id.toolbar_clickable_text).performClick();
		assertEquals("门店名称不能为空", ShadowToast.getTextOfLatestToast());
		Activity addr = Robolectric.buildActivity(ModifyMerchantAddrActivity.class).setup().get();
		rearm();
		addr.findViewById(R.id.toolbar_clickable_text).performClick();
		// The street line is checked before the area: with it empty the toast is 门店地址不完整, and once
		// it is filled the missing area gives 请选择省市区.
		assertEquals("门店地址不完整", ShadowToast.getTextOfLatestToast());
		((EditText) addr.findViewById(R.id.modify_merchant_address3)).setText("科技园1号");
		rearm();
		addr.findViewById(R.id.toolbar_clickable_text).performClick();
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
		assertFalse(rename.isFinishing() || addr.isFinishing());
	}

	@Test
	public void areaDataLoaderReadsTheProvinceFile() {
		// Loads the area file into AreaDataLoader's static tables; the defaults are the first
		// province and its first district, and districtNames holds that default's districts.
		AreaDataLoader.loadData(app);
		assertArrayEquals(new String[] {"北京市", "广东省", "浙江省"}, AreaDataLoader.provinceNames);
		assertArrayEquals(new String[] {"广州市", "深圳市"}, AreaDataLoader.provinceToCities.get("广东省"));
		assertArrayEquals(new String[] {"福田区", "南山区"}, AreaDataLoader.cityToDistricts.get("深圳市"));
		assertEquals("518051", AreaDataLoader.districtZipCodes.get("南山区"));
		assertEquals("北京市", AreaDataLoader.defaultProvince);
		assertEquals("东城区", AreaDataLoader.defaultDistrict);
		assertEquals("100010", AreaDataLoader.defaultZipCode);
		assertArrayEquals(new String[] {"东城区", "西城区", "朝阳区"}, AreaDataLoader.districtNames);
	}

	// ---------------------------------------------------------------------

	private Merchant onServer() {
		// Fetches the merchant for whoever is logged in at the moment of the call.
		Account me = LoginHelper.getLoginUserCopy();
		try {
			return new MerchantService(app, me).getMerchantInfo(me.getMerchantId());
		} catch (Exception e) {
			// Checked exceptions become AssertionError, so callers need not handle them.
			throw new AssertionError(e);
		}
	}

	/** ActionGuard's last tap time outlives a test, while the clock restarts: forget it. */
	private static void rearm() throws Exception {
		Field last = ActionGuard.class.getDeclaredField("lastTime");
		last.setAccessible(true);
		// lastTime is static, hence the null target; setting it to 0 places the last tap at the
		// clock's start.
		last.setLong(null, 0);
	}

	/** Fills the password screen and taps the button; a non-zero toast is the refusal expected. */
	private void submit(Activity pwd, String old, String neu, String again, int toast) throws Exception {
		((EditText) pwd.findViewById(R.id.modify_pwd_old_et)).setText(old);
		((EditText) pwd.findViewById(R.id.modify_pwd_new_et)).setText(neu);
		((EditText) pwd.findViewById(R.id.modify_pwd_repwd)).setText(again);
		rearm();
		pwd.findViewById(R.id.modify_pwd_btn).performClick();
		// A toast of 0 means the submission is expected to pass the screen's own checks.
		if (toast != 0) {
			assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
		}
	}

	/** A user's scroll: the wheel starts moving, comes to rest on the row, and reports it. */
	private static void scroll(Dialog dialog, int wheelId, int row) {
		WheelView wheel = dialog.findViewById(wheelId);
		// Reports a touch scroll, moves to the row, idles the main looper so layout and posted
		// work run, then reports rest so the wheel takes the row as current.
		wheel.onScrollStateChanged(wheel, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		wheel.setSelectionFromTop(row, 0);
		shadowOf(Looper.getMainLooper()).idle();
		wheel.onScrollStateChanged(wheel, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Checks that the wheel settled on the requested row, so a later cascade starts from the
		// right choice.
		assertEquals(row, wheel.getCurrentItem());
	}

	/** Taps the picker's confirm button, the row above the wheels. */
	private static void confirm(Dialog dialog, int firstWheel) {
		((ViewGroup) dialog.findViewById(firstWheel).getParent().getParent()).getChildAt(0).performClick();
	}

	private static int count(Dialog dialog, int wheelId) {
		return ((WheelView) dialog.findViewById(wheelId)).getCount();
	}

	private static String item(Dialog dialog, int wheelId, int row) {
		WheelView wheel = dialog.findViewById(wheelId);
		// Gives null while the wheel has no more than row rows, so a waitFor condition with equals
		// stays false instead of throwing.
		return wheel.getCount() > row ? (String) wheel.getItemAtPosition(row) : null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String value(Activity activity, int id) {
		// Finds the row view by id, then the value text inside it through the View overload of
		// text.
		return text(activity.findViewById(id), R.id.info_item_value);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void png(File file, int size) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		// mkdirs because the path from the media store or the crop output may point into a
		// directory that does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
