/*
 * Static entry point of the push library. Registering picks a platform through PlatformDetector,
 * then PushFactory builds and registers the matching provider, which is kept in basePush.
 * Providers report back later through the Event methods. These update the shared registration
 * flags and send each event either as a broadcast through BroadcastSender or to the listener in
 * PushEventDispatcher, depending on the mode set by the last register call. getToken returns null
 * until a provider has been created.
 */
package net.zenviza.push;

import android.content.Context;
import android.support.annotation.NonNull;

import net.zenviza.push.common.PlatformDetector;
import net.zenviza.push.common.RingStatus;
import net.zenviza.push.common.VibrateStatus;

/**
 * 消息推送服务
 */

public class JfbPushManager {
    /**
     * Result codes carried by registration events. JfbPushReceiver also treats a missing result as
     * REGISTER_FAIL.
     */
    public static final int REGISTER_SUCCESS = 1;
    public static final int REGISTER_FAIL = -1;
    private static BasePush basePush;

    /**
     * Both flags start false and only registerSuccessEvent and registerFailEvent set them, so
     * registerIfNo does nothing until a first attempt has ended.
     */
    private static boolean isRegisterSuccess = false;
    private static boolean isRegisterFinish = false;
    /**
     * Starts true, so events that arrive before any register call go out as broadcasts.
     */
    private static boolean isBroadcastMode = true;

    /**
     * 注册推送服务, 广播模式
     * @param context 上下文
     */
    public static void register(Context context) {
        isBroadcastMode = true;
        registerPush(context);
    }

    /**
     * Stores the listener where PushEventDispatcher reads it before registering, so early
     * callbacks already find it.
     */
    private static void register(Context context, @NonNull PushReceiverListener listener) {
        isBroadcastMode = false;
        PushEventDispatcher.listener = listener;
        registerPush(context);
    }

    /**
     * 重新注册, 仅在上一次注册已结束且未成功时注册
     * @param context 上下文
     */
    public static boolean registerIfNo(Context context){
        // Retries only after an attempt has finished and failed. While an attempt is pending, or
        // after a success, it returns false and leaves the provider alone.
        if(!isRegisterSuccess && isRegisterFinish){
            return registerPush(context);
        }else{
            return false;
        }
    }


    private static boolean registerPush(Context context){
        // Replaces basePush with a new provider on each call, and create also starts that
        // provider's registration. The true result means an attempt was started; the outcome
        // arrives later through registerSuccessEvent or registerFailEvent.
        Platform platform = PlatformDetector.detect();
        basePush = new PushFactory(context).create(platform);
        return true;
    }

    /**
     * Same as registerPush but with the platform given instead of detected. The broadcast/listener
     * mode is left as it is.
     */
    public static void testPushRegister(Context context, Platform platform) {
        basePush = new PushFactory(context).create(platform);
    }
    /**
     * 获取推送平台生成的TOKEN
     * @param context 上下文
     * @return TOKEN
     */
    public static String getToken(Context context) {
        // Appends StatusBits built from the saved ring and vibrate settings (both default to true)
        // to the provider's token. For example, "hw_abc" with ring on and vibrate off becomes
        // "hw_abc_10010". Returns null when no provider exists or the provider has no token yet.
        String token = null;
        if(basePush != null){
            String pushToken = basePush.getToken(context);
            if(pushToken == null){
                token = null;
            }else{
                boolean ringStatus = RingStatus.getRingStatus(context, true);
                boolean vibrateStatus = VibrateStatus.getVibrateStatus(context, true);
                StatusBits statusBits = new StatusBits(ringStatus, vibrateStatus);
                token = pushToken + statusBits.toString();
            }
        }
        return token;
    }

    /* 推送相关事件分发*/

    /**
     * 注册成功事件
     * @param context 上下文
     * @param token 推送token
     */
    public static void registerSuccessEvent(Context context, String token) {
        // The flags are set before dispatch, so a listener that calls registerIfNo from inside the
        // callback sees the attempt as finished.
        isRegisterFinish = true;
        isRegisterSuccess = true;
        if(isBroadcastMode){
            BroadcastSender.sendRegisterResult(context, REGISTER_SUCCESS, token);
        }else{
            PushEventDispatcher.dispatchRegisterSuccess(context, token);
        }
    }

    /**
     * 注册失败事件
     * @param context 上下文
     */
    public static void registerFailEvent(Context context) {
        // Marks the attempt finished and failed, which is the only state in which registerIfNo
        // registers again.
        isRegisterFinish = true;
        isRegisterSuccess = false;
        if(isBroadcastMode){
            BroadcastSender.sendRegisterResult(context, REGISTER_FAIL, null);
        }else{
            PushEventDispatcher.dispatchRegisterFail(context);
        }
    }

    /**
     * 推送消息送达事件
     * @param context 上下文
     * @param message 推送通知实体
     */
    public static void receiveNotificationEvent(Context context, JfbMessage message) {
        // Notification events leave the registration flags untouched and are routed only by the
        // current mode.
        if(isBroadcastMode){
            BroadcastSender.sendReceive(context, message);
        }else{
            PushEventDispatcher.dispatchReceive(context, message);
        }
    }

    /**
     * 推送消息被点击事件
     * @param context 上下文
     * @param message 推送通知实体
     */
    public static void clickNotificationEvent(Context context, JfbMessage message) {
        if(isBroadcastMode){
            BroadcastSender.sendClick(context, message);
        }else{
            PushEventDispatcher.dispatchClick(context, message);
        }
    }
}
