/*
 * Signs the user in by phone number and password. It checks the input locally, runs a LoginTask,
 * then on success stores the account and phone, fetches app info, opens MainActivity and closes
 * itself. On startup it pre-fills the last saved phone, requests the phone permission and loads
 * device info once that permission is granted. Repeated taps on the toolbar title are passed to
 * DebugModelActivity.startOnRapidTaps.
 */
package io.brabevel.cashier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.LoginTask;
import io.brabevel.cashier.view.ClearEditText;

import net.zenviza.android.permission.AppPermission;
import net.zenviza.android.util.KeyboardHelper;
import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.MobileUtils;
import net.zenviza.util.StringUtils;

/**
 * 登录界面
 */
public class LoginActivity extends BaseCashierActivity implements View.OnClickListener {

    /**
     * The two icon drawables are kept as fields only so that onDestroy can drop them.
     */
    private ClearEditText phoneEdit;
    private Drawable phoneIcon;
    private EditText pwdEdit;
    private Drawable pwdIcon;

    /**
     * The context must be an Activity, because it is cast to finish the caller, so login replaces
     * the current screen; MainActivity's re-login dialog enters here. The fade transition is
     * applied after finishing the caller.
     */
    public static void start(Context c) {
        Intent intent = new Intent();
        intent.setClass(c, LoginActivity.class);
        c.startActivity(intent);
        ((Activity) c).finish();
        ((Activity) c).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarLight(false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneIcon = null;
        pwdIcon = null;
    }

    /**
     * Routes clicks by view id: the login button starts validation, and the register and
     * forgot-password entries open their own screens on top of this one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                attemptLogin();
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限请求被中断时结果数组为空
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Only the first result is checked, which fits the single permission requested in
        // initViews.
        if (granted) {
            CommonUtils.loadDeviceInfo(this);
        }
    }

    @Override
    public void finish() {
        // Every finish of this screen, including the one after a successful login, uses the fade
        // transition.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void initViews() {
        log.debug("初始化控件..");

        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.login_root_layout);
        // Tapping anywhere on the root layout hides the soft keyboard through the attached helper.
        final KeyboardHelper layHelper = new KeyboardHelper(this);
        layHelper.attach(rootLayout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layHelper.hide(rootLayout);
            }
        });
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.login_title_login);
        toolbarTitle.setEnabled(true);//设置为可点击，用于进入Debug页面
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugModelActivity.startOnRapidTaps(LoginActivity.this);
            }
        });
        findViewById(R.id.toolbar_back).setVisibility(View.GONE);//去掉登录界面的返回键

        phoneEdit = (ClearEditText) findViewById(R.id.login_phone_ed);
        phoneIcon = getResources().getDrawable(R.drawable.i_phone);
        // setCompoundDrawables draws each icon with its existing bounds, so the bounds must be set
        // first or the icon would not show.
        phoneIcon.setBounds(0, 0, 28, 42);
        phoneEdit.setCompoundDrawables(phoneIcon, null, null, null);

        pwdEdit = (EditText) findViewById(R.id.login_pwd);
        pwdIcon = getResources().getDrawable(R.drawable.i_password2);
        pwdIcon.setBounds(0, 0, 28, 52);
        pwdEdit.setCompoundDrawables(pwdIcon, null, null, null);

        //如果本地已保存登陆手机号，直接写入
        String phone = LoginHelper.getSavedPhone();
        // When a phone number was saved by an earlier login, it is filled in, focus moves to the
        // password and the cursor goes to the end of the number.
        if (!StringUtils.isBlank(phone)) {
            phoneEdit.setText(phone);
            pwdEdit.setFocusable(true);//让密码输入获取焦点
            pwdEdit.setFocusableInTouchMode(true);
            pwdEdit.requestFocus();
            phoneEdit.setSelection(phone.length());
        }

        Button btn = (Button) findViewById(R.id.login_btn);
        btn.setOnClickListener(this);

        // 请求电话权限
        AppPermission.PHONE.requestPermission(this);
    }

    /**
     * The checks run in order: empty phone, phone format, empty password, then network. Only the
     * first failure is shown, and the task starts only when all four pass.
     */
    private void attemptLogin() {
        String phone = phoneEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        if (phone.isEmpty()) {
            Toast.makeText(this,"电话号码未填写", Toast.LENGTH_SHORT).show();
        } else if (!MobileUtils.isMobile(phone)) {
            Toast.makeText(this,"电话号码格式错误，请检查！", Toast.LENGTH_SHORT).show();
        } else if (pwd.isEmpty()) {
            Toast.makeText(this,"密码未填写", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this,"网络异常，请检查！", Toast.LENGTH_SHORT).show();
        } else {
            LoginTask task = new LoginTask(this);
            task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context c, boolean isSuccess, Object... args) {
                    // A failed login does nothing here. On success args[0] is taken as the
                    // Account, and the phone saved for next time is the account's mobile, not the
                    // typed text.
                    if (isSuccess) {
                        Account account = (Account) args[0];
                        LoginHelper.saveLoginUser(account);
                        LoginHelper.savePhone(account.getMobile());
                        AppDataHelper.fetchAppInfo(LoginActivity.this);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });
            task.execute(phone, pwd);
        }
    }
}
