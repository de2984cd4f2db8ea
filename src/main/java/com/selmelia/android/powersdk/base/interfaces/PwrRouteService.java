/*
 * Contract for an ARouter provider that other modules reach through its route path, calling run
 * with a method name, JSON parameters and a PwrCommonCallBack.
 */
package com.selmelia.android.powersdk.base.interfaces;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.fastjson.JSONObject;

/**
 * 路由服务: 各模块通过路由路径对外提供的功能
 */
public interface PwrRouteService extends IProvider {
    void run(Context context, String methodName, JSONObject param, PwrCommonCallBack callBack);

    void refreshLocalData();
}
