package net.zenviza.android.util;

import android.widget.Toast;

import net.zenviza.android.app.BaseApplication;

/**
 * Short toasts shown with the application context, so they need no Activity.
 */
public class ToastUtils {
    private ToastUtils() {
    }

    public static void show(String text) {
        Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(BaseApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
