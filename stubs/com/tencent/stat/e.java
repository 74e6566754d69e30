// Stand-in for the Tencent MTA analytics SDK (its settings), which is not served here.
package com.tencent.stat;

import android.content.Context;

/**
 * Keeps the settings it is given.
 */
public class e {
    public static boolean cFlag;
    public static boolean aFlag;
    public static String cValue;

    public static void c(boolean flag) {
        cFlag = flag;
    }

    public static void a(boolean flag) {
        aFlag = flag;
    }

    public static void c(Context context, String value) {
        cValue = value;
    }
}
