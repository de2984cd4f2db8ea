/*
 * Logs each request's method and URL before sending it, then its response code and elapsed
 * milliseconds, at debug level under the tag "PwrHttp".
 */
package com.selmelia.android.powersdk.component.net.retrofit;

import com.selmelia.android.powersdk.component.log.PWRLogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求日志: 方法, 地址, 响应码和耗时
 */
public class PwrHttpLoggingInterceptor implements Interceptor {

    private static final String TAG = "PwrHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        PWRLogUtil.debug(TAG, "--> " + request.method() + " " + request.url());
        // If proceed throws, the exception propagates and no response line is logged. The elapsed
        // time comes from the wall clock.
        Response response = chain.proceed(request);
        PWRLogUtil.debug(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
