/*
 * Logs the user out when this route is run. run reads an optional "tip" from the JSON parameters
 * and falls back to the top activity when no context is given. It then passes both to the logout
 * of a newly built settings view model. init and refreshLocalData do nothing.
 */
package com.selmelia.android.powersdk.page.impl;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;
import com.selmelia.android.powersdk.base.interfaces.PwrRouteService;
import com.selmelia.android.powersdk.base.util.PWRActivityManager;
import com.selmelia.android.powersdk.base.util.PwrJsonUtil;
import com.selmelia.android.powersdk.component.util.PWRContextUtil;
import com.selmelia.android.powersdk.page.setting.PWRSettingsViewModel;

/**
 * 描述: 页面中公共弹窗处理服务
 */
public class PwrKickOutDialogService implements PwrRouteService {

    @Override
    public void init(Context context) {}

    @Override
    public void run(Context context, String mainActivityName,
                    JSONObject param, final PwrCommonCallBack callBack) {
        String tip = "";
        if (param != null) {
            // The tip stays an empty string when no parameters are passed.
            tip = PwrJsonUtil.getNotNullString(param, "tip");
        }
        // 不传入activity时，通过全局获取
        if (null == context) {
            context = PWRActivityManager.getTopActivity();
        }
        showDialogToLogout(context, tip);
    }

    /**
     * 退出帐号
     */
    private void showDialogToLogout(final Context context, final String tip) {
        doLogout(context, tip);
    }

    public void doLogout(Context context, String tip) {
        // A new view model is built on the application for each logout rather than kept between
        // calls; logout receives true, the tip, and null as its last argument.
        PWRSettingsViewModel settingsPage = new PWRSettingsViewModel(PWRContextUtil.getApplication());
        settingsPage.logout(context, true, tip, null);
    }

    @Override
    public void refreshLocalData() {

    }


}
