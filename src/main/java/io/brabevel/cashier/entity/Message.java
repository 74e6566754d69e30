/*
 * Represents one message for a receiving user: its id, title, content, numeric type, read state,
 * send time, receiver, related order, push tokens and a free-form extra payload. getExtra turns
 * the payload into a fresh map through GsonUtils. getTypeIcon picks a drawable for the type from
 * the mIcon array, whose order follows the TYPE constants. getUserId and setUserId are a second
 * name for the receiveUserId field.
 */
package io.brabevel.cashier.entity;

import io.brabevel.cashier.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.zenviza.util.GsonUtils;

/**
 * <p> 消息实体类
 */
public class Message implements Serializable {

    public static final String KEY_MESSAGE = "message";

    //消息类型
    public static final int TYPE_SYSTEM = 1;
    /**
     * Together with TYPE_SYSTEM these are the values of type. getTypeIcon uses each as a one-based
     * index into mIcon, so renumbering them changes the icon shown.
     */
    public static final int TYPE_ORDER = 2;
    public static final int TYPE_REFUND = 3;
    public static final int TYPE_TIXIAN = 4;
    public static final int TYPE_FINANCE = 5;
    //消息标识
    private String messageId;
    //消息标题
    private String title;
    //详细内容
    private String content;
    //消息类型 1系统消息 2订单消息 3退款消息  4提现消息  5财务信息
    private int type;
    //消息状态 true已读 false 未读
    private boolean isReaded;
    //发送时间
    private String sendTime;
    //消息对应者ID
    private String receiveUserId;
    //订单号(type = 2 时有效)
    private String orderId;
    //更多丰富的消息内容
    private Object extra;
    //推送的设备Token ( android )
    private String androidPushToken;
    //推送的设备Token ( ios )
    private String iosPushToken;

    public String getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    /**
     * Only text can be set here, but the field is typed Object, so getExtra accepts either form.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Map<String, Object> getExtra() {
        // Parsed into a new map on every call, so changes to the returned map are not kept. A
        // missing extra or an empty string gives an empty map; an extra the server sent as an
        // object is turned back into its JSON text first.
        String json = extra instanceof String ? (String) extra : GsonUtils.toJson(extra);
        return net.zenviza.util.StringUtils.isEmpty(json) ?
                new HashMap<String, Object>() :
                (Map<String, Object>) GsonUtils.fromJson(json, new com.google.gson.reflect.TypeToken<HashMap<String, Object>>() {
                }.getType());
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    /**
     * For type 3 this returns mIcon[2], the refund icon; for 0 or 6 it returns mIcon[0]. The upper
     * bound is the array length, so adding an icon widens the accepted range.
     */
    public int getTypeIcon(){

        // Type 1 to 5 have their own icons; any other type shows the system icon.
        return type >= TYPE_SYSTEM && type <= mIcon.length ? mIcon[type - 1] : mIcon[0];
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Reads the same field as getReceiveUserId; setUserId likewise overwrites receiveUserId.
     */
    public String getUserId() {
        return receiveUserId;
    }

    public void setUserId(String userId) {
        this.receiveUserId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAndroidPushToken() {
        return androidPushToken;
    }

    public void setAndroidPushToken(String androidPushToken) {
        this.androidPushToken = androidPushToken;
    }

    public String getIosPushToken() {
        return iosPushToken;
    }

    public void setIosPushToken(String iosPushToken) {
        this.iosPushToken = iosPushToken;
    }

    /**
     * Indexed by type minus one, so the entries must stay in the order of TYPE_SYSTEM through
     * TYPE_FINANCE. As a non-static, non-transient field it belongs to every instance and to its
     * serialized form.
     */
    private int[] mIcon = new int[]{
            R.drawable.i_notify_system,
            R.drawable.i_notify_one_code,
            R.drawable.i_refund,
            R.drawable.i_notify_withdrawali,
            R.drawable.i_poundage
    };

    @Override
    public String toString() {
        // Prints every field except mIcon, with extra shown in its raw stored form rather than
        // parsed.
        return "Message{" +
                ", messageId='" + messageId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", isReaded=" + isReaded +
                ", sendTime='" + sendTime + '\'' +
                ", receiveUserId='" + receiveUserId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", extra='" + extra + '\'' +
                ", androidPushToken='" + androidPushToken + '\'' +
                ", iosPushToken='" + iosPushToken + '\'' +
                '}';
    }
}
