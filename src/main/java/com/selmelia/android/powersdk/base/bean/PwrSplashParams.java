/*
 * Mutable holder for twelve values: nine strings, one int layout mode and two flags. It is built
 * either through the full constructor or through the shorter one, which fills the last two values
 * with defaults, and afterwards every value can be read or replaced through its getter and setter
 * pair. No method validates or transforms its input.
 */
package com.selmelia.android.powersdk.base.bean;

public class PwrSplashParams {
    private String appName;
    private String slogan;
    private String protocolText;
    private String appStartYear;
    private String companyName;
    private String connectTimeoutSuffix;
    private String wxShareAppId;
    private String beiAn;
    private String servicePhone;
    private int layoutMode;
    private boolean includeMsgModule;
    private boolean useNewLoginPage;

    /**
     * Parameter order differs from field order: protocolText comes before slogan here. Because
     * both are strings, swapping them at a call site still compiles and silently stores each text
     * in the other field.
     */
    public PwrSplashParams(String appName, String protocolText,String slogan, int layoutMode, String appStartYear,
                           String companyName, boolean includeMsgModule, String connectTimeoutSuffix, String wxShareAppId, String beiAn,
                           boolean useNewLoginPage,String servicePhone) {
        this.appName = appName;
        this.slogan = slogan;
        this.protocolText = protocolText;
        // Stored as given; nothing here limits layoutMode to a range, so readers must handle any
        // int.
        this.layoutMode = layoutMode;
        this.appStartYear = appStartYear;
        this.companyName = companyName;
        this.includeMsgModule = includeMsgModule;
        this.connectTimeoutSuffix = connectTimeoutSuffix;
        this.wxShareAppId = wxShareAppId;
        this.beiAn = beiAn;
        this.useNewLoginPage = useNewLoginPage;
        this.servicePhone = servicePhone;
    }
    /**
     * Delegates to the full constructor with useNewLoginPage set to false and servicePhone set to
     * an empty string. Objects built this way therefore start with a non-null servicePhone unless
     * a later setter stores null.
     */
    public PwrSplashParams(String appName,String protocolText, String slogan, int layoutMode, String appStartYear,
                           String companyName, boolean includeMsgModule, String connectTimeoutSuffix, String wxShareAppId, String beiAn) {
        this(appName,protocolText, slogan,  layoutMode, appStartYear, companyName, includeMsgModule,
                connectTimeoutSuffix, wxShareAppId, beiAn,false,"");
    }
    public String getAppName() {
        return appName;
    }

    /**
     * Setters accept any value, including null, and nothing else in the class reacts to a change.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getProtocolText() {
        return protocolText;
    }

    public void setProtocolText(String protocolText) {
        this.protocolText = protocolText;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public String getAppStartYear() {
        return appStartYear;
    }

    public void setAppStartYear(String appStartYear) {
        this.appStartYear = appStartYear;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isIncludeMsgModule() {
        return includeMsgModule;
    }

    public void setIncludeMsgModule(boolean includeMsgModule) {
        this.includeMsgModule = includeMsgModule;
    }

    public String getConnectTimeoutSuffix() {
        return connectTimeoutSuffix;
    }

    public void setConnectTimeoutSuffix(String connectTimeoutSuffix) {
        this.connectTimeoutSuffix = connectTimeoutSuffix;
    }

    public String getWxShareAppId() {
        return wxShareAppId;
    }

    public void setWxShareAppId(String wxShareAppId) {
        this.wxShareAppId = wxShareAppId;
    }

    public String getBeiAn() {
        return beiAn;
    }

    public void setBeiAn(String beiAn) {
        this.beiAn = beiAn;
    }

    public boolean isUseNewLoginPage() {
        return useNewLoginPage;
    }

    public void setUseNewLoginPage(boolean useNewLoginPage) {
        this.useNewLoginPage = useNewLoginPage;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }
}
