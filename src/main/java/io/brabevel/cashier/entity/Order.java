/*
 * Describes a merchant order as read from data: ids, user and merchant, amounts, pay channel and
 * type, times, description and status. The constants give the meaning of the status, payType and
 * payChannel values. getPayChannelIcon turns the channel into a drawable for display. Only getters
 * are present here.
 */
package io.brabevel.cashier.entity;

import io.brabevel.cashier.R;

import java.io.Serializable;

/**
 * <p> 商户订单实体类
 */
public class Order implements Serializable {

    /**
     * Values of status: 0 unpaid, 1 paying, 2 paid, 3 payment cancelled.
     */
    public static final int UN_PAY = 0;
    public static final int PAYING = 1;
    public static final int PAYED = 2;
    public static final int CANCEL_PAY = 3;
    //支付类型：1一码付  2扫码  3代付款
    public static final int TYPE_ONE_CODE_PAY = 1;
    /**
     * Together with TYPE_ONE_CODE_PAY, these are the values of payType.
     */
    public static final int TPYE_SCAN = 2;
    public static final int TPYE_MONEY = 3;
    //支付渠道
    public static final int CHANNEL_WEIXIN = 1;
    /**
     * Together with CHANNEL_WEIXIN, these are the values of payChannel; CHANNEL_MONEY is the
     * balance channel.
     */
    public static final int CHANNEL_ALIPAY = 2;
    public static final int CHANNEL_MONEY = 3;
    //订单ID
    private String ourOrderId;
    private String outOrderId;
    //用户ID
    private String userId;
    //商户ID
    private int merchantId;
    //订单金额
    private int fee;
    private int type;
    private String count;
    //支付渠道：1微信  2支付包  3余额
    private int payChannel;
    //支付类型：1一码付  2扫码  3代付款
    private int payType;
    //订单支付时间
    private String payTime;
    //订单创建时间
    private String createTime;
    //订单描述
    private String body;
    //0未支付 1正在支付 2已支付 3已取消支付
    private int status;
    //实际总价钱
    private double totalFee;

    public String getOurOrderId() {
        return ourOrderId;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public String getUserId() {
        return userId;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public int getFee() {
        return fee;
    }

    public int getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public String getCount() {
        return count;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public int getPayChannelIcon() {
        // Alipay (2) and WeChat (1) get their own icons; channel 3 and any unknown value fall back
        // to i_logo1. For example, payChannel 2 gives i_alipay.
        return payChannel == CHANNEL_ALIPAY ? R.drawable.i_alipay :
                payChannel == CHANNEL_WEIXIN ? R.drawable.i_wechat_logo_blue : R.drawable.i_logo1;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stored as a double, unlike the integer fee, so it can hold fractional values.
     */
    public double getTotalFee() {
        return totalFee;
    }

    @Override
    public String toString() {
        return "Count{" +
                "ourOrderId='" + ourOrderId + '\'' +
                ", outOrderId='" + outOrderId + '\'' +
                ", userId='" + userId + '\'' +
                ", merchantId=" + merchantId +
                ", fee=" + fee +
                ", type=" + type +
                ", count='" + count + '\'' +
                ", payChannel=" + payChannel +
                ", payType=" + payType +
                ", payTime='" + payTime + '\'' +
                ", createTime='" + createTime + '\'' +
                ", body='" + body + '\'' +
                ", status=" + status +
                ", totalFee=" + totalFee +
                '}';
    }
}
