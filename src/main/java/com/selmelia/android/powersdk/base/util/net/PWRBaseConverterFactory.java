/*
 * Retrofit converter factory built per response mode by create. It claims only return types whose
 * raw type is PWRBaseResponse and parses them with fastjson into the full generic type. A wrong
 * code becomes a ResponseException, which reaches PWRBaseObserver through onError.
 */
package com.selmelia.android.powersdk.base.util.net;

import com.alibaba.fastjson.JSON;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpRetrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 网关响应 {code, msg, data} 的解析: code 为该响应模式的成功码时返回整个响应,
 * 否则抛出带服务端 msg 的 ResponseException
 */
public class PWRBaseConverterFactory extends Converter.Factory {

    // 成功码: 用户中心 200, 登录网关与登录认证 0
    public static final int UC_SUCCESS_CODE = 200;
    public static final int LANDING_SUCCESS_CODE = 0;

    private final int successCode;

    private PWRBaseConverterFactory(int responseMode) {
        // Only UC_RESPONSE_MODE maps to 200; every other mode value expects 0. So a user-center
        // response with code 0 counts as an error.
        successCode = responseMode == PWRHttpRetrofit.UC_RESPONSE_MODE ? UC_SUCCESS_CODE : LANDING_SUCCESS_CODE;
    }

    public static Converter.Factory create(int responseMode) {
        return new PWRBaseConverterFactory(responseMode);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(type) != PWRBaseResponse.class) {
            // Returning null lets Retrofit ask the next converter factory for any other type.
            return null;
        }
        return body -> {
            // Parsing with the full Type keeps the generic argument, so for
            // PWRBaseResponse<PwrLoginConfig> the data becomes a PwrLoginConfig rather than a JSON
            // map.
            PWRBaseResponse<?> response = JSON.parseObject(body.string(), type);
            if (response.getCode() != successCode) {
                // No cause is passed; the server's code and msg carry the error instead.
                throw new PWRHttpExceptionHandle.ResponseException(null, response.getCode(), response.getMsg());
            }
            return response;
        };
    }
}
