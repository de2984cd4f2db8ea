/*
 * Checks the SDK's HTTP layer against the local gateway that AppStart.useStandInGateway starts
 * before each test. Retrofit interfaces declared here are built by PWRBaseHttpUtil and driven
 * through call(), which reports either the response or the ResponseException. A token enters
 * requests only once LoginedUserUtils holds a user, and the user is cleared after each test so no
 * token carries over. GatewayServer.lastHeaders exposes the headers of the latest request, and
 * KickOut counts runs of the kick-out route.
 */
package com.velvotro.powerapp.gongtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;
import com.selmelia.android.powersdk.base.interfaces.PwrRouteService;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.base.util.http.HttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseHttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseObserver;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import standin.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class GatewayHttpTest {

    interface LandingApi {
        @FormUrlEncoded
        @POST("login")
        Observable<PWRBaseResponse<PwrLoginedUser>> login(@Field("account") String account, @Field("password") String password);
    }

    interface UcApi {
        @FormUrlEncoded
        @POST("uc/password/check")
        Observable<PWRBaseResponse<Object>> checkPassword(@Field("password") String password);

        @GET("uc/template/list")
        Observable<PWRBaseResponse<JSONArray>> templates();
    }

    /**
     * Route provider registered at /page/kickOutDialog in the expired-token test; only run() does
     * anything, counting calls in a static field that the test resets first.
     */
    public static class KickOut implements PwrRouteService {
        static int runs;

        @Override
        public void run(Context context, String methodName, JSONObject param, PwrCommonCallBack callBack) {
            runs++;
        }

        @Override
        public void refreshLocalData() {
        }

        @Override
        public void init(Context context) {
        }
    }

    private String gateway;

    @Before
    public void startOnStandIn() throws Exception {
        // Keeps the gateway's base URL; the download test reuses it directly and rewritten to a
        // host name.
        gateway = AppStart.useStandInGateway(RuntimeEnvironment.getApplication());
    }

    @After
    public void logout() {
        LoginedUserUtils.saveLoginedUser(null, null);
    }

    /**
     * Returns whatever was recorded by the time subscribe returns: a PWRBaseResponse on success, a
     * ResponseException on error. It therefore depends on the service emitting synchronously; if
     * nothing arrives before subscribe returns, the result is null.
     */
    static Object call(Observable<? extends PWRBaseResponse<?>> observable) {
        Object[] result = new Object[1];
        ((Observable<PWRBaseResponse<Object>>) observable).subscribe(new PWRBaseObserver<Object>() {
            @Override
            public void onSuccess(PWRBaseResponse<Object> response) {
                result[0] = response;
            }

            @Override
            public void onError(PWRHttpExceptionHandle.ResponseException e) {
                result[0] = e;
            }
        });
        return result[0];
    }

    @Test
    public void landingLoginThenUserCentreCallsCarryTheUsersTokenAndHeaders() {
        // The login config is already populated before any request in this test is made.
        assertEquals("3", PwrEnvConfigManager.getInstance().getLoginConfig().getWxbConfig().getWxbMinVersion());

        PwrLoginedUser user = ((PWRBaseResponse<PwrLoginedUser>) call(
                PWRBaseHttpUtil.getLdApiService(LandingApi.class).login("zhangsan", "123456"))).getData();
        assertEquals("13800000001", user.getPhone());
        LoginedUserUtils.saveLoginedUser(null, user);

        // The extra header map is sent alongside the SDK's own headers, so the request carries
        // both appId and X-Client.
        UcApi uc = PWRBaseHttpUtil.getUcApiService(UcApi.class, Collections.singletonMap("X-Client", "test"));
        assertTrue(call(uc.checkPassword("123456")) instanceof PWRBaseResponse);
        assertEquals(user.getMobileCookie(), GatewayServer.lastHeaders.getFirst("Authorization"));
        assertEquals("gongtt", GatewayServer.lastHeaders.getFirst("appId"));
        assertEquals("test", GatewayServer.lastHeaders.getFirst("X-Client"));

        // A rejected password goes through onError, so call() returns the exception carrying the
        // gateway's message.
        assertEquals("密码错误", ((PWRHttpExceptionHandle.ResponseException) call(uc.checkPassword("nope"))).message);
    }

    @Test
    public void aTokenTheGatewayNoLongerKnowsSendsTheUserToLogin() {
        // Registers KickOut under the page group so ARouter can build the provider when the SDK
        // navigates to this path.
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put("/page/kickOutDialog", RouteMeta.build(
                RouteType.PROVIDER, KickOut.class, "/page/kickOutDialog", "page", null, -1, Integer.MIN_VALUE)));
        PwrLoginedUser stale = new PwrLoginedUser();
        stale.setMobileCookie("expired-token");
        LoginedUserUtils.saveLoginedUser(null, stale);
        // The counter is static and shared across tests, so it starts from zero here.
        KickOut.runs = 0;

        Object result = call(PWRBaseHttpUtil.getUcApiService(UcApi.class).templates());
        assertEquals("登录已失效,请重新登录", ((PWRHttpExceptionHandle.ResponseException) result).message);
        // The kick-out route runs through the main looper, so it is drained before checking for
        // exactly one run.
        ShadowLooper.idleMainLooper();
        assertEquals(1, KickOut.runs);
    }

    @Test
    public void postAndDownloadReachTheGatewayDirectlyAndThroughHttpDns() throws Exception {
        JSONObject login = new JSONObject();
        login.put("account", "lisi");
        login.put("password", "lisi2024");
        File file = File.createTempFile("wxb", ".apk");
        // Same gateway under a host name that resolves only through the pwr.httpdns mapping set on
        // the next line.
        String viaDns = gateway.replace("127.0.0.1", "gateway.standin");
        // Cleared in the finally block so later tests resolve host names normally.
        System.setProperty("pwr.httpdns", "gateway.standin=127.0.0.1");
        try {
            for (String base : new String[]{gateway, viaDns}) {
                assertEquals("13800000002", JSON.parseObject(HttpUtil.post(base + "login", login)).getJSONObject("data").getString("phone"));
                assertEquals(file.getPath(), HttpUtil.downLoadFile(base + "download/wxb.apk", file.getPath()));
                // An APK is a zip archive, so the downloaded file must start with the zip
                // signature PK.
                assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("PK"));
                // Deleted so the second pass writes a fresh file rather than finding the first
                // download.
                file.delete();
            }
        } finally {
            System.clearProperty("pwr.httpdns");
        }
    }
}
