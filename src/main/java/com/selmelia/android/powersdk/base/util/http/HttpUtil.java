/*
 * Static entry points for network calls and for a forced return to login. For each URL,
 * downLoadFile and post ask HttpDNSUtil.isOpenHttpDNS, then route the call to either the
 * socket-based or the HttpURLConnection-based implementation. toLogin resolves a route service by
 * path through ARouter and runs it. Any exception from the chosen transport propagates to the
 * caller.
 */
package com.selmelia.android.powersdk.base.util.http;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.interfaces.PwrRouteService;
import com.selmelia.android.powersdk.base.util.http.method.HttpURLConnectionUtil;
import com.selmelia.android.powersdk.base.util.http.method.SocketHttpConnectionUtil;

public class HttpUtil {
    public static void toLogin() {
        PwrRouteService service = (PwrRouteService)ARouter.getInstance().build("/page/kickOutDialog").navigation();
        // Returns quietly when the route lookup yields no service.
        if (service == null){
            return;
        }
        // Runs the service with null or empty arguments only.
        service.run(null, "", null, null);

    }

    public static String downLoadFile(String requestURL, String filePath) throws Exception {
        // The decision is made per request URL, so two calls in a row can use different
        // transports.
        if (HttpDNSUtil.isOpenHttpDNS(requestURL)) {
            return SocketHttpConnectionUtil.downLoadFile(requestURL, filePath);
        } else {
            return HttpURLConnectionUtil.downLoadFile(requestURL, filePath);
        }
    }

    public static String post(String requestURL, JSONObject params) throws Exception {

        if (HttpDNSUtil.isOpenHttpDNS(requestURL)) {
            return SocketHttpConnectionUtil.post(requestURL, params);
        } else {
            return HttpURLConnectionUtil.post(requestURL, params);
        }

    }
}
