/*
 * Converter factory that turns a response body of known zero length into null and passes every
 * other body to the next converter.
 */
package com.selmelia.android.powersdk.component.net.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 响应体为空时返回 null, 否则交给后面的转换器
 */
public class PWRNullOnEmptyConverterFactory extends Converter.Factory {

    public static PWRNullOnEmptyConverterFactory create() {
        return new PWRNullOnEmptyConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Looks up the converter registered after this factory, so it must be added before the
        // converters it wraps.
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        // Only a declared length of 0 counts as empty; an unknown length (-1) still goes to the
        // delegate.
        return body -> body.contentLength() == 0 ? null : delegate.convert(body);
    }
}
