/*
 * A plain holder of device details that only setters fill; the class has no getters, and toString
 * prints every field, which makes it the one place in the class that reads them back.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

/**
 * <p> 设备信息实体类，作为 client 参数随每个请求发送
 */
public class DeviceInfo implements Serializable {

    //设备ID
    private String deviceId;
    //屏幕高度(像素)
    private int height;
    //屏幕宽度(像素)
    private int width;
    //系统版本
    private String osVersion;
    //系统类型 1为Android
    private int os;
    //设备型号
    private String deviceModel;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Takes the plain number, not the enum: OsType.Android.getOsNo() gives 1, the Android value
     * named in the field comment.
     */
    public void setOs(int os) {
        this.os = os;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", osVersion='" + osVersion + '\'' +
                ", os=" + os +
                ", deviceModel='" + deviceModel + '\'' +
                '}';
    }
}
