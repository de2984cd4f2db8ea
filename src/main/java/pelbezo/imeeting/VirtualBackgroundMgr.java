/*
 * Answers whether the own camera can use a virtual background: isSupport looks for libvpsh.so in
 * the app's native library folder, and getVirtualBgPermission passes on GlobalSetting's
 * m_nStuVirtualBKG value. initByLogin only logs both values. setParentActivity records an
 * activity, and getActivityStarted reads that record together with iMeetingApp's current activity.
 */
package pelbezo.imeeting;

import android.app.Activity;

import java.io.File;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.viewcontroller.VirtualBackgroundActivity;

/**
 * Virtual background of the own camera: available when the app carries the segmentation library
 * (libvpsh), allowed as the meeting's StuVirtualBKG setting says.
 */
public class VirtualBackgroundMgr {
    private Activity m_ParentActivity = null;

    private static VirtualBackgroundMgr _instance = null;

    public static synchronized VirtualBackgroundMgr getInstance() {
        if (_instance == null) {
            _instance = new VirtualBackgroundMgr();
        }
        return _instance;
    }

    /**
     * Checks for the file on disk without loading it, so having no Application or no library file
     * gives false.
     */
    public static boolean isSupport() {
        android.app.Application app = VPUtils.getApplication();
        return app != null && new File(app.getApplicationInfo().nativeLibraryDir, "libvpsh.so").exists();
    }

    // 0 not allowed
    public int getVirtualBgPermission() {
        return GlobalSetting.getInstance().m_nStuVirtualBKG;
    }

    public void initByLogin() {
        VPLog.logI("virtual background support=%b permission=%d", isSupport(), getVirtualBgPermission());
    }

    public void setParentActivity(Activity activity) {
        m_ParentActivity = activity;
    }

    public boolean getActivityStarted() {
        // Both must hold: a parent set while another screen is in front still gives false.
        return m_ParentActivity != null && iMeetingApp.getInstance().m_pCurrentActivity instanceof VirtualBackgroundActivity;
    }
}
