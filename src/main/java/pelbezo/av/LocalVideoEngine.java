/*
 * Starts and stops the local camera through the meeting's AV engine, deriving capture options from
 * stored preferences and global settings. It owns a VPPlayerMgr whose callbacks it answers.
 * initOnCreate must run first: it fetches the main activity and creates the player, which the
 * capture path checks to decide whether an IP camera or a media file supplies video instead of the
 * camera. The display rotation at start is remembered, so startVideoCapture restarts capture only
 * after the rotation changes. The callback methods route player events to the video, audio, user
 * and status managers for the local user.
 */
package pelbezo.av;

import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewParent;

import pelbezo.common.PermissionUtil;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.videomode.VideoViewSingleVideoLayout;
import pelbezo.vpagent.VPAgentMeetingMgr;

public class LocalVideoEngine implements VPPlayerMgrCallback {
	/**
	 * Camera index passed to the engine when the IP-camera stream the player is already running
	 * should be the video source.
	 */
	public final static int VP_MEDIA_CAMERA_INDEX = 9999;
	/**
	 * Preference key holding the camera index used when the player's media has video; read with -1
	 * as the default.
	 */
	public final static String VP_MEDIA_CAMERA_PRE_KEY = "preferCameraIndex";
	public final static String VP_MEDIA_CAMERA_NAME = "Media File";
	private IMainActivity m_pIMainActivity = null;
	private SurfaceView m_captureSurfaceView = null;
	public VPPlayerMgr m_netPlayerMgr = null;
	/**
	 * Display rotation in degrees at the last capture start; -1 means capture was never started or
	 * was stopped, so any real rotation counts as changed.
	 */
	private int m_iCameraRotate = -1;
	private boolean m_isVideoCapture = false;

	public LocalVideoEngine() {

	}

	public void initOnCreate() {
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		m_iCameraRotate = -1;
		m_captureSurfaceView = null;

		m_netPlayerMgr = new VPPlayerMgr();
		m_netPlayerMgr.setCallback(this);
	}

	public int getCameraType() {
		return iMeetingApp.getInstance().getpreint("cameraType", 0);
	}

	/**
	 * The stored HD choice is forced to 0 when high video quality is off or the user is a
	 * mini-class attendee.
	 */
	public int getCameraHDType() {
		int confCameraHDType = iMeetingApp.getInstance().getpreint("cameraHDType", 0);
		if (!GlobalSetting.getInstance().m_bHighVideoQuality
				|| UserMgr.getInstance().isMiniClassAttendee().booleanValue()) {
			confCameraHDType = 0;
		}
		return confCameraHDType;
	}

	public int getCameraLED() {
		return iMeetingApp.getInstance().getpreint("cameraLED", 0);
	}

	/**
	 * The preference defaults to 1 (on). It is returned as stored when VPAgentMeetingMgr reports
	 * isiVPVideoOriCamera; on a TV device without H.264 hardware the result is false.
	 */
	public boolean getH264Hw() {
		boolean confH264Hw = (iMeetingApp.getInstance().getpreint("useH264Hw", 1) > 0);
		if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
			return confH264Hw;
		}
		if (VPUtils.isTVDevice() && VPUtils.isTVDeviceHasH264HW() == false) {
			// 不支持HW，函数内直接返回false
			return false;
		}
		return confH264Hw;
	}

	/**
	 * Same gating as getH264Hw, including the H.264 hardware check on TV devices;
	 * startVideoCapture2 also drops H.265 when hardware H.264 is off.
	 */
	public boolean getH265() {
		boolean confH265 = (iMeetingApp.getInstance().getpreint("useH265", 1) > 0);
		if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
			return confH265;
		}
		if (VPUtils.isTVDevice() && VPUtils.isTVDeviceHasH264HW() == false) {
			// 不支持HW，函数内直接返回false
			return false;
		}
		return confH265;
	}

	/**
	 * Maps Surface.ROTATION_* to degrees, for example ROTATION_90 gives 90; returns 0 when there
	 * is no main activity.
	 */
	private int getDispalyRotation() {
		int nRotation = 0;
		if (iMeetingApp.getInstance().getMainActivity() != null) {
			Display display = iMeetingApp.getInstance().getMainActivity().getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();
			if (rotation == Surface.ROTATION_0) {
				nRotation = 0;
			} else if (rotation == Surface.ROTATION_90) {
				nRotation = 90;
			} else if (rotation == Surface.ROTATION_180) {
				nRotation = 180;
			} else if (rotation == Surface.ROTATION_270) {
				nRotation = 270;
			}
		}
		return nRotation;
	}

	public boolean isVideoCapture() {
		return m_isVideoCapture;
	}

	/**
	 * Starts capture when idle; while capturing, it restarts only if the display has rotated since
	 * the last start, because the rotation is passed to the engine at start.
	 */
	public void startVideoCapture() {
		if (!m_isVideoCapture) {
			startVideoCapture2();
		} else {
			if (isCameraRotationChanged()) {
				startVideoCapture2();
			}
		}
	}

	/**
	 * Returns the engine result, 0 on success; it also returns 0 without starting the engine in
	 * isiVPVideoOriCamera mode or when an IP-camera stream has to be opened first.
	 */
	private int startVideoCapture2() {
		if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
			return 0;
		}
		int confCameraType = getCameraType();
		int confCameraHDType = getCameraHDType();
		int confCameraLED = getCameraLED();
		boolean confH264Hw = getH264Hw();
		boolean confH265 = getH265();
		// H.265 needs hardware H.264 and is also off when H.264-only is set; for example
		// useH264Hw=0 with useH265=1 gives confH265=false.
		if (confH264Hw == false) {
			confH265 = false;
		}
		if (GlobalSetting.getInstance().m_bH264Only) {
			confH265 = false;
		}

		boolean bFrontCamera = true;
		int nCameraHDMode = 0;
		boolean bCameraLED = false;

		if (confCameraType == 1) {
			bFrontCamera = false;
		}
		// HD mode 0 means off; otherwise the global mode is shifted up by one so it never reads as
		// 0, for example m_nVideoHDMode 1 gives 2.
		if (confCameraHDType == 0) {
			nCameraHDMode = 0;
		} else {
			nCameraHDMode = GlobalSetting.getInstance().m_nVideoHDMode + 1;
		}
		if (confCameraLED == 1) {
			bCameraLED = true;
		}
		// -1 leaves the camera choice to the engine; it is replaced for a running IP camera or a
		// media file with video.
		int iPreferCameraIndex = -1;
		m_iCameraRotate = getDispalyRotation();

		if (m_netPlayerMgr != null) {
			// When an IP camera is configured, a player already streaming the same URL with the
			// same decoder choice is reused through VP_MEDIA_CAMERA_INDEX; otherwise the stream is
			// opened and the method returns without starting the engine.
			if (IPCameraMgr.getInstance().queryConfigUsing()) {
				m_netPlayerMgr.setIsHDMode(nCameraHDMode);
				// 如果当前播放为网络流，则比较是否相同
				if ((m_netPlayerMgr.getPlayerState() != VPPlayerMgr.VPPlayerStateNone
						&& m_netPlayerMgr.getPlayerState() != VPPlayerMgr.VPPlayerStateStopped)
						&& (m_netPlayerMgr.getCurrentMediaUrl().compareToIgnoreCase(IPCameraMgr.getInstance().queryIPConfigFullUrl()) == 0)
						&& (m_netPlayerMgr.isUseMediaCodec() == confH264Hw)) {
					iPreferCameraIndex = VP_MEDIA_CAMERA_INDEX;
				} else {
					m_netPlayerMgr.openIPCamera(IPCameraMgr.getInstance().queryIPConfigFullUrl(),
							IPCameraMgr.getInstance().queryConfigAudio(), confH264Hw, 0);
					return 0;
				}
			} else if (m_netPlayerMgr.isMediaHasVideo()) {
				iPreferCameraIndex = iMeetingApp.getInstance().getpreint(VP_MEDIA_CAMERA_PRE_KEY, -1);
			}
		}
		int nVideoUseage = 0;
		int nRet = MeetingMgr.getInstance().m_avEngine.StartVideoCaptureExt(iPreferCameraIndex, m_iCameraRotate,
				bFrontCamera, nCameraHDMode, bCameraLED, confH264Hw, confH265); // 启动本地视频
		VPLog.logI(
				"m_avEngine.StartVideoCapture nRet=%d iPreferCameraIndex=%d bFrontCamera=%b confCameraHDType=%d confH264Hw=%b confH265=%b nVideoUseage=%d",
				nRet, iPreferCameraIndex, bFrontCamera, confCameraHDType, confH264Hw, confH265, nVideoUseage);
		// Only a zero result marks capture as running, and the video size check is scheduled only
		// in that case.
		m_isVideoCapture = (nRet == 0);
		if (m_isVideoCapture) {
			VideoMgr.getInstance().checkVideo2SizeDelayed();
		}
		// Resets the local video half a second later whether or not capture started; the Handler
		// posts to the looper of the calling thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				AVControlClientMgr.getInstance().ResetMyVideo(true);
			}
		}, 500);
		return nRet;
	}

	public void stopVideoCapture() {
		if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
			return;
		}
		m_isVideoCapture = false;
		// Clearing the rotation to -1 keeps a stale rotation from suppressing the next restart.
		m_iCameraRotate = -1;

		MeetingMgr.getInstance().m_avEngine.StopVideoCapture();
		VPLog.logI("m_avEngine.StopVideoCapture");
	}

	// 屏幕改变旋转的时候需要重新启动摄像头
	public boolean isCameraRotationChanged() {
		if (m_iCameraRotate != getDispalyRotation()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the engine's capture view once and caches it; returns null while initOnCreate has
	 * not found a main activity.
	 */
	public SurfaceView getCaptureSurfaceView() {
		if (m_captureSurfaceView != null) {
			return m_captureSurfaceView;
		}
		if (m_pIMainActivity != null) {
			m_captureSurfaceView = AVEngine.CreateCaptureView(m_pIMainActivity.getActivity());
			m_captureSurfaceView.setBackgroundColor(0);
			return m_captureSurfaceView;
		} else {
			return null;
		}
	}

	/**
	 * Reopens the local video only when the capture view sits in a frame directly inside a
	 * VideoViewSingleVideoLayout; the user name label is restored if it was visible before
	 * closing.
	 */
	public boolean restartCapture() {
		if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
			return false;
		}
		if (m_captureSurfaceView == null) {
			return false;
		}
		ViewParent pCameraframe = m_captureSurfaceView.getParent();
		if (pCameraframe == null) {
			return false;
		}
		ViewParent pVideoLayout = pCameraframe.getParent();
		if (pVideoLayout == null) {
			return false;
		}
		if (!(pVideoLayout instanceof VideoViewSingleVideoLayout)) {
			return false;
		}
		VideoViewSingleVideoLayout pSingleVideoLayout = (VideoViewSingleVideoLayout) pVideoLayout;
		boolean bShowName = pSingleVideoLayout.IsVideoUserNameVisible();
		pSingleVideoLayout.closeUserVideo();
		boolean bOper = pSingleVideoLayout.showUserVideo(MeetingMgr.myUserID());
		if (bShowName) {
			pSingleVideoLayout.setVideoUserName(
					UserMgr.getInstance().getUserNickNameByUserID(MeetingMgr.myUserID()));
		}
		return bOper;
	}

	// VPPlayerMgrCallback
	@Override
	public void playerOnPrepared() {
	}

	@Override
	public void playerOnPlayFinished(boolean bFailed) {
	}

	@Override
	public int playerGetUserID() {
		return MeetingMgr.myUserID();
	}

	@Override
	public boolean playerHasUserVideoToAllStatus() {
		return UserStatusMgr.getInstance().hasUserVideoToAllStatus();
	}

	@Override
	public void playerStartVideoCapture() {
		startVideoCapture();
	}

	@Override
	public AVEngine playeGetCurrAVEngine() {
		return iMeetingApp.getInstance().getCurrAVEngine();
	}

	@Override
	public void playerOnCameraBtn() {
		// When the on-me handler does not take the click, it falls back to the camera toggle for
		// the local user, but not for users isAttendee2 reports.
		if (!VideoMgr.getInstance().onCameraButtonClickedOnMe()) {
			if (UserMgr.getInstance().isAttendee2()) {
				return;
			}
			VideoMgr.getInstance().onCameraButtonClicked(MeetingMgr.myUserID());
		}
	}

	@Override
	public void playerOnMicButtonClicked() {
		// The mic click is forwarded only when the local user does not have status 1.
		if (!UserStatusMgr.getInstance().hasUserStatus(MeetingMgr.myUserID(), 1)) {
			AudioMgr.getInstance().onMicButtonClicked(0);
		}
	}

	@Override
	public void playerCheckVideoInstall(boolean bInstall) {
		// On install, status 4 is enabled only when logged in and the local video state is unknown
		// or uninstalled; otherwise, while logged in, statuses 4 and 2 are disabled if camera
		// permission is missing.
		if (bInstall) {
			UserMgr.UserMediaState state = UserMgr.getInstance().getVideoState(MeetingMgr.myUserID());
			boolean needInstall = false;
			if (state == UserMgr.UserMediaState.STATE_UNKNOWN || state == UserMgr.UserMediaState.STATE_UNINSTALLED) {
				needInstall = true;
			}
			if (MeetingMgr.getInstance().isMeetingLogined() && needInstall) {
				UserStatusMgr.getInstance().enableMyStatus(4);
			}
		} else {
			if (MeetingMgr.getInstance().isMeetingLogined()) {
				if (!PermissionUtil.getCameraPermissionResult()) {
					UserStatusMgr.getInstance().disableMyStatus(4);
					UserStatusMgr.getInstance().disableMyStatus(2);
				}
			}
		}
	}
}
