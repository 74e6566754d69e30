/*
 * Settings page for ring, vibrate and voice-prompt toggles, and for logout. Each toggle writes its
 * state straight to storage through RingStatus, VibrateStatus or the "play_voice" preferences, and
 * initViews reads the same stores to set the switches. Logout runs LogoutTask. On success it
 * clears the login state and the last home message, calls the listener handed over by launch, and
 * closes the page.
 */
package io.brabevel.cashier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.fragment.HomeFragment;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.LogoutTask;
import io.brabevel.cashier.view.InfoItem;

import net.zenviza.android.util.PreferenceHelper;
import net.zenviza.android.util.ToastUtils;
import net.zenviza.push.common.RingStatus;
import net.zenviza.push.common.VibrateStatus;

public class SettingsActivity extends BaseCashierActivity implements InfoItem.OnToggleListener {

	/**
	 * Row for the voice type. Its background is white while voice prompts are on and gray while
	 * they are off, and it follows both the stored setting and each toggle.
	 */
	private InfoItem promptVoiceItem;
	/**
	 * Static so launch() can hand over the listener before the activity exists. A second launch
	 * replaces it, and onDestroy clears it once the page finishes, so the caller is not kept alive
	 * and a page recreated after a rotation still has it.
	 */
	private static OnLogoutListener onLogoutListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			onLogoutListener = null;
		}
	}

	public static void launch(Activity activity, OnLogoutListener listener) {
		onLogoutListener = listener;
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}

	@Override
	public void onToggle(Context context, boolean isChecked, InfoItem item) {
		switch (item.getId()) {
			case R.id.settings_ring:
				RingStatus.saveRingStatus(this, isChecked);
				break;

			case R.id.settings_vibrate:
				VibrateStatus.saveVibrateStatus(this, isChecked);
				break;

			case R.id.settings_decca_prompt_voice:
				// Writes the same file and key that isVoicePlayEnabled reads, so other screens see
				// the change at once.
				new PreferenceHelper(this, "play_voice").put("is_play", isChecked);
				int res = isChecked ? R.color.bg_white : R.color.bg_gray_item;
				promptVoiceItem.setBackgroundResource(res);
				break;
		}
	}

	public static boolean isVoicePlayEnabled(Context context) {
		// The default is true, so voice prompts count as on until the user first turns them off.
		return new PreferenceHelper(context, "play_voice").getBoolean("is_play", true);
	}

	private void initViews() {

		// ------------标题
		TextView title = (TextView) findViewById(R.id.toolbar_title);
		title.setText(R.string.settings_title);

		// ------------消息通知

		InfoItem ringItem = (InfoItem) findViewById(R.id.settings_ring);
		InfoItem vibrateItem = (InfoItem) findViewById(R.id.settings_vibrate);
		InfoItem promptVoiceToggleItem = (InfoItem) findViewById(R.id.settings_decca_prompt_voice);
		promptVoiceItem = (InfoItem) findViewById(R.id.settings_prompt_voice_type);

		ringItem.setOnToggleBtnClickListener(this);
		vibrateItem.setOnToggleBtnClickListener(this);
		promptVoiceToggleItem.setOnToggleBtnClickListener(this);

		ringItem.setCheck(RingStatus.getRingStatus(this, true));
		vibrateItem.setCheck(VibrateStatus.getVibrateStatus(this, true));

		boolean isPlay = isVoicePlayEnabled(this);
		promptVoiceToggleItem.setCheck(isPlay);
		promptVoiceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		int res = isPlay ? R.color.bg_white : R.color.bg_gray_item;
		promptVoiceItem.setBackgroundResource(res);
	}

	/**
	 * 注销登录
	 *
	 * @param v 触发点击的view
	 */
	public void onLogoutClick(View v) {
		// When the user is not logged in, a prompt is shown and no logout request is sent.
		if (!LoginHelper.isLoggedIn()) {
			ToastUtils.show(R.string.settings_logout_prompt);
			return;
		}
		LogoutTask task = new LogoutTask(this);
		task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
			@Override
			public void onFinished(Context context, boolean success, Object... results) {
				if (!success) {
					Toast.makeText(SettingsActivity.this, "注销失败，请重试！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingsActivity.this, "注销成功！", Toast.LENGTH_SHORT).show();
					// Local login state is cleared only after the server reports success. After a
					// failure the user stays logged in and can tap again.
					LoginHelper.logout();
					HomeFragment.clearLastMessage(SettingsActivity.this);
					if (onLogoutListener != null) {
						onLogoutListener.onLogoutClick();
					}
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});
		task.execute();
	}

	/**
	 * Implemented by the screen that opens settings. It is called once after a successful logout,
	 * before this page finishes.
	 */
	public interface OnLogoutListener {
		void onLogoutClick();
	}
}
