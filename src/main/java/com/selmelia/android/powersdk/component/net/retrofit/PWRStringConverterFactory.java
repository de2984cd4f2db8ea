/*
 * Retrofit converter factory that returns the raw response text for endpoints declared to return
 * String.
 */
package com.selmelia.android.powersdk.component.net.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * String 类型的响应
 */
public class PWRStringConverterFactory extends Converter.Factory {

    public static PWRStringConverterFactory create() {
        return new PWRStringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only an exact String return type is claimed; null sends other types on to later
        // factories. ResponseBody.string reads the whole body at once.
        return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
    }
}
