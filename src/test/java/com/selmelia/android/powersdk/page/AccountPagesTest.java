package com.selmelia.android.powersdk.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.base.util.http.HttpUtil;
import com.selmelia.android.powersdk.component.ui.item.PWRSettingItem;
import com.selmelia.android.powersdk.login.activity.PWRLoginActivity;
import com.selmelia.android.powersdk.page.about.PwrAboutActivity;
import com.selmelia.android.powersdk.page.setting.account.PWRCheckPwdActivity;
import com.selmelia.android.powersdk.page.unsubscribe.PWRUnsubscribeActivity;
import com.velvotro.powerapp.gongtt.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayServer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private Application app;
    private String gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // useStandInGateway also waits up to five seconds for the login config loaded at start, so
        // the config the tests change later is already in place.
        gateway = AppStart.useStandInGateway(app);
        // ARouter starts route pages from the application it was first set up with; Robolectric makes one per test
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        // The field is static, so the receiver is null, and the value holds until the next test's
        // setUp replaces it.
        context.set(null, app);
    }

    private void login(String account, String password) throws Exception {
        JSONObject login = new JSONObject();
        login.put("account", account);
        login.put("password", password);
        // Only the data field of the gateway's answer is kept; it is converted to PwrLoginedUser
        // and saved as the logged-in user that the screens read.
        JSONObject data = JSON.parseObject(HttpUtil.post(gateway + "login", login)).getJSONObject("data");
        LoginedUserUtils.saveLoginedUser(app, data.toJavaObject(PwrLoginedUser.class));
    }

    /**
     * Fifty rounds of a 20 ms sleep and a main-looper idle give about one second of real time, so
     * work on other threads can finish and the results it posts to the main thread can run.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Each call takes the intent off the application's queue of started activities, so a second
     * call returns the next one or null.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity unsubscribeClicked() throws Exception {
        Activity activity = Robolectric.buildActivity(PWRUnsubscribeActivity.class).setup().get();
        activity.findViewById(R.id.btn_unsubscribe).performClick();
        settle();
        return activity;
    }

    /**
     * The login-screen intent is consumed here, which lets a later nextStarted() check that
     * nothing else was started.
     */
    private void assertOnLoginScreenWith(String tip) {
        assertEquals(PWRLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(tip));
        assertNull(LoginedUserUtils.getLoginedUser(app));
    }

    @Test
    public void aboutShowsTheAppsValuesAndDialsTheServicePhone() {
        Activity about = Robolectric.buildActivity(PwrAboutActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("版本 1.1.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The closing year is matched as any four digits.
        assertTrue(((TextView) about.findViewById(R.id.tv_service)).getText().toString().matches("Copyright © 1997-\\d{4} 示例公司"));
        assertEquals("ICP备00000000号", ((TextView) about.findViewById(R.id.tv_beian)).getText().toString());
        PWRSettingItem phone = about.findViewById(R.id.tv_phone);
        assertEquals("4000000000", phone.getContentTv().getText().toString());
        // ACTION_DIAL needs no permission, unlike the ACTION_CALL that the deletion test expects
        // once CALL_PHONE is granted.
        phone.performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void aboutHidesABlankIcpNumber() {
        // The number is a single space, not an empty string, so the page must count a
        // whitespace-only number as blank.
        PwrEnvConfigManager.getInstance().getSplashParams().setBeiAn(" ");
        Activity about = Robolectric.buildActivity(PwrAboutActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, about.findViewById(R.id.tv_beian).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_phone).getVisibility());
    }

    @Test
    public void withoutARegisterUrlTheUserConfirmsAndCallsTheServicePhone() throws Exception {
        login("zhangsan", "123456");
        PwrEnvConfigManager.getInstance().getLoginConfig().setRegisterUrl("");
        // The permission is granted beforehand so that the confirmed call can be checked as a
        // started ACTION_CALL intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        unsubscribeClicked();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void withoutAPhoneThePasswordIsCheckedBeforeTheAccountIsDeleted() throws Exception {
        login("zhaoliu", "zhaoliu01");
        unsubscribeClicked();
        // For an account without a phone, the first screen started is the password check.
        Intent check = nextStarted();
        assertEquals(PWRCheckPwdActivity.class.getName(), check.getComponent().getClassName());
        // The screen is built from the started intent, so it receives whatever extras the deletion
        // screen passed.
        Activity checkPwd = Robolectric.buildActivity(PWRCheckPwdActivity.class, check).setup().get();
        EditText pwd = checkPwd.findViewById(R.id.et_pwd);
        pwd.setText("wrong");
        checkPwd.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password shows the toast and starts no screen.
        assertNull(nextStarted());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // This is the password used to log in at the start of the test.
        pwd.setText("zhaoliu01");
        checkPwd.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertOnLoginScreenWith("账号已注销");
    }

    @Test
    public void withAPhoneTheSmsCodeConfirmsTheDeletion() throws Exception {
        login("wangwu", "wangwu01");
        unsubscribeClicked();
        AlertDialog codeDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The SMS_CODES entry for this phone number is the code the gateway sent; the dialog's
        // view is itself the code field.
        EditText code = (EditText) shadowOf(codeDialog).getView();
        code.setText(GatewayServer.SMS_CODES.get("13800000003"));
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertOnLoginScreenWith("账号已注销");
        // Logging in again with the old password must now be refused, which shows that the gateway
        // removed the account.
        JSONObject login = new JSONObject();
        login.put("account", "wangwu");
        login.put("password", "wangwu01");
        assertEquals("账号或密码错误", JSON.parseObject(HttpUtil.post(gateway + "login", login)).getString("msg"));
    }

    @Test
    public void aTokenRefusedByTheGatewayEndsOnTheLoginScreenWithTheTip() throws Exception {
        PwrLoginedUser user = new PwrLoginedUser();
        // The saved user carries only a cookie the gateway refuses and a phone, with no account or
        // password.
        user.setMobileCookie("no-longer-valid");
        user.setPhone("13800000001");
        LoginedUserUtils.saveLoginedUser(app, user);
        unsubscribeClicked();
        assertOnLoginScreenWith("登录状态已失效，请重新登录");
        // The login screen was already taken from the queue, so this checks that no second screen
        // followed.
        assertNull(nextStarted());
    }
}
