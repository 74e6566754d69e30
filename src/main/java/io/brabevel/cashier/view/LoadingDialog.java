package io.brabevel.cashier.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中提示框。BaseTask makes one for every task, also with receiver and application contexts;
 * a window can only be shown over an Activity, so with any other context, or an Activity that is
 * finishing, show() shows nothing.
 */
public class LoadingDialog {

    private Context context;
    private ProgressDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * Called again while showing, it only changes the text.
     *
     * @param text       提示文字
     * @param showDialog false 时不显示
     */
    public void show(String text, boolean showDialog) {
        if (!showDialog || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(text);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
