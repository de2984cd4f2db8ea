package pelbezo.imeeting;

import android.os.Bundle;

import pelbezo.imeeting.videomode.VideoModeViewController;

/**
 * The main screen on a pad: the video mode grid lies over the screen while the synced tab is the
 * video tab.
 */
public class MainActivityHD extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new VideoModeViewController(addLayer());
    }

    @Override
    protected void onDestroy() {
        VideoMgr.getInstance().setVideoModeViewController(null);
        super.onDestroy();
    }
}
