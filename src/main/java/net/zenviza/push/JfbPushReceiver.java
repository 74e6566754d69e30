/*
 * Receives the broadcasts sent by BroadcastSender. onReceive matches the action, reads the result,
 * token or message from the matching extra, and passes it to one of the three listener methods.
 * The receiver sets itself as that listener, so a subclass gets events by overriding the empty
 * onRegisterResult, onReceiveNotification and onNotificationClick.
 */
package net.zenviza.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JfbPushReceiver extends BroadcastReceiver implements PushReceiverListener {
    PushReceiverListener iPushReceiver;

    private void setPushReceiverListener(PushReceiverListener pushReceiverListener){
        iPushReceiver = pushReceiverListener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the three below are ignored.
        String action = intent.getAction();
        // Set on each delivery before dispatch, so iPushReceiver always points to this receiver
        // inside onReceive.
        setPushReceiverListener(this);
        if("net.zenviza.push.action.register".equals(action)){
            // A missing result extra reads as REGISTER_FAIL.
            int result = intent.getIntExtra("net.zenviza.push.key.register", JfbPushManager.REGISTER_FAIL);
            String token = intent.getStringExtra("net.zenviza.push.key.token");
            iPushReceiver.onRegisterResult(context, result, token);

        }else if("net.zenviza.push.action.notification".equals(action)){
            // If the extra is absent, getSerializableExtra returns null and the null message is
            // passed on unchanged.
            JfbMessage message = (JfbMessage) intent.getSerializableExtra("net.zenviza.push.key.notification");
            iPushReceiver.onReceiveNotification(context, message);

        }else if("net.zenviza.push.action.click_notification".equals(action)){
            JfbMessage message = (JfbMessage) intent.getSerializableExtra("net.zenviza.push.key.click_notification");
            iPushReceiver.onNotificationClick(context, message);
        }
    }

    @Override
    public void onRegisterResult(Context context, int resultCode, String token) {}

    @Override
    public void onNotificationClick(Context context, JfbMessage message) {}

    @Override
    public void onReceiveNotification(Context context, JfbMessage message) {}
}
