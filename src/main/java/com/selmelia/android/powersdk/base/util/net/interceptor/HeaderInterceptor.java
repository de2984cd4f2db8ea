/*
 * Adds shared headers to every outgoing OkHttp request before passing it down the chain. The app
 * id is always set, while User-Agent and Authorization are filled in only when the request does
 * not already carry them.
 */
package com.selmelia.android.powersdk.base.util.net.interceptor;

import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共请求头: 应用标识, WebView 的 User-Agent, 已登录时的 Authorization
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // header() replaces any existing appId value, so a per-request appId is overwritten by the
        // configured one.
        builder.header("appId", PwrEnvConfigManager.getInstance().getAppId());
        // Only fills the header when it is missing, so a request that sets its own User-Agent
        // keeps it.
        if (request.header("User-Agent") == null) {
            builder.header("User-Agent", PwrEnvConfigManager.getInstance().getWebViewUserAgent());
        }
        PwrLoginedUser user = LoginedUserUtils.getLoginedUser(null);
        // Authorization is added only when the request has none and the user is logged in, so
        // explicit tokens are never replaced.
        if (request.header("Authorization") == null && user != null && user.isLogin()) {
            builder.header("Authorization", user.getMobileCookie());
        }
        return chain.proceed(builder.build());
    }
}
