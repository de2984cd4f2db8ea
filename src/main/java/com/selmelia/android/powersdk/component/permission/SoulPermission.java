/*
 * Eagerly created singleton that stores the Application passed to init; calling init again
 * replaces it.
 */
package com.selmelia.android.powersdk.component.permission;

import android.app.Application;

/**
 * 权限工具: 持有应用上下文
 */
public class SoulPermission {
    private static final SoulPermission instance = new SoulPermission();
    private Application application;

    public static SoulPermission getInstance() {
        return instance;
    }

    public static void init(Application application) {
        instance.application = application;
    }

}
