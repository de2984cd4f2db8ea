/*
 * Retrofit converter factory that handles responses declared as fastjson JSONObject or JSONArray
 * and leaves every other type to later factories.
 */
package com.selmelia.android.powersdk.component.net.retrofit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * fastjson 的 JSONObject / JSONArray 响应
 */
public class PWRJsonConverterFactory extends Converter.Factory {

    public static PWRJsonConverterFactory create() {
        return new PWRJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so the next
        // converter factory is tried.
        if (type != JSONObject.class && type != JSONArray.class) {
            return null;
        }
        // Reads the whole body as text and parses it into the declared type.
        return body -> JSON.parseObject(body.string(), type);
    }
}
