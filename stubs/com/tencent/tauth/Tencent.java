// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth), which is not served on Maven Central. It does not
// talk to QQ: a share is handed to the QQ app (com.tencent.mobileqq) as an Intent started for result, with the
// share's params as extras and a local image as a content Uri of the app's FileProvider; the result that comes back
// is turned into the listener's call.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_SHARE = 10103;

    private final String appId;
    private final Context context;
    private final String authorities;

    private Tencent(String appId, Context context, String authorities) {
        this.appId = appId;
        this.context = context;
        this.authorities = authorities;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context, authorities);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "shareToQQ", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "shareToQzone", params);
    }

    private void share(Activity activity, String action, Bundle params) {
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appId", appId);
        String imageLocalUrl = params.getString("imageLocalUrl");
        if (imageLocalUrl != null) {
            intent.setData(FileProvider.getUriForFile(context, authorities, new File(imageLocalUrl)))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Log.i("Tencent", action + " " + intent + " " + params);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * QQ's answer: RESULT_OK completes, RESULT_CANCELED cancels, any other code is an error with the
     * answer's "errorMessage".
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(data == null ? null : data.getStringExtra("errorMessage")));
        }
        return true;
    }
}
