/*
 * Carries a merchant's balance figures (available, frozen, private and historical) together with
 * the merchant id. All values are strings read through getters, with no setters here, and toString
 * prints them unchanged.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

public class MerchantBalance implements Serializable {

    //商家ID
    private String merchantId;
    //可用余额
    private String availableBalance;
    //冻结余额
    private String frozenBalance;
    //私有余额
    private String privateBalance;
    //历史余额
    private String historyBalance;

    public String getMerchantId() {
        return merchantId;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getFrozenBalance() {
        return frozenBalance;
    }

    public String getPrivateBalance() {
        return privateBalance;
    }

    public String getHistoryBalance() {
        return historyBalance;
    }

    /**
     * Amounts are printed as stored, with no parsing or unit conversion.
     */
    @Override
    public String toString() {
        return "Banlance{" +
                "merchantId='" + merchantId + '\'' +
                ", availableBalance='" + availableBalance + '\'' +
                ", frozenBalance='" + frozenBalance + '\'' +
                ", privateBalance='" + privateBalance + '\'' +
                ", historyBalance='" + historyBalance + '\'' +
                '}';
    }

}
