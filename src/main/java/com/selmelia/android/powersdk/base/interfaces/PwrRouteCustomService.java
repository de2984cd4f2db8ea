/*
 * Base route service whose run dispatches by method name to overridable share hooks; init and
 * refreshLocalData do nothing by default. The share hooks are empty too, so a subclass that does
 * not override one never answers the callback for it.
 */
package com.selmelia.android.powersdk.base.interfaces;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.bean.PwrResults;

/**
 * 自定义路由服务: run 按方法名分发到子类覆写的方法
 */
public abstract class PwrRouteCustomService implements PwrRouteService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void refreshLocalData() {
    }

    @Override
    public void run(Context context, String methodName, JSONObject param, PwrCommonCallBack callBack) {
        // Names are matched exactly, case included. Any other name fails the callback with an
        // unsupported-method message, or is dropped silently when callBack is null.
        if ("shareHtml".equals(methodName)) {
            shareHtml(context, param, callBack);
        } else if ("sharePicture".equals(methodName)) {
            sharePicture(context, param, callBack);
        } else if (callBack != null) {
            callBack.onFailed(new PwrResults(false, "不支持的方法: " + methodName));
        }
    }

    public void shareHtml(Context context, JSONObject jsonObject, PwrCommonCallBack callBack) {
    }

    public void sharePicture(Context context, JSONObject jsonObject, PwrCommonCallBack callBack) {
    }
}
