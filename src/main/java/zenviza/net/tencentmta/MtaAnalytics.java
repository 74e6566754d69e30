/*
 * Starts the Tencent MTA statistics client at most once per process and reports exceptions through
 * it. A static started flag links the two calls: reportError does nothing and returns false until
 * start has succeeded.
 */
package zenviza.net.tencentmta;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.tencent.stat.e;
import com.tencent.stat.m;

import net.zenviza.android.util.NetworkUtils;

import java.util.logging.Logger;

public class MtaAnalytics {
    private static Logger logger = Logger.getLogger("TencentAnalytics");
    public static boolean started = false;

    /**
     * Returns true only for the call that performs a successful start; no network, a caught start
     * error or an earlier start all return false.
     */
    public static boolean start(String appKey, Context applicationContext) {
        if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
            return false;// 如果网络不通，不初始化MTA
        }

        if (started == false) {
            try {
                e.c(true);
                e.a(false);
                e.c(applicationContext, null);
                m.a(applicationContext, appKey, "3.0.0");
                started = true;

            } catch (com.tencent.stat.a_2 e) {
                logger.warning("MTA start failed.");
                e.printStackTrace();
                started = false;
            }
            return started;
        }
        // 已启动过时返回false
        return false;
    }

    public static boolean reportError(String errorInfo, @NonNull Exception e, @NonNull Context context,
                                      @NonNull String version, int versionCode, String userName) {
        if (started == false) {
            return false;
        } else {
            if (userName == null || userName.isEmpty()) userName = "";
            // For example, user bob, version 1.2, build 7 gives a header like bob v: 1.2-build-7
            // followed by the device model and Android release, then an errorInfo line if given
            // and one line per stack frame.
            String text = userName + " v: " + version + "-build-" + versionCode + " 型号：" + Build.MODEL + " os：android-" + Build.VERSION.RELEASE + "\n";
            if (errorInfo != null && !errorInfo.isEmpty()) text += "errorInfo = " + errorInfo + "\n";
            if (e.getStackTrace() != null) {
                StackTraceElement[] elements = e.getStackTrace();
                for (StackTraceElement element : elements) {
                    text += element + "\n";
                }
            }
            m.a(context, text);
            return true;
        }
    }
}
