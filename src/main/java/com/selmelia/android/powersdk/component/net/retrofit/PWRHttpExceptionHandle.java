/*
 * Maps any request failure to a ResponseException carrying a code and a user-facing message. The
 * instanceof checks run in a fixed order, and anything unmatched becomes code -1 with an "unknown
 * error" message.
 */
package com.selmelia.android.powersdk.component.net.retrofit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把请求中的异常转为带提示信息的 ResponseException
 */
public class PWRHttpExceptionHandle {

    public static ResponseException handleException(Throwable e) {
        // An exception that is already mapped passes through as is, so handling it twice does not
        // wrap it again.
        if (e instanceof ResponseException) {
            return (ResponseException) e;
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String message = "网络错误(" + httpException.code() + ")";
            // Prefers the server's msg from the error body. For example, a 500 with body
            // {"msg":"busy"} yields code 500 and message "busy". A non-JSON body, a missing
            // response or body, or a missing msg all fall back to "网络错误(500)". Reading the error
            // body consumes it.
            try {
                // 错误响应也可能带有 {code, msg}
                JSONObject body = JSON.parseObject(httpException.response().errorBody().string());
                if (body != null && body.getString("msg") != null) {
                    message = body.getString("msg");
                }
            } catch (Exception ignored) {
            }
            return new ResponseException(e, httpException.code(), message);
        }
        if (e instanceof SocketTimeoutException) {
            return new ResponseException(e, -1, "连接超时");
        }
        // Both a refused connection and a failed DNS lookup map to the same connection-failure
        // message with code -1.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ResponseException(e, -1, "网络连接失败");
        }
        if (e instanceof com.alibaba.fastjson.JSONException || e instanceof com.google.gson.JsonParseException) {
            return new ResponseException(e, -1, "解析错误");
        }
        return new ResponseException(e, -1, "未知错误");
    }

    public static class ResponseException extends RuntimeException {
        public int code;
        public String message;

        /**
         * The message is also passed to super, so getMessage() returns the same text as the public
         * message field.
         */
        public ResponseException(Throwable cause, int code, String message) {
            super(message, cause);
            this.code = code;
            this.message = message;
        }
    }
}
