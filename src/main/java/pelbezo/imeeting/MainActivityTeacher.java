package pelbezo.imeeting;

import pelbezo.common.PermissionUtil;

/**
 * The teacher's main screen on a phone.
 */
public class MainActivityTeacher extends MainActivity {
    public void checkCameraAndMicPermission() {
        PermissionUtil.checkCameraPermission();
        PermissionUtil.checkMicPermission(true);
    }

    // this screen has no collapsible tab view
    public boolean isMTabVCExpanded() {
        return false;
    }
}
