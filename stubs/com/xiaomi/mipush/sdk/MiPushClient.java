// Stand-in for the Xiaomi (小米) push SDK, which is not served here.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class MiPushClient {

    /**
     * Registration always succeeds: result code 0 and a new token are handed to the callback,
     * posted to the main Looper so they arrive after registerPush has returned.
     */
    public static void registerPush(Context context, final RegisterCallback callback) {
        final String regId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegisterResult(0, regId);
            }
        });
    }

    public interface RegisterCallback {
        void onRegisterResult(long resultCode, String regId);
    }
}
