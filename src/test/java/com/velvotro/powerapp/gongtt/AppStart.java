package com.velvotro.powerapp.gongtt;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.base.util.http.HttpUtil;

import standin.GatewayServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pelbezo.av.DesktopCaptureService;
import standin.MeetingServer;

/**
 * The README's start command: boots BaseApplication under Robolectric, starts the launcher
 * Activity (or -Dactivity=class, with -Dextras=key=value,...), prints the texts on the screen and
 * writes a PNG of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -Dqualifiers=sw600dp (a pad), television (a TV, whose UiModeManager says so too), ...
        if (!System.getProperty("qualifiers", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
            if ((app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
                Shadows.shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            }
        }
        System.out.println("application: " + app.getClass().getName());
        String gateway = useStandInGateway(app);
        System.out.println("gateway: " + gateway);
        // -Dlogin=account/password[/token]: logged in on the gateway first (a given token replaces the one issued)
        String[] login = System.getProperty("login", "").split("/");
        if (login.length > 1) {
            JSONObject body = new JSONObject();
            body.put("account", login[0]);
            body.put("password", login[1]);
            PwrLoginedUser user = JSON.parseObject(HttpUtil.post(gateway + "login", body)).getObject("data", PwrLoginedUser.class);
            if (login.length > 2) {
                user.setMobileCookie(login[2]);
            }
            LoginedUserUtils.saveLoginedUser(app, user);
        }
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (intent == null) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // -Dmeetingserver=true: the stand-in meeting server runs in-process on its usual ports
        MeetingServer server = Boolean.getBoolean("meetingserver") ? MeetingServer.start(7000, 7001) : null;
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // a screen that hands on as it starts (the meeting client's, by device and role) is followed at once
        Intent handedOn = activity.isFinishing() ? Shadows.shadowOf(activity).getNextStartedActivity() : null;
        if (handedOn != null && handedOn.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(handedOn.getComponent().getClassName()).asSubclass(Activity.class), handedOn).setup().get();
        }
        activity = act(activity);
        show(activity);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The stand-in gateway that the setting pwr.gateway names, which the application's start was given
     * (StandInGatewayAtStart starts it before the application); waits for the login config that the start
     * loads from it.
     */
    public static String useStandInGateway(Application app) throws Exception {
        // -Dpwr.gateway=URL names another port, or a stand-in gateway run on its own (standin.GatewayServer PORT)
        String gateway = System.getProperty("pwr.gateway");
        for (int i = 0; i < 250 && PwrEnvConfigManager.getInstance().getLoginConfig() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return gateway;
    }

    /**
     * -Dinput=viewId=text,... types into the screen's views and -Dclick=viewId,... clicks them in order
     * (the ids the screen hasn't: in the dialog it shows);
     * then waits -Dwait ms (default 1500) for async work, prints the last toast and follows to the
     * Activity the screen started, if any.
     */
    static Activity act(Activity activity) throws Exception {
        shown = activity;
        // entries for views the screen hasn't are typed into the dialog it shows, once a click needs that dialog
        Map<String, String> later = new LinkedHashMap<>();
        for (String pair : System.getProperty("input", "").split(",")) {
            int eq = pair.indexOf('=');
            View view = eq > 0 ? find(activity, pair.substring(0, eq)) : null;
            if (view instanceof Spinner) {
                // a spinner: the item of that text is chosen
                for (int i = 0; i < ((Spinner) view).getCount(); i++) {
                    if (String.valueOf(((Spinner) view).getItemAtPosition(i)).equals(pair.substring(eq + 1))) {
                        ((Spinner) view).setSelection(i);
                    }
                }
            } else if (view != null) {
                ((TextView) view).setText(pair.substring(eq + 1));
            } else if (eq > 0) {
                later.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.matches("\\d+")) {
                settle(Integer.parseInt(id)); // a number: the app runs that many ms before the next click
            } else if (!id.isEmpty()) {
                View view = find(activity, id);
                view = view != null ? view : inDialog(activity, id, later);
                if (view.isEnabled()) {
                    view.performClick();
                } else {
                    System.out.println("not enabled: " + id); // a user's tap does nothing
                }
                ShadowLooper.idleMainLooper();
            }
        }
        settle();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // a permission request is no screen of the app's
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            return activity;
        }
        if (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
            // another program's screen (dialer, WeChat, ...): shown as the intent it was handed
            System.out.println("started: " + next);
            return activity;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(cls, next).setup().get();
        shown = activity;
        settle();
        return activity;
    }

    static View find(Activity activity, String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    /**
     * Waits for the dialog the screen shows, types the entries into it (dialog=text: its text field; a text
     * sms:phone is the code the stand-in gateway sent to that phone) and gives its view idName (the app's id or
     * Android's, e.g. button1, the positive button).
     */
    static View inDialog(Activity activity, String idName, Map<String, String> input) throws Exception {
        settle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (Map.Entry<String, String> entry : input.entrySet()) {
            String text = entry.getValue().startsWith("sms:")
                    ? GatewayServer.SMS_CODES.get(entry.getValue().substring(4)) : entry.getValue();
            ((TextView) ("dialog".equals(entry.getKey()) ? field(root) : inDialog(activity, root, entry.getKey()))).setText(text);
        }
        input.clear();
        return inDialog(activity, root, idName);
    }

    static View inDialog(Activity activity, View root, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return root.findViewById(id != 0 ? id : activity.getResources().getIdentifier(idName, "id", "android"));
    }

    static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = field(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    static void settle() throws Exception {
        settle(Integer.getInteger("wait", 1500));
    }

    static void settle(int ms) throws Exception {
        for (int i = 0; i < ms / 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            allow();
        }
    }

    // the screen act() shows, whose permission requests allow() answers
    private static Activity shown;

    /**
     * Answers the permission requests of the screen shown, as the system's permission screen does for a user
     * who allows them, and so the screen-capture consent and the overlay setting (the system binding the app's
     * capture service); -Dgrant=false leaves them unanswered.
     */
    static void allow() {
        if (shown == null || "false".equals(System.getProperty("grant"))) {
            return;
        }
        ShadowActivity screen = Shadows.shadowOf(shown);
        ShadowActivity.IntentForResult asked = screen.peekNextStartedActivityForResult();
        if (asked == null) {
            return;
        }
        Intent answer = new Intent();
        int result = Activity.RESULT_OK;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            Shadows.shadowOf(shown.getApplication()).grantPermissions(names);
            answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
        } else if (asked.intent.filterEquals(((MediaProjectionManager) shown
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent())) {
            Application app = shown.getApplication();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DesktopCaptureService.class),
                    Robolectric.buildService(DesktopCaptureService.class).create().get().onBind(null));
        } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.intent.getAction())) {
            ShadowSettings.setCanDrawOverlays(true);
            result = Activity.RESULT_CANCELED; // the settings screen sets no result
            answer = null;
        } else {
            return;
        }
        screen.getNextStartedActivityForResult();
        if (asked.intent.filterEquals(screen.peekNextStartedActivity())) {
            screen.getNextStartedActivity(); // answered: no screen to show
        }
        screen.receiveResult(asked.intent, result, answer);
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(root);
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
