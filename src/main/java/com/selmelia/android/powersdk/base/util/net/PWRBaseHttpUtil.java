package com.selmelia.android.powersdk.base.util.net;

import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.util.net.interceptor.HeaderInterceptor;
import com.selmelia.android.powersdk.base.util.net.interceptor.TokenInterceptor;
import com.selmelia.android.powersdk.component.net.PWRHttpUtil;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpCallAdapterFactory;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpRetrofit;
import com.selmelia.android.powersdk.component.net.retrofit.PWRJsonConverterFactory;
import com.selmelia.android.powersdk.component.net.retrofit.PWRNullOnEmptyConverterFactory;
import com.selmelia.android.powersdk.component.net.retrofit.PWRSSLSocketClient;
import com.selmelia.android.powersdk.component.net.retrofit.PWRStringConverterFactory;
import com.selmelia.android.powersdk.component.net.retrofit.PwrHttpLoggingInterceptor;
import com.selmelia.android.powersdk.component.util.PwrValidateUtil;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Only static members are shown here; the per-mode behaviour comes from the PWRHttpRetrofit
 * instance built in initRetrofit.
 */
public abstract class PWRBaseHttpUtil extends PWRHttpUtil {

    /**
     * 创建通用的Retrofit客户端
     * @param responseMode 响应模式
     * @param baseUrl    请求的基地址
     * @param okHttpClient 为空时使用通用配置创建
     * @param isLogging 是否需要打印请求日志
     * @return Retrofit
     */
    public static Retrofit getGeneralRetrofit(int responseMode, String baseUrl, OkHttpClient okHttpClient, boolean isLogging) {

        // 获取okhttp客户端
        if (okHttpClient == null) {
            // A client passed in by the caller is used as is, so none of the timeout, proxy,
            // redirect or SSL settings below are applied to it.
            okHttpClient = getGeneralOkHttpClientBuilder(isLogging).build();
        }

        if (baseUrl == null) {
            baseUrl = "http://0.0.0.0/";
        } else if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        // 创建Retrofit客户端
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(okHttpClient).baseUrl(baseUrl);

        // 设置转换器工厂
        retrofitBuilder.addConverterFactory(PWRNullOnEmptyConverterFactory.create());
        // Retrofit tries converter factories in the order they were added and uses the first one
        // that returns a converter, so the responseMode-specific PWRBaseConverterFactory takes
        // precedence over the JSON, String and Gson factories after it.
        retrofitBuilder.addConverterFactory(PWRBaseConverterFactory.create(responseMode));
        retrofitBuilder.addConverterFactory(PWRJsonConverterFactory.create());
        retrofitBuilder.addConverterFactory(PWRStringConverterFactory.create());
        // Gson is registered last because it yields a converter for any type and would shadow
        // every factory added after it.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // The RxJava2 factory is handed to PWRHttpCallAdapterFactory instead of being registered
        // directly, so adapting service return types goes through that factory.
        retrofitBuilder.addCallAdapterFactory(new PWRHttpCallAdapterFactory(RxJava2CallAdapterFactory.create()));

        return retrofitBuilder.build();
    }

    /**
     * 默认builder
     * @return
     */
    public static OkHttpClient.Builder getGeneralOkHttpClientBuilder() {

        // Same defaults with request logging switched off.
        return getGeneralOkHttpClientBuilder(false);
    }

    /**
     * Returns an unbuilt builder so callers can add their own settings before build(); each call
     * creates a fresh builder with 15 s connect and 30 s read timeouts and then reapplies the
     * shared configuration.
     */
    public static OkHttpClient.Builder getGeneralOkHttpClientBuilder(boolean isLogging) {

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // 设置连接超时时间
        okHttpClientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        // 设置读超时时间
        okHttpClientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        // 设置请求路由异常是否重试
        okHttpClientBuilder.retryOnConnectionFailure(true);

        // OkHttp runs application interceptors in the order they were added, so this logger sees
        // each request before any interceptor that a caller adds to the builder later.
        if (isLogging) {
            // 添加拦截器,切记这里添加的拦截器的顺序
            okHttpClientBuilder.addInterceptor(new PwrHttpLoggingInterceptor());
        }

        //自定义脚手架配置/强制某些域名必然转发代理示例
        generalOkHttpClientBuilder(okHttpClientBuilder);

        return okHttpClientBuilder;
    }

    /**
     * 通用配置：重定向、代理和SSL
     * @param okHttpClientBuilder
     */
    protected static void generalOkHttpClientBuilder(OkHttpClient.Builder okHttpClientBuilder) {

        // A null builder makes the method return without configuring anything.
        if (okHttpClientBuilder == null) {
            return;
        }

        // 设置不重定向
        okHttpClientBuilder.followRedirects(false);
        // 这里建议跟followRedirects保持一致
        okHttpClientBuilder.followSslRedirects(false);

        // Registers each host below in the shared ProxyStore with a proxy address and port 80;
        // this runs again for every builder that is configured.
        PWRBaseProxySelector.ProxyStore.put("host-a.example","192.168.22.78", 80);
        PWRBaseProxySelector.ProxyStore.put("host-b.example","192.168.22.78", 80);

        PWRBaseProxySelector.ProxyStore.put("host-c.example","192.168.22.80", 80);
        PWRBaseProxySelector.ProxyStore.put("host-d.example","192.168.22.80", 80);
        PWRBaseProxySelector.ProxyStore.put("host-e.example","192.168.22.80", 80);
        PWRBaseProxySelector.ProxyStore.put("host-f.example","192.168.22.80", 80);
        PWRBaseProxySelector.ProxyStore.put("host-g.example","192.168.22.80", 80);


        PWRBaseProxySelector.ProxyStore.put("host-h.example","192.168.22.126", 80);

        PWRBaseProxySelector.ProxyStore.put("host-i.example","192.168.20.220", 80);
        PWRBaseProxySelector.ProxyStore.put("host-j.example","192.168.20.220", 80);

        // PWRBaseProxySelector is installed only when the store holds entries; with an empty store
        // the builder keeps the selector it already had.
        if (!PwrValidateUtil.isEmpty(PWRBaseProxySelector.ProxyStore.get())) {
            okHttpClientBuilder.proxySelector(PwrValidateUtil.isEmpty(PWRBaseProxySelector.ProxyStore.get())
                    ? ProxySelector.getDefault() : new PWRBaseProxySelector());
        }

        // 使用自定义的SSL配置
        okHttpClientBuilder.sslSocketFactory(PWRSSLSocketClient.getSSLSocketFactory(),
                (X509TrustManager) PWRSSLSocketClient.getTrustManager()[0]);
        // OkHttp needs the socket factory paired with an X509TrustManager, so the first element of
        // PWRSSLSocketClient's trust-manager array is cast to that type; hostname checks also go
        // through PWRSSLSocketClient.
        okHttpClientBuilder.hostnameVerifier(PWRSSLSocketClient.getHostnameVerifier());
    }

    /**
     * 初始化
     */
    public static void initRetrofit() {
        // The anonymous subclass fills in PWRHttpRetrofit's hooks, which return null in the base
        // class; each request mode's client is built from this builder and these interceptors the
        // first time that mode is used.
        PWRHttpRetrofit pwrHttpRetrofit= new PWRHttpRetrofit(){
            @Override
            protected OkHttpClient.Builder getOkHttpClientBuilder() {
                // Starts from the base timeouts and retry setting, then layers the shared
                // redirect, proxy and SSL configuration onto the same builder; no logger is added
                // here because PWRHttpRetrofit appends its own.
                OkHttpClient.Builder builder = super.getOkHttpClientBuilder();
                //自定义脚手架配置/强制某些域名必然转发代理示例
                generalOkHttpClientBuilder(builder);
                return builder;
            }

            @Override
            protected Converter.Factory getConverterFactory(int responseMode) {
                // Gives every newly built Retrofit the base converter for its response mode,
                // consulted right after the empty-body factory.
                return PWRBaseConverterFactory.create(responseMode);
            }

            @Override
            protected Interceptor getLdInterceptor() {
                // Landing clients run this TokenInterceptor after the shared
                // BasicParamsInterceptor.
                return new TokenInterceptor(PWRHttpRetrofit.LANDING_REQUEST_MODE);
            }

            @Override
            protected List<Interceptor> getUcInterceptor() {

                // User-center clients run HeaderInterceptor before the UC TokenInterceptor,
                // because list order becomes interceptor order.
                List<Interceptor> ucInterceptorList = new ArrayList<>();
                ucInterceptorList.add(new HeaderInterceptor());
                ucInterceptorList.add(new TokenInterceptor(PWRHttpRetrofit.UC_REQUEST_MODE));
                return ucInterceptorList;
            }

            @Override
            protected Interceptor getThirdInterceptor() {

                // Third-party clients get headers only, with no token interceptor.
                return new HeaderInterceptor();
            }
        };
        // Hands the configured instance to PWRHttpUtil.init.
        init(pwrHttpRetrofit);
    }

    /**
     * 获取登录网关的服务
     * @param service 服务接口类
     * @param <T>
     * @return
     */
    public static <T> T getLdApiService(final Class<T> service) {

        return getApiService(service, PwrEnvConfigManager.getInstance().getPowerAppGateway(),
                PWRHttpRetrofit.LANDING_REQUEST_MODE);
    }

    /**
     * Same gateway and request mode as getLdApiService, but it explicitly selects
     * LANDING_AUTH_RESPONSE_MODE (2).
     */
    public static <T> T getLdAuthApiService(final Class<T> service) {

        return getApiService(service, PwrEnvConfigManager.getInstance().getPowerAppGateway(),
                PWRHttpRetrofit.LANDING_REQUEST_MODE, PWRHttpRetrofit.LANDING_AUTH_RESPONSE_MODE);
    }

    public static <T> T getUcApiService(final Class<T> service) {

        return getApiService(service, PwrEnvConfigManager.getInstance().getUcUrl(),
                PWRHttpRetrofit.UC_REQUEST_MODE);
    }

    /**
     * Like the single-argument overload, but also forwards a per-call header map.
     */
    public static <T> T getUcApiService(final Class<T> service, Map<String,String> headParamsMap) {

        return getApiService(service, PwrEnvConfigManager.getInstance().getUcUrl(),
                PWRHttpRetrofit.UC_REQUEST_MODE, headParamsMap);
    }
}
