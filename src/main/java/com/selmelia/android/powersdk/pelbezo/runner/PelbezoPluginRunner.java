/*
 * Launches the pelbezo screen built into this app by handing the plugin action to PWRAppStartUtil
 * with the flag false. Unlike the app runner, it makes no install or version check before
 * starting.
 */
package com.selmelia.android.powersdk.pelbezo.runner;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.component.util.PWRAppStartUtil;
import com.selmelia.android.powersdk.pelbezo.PelbezoCallBack;
import com.selmelia.android.powersdk.pelbezo.model.PelbezoUpdateBean;

/**
 * 启动本应用内置的无限宝(pelbezo.imeeting.MainActivity)
 */
public class PelbezoPluginRunner {
    public static final String ACTION = "pelbezo.imeeting.action.START";

    private final PelbezoUpdateBean updateBean;

    public PelbezoPluginRunner(PelbezoUpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    public void start(Activity activity, JSONObject params, String category, PelbezoCallBack callBack) {
        PWRAppStartUtil.start(activity, false, ACTION, category, params, callBack);
    }
}
