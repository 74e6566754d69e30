package net.zenviza.android.widget.swipeBackLayout;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every screen: the logger named after the screen's class and the status bar icon style.
 */
public class SwipeBackActivity extends AppCompatActivity {

    protected Logger log = LoggerFactory.getLogger(getClass());

    /**
     * true gives dark status bar icons for a light status bar, false light icons; Android 6.0 and
     * later only.
     */
    protected void setStatusBarLight(boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
