/*
 * Mutable static app name, version and package, all empty until assigned.
 */
package com.selmelia.android.powersdk.component.constant;

public class PWRConstant {
    public static String appName = "";
    public static String appVersion = "";
    public static String appPackageName = "";
}
