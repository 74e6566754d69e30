/*
 * Checks a whole string against an 11-digit pattern starting with 1.
 */
package net.zenviza.util;

/**
 * 手机号工具类
 */
public class MobileUtils {
    private MobileUtils() {
    }

    /**
     * 大陆手机号：以1开头的11位数字
     */
    public static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }
}
