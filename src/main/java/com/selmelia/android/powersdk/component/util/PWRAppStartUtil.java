/*
 * Starts an activity through an implicit intent built from an action and a category, with optional
 * intent flags and string extras taken from a JSON object, and reports the result to an optional
 * callback. The shorter overload passes a null flag list to the full one. The full method asks the
 * package manager whether any activity matches before it adds extras and launches. The callback
 * gets "fail" with a message, or "success" with a tag chosen by isApp.
 */
package com.selmelia.android.powersdk.component.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.component.interfaces.PelbezoCallBack;
import com.selmelia.android.powersdk.component.log.PWRLogUtil;

import java.util.List;
import java.util.Set;

public class PWRAppStartUtil {

    public static void start(Context context
            , boolean isApp
            , String action
            , String category
            , JSONObject param
            , PelbezoCallBack callBack) {

        start(context, isApp, action, category, param, null, callBack);
    }

    public static void start(Context context
            , boolean isApp
            , String action
            , String category
            , JSONObject param
            , List<Integer> flags
            , PelbezoCallBack callBack) {
        try {
            Intent intent = new Intent(action);

            // A null or empty list adds no flags; each value is OR-ed into the intent's flags, so
            // duplicates change nothing.
            if (!PwrValidateUtil.isEmpty(flags)) {
                for (Integer flag : flags) {
                    intent.addFlags(flag);
                }
            }

            intent.addCategory(category);

            // Checking first lets a missing target be reported with a fixed failure message
            // instead of as an exception from startActivity.
            boolean hasApp = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;

            if (hasApp) {
                if (param != null) {
                    Set<String> keys = param.keySet();
                    for (String key : keys) {
                        Object val = param.get(key);
                        // Null values are skipped and every other value is stored as its
                        // toString() text, so the number 5 arrives as the string extra "5".
                        if (val != null) {
                            intent.putExtra(key, val.toString());
                        }
                    }
                }
                context.startActivity(intent);

                if (null != callBack) {
                    callBack.run("success", isApp ? "run_wxb_app" : "run_wxb_plugin");
                }
            } else {
                error("启动无限宝失败", callBack);
            }
        } catch (Exception e) {
            PWRLogUtil.error(e.getMessage());
            e.printStackTrace();
            error(e.getMessage(), callBack);
        }
    }

    private static void error(String msg, PelbezoCallBack cb) {
        if (null != cb) {
            cb.run("fail", msg);
        }
    }
}
