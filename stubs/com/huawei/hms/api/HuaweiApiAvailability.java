// Stand-in for the HMS (Huawei Mobile Services) push SDK, which is not served here.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    /**
     * The stand-in service is always present: 0, success.
     */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return 0;
    }

    /**
     * The stand-in can install or update nothing, so no error can be resolved.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode, OnUpdateListener listener) {
        listener.onUpdateFailed(new ConnectionResult(errorCode));
    }

    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult result);
    }
}
