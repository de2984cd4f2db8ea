/*
 * Launches the separately installed pelbezo app through PWRAppStartUtil, with the flag true and
 * its own action, but only after two checks. If either check fails, the callback gets status
 * "fail" and a message with the download link, and nothing starts.
 */
package com.selmelia.android.powersdk.pelbezo.runner;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.component.util.PWRAppStartUtil;
import com.selmelia.android.powersdk.pelbezo.PelbezoCallBack;
import com.selmelia.android.powersdk.pelbezo.PelbezoUtil;
import com.selmelia.android.powersdk.pelbezo.model.PelbezoUpdateBean;

/**
 * 启动独立安装的无限宝应用(pelbezo.imeeting)
 */
public class PelbezoAppRunner {
    public static final String ACTION = "pelbezo.imeeting.action.APP_START";

    private final PelbezoUpdateBean updateBean;

    public PelbezoAppRunner(PelbezoUpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    public void start(Activity activity, JSONObject params, String category, PelbezoCallBack callBack) {
        // wxbApk wins when it is set, and apk is only the fallback. If both are null, the message
        // ends in "null".
        String apk = updateBean.getWxbApk() != null ? updateBean.getWxbApk() : updateBean.getApk();
        if (!PelbezoUtil.hasInstall(activity)) {
            callBack.run("fail", "未安装无限宝, 请下载安装: " + apk);
            return;
        }
        // The minimum version is passed to canWrf as a decimal string; an unset value reaches it
        // as "0".
        if (!PelbezoUtil.canWrf(String.valueOf(updateBean.getWxbMinVersion()))) {
            callBack.run("fail", "无限宝版本过低, 请下载更新: " + apk);
            return;
        }
        PWRAppStartUtil.start(activity, true, ACTION, category, params, callBack);
    }
}
