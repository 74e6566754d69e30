/*
 * A static helper that reads the running app's version name from the package manager.
 */
package net.zenviza.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtils {
    private AppUtils() {
    }

    /**
     * 当前应用的versionName，如"0.9.7"；取不到时为""
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for the basic package information only; the app looks itself up by its
            // own package name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
