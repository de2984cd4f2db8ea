/*
 * Generic result callback for one request: typed data on success, a message string on failure.
 */
package com.selmelia.android.powersdk.base.interfaces;

/**
 * 接口请求结果回调
 */
public interface PWRBaseApiListener<T> {
    void onSuccess(T data);

    void onFail(String msg);
}
