/*
 * Keeps a list of live activities from the application's lifecycle callbacks: an activity is added
 * on create and removed on destroy, and the newest one is exposed as the top activity.
 */
package com.selmelia.android.powersdk.base.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * 页面栈: 由应用的生命周期回调维护
 */
public class PWRActivityManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so the list is shared by every instance of this callback; it is ordered by creation,
     * newest last.
     */
    private static final LinkedList<Activity> activities = new LinkedList<>();

    public static Activity getTopActivity() {
        // Top means the most recently created activity not yet destroyed, which need not be the
        // one in the foreground, since start and resume events are ignored.
        return activities.isEmpty() ? null : activities.getLast();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
