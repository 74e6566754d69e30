package net.zenviza.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 点击空白处收起软键盘
 */
public class KeyboardHelper {
    private final Activity activity;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lets the background view take the focus from the input fields when it is tapped, and hides
     * the keyboard as it does. Attaching the same view again changes nothing.
     */
    public void attach(View root) {
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hide(v);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard of the window that view is in.
     */
    public void hide(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
