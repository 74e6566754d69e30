/*
 * A static helper that asks the connectivity service whether any network is connected right now.
 */
package net.zenviza.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * 当前是否有已连接的网络；只做判断，不提示用户
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no default network, for example in airplane mode, hence the
        // null check; a network that is still connecting counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
