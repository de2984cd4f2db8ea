package com.selmelia.android.powersdk.base.util;

import com.alibaba.fastjson.JSONObject;

/**
 * JSON 取值工具
 */
public class PwrJsonUtil {

    public static String getNotNullString(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return "";
        }
        String value = jsonObject.getString(key);
        return value == null ? "" : value;
    }
}
