/*
 * Gives the splash page the login configuration that the PwrEnvConfigManager singleton already
 * holds.
 */
package com.selmelia.android.powersdk.page.splash;

import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrLoginConfig;

/**
 * 启动页的数据
 */
public class PwrSplashModel {

    // 本地的登录配置: 环境设置时从网关加载的那一份
    public static PwrLoginConfig getLocalConfig() {
        return PwrEnvConfigManager.getInstance().getLoginConfig();
    }
}
