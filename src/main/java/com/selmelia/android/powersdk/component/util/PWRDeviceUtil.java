/*
 * Device helpers: opening the dialer or placing a call for a phone number, guessing whether the
 * app is in the background from the running process list, and reading the app's version name,
 * version code and label. Each phone method checks its inputs, builds a tel: intent and swallows
 * launch errors. The version and label methods take their context from
 * PWRContextUtil.getApplication(), so that must return a live application before they are called.
 */
package com.selmelia.android.powersdk.component.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.selmelia.android.powersdk.component.log.PWRLogUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 设备工具类
 */
public class PWRDeviceUtil {
    private final static String TAG = "PWRDeviceUtil";

    // ---------------------------------------- 打开电话界面以及拨打电话相关 start ----------------------------------------

    /**
     * 打开电话界面
     *
     */
    public static void openPhoneDialog(Context context, String phoneNumber) {
        // Null context or blank number makes the call a silent no-op.
        if (context == null) {
            return;
        }

        if (PwrValidateUtil.isBlank(phoneNumber)) {
            return;
        }

        Log.i(TAG, "打开拨号界面---电话号码：" + phoneNumber);
        try {
            // ACTION_DIAL only fills the number into the dialer; the user still has to press call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            // NEW_TASK lets this start from a non-activity context such as the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拨打电话
     *
     */
    public static void callPhoneDirectly(Context context, String phoneNumber) {
        if (context == null) {
            return;
        }

        if (PwrValidateUtil.isBlank(phoneNumber)) {
            return;
        }

        Log.i(TAG, "拨打电话---电话号码：" + phoneNumber);
        try {
            // ACTION_CALL places the call at once and needs the CALL_PHONE permission; a
            // SecurityException when it is missing is caught and only printed.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ---------------------------------------- 打开电话界面以及拨打电话相关 end ----------------------------------------

    public static boolean isApplicationBroughtToBackground(final Context context) {

        // Returns false only when the app's own process is found in the foreground with the
        // expected state, and true in every other case, including when that cannot be decided.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        return foregroundProgressNew(am, context);
    }

    private static boolean foregroundProgressNew(ActivityManager am, Context context) {
        List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();
        // With no process information the app is treated as being in the background.
        if (PwrValidateUtil.isEmpty(taskList)) {
            return true;
        }

        // processState is not public, so it is read by reflection
        Field field = null;
        // If the lookup fails, field stays null; field.getInt then throws inside the loop's catch,
        // state stays null, and the method ends up returning true.
        try {
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {

        }

        for (ActivityManager.RunningAppProcessInfo process : taskList) {
            // Only processes at foreground importance with reason code 0 are examined further.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.importanceReasonCode == 0) {
                Integer state = null;
                try {
                    state = field.getInt(process);
                } catch (Exception e) {
                    // ignore
                }
                // All three tests must pass: a readable state, that state equal to 2, and a
                // process name equal to this app's package name.
                if (state != null && state == 2 && process.processName.equals(context.getPackageName())) {
                    return false;
                }
            }

        }

        return true;
    }

    public static String getVersionName() {
        Context context = PWRContextUtil.getApplication();
        String version = null;

        try {
            // Returns null if the package cannot be found.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PWRLogUtil.error(e);
        }

        return version;
    }

    public static int getVersionCode() {
        Context context = PWRContextUtil.getApplication();
        int code = 0;

        try {
            // Returns 0 if the package cannot be found.
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            PWRLogUtil.error(e);
        }

        return code;
    }

    public static String getAppName() {
        String appName = "";

        try {
            Context context = PWRContextUtil.getApplication();
            // Concatenating the label onto "" turns the CharSequence into a String; on any failure
            // the method returns "".
            appName += context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).loadLabel(context.getPackageManager());
            PWRLogUtil.debug("App名称", appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }
}
