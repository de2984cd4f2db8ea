/*
 * Adapts RxJava's Observer to two subclass hooks. Subscription and completion events are ignored,
 * and stream errors and exceptions thrown from onSuccess both end in the typed onError.
 */
package com.selmelia.android.powersdk.base.util.net;

import com.selmelia.android.powersdk.component.log.PWRLogUtil;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 网关请求的观察者: 成功的响应交给 onSuccess, 网络错误和错误码转为 ResponseException 交给 onError
 */
public abstract class PWRBaseObserver<T> implements Observer<PWRBaseResponse<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(PWRBaseResponse<T> response) {
        // An exception from the subclass's onSuccess is logged and sent through the same handling
        // as a network error, so the subclass gets onError after its own onSuccess has failed.
        try {
            onSuccess(response);
        } catch (Exception e) {
            PWRLogUtil.error(e);
            onError(PWRHttpExceptionHandle.handleException(e));
        }
    }

    @Override
    public void onError(Throwable e) {
        // Every stream error, including the converter's bad-code exception, goes through
        // handleException to produce the ResponseException that the subclass receives.
        onError(PWRHttpExceptionHandle.handleException(e));
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(PWRBaseResponse<T> response) throws Exception;

    public abstract void onError(PWRHttpExceptionHandle.ResponseException responseException);
}
