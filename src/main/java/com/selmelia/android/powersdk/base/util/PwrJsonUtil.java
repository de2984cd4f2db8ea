package com.selmelia.android.powersdk.base.util;

import com.alibaba.fastjson.JSONObject;

/**
 * Null-tolerant JSON string lookup; a null JSONObject also yields "", and a non-string value comes
 * back in its string form.
 */
public class PwrJsonUtil {

    // 取字符串, 没有该键或值为 null 时返回 ""
    public static String getNotNullString(JSONObject jsonObject, String key) {
        String value = jsonObject == null ? null : jsonObject.getString(key);
        return value == null ? "" : value;
    }
}
