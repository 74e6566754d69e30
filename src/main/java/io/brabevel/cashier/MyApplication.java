/*
 * Application subclass that records itself in a static field when created, then registers push and
 * starts analytics; getInstance returns null until onCreate runs.
 */
package io.brabevel.cashier;

import net.zenviza.android.app.BaseApplication;
import net.zenviza.push.JfbPushManager;

import zenviza.net.tencentmta.MtaAnalytics;

/**
 * 应用程序的Application类
 * 
 */

public class MyApplication extends BaseApplication {

	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JfbPushManager.register(this);
		MtaAnalytics.start("YOUR_APP_KEY", this);
	}

	/**
	 * 获取实例
	 * 
	 * @return instance
	 */
	public static MyApplication getInstance() {
		return instance;
	}

}
