/*
 * Hosts the main screen: bottom navigation switches a non-swipeable pager over the home, account
 * and me fragments. A local broadcast receiver for the re-login action is registered in onCreate
 * and unregistered in onDestroy. Other code triggers it through sendReLoginBroadcast, and onResume
 * does the same when no user is logged in. The receiver logs out and shows a dialog that leads to
 * LoginActivity. Creating the screen also fetches app info and, when online, checks the app
 * version, and each resume registers for push.
 */
package io.brabevel.cashier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import io.brabevel.cashier.R;
import io.brabevel.cashier.fragment.AccountFragment;
import io.brabevel.cashier.fragment.HomeFragment;
import io.brabevel.cashier.fragment.MeFragment;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.task.CheckVersionTask;
import io.brabevel.cashier.view.CustomViewPager;

import java.util.ArrayList;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.android.util.nav.BackPressHelper;
import net.zenviza.push.JfbPushManager;

/**
 * 主界面，负责底部导航相关
 */
public class MainActivity extends BaseCashierActivity {

    /**
     * Extra key shared by sendReLoginBroadcast and ReLoginReceiver to carry the message text.
     */
    private static String reLoginMessageKey = "key_e00009_desc";
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CustomViewPager viewPager;
    private ReLoginReceiver reLoginReceiver = new ReLoginReceiver();
    /**
     * Guards against registering or unregistering the receiver twice.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBarLight(false);
        initNavigation();
        registerReLoginReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLoginState();
        JfbPushManager.registerIfNo(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReLoginReceiver();
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the helper instead of the default, which would simply close the
        // screen.
        BackPressHelper.handleBackPressed(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void initNavigation() {
        BottomNavigationView navigationView = (BottomNavigationView) findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected; unknown ids leave the page
                // unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.navigation_account:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.navigation_me:
                        viewPager.setCurrentItem(3, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The list order fixes the pager positions: 0 is home, 1 is account and 2 is me.
        fragments.add(new HomeFragment());
        fragments.add(new AccountFragment());
        fragments.add(new MeFragment());

        viewPager = (CustomViewPager) findViewById(R.id.view_page_home);
        viewPager.setScanScroll(false);//设置为不可滑动
        // The adapter returns the same fragment instances from the list rather than creating new
        // ones.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        AppDataHelper.fetchAppInfo(this);
        // The version check runs only when a network is available; fetching app info does not
        // depend on it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new CheckVersionTask(this).execute();
        }
    }

    /**
     * Runs on every resume. When no user is logged in it sends the same broadcast other screens
     * use, so logout, the dialog and the jump to login are all handled in one place.
     */
    private void checkLoginState() {
        boolean isLoggedIn = LoginHelper.isLoggedIn();
        log.debug("检查登录状态..\n是否登录 = {}", isLoggedIn);
        if (!isLoggedIn) {
            sendReLoginBroadcast(this, "登录已过期，请重新登录");
        }
    }

    private void registerReLoginReceiver() {
        log.debug("注册重登广播！");
        if (!receiverRegistered) {
            // The action string must equal the one in sendReLoginBroadcast, or the receiver never
            // fires.
            IntentFilter filter = new IntentFilter("IO.BRABEVEL.CASHIER.ACTION_RE_LOGIN");
            LocalBroadcastManager.getInstance(this).registerReceiver(reLoginReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterReLoginReceiver() {
        log.debug("注销mainActivity所有自定义广播接收..");
        if (receiverRegistered) {
            // The flag is cleared before unregistering, so a repeated call does not unregister
            // again.
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reLoginReceiver);
            log.debug("注销显示重登提示广播！");
        }
    }

    /**
     * The local broadcast reaches only receivers in this app process. Only a MainActivity that has
     * been created and not yet destroyed is listening, so with none alive the message is lost.
     */
    public static void sendReLoginBroadcast(Context c, String errMsg) {
        Intent intent = new Intent("IO.BRABEVEL.CASHIER.ACTION_RE_LOGIN");
        intent.putExtra(reLoginMessageKey, errMsg);
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    private class ReLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.debug("接收到广播，显示重新登录..");
            String errMsg = intent.getStringExtra(reLoginMessageKey);

            // Logout happens even without a message. The dialog, and with it the move to the login
            // screen, appears only when the message is non-empty.
            LoginHelper.logout();

            if (errMsg != null && !errMsg.isEmpty()) {
                log.debug("错误描述：" + errMsg);
                CommonUtils.showConfirmDialog(MainActivity.this, "提示", errMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log.debug("跳转至登录界面..");
                        // LoginActivity.start also finishes this activity, so the user cannot go
                        // back to the main screen after being logged out.
                        LoginActivity.start(MainActivity.this);
                    }
                });
            }

        }
    }

}
