/*
 * Lists the certification kinds a merchant can have, each pairing a numeric flag with a display
 * label, and maps a raw flag from data back to its label.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

public enum CertifyType implements Serializable {

    CERTIFY_TYPE_UNCERTIFY(1, "未认证"),
    CERTIFY_TYPE_PERSON(2, "个人认证"),
    CERTIFY_TYPE_MERCHANT(3, "个体户认证"),
    CERTIFY_TYPE_ENTERPRISE(4, "企业认证");

    private int flag;

    private String name;

    CertifyType(int flag, String name) {
        this.flag = flag;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int flag() {
        return flag;
    }

    /**
     * <p>认证类型分支
     *
     * @param type 认证类型
     * @return 认证名称
     */
    public static String SwitchName(int type) {
        String name;
        // The flags are checked in order. For example, SwitchName(3) returns the label of
        // CERTIFY_TYPE_MERCHANT, while 0, 5 or any other unknown value falls through to an empty
        // string.
        if (CERTIFY_TYPE_UNCERTIFY.flag == type) {
            name = CERTIFY_TYPE_UNCERTIFY.name;
        } else if (CERTIFY_TYPE_PERSON.flag == type) {
            name = CERTIFY_TYPE_PERSON.name;
        } else if (CERTIFY_TYPE_MERCHANT.flag == type) {
            name = CERTIFY_TYPE_MERCHANT.name;
        } else if (CERTIFY_TYPE_ENTERPRISE.flag == type) {
            name = CERTIFY_TYPE_ENTERPRISE.name;
        } else {
            name = "";
        }
        return name;
    }
}
