package net.zenviza.android.app;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for library helpers (e.g. ToastUtils) that are called without
 * one; it is null until onCreate has run.
 */
public class BaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
