/*
 * Extends the video mode grid and registers itself with VideoMgr on construction. It reports
 * whether a video list is shown (show type not 0) and the VideoMgr cap on shown users, and it runs
 * refreshVideoList(true) on the main thread half a second after each request.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.videomode.VideoModeViewController;

/**
 * The teacher's video grid: the video mode grid, registered with VideoMgr as the teacher's.
 */
public class TeacherMainViewController extends VideoModeViewController {

	private Handler m_Handler = new Handler(Looper.getMainLooper());

	public TeacherMainViewController(ViewGroup container) {
		super(container);
		VideoMgr.getInstance().setTeacherMainViewController(this);
	}

	public boolean isShowVideoList() {
		return getVideoModeShowType() != 0;
	}

	public int getAllowedMaxCount() {
		return VideoMgr.MAX_SHOWVIDEOUSERCOUNT;
	}

	// 视频窗口尺寸变化后重新显示
	public void checkVideo2SizeDelayed() {
		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshVideoList(true);
			}
		}, 500);
	}
}
