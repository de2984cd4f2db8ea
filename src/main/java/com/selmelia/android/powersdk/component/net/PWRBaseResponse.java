/*
 * Generic holder for the gateway's {code, msg, data} envelope. Fields stay at 0 or null until a
 * deserializer or caller sets them.
 */
package com.selmelia.android.powersdk.component.net;

/**
 * 网关响应的基础结构 {code, msg, data}
 */
public class PWRBaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
