/*
 * Builds and posts a status bar notification through a chained API. The setters store title,
 * content, id and clearability. show fills in a launcher task-stack intent if none was set, then
 * posts the notification with a content intent that broadcasts to NotificationBroadcastReceiver.
 * The message and click listener are static and shared by all instances, so a tap hands
 * ClickListener.onClicked whichever listener and message were set last.
 */
package net.zenviza.push.hw;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import net.zenviza.push.JfbMessage;

/**
 *     Notification builder.
 */
public class HwNotification {
    protected NotificationCompat.Builder builder;
    private Context context;
    /**
     * Title and content defaults are used when setTitle or setContent is not called.
     */
    private String title = "标题[缺省]";
    private String content = "通知内容[缺省]";
    @DrawableRes
    private int iconRes = android.R.mipmap.sym_def_app_icon;
    /**
     * Id 1 unless setNotifyId is called. Posting again with the same id replaces the earlier
     * notification.
     */
    private int notifyId = 1;
    private PendingIntent clickIntent = null;
    private NotificationManager notificationManager = null;
    @NonNull
    private static JfbMessage message;
    /**
     * The action the click broadcast carries and the receiver checks. It is the same for every
     * notification.
     */
    private static String clickAction = "notification_clicked";
    private static ClickListener clickListener;

    public HwNotification(@NonNull Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(context);
        // The notification is not ongoing, so the user can swipe it away. The timestamp is taken
        // when the builder is created, not when show runs.
        builder.setOngoing(false).setWhen(System.currentTimeMillis());
    }

    /**
     * 设置提示的标题
     *
     * @param title
     *            标题
     */
    public HwNotification setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置提示的内容
     *
     * @param content
     *            内容
     */
    public HwNotification setContent(@NonNull String content) {
        this.content = content;
        return this;
    }

    /**
     * 携带的自定义消息
     */
    public HwNotification setMessage(@NonNull JfbMessage message) {
        HwNotification.message = message;
        return this;
    }

    /**
     * 设置是否可清除
     */
    public HwNotification setClearable(boolean clearable) {
        // Auto-cancel removes the notification when it is tapped; swiping away is governed by
        // setOngoing instead.
        builder.setAutoCancel(clearable);
        return this;
    }

    /**
     * 设置id
     */
    public HwNotification setNotifyId(int id) {
        notifyId = id;
        return this;
    }

    /**
     * 设置通知被点击要启动的Activity的Intent。即点击后要启动的页面
     *
     * @param intent
     *            要启动的Intent
     * @param parentClass
     *            要启动的父类Activity的Class对象
     */
    public HwNotification setClickIntent(@NonNull Intent intent,
                                         @NonNull Class parentClass) {
        // The intent is retargeted to parentClass, and addParentStack places that activity's
        // declared parents ahead of it in the back stack.
        intent.setClass(context, parentClass);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(parentClass);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras.
        clickIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return this;
    }

    /**
     * 把notification变为实际的通知显示出来。
     * 注意：只有当调用这个方法时，才会显示通知 到状态栏中。
     */
    public void show() throws ClassNotFoundException {
        // Fills clickIntent with a launcher task stack when it is unset. findLauncherClass may
        // throw ClassNotFoundException here, before anything is posted.
        if (clickIntent == null) {
            Class consumerClass = findLauncherClass(context);
            Intent intent = new Intent(context, consumerClass);
            setClickIntent(intent, consumerClass);
        }

        // 点击通知时发送广播, 由 NotificationBroadcastReceiver 处理
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(clickAction);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this same intent and request
        // code 0 before creating a new one.
        PendingIntent clickBroadcast = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        this.builder.setSmallIcon(this.iconRes).setContentTitle(this.title)
                .setContentText(this.content).setContentIntent(clickBroadcast);

        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notifyId, this.builder.build());
    }

    /**
     * 获取启动页Activity的Class
     */
    static Class findLauncherClass(Context context) throws ClassNotFoundException {
        // Asks PackageManager only for launcher activities of this app's own package.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        // With no launcher activity the list is empty and next() throws NoSuchElementException;
        // the null check covers only a null entry.
        ResolveInfo info = resolveInfoList.iterator().next();
        if (info == null) {
            return null;
        }
        // LauncherActivity全称
        String className = info.activityInfo.name;
        // Class.forName throws ClassNotFoundException if the name cannot be loaded.
        return Class.forName(className);
    }

    /**
     * Reached through an explicit intent, so it must be declared in the manifest. It calls the
     * listener only for clickAction and only when a listener has been set.
     */
    public static class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(clickAction)) {
                if(clickListener != null){
                    clickListener.onClicked(context, message);
                }
            }
        }
    }

    /**
     * Package-private, so only classes in this package, such as HwBasePushReceiver, set it. It is
     * static, so it applies to all instances.
     */
    HwNotification setClickListener(ClickListener listener){
        clickListener = listener;
        return this;
    }

    interface ClickListener{
        void onClicked(Context context, JfbMessage message);
    }
}
