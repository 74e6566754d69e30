package net.zenviza.push.xg;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import net.zenviza.push.BasePush;
import net.zenviza.push.JfbPushManager;

/**
 * Registration is asynchronous. register only asks XG, and the outcome arrives in the callbacks
 * below.
 */
public class XgPushProvider extends BasePush implements XGIOperateCallback {
    private Context context;
    /**
     * Null until a registration has succeeded.
     */
    private String token;

    /**
     * 注册信鸽推送
     */
    @Override
    public void register(Context context) {
        this.context = context;
        XGPushManager.registerPush(context, this);
        log.debug("jfb_push: 注册信鸽推送..");
    }

    /**
     * 获取信鸽推送的token
     */
    @Override
    public String getToken(Context context) {
        // For example, "abc" gives "xg_abc", and the result is null while no token has arrived.
        if (token == null) {
            return null;
        }
        log.debug("jfb_push: 获取信鸽推送token");
        return "xg_" + token;
    }

    @Override
    public void onSuccess(Object data, int flag) {
        token = (String) data;
        log.debug("jfb_push:获取信鸽推送token = {}", token);
        // Reports success with the raw token; the "xg_" prefix is added only by getToken.
        JfbPushManager.registerSuccessEvent(context, token);
    }

    @Override
    public void onFail(Object data, int errCode, String msg) {
        log.warn("jfb_push:信鸽推送注册失败 {} {}", errCode, msg);
        JfbPushManager.registerFailEvent(context);
    }
}
