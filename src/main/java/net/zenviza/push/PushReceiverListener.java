package net.zenviza.push;

import android.content.Context;

/**
 * These callbacks are used when JfbPushManager is not in broadcast mode. JfbPushReceiver also
 * implements them to hand on broadcasts.
 */
interface PushReceiverListener {

    /**
     * @param context 上下文
     * @param resultCode 注册结果，1代表成功，-1表示失败
     * @param token 推送token
     */
    void onRegisterResult(Context context, int resultCode, String token);

    /**
     * @param context 上下文
     * @param message 推送送达消息
     */
    void onReceiveNotification(Context context, JfbMessage message);

    /**
     * @param context 上下文
     * @param message 被点击的消息
     */
    void onNotificationClick(Context context, JfbMessage message);
}
