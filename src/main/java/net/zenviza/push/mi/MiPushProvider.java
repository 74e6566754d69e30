package net.zenviza.push.mi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import net.zenviza.push.BasePush;
import net.zenviza.push.JfbPushManager;

/**
 * Registration is asynchronous. register only asks Mi push, and the outcome arrives in
 * onRegisterResult.
 */
public class MiPushProvider extends BasePush implements MiPushClient.RegisterCallback {
    private Context context;
    /**
     * Null until a registration has succeeded.
     */
    private String token;

    /**
     * 注册小米推送
     */
    @Override
    public void register(Context context) {
        this.context = context;
        MiPushClient.registerPush(context, this);
        log.debug("jfb_push: 注册小米推送..");
    }

    /**
     * 获取小米推送的token
     */
    @Override
    public String getToken(Context context) {
        // For example, "abc" gives "mi_abc", and the result is null while no token has arrived.
        if (token == null) {
            return null;
        }
        log.debug("jfb_push: 获取小米推送token");
        return "mi_" + token;
    }

    @Override
    public void onRegisterResult(long resultCode, String regId) {
        // 0 is the Mi push success code.
        if (resultCode == 0) {
            token = regId;
            log.debug("jfb_push:获取小米推送token = {}", token);
            // Reports success with the raw token; the "mi_" prefix is added only by getToken.
            JfbPushManager.registerSuccessEvent(context, token);
        } else {
            log.warn("jfb_push:小米推送注册失败 {}", resultCode);
            JfbPushManager.registerFailEvent(context);
        }
    }
}
