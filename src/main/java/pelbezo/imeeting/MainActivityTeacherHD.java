package pelbezo.imeeting;

import pelbezo.common.PermissionUtil;

/**
 * The teacher's main screen on a pad.
 */
public class MainActivityTeacherHD extends MainActivity {
    public void checkCameraAndMicPermission() {
        PermissionUtil.checkCameraPermission();
        PermissionUtil.checkMicPermission(true);
    }

    // this screen has no tab bar at its top
    public int getTapbarBottom() {
        return 0;
    }
}
