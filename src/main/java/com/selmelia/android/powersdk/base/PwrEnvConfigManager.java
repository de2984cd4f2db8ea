package com.selmelia.android.powersdk.base;

import android.content.Context;

import com.selmelia.android.powersdk.base.bean.PwrEnvParam;
import com.selmelia.android.powersdk.base.bean.PwrResults;
import com.selmelia.android.powersdk.base.bean.PwrSplashParams;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;

/**
 * SDK 环境配置: 网关, 应用标识和通知设置
 */
public class PwrEnvConfigManager {
    private static PwrEnvConfigManager instance;

    private Context context;
    private PwrEnvParam envParam;
    private int iconShowType;
    private boolean notificationCheck;
    private boolean soundEnable = true;
    private boolean shakeEnable = true;
    private String pushScheme;
    private String pushPath;
    private PwrSplashParams splashParams;

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public static synchronized PwrEnvConfigManager getInstance() {
        if (instance == null) {
            instance = new PwrEnvConfigManager();
        }
        return instance;
    }

    public void setConfigs(PwrEnvParam envParam, PwrCommonCallBack callBack) {
        this.envParam = envParam;
        if (callBack != null) {
            callBack.onSuccess(new PwrResults(true));
        }
    }

    public String getPowerAppGateway() {
        return envParam == null ? "" : envParam.getPowerGateway();
    }

    public String getAppId() {
        return envParam == null ? "" : envParam.getAppId();
    }

    public String getAppPkgName() {
        return envParam == null ? "" : envParam.getAppPackageName();
    }

    /**
     * 应用自己的取值 (名称, 微信分享 appId, 备案号, 客服电话...), 应用启动时交给 SDK
     */
    public void setSplashParams(PwrSplashParams splashParams) {
        this.splashParams = splashParams;
    }

    public String getAppName() {
        return splashParams == null ? "" : splashParams.getAppName();
    }

    public String getWxShareAppId() {
        return splashParams == null ? "" : splashParams.getWxShareAppId();
    }

    /**
     * 应用没有配置 QQ appId
     */
    public String getQqAppId() {
        return "";
    }

    public void setIconShowType(int iconShowType) {
        this.iconShowType = iconShowType;
    }

    public void setNotificationCheck(boolean notificationCheck) {
        this.notificationCheck = notificationCheck;
    }

    public boolean isSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(boolean soundEnable) {
        this.soundEnable = soundEnable;
    }

    public boolean isShakeEnable() {
        return shakeEnable;
    }

    public void setShakeEnable(boolean shakeEnable) {
        this.shakeEnable = shakeEnable;
    }

    public void setPushScheme(String pushScheme) {
        this.pushScheme = pushScheme;
    }

    public void setPushPath(String pushPath) {
        this.pushPath = pushPath;
    }
}
