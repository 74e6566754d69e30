/*
 * A process-wide throttle: one static timestamp is shared by every caller on every screen.
 */
package net.zenviza.android.util;

import android.app.Activity;
import android.os.SystemClock;

/**
 * 防止连续点击重复提交：距上一次放行不足MIN_INTERVAL毫秒的操作不放行
 */
public class ActionGuard {
    private static final long MIN_INTERVAL = 1000;
    private static long lastTime = 0;

    private ActionGuard() {
    }

    public static synchronized boolean canProceed(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // lastTime 0 means nothing has passed yet. For example, a pass at 5000 refuses a call at
        // 5600, and a call at 6000 passes, since 1000 is not less than MIN_INTERVAL.
        if (lastTime != 0 && now - lastTime < MIN_INTERVAL) {
            return false;
        }
        // Refused calls do not move lastTime, so the interval always counts from the last call
        // that passed.
        lastTime = now;
        return true;
    }
}
