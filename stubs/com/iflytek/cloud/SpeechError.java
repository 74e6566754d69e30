// Stand-in for the iFlytek (讯飞) speech SDK, which is not served here.
package com.iflytek.cloud;

/**
 * The stand-in never fails, so onCompleted always gets null.
 */
public class SpeechError extends Exception {
}
