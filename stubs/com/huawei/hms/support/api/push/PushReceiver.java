// Stand-in for the HMS (Huawei Mobile Services) push SDK, which is not served here.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app declares its subclass in the manifest with the two actions below. Tokens and
 * pass-through messages arrive as broadcasts limited to the app's own package.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    private static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    private static final String EXTRA_TOKEN = "device_token";
    private static final String EXTRA_MESSAGE = "msg_data";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    static void sendToken(Context context, String token) {
        context.sendBroadcast(new Intent(ACTION_TOKEN).setPackage(context.getPackageName())
                .putExtra(EXTRA_TOKEN, token));
    }

    /**
     * Hands a pass-through message to the app's receiver, as the push service does; it reaches
     * onPushMsg.
     */
    public static void sendPushMessage(Context context, byte[] data) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, data));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), intent.getExtras());
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE), intent.getExtras());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
