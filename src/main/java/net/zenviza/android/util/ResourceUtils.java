/*
 * A thin wrapper over ContextCompat.getColor, which turns a color resource into an ARGB int on
 * every API level.
 */
package net.zenviza.android.util;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

/**
 * 资源工具类
 */
public class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getColor(Context context, @ColorRes int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
