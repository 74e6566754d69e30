/*
 * Receives HMS push callbacks. onToken stores the token in the static field that HwPush.getToken
 * reads and reports success to JfbPushManager. onPushMsg turns pass-through data into a
 * JfbMessage, shows it through PushNotifier as a local notification with optional vibration and
 * sound, and then reports it as received. When that notification is tapped, HwNotification calls
 * onClicked, which reports the click and may open the launcher activity.
 */
package net.zenviza.push.hw;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.huawei.hms.support.api.push.PushReceiver;

import net.zenviza.push.JfbMessage;
import net.zenviza.push.JfbPushManager;
import net.zenviza.push.common.RingStatus;
import net.zenviza.push.common.VibrateStatus;

public class HwBasePushReceiver extends PushReceiver implements HwNotification.ClickListener {
    protected Logger log;
    /**
     * Static so HwPush can read it without an instance. It is null until the first onToken and is
     * overwritten by each later one.
     */
    public static String token = null;

    public HwBasePushReceiver(){
        log = LoggerFactory.getLogger(getClass());
    }

    @Override
    public void onToken(Context context, String pushToken, Bundle bundle) {
        log.debug("jfb_push:获取华为推送token = {}", pushToken);
        token = pushToken;
        JfbPushManager.registerSuccessEvent(context, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] data, Bundle extras) {
        boolean result = false;
        String message = "";
        try {
            // An empty payload returns false and shows no notification. A null array throws here,
            // is caught below, and also returns false.
            if (data.length > 0) {
                log.debug("jfb_push:接收到华为推送透传消息..");
                // Decoded with the platform's default charset.
                message = new String(data);
                JfbMessage jfbMessage = JfbMessage.objectFromData(message);
                // The notification is shown before the receive event is reported. Any exception
                // from parsing or showing leaves result false and skips that event.
                new PushNotifier(context, jfbMessage).show();
                JfbPushManager.receiveNotificationEvent(context, jfbMessage);

                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onEvent(final Context context, PushReceiver.Event event, Bundle extras) {
        // For notifications that were opened or had a button tapped, the one whose id is in extras
        // is cancelled; id 0 means no id was given.
        if ((PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) || (PushReceiver.Event.NOTIFICATION_CLICK_BTN
                .equals(event))) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "华为receive extented notification message: "
                    + extras.getString("pushMsg");
            log.debug(content);
        }
        // The superclass handler runs for every event, after any cancel above.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String content = "The current push status：" + (pushState ? "Connected" : "Disconnected");
            log.debug(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class so it can use the outer logger and pass the outer receiver as the click
     * listener.
     */
    protected class PushNotifier {
        private HwNotification notification;
        private Context context;
        private JfbMessage message;

        public PushNotifier(@NonNull Context context, @NonNull JfbMessage message) {
            this.context = context;
            this.message = message;
            notification = new HwNotification(context);
        }

        // to generate notification and play ring/vibrate
        public boolean show() throws Exception {
            // Title, content, notification id and clearability come from the message and its
            // style; the notification is clearable only when that style value is exactly 1. The
            // receiver becomes the static click listener shared by every HwNotification, so the
            // last one set receives all clicks.
            log.debug("jfb_push:生成自定义华为推送通知..");
            // to generate notification
            notification.setTitle(message.getTitle())
                    .setClearable(message.getStyle().getClearable() == 1 ? true : false)
                    .setNotifyId(message.getStyle().getNotifyId())
                    .setContent(message.getContent())
                    // 添加携带的消息
                    .setMessage(message)
                    // 添加点击事件的监听器
                    .setClickListener(HwBasePushReceiver.this)
                    // 显示通知到通知栏中。注意：只有当调用这个show方法时，才会显示通知
                    .show();

            // to play sound/vibrate
            log.debug("jfb_push:华为震动、响铃..");
            // Vibrate and sound each require the value 1. Vibration starts before the ring.
            if(message.getStyle().getVibrate() == 1) {
                // Vibration and sound each require the style value 1, and vibration starts before
                // the sound.
                VibrateStatus.Vibrate(context);
            }
            if(message.getStyle().getSound() == 1){
                RingStatus.ring(context);
            }

            // Returns true whenever it gets this far; failures surface as exceptions instead, such
            // as ClassNotFoundException from HwNotification.show.
            return true;
        }
    }

    @Override
    public void onClicked(Context context, JfbMessage message) {
        log.debug("jfb_push:自定义华为推送通知被点击..");
        JfbPushManager.clickNotificationEvent(context, message);

        // Launches the app only when the action is OPEN_APP; the click has already been reported
        // either way. FLAG_ACTIVITY_NEW_TASK is needed because this Context comes from a
        // broadcast, not from an activity.
        if("OPEN_APP".equals(message.getAction())){
            try {
                Class consumerClass = HwNotification.findLauncherClass(context);
                Intent intent = new Intent(context, consumerClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                // If the launcher class can't be found, the error is only printed and the app is
                // not opened.
                e.printStackTrace();
            }
        }
    }
}
