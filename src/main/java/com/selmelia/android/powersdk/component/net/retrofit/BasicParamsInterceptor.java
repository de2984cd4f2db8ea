/*
 * OkHttp interceptor that stamps every request with configured headers and appends configured
 * query parameters to its URL. The nested Builder fills one instance, and intercept reads both
 * maps on each request.
 */
package com.selmelia.android.powersdk.component.net.retrofit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为每个请求添加公共请求头和公共参数(查询参数)
 */
public class BasicParamsInterceptor implements Interceptor {

    /**
     * Package-private so the Builder can assign it directly; null is allowed and skips header
     * handling.
     */
    Map<String, String> headerParamsMap = new HashMap<>();
    public Map<String, String> paramsMap = new HashMap<>();

    public void setHeaderParamsMap(Map<String, String> headerParamsMap) {
        this.headerParamsMap = headerParamsMap;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (headerParamsMap != null) {
            for (Map.Entry<String, String> entry : headerParamsMap.entrySet()) {
                // Entries with null values are skipped. header() replaces any existing header of
                // the same name.
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        // When there are no parameters, the URL is left untouched instead of being rebuilt.
        if (paramsMap != null && !paramsMap.isEmpty()) {
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // addQueryParameter appends even if the name already exists. For example, /a?x=2
                // with {v=1} becomes /a?x=2&v=1, and a request already holding v=0 ends up with
                // both v=0 and v=1.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(urlBuilder.build());
        }
        return chain.proceed(builder.build());
    }

    public static class Builder {
        /**
         * Every Builder owns exactly one interceptor, and build hands out that same object each
         * time.
         */
        private final BasicParamsInterceptor interceptor = new BasicParamsInterceptor();

        public Builder setHeaderParamsMap(Map<String, String> headerParamsMap) {
            // Stores the caller's map itself, so later changes to that map show up in requests.
            interceptor.headerParamsMap = headerParamsMap;
            return this;
        }

        public Builder addParamsMap(Map<String, String> paramsMap) {
            if (paramsMap != null) {
                // Copies the entries; a later call with the same key overwrites the earlier value,
                // and null input is ignored.
                interceptor.paramsMap.putAll(paramsMap);
            }
            return this;
        }

        public BasicParamsInterceptor build() {
            return interceptor;
        }
    }
}
