/*
 * Static holder for the Application; getApplication returns null until setApplication runs.
 */
package com.selmelia.android.powersdk.component.util;

import android.app.Application;

public class PWRContextUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
