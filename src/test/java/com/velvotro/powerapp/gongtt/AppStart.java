package com.velvotro.powerapp.gongtt;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

import standin.GatewayServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pelbezo.av.DesktopCaptureService;
import standin.MeetingServer;
import standin.VPAgentServer;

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
        ShadowProcess.setPid((int) ProcessHandle.current().pid()); // a device's process id, never Robolectric's 0
        // -Dinstalled=package,...: other programs on the device (WeChat with the signature its SDK checks)
        for (String name : System.getProperty("installed", "").split(",")) {
            if (!name.isEmpty()) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                if (name.equals("com.tencent.mm")) {
                    java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
                    signature.setAccessible(true);
                    info.signatures = new Signature[]{new Signature((String) signature.get(null))};
                }
                Shadows.shadowOf(app.getPackageManager()).installPackage(info);
            }
        }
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
        // -Dvpagent=true: the stand-in camera agent runs in-process on its port, its commands on 10006
        VPAgentServer agent = Boolean.getBoolean("vpagent") ? VPAgentServer.start(VPAgentServer.PORT, app) : null;
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // a screen that hands on as it starts (the meeting client's, by device and role) is followed at once
        activity = activity.isFinishing() ? follow(activity, new LinkedHashMap<>()) : activity;
        activity = act(activity);
        show(activity);
        if (server != null) {
            server.stop();
        }
        if (agent != null) {
            agent.stop();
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
     * -Droute=PATH -Dmethod=NAME -Dparam=JSON first runs that route's provider from the screen; -Dinput=viewId=text,...
     * types into the screen's views and -Dclick=viewId,... clicks them in order (the ids the screen hasn't: in the
     * dialog it shows; a text that is no id: the list row showing it; slide:viewId: that view slid across its parent);
     * a screen of the app that a click starts is followed at once, the entries for its views typed there;
     * then waits -Dwait ms (default 1500) for async work, prints the last toast and follows to the
     * Activity the screen started, if any.
     */
    static Activity act(Activity activity) throws Exception {
        shown = activity;
        // entries for views the screen hasn't are typed into the next screen or the dialog that holds them
        Map<String, String> later = new LinkedHashMap<>();
        for (String pair : System.getProperty("input", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                later.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (!System.getProperty("route", "").isEmpty()) {
            route(activity);
            activity = follow(activity, later);
        }
        type(activity, later);
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.matches("\\d+")) {
                settle(Integer.parseInt(id)); // a number: the app runs that many ms before the next click
            } else if (id.startsWith("slide:")) {
                slide(find(activity, id.substring(6)));
            } else if (!id.isEmpty()) {
                View view = find(activity, id);
                boolean isId = activity.getResources().getIdentifier(id, "id", activity.getPackageName()) != 0
                        || activity.getResources().getIdentifier(id, "id", "android") != 0;
                view = view != null || !isId ? view : inDialog(activity, id, later);
                if (view == null) {
                    System.out.println(tapRow(activity.getWindow().getDecorView(), id) ? "row: " + id : "no row: " + id);
                } else if (view.isEnabled()) {
                    view.performClick();
                } else {
                    System.out.println("not enabled: " + id); // a user's tap does nothing
                }
                ShadowLooper.idleMainLooper();
            }
            allow();
            activity = follow(activity, later);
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
        Activity next = follow(activity, later);
        if (next != activity) {
            settle();
        }
        return next;
    }

    /**
     * Follows the screens the app started: one of the app's (an implicit intent too, when it resolves to one) is
     * built and shown, the entries for its views typed; another program's is printed as the intent it was handed.
     * A screen that finished gives way to the one it was opened from, as on a device.
     */
    static Activity follow(Activity activity, Map<String, String> input) {
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // a permission request is no screen of the app's
            }
            android.content.pm.ResolveInfo resolved = next.getComponent() == null
                    ? activity.getPackageManager().resolveActivity(next, 0) : null;
            if (resolved != null && resolved.activityInfo.packageName.equals(activity.getPackageName())) {
                next.setClassName(activity, resolved.activityInfo.name);
            }
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                // another program's screen (dialer, WeChat, ...): shown as the intent it was handed
                System.out.println("started: " + next);
                continue;
            }
            back.push(activity);
            try {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
            type(activity, input);
        }
        while (activity.isFinishing() && !back.isEmpty()) {
            activity = back.pop();
        }
        shown = activity;
        return activity;
    }

    /** Types the entries for the views the screen holds (a spinner: the item of that text is chosen). */
    static void type(Activity activity, Map<String, String> input) {
        for (Iterator<Map.Entry<String, String>> it = input.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            View view = find(activity, entry.getKey());
            if (view instanceof Spinner) {
                for (int i = 0; i < ((Spinner) view).getCount(); i++) {
                    if (String.valueOf(((Spinner) view).getItemAtPosition(i)).equals(entry.getValue())) {
                        ((Spinner) view).setSelection(i);
                    }
                }
            } else if (view != null) {
                ((TextView) view).setText(entry.getValue());
            }
            if (view != null) {
                it.remove();
            }
        }
    }

    /** Taps the row of a list on the screen that shows text, as a finger does. */
    static boolean tapRow(View view, String text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (shows(row, text)) {
                    View shownRow = list.getChildAt(i - list.getFirstVisiblePosition());
                    row = shownRow != null && shows(shownRow, text) ? shownRow : row;
                    View toggle = toggle(row); // a switch row: the finger lands on its switch
                    if (toggle != null) {
                        toggle.performClick();
                    } else {
                        list.performItemClick(row, i, adapter.getItemId(i));
                    }
                    return true;
                }
            }
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static View toggle(View view) {
        if (view instanceof android.widget.CompoundButton && view.getVisibility() == View.VISIBLE && view.isClickable()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View toggle = toggle(((ViewGroup) view).getChildAt(i));
            if (toggle != null) {
                return toggle;
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Slides the view across its parent as a finger does: down at its left, moves to the parent's right end, up. */
    static void slide(View view) {
        int width = ((View) view.getParent()).getWidth();
        touch(view, MotionEvent.ACTION_DOWN, 5);
        for (int x = 20; x < width; x += 40) {
            touch(view, MotionEvent.ACTION_MOVE, x);
        }
        touch(view, MotionEvent.ACTION_UP, width);
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gets the provider of -Droute through ARouter, as the SDK's scanner and the web pages do, runs -Dmethod with
     * -Dparam from the screen and prints the callback's answer (waits up to -Dwait ms for it).
     */
    static void route(Activity activity) throws Exception {
        PwrResults[] answer = new PwrResults[1];
        PwrRouteService service = (PwrRouteService) ARouter.getInstance().build(System.getProperty("route")).navigation();
        service.run(activity, System.getProperty("method", ""), JSON.parseObject(System.getProperty("param", "{}")), new PwrCommonCallBack() {
            @Override
            public void onSuccess(PwrResults results) {
                answer[0] = results;
                System.out.println("answer: success, " + results.getMsg() + ", " + JSON.toJSONString(results.getData()));
            }

            @Override
            public void onFailed(PwrResults results) {
                answer[0] = results;
                System.out.println("answer: failed, " + results.getMsg() + ", " + JSON.toJSONString(results.getData()));
            }
        });
        for (int i = 0; i < Integer.getInteger("wait", 1500) / 20 && answer[0] == null; i++) {
            settle(20);
        }
        if (answer[0] == null) {
            System.out.println("answer: none yet");
        }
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
        for (Iterator<Map.Entry<String, String>> it = input.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String text = entry.getValue().startsWith("sms:")
                    ? GatewayServer.SMS_CODES.get(entry.getValue().substring(4)) : entry.getValue();
            View view = "dialog".equals(entry.getKey()) ? field(root) : inDialog(activity, root, entry.getKey());
            if (view != null) {
                ((TextView) view).setText(text);
                it.remove();
            }
        }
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

    // the screen act() shows, whose permission requests allow() answers, and the screens it was opened from
    private static Activity shown;
    private static final java.util.ArrayDeque<Activity> back = new java.util.ArrayDeque<>();

    /**
     * Answers the permission requests of the screen shown, as the system's permission screen does for a user
     * who allows them, and so the screen-capture consent and the overlay setting (the system binding the app's
     * capture service); -Dgrant=false leaves them unanswered. -Dpick=FILE answers the gallery's PICK and the
     * camera's capture with that picture, as a user choosing it does.
     */
    static void allow() throws java.io.IOException {
        ShadowActivity.IntentForResult asked = shown == null ? null : Shadows.shadowOf(shown).peekNextStartedActivityForResult();
        String pick = System.getProperty("pick"), action = asked == null ? null : asked.intent.getAction();
        boolean picked = pick != null && (Intent.ACTION_PICK.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE.equals(action));
        if (asked == null || !picked && "false".equals(System.getProperty("grant"))) {
            return;
        }
        ShadowActivity screen = Shadows.shadowOf(shown);
        Intent answer = new Intent();
        int result = Activity.RESULT_OK;
        if (picked && Intent.ACTION_PICK.equals(action)) {
            answer.setData(Uri.fromFile(new File(pick))); // -Dpick=FILE: the user chooses that picture in the gallery
        } else if (picked) {
            byte[] picture = java.nio.file.Files.readAllBytes(new File(pick).toPath());
            answer.putExtra("data", BitmapFactory.decodeByteArray(picture, 0, picture.length)); // or the camera takes it
        } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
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
