/*
 * Defines three server environments, each with an API base URL and a web-page base URL. The chosen
 * environment is kept in a named preference store: setEnvironment writes it and getEnvironment
 * reads it back.
 */
package io.brabevel.cashier;

import android.content.Context;

import net.zenviza.android.util.PreferenceHelper;
import net.zenviza.util.StringUtils;

public class EnvironmentSettings {
    public enum Environment {
        Release("Release", "https://api.shop.example/", "https://app.shop.example/"),
        Test("Test", "https://api.test.shop.example/", "https://app.test.shop.example/"),
        Dev("Dev", "http://api.lan.shop.example/", "http://app.lan.shop.example/")
        ;

        private String apiPrefixUrl;//prefix of ApI
        private String appH5PrefixUrl;//prefix of H5
        private String name = "";

        Environment(String name, String apiPrefixUrl, String appH5Url) {
            this.apiPrefixUrl = apiPrefixUrl;
            this.appH5PrefixUrl = appH5Url;
            this.name = name;
        }

        public String getApiPrefixUrl() {
            return apiPrefixUrl;
        }

        public String getAppH5PrefixUrl() {
            return appH5PrefixUrl;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * Falls back to Dev when reading the preference throws NullPointerException, and to Release
     * when the stored value is empty. Any other stored text must match a constant name exactly, or
     * valueOf throws IllegalArgumentException.
     */
    public static Environment getEnvironment() {
        String envName;
        try {
            envName = new PreferenceHelper(MyApplication.getInstance(), "io.brabevel.cashier.settings").get("url_environment");
        } catch (NullPointerException e) {
            envName = Environment.Dev.name();
        }

        if(StringUtils.isEmpty(envName)) {
            envName = Environment.Release.name();
        }

        return Environment.valueOf(envName);
    }

    /**
     * Stores the display name, which for each constant equals its enum name, so getEnvironment can
     * map it back with valueOf.
     */
    public static void setEnvironment(Context context, Environment env) {
        new PreferenceHelper(context, "io.brabevel.cashier.settings").put("url_environment", env.getName());
    }

}
