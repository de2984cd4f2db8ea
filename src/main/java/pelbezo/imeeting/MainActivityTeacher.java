package pelbezo.imeeting;

import android.os.Bundle;

import pelbezo.common.PermissionUtil;

/**
 * The teacher's main screen on a phone.
 */
public class MainActivityTeacher extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTeacherViews();
    }

    @Override
    protected void onDestroy() {
        VideoMgr.getInstance().setTeacherMainViewController(null);
        super.onDestroy();
    }

    public void checkCameraAndMicPermission() {
        PermissionUtil.checkCameraPermission();
        PermissionUtil.checkMicPermission(true);
    }

    // this screen has no collapsible tab view
    public boolean isMTabVCExpanded() {
        return false;
    }
}
