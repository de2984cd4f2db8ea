/*
 * Owns two full-size VideoViewSingleVideoLayout children of the container, one for the user
 * VideoMgr selects and one for the own camera, and registers itself with VideoMgr. Remote
 * visibility is read from the layout itself. The local side is tracked by m_bShowLocalVideo, which
 * setShowLocalVideoFlag can change without touching the views; ensureVideoShowState then brings
 * both layouts in line with that flag and with VideoMgr's state. Delayed work runs on the main
 * looper.
 */
package pelbezo.imeeting.viewcontroller;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.videomode.VideoViewSingleVideoLayout;

/**
 * The single video view of the main screen: one layout for the remote user VideoMgr shows, one for
 * the own camera. VideoMgr shows at most one of them at a time.
 */
public class VideoViewController {

	private ViewGroup m_View = null;
	private VideoViewSingleVideoLayout m_RemoteVideoLayout = null;
	private VideoViewSingleVideoLayout m_LocalVideoLayout = null;
	private boolean m_bShowLocalVideo = false;
	private Handler m_Handler = new Handler(Looper.getMainLooper());

	public VideoViewController(ViewGroup container) {
		m_View = container;
		m_RemoteVideoLayout = new VideoViewSingleVideoLayout(container.getContext());
		m_RemoteVideoLayout.setVisibility(View.GONE);
		container.addView(m_RemoteVideoLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Added after the remote layout, so in the default drawing order the local layout is drawn
		// on top of it.
		m_LocalVideoLayout = new VideoViewSingleVideoLayout(container.getContext());
		m_LocalVideoLayout.setVisibility(View.GONE);
		container.addView(m_LocalVideoLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		VideoMgr.getInstance().setVideoViewController(this);
	}

	public void setShowLocalVideoFlag(boolean bShow) {
		m_bShowLocalVideo = bShow;
	}

	public boolean isLocalVideoViewShowed() {
		return m_bShowLocalVideo;
	}

	public boolean isRemoteVideoViewShowed() {
		return m_RemoteVideoLayout.getVisibility() == View.VISIBLE;
	}

	public void showVideoView(boolean bShow) {
		if (bShow) {
			m_RemoteVideoLayout.setVisibility(View.VISIBLE);
			m_RemoteVideoLayout.showUserVideo(VideoMgr.getInstance().getCurShowVideoUserID());
		} else {
			m_RemoteVideoLayout.closeUserVideo();
			m_RemoteVideoLayout.setVisibility(View.GONE);
		}
	}

	public void showLocalVideoView(boolean bShow) {
		m_bShowLocalVideo = bShow;
		if (bShow) {
			m_LocalVideoLayout.setVisibility(View.VISIBLE);
			m_LocalVideoLayout.showUserVideo(MeetingMgr.myUserID());
		} else {
			m_LocalVideoLayout.closeUserVideo();
			m_LocalVideoLayout.setVisibility(View.GONE);
		}
	}

	public void hideAllView() {
		// Hides only the container; each layout keeps its own visibility and video.
		m_View.setVisibility(View.GONE);
	}

	public void showAllView() {
		m_View.setVisibility(View.VISIBLE);
	}

	/**
	 * Brings the views in line with VideoMgr's state (shown user, local view, low-flow mode); a view
	 * already showing the right video is left alone.
	 */
	public void ensureVideoShowState() {
		int dwUserID = VideoMgr.getInstance().getCurShowVideoUserID();
		// When no user is selected (0) or the own camera is shown, the remote layout is closed if
		// it is visible.
		if (dwUserID == 0 || m_bShowLocalVideo) {
			if (isRemoteVideoViewShowed())
				showVideoView(false);
		} else if (!isRemoteVideoViewShowed() || m_RemoteVideoLayout.getCurrentShowingUserID() != dwUserID
				|| VideoMgr.getInstance().getLowFlow()) {
			showVideoView(true);
		}
		if (m_bShowLocalVideo && m_LocalVideoLayout.getCurrentShowingUserID() != MeetingMgr.myUserID())
			showLocalVideoView(true);
	}

	public void resumeVideoRender() {
		// Closing and then showing again restarts rendering on views that are already up.
		if (isRemoteVideoViewShowed()) {
			showVideoView(false);
			showVideoView(true);
		}
		if (m_bShowLocalVideo) {
			showLocalVideoView(false);
			showLocalVideoView(true);
		}
	}

	// 延迟 n*100ms 后按新的摄像头参数重启本地采集
	public void delayResetLocalCamera(int n) {
		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (VideoMgr.getInstance().getLocalVideoEngine().isVideoCapture())
					VideoMgr.getInstance().getLocalVideoEngine().restartCapture();
			}
		}, n * 100L);
	}

	// 获得摄像头权限后重新检测是否有摄像头
	public void checkHasCamera() {
		VideoMgr.getInstance().getLocalVideoEngine().playerCheckVideoInstall(Camera.getNumberOfCameras() > 0);
	}
}
