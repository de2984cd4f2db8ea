/*
 * Hands out Retrofit service instances cached by request mode, response mode and base URL, with
 * one lazily built OkHttpClient for each known request mode. getApiService checks the concurrent
 * service cache without locking. On a miss it works under the instance lock: getOkClient creates
 * or reuses the mode's client and refreshes that client's BasicParamsInterceptor with the caller's
 * headers, then a Retrofit for the key is created or reused, and the service is created and
 * stored. Subclasses shape the stack through protected hooks for the builder, the base converter
 * factory and the per-mode interceptors; in this class every hook except the builder returns null.
 */
package com.selmelia.android.powersdk.component.net.retrofit;

import com.selmelia.android.powersdk.component.util.PwrValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Request and response modes reuse the values 0, 1 and -1 but are separate settings; response mode
 * 2 is used only for auth responses, and only request modes 0, 1 and -1 get a cached client.
 */
public class PWRHttpRetrofit {

    // 登录接口的响应模式
    public static final int LANDING_RESPONSE_MODE = 0;
    // 用户中心的响应模式
    public static final int UC_RESPONSE_MODE = 1;
    // 登录认证接口的响应模式
    public static final int LANDING_AUTH_RESPONSE_MODE = 2;
    // 第三方接口的响应模式
    public static final int THIRD_RESPONSE_MODE = -1;

    //登录服务模式的
    public static final int LANDING_REQUEST_MODE = 0;
    //用户中心模式的
    public static final int UC_REQUEST_MODE = 1;
    //第三方接口/非用户中心模式的
    public static final int THIRD_REQUEST_MODE = -1;

    /**
     * 存储Retrofit客户端对象;避免重复创建 ,http://baseUrl : Retrofit
     */
    private Map<String, Retrofit> retrofitMap = new HashMap<>();
    // 服务实例在锁外读取, 故用并发集合
    private Map<String, Map<String, Object>> serviceMap = new ConcurrentHashMap<>();

    /**
     * Built on the first LANDING_REQUEST_MODE miss and then shared by every landing Retrofit,
     * whatever its base URL or response mode; it is only read or written inside getApiService's
     * synchronized block.
     */
    private OkHttpClient landingOkHttpClient;

    /**
     * Same lifecycle as the landing client, for UC_REQUEST_MODE.
     */
    private OkHttpClient ucOkHttpClient;


    /**
     * Same lifecycle, for THIRD_REQUEST_MODE.
     */
    private OkHttpClient thirdOkHttpClient;

    // 新建客户端时所需的拦截器（不含日志拦截器）
    private List<Interceptor> getInterceptorList(int requestMode, Map<String, String> headerParams, Map<String, String> paramsMap) {

        // Each known mode puts this BasicParamsInterceptor first, carrying the header map and the
        // extra parameter map; the mode's hook interceptors follow it, and a null hook result adds
        // nothing.
        BasicParamsInterceptor basicParamsInterceptor = new BasicParamsInterceptor.Builder().setHeaderParamsMap(headerParams).addParamsMap(paramsMap).build();

        List<Interceptor> interceptorList = new ArrayList<>();
        if (requestMode == LANDING_REQUEST_MODE) {

            interceptorList.add(basicParamsInterceptor);
            Interceptor ldInterceptor = getLdInterceptor();
            if(ldInterceptor != null){

                interceptorList.add(ldInterceptor);
            }

        } else if (UC_REQUEST_MODE == requestMode) {

            interceptorList.add(basicParamsInterceptor);
            List<Interceptor> ucInterceptorList = getUcInterceptor();
            if (ucInterceptorList != null) {

                interceptorList.addAll(ucInterceptorList);
            }

        } else if (THIRD_REQUEST_MODE == requestMode) {

            interceptorList.add(basicParamsInterceptor);
            Interceptor thirdInterceptor = getThirdInterceptor();
            if(thirdInterceptor!=null){

                interceptorList.add(thirdInterceptor);
            }
        }

        // Any other request mode gets an empty list.
        return interceptorList;
    }

    /**
     * Base settings for every client: 15 s connect timeout, 30 s read timeout and retry on
     * connection failure; initRetrofit's override starts from this result and adds to it.
     */
    protected OkHttpClient.Builder getOkHttpClientBuilder() {

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // 设置连接超时时间
        okHttpClientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        // 设置读超时时间
        okHttpClientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        // 设置请求路由异常是否重试
        okHttpClientBuilder.retryOnConnectionFailure(true);
        return okHttpClientBuilder;
    }

    /**
     * @param service      服务接口类
     * @param baseUrl      请求的基地址
     * @param requestMode  请求模式：登录、用户中心或第三方
     * @param responseMode 响应模式
     * @param <T>
     * @return
     */
    public <T> T getApiService(final Class<T> service, final String baseUrl, int requestMode, int responseMode) {

        // Passes a null header map on to the full overload.
        return getApiService(service, baseUrl, requestMode, responseMode, null);
    }

    public <T> T getApiService(final Class<T> service, final String baseUrl, int requestMode) {

        // Only UC_REQUEST_MODE maps to UC_RESPONSE_MODE; every other request mode, including
        // THIRD_REQUEST_MODE (-1), resolves to LANDING_RESPONSE_MODE (0), so a third-party call
        // through this overload uses the key "-1,0,<baseUrl>".
        return getApiService(service, baseUrl, requestMode, requestMode==UC_REQUEST_MODE?UC_RESPONSE_MODE:LANDING_RESPONSE_MODE);
    }

    public <T> T getApiService(final Class<T> service, final String baseUrl, int requestMode, Map<String, String> headParamsMap) {

        return getApiService(service, baseUrl, requestMode, requestMode==UC_REQUEST_MODE?UC_RESPONSE_MODE:LANDING_RESPONSE_MODE, headParamsMap);
    }

    public <T> T getApiService(final Class<T> service, final String baseUrl, int requestMode,int responseMode,
                               Map<String, String> headParamsMap) {

        // 以请求模式、响应模式和基地址为键(同一地址的不同模式各用各的客户端和转换器)，再以服务类为键，将服务实例缓存至集合中
        final String key = requestMode + "," + responseMode + "," + baseUrl;
        // A user-center call gives a key such as "1,1,<baseUrl>", and a null baseUrl gives
        // "...,null". The header map is not part of the key, so once a service is cached, headers
        // passed on later calls are not applied.
        Map<String, Object> apiServiceMap = serviceMap.get(key);
        Object apiService = null;
        if (apiServiceMap != null) {

            apiService = apiServiceMap.get(service.getName());
        }

        // A hit returns the cached instance without taking the lock and without touching the
        // mode's client.
        if (apiService != null) {

            return (T)apiService;
        } else {

            // 同时只有一个线程能操作service对象的构造
            synchronized (this) {

                // A fresh empty map on each miss, so any extra parameters previously set on the
                // shared interceptor are cleared.
                Map<String, String> paramsMap = new HashMap<>();
                // 获取okhttp客户端
                OkHttpClient okHttpClient = null;

                // Runs on every miss, even when a Retrofit for this key already exists, because on
                // reuse it pushes this call's header and parameter maps into the shared client's
                // BasicParamsInterceptor, which affects every service of that request mode.
                okHttpClient = getOkClient(requestMode, headParamsMap, paramsMap, okHttpClient);

                Retrofit retrofit = retrofitMap.get(key);
                // A Retrofit is built once per key and keeps the client it was created with.
                if (retrofit == null) {

                    // 创建Retrofit客户端
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(okHttpClient)
                            .baseUrl(PwrValidateUtil.isBlank(baseUrl) ? "http://0.0.0.0/" : baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
                    retrofitBuilder.addConverterFactory(PWRNullOnEmptyConverterFactory.create());

                    // 用于解析服务返回的基础结构，由子类提供
                    Converter.Factory converterFactory = getConverterFactory(responseMode);
                    // With the base class's null hook, no base-structure converter is added, and
                    // the JSON, String and Gson converters handle responses directly.
                    if (converterFactory != null) {

                        retrofitBuilder.addConverterFactory(converterFactory);
                    }

                    retrofitBuilder.addConverterFactory(PWRJsonConverterFactory.create());

                    retrofitBuilder.addConverterFactory(PWRStringConverterFactory.create());
                    // Gson goes last because it accepts any type and would shadow any factory
                    // registered after it.
                    retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
                    retrofitBuilder.addCallAdapterFactory(new PWRHttpCallAdapterFactory(RxJava2CallAdapterFactory.create()));
                    retrofit = retrofitBuilder.build();
                    // 存储至集合中
                    retrofitMap.put(key, retrofit);
                }

                // 创建该Retrofit客户端的服务对象
                Object obj = retrofit.create(service);
                // Creates the per-key service map on first use; services under the same key then
                // share it, keyed by class name.
                if (apiServiceMap == null) {

                    serviceMap.put(key, new ConcurrentHashMap<>());
                }

                // getName gives the fully qualified class name, so two interfaces with the same
                // simple name in different packages stay apart.
                serviceMap.get(key).put(service.getName(), obj);

                return (T)obj;
            }
        }
    }

    /**
     * The okHttpClient argument is replaced in every branch; the result is the mode's cached
     * client or, for an unknown mode, a new client on each call.
     */
    private OkHttpClient getOkClient(int requestMode, Map<String, String> headParamsMap, Map<String, String> paramsMap, OkHttpClient okHttpClient) {
        if (requestMode == LANDING_REQUEST_MODE) {

            // On the first landing call the order is builder hook, then the mode's interceptors,
            // then logging last, so the logger records requests after the earlier interceptors
            // have changed them.
            if (landingOkHttpClient == null) {

                OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();
                for (Interceptor interceptor : getInterceptorList(requestMode, headParamsMap, paramsMap)) {
                    okHttpClientBuilder.addInterceptor(interceptor);
                }
                // 添加日志拦截器
                okHttpClientBuilder.addInterceptor(new PwrHttpLoggingInterceptor());

                landingOkHttpClient = okHttpClientBuilder.build();
            } else if (!PwrValidateUtil.isEmpty(landingOkHttpClient.interceptors())) {

                // On reuse, the first BasicParamsInterceptor found receives this call's header map
                // and a new empty params map.
                for (Interceptor interceptor : landingOkHttpClient.interceptors()) {

                    if (interceptor instanceof BasicParamsInterceptor) {

                        ((BasicParamsInterceptor) interceptor).setHeaderParamsMap(headParamsMap);
                        ((BasicParamsInterceptor) interceptor).paramsMap = paramsMap;

                        break;
                    }
                }
            }
            okHttpClient = landingOkHttpClient;

        } else if (UC_REQUEST_MODE == requestMode) {

            // Same build-or-refresh logic as the landing branch, for the user-center client.
            if (ucOkHttpClient == null) {

                OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();
                for (Interceptor interceptor : getInterceptorList(requestMode, headParamsMap, paramsMap)) {
                    okHttpClientBuilder.addInterceptor(interceptor);
                }
                // 添加日志拦截器
                okHttpClientBuilder.addInterceptor(new PwrHttpLoggingInterceptor());

                ucOkHttpClient = okHttpClientBuilder.build();
            } else if (!PwrValidateUtil.isEmpty(ucOkHttpClient.interceptors())) {

                for (Interceptor interceptor : ucOkHttpClient.interceptors()) {

                    if (interceptor instanceof BasicParamsInterceptor) {

                        ((BasicParamsInterceptor) interceptor).setHeaderParamsMap(headParamsMap);
                        ((BasicParamsInterceptor) interceptor).paramsMap = paramsMap;

                        break;
                    }
                }
            }
            okHttpClient = ucOkHttpClient;

        } else if (THIRD_REQUEST_MODE == requestMode) {

            // Same build-or-refresh logic, for the third-party client.
            if (thirdOkHttpClient == null) {

                OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();
                for (Interceptor interceptor : getInterceptorList(requestMode, headParamsMap, paramsMap)) {
                    okHttpClientBuilder.addInterceptor(interceptor);
                }
                // 添加日志拦截器
                okHttpClientBuilder.addInterceptor(new PwrHttpLoggingInterceptor());

                thirdOkHttpClient = okHttpClientBuilder.build();
            } else if (!PwrValidateUtil.isEmpty(thirdOkHttpClient.interceptors())) {

                for (Interceptor interceptor : thirdOkHttpClient.interceptors()) {

                    if (interceptor instanceof BasicParamsInterceptor) {

                        ((BasicParamsInterceptor) interceptor).setHeaderParamsMap(headParamsMap);
                        ((BasicParamsInterceptor) interceptor).paramsMap = paramsMap;

                        break;
                    }
                }
            }
            okHttpClient = thirdOkHttpClient;
        } else {

            // 其他模式只带日志拦截器，且不缓存客户端
            okHttpClient = getOkHttpClientBuilder().addInterceptor(new PwrHttpLoggingInterceptor()).build();
        }

        return okHttpClient;
    }

    /**
     * 可在子类中自定义非默认配置结构
     * @param responseMode
     * @return
     */
    protected Converter.Factory getConverterFactory(int responseMode){

        // Null here means getApiService adds no base converter; the subclass in
        // PWRBaseHttpUtil.initRetrofit returns PWRBaseConverterFactory for the given response
        // mode.
        return null;
    }

    protected Interceptor getLdInterceptor(){

        // With this null default, landing clients carry only BasicParamsInterceptor and the
        // logger.
        return null;
    }

    protected List<Interceptor> getUcInterceptor(){

        // A null list is skipped, leaving user-center clients with only BasicParamsInterceptor and
        // the logger.
        return null;
    }

    protected Interceptor getThirdInterceptor(){

        // With this null default, third-party clients get no extra interceptor.
        return null;
    }
}
