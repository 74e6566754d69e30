package io.brabevel.cashier.entity;

import java.io.Serializable;

/**
 * <p> 扫码收款结果实体类
 */
public class PayResult implements Serializable {

    /**
     * A number, not a String as in Order. KeyboardActivity puts it into a message's JSON extra,
     * and MessageDetailActivity reads it back from there as a Double.
     */
    //订单ID
    private long ourOrderId;

    public long getOurOrderId() {
        return ourOrderId;
    }
}
