/*
 * A read-only record of the newest version's name, number and package address; the class itself
 * has no way to set them.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

/**
 * <p> 最新版本信息实体类
 */
public class VersionInfo implements Serializable {

    //版本名称
    private String versionName;
    //版本号
    private int versionCode;
    //安装包下载地址
    private String downloadUrl;

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
