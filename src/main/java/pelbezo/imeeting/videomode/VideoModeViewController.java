/*
 * Builds a grid of VideoViewSingleVideoLayout tiles in the given container and fills them from
 * VideoMgr's video mode user list. checkVideoModeSwitch shows the grid when VideoMgr's sync tab is
 * 32887, closing VideoMgr's single video first. Otherwise it hides the grid and lets VideoMgr
 * display that video again. The tile count comes from the layout type, and refreshVideoList
 * rebuilds the tiles only when that count changes, then opens or closes each one. The constructor
 * registers this controller with VideoMgr and starts hidden.
 */
package pelbezo.imeeting.videomode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;

/**
 * The video mode grid: one tile per slot of VideoMgr's video list, as many as the layout holds,
 * laid out in equal rows. It is shown while the synced tab is the video tab (32887).
 */
public class VideoModeViewController {

	protected ViewGroup m_View = null;
	private List<VideoViewSingleVideoLayout> m_VideoLayouts = new ArrayList<VideoViewSingleVideoLayout>();
	private int m_nVideoModeShowType = 0;                       // 0 不显示，平板 3，手机 1
	private int m_nVideoModeLayout = VideoMgr.VM_TYPICAL_1B7STILE;

	public VideoModeViewController(ViewGroup container) {
		m_View = container;
		m_View.setVisibility(View.GONE);
		VideoMgr.getInstance().setVideoModeViewController(this);
	}

	public int getVideoModeShowType() {
		return m_nVideoModeShowType;
	}

	/**
	 * Only the bits under VM_TYPICAL_MASK choose the count; unknown types fall back to
	 * MAX_SHOWVIDEOUSERCOUNT.
	 */
	public int getVideoModeLayoutMaxCount(int nLayout) {
		switch (nLayout & VideoMgr.VM_TYPICAL_MASK) {
		case VideoMgr.VM_TYPICAL_22TILE:
			return 4;
		case VideoMgr.VM_TYPICAL_2B4STILE:
			return 6;
		case VideoMgr.VM_TYPICAL_FULLSCREEN:
			return 1;
		case VideoMgr.VM_TYPICAL_2KEY:
			return 2;
		case VideoMgr.VM_TYPICAL_1B7STILE:
			return 8;
		default:
			return VideoMgr.MAX_SHOWVIDEOUSERCOUNT;
		}
	}

	public void checkVideoModeSwitch() {
		boolean bShowList = VideoMgr.getInstance().getSyncTabID() == 32887;
		// An unchanged show type returns early, so switching tabs within the same mode does not
		// rebuild the tiles.
		int nShowType = bShowList ? (VPUtils.isPadDevice() ? 3 : 1) : 0;
		if (nShowType == m_nVideoModeShowType)
			return;

		if (bShowList)
			VideoMgr.getInstance().closeVideo();    // 单视频窗口让位于列表
		m_nVideoModeShowType = nShowType;
		checkViewStatus();
		refreshVideoList(true);
		// Runs only after refreshVideoList, with a count of 0, has closed every tile's renderer.
		if (!bShowList)
			VideoMgr.getInstance().displayVideo();
	}

	public void checkViewStatus() {
		m_View.setVisibility(m_nVideoModeShowType != 0 ? View.VISIBLE : View.GONE);
	}

	public void onVideoUserListChanged() {
		refreshVideoList(false);
	}

	public void onVideoLayoutBtnClicked(int nLayout) {
		m_nVideoModeLayout = nLayout;
		VideoMgr.getInstance().setVideoModeLayout(nLayout);
		refreshVideoList(true);
	}

	protected int getShowCount() {
		int nLayout = VideoMgr.getInstance().getVideoModeLayout();
		// A negative layout from VideoMgr means none is set, so the last clicked layout is used.
		return getVideoModeLayoutMaxCount(nLayout < 0 ? m_nVideoModeLayout : nLayout);
	}

	/**
	 * Shows each slot's user in its tile; with bForceOnlyVideoListInfoModify every tile is reopened,
	 * otherwise only the tiles whose user changed.
	 */
	public void refreshVideoList(boolean bForceOnlyVideoListInfoModify) {
		// Hidden mode gives 0 tiles, which tears the whole grid down.
		int nCount = m_nVideoModeShowType != 0 ? getShowCount() : 0;
		if (nCount != m_VideoLayouts.size())
			createVideoLayouts(nCount);

		List<Integer> videoUserList = VideoMgr.getInstance().getVideoModeUserList();
		for (int i = 0; i < m_VideoLayouts.size(); i++) {
			VideoViewSingleVideoLayout layout = m_VideoLayouts.get(i);
			// Slots beyond the end of the list get user 0 and are closed: with 8 tiles and 3
			// users, tiles 3 to 7 are emptied.
			int dwUserID = i < videoUserList.size() ? videoUserList.get(i) : 0;
			if (dwUserID == 0) {
				layout.closeUserVideo();
			} else if (bForceOnlyVideoListInfoModify || layout.getCurrentShowingUserID() != dwUserID) {
				// The name is set only when the video opened, so a failed tile stays empty and
				// nameless.
				if (layout.showUserVideo(dwUserID))
					layout.setVideoUserName(UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
			}
		}
	}

	private void createVideoLayouts(int nCount) {
		// Old tiles release their renderers before they are removed from the view.
		for (VideoViewSingleVideoLayout layout : m_VideoLayouts)
			layout.closeUserVideo();
		m_VideoLayouts.clear();
		m_View.removeAllViews();
		if (nCount == 0)
			return;

		LinearLayout rows = new LinearLayout(m_View.getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		m_View.addView(rows, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Columns are the rounded-up square root: 8 tiles give 3 columns in rows of 3, 3 and 2,
		// and 6 tiles give 2 full rows of 3.
		int nCols = (int) Math.ceil(Math.sqrt(nCount));
		LinearLayout row = null;
		for (int i = 0; i < nCount; i++) {
			if (i % nCols == 0) {
				row = new LinearLayout(m_View.getContext());
				// Rows split the height equally and tiles split each row's width, so a short last
				// row has wider tiles.
				rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
			VideoViewSingleVideoLayout layout = new VideoViewSingleVideoLayout(m_View.getContext());
			row.addView(layout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			m_VideoLayouts.add(layout);
		}
	}
}
