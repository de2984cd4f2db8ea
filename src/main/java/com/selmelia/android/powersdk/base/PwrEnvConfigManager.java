/*
 * Process-wide holder of SDK settings: the gateway address, app identity, the login config fetched
 * from the gateway, app-supplied splash values and notification options. init must run first so
 * that the stored application context is there for getWebViewUserAgent. setConfigs then records
 * the environment, resolves the gateway, rebuilds Retrofit and loads the login config
 * asynchronously, reporting to the callback on the main thread. The string getters return ""
 * instead of throwing while their source object is still unset.
 */
package com.selmelia.android.powersdk.base;

import android.content.Context;
import android.webkit.WebSettings;

import com.selmelia.android.powersdk.base.bean.PwrEnvParam;
import com.selmelia.android.powersdk.base.bean.PwrLoginConfig;
import com.selmelia.android.powersdk.base.bean.PwrResults;
import com.selmelia.android.powersdk.base.bean.PwrSplashParams;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;
import com.selmelia.android.powersdk.base.util.net.PWRBaseHttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseObserver;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * SDK 环境配置: 网关, 应用标识和通知设置
 */
public class PwrEnvConfigManager {
    /**
     * Created lazily by getInstance and never replaced, so every setting here lives for the whole
     * process.
     */
    private static PwrEnvConfigManager instance;

    private Context context;
    private PwrEnvParam envParam;
    private int iconShowType;
    private boolean notificationCheck;
    /**
     * Sound and shake start enabled until the app turns them off.
     */
    private boolean soundEnable = true;
    private boolean shakeEnable = true;
    private String pushScheme;
    private String pushPath;
    private String powerGateway;
    private PwrLoginConfig loginConfig;
    private String webViewUserAgent;
    private PwrSplashParams splashParams;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton never
        // holds on to an activity.
        getInstance().context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized PwrEnvConfigManager getInstance() {
        if (instance == null) {
            instance = new PwrEnvConfigManager();
        }
        return instance;
    }

    public void setConfigs(PwrEnvParam envParam, PwrCommonCallBack callBack) {
        this.envParam = envParam;
        // Cleared first so getLoginConfig returns null, not the previous environment's value,
        // until this request succeeds; after a failure it stays null.
        loginConfig = null;
        // 设置 pwr.gateway 时用它代替地区的网关(如本机的替身网关)
        powerGateway = System.getProperty("pwr.gateway", envParam.getPowerGateway());
        // Runs after envParam and powerGateway are assigned, so anything the Retrofit setup reads
        // through this manager already sees the new environment.
        PWRBaseHttpUtil.initRetrofit();
        // 从网关加载登录配置, 结果回调
        PWRBaseHttpUtil.getLdApiService(PwrConfigApiService.class).getLoginConfig(getAppId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PWRBaseObserver<PwrLoginConfig>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<PwrLoginConfig> response) {
                        // Stored before the callback runs, so a callback that calls getLoginConfig
                        // sees the new value; the same object is also passed as the result's data.
                        loginConfig = response.getData();
                        if (callBack != null) {
                            callBack.onSuccess(new PwrResults(true, "", loginConfig));
                        }
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException e) {
                        if (callBack != null) {
                            // The failure result carries only the handled message and no data.
                            callBack.onFailed(new PwrResults(false, e.message));
                        }
                    }
                });
    }

    public String getPowerAppGateway() {
        // Empty string before setConfigs. Afterwards it is the pwr.gateway system property if that
        // is set, else the gateway from PwrEnvParam.
        return powerGateway == null ? "" : powerGateway;
    }

    // 用户中心的接口在同一网关之后
    public String getUcUrl() {
        return getPowerAppGateway();
    }

    public PwrLoginConfig getLoginConfig() {
        return loginConfig;
    }

    public String getWebViewUserAgent() {
        // Built on the first call and cached afterwards; it reads the context stored by init, so
        // init must have run first.
        if (webViewUserAgent == null) {
            webViewUserAgent = WebSettings.getDefaultUserAgent(context);
        }
        return webViewUserAgent;
    }

    public String getAppId() {
        // Returns "" until setConfigs has stored an envParam; setConfigs sends this value as the
        // appId query of the login-config request.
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
        // Like the other splash getters, returns "" until setSplashParams has been called.
        return splashParams == null ? "" : splashParams.getAppName();
    }

    public String getWxShareAppId() {
        return splashParams == null ? "" : splashParams.getWxShareAppId();
    }

    public String getServicePhone() {
        return splashParams == null ? "" : splashParams.getServicePhone();
    }

    public PwrSplashParams getSplashParams() {
        return splashParams;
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
