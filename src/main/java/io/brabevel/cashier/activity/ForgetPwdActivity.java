/*
 * Resets a forgotten password by phone number: the user requests an SMS code, then submits the
 * phone, code and new password. sendAuthCode checks the phone and runs SendCodeTask; on success
 * startCountdown locks the code button for 60 seconds. submitReset checks every field in turn,
 * stops at the first problem with a toast, and runs ResetPasswordTask. canGetCode, shared by the
 * countdown and the phone watcher, keeps typing in the phone field from re-enabling the button
 * mid-countdown.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.ResetPasswordTask;
import io.brabevel.cashier.task.SendCodeTask;

import net.zenviza.android.util.KeyboardHelper;
import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.MobileUtils;

public class ForgetPwdActivity extends BaseCashierActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText authCodeEdit;
    private EditText pwdEdit;
    private EditText repwdEdit;
    private Button getCodeButton;
    /**
     * False from the start of a countdown until it reaches 0; while it is false the phone watcher
     * keeps the button and the code field disabled.
     */
    private boolean canGetCode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forget_pwd_get_code:
                sendAuthCode();
                break;
            case R.id.forget_pwd_btn:
                submitReset();
                break;
            default:
                break;
        }
    }

    //**********************************************************************************************
    // private methods
    //**********************************************************************************************
    private void initViews(){
        final ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.forget_pwd_root_layout);
        final KeyboardHelper keyboardHelper = new KeyboardHelper(this);
        // Tapping empty space in the root layout hides the soft keyboard.
        keyboardHelper.attach(layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    keyboardHelper.hide(layout);
            }
        });

        ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.forget_pwd_title);
        findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);
        phoneEdit = (EditText)findViewById(R.id.forget_pwd_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher reads getCodeButton and authCodeEdit, which are assigned further
                // down; it runs only on later edits, after both are set.
                if(s.length() > 0 && canGetCode){
                    getCodeButton.setEnabled(true);
                    authCodeEdit.setEnabled(true);
                }else{
                    getCodeButton.setEnabled(false);
                    authCodeEdit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        authCodeEdit = (EditText)findViewById(R.id.forget_pwd_auth_code);
        getCodeButton = (Button)findViewById(R.id.forget_pwd_get_code);
        getCodeButton.setOnClickListener(this);
        pwdEdit = (EditText)findViewById(R.id.forget_pwd_pwd);
        repwdEdit = (EditText)findViewById(R.id.forget_pwd_repwd);
        pwdEdit.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focusability doubles as the length check: at 5 characters the confirm field
                // cannot take focus, and the click handler below reads that to show the 6 to 16
                // hint.
                boolean focusable = s.length() >= 6;
                repwdEdit.setFocusable(focusable);
                repwdEdit.setFocusableInTouchMode(focusable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        repwdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ForgetPwdActivity.this.pwdEdit.getText().toString().isEmpty()) {
                    Toast.makeText(ForgetPwdActivity.this, "密码未填写", Toast.LENGTH_SHORT).show();
                } else if (!ForgetPwdActivity.this.repwdEdit.isFocusable()) {
                    Toast.makeText(ForgetPwdActivity.this, "密码由6~16位组成，请检查", Toast.LENGTH_SHORT).show();
                } else {
                    ForgetPwdActivity.this.pwdEdit.clearFocus();
                    ForgetPwdActivity.this.repwdEdit.requestFocus();
                }
            }
        });

        Button resetPwdBtn = (Button) findViewById(R.id.forget_pwd_btn);
        resetPwdBtn.setOnClickListener(this);
    }

    private void submitReset(){
        String phone = phoneEdit.getText().toString();
        String authCode = authCodeEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        String rePwd = repwdEdit.getText().toString();

        // Checks run in a fixed order and return at the first failure, so only one toast shows per
        // tap.
        if (phone.isEmpty()) {
            Toast.makeText(this, "电话号码未填写", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!MobileUtils.isMobile(phone)) {
            Toast.makeText(this, "电话号码格式错误，请检查！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (authCode.isEmpty()) {
            Toast.makeText(this, "验证码未填写", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pwd.isEmpty()) {
            Toast.makeText(this, "密码未填写", Toast.LENGTH_SHORT).show();
            return;
        }
        if (rePwd.isEmpty()) {
            Toast.makeText(this, "确认密码未填写", Toast.LENGTH_SHORT).show();
            return;
        }

        // A mismatch clears both password fields, so both must be typed again.
        if (!pwd.equals(rePwd)){
            Toast.makeText(this, "密码不一致，请重填", Toast.LENGTH_SHORT).show();
            pwdEdit.setText("");
            repwdEdit.setText("");
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            ResetPasswordTask resetTask = new ResetPasswordTask(this);
            // Arguments are passed in the order phone, code, password.
            resetTask.execute(phone, authCode, pwd);
        } else {
            Toast.makeText(this, "网络异常，请检查！", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendAuthCode(){
        String phone = phoneEdit.getText().toString();
        if (phone.isEmpty()) {
            Toast.makeText(this, "电话号码未填写", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!MobileUtils.isMobile(phone)) {
            Toast.makeText(this, "电话号码格式错误，请检查！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            SendCodeTask codeTask = new SendCodeTask(this, SendCodeTask.SmsType.resetPwd);
            codeTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean isSucceed,Object... result) {
                    if (isSucceed) {
                        Toast.makeText(ForgetPwdActivity.this, "验证码已发送，请查收！", Toast.LENGTH_SHORT).show();

                        // The countdown starts only after the task reports success, so a failed
                        // send leaves the button usable.
                        startCountdown(ForgetPwdActivity.this.getCodeButton);
                    }else {
                        Toast.makeText(ForgetPwdActivity.this, "验证码发送失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            codeTask.execute(phone);
        } else {
            Toast.makeText(this, "网络异常，请检查！", Toast.LENGTH_SHORT).show();
        }
    }

    private void startCountdown(final Button button) {

        // The handler binds to the looper of the thread calling startCountdown and applies each
        // tick to the button there, while the counting thread only sleeps and sends messages.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick disables the button and shows the seconds left; the tick at 0 restores
                // the label, re-enables the button and sets canGetCode back to true.
                if (msg.what == -1) {
                    button.setText(msg.arg1 + "秒");
                    button.setEnabled(false);
                    if (msg.arg1 == 0) {
                        canGetCode = true;
                        button.setEnabled(true);
                        button.setText("获取验证码");
                    }
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                canGetCode = false;
                // Sends 61 ticks, 60 down to 0, one second apart, so the tick at 0 arrives about
                // 60 seconds after the first.
                for (int countdown = 60; countdown >= 0; countdown--) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.arg1 = countdown;

                    handler.sendMessage(msg);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts that one sleep short; the loop goes on counting
                        // down.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
