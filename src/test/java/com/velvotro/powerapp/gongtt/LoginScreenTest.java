package com.velvotro.powerapp.gongtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.login.R;
import com.selmelia.android.powersdk.login.activity.PWRLoginActivity;
import com.selmelia.android.powersdk.page.home.PwrHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private PWRLoginActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PWRLoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(PWRLoginActivity.class, launcher).setup().get();
    }

    // ButterKnife's click listeners stay off until the main looper runs after a click
    private static void click(PWRLoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String hint(PWRLoginActivity activity) {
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
        assertEquals(View.GONE, activity.findViewById(R.id.pwrInput).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendSmCodeLl).getVisibility());

        click(activity, R.id.email_login);
        click(activity, R.id.vcode_login_bottom);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pwrInput).getVisibility());
        assertEquals("请输入邮箱", hint(activity));
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() {
        PWRLoginActivity activity = open();
        click(activity, R.id.loginBtn);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.accountEt)).setText("zhangsan");
        click(activity, R.id.loginBtn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void knownAccountLogsInAndOpensHome() throws Exception {
        AppStart.useStandInGateway(RuntimeEnvironment.getApplication());
        PWRLoginActivity activity = open();
        ((TextView) activity.findViewById(R.id.accountEt)).setText("zhangsan");
        ((TextView) activity.findViewById(R.id.pwdEt)).setText("wrong");
        click(activity, R.id.agree);
        click(activity, R.id.loginBtn);
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(LoginedUserUtils.getLoginedUser(activity));

        ((TextView) activity.findViewById(R.id.pwdEt)).setText("123456");
        click(activity, R.id.loginBtn);
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(PwrHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张三", LoginedUserUtils.getLoginedUser(activity).getUserName());
    }
}
