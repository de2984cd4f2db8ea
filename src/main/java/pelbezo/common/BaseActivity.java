/*
 * Each subclass registers itself as iMeetingApp's current activity on create and again on resume,
 * and reports start and stop to iMeetingApp. Permission results go to PermissionUtil after the
 * platform's own handling. An optional callback, set statically and shared by all instances, runs
 * before each start and stop.
 */
package pelbezo.common;

import android.app.Activity;
import android.os.Bundle;

import pelbezo.imeeting.iMeetingApp;

/**
 * Base of the meeting client's activities: keeps iMeetingApp's current activity and whether the
 * app is in the foreground, and hands permission answers to PermissionUtil.
 */
public class BaseActivity extends Activity {
    public interface BaseActivityCallback {
        void onStartBefore();

        void onStopBefore();
    }

    public static int m_activityCloseExitAnimation = 0;
    public static int m_activityCloseEnterAnimation = 0;

    private static BaseActivityCallback s_Callback = null;

    public static void setBaseActivityCallback(BaseActivityCallback callback) {
        s_Callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iMeetingApp.getInstance().m_pCurrentActivity = this;
    }

    @Override
    protected void onStart() {
        // The callback runs before super.onStart, as the stop callback does before super.onStop,
        // so it acts before each transition.
        if (s_Callback != null) {
            s_Callback.onStartBefore();
        }
        super.onStart();
        iMeetingApp.getInstance().onActivityStarted(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume because another activity may have taken the slot since onCreate;
        // coming back here restores it.
        iMeetingApp.getInstance().m_pCurrentActivity = this;
    }

    @Override
    protected void onStop() {
        if (s_Callback != null) {
            s_Callback.onStopBefore();
        }
        super.onStop();
        iMeetingApp.getInstance().onActivityStarted(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
