/*
 * Logged-in user record that LoginedUserUtils stores as JSON: the token held in mobileCookie plus
 * account, user name and phone.
 */
package com.selmelia.android.powersdk.base.bean;

/**
 * 已登录的用户: 登录接口返回的 token(mobileCookie) 和用户资料
 */
public class PwrLoginedUser {
    private String mobileCookie;
    private String account;
    private String userName;
    private String phone;

    /**
     * Logged in means a non-empty mobileCookie: null or "" both give false, and the account and
     * name fields are not consulted.
     */
    public boolean isLogin() {
        return mobileCookie != null && !mobileCookie.isEmpty();
    }

    public String getMobileCookie() {
        return mobileCookie;
    }

    public void setMobileCookie(String mobileCookie) {
        this.mobileCookie = mobileCookie;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
