package pelbezo.imeeting;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import pelbezo.common.PermissionUtil;
import pelbezo.imeeting.viewcontroller.TeacherMainViewController;

/**
 * The teacher's main screen on a pad.
 */
public class MainActivityTeacherHD extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPresenterButtons();
        FrameLayout videoListView = new FrameLayout(this);
        addContentView(videoListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new TeacherMainViewController(videoListView);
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
