// Stand-in for the HMS (Huawei Mobile Services) push SDK, which is not served here.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
