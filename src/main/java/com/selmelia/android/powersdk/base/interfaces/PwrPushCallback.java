/*
 * Callbacks that report push token retrieval, incoming messages, and bind or unbind results.
 */
package com.selmelia.android.powersdk.base.interfaces;

public interface PwrPushCallback {
    void getPushToken(boolean result, String token, int errCode, String errMsg);

    void handleMessage(String msgTitle,String msgContent);

    void bind(boolean result, String token);

    void unbind(boolean result, String token);

}
