/*
 * Plain holder for the pelbezo launch settings, with a getter and setter per field and no logic.
 * The app runner reads wxbApk, falling back to apk, as the download hint, and reads wxbMinVersion
 * as the lowest accepted installed version.
 */
package com.selmelia.android.powersdk.pelbezo.model;

/**
 * 无限宝配置: 下载地址, 最低版本和启动方式(app: 独立应用, 其他: 内置插件)
 */
public class PelbezoUpdateBean {
    private String apk;
    private String wxbApk;
    private long wxbMinVersion;
    private String wxbMode;

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public String getWxbApk() {
        return wxbApk;
    }

    public void setWxbApk(String wxbApk) {
        this.wxbApk = wxbApk;
    }

    public long getWxbMinVersion() {
        return wxbMinVersion;
    }

    public void setWxbMinVersion(long wxbMinVersion) {
        this.wxbMinVersion = wxbMinVersion;
    }

    public String getWxbMode() {
        return wxbMode;
    }

    public void setWxbMode(String wxbMode) {
        this.wxbMode = wxbMode;
    }
}
