/*
 * Login configuration returned by the login/config gateway request and kept by
 * PwrEnvConfigManager: a registration address plus a nested block of wxb settings. fastjson fills
 * the fields through these setters when PWRBaseConverterFactory parses the response.
 */
package com.selmelia.android.powersdk.base.bean;

/**
 * 服务端的登录配置: 注册地址和无限宝(wxb)的下载与启动配置
 */
public class PwrLoginConfig {
    private String registerUrl;
    private WxbConfig wxbConfig;

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public WxbConfig getWxbConfig() {
        return wxbConfig;
    }

    public void setWxbConfig(WxbConfig wxbConfig) {
        this.wxbConfig = wxbConfig;
    }

    /**
     * Every field, the minimum version included, is kept as the string the server sent, so any
     * parsing or version comparison is left to the code that reads it.
     */
    public static class WxbConfig {
        private String appUrl;
        private String wxbApk;
        private String wxbMinVersion;
        private String wxbMode;

        public String getAppUrl() {
            return appUrl;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public String getWxbApk() {
            return wxbApk;
        }

        public void setWxbApk(String wxbApk) {
            this.wxbApk = wxbApk;
        }

        public String getWxbMinVersion() {
            return wxbMinVersion;
        }

        public void setWxbMinVersion(String wxbMinVersion) {
            this.wxbMinVersion = wxbMinVersion;
        }

        public String getWxbMode() {
            return wxbMode;
        }

        public void setWxbMode(String wxbMode) {
            this.wxbMode = wxbMode;
        }
    }
}
