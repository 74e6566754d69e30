// Stand-in for the iFlytek (讯飞) speech SDK, which is not served here.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
