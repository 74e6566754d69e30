// Stand-in for the iFlytek (讯飞) speech SDK, which is not served here.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
