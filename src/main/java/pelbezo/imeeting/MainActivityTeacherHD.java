package pelbezo.imeeting;

import android.os.Bundle;

import pelbezo.common.PermissionUtil;

/**
 * The teacher's main screen on a pad.
 */
public class MainActivityTeacherHD extends MainActivity {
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

    // this screen has no tab bar at its top
    public int getTapbarBottom() {
        return 0;
    }
}
