/*
 * Describes one administrative region by its code and display name, with a parent code and a
 * region flag kept alongside. The FLAG constants number the levels from province (1) down to
 * village (5). Equality and the printed form use only the code and the name.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

public class Area implements Serializable {

    //省
    public static final int FLAG_PROVINCE = 1;
    //市
    public static final int FLAG_CITY = 2;
    //区
    public static final int FLAG_DISTRICT = 3;
    //乡
    public static final int FLAG_TOWN = 4;
    //村
    public static final int FLAG_VILLAGE = 5;

    //行政编码
    private String areaCode = "";
    //行政名称
    private String areaName = "";
    //上级编码
    private String parentCode = "";
    //区域标识
    private String capitalFlag = "";

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * <p>地域信息格式化为 String<br/>
     *
     * @return String
     */
    @Override
    public String toString() {
        return "Area{" +
                "areaCode='" + areaCode + '\'' +
                ", areaName='" + areaName + '\'' +
                '}';
    }

    /**
     * <p>判断 Area 是否相同
     *
     * @return true 相同 false 不同
     */
    @Override
    public boolean equals(Object obj) {
        // Two areas are equal when both code and name match. parentCode and capitalFlag play no
        // part, so the same code and name under different parents compare equal.
        boolean isEquals = false;
        if (obj != null) {
            if (this == obj) {
                isEquals = true;
            } else if (obj instanceof Area) {
                Area mArea = (Area) obj;
                if (areaCode.equals(mArea.getAreaCode()) && areaName.equals(mArea.getAreaName())) {
                    isEquals = true;
                }
            }
        }
        return isEquals;
    }
}
