// Stand-in for the iFlytek (讯飞) speech SDK, which is not served here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /**
     * The parameters of the latest createUtility call, such as "appid=...".
     */
    public static String params;

    public static SpeechUtility createUtility(Context context, String params) {
        SpeechUtility.params = params;
        return new SpeechUtility();
    }
}
