/*
 * HMS push provider. register builds a HuaweiApiClient with the push API and connects, and
 * onConnected requests a token; getToken reads the token that HwBasePushReceiver.onToken stores. A
 * connection failure reports registration failure. If HMS marks the error as user-resolvable, the
 * failure also starts the resolution flow, unless one is already pending. onActivityResult then
 * clears that state and reconnects if the availability check passes.
 */
package net.zenviza.push.hw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import net.zenviza.push.BasePush;
import net.zenviza.push.JfbPushManager;

public class HwPush extends BasePush implements PreferenceManager.OnActivityResultListener,
        HuaweiApiAvailability.OnUpdateListener, HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {
    private HuaweiApiClient hmsClient;
    private Context context;
    /**
     * True while an error resolution is pending. It is set in onConnectionFailed and cleared in
     * onUpdateFailed or when onActivityResult sees request code 1001.
     */
    private boolean resolving = false;

    /**
     * 注册华为推送
     */
    @Override
    public void register(Context context) {
        this.context = context;
        // The client must exist before connect, and each register call replaces it with a new one.
        initClient(this.context);
        this.hmsClient.connect();
        log.debug("jfb_push: 注册华为推送..");
    }

    /**
     * 获取华为推送的token
     */
    @Override
    public String getToken(Context context) {
        // Null until HwBasePushReceiver.onToken has run; after that the token is prefixed, for
        // example abc becomes "hw_abc".
        String token = HwBasePushReceiver.token;
        String pushToken = null;
        if (token == null) {
            return pushToken;
        } else {
            log.debug("jfb_push: 获取华为推送token");
            pushToken = "hw_" + token;
        }
        return pushToken;
    }

    @Override
    public void onConnected() {
        log.debug("jfb_push:华为推送HMS连接成功..");
        requestToken();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log.debug("jfb_push:华为推送HMS连接挂起..");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        log.warn("jfb_push:华为推送HMS连接失败..");
        // Failure is reported on every failed connection, even when a resolution follows that may
        // reconnect later.
        JfbPushManager.registerFailEvent(context);
        if (!this.resolving) {
            // 该错误码有可能可以通过移动终端设备上的操作进行修复，具体的修复方式可调用该方法通过弹框的形式返回处理建议
            int errorCode = connectionResult.getErrorCode();
            HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
            if (availability.isUserResolvableError(errorCode)) {
                log.debug("jfb_push:华为推送HMS请求解决连接失败问题..");
                this.resolving = true;
                // The cast requires the Context given to register to be an Activity, otherwise it
                // throws ClassCastException. Request code 1001 must match the check in
                // onActivityResult. The resolving flag blocks a second prompt meanwhile.
                availability.resolveError((Activity) this.context, errorCode, 1001, this);
            }
        }
    }

    @Override
    public void onUpdateFailed(@NonNull ConnectionResult connectionResult) {
        this.resolving = false;
        log.warn("jfb_push:华为推送HMS更新失败..");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled; other codes return false so the caller can process
        // them.
        if (requestCode == 1001) {
            this.resolving = false;
            log.debug("jfb_push:华为推送HMS返回结果页..");
            int result = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this.context);
            // Reconnects only when the availability check returns 0 and the client is neither
            // connecting nor connected. Returning true tells the caller the result was consumed.
            if (result == 0) {
                if (!hmsClient.isConnecting() && !hmsClient.isConnected()) {
                    hmsClient.connect();
                    log.debug("jfb_push:华为推送重新连接..");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化华为客户端
     */
    private void initClient(Context context) {
        log.debug("jfb_push:初始化华为推送..");
        // Registers this object for both the connection callbacks and the failure listener, so
        // onConnected and onConnectionFailed run on it.
        hmsClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * 请求华为推送Token
     */
    private void requestToken() {
        log.debug("jfb_push:请求华为推送token..");
        // Nothing is read from the TokenResult here; getToken uses HwBasePushReceiver.token
        // instead.
        HuaweiPush.HuaweiPushApi.getToken(hmsClient).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
            }
        });
    }
}
