/*
 * Handles a scanned QR URL for a logged-in user by posting a signed form request to that URL, then
 * launching the Pelbezo client with what the server returns. run validates the input, pulls out
 * the g and c query values, rewrites the scheme, strips the query, shows a loading dialog and
 * calls requestQrLogin. The response is observed on the main thread. dealResult then picks the
 * launch category from operateJson.wxbProtocol and passes paramJson, plus an Activity, to
 * PelbezoUtil. Results reach the caller through PwrCommonCallBack, and network responses that
 * arrive after the Activity is finishing or destroyed are dropped.
 */
package com.selmelia.android.powersdk.pelbezo.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.base.bean.PwrResults;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;
import com.selmelia.android.powersdk.base.interfaces.PwrRouteService;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.base.util.PWRActivityManager;
import com.selmelia.android.powersdk.base.util.UrlUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseHttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseObserver;
import com.selmelia.android.powersdk.base.util.net.interceptor.TokenInterceptor;
import com.selmelia.android.powersdk.component.log.PWRLogUtil;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.BasicParamsInterceptor;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpRetrofit;
import com.selmelia.android.powersdk.component.net.retrofit.PwrHttpLoggingInterceptor;
import com.selmelia.android.powersdk.component.ui.dialog.PwrLoadingUtil;
import com.selmelia.android.powersdk.component.util.PWRMD5Util;
import com.selmelia.android.powersdk.component.util.PwrValidateUtil;
import com.selmelia.android.powersdk.pelbezo.PelbezoApiService;
import com.selmelia.android.powersdk.pelbezo.PelbezoCallBack;
import com.selmelia.android.powersdk.pelbezo.PelbezoUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/** 
 * 二维码启动新版的无限宝的实现类
 * 
 */
public class QrStartPelbezoService implements PwrRouteService
{

    private static final String TAG = "QrStartPelbezo";

    /**
     * Each failed check reports through callFailBack and returns before any dialog exists, so
     * these paths need no dismissal.
     */
    @Override
    public void run(Context context, String methodName, JSONObject param, PwrCommonCallBack pwrCommonCallBack)
    {
        if (context == null)
        {
            callFailBack("上下文为空", pwrCommonCallBack);
            return;
        }
        if (param == null)
        {
            callFailBack("参数为空", pwrCommonCallBack);
            return;
        }
        String url = param.getString("url");
        if (PwrValidateUtil.isBlank(url))
        {
            callFailBack("二维码url地址为空", pwrCommonCallBack);
            return;
        }
        PwrLoginedUser user = LoginedUserUtils.getLoginedUser(context);
        if (user == null || !user.isLogin())
        {
            // 未登录状态
            callFailBack("用户未登录", pwrCommonCallBack);
            return;
        }

        // g and c must be read here, before the query is stripped below.
        String g = UrlUtil.getParamByKey("g", url);
        String c = UrlUtil.getParamByKey("c", url);

        String[] result = url.split(":");
        if (result.length > 1)
        {
            if (url.startsWith("vps://"))
            {
                url = "https:" + url.substring(result[0].length() + 1);
                
            }
            else
            {
                url = "http:" + url.substring(result[0].length() + 1);
            }
        }
        if (url.contains("?"))
        {
            url = url.substring(0, url.indexOf("?"));
        }
        // 需要先进行请求的逻辑
        final Dialog dialog = PwrLoadingUtil.showLoading(context, "加载中...");

        requestQrLogin(context, url, g, c, dialog, pwrCommonCallBack);
    }

    private void requestQrLogin(final Context context, final String url, String g, String c, final Dialog dialog,
        final PwrCommonCallBack pwrCommonCallBack)
    {
        PwrLoginedUser user = LoginedUserUtils.getLoginedUser(null);
        Map<String, String> headers = new HashMap<>();
        // Authorization carries the mobile cookie only for a logged-in user; User-Agent copies the
        // WebView's value.
        if (user != null && user.isLogin())
        {
            headers.put("Authorization", user.getMobileCookie());
        }
        headers.put("User-Agent", PwrEnvConfigManager.getInstance().getWebViewUserAgent());
        BasicParamsInterceptor basicParamsInterceptor = new BasicParamsInterceptor.Builder()
            .setHeaderParamsMap(headers).build();
        OkHttpClient.Builder builder = PWRBaseHttpUtil.getGeneralOkHttpClientBuilder(false);
        builder.addInterceptor(basicParamsInterceptor);
        builder.addInterceptor(new TokenInterceptor(PWRHttpRetrofit.UC_REQUEST_MODE));
        builder.addInterceptor(new PwrHttpLoggingInterceptor());
        // The endpoint serves as the Retrofit base URL, and the same URL is passed again through
        // @Url.
        Retrofit retrofit = PWRBaseHttpUtil.getGeneralRetrofit(PWRHttpRetrofit.UC_RESPONSE_MODE, url, builder.build(), false);
        
        
        // tick is the epoch time in seconds, as a decimal string.
        String tick = "" + System.currentTimeMillis() / 1000;
        String appId = PwrEnvConfigManager.getInstance().getAppId();
        // verify is the MD5 of g, tick and appId joined with "#" plus a fixed suffix. For example,
        // g "abc", tick "100" and appId "x" hash "abc#100#x#truePelbezo.QRCode". A null g is
        // concatenated as "null".
        String verify = PWRMD5Util.encode(g + "#" + tick + "#" + appId + "#truePelbezo.QRCode");
        
        // f carries the same appId that went into verify.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("g", g);
        map.put("tick", tick);
        map.put("verify", verify);
        map.put("f", appId);
        map.put("android", true);
        map.put("c", c);
        
        PelbezoApiService api = retrofit.create(PelbezoApiService.class);
        // The request runs on the io scheduler, and both callbacks run on the Android main thread,
        // where the dialog can be dismissed.
        api.pelbezoQrLogin(url, map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PWRBaseObserver<JSONObject>()
        {

            @Override
            public void onSuccess(PWRBaseResponse<JSONObject> value)
                throws Exception
            {
                
                // A response for a finishing or destroyed Activity is dropped, with no callback
                // and no dismissal.
                if (isActivityDestroyed(context))
                {
                    return;
                }
                JSONObject data = value.getData();
                // A successful response with no data body is reported as a failure.
                if (data == null)
                {
                    dismissDialog(context, dialog);
                    callFailBack("请求数据为空！", pwrCommonCallBack);
                    return;
                }
                PWRLogUtil.debug(TAG, url + "请求返回结果：" + data.toJSONString());
                dealResult(context, dialog, data, pwrCommonCallBack);
            }
        
            @Override
            public void onError(PWRHttpExceptionHandle.ResponseException responseException)
            {
                if (isActivityDestroyed(context))
                {
                    return;
                }
                // Passes the exception handler's message to the caller.
                dismissDialog(context, dialog);
                callFailBack(responseException.message, pwrCommonCallBack);
            }
        });
    }

    /**
     * Only an Activity context can count as destroyed; an Application or other context always
     * yields false.
     */
    private boolean isActivityDestroyed(Context context)
    {
        if (context instanceof Activity)
        {
            Activity activity = (Activity)context;
            if (activity.isFinishing() || activity.isDestroyed())
            {
                return true;
            }
        }
        return false;
    }

    // 从请求数据中进行分析和登录
    private void dealResult(final Context context, final Dialog dialog, JSONObject data,
        final PwrCommonCallBack pwrCommonCallBack)
    {
        // 进行登录处理.
        try
        {
            // Both operateJson and paramJson must be present; either one missing gives the same
            // failure message.
            JSONObject operateJson = data.getJSONObject("operateJson");
            if (operateJson == null)
            {
                dismissDialog(context, dialog);
                callFailBack("启动无限宝参数为空", pwrCommonCallBack);
                return;
            }
            // A missing wxbProtocol is null and falls through to the login category below.
            String wxbProtocol = operateJson.getString("wxbProtocol");
            JSONObject paramJson = data.getJSONObject("paramJson");
            if (paramJson == null)
            {
                dismissDialog(context, dialog);
                callFailBack("启动无限宝参数为空", pwrCommonCallBack);
                return;
            }
            // PelbezoUtil reads and removes this key and needs an Activity, so a non-Activity
            // context is replaced by the top Activity from PWRActivityManager.
            paramJson.put("activity", context instanceof Activity ? context : PWRActivityManager.getTopActivity());
            PelbezoCallBack pelbezoCallBack = new PelbezoCallBack()
            {

                @Override
                public void run(String status, String error)
                {
                    // Any status other than "success" is reported as a failure carrying the error
                    // text; the dialog is dismissed after either report.
                    if (!"success".equals(status))
                    {
                        callFailBack(error, pwrCommonCallBack);
                    }
                    else
                    {
                        if (pwrCommonCallBack != null)
                        {
                            pwrCommonCallBack.onSuccess(new PwrResults(true));
                        }
                    }
                    dismissDialog(context, dialog);
                }
            };
            // RUN and UND are matched exactly and case-sensitively; every other value starts the
            // login category.
            if ("RUN".equals(wxbProtocol))
            {
                PelbezoUtil.startPelbezoRun(paramJson, pelbezoCallBack);
            }
            else if ("UND".equals(wxbProtocol))
            {
                PelbezoUtil.startPelbezoUnd(paramJson, pelbezoCallBack);
            }
            else
            {
                PelbezoUtil.startPelbezo(paramJson, pelbezoCallBack);
            }
        }
        catch (Exception e)
        {
            // Anything thrown while launching, such as a non-numeric minimum version in
            // PelbezoUtil, ends here. The caller sees a generic message and the exception's own
            // message is logged.
            e.printStackTrace();
            dismissDialog(context, dialog);
            callFailBack("启动无限宝失败", e.getMessage(), pwrCommonCallBack);
        }
    }

    /**
     * Skips dismissal when the Activity is finishing or destroyed, or when there is no dialog.
     */
    private void dismissDialog(Context context, Dialog dialog)
    {
        if (isActivityDestroyed(context))
        {
            return;
        }
        if (dialog == null)
        {
            return;
        }
        dialog.dismiss();
    }

    /**
     * showMessage goes to the caller in a failed PwrResults, while message is only logged; with a
     * null callback the failure is just logged.
     */
    private void callFailBack(String showMessage, String message, PwrCommonCallBack pwrCommonCallBack)
    {
        PWRLogUtil.error(TAG, message);
        if (pwrCommonCallBack != null)
        {
            PwrResults result = new PwrResults(false, showMessage);
            pwrCommonCallBack.onFailed(result);
        }
    }

    /**
     * Uses one text for both the log and the caller.
     */
    private void callFailBack(String message, PwrCommonCallBack pwrCommonCallBack)
    {
        callFailBack(message, message, pwrCommonCallBack);
    }

    @Override
    public void init(Context context)
    {
        // do nothing
    }

    @Override
    public void refreshLocalData()
    {
        // do nothing
    }

}
