/*
 * Drives the login and forgotten-password screens with Robolectric against the gateway started by
 * AppStart.useStandInGateway, reading issued SMS codes from GatewayServer.SMS_CODES. open() checks
 * that the launcher intent targets PWRLoginActivity before building it; click() performs a click
 * and drains the main looper; waitUntil() polls with real sleeps because answers arrive on another
 * thread. Toast counts grow within a test, so successive waits use counts 1, 2 and 3 to tell each
 * answer apart. The saved user is cleared after every test.
 */
package com.velvotro.powerapp.gongtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.login.R;
import com.selmelia.android.powersdk.login.activity.PWRForgetPwdActivity;
import com.selmelia.android.powersdk.login.activity.PWRLoginActivity;
import com.selmelia.android.powersdk.page.home.PwrHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    // PwrPreferenceModel keeps the first test's preferences: a user logged in stays for the next test
    @After
    public void logOut() {
        LoginedUserUtils.saveLoginedUser(null, null);
    }

    private PWRLoginActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher activity is the login screen.
        assertEquals(PWRLoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(PWRLoginActivity.class, launcher).setup().get();
    }

    // ButterKnife's click listeners stay off until the main looper runs after a click
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    // the gateway answers on another thread
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Runs at most 250 rounds of 20 ms sleep plus 20 ms of looper time, about 5 s, and returns
        // quietly on timeout so the following assertion reports the failure.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static String hint(PWRLoginActivity activity) {
        // String.valueOf turns a missing hint into the text null instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(R.id.accountEt)).getHint());
    }

    @Test
    public void launcherOpensLoginScreenAndTabsSwitchIt() {
        PWRLoginActivity activity = open();
        assertEquals("请输入账号", hint(activity));

        click(activity, R.id.phone_login);
        assertEquals("请输入手机号", hint(activity));
        assertEquals(true, activity.findViewById(R.id.phone_login).isSelected());
        assertEquals(false, activity.findViewById(R.id.account_login).isSelected());

        click(activity, R.id.vcode_login);
        // Code login hides the password row and shows the SMS code row.
        assertEquals(View.GONE, activity.findViewById(R.id.pwrInput).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendSmCodeLl).getVisibility());

        click(activity, R.id.email_login);
        // Switching to email and back to password login restores the password row with the email
        // hint.
        click(activity, R.id.vcode_login_bottom);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pwrInput).getVisibility());
        assertEquals("请输入邮箱", hint(activity));
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() {
        PWRLoginActivity activity = open();
        // An empty account is refused first; the password check is reached only once an account is
        // typed.
        click(activity, R.id.loginBtn);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.accountEt)).setText("zhangsan");
        click(activity, R.id.loginBtn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void knownAccountLogsInAndOpensHome() throws Exception {
        AppStart.useStandInGateway(RuntimeEnvironment.getApplication());
        PWRLoginActivity activity = open();
        ((TextView) activity.findViewById(R.id.accountEt)).setText("zhangsan");
        ((TextView) activity.findViewById(R.id.pwdEt)).setText("wrong");
        // The agreement box is ticked before each login attempt that is expected to reach the
        // gateway.
        click(activity, R.id.agree);
        click(activity, R.id.loginBtn);
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login saves no user.
        assertNull(LoginedUserUtils.getLoginedUser(activity));

        ((TextView) activity.findViewById(R.id.pwdEt)).setText("123456");
        click(activity, R.id.loginBtn);
        // The screen finishes after a successful login, which is the signal that the home intent
        // was started.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(PwrHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张三", LoginedUserUtils.getLoginedUser(activity).getUserName());
    }

    @Test
    public void smsCodeIsSentWithCountDownAndLogsIn() throws Exception {
        AppStart.useStandInGateway(RuntimeEnvironment.getApplication());
        PWRLoginActivity activity = open();
        click(activity, R.id.vcode_login);
        click(activity, R.id.getSmCodeBtn);
        // Without a phone number the first toast asks for one.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.accountEt, "13800000003");
        // Moving the clock one second lets the second click through the double-click guard.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the guard against a double click
        click(activity, R.id.getSmCodeBtn);
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        TextView button = activity.findViewById(R.id.getSmCodeBtn);
        assertFalse(button.isEnabled());
        // Once the code is sent the button is disabled and counts down from 60 s; sixty one-second
        // steps re-enable it with its original text.
        assertEquals("60s", button.getText().toString());
        for (int second = 0; second < 60; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(true, button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());

        String code = GatewayServer.SMS_CODES.get("13800000003");
        // Prefixing 0 makes the typed code differ from the issued one, for example 123456 becomes
        // 0123456, so the gateway rejects it.
        type(activity, R.id.smCodeEt, "0" + code);
        click(activity, R.id.agree);
        click(activity, R.id.loginBtn);
        // The third toast is the gateway's rejection; toasts one and two came from the code
        // requests.
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.smCodeEt, code);
        click(activity, R.id.loginBtn);
        waitUntil(activity::isFinishing);
        assertEquals(PwrHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("王五", LoginedUserUtils.getLoginedUser(activity).getUserName());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.useStandInGateway(app);
        PWRLoginActivity login = open();
        click(login, R.id.forget_password);
        // The forgotten-password link starts its activity through the application, so the intent
        // is read from the application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PWRForgetPwdActivity.class.getName(), next.getComponent().getClassName());

        PWRForgetPwdActivity page = Robolectric.buildActivity(PWRForgetPwdActivity.class, next).setup().get();
        type(page, R.id.phoneEt, "13800000002");
        click(page, R.id.getSmCodeBtn);
        // One toast confirms the code was sent before it is read from SMS_CODES.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        type(page, R.id.smCodeEt, GatewayServer.SMS_CODES.get("13800000002"));
        type(page, R.id.pwdEt, "lisi2025");
        click(page, R.id.resetBtn);
        waitUntil(page::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

        type(login, R.id.accountEt, "lisi");
        type(login, R.id.pwdEt, "lisi2024");
        click(login, R.id.agree);
        click(login, R.id.loginBtn);
        // After the reset the old password fails; this is the third toast, after the code-sent and
        // reset messages.
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.pwdEt, "lisi2025");
        click(login, R.id.loginBtn);
        // The new password logs in and saves the user.
        waitUntil(login::isFinishing);
        assertEquals("李四", LoginedUserUtils.getLoginedUser(login).getUserName());
    }
}
