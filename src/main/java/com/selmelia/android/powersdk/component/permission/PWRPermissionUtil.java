/*
 * Requests a runtime permission and reports the result through PWRCommonCallBack. An already
 * granted permission reports "ok" at once. Otherwise a view-less fragment is added to the
 * activity; it asks in onStart, reports "ok" or "denied" when the result arrives, and then removes
 * itself.
 */
package com.selmelia.android.powersdk.component.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.selmelia.android.powersdk.component.interfaces.PWRCommonCallBack;

/**
 * 权限申请: 已授权直接回调 "ok", 否则向用户申请, 结果为 "ok" 或 "denied"
 */
public class PWRPermissionUtil {

    public static void phonePermission(Activity activity, PWRCommonCallBack callBack) {
        request(activity, Manifest.permission.CALL_PHONE, callBack);
    }

    private static void request(Activity activity, String permission, PWRCommonCallBack callBack) {
        // When the permission is already held, the callback runs synchronously inside this call
        // with a null view.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.back("ok", null);
            return;
        }
        // 无界面的 Fragment 接收申请结果
        activity.getFragmentManager().beginTransaction().add(new RequestFragment(permission, callBack), null).commit();
    }

    public static class RequestFragment extends Fragment {
        private String permission;
        private PWRCommonCallBack callBack;

        /**
         * The framework recreates fragments through this public no-argument constructor. A
         * recreated instance has no callback, so its onStart does not ask again.
         */
        public RequestFragment() {
        }

        RequestFragment(String permission, PWRCommonCallBack callBack) {
            this.permission = permission;
            this.callBack = callBack;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (callBack != null) {
                // The request code is fixed at 1 because each fragment makes only one request.
                requestPermissions(new String[]{permission}, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            callBack.back(granted ? "ok" : "denied", null);
            // Dropping the callback before removing the fragment releases the caller's listener
            // along with the fragment.
            callBack = null;
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
