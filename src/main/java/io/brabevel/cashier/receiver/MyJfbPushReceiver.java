/*
 * Handles the push service's three callbacks: registration result, incoming notification and
 * notification click, each calling the superclass handler first. A successful registration sends
 * the stored push token to the server through UpdatePushTokenTask. An incoming notification
 * refreshes the account and message screens and may speak its content aloud. It then loads the
 * message detail for the home screen. A click loads the same detail by messageId and opens the
 * detail screen with it.
 */
package io.brabevel.cashier.receiver;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.activity.MessageDetailActivity;
import io.brabevel.cashier.activity.MessagesActivity;
import io.brabevel.cashier.activity.SettingsActivity;
import io.brabevel.cashier.entity.Message;
import io.brabevel.cashier.fragment.AccountFragment;
import io.brabevel.cashier.fragment.HomeFragment;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.LoadDetailTask;
import io.brabevel.cashier.task.UpdatePushTokenTask;
import io.brabevel.cashier.task.VoicePlayTask;

import java.util.Map;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.StringUtils;
import net.zenviza.push.JfbMessage;
import net.zenviza.push.JfbPushManager;
import net.zenviza.push.JfbPushReceiver;

/**
 * 推送接收器
 * 
 */
public class MyJfbPushReceiver extends JfbPushReceiver {
    /**
     * Static, so one logger is shared by every receiver instance.
     */
    private static Logger log = LoggerFactory.getLogger("MyJfbPushReceiver");

    /**
     * 注册推送-结束
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, String registerID) {
        super.onRegisterResult(context, errorCode, registerID);
        log.debug("推送接收到推送注册结果..");
        // Only errorCode 1 counts as success; any other value just logs a warning.
        if (1 == errorCode) {
            log.debug("推送注册成功token = {}", registerID);

            // The token sent is read back from JfbPushManager; registerID is only logged.
            String token = JfbPushManager.getToken(context);
            // The token upload is skipped when offline or logged out, and this method does not try
            // again later.
            if (NetworkUtils.isNetworkAvailable(context) && LoginHelper.isLoggedIn()) {
                new UpdatePushTokenTask(context).execute(token);
            }
        }else{
            log.warn("推送注册失败..");
        }
    }

    /**
     * 收到通知
     */
    @Override
    public void onReceiveNotification(Context context, JfbMessage jfbMessage) {
        super.onReceiveNotification(context, jfbMessage);
        log.debug("接收到通知");
        
        if (jfbMessage != null) {
            log.debug("通知 = {}", jfbMessage.toString());
            
            //更新账户界面
            AccountFragment.sendRefreshBroadcast(context);
            //更新消息界面
            MessagesActivity.sendRefreshBroadcast(context);
            
            // The custom map carries the fields read below: content, type and messageId.
            Map<?, ?> message = jfbMessage.getCustomMap();
            if(SettingsActivity.isVoicePlayEnabled(context)){
                String content = (String) message.get("content");
                
                //type 可能是 String 或 Double，统一转成 String 再解析
                Object typeValue = message.get("type");
                // The type value may arrive as text or as a number. For example, "2" parses to
                // 2.0, and a Double 2.0 becomes "2.0", which also parses to 2.0.
                String type = (typeValue instanceof String) ? (String)typeValue : String.valueOf(((Double)message.get("type")).doubleValue());
                // Speech plays only for type 2 with non-empty content, and only when the voice
                // setting is on.
                if(Double.parseDouble(type) == 2.0 && !StringUtils.isEmpty(content)){
                    VoicePlayTask voiceTask = new VoicePlayTask(context);
                    voiceTask.execute(content);
                }
            }
            //加载消息详情并通知首页
            String messageId = (String) message.get("messageId");
            // With no messageId there is nothing to load, so the home screen is not notified.
            if(!StringUtils.isEmpty(messageId)){
                LoadDetailTask task = new LoadDetailTask(context);
                task.execute(messageId);
                task.setOnTaskFinishedListener(new BaseTask.TaskListener(){
                    @Override
                    public void onFinished(Context context, boolean isSuccess,
                            Object... params) {
                        // params[0] is taken as the loaded Message, whatever isSuccess says.
                        HomeFragment.notifyNewMessage(context, (Message)params[0]);
                    }
                });
            }
        }
    }

    /**
     * 通知被点击
     */
    @Override
    public void onNotificationClick(Context context, JfbMessage message) {
        super.onNotificationClick(context, message);
        log.debug("jfb通知被点击..");
        // A null message or an empty messageId is only reported through CommonUtils; nothing is
        // opened.
        if(message == null){
            CommonUtils.reportMessage("通知点击:jfbMessage 为空，通知点击无效");
        }else{
            Map<?, ?> map = message.getCustomMap();
            String messageId = (String)map.get("messageId");
            if(StringUtils.isEmpty(messageId)){
                CommonUtils.reportMessage("通知点击:jfbMessage-messageId 为空，通知点击无效，");
            }else{
                LoadDetailTask task = new LoadDetailTask(context);
                task.execute(messageId);
                task.setOnTaskFinishedListener(new BaseTask.TaskListener(){
                    @Override
                    public void onFinished(Context context, boolean isSuccess,
                            Object... params) {
                        // Opens the detail screen with params[0] as the loaded Message, whatever
                        // isSuccess says.
                        MessageDetailActivity.openMessage(context, (Message)params[0]);
                    }
                });
            }
        }
        
        
    }
}
