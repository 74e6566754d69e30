package io.brabevel.cashier.entity;

import java.io.Serializable;

/**
 * <p> 登录用户实体类
 */
public class Account implements Serializable, Cloneable {

    /**
     * Filled by Gson from the login and register replies and kept as JSON by LoginHelper. No
     * setters, so a copy is only read through getters.
     */
    //用户ID
    private String userId;
    //登录令牌
    private String token;
    //商户ID
    private int merchantId;
    //手机号
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * A shallow copy. Every field is a String or an int, so the copy shares nothing that can change.
     */
    @Override
    public Account clone() throws CloneNotSupportedException {
        return (Account) super.clone();
    }

    /**
     * The token is left out, since LoginHelper logs the account.
     */
    @Override
    public String toString() {
        return "Account{" +
                "userId='" + userId + '\'' +
                ", merchantId=" + merchantId +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
