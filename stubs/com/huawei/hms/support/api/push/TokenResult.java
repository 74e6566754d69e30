// Stand-in for the HMS (Huawei Mobile Services) push SDK, which is not served here.
package com.huawei.hms.support.api.push;

/**
 * Carries nothing: the token itself reaches PushReceiver.onToken.
 */
public class TokenResult {
}
