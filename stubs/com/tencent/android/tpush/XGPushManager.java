// Stand-in for the Tencent XG (信鸽) push SDK, which is not served here.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    /**
     * Registration always succeeds: a new token is handed to onSuccess, posted to the main Looper
     * so it arrives after registerPush has returned.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String token = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }
}
