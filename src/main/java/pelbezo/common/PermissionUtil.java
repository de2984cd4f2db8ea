/*
 * Keeps camera and microphone grant results in static flags that the check methods fill and the
 * getters read, and routes one runtime permission request at a time to its callback.
 * requestOnePermission may answer synchronously; otherwise the callback waits in a static slot
 * until onRequestPermissionsResult hands it the system's answer.
 */
package pelbezo.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import pelbezo.imeeting.iMeetingApp;

/**
 * Camera, microphone and storage permission state of the meeting client, and one-permission
 * requests whose answer comes back through BaseActivity.onRequestPermissionsResult.
 */
public class PermissionUtil {
    public interface PermissionCallBack {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * s_bCameraChecked means the camera state is known, either from a check or because checking
     * was waived; s_bCameraResult and s_bMicResult hold the last grant results.
     */
    private static boolean s_bCameraChecked = false;
    private static boolean s_bCameraResult = false;
    private static boolean s_bMicResult = false;
    /**
     * While set, both check methods return without touching the flags; only
     * resetPermissionsCheckData clears it.
     */
    private static boolean s_bNotAllowCheck = false;
    /**
     * Single slot: a second request made before the first answer arrives replaces the earlier
     * callback, which then never runs.
     */
    private static PermissionCallBack s_PendingCallBack = null;

    public static boolean isAndroidMOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * False while the app context is unavailable; otherwise the check is made for this process's
     * pid and uid.
     */
    private static boolean granted(String permission) {
        Context ctx = iMeetingApp.getInstance().getContext();
        return ctx != null && ctx.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps the two VP aliases to Android permission names; any other string is passed on as a
     * permission name itself.
     */
    private static String[] permissionsOf(String alias) {
        if ("VP.permission.AUDIO".equals(alias)) {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        }
        if ("VP.permission.CAMERA".equals(alias)) {
            return new String[]{Manifest.permission.CAMERA};
        }
        return new String[]{alias};
    }

    public static void resetPermissionsCheckData() {
        s_bCameraChecked = false;
        s_bCameraResult = false;
        s_bMicResult = false;
        s_bNotAllowCheck = false;
    }

    public static void checkCameraPermission() {
        if (s_bNotAllowCheck) {
            return;
        }
        s_bCameraResult = granted(Manifest.permission.CAMERA);
        s_bCameraChecked = true;
    }

    // bPrompt: the caller already asked the user
    public static void checkMicPermission(boolean bPrompt) {
        if (s_bNotAllowCheck) {
            return;
        }
        s_bMicResult = granted(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkSDStoragePermission() {
        // app-specific storage needs no permission from Android 10 on
        return Build.VERSION.SDK_INT >= 29 || granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isCameraPermissionChecked() {
        return s_bCameraChecked;
    }

    public static boolean getCameraPermissionResult() {
        return s_bCameraResult;
    }

    public static boolean getMicPermissionResult() {
        return s_bMicResult;
    }

    /**
     * Blocks later checks and forces both results to denied, marking the camera as checked so
     * isCameraPermissionChecked reports true.
     */
    public static void setNotAllowCheckCameraAndMicPermission_And_DisableThem() {
        s_bNotAllowCheck = true;
        s_bCameraChecked = true;
        s_bCameraResult = false;
        s_bMicResult = false;
    }

    public static void setNotNeedCheckCameraPermission() {
        s_bCameraChecked = true;
    }

    public static void requestOnePermission(Activity activity, int requestCode, String alias, String rationale, PermissionCallBack callBack) {
        String[] permissions = permissionsOf(alias);
        boolean bGranted = true;
        for (String p : permissions) {
            bGranted &= granted(p);
        }
        // Answered at once here, with every entry set to the same granted or denied code; before
        // API 23 there is no runtime prompt, so the current state stands.
        if (bGranted || activity == null || !isAndroidMOrLater()) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = bGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            callBack.onRequestPermissionsResult(requestCode, permissions, results);
            return;
        }
        // The system answer comes later through the activity, which forwards it to
        // onRequestPermissionsResult below.
        s_PendingCallBack = callBack;
        activity.requestPermissions(permissions, requestCode);
    }

    // from BaseActivity.onRequestPermissionsResult
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallBack callBack = s_PendingCallBack;
        // The slot is cleared before the callback runs, so the callback may start another request
        // without losing that request's callback.
        s_PendingCallBack = null;
        if (callBack != null) {
            callBack.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
