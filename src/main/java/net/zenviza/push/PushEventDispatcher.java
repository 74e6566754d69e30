/*
 * Forwards push events to one static listener, which is set by JfbPushManager's listener-mode
 * register. Success and failure both arrive at onRegisterResult, told apart by REGISTER_SUCCESS or
 * REGISTER_FAIL, with a null token on failure.
 */
package net.zenviza.push;

import android.content.Context;

class PushEventDispatcher {
    /**
     * Must be set before any dispatch method runs, because each one calls it without a null check.
     */
    static PushReceiverListener listener;

    static void dispatchRegisterFail(Context context) {
        listener.onRegisterResult(context, JfbPushManager.REGISTER_FAIL, null);
    }

    static void dispatchRegisterSuccess(Context context, String token){
        listener.onRegisterResult(context, JfbPushManager.REGISTER_SUCCESS, token);
    }

    static void dispatchReceive(Context context, JfbMessage message) {
        listener.onReceiveNotification(context, message);
    }

    static void dispatchClick(Context context, JfbMessage message) {
        listener.onNotificationClick(context, message);
    }
}
