// Stand-in for the HMS (Huawei Mobile Services) push SDK, which is not served here.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;

import java.util.UUID;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {
        /**
         * Makes a new token and broadcasts it to the app's PushReceiver, which gets it in onToken.
         */
        public PendingTokenResult getToken(HuaweiApiClient client) {
            String token = UUID.randomUUID().toString().replace("-", "");
            PushReceiver.sendToken(client.getContext(), token);
            return new PendingTokenResult();
        }
    }

    public static class PendingTokenResult {
        public void setResultCallback(ResultCallback<TokenResult> callback) {
            callback.onResult(new TokenResult());
        }
    }
}
