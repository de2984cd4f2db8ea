/*
 * Reads a single query parameter from a URL string using Android's Uri parser.
 */
package com.selmelia.android.powersdk.base.util;

import android.net.Uri;

public class UrlUtil {

    // 取 url 中的查询参数, 没有时返回 ""
    public static String getParamByKey(String key, String url) {
        // getQueryParameter returns the decoded value of the first matching key.
        String value = Uri.parse(url).getQueryParameter(key);
        return value == null ? "" : value;
    }
}
