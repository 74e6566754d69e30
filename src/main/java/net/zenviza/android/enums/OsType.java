/*
 * One constant: getOsNo gives 1 for Android, the number DeviceInfo.setOs takes.
 */
package net.zenviza.android.enums;

/**
 * 操作系统类型，osNo为上报服务端的编号
 */
public enum OsType {
    Android(1);

    private final int osNo;

    OsType(int osNo) {
        this.osNo = osNo;
    }

    public int getOsNo() {
        return osNo;
    }
}
