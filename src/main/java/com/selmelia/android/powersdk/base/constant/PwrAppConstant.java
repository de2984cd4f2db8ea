package com.selmelia.android.powersdk.base.constant;

/**
 * Mutable global app id, empty until something assigns it.
 */
public class PwrAppConstant {
    public static String APP_ID = "";
}
