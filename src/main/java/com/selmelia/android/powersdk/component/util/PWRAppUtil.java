/*
 * Installed-package lookups through PackageManager: an existence check, and a version lookup that
 * relies on the Application stored in PWRContextUtil.
 */
package com.selmelia.android.powersdk.component.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用的查询
 */
public class PWRAppUtil {

    /**
     * A missing package raises NameNotFoundException, which this method turns into false.
     */
    public static boolean isPackageExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Throws NameNotFoundException when the package isn't installed.
     */
    public static int getVersionCode(String packageName) throws PackageManager.NameNotFoundException {
        // PWRContextUtil.setApplication must have run first, or getApplication returns null and
        // this line throws a NullPointerException.
        return PWRContextUtil.getApplication().getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }
}
