/*
 * Static entry point for API services that forwards every call to one PWRHttpRetrofit supplied
 * through init. init must run before any getApiService call, or httpRetrofit is still null and the
 * call throws a NullPointerException.
 */
package com.selmelia.android.powersdk.component.net;

import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpRetrofit;

import java.util.Map;

/**
 * 网络请求的静态入口: 委托给初始化时传入的 PWRHttpRetrofit
 */
public abstract class PWRHttpUtil {

    private static PWRHttpRetrofit httpRetrofit;

    /**
     * Protected, so only subclasses or this package can install the instance; a later call
     * replaces it for all subsequent lookups.
     */
    protected static void init(PWRHttpRetrofit pwrHttpRetrofit) {
        httpRetrofit = pwrHttpRetrofit;
    }

    public static <T> T getApiService(Class<T> service, String baseUrl, int requestMode) {
        return httpRetrofit.getApiService(service, baseUrl, requestMode);
    }

    public static <T> T getApiService(Class<T> service, String baseUrl, int requestMode, int responseMode) {
        return httpRetrofit.getApiService(service, baseUrl, requestMode, responseMode);
    }

    public static <T> T getApiService(Class<T> service, String baseUrl, int requestMode, Map<String, String> headParamsMap) {
        return httpRetrofit.getApiService(service, baseUrl, requestMode, headParamsMap);
    }
}
