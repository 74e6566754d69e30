/*
 * Sets the status bar color on Android 5.0 and later, first darkening the color by an alpha value,
 * and does nothing on older versions.
 */
package net.zenviza.android.util.UI;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色（Android 5.0及以上生效，更低版本不变）
 */
public class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static void setColor(Activity activity, @ColorInt int color) {
        setColor(activity, color, 0);
    }

    /**
     * statusBarAlpha为0-255，按statusBarAlpha/255压暗color，结果不透明；0即原色。
     */
    public static void setColor(Activity activity, @ColorInt int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Clearing the translucent flag and asking the window to draw the system bar backgrounds
        // is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, statusBarAlpha));
    }

    private static int darken(@ColorInt int color, int alpha) {
        // a is the share of brightness kept: alpha 0 gives 1 (the color is unchanged), and 255
        // gives 0 (black). Example: red 200 with alpha 51 gives 200 × 0.8 + 0.5 = 160.5, which
        // becomes 160.
        float a = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * a + 0.5);
        int green = (int) (((color >> 8) & 0xff) * a + 0.5);
        int blue = (int) ((color & 0xff) * a + 0.5);
        // The color's own alpha is dropped and forced to 0xff, so the bar is always opaque.
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }
}
