/*
 * Builds a preview layout inside the virtualbg_preview view and an action bar whose back control
 * finishes the activity. The preview shows the own user's video on resume, and again whenever
 * checkVideoRenderView finds it showing someone else. On destroy, it asks the main screen's video
 * controller to resume rendering, refreshes VideoMgr's video list and then closes the preview.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import pelbezo.common.BaseActivity;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.videomode.VideoViewSingleVideoLayout;

/**
 * Virtual background / beauty screen: previews the own camera with the effect the engine applies.
 * The meeting timer calls checkVideoRenderView every second while it is the current activity.
 */
public class VirtualBackgroundActivity extends BaseActivity {

	protected VideoViewSingleVideoLayout m_PreviewLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virtualbackground);

		m_PreviewLayout = new VideoViewSingleVideoLayout(this);
		((ViewGroup) findViewById(R.id.virtualbg_preview)).addView(m_PreviewLayout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		CustomActionbar actionbar = new CustomActionbar(this, MainActivity.class, R.id.layout_actionBarContainer, 3,
				"虚拟背景");
		actionbar.setActionbar(1);
		actionbar.setBackCtrlListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 预览被主界面拿走时重新显示自己的视频
	public void checkVideoRenderView() {
		// Re-showing only on a mismatch keeps repeated calls from restarting a preview that is
		// already right.
		if (m_PreviewLayout.getCurrentShowingUserID() != MeetingMgr.myUserID())
			m_PreviewLayout.showUserVideo(MeetingMgr.myUserID());
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkVideoRenderView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 本地视频交还主界面；主界面不显示时关闭预览
		IMainActivity mainActivity = iMeetingApp.getInstance().getIMainActivity();
		if (mainActivity != null && mainActivity.getVideoViewController() != null)
			mainActivity.getVideoViewController().resumeVideoRender();
		// The main screen and the video list are redrawn before the preview is closed.
		VideoMgr.getInstance().refreshVideoList(true);
		m_PreviewLayout.closeUserVideo();
	}
}
