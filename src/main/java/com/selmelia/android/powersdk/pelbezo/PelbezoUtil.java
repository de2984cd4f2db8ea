/*
 * Launches the Pelbezo client in one of three categories (login, run, und) using the login config
 * held by PwrEnvConfigManager. Each public start method passes its category constant into a
 * private chain. The first step copies the wxb config into a PelbezoUpdateBean. The second takes
 * the Activity out of the params. The third normalizes the category and hands everything to an app
 * runner or a plugin runner, depending on the configured mode. Separate helpers check whether the
 * package is installed and whether its version code reaches a minimum.
 */
package com.selmelia.android.powersdk.pelbezo;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrLoginConfig;
import com.selmelia.android.powersdk.component.util.PWRAppUtil;
import com.selmelia.android.powersdk.component.util.PwrValidateUtil;
import com.selmelia.android.powersdk.pelbezo.model.PelbezoUpdateBean;
import com.selmelia.android.powersdk.pelbezo.runner.PelbezoAppRunner;
import com.selmelia.android.powersdk.pelbezo.runner.PelbezoPluginRunner;

public class PelbezoUtil
{

    /**
     * Requests the login category, which is also what startWxb falls back to for any unrecognized
     * category.
     */
    public static void startPelbezo(JSONObject params, final PelbezoCallBack pelbezoCallBack)
    {
        start("android.intent.category.PELBEZO.LOGIN", params, pelbezoCallBack);
    }

    public static void startPelbezoRun(JSONObject params, final PelbezoCallBack pelbezoCallBack)
    {
        start("android.intent.category.PELBEZO.RUN", params, pelbezoCallBack);
    }

    public static void startPelbezoUnd(JSONObject params, final PelbezoCallBack pelbezoCallBack)
    {
        start("android.intent.category.PELBEZO.UND", params, pelbezoCallBack);
    }

    private static void start(String category, JSONObject params, final PelbezoCallBack pelbezoCallBack)
    {
        // A missing config or missing wxb sub-config ends here with a "fail" callback, before
        // params are examined.
        PwrLoginConfig mainLoginConfig = PwrEnvConfigManager.getInstance().getLoginConfig();
        if (mainLoginConfig == null || mainLoginConfig.getWxbConfig() == null)
        {
            callError("无限宝配置为空", pelbezoCallBack);
            return;
        }
        PelbezoUpdateBean pelbezoUpdateBean = new PelbezoUpdateBean();
        pelbezoUpdateBean.setApk(mainLoginConfig.getWxbConfig().getAppUrl());
        pelbezoUpdateBean.setWxbApk(mainLoginConfig.getWxbConfig().getWxbApk());
        // The minimum version is optional. When present it is parsed as a double and truncated, so
        // "3.9" becomes 3, and a non-numeric value throws NumberFormatException out of this
        // method.
        if (!PwrValidateUtil.isBlank(mainLoginConfig.getWxbConfig().getWxbMinVersion()))
        {
            pelbezoUpdateBean.setWxbMinVersion((long)Double.parseDouble(
                mainLoginConfig.getWxbConfig().getWxbMinVersion()));
        }
        pelbezoUpdateBean.setWxbMode(mainLoginConfig.getWxbConfig().getWxbMode());
        start(pelbezoUpdateBean, category, params, pelbezoCallBack);
    }

    /**
     * 开启无线宝
     * @param pelbezoUpdateBean 无线宝配置
     * @param category 启动方式
     * @param params 需要传递的参数,必须包含的字段为:activity
     * @param pelbezoCallBack 回调
     */
    private static void start(PelbezoUpdateBean pelbezoUpdateBean, String category, JSONObject params,
        final PelbezoCallBack pelbezoCallBack)
    {
        // Null params return without invoking the callback at all.
        if (params == null)
        {
            return;
        }

        // The caller must put the Activity under "activity"; any other type stored there makes
        // this cast throw ClassCastException.
        Activity activity = (Activity)params.get("activity");
        if (activity == null)
        {
            pelbezoCallBack.run("fail", "error_params");
            return;
        }
        // The Activity is removed so that only the remaining parameters reach the runner.
        params.remove("activity");

        startWxb(pelbezoUpdateBean, category, params, pelbezoCallBack, activity);
    }


    /**
     * 
     * @param pelbezoUpdateBean 无线宝配置
     * @param category 启动方式
     * @param params 需要存储的参数
     * @param pelbezoCallBack 回调
     * @param activity
     */
    private static void startWxb(PelbezoUpdateBean pelbezoUpdateBean, String category, JSONObject params,
        PelbezoCallBack pelbezoCallBack, Activity activity)
    {
        String category_param;
        // Matching ignores case but passes on the canonical constant, so a lower-case run category
        // still yields the RUN constant. Anything unmatched, including null, becomes LOGIN.
        if ("android.intent.category.PELBEZO.RUN".equalsIgnoreCase(category))
        {
            category_param = "android.intent.category.PELBEZO.RUN";
        }
        else if ("android.intent.category.PELBEZO.UND".equalsIgnoreCase(category))
        {
            category_param = "android.intent.category.PELBEZO.UND";
        }
        else
        {
            category_param = "android.intent.category.PELBEZO.LOGIN";
        }
        // Only the exact mode "app" selects the app runner; null or any other mode uses the plugin
        // runner.
        if ("app".equals(pelbezoUpdateBean.getWxbMode()))
        {
            new PelbezoAppRunner(pelbezoUpdateBean).start(activity, params, category_param, pelbezoCallBack);
        }
        else
        {
            new PelbezoPluginRunner(pelbezoUpdateBean).start(activity, params, category_param, pelbezoCallBack);
        }
    }

    public static boolean hasInstall(Activity activity)
    {
        return PWRAppUtil.isPackageExist(activity, "pelbezo.imeeting");
    }

    /**
     * Returns true when no minimum is given. Otherwise it compares the installed version code with
     * the minimum parsed as an int, so minimum "120" with installed 118 gives false. Any
     * exception, such as one from a non-integer minimum like "1.5", also gives false.
     */
    public static boolean canWrf(String minWxbVersion)
    {
        if (PwrValidateUtil.isBlank(minWxbVersion))
        {
            return true;
        }
        try
        {
            int versionCode = PWRAppUtil.getVersionCode("pelbezo.imeeting");
            if (versionCode < Integer.parseInt(minWxbVersion))
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Skips silently when no callback was given.
     */
    private static void callError(String error, PelbezoCallBack pelbezoCallBack)
    {
        if (pelbezoCallBack == null)
        {
            return;
        }
        pelbezoCallBack.run("fail", error);
    }
}
