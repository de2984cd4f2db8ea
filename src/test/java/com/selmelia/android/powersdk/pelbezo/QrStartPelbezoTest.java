package com.selmelia.android.powersdk.pelbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.base.bean.PwrResults;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;
import com.selmelia.android.powersdk.base.interfaces.PwrRouteService;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.base.util.http.HttpUtil;
import com.selmelia.android.powersdk.pelbezo.runner.PelbezoAppRunner;
import com.velvotro.powerapp.gongtt.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QrStartPelbezoTest {
    private String gateway;
    private Activity activity;

    @Before
    public void loggedInOnTheStandInGateway() throws Exception {
        gateway = AppStart.useStandInGateway(RuntimeEnvironment.getApplication());
        JSONObject login = new JSONObject();
        login.put("account", "zhangsan");
        login.put("password", "123456");
        PwrLoginedUser user = JSON.parseObject(HttpUtil.post(gateway + "login", login)).getJSONObject("data").toJavaObject(PwrLoginedUser.class);
        LoginedUserUtils.saveLoginedUser(null, user);
        // A bare Activity is the screen the provider runs from, so anything it starts is recorded
        // on that activity's shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PwrResults scan(String url) throws Exception {
        // A one-element array lets the anonymous callback hand its result out, because captured
        // locals must be effectively final.
        PwrResults[] result = new PwrResults[1];
        JSONObject param = new JSONObject();
        param.put("url", url);
        PwrRouteService service = (PwrRouteService) ARouter.getInstance().build("/pelbezo/qrStart").navigation();
        service.run(activity, "", param, new PwrCommonCallBack() {
            @Override
            public void onSuccess(PwrResults pwrResults) {
                result[0] = pwrResults;
            }

            @Override
            public void onFailed(PwrResults pwrResults) {
                result[0] = pwrResults;
            }
        });
        // Polls for up to 250 × 20 ms, five seconds, idling the main looper so that callbacks
        // posted there run. If none arrived, null comes back, and a caller's isSuccess() then
        // throws NullPointerException.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    public void anAcceptedQrStartsTheCarriedMeetingClientInTheAnswersModeWithItsParameters() throws Exception {
        // g names the meeting, which returns as the MeetId extra, and c is the code the gateway
        // accepts for it.
        assertTrue(scan(gateway + "qr/login?g=1001&c=a1b2").isSuccess());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.hasCategory("android.intent.category.PELBEZO.RUN"));
        assertEquals("1001", started.getStringExtra("MeetId"));
        assertEquals("127.0.0.1", started.getStringExtra("ServerIP"));
        assertEquals("张三", started.getStringExtra("NickName"));
        // Resolving the started intent in this test's package manager shows that it reaches the
        // meeting client's MainActivity inside the same app.
        assertEquals("pelbezo.imeeting.MainActivity",
                activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void aRefusedQrReachesTheCallbackWithTheServersMessage() throws Exception {
        PwrResults result = scan(gateway + "qr/login?g=1001&c=wrong");
        assertFalse(result.isSuccess());
        assertEquals("会议不存在", result.getMsg());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appModeStartsTheSeparateAppOnlyWhenItIsInstalledAndNewEnough() throws Exception {
        PwrEnvConfigManager.getInstance().getLoginConfig().getWxbConfig().setWxbMode("app");
        // With the separate app not installed, the start fails.
        assertFalse(scan(gateway + "qr/login?g=1002&c=c3d4").isSuccess());

        PackageInfo app = new PackageInfo();
        app.packageName = "pelbezo.imeeting";
        app.versionCode = 2;
        shadowOf(activity.getPackageManager()).installPackage(app);
        // Version code 2 is still refused; version 3, below, is accepted.
        assertFalse(scan(gateway + "qr/login?g=1002&c=c3d4").isSuccess());

        // Installing the same PackageInfo again, with the new version code, replaces the earlier
        // package.
        app.versionCode = 3;
        shadowOf(activity.getPackageManager()).installPackage(app);
        // The separate app's MainActivity is registered with a filter for the runner's action and
        // the UND category, so the start intent can resolve to it.
        ComponentName main = new ComponentName("pelbezo.imeeting", "pelbezo.imeeting.MainActivity");
        IntentFilter filter = new IntentFilter(PelbezoAppRunner.ACTION);
        filter.addCategory("android.intent.category.PELBEZO.UND");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        assertTrue(scan(gateway + "qr/login?g=1002&c=c3d4").isSuccess());
        assertEquals(PelbezoAppRunner.ACTION, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
