// Stand-in for the Tencent XG (信鸽) push SDK, which is not served here.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
