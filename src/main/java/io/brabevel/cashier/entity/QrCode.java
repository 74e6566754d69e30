/*
 * Records one collection QR code for one-code pay: its description, link, id, owning merchant,
 * creation time and integer fee. These are exposed through getters only, with a printable form.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

/**
 * <p> 一码付收款二维码实体类
 */
public class QrCode implements Serializable {

    private String body;
    private String qrcodeUrl;
    private String qrcodeId;
    private String merchantId;
    private String createTime;
    private int fee;

    public String getBody() {
        return body;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getFee() {
        return fee;
    }

    /**
     * Prints every field, with the fee as a plain integer.
     */
    @Override
    public String toString() {
        return "QrCode{" +
                "body='" + body + '\'' +
                ", qrcodeUrl='" + qrcodeUrl + '\'' +
                ", qrcodeId='" + qrcodeId + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", fee=" + fee +
                '}';
    }
}
