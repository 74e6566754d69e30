/*
 * Registration screen that collects a phone number, an SMS code, a password and its confirmation.
 * It validates them locally and then runs RegisterTask. Requesting a code runs SendCodeTask, and
 * on success a 60-second countdown on a worker thread disables the code button. The countdown and
 * the phone watcher share codeReady: while it is false, typing a phone number cannot enable the
 * button or the code field. The confirmation field only takes focus once the password has at least
 * 6 characters, and the terms checkbox must be ticked before anything is submitted.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.RegisterTask;
import io.brabevel.cashier.task.SendCodeTask;

import net.zenviza.android.util.KeyboardHelper;
import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.MobileUtils;

public class RegisterActivity extends BaseCashierActivity implements View.OnClickListener {

	private EditText phoneInput;
	private EditText authCodeInput;
	private EditText pwdInput;
	private EditText repwdInput;
	private CheckBox protocolCheck;

	/**
	 * True when no countdown is running. It starts true so the code button can be enabled as soon
	 * as a phone number is typed.
	 */
	private boolean codeReady = true;
	private Button getCodeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_get_code:
				requestSmsCode();
				break;

			case R.id.register_terms:
				UrlManager.openPage(this, UrlManager.UrlPage.TERMS);
				break;

			case R.id.register_btn:
				submitRegister();
				break;
		}
	}

	private void initViews() {

		// ---------- 收起键盘处理
		final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.register_root_layout);
		// Tapping an empty part of the root layout hides the soft keyboard through this helper.
		final KeyboardHelper helper = new KeyboardHelper(this);
		helper.attach(rootLayout);
		helper.attach(rootLayout);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				helper.hide(rootLayout);
			}
		});


		// ----------- 标题栏
		TextView title = (TextView) findViewById(R.id.toolbar_title);
		title.setText(R.string.register_title);


		// -----------手机号输入框
		phoneInput = (EditText) findViewById(R.id.register_phone);
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both controls are enabled only with a non-empty phone and no countdown running.
				// Clearing the phone disables them, and so does any edit during a countdown.
				if (s.length() > 0 && codeReady) {
					getCodeButton.setEnabled(true);
					authCodeInput.setEnabled(true);
				} else {
					getCodeButton.setEnabled(false);
					authCodeInput.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		// 验证码
		authCodeInput = (EditText) findViewById(R.id.register_auth_code);
		getCodeButton = (Button) findViewById(R.id.register_get_code);
		getCodeButton.setOnClickListener(this);


		// -----------登录密码输入框
		pwdInput = (EditText) findViewById(R.id.register_pwd);
		repwdInput = (EditText) findViewById(R.id.register_repwd);
		pwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With fewer than 6 characters the confirmation field cannot take focus, so a tap
				// on it reaches the click listener below instead. For example, 5 characters keep
				// it unfocusable and 6 make it focusable.
				boolean focusable = s.length() >= 6;
				repwdInput.setFocusable(focusable);
				repwdInput.setFocusableInTouchMode(focusable);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		repwdInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unfocusable view still gets clicks. An empty password gives a "not filled"
				// toast, a short one gives the length hint, and otherwise focus moves to the
				// confirmation field.
				if (pwdInput.getText().toString().isEmpty()) {
					Toast.makeText(RegisterActivity.this, "密码未填写", Toast.LENGTH_SHORT).show();
				} else if (!repwdInput.isFocusable()) {
					Toast.makeText(RegisterActivity.this, "密码由6~16位组成，请检查", Toast.LENGTH_SHORT).show();
				} else {
					pwdInput.clearFocus();
					repwdInput.requestFocus();
				}
			}
		});


		// --------- 协议是否接受
		protocolCheck = (CheckBox) findViewById(R.id.register_btn_protocol);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_check_box_clickable);
		// setCompoundDrawables uses the drawable's own bounds, so they are set here to 35×35
		// pixels. Without bounds the drawable would not show at its intended size.
		drawable.setBounds(0, 0, 35, 35);
		protocolCheck.setCompoundDrawables(drawable, null, null, null);

		TextView terms = (TextView) findViewById(R.id.register_terms);
		terms.setOnClickListener(this);

		Button registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	private void submitRegister() {
		String phone = phoneInput.getText().toString();
		String authCode = authCodeInput.getText().toString();
		String pwd = pwdInput.getText().toString();
		String repwd = repwdInput.getText().toString();

		// The checks run in order and stop at the first failure, so only one toast appears. Empty
		// fields and format are checked before network and terms.
		if (phone.isEmpty()) {
			Toast.makeText(this, "电话号码未填写", Toast.LENGTH_SHORT).show();
		} else if (!MobileUtils.isMobile(phone)) {
			Toast.makeText(this, "电话号码格式错误，请检查！", Toast.LENGTH_SHORT).show();
		} else if (authCode.isEmpty()) {
			Toast.makeText(this, "验证码未填写", Toast.LENGTH_SHORT).show();
		} else if (pwd.isEmpty()) {
			Toast.makeText(this, "密码未填写", Toast.LENGTH_SHORT).show();
		} else if (repwd.isEmpty()) {
			Toast.makeText(this, "确认密码未填写", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(repwd)) {
			Toast.makeText(this, "密码不一致，请重填", Toast.LENGTH_SHORT).show();
			// Clearing the password also makes the confirmation field unfocusable again through
			// the watcher, because the new length 0 is below 6.
			pwdInput.setText("");
			repwdInput.setText("");
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查！", Toast.LENGTH_SHORT).show();
		} else if (!protocolCheck.isChecked()) {
			Toast.makeText(this, "请阅读并同意《壹收银使用条款》", Toast.LENGTH_SHORT).show();
		} else {
			RegisterTask task = new RegisterTask(this);
			// No listener is set, so the task alone decides what happens after registration.
			task.execute(phone, authCode, pwd);
		}

	}

	private void requestSmsCode() {
		String phone = phoneInput.getText().toString();
		if (phone.isEmpty()) {
			Toast.makeText(this, "电话号码未填写", Toast.LENGTH_SHORT).show();
		} else if (!MobileUtils.isMobile(phone)) {
			Toast.makeText(this, "电话号码格式错误，请检查！", Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查！", Toast.LENGTH_SHORT).show();
		} else {
			// Needs the same phone checks as a submit, but not the code or password checks.
			SendCodeTask task = new SendCodeTask(this, SendCodeTask.SmsType.register);
			task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
				@Override
				public void onFinished(Context context, boolean success, Object... results) {
					if (success) {
						Toast.makeText(RegisterActivity.this, "验证码已发送，请查收！", Toast.LENGTH_SHORT).show();
						// The countdown starts only after the server reports success. After a
						// failure the button keeps its state, so the user can try again.
						startCountdown(getCodeButton);
					} else {
						Toast.makeText(RegisterActivity.this, "验证码发送失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			task.execute(phone);
		}
	}

	private void startCountdown(final Button button) {
		// Created on the UI thread, so handleMessage runs there and can touch the button. A what
		// of -1 marks countdown ticks.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					// Each tick shows the seconds left, starting with "60秒". At arg1 0 the label,
					// the enabled state and codeReady are restored, so the user can request
					// another code.
					button.setText(msg.arg1 + "秒");
					button.setEnabled(false);
					if (msg.arg1 == 0) {
						codeReady = true;
						button.setEnabled(true);
						button.setText("获取验证码");
					}
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set on the worker thread as soon as it starts, so phone edits during the
				// countdown keep the button disabled.
				codeReady = false;
				// Sends 61 messages, from 60 down to 0, about one second apart. An interrupted
				// sleep is only printed, and the loop goes on.
				for (int i = 60; i >= 0; i--) {
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = i;
					handler.sendMessage(msg);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
