/*
 * Watches each response for HTTP 401 and, when one arrives, logs the URL and posts a
 * return-to-login action to the main thread. The response is still handed back unchanged, so
 * callers also see the 401.
 */
package com.selmelia.android.powersdk.base.util.net.interceptor;

import android.os.Handler;
import android.os.Looper;

import com.selmelia.android.powersdk.base.util.http.HttpUtil;
import com.selmelia.android.powersdk.component.log.PWRLogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 登录失效处理: 服务端以 401 答复 token 已失效时, 在主线程回到登录
 */
public class TokenInterceptor implements Interceptor {

    public static final int TOKEN_INVALID = 401;

    private final int requestMode;

    public TokenInterceptor(int requestMode) {
        this.requestMode = requestMode;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is sent first; the check runs only on the finished response.
        Response response = chain.proceed(chain.request());
        if (response.code() == TOKEN_INVALID) {
            PWRLogUtil.error("TokenInterceptor", "token已失效(requestMode=" + requestMode + "): " + chain.request().url());
            // The login action runs on the main looper because interceptors run on OkHttp worker
            // threads, and UI navigation must happen on the main thread.
            new Handler(Looper.getMainLooper()).post(HttpUtil::toLogin);
        }
        return response;
    }
}
