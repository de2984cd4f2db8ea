/*
 * Saves the logged-in user as one fastjson string under a fixed preference key and reads it back.
 * Both methods fall back to the application context from PWRContextUtil when given null, so they
 * also work without an activity.
 */
package com.selmelia.android.powersdk.base.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.component.util.PWRContextUtil;
import com.selmelia.android.powersdk.component.util.PwrValidateUtil;
import com.selmelia.android.powersdk.component.util.sharepreference.PwrPreferenceModel;

/**
 * 本地保存的登录用户; context 为空时用应用的上下文
 */
public class LoginedUserUtils {

    private static final String KEY = "pwr.loginedUser";

    public static PwrLoginedUser getLoginedUser(Context context) {
        String json = PwrPreferenceModel.instance(context != null ? context : PWRContextUtil.getApplication()).getString(KEY, null);
        // A missing or blank entry yields null, meaning no saved user; otherwise the JSON is
        // parsed back into a PwrLoginedUser.
        return PwrValidateUtil.isBlank(json) ? null : JSON.parseObject(json, PwrLoginedUser.class);
    }

    // 登录成功时保存, 退出登录时传 null 清除
    public static void saveLoginedUser(Context context, PwrLoginedUser user) {
        PwrPreferenceModel.instance(context != null ? context : PWRContextUtil.getApplication())
                .putString(KEY, user == null ? null : JSON.toJSONString(user));
    }
}
