package net.zenviza.zxing;

import android.content.Context;

/**
 * 扫码完成监听器
 */
public interface OnGetCodeFinishListener {

    /**
     * @param context 扫码界面
     * @param data    扫到的内容
     */
    void onGetCodeFinish(Context context, String data);
}
