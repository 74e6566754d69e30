/*
 * Changes the login password: three fields are checked locally, ChangePasswordTask receives the
 * old and new passwords, and success logs the user out. Callers open the screen through start,
 * which stores a static callback that runs after the change and before this activity finishes. The
 * confirm field can only take focus once the new password has at least six characters.
 */
package io.brabevel.cashier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.ChangePasswordTask;

import net.zenviza.android.util.ActionGuard;
import net.zenviza.android.util.KeyboardHelper;
import net.zenviza.android.util.ToastUtils;

/**
 * 修改密码
 * 
 */
public class ModifyPwdActivity extends BaseCashierActivity {
    /**
     * Static, so it is shared by all instances; start overwrites it, and it is never cleared, so a
     * later launch that bypasses start still sees the previous callback.
     */
    private static PasswordChangeCallback finishCallback;

    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText repeatPwdEditText;

    /**
     * The callback must be stored before the activity starts, because the success handler in
     * submit reads the static field.
     */
    public static void start(Activity activity, PasswordChangeCallback callback) {
        ModifyPwdActivity.finishCallback = callback;
        activity.startActivity(new Intent(activity, ModifyPwdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // //////////////////////////// private ////////////////////////////

    private void initViews() {

        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
        titleTextView.setText(R.string.modify_title);

        Button toolbarBackBtn = (Button) findViewById(R.id.toolbar_back);
        toolbarBackBtn.setVisibility(View.VISIBLE);

        oldPwdEditText = (EditText) findViewById(R.id.modify_pwd_old_et);
        newPwdEditText = (EditText) findViewById(R.id.modify_pwd_new_et);
        repeatPwdEditText = (EditText) findViewById(R.id.modify_pwd_repwd);

        // 新密码<6位时，确认密码不能获取焦点和输入内容；新密码>=6位时，允许确认密码获取焦点并输入内容
        newPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The threshold is only the length: "abcde" (5) makes the confirm field
                // unfocusable, and "abcdef" (6) makes it focusable in both touch and key modes.
                boolean isFocusable = s.length() >= 6;
                repeatPwdEditText.setFocusable(isFocusable);
                repeatPwdEditText.setFocusableInTouchMode(isFocusable);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Tapping the confirm field explains why it will not focus: first an empty new password,
        // then a new password that is too short; otherwise focus moves from the new field to the
        // confirm field.
        repeatPwdEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newPwdEditText.getText().toString().isEmpty()) {
                    Toast.makeText(ModifyPwdActivity.this, "新密码未填写", Toast.LENGTH_SHORT).show();
                } else if (!repeatPwdEditText.isFocusable()) {
                    Toast.makeText(ModifyPwdActivity.this, "密码由6~16位组成，请检查", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    newPwdEditText.clearFocus();
                    repeatPwdEditText.requestFocus();
                }

            }
        });

        // 设置键盘的回车按钮样式
        oldPwdEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPwdEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        repeatPwdEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Any editor action on the confirm field submits, and returning false leaves the event
        // unconsumed.
        repeatPwdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return false;
            }
        });

        // 点击空白地方隐藏软键盘
        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.modify_pwd_root_layout);
        final KeyboardHelper hideKeyboardHelper = new KeyboardHelper(this);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardHelper.hide(rootLayout);
            }
        });

        // 提交密码修改
        Button modifyButton = (Button) findViewById(R.id.modify_pwd_btn);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    private void submit() {
        // The guard is checked before any validation, so both the button and the keyboard action
        // go through it.
        if (!ActionGuard.canProceed(this)) {
            return;
        }

        final String oldPwd = oldPwdEditText.getText().toString();
        String newPwd = newPwdEditText.getText().toString();
        String repeatPwd = repeatPwdEditText.getText().toString();

        // Checks run in order and stop at the first failure: three empty checks, then new equal to
        // old, then new differing from the repeat.
        if (oldPwd.isEmpty()) {
            ToastUtils.show(R.string.input_prompt_old_password_null);
        } else if (newPwd.isEmpty()) {
            ToastUtils.show(R.string.input_prompt_new_password_null);
        } else if (repeatPwd.isEmpty()) {
            ToastUtils.show(R.string.input_prompt_repassword_null);
        } else if (newPwd.equals(oldPwd)) {
            // Both mismatch cases clear the new and confirm fields and put the cursor at the start
            // of the new field; clearing the new field also makes the confirm field unfocusable
            // again.
            ToastUtils.show(R.string.input_prompt_password_same);
            newPwdEditText.setText("");
            newPwdEditText.requestFocus();
            newPwdEditText.setSelection(0);
            repeatPwdEditText.setText("");
        } else if (!newPwd.equals(repeatPwd)) {
            ToastUtils.show(R.string.input_prompt_password_different);
            newPwdEditText.setText("");
            newPwdEditText.requestFocus();
            newPwdEditText.setSelection(0);
            repeatPwdEditText.setText("");
        } else {
            ChangePasswordTask task = new ChangePasswordTask(this);
            task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean success, Object... params) {
                    // Only success is handled: the user is logged out, then the stored callback
                    // runs if set, then the activity finishes.
                    if (success) {
                        ToastUtils.show("密码修改成功,请重新登录！");
                        LoginHelper.logout();
                        if (finishCallback != null) {
                            finishCallback.onPasswordChanged();
                        }
                        ModifyPwdActivity.this.finish();
                    }
                }
            });
            // The passwords are passed as execute arguments in the order old, then new.
            task.execute(oldPwd, newPwd);
        }
    }

    /**
     * Implemented by the caller passed to start; it runs after logout on a successful change.
     */
    public static interface PasswordChangeCallback {
        public void onPasswordChanged();
    }
}
