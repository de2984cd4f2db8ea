/*
 * Outcome passed to PwrCommonCallBack: a success flag, a message and an optional payload. The
 * shorter constructors default the message to "" and the data to null.
 */
package com.selmelia.android.powersdk.base.bean;

/**
 * 回调结果
 */
public class PwrResults {
    private boolean success;
    private String msg;
    private Object data;

    public PwrResults(boolean success) {
        this(success, "", null);
    }

    public PwrResults(boolean success, String msg) {
        this(success, msg, null);
    }

    public PwrResults(boolean success, String msg, Object data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
