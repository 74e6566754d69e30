/*
 * A double-press-to-exit check for the back key, with one static press time shared by every
 * activity that calls it.
 */
package net.zenviza.android.util.nav;

import android.app.Activity;
import android.os.SystemClock;

import net.zenviza.android.util.ToastUtils;

/**
 * 主界面返回键：第一次只提示，EXIT_INTERVAL毫秒内再按一次才关闭页面
 */
public class BackPressHelper {
    private static final long EXIT_INTERVAL = 2000;
    private static long lastPressTime = 0;

    private BackPressHelper() {
    }

    public static void handleBackPressed(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (lastPressTime != 0 && now - lastPressTime < EXIT_INTERVAL) {
            // Reset after finishing, so a screen that is opened later again needs two presses.
            lastPressTime = 0;
            activity.finish();
        } else {
            lastPressTime = now;
            ToastUtils.show("再按一次退出程序");
        }
    }
}
