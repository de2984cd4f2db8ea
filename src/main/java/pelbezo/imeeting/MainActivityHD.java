package pelbezo.imeeting;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import pelbezo.imeeting.videomode.VideoModeViewController;

/**
 * The main screen on a pad: the video mode grid lies over the screen while the synced tab is the
 * video tab.
 */
public class MainActivityHD extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout videoModeView = new FrameLayout(this);
        addContentView(videoModeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new VideoModeViewController(videoModeView);
    }

    @Override
    protected void onDestroy() {
        VideoMgr.getInstance().setVideoModeViewController(null);
        super.onDestroy();
    }
}
