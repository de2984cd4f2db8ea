/*
 * Call adapter factory that forwards every lookup to the factory passed in, adding no behaviour of
 * its own.
 */
package com.selmelia.android.powersdk.component.net.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * 调用适配器: 交给传入的适配器工厂(RxJava2)处理
 */
public class PWRHttpCallAdapterFactory extends CallAdapter.Factory {

    private final CallAdapter.Factory delegate;

    public PWRHttpCallAdapterFactory(CallAdapter.Factory delegate) {
        this.delegate = delegate;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Whatever the delegate returns, including null, goes back to Retrofit unchanged; null
        // tells Retrofit to try the next registered factory.
        return delegate.get(returnType, annotations, retrofit);
    }
}
