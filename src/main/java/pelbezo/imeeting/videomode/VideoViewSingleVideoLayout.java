/*
 * A frame that shows one user's video with the name over it. It remembers which user it shows, so
 * VideoMgr's surface collection can open that user's renderer in m_VideoFrame and later close it.
 * showUserVideo switches users by first closing the old render. closeUserVideo releases the
 * render, while clearCurrentShowingUserID only forgets the user and leaves the renderer alone. The
 * name label is hidden whenever the tile becomes empty and appears only through setVideoUserName.
 */
package pelbezo.imeeting.videomode;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import pelbezo.imeeting.R;
import pelbezo.imeeting.VideoMgr;

/**
 * One video tile. The renderer goes into m_VideoFrame, a LinearLayout as VideoSurfaceViewCollection
 * needs; the user's name is shown over its bottom left corner.
 */
public class VideoViewSingleVideoLayout extends FrameLayout {

	private LinearLayout m_VideoFrame = null;
	private TextView m_UserName = null;
	private int m_dwCurrentShowingUserID = 0;
	private Integer m_nScaleMode = 0;   // 1 拉伸，其它保持比例

	public VideoViewSingleVideoLayout(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.vp_bg_video));

		m_VideoFrame = new LinearLayout(context);
		addView(m_VideoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_UserName = new TextView(context);
		m_UserName.setTextColor(getResources().getColor(R.color.vp_text_light));
		m_UserName.setVisibility(GONE);
		addView(m_UserName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM));
	}

	/**
	 * A video that can't be shown here (low-flow mode...) leaves the tile empty.
	 */
	public boolean showUserVideo(int dwUserID) {
		// Switching to another user releases the previous user's renderer first; asking again for
		// the same user reopens it without closing.
		if (m_dwCurrentShowingUserID != 0 && m_dwCurrentShowingUserID != dwUserID)
			closeUserVideo();

		// User 0, or a render the collection refuses, empties the tile and returns false; the id
		// is stored only on success.
		if (dwUserID == 0 || !VideoMgr.getInstance().getVideoSurfaceViewCollection().showUserVideoInView(dwUserID,
				m_VideoFrame, getResources().getColor(R.color.vp_bg_video))) {
			closeUserVideo();
			return false;
		}
		m_dwCurrentShowingUserID = dwUserID;
		return true;
	}

	public void closeUserVideo() {
		// Only a tile that holds a user asks the collection to close; on an empty tile this just
		// hides the name.
		if (m_dwCurrentShowingUserID != 0)
			VideoMgr.getInstance().getVideoSurfaceViewCollection().closeUserVideoRender(m_dwCurrentShowingUserID,
					m_VideoFrame);
		m_dwCurrentShowingUserID = 0;
		m_UserName.setVisibility(GONE);
	}

	public int getCurrentShowingUserID() {
		return m_dwCurrentShowingUserID;
	}

	// 视频已被移到别的窗口显示
	public void clearCurrentShowingUserID() {
		m_dwCurrentShowingUserID = 0;
		m_UserName.setVisibility(GONE);
	}

	public Integer getScaleMode() {
		return m_nScaleMode;
	}

	public boolean IsVideoUserNameVisible() {
		return m_UserName.getVisibility() == VISIBLE;
	}

	public void setVideoUserName(String strName) {
		m_UserName.setText(strName);
		m_UserName.setVisibility(VISIBLE);
	}
}
