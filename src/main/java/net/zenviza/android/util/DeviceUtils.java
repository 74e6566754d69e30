/*
 * A static helper that reads the device identifier from the telephony service.
 */
package net.zenviza.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备工具类
 */
public class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * 设备IMEI/MEID；没有READ_PHONE_STATE权限时抛出SecurityException
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // May return null on devices that have no such identifier; the caller must hold
        // READ_PHONE_STATE beforehand.
        return tm.getDeviceId();
    }
}
