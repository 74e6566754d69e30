/*
 * Turns push events into broadcasts, each under its own action with the payload in extras:
 * registration results, delivered notifications and clicked notifications. Every intent is first
 * limited to the app's own package, so it goes only to that package's receivers, such as
 * JfbPushReceiver. The action and extra keys must match the ones JfbPushReceiver reads.
 */
package net.zenviza.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BroadcastSender{
    private static Logger log = LoggerFactory.getLogger("SendBroadcast");

    /**
     * Gets the package name through PackageManager. If the lookup fails, the stack trace is
     * printed and the intent is sent with no package limit.
     */
    private static void attachPackage(Context context, Intent intent){
        try {
            final String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            intent.setPackage(packageName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    static void sendRegisterResult(Context context, int result, String token) {
        Intent intent = new Intent("net.zenviza.push.action.register");
        intent.putExtra("net.zenviza.push.key.register", result);
        // The token is null for REGISTER_FAIL, because JfbPushManager.registerFailEvent passes
        // null.
        intent.putExtra("net.zenviza.push.key.token", token);
        attachPackage(context, intent);
        context.sendBroadcast(intent);
        log.debug("jfb_push:发送推送平台注册结果广播..");
    }

    static void sendReceive(Context context, JfbMessage message) {
        Intent intent = new Intent("net.zenviza.push.action.notification");
        intent.putExtra("net.zenviza.push.key.notification", message);
        attachPackage(context, intent);
        context.sendBroadcast(intent);
        log.debug("jfb_push:发送接收到通知广播..");
    }

    static void sendClick(Context context, JfbMessage message)  {
        Intent intent = new Intent("net.zenviza.push.action.click_notification");
        intent.putExtra("net.zenviza.push.key.click_notification", message);
        attachPackage(context, intent);
        context.sendBroadcast(intent);
        log.debug("jfb_push:发送通知被点击广播..");
    }
}
