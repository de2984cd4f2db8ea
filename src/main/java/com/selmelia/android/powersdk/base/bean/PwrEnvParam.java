/*
 * Environment values that the app hands to PwrEnvConfigManager.setConfigs, set only by the
 * constructor. The gateway is used unless the pwr.gateway system property overrides it, and the
 * app id and package name back that manager's getters.
 */
package com.selmelia.android.powersdk.base.bean;

/**
 * SDK 环境参数
 */
public class PwrEnvParam {
    private boolean debug;
    private String regionId;
    private String powerGateway;
    private int iconRes;
    private String appId;
    private String appPackageName;

    public PwrEnvParam(boolean debug, String regionId, String powerGateway, int iconRes, String appId, String appPackageName) {
        this.debug = debug;
        this.regionId = regionId;
        this.powerGateway = powerGateway;
        this.iconRes = iconRes;
        this.appId = appId;
        this.appPackageName = appPackageName;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getPowerGateway() {
        return powerGateway;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }
}
