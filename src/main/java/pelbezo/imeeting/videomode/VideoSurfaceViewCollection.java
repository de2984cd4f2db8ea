/*
 * Keeps one renderer SurfaceView per remote user, created on first lookup and reused, while the
 * local user outside WRF-player mode uses the capture view of the local video engine.
 * showUserVideoInView moves a user's view into a container that sits inside a
 * VideoViewSingleVideoLayout, sizes it, and then starts drawing through the player manager, the
 * room or local capture. closeUserVideoRender detaches the view and stops the matching source, and
 * the bulk close methods and getRenderingVideoNum walk the same map. The m_bWrfPlayer flag, set by
 * setWrfPlayer, picks the player path or the meeting path in most methods. initOnCreate must run
 * before any remote view is created, because creation uses the stored activity.
 */
package pelbezo.imeeting.videomode;

import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import pelbezo.av.AVEngine;
import pelbezo.common.VPLog;
import pelbezo.imeeting.BeautyFunctionMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.VirtualBackgroundMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfPlayerAVMgr;

public class VideoSurfaceViewCollection {

	/**
	 * Pairs a user ID with its renderer view; the view may be set to null to force a new renderer
	 * on the next lookup while the entry itself stays in the map.
	 */
	private class UserSurfaceViewInfo {
		public int m_dwUserID = 0;
		SurfaceView m_SurfaceView = null;
	}

	private IMainActivity m_pIMainActivity = null;

	public void initOnCreate() {
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
	}

	boolean m_bWrfPlayer = false;
	/**
	 * Keyed by user ID. Entries are added on first lookup and never removed here, so the bulk
	 * close and count methods visit every user that was ever looked up.
	 */
	private Map<Integer, UserSurfaceViewInfo> m_RemoteViewInfoMap = new HashMap<>();

	/**
	 * Any ID other than the local user outside player mode gets a map entry on its first call, so
	 * even a plain lookup registers the user for later bulk closes.
	 */
	public SurfaceView getSurfaceViewForUserID(int dwUserID) {
		SurfaceView surfaceView = null;
		if (MeetingMgr.myUserID() == dwUserID && !m_bWrfPlayer) {
			surfaceView = VideoMgr.getInstance().getLocalVideoEngine().getCaptureSurfaceView();
		} else {
			if (m_RemoteViewInfoMap.containsKey(dwUserID)) {
				UserSurfaceViewInfo userSurfaceViewInfo = m_RemoteViewInfoMap.get(dwUserID);
				// A null view means a close-all with real close dropped it, so a new renderer is
				// built for the existing entry.
				if (userSurfaceViewInfo.m_SurfaceView == null) {
					userSurfaceViewInfo.m_SurfaceView = AVEngine.CreateRendererView(m_pIMainActivity.getActivity());
					userSurfaceViewInfo.m_SurfaceView.setBackgroundColor(Color.TRANSPARENT); // 透明背景
				}
				surfaceView = userSurfaceViewInfo.m_SurfaceView;
			} else {
				UserSurfaceViewInfo userSurfaceViewInfo = new UserSurfaceViewInfo();
				userSurfaceViewInfo.m_dwUserID = dwUserID;
				userSurfaceViewInfo.m_SurfaceView = AVEngine.CreateRendererView(m_pIMainActivity.getActivity());
				userSurfaceViewInfo.m_SurfaceView.setBackgroundColor(Color.TRANSPARENT); // 透明背景
				m_RemoteViewInfoMap.put(dwUserID, userSurfaceViewInfo);
				surfaceView = userSurfaceViewInfo.m_SurfaceView;
			}
		}
		return surfaceView;
	}

	/**
	 * viewParent is either a VideoViewSingleVideoLayout, which does the work itself, or a
	 * container whose direct parent is one. Returns false when neither holds, when no view is
	 * found, or when low-flow mode hides the user; true once drawing has started.
	 */
	public boolean showUserVideoInView(int dwUserID, View viewParent, int bgColor) { // =bkgndcolor
		if (viewParent instanceof VideoViewSingleVideoLayout) {
			return ((VideoViewSingleVideoLayout) viewParent).showUserVideo(dwUserID);
		}

		ViewParent vp = viewParent.getParent();
		if (vp == null)
			return false;
		ViewGroup vgParent = (ViewGroup) vp;
		if (!(vgParent instanceof VideoViewSingleVideoLayout)) {
			return false;
		}
		VideoViewSingleVideoLayout viewSingleVideoLayout = (VideoViewSingleVideoLayout) vgParent;

		SurfaceView surfaceView = getSurfaceViewForUserID(dwUserID);
		if (surfaceView == null)
			return false;

		VPLog.logI("showUserVideoInView dwUserID=%d, viewParent=%s", dwUserID, viewParent.toString());
		// In low-flow meeting mode only camera DS users and the local user are shown. The lookup
		// above has already created a map entry even when this returns false.
		if (!m_bWrfPlayer && VideoMgr.getInstance().getLowFlow())
		{
			if ((UserMgr.getInstance().IsCameraDSUser(dwUserID) == false)
				&& (MeetingMgr.myUserID() != dwUserID)) // 非视频用户 或 非自己
			{
				return false;
			}
		}

		// A view can have only one parent, so it is detached first. If its old grandparent is a
		// different single-video layout, that layout is told it no longer shows a user, so the two
		// layouts do not both claim it.
		if (surfaceView.getParent() != null) {
			ViewGroup viewParentOld = (ViewGroup) surfaceView.getParent();

			viewParentOld.removeView(surfaceView);

			if (viewParentOld.getParent() != null) {
				ViewGroup viewGrandParentOld = (ViewGroup) viewParentOld.getParent();

				if (viewGrandParentOld instanceof VideoViewSingleVideoLayout) {
					VideoViewSingleVideoLayout videoViewSingleVideoLayout = (VideoViewSingleVideoLayout) viewGrandParentOld;
					if (videoViewSingleVideoLayout != viewSingleVideoLayout) {
						VPLog.logI("showUserVideoInView dwUserID=%d, clearCurrentShowingUserID viewParentOld=%s  ",
								dwUserID,
								videoViewSingleVideoLayout.toString());
						videoViewSingleVideoLayout.clearCurrentShowingUserID();
					}
				}
			}
		}

		// The scale mode travels on the surface view's tag, and the container's tag points back to
		// the surface view it now holds.
		Integer mode = viewSingleVideoLayout.getScaleMode();
		surfaceView.setTag(mode);
		((ViewGroup) viewParent).setBackgroundColor(bgColor);
		((ViewGroup) viewParent).removeAllViews();
		((ViewGroup) viewParent).addView(surfaceView);
		viewParent.setTag(surfaceView);

		if (MeetingMgr.myUserID() == dwUserID && !m_bWrfPlayer) {
			// The cast assumes the container hands out LinearLayout params when the view is added.
			// A zero width or height means no size was ever set, so the local view fills the
			// container.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
			if (param.width == 0 || param.height == 0) {
				// 全屏
				param.leftMargin = 0; param.topMargin = 0; param.rightMargin = 0;  param.bottomMargin = 0;
				param.width = LinearLayout.LayoutParams.MATCH_PARENT; param.height = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			else
			{
				// center the local video inside the parent according to the scale mode
				Integer[] srcSize = new Integer[2];
				Integer[] bkgndSize = new Integer[2];
				Integer[] rendererSize = new Integer[2];
				srcSize[0] = VideoMgr.getInstance().getLocalVideoWidth();
				srcSize[1] = VideoMgr.getInstance().getLocalVideoHeight();
				bkgndSize[0] = viewParent.getWidth();
				bkgndSize[1] = viewParent.getHeight();
				rendererSize[0] = 0;
				rendererSize[1] = 0;
				// Example: a 640x480 source, a 1000x500 container and mode 0 give ratios 1.5625
				// and about 1.042, so the renderer is 666x500 with left and right margins of
				// (1000-666)/2 = 167 and top and bottom margins of 0.
				calcVideoSizeByScaleMode(srcSize, bkgndSize, rendererSize, mode);

				if (rendererSize[0] != 0 && rendererSize[1] != 0) {
					param.leftMargin = (bkgndSize[0] - rendererSize[0]) / 2;
					param.topMargin = (bkgndSize[1] - rendererSize[1]) / 2;
					param.rightMargin = (bkgndSize[0] - rendererSize[0]) / 2;
					param.bottomMargin = (bkgndSize[1] - rendererSize[1]) / 2;
					param.width = rendererSize[0];
					param.height = rendererSize[1];
				} else {
					param.leftMargin = 0;
					param.topMargin = 0;
					param.rightMargin = 0;
					param.bottomMargin = 0;
					param.width = LinearLayout.LayoutParams.MATCH_PARENT;
					param.height = LinearLayout.LayoutParams.MATCH_PARENT;
				}
			}
			surfaceView.setLayoutParams(param);
		}
		else { // 远程全屏，不用麻烦！?
			// Remote views take the container's current pixel size with zero left and top margins;
			// before layout that size is 0, so MATCH_PARENT is used instead.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
			param.leftMargin = 0;
			param.topMargin = 0;
			param.width = viewParent.getWidth();
			param.height = viewParent.getHeight();
			if (param.width == 0 || param.height == 0) {
				param.width = LinearLayout.LayoutParams.MATCH_PARENT;
				param.height = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			// In player mode a MATCH_PARENT result becomes a fixed 176x144, and the check below
			// does the same for any side of 5000 or more.
			if (m_bWrfPlayer && param.width == LinearLayout.LayoutParams.MATCH_PARENT && param.height == LinearLayout.LayoutParams.MATCH_PARENT) {
				param.width = 176; 	param.height = 144;
			}

			final int VAR_WIDTH_HEIGHT = 5000; // upper bound for a sane view size
			if (param.width >= VAR_WIDTH_HEIGHT  || param.height >= VAR_WIDTH_HEIGHT) {
				param.width = 176; 	param.height = 144;
			}
			surfaceView.setLayoutParams(param);
		}
		surfaceView.setVisibility(View.VISIBLE);
		viewParent.setVisibility(View.VISIBLE);

		// Drawing starts only after the view is attached and visible. For the local user, capture
		// always starts, but the room draws into the view only when virtual background permission
		// is nonzero or beauty is supported.
		if (m_bWrfPlayer) {
			WrfPlayerAVMgr.getInstance().displayVideoInView(dwUserID, surfaceView);
		} else {
			if (MeetingMgr.myUserID() == dwUserID) {
				VideoMgr.getInstance().getLocalVideoEngine().startVideoCapture();

				if (VirtualBackgroundMgr.getInstance().getVirtualBgPermission() != 0 || BeautyFunctionMgr.isSupport()) {
					MeetingMgr.getInstance().m_Room.displayVideoInView(dwUserID, surfaceView);
				}
			} else {
				MeetingMgr.getInstance().m_Room.displayVideoInView(dwUserID, surfaceView);
			}
		}

		return true;
	}

	public void setWrfPlayer(boolean bWrfPlayer) {
		m_bWrfPlayer = bWrfPlayer;
	}

	/**
	 * Writes the result into rendererSize. Mode 1 fills the whole background; other modes scale by
	 * the smaller ratio to keep the aspect. A source side of 0 or less falls back to the
	 * background size, so 0x0 with a 800x600 background yields 800x600.
	 */
	private void calcVideoSizeByScaleMode(Integer[] srcSize, Integer[] bkgndSize, Integer[] rendererSize, Integer mode) {
		int W = srcSize[0];
		int H = srcSize[1];

		if (W > 0 && H > 0) {
			int ww = bkgndSize[0];
			int hh = bkgndSize[1];
			float ratio1 = (float) ww / (float) W;
			float ratio2 = (float) hh / (float) H;
			float minRatio = ratio1 < ratio2 ? ratio1 : ratio2;
			if (mode != 1) // other modes keep the aspect ratio inside the background
			{
				ww = (int) (W * minRatio);
				hh = (int) (H * minRatio);
			}
			rendererSize[0] = ww;
			rendererSize[1] = hh;
		} else {
			rendererSize[0] = bkgndSize[0];
			rendererSize[1] = bkgndSize[1];
		}
	}

	/**
	 * A single-video layout closes its own video. Otherwise, a null viewParent closes the user
	 * wherever the view is attached, while a non-null one closes only when the view is its direct
	 * child.
	 */
	public void closeUserVideoRender(int dwUserID, View viewParent) {
		if (viewParent != null) {
			VPLog.logI("closeUserVideoRender dwUserID=%d, viewParent=%s", dwUserID, viewParent.toString());

			if (viewParent instanceof VideoViewSingleVideoLayout) {
				VideoViewSingleVideoLayout videoViewSingleVideoLayout = (VideoViewSingleVideoLayout) viewParent;
				videoViewSingleVideoLayout.getCurrentShowingUserID();
				videoViewSingleVideoLayout.closeUserVideo();
				return;
			}
		}
		else {
			VPLog.logI("closeUserVideoRender dwUserID=%d, viewParent=null", dwUserID);
		}

		// For a remote ID never seen before, this lookup creates a new entry and renderer before
		// the parent check.
		SurfaceView surfaceView = getSurfaceViewForUserID(dwUserID);
		if (surfaceView == null) {
			return;
		}

		ViewParent vpClose = surfaceView.getParent();
		if (viewParent != null && viewParent != vpClose) { // 并非在界面上显示的
			return;
		}

		if (surfaceView.getParent() != null) {
			((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
		}
		// The local user outside player mode stops camera capture; other users are closed in the
		// player manager or in the room, matching where showUserVideoInView started them.
		if (MeetingMgr.myUserID() == dwUserID && !m_bWrfPlayer) {
			VideoMgr.getInstance().getLocalVideoEngine().stopVideoCapture();
		} else {
			if (m_bWrfPlayer) {
				WrfPlayerAVMgr.getInstance().closeVideo(dwUserID);
			} else {
				MeetingMgr.getInstance().m_Room.closeVideo(dwUserID);
			}
		}
	}

	public void closeAllVideoRender() {
		closeAllVideoRender(false);
	}

	/**
	 * Closes every mapped user except server video users (the fake DS user in player mode). With
	 * bRealCloseSurfaceView the view is dropped so the next show builds a new renderer.
	 */
	public void closeAllVideoRender(boolean bRealCloseSurfaceView) {
		if (!m_bWrfPlayer) {
			for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
				if (UserMgr.getInstance().IsCameraDSUser(dwUserID)) // 服务器视频是另外的关闭逻辑（先不处理）
				{
					continue;
				}

				closeUserVideoRender(dwUserID, null);
				if (bRealCloseSurfaceView)
				{
					UserSurfaceViewInfo userSurfaceViewInfo = m_RemoteViewInfoMap.get(dwUserID);
					if (userSurfaceViewInfo != null)
					{
						userSurfaceViewInfo.m_SurfaceView = null;
					}
				}
			}

			// The local view is not in the map, so it is handled apart and closed only when it is
			// not in the video list.
			checkCloseMyself();
		} else {
			for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
				if (dwUserID == WrfPlayerAVMgr.m_iFakeDSUserID) // 服务器视频是另外的关闭逻辑（先不处理）
				{
					continue;
				}

				closeUserVideoRender(dwUserID, null);
				if (bRealCloseSurfaceView)
				{
					UserSurfaceViewInfo userSurfaceViewInfo = m_RemoteViewInfoMap.get(dwUserID);
					if (userSurfaceViewInfo != null)
					{
						userSurfaceViewInfo.m_SurfaceView = null;
					}
				}
			}
		}
	}

	/**
	 * Same as closeAllVideoRender(true), except that in meeting mode the local video is always
	 * closed, with no video-list check.
	 */
	public void closeAllVideoRender2() { // 实实在在关闭所有的dsvideo（包括自己的）
		if (!m_bWrfPlayer) {
			for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
				if (UserMgr.getInstance().IsCameraDSUser(dwUserID)) // 服务器视频是另外的关闭逻辑（先不处理）
				{
					continue;
				}

				closeUserVideoRender(dwUserID, null);

				UserSurfaceViewInfo userSurfaceViewInfo = m_RemoteViewInfoMap.get(dwUserID);
				if (userSurfaceViewInfo != null)
				{
					userSurfaceViewInfo.m_SurfaceView = null;
				}
			}

			// Passing the local ID makes closeUserVideoRender stop camera capture.
			closeUserVideoRender(MeetingMgr.myUserID(), null);
		} else {
			for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
				if (dwUserID == WrfPlayerAVMgr.m_iFakeDSUserID) // 服务器视频是另外的关闭逻辑（先不处理）
				{
					continue;
				}

				closeUserVideoRender(dwUserID, null);

				UserSurfaceViewInfo userSurfaceViewInfo = m_RemoteViewInfoMap.get(dwUserID);
				if (userSurfaceViewInfo != null)
				{
					userSurfaceViewInfo.m_SurfaceView = null;
				}
			}
		}
	}

	/**
	 * Player mode has no local capture to stop here.
	 */
	public void checkCloseMyself() {
		if (m_bWrfPlayer)
			return;

		if (!VideoMgr.getInstance().isShowInVideoList(MeetingMgr.myUserID())) {
			closeUserVideoRender(MeetingMgr.myUserID(), null);
		}
	}

	/**
	 * Counts the local capture view when capturing, attached and visible, plus each remote view
	 * that is attached and visible, skipping server video users as the close methods do.
	 */
	public int getRenderingVideoNum() {
		int iCount = 0;
		if (VideoMgr.getInstance().getLocalVideoEngine().isVideoCapture()) {
			SurfaceView surfaceView = VideoMgr.getInstance().getLocalVideoEngine().getCaptureSurfaceView();
			if (surfaceView != null && surfaceView.getParent() != null && surfaceView.getVisibility() == View.VISIBLE) {
				iCount++;
			}
		}

		for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
			if (m_bWrfPlayer) {
				if (dwUserID == WrfPlayerAVMgr.m_iFakeDSUserID) {
					continue;
				}
			} else {
				if (UserMgr.getInstance().IsCameraDSUser(dwUserID)) // 服务器视频是另外的关闭逻辑（先不处理）
				{
					continue;
				}
			}

			// The key came from this map and every stored value is a new object, so the get does
			// not return null here.
			UserSurfaceViewInfo userSurfaceViewInfo = m_RemoteViewInfoMap.get(dwUserID);
			if (userSurfaceViewInfo.m_SurfaceView != null && userSurfaceViewInfo.m_SurfaceView.getParent() != null
					&& userSurfaceViewInfo.m_SurfaceView.getVisibility() == View.VISIBLE) {
				iCount++;
			}
		}

		return iCount;
	}
}
