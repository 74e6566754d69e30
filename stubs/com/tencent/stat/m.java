// Stand-in for the Tencent MTA analytics SDK (its service), which is not served here.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends nothing: the app key it was started with, every error text reported and the screens'
 * lifecycle calls (as the letter called and the context's class name) are kept here.
 */
public class m {
    public static String appKey;
    public static final List<String> errors = new ArrayList<String>();
    public static final List<String> calls = new ArrayList<String>();

    public static void a(Context context, String appKey, String version) throws a_2 {
        if (appKey == null || appKey.isEmpty()) {
            throw new a_2("app key is empty");
        }
        m.appKey = appKey;
    }

    public static void a(Context context, String error) {
        errors.add(error);
    }

    public static void a(Context context) {
        calls.add("a " + context.getClass().getName());
    }

    public static void b(Context context) {
        calls.add("b " + context.getClass().getName());
    }

    public static void c(Context context) {
        calls.add("c " + context.getClass().getName());
    }
}
