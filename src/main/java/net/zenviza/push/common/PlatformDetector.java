package net.zenviza.push.common;

import android.os.Build;

import net.zenviza.push.Platform;

public class PlatformDetector {

    /**
     * Picks the push platform by the device maker: Huawei and Honor use Hw, Xiaomi uses Mi, and
     * every other maker uses Xg.
     */
    public static Platform detect() {
        String maker = Build.MANUFACTURER;
        if ("huawei".equalsIgnoreCase(maker) || "honor".equalsIgnoreCase(maker)) {
            return Platform.Hw;
        } else if ("xiaomi".equalsIgnoreCase(maker)) {
            return Platform.Mi;
        }
        return Platform.Xg;
    }
}
