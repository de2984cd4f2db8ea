/*
 * Central video state for a meeting client, kept in one eagerly built singleton that SyncMgr calls
 * back through its window-status and broadcast interfaces. Synced window parameters (D-FBAR, VM,
 * VM_SYNC, Sync2Video, VMAX) are parsed into nine-slot user lists and used to pick which remote or
 * local video the single-view UI shows. A presenter also keeps its own nine-slot allocation list,
 * which syncVideoSend and syncVideoSend2 publish back through SyncMgr for other clients. Camera
 * buttons and remote open or close requests change own status bits and transmission, or send event
 * messages to other users. startInital must run before a meeting so the instance registers with
 * SyncMgr, and leaveMeeting unregisters it; myInit resets the shared per-meeting state between
 * them.
 */
package pelbezo.imeeting;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

import pelbezo.av.AVControlClientMgr;
import pelbezo.av.AVEngine;
import pelbezo.av.CameraUserMgr;
import pelbezo.av.LocalVideoEngine;
import pelbezo.common.PermissionUtil;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.imeeting.videomode.VideoModeViewController;
import pelbezo.imeeting.videomode.VideoSurfaceViewCollection;
import pelbezo.imeeting.viewcontroller.TeacherMainViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.vpagent.VPAgentMeetingMgr;

/**
 * Both SyncMgr listener roles are implemented by the single instance, so every callback reads and
 * writes the same slot lists and show status.
 */
public class VideoMgr implements SyncMgr.IWindowSync, SyncMgr.IMsgStation {
	/**
	 * Built at class load, so the constructor's myInit and LocalVideoEngine setup run before any
	 * caller can reach getInstance.
	 */
	private static VideoMgr _instance = new VideoMgr();
	/**
	 * Values of m_nShowVideoStatus; REMOTE is set only by displayVideo, LOCAL only by
	 * showLocalVideoView, and NONE by clearShowVideoStatus or by hiding the local view.
	 */
	public static final int SHOW_VIDEO_NONE = 0;
	public static final int SHOW_VIDEO_REMOTE = 1;
	public static final int SHOW_VIDEO_LOCAL = 2;
	/**
	 * Read by many branches, for example closeVideo and onCameraButtonClicked2, to decide whether
	 * the local view, a remote view or nothing is on screen.
	 */
	private int m_nShowVideoStatus = SHOW_VIDEO_NONE;
	/**
	 * The remote user whose video is displayed, or 0; only displayVideo assigns a nonzero value,
	 * and clearShowVideoStatus sets it back to 0.
	 */
	private int m_CurrentShowVideoUserID = 0;

	/**
	 * Only sizes reported for m_CurrentShowVideoUserID are stored here, and they are zeroed
	 * whenever displayVideo switches away from the previous user.
	 */
	private int m_RemoteVideoWidth = 0;
	private int m_RemoteVideoHeight = 0;

	private int m_LocalVideoWidth = 0;
	private int m_LocalVideoHeight = 0;
	/**
	 * A Configuration.orientation value captured when setLocalVideoSize runs with a main activity
	 * present; it stays 0 until then.
	 */
	private int m_LocalVideoOrientation = 0;
	
	/**
	 * Tick time recorded by onReconnect when own video was showing; nonzero means "reopen after
	 * reconnect", and onLoginOKDelay and setNotNeedCheckCameraPermission honour it within 60
	 * seconds for non-role-4 users.
	 */
	private long m_ullLastLocalVideoViewShoweTime = 0;
	/**
	 * Shared 500 ms debounce stamp for onCameraButtonClickedOnMe, onCameraButtonClicked and
	 * onCameraButtonClicked2 with preventRepeat, so a click through one path also blocks the
	 * others briefly.
	 */
	private long m_ullLastVideoButtonClickedTime = 0;
	/**
	 * Set by onRequestCloseVideo; for 1500 ms afterwards getShowVideoUserID returns 0 instead of
	 * the own ID, and each open request clears it before opening.
	 */
	private long m_ullLastRequestCloseVideoTime = 0;
	
	/**
	 * Length of all three slot lists; parsed positions outside 0..8 are dropped rather than
	 * growing any list.
	 */
	public final static int MAX_SHOWVIDEOUSERCOUNT = 9;
	private boolean m_bLocalUIInVideoMode = false;
	
	/**
	 * Layout number sent as the VM and VM_SYNC status by syncVideoSend2 when not in teacher phone
	 * mode; only setVideoModeLayout and myInit change it.
	 */
	private int m_nVideoModeLayout = VM_TYPICAL_1B7STILE;

	public static final int VM_TYPICAL_22TILE = 0;               // 2x2
	public static final int VM_TYPICAL_33TILE = 1;               // 3x3
	public static final int VM_TYPICAL_44TILE = 2;               // 4x4
	public static final int VM_TYPICAL_HKEY = 3;
	public static final int VM_TYPICAL_LKEY = 4;
	public static final int VM_TYPICAL_2B4STILE = 5;             // 2大4小
	public static final int VM_TYPICAL_FULLSCREEN = 6;           // 全屏
	public static final int VM_TYPICAL_2KEY = 7;
	public static final int VM_TYPICAL_1B7STILE = 8;             // 1大7小

	public static final int VM_TYPICAL_MASK = 0x7fff;
	public static final int VM_CUSTOM_MASK = 0x8000;
	
	/**
	 * TYPE_FORCE_OPEN makes onCameraButtonClicked2 treat a remote user as disabled, so an open
	 * request is sent whatever state that user reports; the other types take the normal toggle.
	 */
	public final static int TYPE_SWITCH = 1;
	public final static int TYPE_FORCE_OPEN = 2;
	public final static int TYPE_FORCE_CLOSE = 3;
	
	public static final int VQL_NODEF = 0;
	public static final int VQL_LOW = 1;
	public static final int VQL_MEDIUM = 2;
	public static final int VQL_HIGH = 3;
	public static final int VQL_EXTRAHIGH = 4;
	
	/**
	 * Slot-indexed user IDs exactly as parsed from the synced layout, including offline users; 0
	 * marks an empty slot.
	 */
	private List<Integer> m_VideoUserList = new ArrayList<>();
	/**
	 * Same slots as m_VideoUserList but filled only for users who are online and have status bit 2
	 * or hold an allocated slot; getVideoModeUserList hands out this very list.
	 */
	private List<Integer> m_VideoUserListOnline = new ArrayList<>();
	/**
	 * Presenter-owned allocation of up to nine users, kept at nine entries with 0 for free slots;
	 * non-presenters never change it because allocLocalVideoPos and removeLocalVideoPos return
	 * early for them.
	 */
	private List<Integer> m_VideoUserAllocList = new ArrayList<>();
	
	/**
	 * Replaced on every myInit; the previous collection's renders are closed first so no surface
	 * keeps drawing into a discarded collection.
	 */
	private VideoSurfaceViewCollection m_VideoSurfaceViewCollection = null;
	
	/**
	 * Controller used only by delayResetLocalCamera and the single-view branch of
	 * checkNeedResumeAllVideoRenders.
	 */
	private VideoViewController m_VideoViewController = null;
	/**
	 * At most one of these two controllers is set at a time, because each setter nulls the other;
	 * the forwarding methods below call whichever is non-null.
	 */
	private VideoModeViewController m_VideoModeViewController = null;
	private TeacherMainViewController m_TeacherMainViewController = null;
	
	private LocalVideoEngine m_LocalVideoEngine;

	public static final int LAYOUTTYPE_PORTRAIT = 1;
	public static final int LAYOUTTYPE_LANDSCAPE = 2;
	
	/**
	 * Snapshot taken by cacheLowFlow so isLowFlowChangedSinceCache can report a later change of
	 * the low-flow preference.
	 */
	private boolean m_bCachedLowFlow = false;
	
	/**
	 * Mini-class camera state: 1 after openSelfVideo2(true) or after the teacher cancels a shared
	 * video, 2 after a normal open promotes it, 0 after the user closes it; only leaveMeeting and
	 * those paths change it, not myInit.
	 */
	private int m_nMiniClassOpenMyVideoStatus = 0;
	
	/**
	 * Compared with MeetingMgr.getRoomDateVer in isNeedRequestOpenCamera; rooms reporting a
	 * smaller value skip the permission request flow.
	 */
	public static final int MIN_OPENREQUEST_SERVER_VERSION = 20220607;
	
	/**
	 * Fallback maximised user for getNeedMaxVideoMaxUserID when the VMAX parameter is empty;
	 * cleared by myInit.
	 */
	private int m_nFullScreenUserID = 0;
	
	/**
	 * Out-of-range indices on either side make this a silent no-op, for example swap(0, 9) on the
	 * nine-slot list; the online list and controllers are not updated here.
	 */
	public void swapVideoUserList(int first,int second)
	{
		if ((first < 0) || (first >= m_VideoUserList.size()) )
			return;
		if ((second < 0) || (second >= m_VideoUserList.size()) )
			return;
		Integer  iTemp;		
		iTemp = m_VideoUserList.get(first);
		m_VideoUserList.set(first,m_VideoUserList.get(second));
		m_VideoUserList.set(second, iTemp);
	}
	
	/**
	 * Swaps only m_VideoUserListOnline, leaving m_VideoUserList in its old order; the same bounds
	 * rule applies.
	 */
	public void swapVideoUserListOnLine(int first,int second)
	{
		if ((first < 0) || (first >= m_VideoUserListOnline.size()) )
			return;
		if ((second < 0) || (second >= m_VideoUserListOnline.size()) )
			return;
		Integer  iTemp;
		iTemp = m_VideoUserListOnline.get(first);
		m_VideoUserListOnline.set(first,m_VideoUserListOnline.get(second));
		m_VideoUserListOnline.set(second, iTemp);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
	 * the delayed send runs on that thread.
	 */
	Handler m_syncVideoSendHandler = new Handler();
	Runnable m_syncVideoSendRunnable = new Runnable() {
		@Override
		public void run() {
			syncVideoSend2();
		}
	};

	/**
	 * Time of the last real send by syncVideoSend2; syncVideoSend uses it to choose an immediate
	 * send or a one-second delay.
	 */
	private long m_ullLastSyncVideoSendTime = 0;
	
	/**
	 * Set when the preview closes; checkNeedResumeAllVideoRenders forces a render resume if it
	 * runs within 5000 ms of this time and then clears it.
	 */
	private long m_uLastCloseSelfVideoForPreviewTime = 0;
	
	/**
	 * Baselines for change detection in checkNeedResumeAllVideoRenders; a difference from the
	 * current hardware-decode or OpenGL ES 2 setting triggers a full render resume.
	 */
	private boolean m_bLastUseH264Hw = true;
	private boolean m_buseOpenGLES2 = true;

	/**
	 * myInit runs before the engine exists, which is fine because myInit does not touch
	 * m_LocalVideoEngine.
	 */
	private VideoMgr() {
		myInit();
		m_LocalVideoEngine = new LocalVideoEngine();
		m_LocalVideoEngine.initOnCreate();
	}

	public static VideoMgr getInstance() {
		return _instance;
	}

	/**
	 * Resets per-meeting fields and slot lists; it leaves the controllers,
	 * m_nMiniClassOpenMyVideoStatus, the low-flow cache and the preview-close time untouched,
	 * which callers such as onReconnect rely on.
	 */
	private void myInit() {
		
		m_nFullScreenUserID = 0;
		
		m_ullLastSyncVideoSendTime = 0;
		m_ullLastLocalVideoViewShoweTime = 0;
		m_ullLastRequestCloseVideoTime = 0;
		
		m_nShowVideoStatus = SHOW_VIDEO_NONE;
		m_CurrentShowVideoUserID = 0;
		m_RemoteVideoWidth = 0;
		m_RemoteVideoHeight = 0;

		m_LocalVideoWidth = 0;
		m_LocalVideoHeight = 0;
		m_LocalVideoOrientation = 0;

		m_ullLastVideoButtonClickedTime = 0;
		m_nVideoModeLayout = VM_TYPICAL_1B7STILE;
		
		// Refilled to exactly nine zeros so allocLocalVideoPos can always find slot indexes 0..8
		// and use 0 as the free marker.
		m_VideoUserAllocList.clear();
		for (int i = 0; i < MAX_SHOWVIDEOUSERCOUNT; i++)
			m_VideoUserAllocList.add(0);
		
		// Both lists are left empty, not padded, so getVideoModeUserList can return an empty list
		// until phraseVideoUserList1 next runs and refills them to nine entries.
		m_VideoUserList.clear();
		m_VideoUserListOnline.clear();
		
		// The old collection is only present after the first call; its renders are stopped before
		// the reference is replaced.
		if (m_VideoSurfaceViewCollection != null) 
			m_VideoSurfaceViewCollection.closeAllVideoRender2();
		
		m_VideoSurfaceViewCollection = new VideoSurfaceViewCollection();
		m_VideoSurfaceViewCollection.initOnCreate();
	}

	public boolean getH264Hw() {
		return getLocalVideoEngine().getH264Hw();
	}
	
	/**
	 * Order matters: reset state, capture the render-setting baselines, build a fresh
	 * LocalVideoEngine, then register so SyncMgr callbacks see the new state.
	 */
	public void startInital() {
		myInit();
		
		m_buseOpenGLES2 = AVEngine.useOpenGLES2();
		// This reads the hardware-decode flag from the engine that exists before the replacement
		// on the next lines.
		m_bLastUseH264Hw = getH264Hw();
		
		m_LocalVideoEngine = new LocalVideoEngine();
		m_LocalVideoEngine.initOnCreate();
		SyncMgr.getInstance().registerWindowSync(this);
		SyncMgr.getInstance().registerMsgStation(this);
	}	

	/**
	 * The net player is told first, while the engine is still reachable; the reset and
	 * unregistration then stop further SyncMgr callbacks for this meeting.
	 */
	public void leaveMeeting() {
		if (getLocalVideoEngine() != null)
		{
			if (getLocalVideoEngine().m_netPlayerMgr != null)
				getLocalVideoEngine().m_netPlayerMgr.leaveMeeting();
		}
		
		myInit();
		m_nMiniClassOpenMyVideoStatus = 0;
		
		SyncMgr.getInstance().unRegisterMsgStation(this);
		SyncMgr.getInstance().unRegisterWindowSync(this);
	}
	
	public LocalVideoEngine getLocalVideoEngine() {
		return m_LocalVideoEngine;
	}
	
	@Override
	public void onChairManChange(boolean bChairMan) {
	}
	
	public VideoSurfaceViewCollection getVideoSurfaceViewCollection() {
		return m_VideoSurfaceViewCollection;
	}
	
	// 判断当前显示视频的用户是否在线且视频存在
	public boolean isRemoteVideoOpen() {
		boolean bVideoOpen = false;
		// getShowVideoUserID may resolve to the own ID or to 0, so this can report the local user
		// or return false when nothing is targeted.
		int dwUserID = getShowVideoUserID();
		if (UserStatusMgr.getInstance().hasUserStatus(dwUserID, 2)
				&& UserMgr.getInstance().isUserOnline(dwUserID)) {
			bVideoOpen = true;
		}

		return bVideoOpen;
	}

	// 获取当前视频显示状态
	public int getShowVideoStatus() {
		return m_nShowVideoStatus;
	}
	
	// 清除显示视频状态
	public void clearShowVideoStatus()
	{
		// Only the show fields and the controller's local flag are reset; views and renders stay
		// as they are, so callers that need them hidden do that themselves.
		VPLog.logI("clearShowVideoStatus m_CurrentShowVideoUserID=%d m_nShowVideoStatus=%d",m_CurrentShowVideoUserID,m_nShowVideoStatus);
		m_CurrentShowVideoUserID = 0;
		m_nShowVideoStatus = SHOW_VIDEO_NONE;
		IMainActivity iMainActivity = iMeetingApp.getInstance().getIMainActivity();
		if ( iMainActivity != null ) {
			VideoViewController videoViewController = iMainActivity.getVideoViewController();
			if ( videoViewController != null ) {
				videoViewController.setShowLocalVideoFlag(false);
			}
		}
	}
	
	/**
	 * Logs only real transitions but always stores the value, so repeated calls are harmless.
	 */
	private void setShowVideoStatus(int status) {
		if (m_nShowVideoStatus != status) {
			VPLog.logI("m_nShowVideoStatus changed from %d to %d",m_nShowVideoStatus,status);
		}

		m_nShowVideoStatus = status;
	}

	/**
	 * Dispatches SyncMgr broadcasts by message code; code 13 carries a
	 * UserStatusMgr.UserStatusChange in objParam, and codes 1, 2, 3 and 11 use only dwUserID.
	 */
	@Override
	public void onBroadMessage(int dwMsg, int dwUserID, long lParam,
			Object objParam) {
		if (dwMsg == 13) { // 用户状态变化
			UserStatusMgr.UserStatusChange usc = (UserStatusMgr.UserStatusChange) objParam;
			// Each flag tests one status bit in the new or old word; for example old 2, new 0
			// gives bNewVideoClose and bNewVideoStop true, while old 0, new 2 gives bNewVideoStart
			// true and bNewVideoStop false.
			boolean bNewMiniClassAppOpen = (usc.dwStatus & 0x400000) == 0x400000 ? true
					: false;
			boolean bOldMiniClassAppOpen = (usc.dwOldStatus & 0x400000) == 0x400000 ? true
					: false;
			boolean bNewWebcamInstalled = (usc.dwStatus & 4) == 4 ? true
					: false;
			boolean bOldWebcamInstalled = (usc.dwOldStatus & 4) == 4 ? true
					: false;
			boolean bNewVideoOpen = (usc.dwStatus & 2) == 2 ? true
					: false;
			boolean bOldVideoOpen = (usc.dwOldStatus & 2) == 2 ? true
					: false;
			boolean bNewVideoClose = ((usc.dwStatus & 2) == 0)
					&& ((usc.dwOldStatus & 2) > 0) ? true
					: false;
			// bNewVideoStop is true whenever bit 2 is clear in the new word, even if it was
			// already clear, whereas bNewVideoClose needs a real 2-to-0 change.
			boolean bNewVideoStart = false, bNewVideoStop = false;
			if ((usc.dwStatus & 2) > 0) {
				bNewVideoStart = (usc.dwOldStatus & 2) == 0;
				bNewVideoStop = false;
			} else {
				bNewVideoStart = false;
				bNewVideoStop = true;
			}

			// On a close, the displayed video is closed if it belongs to this user, or if the
			// local view is up and the user is the local user; the slot is then freed and any
			// desktop-share video for the user is checked.
			if (bNewVideoClose) {
				if ((dwUserID == m_CurrentShowVideoUserID)
						|| ((m_nShowVideoStatus == SHOW_VIDEO_LOCAL) && (dwUserID == MeetingMgr
								.myUserID())))
					closeVideo();

				if ( isShowInVideoList(dwUserID) )
					phraseVideoUserList();
				removeLocalVideoPos(dwUserID);
				DesktopShareMgr.getInstance().checkCloseDSVideo(dwUserID);
			}
			// Runs for every status change that leaves bit 2 set, not only for new starts, so
			// displays and lists refresh after unrelated bit changes too.
			if (MeetingMgr.getInstance().isMeetingLogined() && !bNewVideoStop) {
				if (dwUserID == getShowVideoUserID()) //打开了视频
					displayVideo();
				
				if ( isShowInVideoList(dwUserID) )
					phraseVideoUserList();

				// Outside the agent camera mode the desktop-share video is rechecked; in that mode
				// the list is reparsed again instead.
				if (!VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
					DesktopShareMgr.getInstance().checkOpenDSVideo(dwUserID);
				}
				else
					phraseVideoUserList();
				
			}
							
			// Only managers or assisters publish, and only when a newly started user already holds
			// an allocated slot or when any video closed; syncVideoSend coalesces bursts.
			if ((MeetingMgr.getInstance().isMeetingLogined())
					&& (UserMgr.getInstance().isManagerOrAssister())
					&& ((bNewVideoStart && inLocalVideoPos(dwUserID)) || bNewVideoClose)) {
				syncVideoSend();
			}
			
			// 通知自己摄像头状态
			if (dwUserID == MeetingMgr.myUserID()) {
				// Tips appear only for the local user's own transitions, so remote status changes
				// stay silent here.
				if ( bNewVideoClose ) {
					iMeetingApp.getInstance().showAppTips("你的摄像头已关闭");
				}
				else if ( bNewVideoStart ) {
					iMeetingApp.getInstance().showAppTips("你的摄像头将被打开");
				}
				
				// Mini-class attendees rebroadcast message 115 200 ms later when the bit 4, bit 2
				// or bit 0x400000 of their own status changed.
				if ( ( UserMgr.getInstance().isMiniClassAttendee() ) && ( bNewWebcamInstalled != bOldWebcamInstalled || bNewVideoOpen != bOldVideoOpen || bNewMiniClassAppOpen != bOldMiniClassAppOpen ) ) {
					// 延迟广播摄像头状态变化
					new Handler().postDelayed(new Runnable() {

	    				@Override
	    				public void run() {
	    					SyncMgr.getInstance().broadMessage(115, MeetingMgr.myUserID(), 0L, 0);
	    				}
	    				
	        		}, 200);
				}
			}			
			
		} else if (dwMsg == 2) {
			// Only the currently displayed remote user triggers a close; the local view is
			// unaffected.
			if (dwUserID == m_CurrentShowVideoUserID) {
				closeVideo();
			}
		} else if (dwMsg == 1) {
			// Reparses only when the user sits in a parsed slot, avoiding work for users outside
			// the layout.
			if (m_VideoUserList.contains(dwUserID))
				phraseVideoUserList();
		} else if (dwMsg == 3) {
			if (m_VideoUserList.contains(dwUserID))
				phraseVideoUserList();
					
			// After the reparse the user's allocated slot is freed and any desktop-share video for
			// them is rechecked.
			removeLocalVideoPos(dwUserID);
			DesktopShareMgr.getInstance().checkCloseDSVideo(dwUserID);
		}
		else if (dwMsg == 11) {
			
			// Role bit 4 marks the presenter according to the comment below, and that user becomes
			// the AV engine's presenter.
			int dwRole = UserMgr.getInstance().getUserRole(dwUserID);
			if ((dwRole & 4) == 4) { // 主讲角色
				MeetingMgr.getInstance().m_avEngine.SetPresenterID(dwUserID);
			}
		}
	}

	/**
	 * Dispatches by window name; D-FBAR and VM_SYNC share one handler, and the names are tested
	 * independently, so one name can match only one branch.
	 */
	@Override
	public void onSetWindowStatus(String strWindowName, int nStatus) {
		if (strWindowName.equals("Sync2Video"))
			sync2VideoRecv(); // 收到老师的多视频的流
		if (strWindowName.equals("VM_SYNC"))
			syncVideoModeRecv();// 收到老师操作的视频中的布局的流
		if (strWindowName.equals("D-FBAR"))
			syncVideoModeRecv();// 收到老师操作的模式切换类型
		// On pads a VMAX change also forces a full list refresh after the maximised video is
		// handled.
		if (strWindowName.equals("VMAX")) {
			syncVideoMaxRecv();
			if (VPUtils.isPadDevice())
				refreshVideoList(false);
		}
		
		// The VM status is stored into the layout preference read by getVideoModeType2; a missing
		// status stores 0.
		if (strWindowName.equals("VM")) {
			boolean bNeedUseThisField[] = new boolean[1];
			int nVideoMode = SyncMgr.getInstance().getWindowStatus("VM",
					bNeedUseThisField);
			if (!bNeedUseThisField[0])
				nVideoMode = 0;

			setVideoModeType2(nVideoMode);
		}
	}

	@Override
	public void onUserPrivilegeChange(int dwNewPrivilege) {
	}

	@Override
	public void onSetMeetingMode(byte btRoomState) {

	}

	/**
	 * The target is read before closeVideo resets state, then reopened only if it is still
	 * nonzero, online and has status bit 2.
	 */
	@Override
	public void onSyncUserIDChange(int oldID, int newID) {
		// 重新打开当前显示的视频
		int curShowVideoID = getShowVideoUserID();
		closeVideo();

		if ((curShowVideoID != 0)
				&& UserStatusMgr.getInstance().hasUserStatus(curShowVideoID, 2)
				&& UserMgr.getInstance().isUserOnline(curShowVideoID)) {
			displayVideo(curShowVideoID);
		}
	}


	@Override
	public void onWRFPlayingUserIDChange(int dwCurrentPlayingID, int second) {

	}
	
	/**
	 * Applies a layout or tab change received from the teacher by parsing the slot list, setting
	 * the maximise mode and then displaying or closing the resolved target.
	 */
	public void syncVideoModeRecv() {
		boolean bNeedUseThisField[] = new boolean[1];
		int nFBarStatus = SyncMgr.getInstance().getWindowStatus("D-FBAR",
				bNeedUseThisField);
		// When D-FBAR has no value the tab defaults to 32887 for client type 2 and 0 otherwise,
		// the same rule used in getShowVideoUserID and NeedMaxVideoMode.
		int dwNewVideoMode = bNeedUseThisField[0] ? nFBarStatus
				: (GlobalSetting.getInstance().m_clientType == 2 ? 32887
						: 0);
		String strVMParam = SyncMgr.getInstance().getWindowAddParam("VM");
		if (strVMParam == null)
			strVMParam = "";

		// Outside the agent camera mode, a tab other than 32887 with an empty VM parameter needs
		// only max-video handling; setVideoMode runs here only if syncVideoMaxRecv did not apply a
		// mode itself.
		if ((!VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
				&& (dwNewVideoMode != 32887)
				&& strVMParam.equalsIgnoreCase("")) {
			if (!syncVideoMaxRecv())
				setVideoMode(getNeedMaxVideo());
			return;
		}

		// The list must be parsed before getShowVideoUserID below, because that method consults
		// isShowInVideoList.
		phraseVideoUserList();
		
		if ( ( strVMParam.equalsIgnoreCase("")) || ( VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() ) )
			setVideoMode(getNeedMaxVideo());

		 // Same validity test as displayVideo(): nonzero, status bit 2 and online; anything else
		 // closes the current view.
		 int dwCurShowVideoUserID = getShowVideoUserID(); 
		 if ((dwCurShowVideoUserID != 0) &&
		     UserStatusMgr.getInstance().hasUserStatus(dwCurShowVideoUserID, 2) &&
		     UserMgr.getInstance().isUserOnline(dwCurShowVideoUserID)) 
			displayVideo(dwCurShowVideoUserID);
		 else 
			 closeVideo();
		 	}

	/**
	 * Returns true when it applied a maximise mode itself, so syncVideoModeRecv knows whether to
	 * call setVideoMode; the VM parameter is normalised from null to empty first.
	 */
	public boolean syncVideoMaxRecv() {
		String strVMParam = SyncMgr.getInstance().getWindowAddParam("VM");
		if (strVMParam == null)
			strVMParam = "";

		int dwVideoUserID = getNeedMaxVideoMaxUserID();
		 // With no maximised user, a mode is applied only when the tab is not 32887 and the VM
		 // parameter is empty or the agent camera mode is on; otherwise only the controllers
		 // recheck their mode and false is returned.
		 if (dwVideoUserID == 0) {
			 boolean bNeedUseThisField[] = new boolean[1];
			 int nFBarStatus = SyncMgr.getInstance().getWindowStatus("D-FBAR", bNeedUseThisField);
			 int dwNewVideoMode = bNeedUseThisField[0] ? nFBarStatus : (GlobalSetting.getInstance().m_clientType == 2 ? 32887 : 0);			 
			 if (dwNewVideoMode != 32887 && ((strVMParam.equalsIgnoreCase("")) || (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()))) {
					setVideoMode(getNeedMaxVideo());
					return true;
				 }
			else {
				checkVideoModeSwitch();

				return false;
			}
		}

		// With a maximised user the mode is applied under the same parameter rule, and that user's
		// video is then displayed regardless.
		if ( ( strVMParam.equalsIgnoreCase("")) || ( VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() ) )
			setVideoMode(getNeedMaxVideo());

		displayVideo(dwVideoUserID);
		
		return true;
	}
	
	/**
	 * Stores the fallback maximised user and reparses so controllers and the display pick it up.
	 */
	public void setFullScreenMode(int dwVideoUserID)
	{
		m_nFullScreenUserID = dwVideoUserID;
		phraseVideoUserList();
	}

	// 获取当前需要最大化的用户视频的ID
	public int getNeedMaxVideoMaxUserID() {

		// 桌面共享时禁止最大化视频
		if (DesktopShareMgr.getInstance().isDesktopSharing()) {
			// Desktop sharing overrides every other source and yields no maximised user.
			return 0;
		}

		// 获得最大化视频的ID
		int dwVideoUserID = 0;
		// The VMAX parameter wins; m_nFullScreenUserID is used only when it is empty or parses to
		// 0, and either result must then be online with status bit 2.
		String strVideoUserID = SyncMgr.getInstance().getWindowAddParam("VMAX");
		dwVideoUserID = strVideoUserID.isEmpty() ? 0 : VPUtils
				.atouid(strVideoUserID);
		if (dwVideoUserID == 0)
			dwVideoUserID = m_nFullScreenUserID;
		
		// 用户不在线则置空
		if (!UserMgr.getInstance().isUserOnline(dwVideoUserID))
			dwVideoUserID = 0;
		
		// 用户视频不存在则置空
		if (!UserStatusMgr.getInstance().hasUserStatus(dwVideoUserID, 2))
			dwVideoUserID = 0;
		
		// On phones the own ID and any state with the local view shown also yield 0; for example
		// VMAX empty, m_nFullScreenUserID 1005 online with bit 2 gives 1005 unless 1005 is the
		// local user or the local view is up.
		if ( !VPUtils.isPadDevice() ) {
			dwVideoUserID = MeetingMgr.myUserID() != dwVideoUserID && m_nShowVideoStatus != SHOW_VIDEO_LOCAL ? dwVideoUserID : 0;
		}

		return dwVideoUserID;
	}

	/**
	 * True only when the resolved tab value is 32887, using the same default for a missing D-FBAR
	 * as the other readers.
	 */
	private boolean NeedMaxVideoMode() {
		boolean bNeedUseThisField[] = new boolean[1];
		int nFBarStatus = SyncMgr.getInstance().getWindowStatus("D-FBAR",
				bNeedUseThisField);
		int dwNewVideoMode = bNeedUseThisField[0] ? nFBarStatus
				: (GlobalSetting.getInstance().m_clientType == 2 ? 32887
						: 0);

		return (dwNewVideoMode == 32887);
	}

	private boolean NeedMaxNoDoc() {
		if (!NetObjClientImpl.getInstance().m_bHaveDocObj)
			if (DocManger.getInstance().getIsDocFrameReceived()) {
				IMainActivity activity = iMeetingApp.getInstance()
						.getIMainActivity();
				VideoViewController videoViewController = activity
						.getVideoViewController();
				if (videoViewController == null) {
					return false;
				}
				if (videoViewController.isRemoteVideoViewShowed()) {
					return true;
				}
				if (videoViewController.isLocalVideoViewShowed()) {
					return false;
				}
			}

		return false;
	}
	
	/**
	 * Pads maximise in agent camera mode or tab 32887, otherwise only with a maximised user;
	 * phones return false while desktop sharing and otherwise combine a maximised user with the
	 * tab test.
	 */
	public boolean getNeedMaxVideo() {
		boolean bNeedMaximize = false;
		// The initial true is overwritten by every branch below, so the pad result depends only on
		// those tests.
		if ( VPUtils.isPadDevice() ) {
			bNeedMaximize = true;
			if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() || getSyncTabID() == 32887) {
				bNeedMaximize = true;
			}
			else {
				if (getNeedMaxVideoMaxUserID() != 0) {
					bNeedMaximize = true;				
				}
				else {
					bNeedMaximize = false;
				}
			}			
		}
		else {
			// 如果桌面共享正在打开视频，则不最大化视频
			if (DesktopShareMgr.getInstance().isDesktopSharing()) {
				// This early exit keeps desktop sharing from enlarging video on phones even when
				// the tab is 32887.
				return false;
			}

			// 取出当前最大化的视频用户的ID
			bNeedMaximize = getNeedMaxVideoMaxUserID() != 0;
	
			// 取出MEETINGTAB页的情况		
			bNeedMaximize |= NeedMaxVideoMode();
			
		}
				
		return bNeedMaximize;
	}

	// 获取当前正在显示视频的用户ID
	public int getCurShowVideoUserID() {
		// The user already on screen, unlike getShowVideoUserID, which works out who should be
		// shown now.
		return m_CurrentShowVideoUserID;
	}

	// 获取当前应显示视频的用户ID
	public int getShowVideoUserID() {
		// Resolution order: the first ':' field of VM_SYNC in tab 32887 or of Sync2Video
		// otherwise, 0 if offline, then the maximised user, then the own ID when the local user is
		// in the list, and finally 0 during the close window.
		boolean bNeedUseThisField[] = new boolean[1];
		int nFBarStatus = SyncMgr.getInstance().getWindowStatus("D-FBAR",
				bNeedUseThisField);
		int dwNewVideoMode = bNeedUseThisField[0] ? nFBarStatus
				: (GlobalSetting.getInstance().m_clientType == 2 ? 32887
						: 0);
		String strVideoInfo = "";
		// 根据窗口显示的不同取出不同的视频ID
		if (dwNewVideoMode == 32887) {
			strVideoInfo = SyncMgr.getInstance().getWindowAddParam("VM_SYNC");
			VPLog.logI("GetShowVideoUserID WND_VM_SYNC info = %s", strVideoInfo);
			strVideoInfo = TfxStr.tfxGetParm(strVideoInfo,":", 1);
		} else {
			strVideoInfo = SyncMgr.getInstance().getWindowAddParam(
					"Sync2Video");
			VPLog.logI("GetShowVideoUserID WND_SYNC2VIDEO info = %s",
					strVideoInfo);
			strVideoInfo = TfxStr.tfxGetParm(strVideoInfo,":", 1);
		}

		// 获取数据并判断该用户是否在线，如果不在线则置空
		int iVideoUserID = strVideoInfo.isEmpty() ? 0 : VPUtils
				.atouid(strVideoInfo);
		// An offline nonzero ID triggers a server lookup but still resolves to 0 for this call; a
		// later status broadcast can resolve it.
		if (!UserMgr.getInstance().isUserOnline(iVideoUserID)) {
			if (iVideoUserID != 0)
				UserMgr.getInstance().searchUserFromServer(iVideoUserID);
			iVideoUserID = 0;
		}

		// 取出当前最大化视频的ID
		int iMaxVideoUserID = getNeedMaxVideoMaxUserID();
		// A maximised user replaces the synced one; for example Sync2Video "1001:1002" with VMAX
		// 1005 valid gives 1005.
		iVideoUserID = iMaxVideoUserID != 0 ? iMaxVideoUserID : iVideoUserID;
		
		// The own ID overrides even a maximised user whenever own status bit 2 is set or the local
		// user holds an allocated slot.
		if (isShowInVideoList(MeetingMgr.myUserID())) {
			iVideoUserID = MeetingMgr.myUserID();
		}

		// Within 1500 ms of a close request the own ID is suppressed to 0, so a late sync does not
		// reopen the local view straight after closing it.
		if (iVideoUserID == MeetingMgr.myUserID() && m_ullLastRequestCloseVideoTime != 0 && VPUtils.timeGetTime64() - m_ullLastRequestCloseVideoTime < 1500) {
			return 0;
		}

		return iVideoUserID;
	}

	/**
	 * The preference key and default depend on m_nUIAIRec: 4 under "VideoModeType2" when it is 0,
	 * otherwise 6 under "VideoModeType1112".
	 */
	private int getVideoModeType2() {
		if (GlobalSetting.getInstance().m_nUIAIRec == 0)
			return iMeetingApp.getInstance().getpreint("VideoModeType2", 4);
		else
			return iMeetingApp.getInstance().getpreint("VideoModeType1112", 6);
	}
	
	/**
	 * Writes the same key getVideoModeType2 reads, so both methods must keep their m_nUIAIRec
	 * tests in step.
	 */
	private void setVideoModeType2(int nVideoModeType2) {
		if (GlobalSetting.getInstance().m_nUIAIRec == 0)
			iMeetingApp.getInstance().setpre("VideoModeType2",
					nVideoModeType2);
		else
			iMeetingApp.getInstance().setpre("VideoModeType1112",
					nVideoModeType2);
	}

	// 获取当前显示模式
	public int getVideoModeLayout() {
		// The agent camera mode reads the stored preference; other modes read the synced VM status
		// and return -1 when it is absent, not the local m_nVideoModeLayout.
		if ( VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() )
			return getVideoModeType2();
		else {
			boolean[] bNeedUseThisField = new boolean[1];
			int nVideoModelType2 = SyncMgr.getInstance().getWindowStatus("VM",
					bNeedUseThisField);
			if ( !bNeedUseThisField[0] ) {
				return -1;
			}
			else {
				return nVideoModelType2;
			}
		}
	}
	
	// 设置当前显示模式
	public void setVideoModeLayout(int nVideoModeLayout) {
		// Only a real change compacts the allocation list and republishes, so repeating the same
		// layout sends nothing.
		if (m_nVideoModeLayout != nVideoModeLayout) {
			m_nVideoModeLayout = nVideoModeLayout;
			adjustLocalVideoPos();
			if (UserMgr.getInstance().isManagerOrAssister() )
				syncVideoSend();
		}
	}

	// 获取当前显示的是哪个Tab ID，在SyncMgr.getInstance().getWindowStatus
	// 中第一个参数是得到的tab ID，第二个参数是是否有数据的提示 false没有
	public int getSyncTabID() {
		// Differs from the other D-FBAR readers: a missing value gives -1 instead of 0, except for
		// client type 2, which gets 32887.
		boolean[] bNeedUseThisField = new boolean[1];
		int nId = SyncMgr.getInstance().getWindowStatus("D-FBAR",
				bNeedUseThisField);

		if (bNeedUseThisField[0] == false) {
			nId = -1;
			if (GlobalSetting.getInstance().m_clientType == 2) {
				nId = 32887;
			}
		}

		return nId;
	}

	// 解析同步的视频信息，生成视频用户列表
	private void phraseVideoUserList() {
		// Chooses the layout source: the computed layout in logged-in agent camera mode, VM_SYNC
		// ('&'-separated "user:pos" entries) in tab 32887 or when VM's parameter is "1", otherwise
		// Sync2Video split on ':'.
		String strVideoInfo = null;
		String strSplitTag = "&";

		if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() && MeetingMgr.getInstance().isMeetingLogined()) {
			strVideoInfo = syncVideoLayoutOptimized();
		} else {
			String strVMParam = SyncMgr.getInstance().getWindowAddParam("VM");
			if (strVMParam == null)
				strVMParam = "";
			// With Sync2Video each ':' field becomes one slot by index; for example "1001:1002"
			// puts 1001 in slot 0 and 1002 in slot 1.
			if ((getSyncTabID() == 32887) || strVMParam.equalsIgnoreCase("1")) {
				strVideoInfo = SyncMgr.getInstance()
						.getWindowAddParam("VM_SYNC");
			} else {
				strVideoInfo = SyncMgr.getInstance().getWindowAddParam(
						"Sync2Video");
				strSplitTag = ":";
			}
		}
		
		phraseVideoUserList1(strVideoInfo, strSplitTag);		
	}
	
	/**
	 * Rebuilds both slot lists from the given string, notifies controllers only when either list
	 * changed, and in agent camera mode forwards the layout to the agent.
	 */
	private void phraseVideoUserList1(String strVideoInfo, String strSplitTag) {
		boolean bAddMyself = false;
		// The local user is added automatically only as a mini-class attendee whose own status
		// holds both bit 2 and bit 0x400000, the pair openSelfVideo2(true) enables.
		if ( UserMgr.getInstance().isMiniClassAttendee() ) {
			if ( UserStatusMgr.getInstance().hasUserStatus(2) && UserStatusMgr.getInstance().hasUserStatus(0x400000)  ) {
				bAddMyself = true;
			}
		}
		
		// Copies taken before clearing, so List.equals below can compare the old and new slot
		// contents element by element.
		List<Integer> arrayVideoUserListOld = new ArrayList<Integer>(m_VideoUserList);
		List<Integer> arrayVideoUserListOnlineOld = new ArrayList<Integer>(m_VideoUserListOnline);
		
		m_VideoUserList.clear();
		m_VideoUserListOnline.clear();
		
		List<String > arrayVideoParam = new ArrayList<String>(10);
		int nVideoCount = TfxStr.tfxSplitParm(strVideoInfo, strSplitTag,
				arrayVideoParam);
		// Padding to nine zeros before parsing is what lets set(dwPos, …) work for any position
		// 0..8.
		for (int i = 0; i < MAX_SHOWVIDEOUSERCOUNT; i++) {
			m_VideoUserList.add(0);
			m_VideoUserListOnline.add(0);
		}

		// 解析每个视频位置的用户
		for (int j = 0; j < nVideoCount; j++) {
			String strVideoInfoX = arrayVideoParam.get(j);
			// An entry without ':' uses its index as the position; "1001:4" puts 1001 in slot 4
			// whatever its index, and a later entry for the same position overwrites an earlier
			// one.
			int dwPos = j;
			int dwVideoUserID = 0;
			if (!strVideoInfoX.isEmpty()) {
				if (strVideoInfoX.contains(":")) {
					String strPos = TfxStr.tfxGetParm(strVideoInfoX, ":", 2);
					strVideoInfoX = TfxStr.tfxGetParm(strVideoInfoX, ":", 1);
					dwPos = VPUtils.atouid(strPos);
				}
				dwVideoUserID = VPUtils.atouid(strVideoInfoX);
			}

			// User 0 and positions outside 0..8 are dropped, so a malformed entry leaves its slot
			// empty instead of throwing.
			if (dwVideoUserID != 0 && dwPos >= 0 && dwPos < MAX_SHOWVIDEOUSERCOUNT) {
				int dwDSVideoUserID = DesktopShareMgr.getInstance()
						.getDSVideoUserId();
				// Outside agent camera mode the desktop-share video user is kept out of both
				// lists.
				if ((!VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
						&& (dwVideoUserID == dwDSVideoUserID)) {
					// 屏蔽 桌面共享 视频
				} else {
					m_VideoUserList.set(dwPos, dwVideoUserID);
					// Offline users stay in m_VideoUserList only and trigger a server lookup;
					// online users enter the online list only with status bit 2 or an allocated
					// slot, and then get a slot if the caller is presenter.
					if (!UserMgr.getInstance().isUserOnline(dwVideoUserID)) {
						UserMgr.getInstance().searchUserFromServer(
								dwVideoUserID);
					}
					else if ( (UserStatusMgr.getInstance().hasUserStatus(dwVideoUserID, 2)) ||
							(inLocalVideoPos(dwVideoUserID)) )
					{
						m_VideoUserListOnline.set(dwPos, dwVideoUserID);
						allocLocalVideoPos(dwVideoUserID);
					}
				}
			}
		}

		// The local user takes the first slot empty in the online list, overwriting any offline
		// user in the same slot of m_VideoUserList.
		if ( bAddMyself && m_VideoUserList.indexOf(MeetingMgr.myUserID()) == -1 ) {
			for (int j = 0; j < MAX_SHOWVIDEOUSERCOUNT; j++) {
				if ( m_VideoUserListOnline.get(j) == 0 ) {
					m_VideoUserList.set(j, MeetingMgr.myUserID());
					m_VideoUserListOnline.set(j, MeetingMgr.myUserID());
					break;
				}
			}
		}
		
		// The controllers recheck mode and view status on every parse, even when the lists did not
		// change.
		checkVideoModeSwitch();
		checkViewStatus();
		
		if ( !arrayVideoUserListOld.equals(m_VideoUserList) || !arrayVideoUserListOnlineOld.equals(m_VideoUserListOnline) ) {
			if (m_VideoModeViewController != null)
				m_VideoModeViewController.onVideoUserListChanged();
			if (m_TeacherMainViewController != null)
				m_TeacherMainViewController.onVideoUserListChanged();
		}
		
		// The layout type and the raw info string are sent to the agent on each parse, regardless
		// of any change.
		if ( VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() ) {
			final int nVideoModeLayout = getVideoModeType2();
			VPAgentMeetingMgr.getInstance().sendVideoModeLayoutModify(
					String.valueOf(nVideoModeLayout),
					strVideoInfo);
		}		
	}

	
	/**
	 * Lets whichever controller is attached re-evaluate mode switching; with neither attached
	 * nothing happens.
	 */
	public void checkVideoModeSwitch() {
		if (m_VideoModeViewController != null ) {
			m_VideoModeViewController.checkVideoModeSwitch();
		}
		
		if ( m_TeacherMainViewController != null ) {
			m_TeacherMainViewController.checkVideoModeSwitch();
		}
	}
	
	public void checkViewStatus() {
		if (m_VideoModeViewController != null )
			m_VideoModeViewController.checkViewStatus();
		
		if ( m_TeacherMainViewController != null )
			m_TeacherMainViewController.checkViewStatus();
	}
	
	/**
	 * Only teacher phone mode forwards this, and only to the teacher controller.
	 */
	public void checkVideo2SizeDelayed() {
    	if ( !iMeetingApp.getInstance().isTeacherPhoneMode() )
    		return;
    	
		if (m_TeacherMainViewController != null )
			m_TeacherMainViewController.checkVideo2SizeDelayed();
    }
	
	/**
	 * The show-type codes differ by device: 3 or 4 count as list mode on pads and 1 or 2 on
	 * phones; the teacher controller answers for itself, and no controller means false.
	 */
	public boolean isShowVideoList() {
		if ( m_VideoModeViewController != null ) {
			int nVideoModeShowType = m_VideoModeViewController.getVideoModeShowType();
			if ( VPUtils.isPadDevice() )
				return ( nVideoModeShowType == 3 || nVideoModeShowType == 4 );
			else
				return ( nVideoModeShowType == 1 || nVideoModeShowType == 2 );
		}
		else if ( m_TeacherMainViewController != null ) {
			return m_TeacherMainViewController.isShowVideoList();
		}
		
		return false;
	}
	
	/**
	 * True with status bit 2, an allocated slot or a place in the online list; checking allocation
	 * makes users count before their video status arrives.
	 */
	public boolean isShowInVideoList(int dwUserID) {
		if ( UserStatusMgr.getInstance().hasUserStatus(dwUserID, 2) || inLocalVideoPos(dwUserID) )
			return true;
		
        for (int j = 0; j < m_VideoUserListOnline.size(); j++) {
        	int dwVideoID = m_VideoUserListOnline.get(j);
        	if ( dwVideoID != 0 && dwVideoID == dwUserID )
        		return true;
        }

        return false;
	}
	
	// 获取当前显示视频的用户列表（不含空位）
	public List<Integer> getVideoUserList() {
		// Gives a compact copy in slot order without empty slots; for example slots
		// [0,1001,0,1002,…] give [1001,1002].
		List<Integer> videoUserList = new ArrayList<Integer>(10);
		for (int j = 0; j < m_VideoUserListOnline.size(); j++) {
			int dwVideoID = m_VideoUserListOnline.get(j);
			if ( dwVideoID != 0 )
				videoUserList.add(dwVideoID);
		}

		return videoUserList;
	}
	
	// 获取各视频位置上的在线视频用户列表
	public List<Integer> getVideoModeUserList() {
		// Returns the live internal list, which phraseVideoUserList1 clears and refills in place,
		// so callers see later changes.
		return m_VideoUserListOnline;
	}

	// 处理Window消息中的Sync2Video
	public void sync2VideoRecv() {
		// Ignored in tab 32887, where VM_SYNC drives the layout instead of Sync2Video.
		boolean[] bNeedUseThisField = new boolean[1];
		int nFBarStatus = SyncMgr.getInstance().getWindowStatus("D-FBAR",
				bNeedUseThisField);
		int dwNewVideoMode = bNeedUseThisField[0] ? nFBarStatus
				: (GlobalSetting.getInstance().m_clientType == 2 ? 32887
						: 0);

		// 判断当前显示的是哪个tab窗口
		if (dwNewVideoMode == 32887)
			return;

		phraseVideoUserList();

		// Resolved after the reparse so isShowInVideoList inside getShowVideoUserID sees the new
		// lists.
		int dwCurShowVideoUserID = getShowVideoUserID();

		// 判断当前用户是否存在音视频以及用户是否在线
		if ((dwCurShowVideoUserID != 0)
				&& UserStatusMgr.getInstance().hasUserStatus(
						dwCurShowVideoUserID, 2)
				&& UserMgr.getInstance().isUserOnline(dwCurShowVideoUserID))
			displayVideo(dwCurShowVideoUserID);
		else
			closeVideo();
	}

	// 老师给学生发送自己的音视频列表
	public void syncVideoSend() {
		
		// Sends immediately only when the last send was more than 1000 ms ago; otherwise,
		// including the very first call when the stamp is 0, any pending send is replaced by one a
		// second from now.
		if ( m_ullLastSyncVideoSendTime != 0 && VPUtils.timeGetTime64() - m_ullLastSyncVideoSendTime > 1000 )
		{
			syncVideoSend2();
		}
		else
		{
			m_syncVideoSendHandler.removeCallbacks(m_syncVideoSendRunnable);
			m_syncVideoSendHandler.postDelayed(m_syncVideoSendRunnable, 1000);
		}
	}
	
	/**
	 * Publishes the presenter's allocation as synced window status; the stamp is updated before
	 * the privilege checks, so a refused call still delays the next debounced send.
	 */
	public void syncVideoSend2() {
		m_ullLastSyncVideoSendTime = VPUtils.timeGetTime64();
	
		// 判断是否有同步操作的权限
		if (!PrivilegeMgr.getInstance().hasPrivilegeToSync()) {
			return;
		}

		if (UserMgr.getInstance().isAttendee())
			return;
		
		// With no main activity the client is treated as not in video mode and the Sync2Video
		// format is published.
		boolean bInVideoMode = iMeetingApp.getInstance().getIMainActivity() != null ? iMeetingApp.getInstance()
				.getIMainActivity().isUIInVideoMode() : false;

		if (!bInVideoMode) {
			// Tab 32872 with Sync2Video carries at most two users joined by ':' with flag 1 or 2;
			// for example allocation [1001,0,1002,1003,…] gives "1001:1002" (as ID strings) with
			// flag 2, and an empty allocation gives "0" with flag 1.
			SyncMgr.getInstance().setWindowStatus("D-FBAR", 32872);

			List<Integer> dwVideoUserAllocList = new ArrayList<Integer>();
			for (int j = 0; j < m_VideoUserAllocList.size(); j++) {
				int dwVideoUserID = m_VideoUserAllocList.get(j);
				if (dwVideoUserID != 0)
					dwVideoUserAllocList.add(dwVideoUserID);
			}

			int nFlag = 1;
			String strUserList = "";
			if (dwVideoUserAllocList.size() > 0) {
				for (int i = 0; i < dwVideoUserAllocList.size(); i++) {
					int dwUserID = dwVideoUserAllocList.get(i);
					// A mini-class attendee whose video is flagged teacher-only is published as
					// user 0, so it is not shown to others.
					if ((dwUserID == MeetingMgr.myUserID()) && (UserMgr.getInstance().isMiniClassAttendee()) && UserStatusMgr.getInstance().hasUserVideoToTeacherStatus())
						dwUserID = 0;
					String strUserID = MeetingMgr.getUserIDString(dwUserID);
					if (i == 0) {
						strUserList += strUserID;
						nFlag = 1;
					} else {
						strUserList += ":";
						strUserList += strUserID;
						nFlag = 2;
						// 最多同步两路视频
						break;
					}
				}
			} else
				strUserList = "0";

			SyncMgr.getInstance().setWindowStatusEx("Sync2Video", nFlag,
					strUserList);
			// The two-video layout value is set only when more than one user is allocated;
			// otherwise the previous Sync2_VideoLayout status stays.
			if (dwVideoUserAllocList.size() > 1)
				SyncMgr.getInstance().setWindowStatus("Sync2_VideoLayout", 2);
			SyncMgr.getInstance().fireOnSetWindowStatus("Sync2Video", nFlag);

		} else {
			// The slot limit comes from whichever controller is attached; with neither, nMaxCount
			// stays 0 and an empty user list is published.
			int nMaxCount = 0;
			if ( m_VideoModeViewController != null )
				nMaxCount = m_VideoModeViewController.getVideoModeLayoutMaxCount(m_nVideoModeLayout);
			if ( m_TeacherMainViewController != null )
				nMaxCount = m_TeacherMainViewController.getAllowedMaxCount();
					
			int nCount = 0;
			for (int i = 0; i < m_VideoUserAllocList.size(); i++)  {
				int dwVideoUserID = m_VideoUserAllocList.get(i);
				if (dwVideoUserID != 0) {
					nCount++;
				}
			}

			String strUserList = "";
			if (nCount > 0) {
				// Entries are "user:slot&" for each allocated slot below the limit, leaving a
				// trailing '&'; allocation [1001,0,1002] with limit 4 gives "1001:0&1002:2&".
				for (int i = 0; i < m_VideoUserAllocList.size() && i < nMaxCount; i++) {
					int dwVideoUserID = m_VideoUserAllocList.get(i);
					if ((dwVideoUserID == MeetingMgr.myUserID()) && (UserMgr.getInstance().isMiniClassAttendee()) && UserStatusMgr.getInstance().hasUserVideoToTeacherStatus())
						dwVideoUserID = 0;
					if (dwVideoUserID != 0) {
						strUserList += String.format("%d:%d&", dwVideoUserID, i);
					}
				}
			}

			// Teacher phone mode picks the layout from the allocated count: 0 or 1 full screen, 2
			// VM_TYPICAL_2KEY, 3 or 4 2x2, more 3x3; the count includes slots beyond the limit.
			int nLayout = m_nVideoModeLayout;
			if ( iMeetingApp.getInstance().isTeacherPhoneMode() ) {
				if ( nCount <= 1 )
					nLayout = VM_TYPICAL_FULLSCREEN;
				else if ( nCount <= 2 )
					nLayout = VM_TYPICAL_2KEY;
				else if ( nCount <= 4 )
					nLayout = VM_TYPICAL_22TILE;
				else
					nLayout = VM_TYPICAL_33TILE;
			}
			
			// Tab, VM and VM_SYNC are all written before the local fire calls, so local handlers
			// read the new values.
			SyncMgr.getInstance().setWindowStatus("D-FBAR", 32887);
			SyncMgr.getInstance().setWindowStatusEx("VM", nLayout, "");
			SyncMgr.getInstance().setWindowStatusEx("VM_SYNC", nLayout, strUserList);
			SyncMgr.getInstance().fireOnSetWindowStatus("VM", nLayout);
			SyncMgr.getInstance().fireOnSetWindowStatus("VM_SYNC", nLayout);
		}
	}
	
	/**
	 * Only the video-mode controller handles layout buttons; with the teacher controller attached
	 * this does nothing.
	 */
	public void onVideoLayoutBtnClicked(int nBtnID) {
		if (m_VideoModeViewController != null) {
			m_VideoModeViewController.onVideoLayoutBtnClicked(nBtnID);
		}
	}

	public void onLoginOK() {
		VPLog.logI("OnLoginOK");
		
		DesktopShareMgr.getInstance().checkOpenDSVideo(0);
		
		if (getLocalVideoEngine() != null)
		{
			if (getLocalVideoEngine().m_netPlayerMgr != null)
				getLocalVideoEngine().m_netPlayerMgr.onLoginOK();
		}
	}
	
	/**
	 * Role 4 users skip the camera permission check once their camera was ever restored; others
	 * also need a granted permission and a reconnect within the last 60 seconds.
	 */
	public void setNotNeedCheckCameraPermission() {
		if ( UserMgr.getInstance().userHaveRole((short) 4) ) {
			if ( m_ullLastLocalVideoViewShoweTime != 0 ) { // 之前打开过
				PermissionUtil.setNotNeedCheckCameraPermission();
			}
		}
		else {
			if ( PermissionUtil.getCameraPermissionResult() && m_ullLastLocalVideoViewShoweTime != 0 ) {
				if ( VPUtils.getTickCount64() - m_ullLastLocalVideoViewShoweTime < 60 * 1000 ) {
					PermissionUtil.setNotNeedCheckCameraPermission();
				}
			}
		}
	}
	
	/**
	 * After login following a reconnect, restores or drops the local camera based on the time
	 * onReconnect recorded, then resets the AV control state and refreshes the lists.
	 */
	public void onLoginOKDelay() {
		VPLog.logI("onLoginOKDelay");
		
		// Role 4 users reopen directly when permission is granted and the limit allows, and close
		// and republish when permission was lost.
		if ( UserMgr.getInstance().userHaveRole((short) 4) ) {
			if ( PermissionUtil.getCameraPermissionResult() && m_ullLastLocalVideoViewShoweTime != 0 ) { // 之前打开过本地摄像头
				if ( !checkVideoExceedLimit(true) ) {
					openSelfVideo();
					syncVideoSend();
				}
			}
			
			if ( !PermissionUtil.getCameraPermissionResult() && m_ullLastLocalVideoViewShoweTime != 0 ) { // 之前打开过，现在没有权限了
				closeSelfVideo();
				syncVideoSend();
			}
		}
		else {
			if ( PermissionUtil.getCameraPermissionResult() && m_ullLastLocalVideoViewShoweTime != 0 ) { // 之前打开过本地摄像头
				// Other users restore only within 60 seconds of the reconnect: the mini-class
				// teacher-only state reopens locally, otherwise the presenter is asked with "<own
				// id>#ReconnectOpenSelf".
				if ( VPUtils.getTickCount64() - m_ullLastLocalVideoViewShoweTime < 60 * 1000 ) {
					if ( UserMgr.getInstance().isMiniClassAttendee() && m_nMiniClassOpenMyVideoStatus == 1 ) {
						openSelfVideo2(true);
					}
					else {
						int dwPresenterUserID = UserMgr.getInstance().getPresenterUserID();
						if ( dwPresenterUserID != 0 ) {
							String strMsgValue = String.format("%d#ReconnectOpenSelf", MeetingMgr.myUserID());
							SyncMgr.getInstance().sendEventMessage(dwPresenterUserID,
									CameraUserMgr.ID_REQ_REQUEST_OPEN_MYVIDEO, strMsgValue);
						}
					}
				}
			}
		}

		// Agent camera mode resets the agent video and reparses; other modes only refresh
		// controller lists.
		AVControlClientMgr.getInstance().ResetMyVideo(false);
		if ( VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() ) {
			VPAgentMeetingMgr.getInstance().resetMyVideo(false);
			phraseVideoUserList();
		}
		else
			refreshVideoList(true);
	}

	// 登录成功后按课堂设置自动打开摄像头
	public void onLoginOKOpenCameraAuto() {
		// Auto-open applies only to client type 2, not already sending, not the first join, with
		// the room camera setting enabled and below the video limit.
		if ( GlobalSetting.getInstance().m_clientType != 2 )
			return;
		
		if ( UserStatusMgr.getInstance().hasUserStatus(2) )
			return;
		
		// 如果第一次登录则不自动打开视频
		if ( MeetingMgr.getInstance().joinMeetingFirst() )
			return;
		if ( !MeetingMgr.getInstance().queryMeetingSettingCameraConfig() ) {
			return;
		}

		if ( checkVideoExceedLimit(true) ) {
			return;
		}
		
		// A non-presenter asks the presenter to open its camera; a presenter, or anyone in a room
		// without one, opens directly and publishes.
		int dwPresenterUserID = UserMgr.getInstance().getPresenterUserID();
		if ( dwPresenterUserID != 0 && !UserMgr.getInstance().isPresenter() ) {
			String strMsgValue = String.format("%d#ReconnectOpenSelf", MeetingMgr.myUserID());
			SyncMgr.getInstance().sendEventMessage(dwPresenterUserID,
					CameraUserMgr.ID_REQ_REQUEST_OPEN_MYVIDEO, strMsgValue);
		}
		else {
			openSelfVideo();
			syncVideoSend();
		}
	}
	
	/**
	 * Without an activity or video controller only the reset runs, so the reopen time stays 0 and
	 * onLoginOKDelay restores nothing.
	 */
	public void onReconnect() {
		if ( iMeetingApp.getInstance().getIMainActivity() == null ) {
			myInit();
			return;
		}

	    VideoViewController videoViewController = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if ( videoViewController == null ) {
			myInit();
			return;
		}
		
		// Kept in a local because myInit clears m_ullLastLocalVideoViewShoweTime; the value is
		// reassigned after the reset.
		long ullLastLocalVideoViewShoweTime = 0;
		
		// In list mode the own video is closed and capture stopped whenever the local user is
		// listed; in single view the time is recorded only if video was being transmitted.
		if ( VideoMgr.getInstance().isShowVideoList() ) {
			if ( VideoMgr.getInstance().getVideoUserList().contains(MeetingMgr.myUserID()) ) {
				ullLastLocalVideoViewShoweTime = VPUtils.getTickCount64();
				closeSelfVideo();
				VideoMgr.getInstance().getLocalVideoEngine().stopVideoCapture();
			}
		}
		else {
			if ( videoViewController.isLocalVideoViewShowed() ) {
				if ( MeetingMgr.getInstance().m_avEngine.GetVideoTransmit() )
					ullLastLocalVideoViewShoweTime = VPUtils.getTickCount64();

				videoViewController.showLocalVideoView(false);
			}
		}
		
		myInit();
		
		m_ullLastLocalVideoViewShoweTime = ullLastLocalVideoViewShoweTime;
		
		if (getLocalVideoEngine() != null)
		{
			if (getLocalVideoEngine().m_netPlayerMgr != null)
				getLocalVideoEngine().m_netPlayerMgr.onReconnect();
		}
	}
	
	/**
	 * In list mode showing only changes the status; in single view the remote view is swapped for
	 * the local view, and hiding restores the remote view if one is set.
	 */
	private void showLocalVideoView(boolean bShow) {
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
		if ( !PermissionUtil.isCameraPermissionChecked() )
			return;
		
	    VideoViewController videoViewController = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if ( videoViewController == null )
			return;

		// The view swap happens only on a real change to LOCAL, but resetVideoViewSizeIfCornor
		// runs on every single-view show.
		if ( bShow ) {
			if ( isShowVideoList() ) {
				setShowVideoStatus(SHOW_VIDEO_LOCAL);
			}
			else {				
				if ( m_nShowVideoStatus != SHOW_VIDEO_LOCAL ) {
					videoViewController.showVideoView(false);
					videoViewController.showLocalVideoView(true);
					setShowVideoStatus(SHOW_VIDEO_LOCAL);
				}

				iMeetingApp.getInstance().getIMainActivity().resetVideoViewSizeIfCornor();
			}
		}
		else {
			// Hiding does nothing unless the local view is the one recorded as shown.
			if (  m_nShowVideoStatus == SHOW_VIDEO_LOCAL ) {
				videoViewController.showLocalVideoView(false);
				if ( m_CurrentShowVideoUserID != 0 ) {
					videoViewController.showVideoView(true);
				}
				setShowVideoStatus(SHOW_VIDEO_NONE);
			}
		}
	}
	
	/**
	 * Preview shows the local view with transmission off and without touching status bits, slots
	 * or the show status.
	 */
	public void openSelfVideoForPreview() {
		if ( !PermissionUtil.isCameraPermissionChecked() )
			return;
		
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
	    VideoViewController videoViewController = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if ( videoViewController == null )
			return;
		
		VPLog.logI("openSelfVideoForPreview");
		
		MeetingMgr.getInstance().m_avEngine.SetVideoTransmit(false);
		videoViewController.showLocalVideoView(true);
	}
	
	public void closeSelfVideoForPreview() {
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
	    VideoViewController videoViewController = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if ( videoViewController == null )
			return;
		
		VPLog.logI("closeSelfVideoForPreview");
		
		MeetingMgr.getInstance().m_avEngine.SetVideoTransmit(false);
		videoViewController.showLocalVideoView(false);
		
		// Stamped so that checkNeedResumeAllVideoRenders, if called within five seconds, resumes
		// the renders the preview may have taken over.
		m_uLastCloseSelfVideoForPreviewTime = VPUtils.timeGetTime64();
	}
	
	public void openSelfVideo() {
		openSelfVideo2(false);
	}
	
	/**
	 * Opens own camera; true keeps the video teacher-only through bit 0x400000, false sets bit 2
	 * alone and promotes a teacher-only mini-class video to everyone.
	 */
	public void openSelfVideo2(boolean bMiniClassOpenVideo) {
		if ( !PermissionUtil.isCameraPermissionChecked() )
			return;
		
		VPLog.logI("openSelfVideo2");
		
		// The slot is allocated first (presenters only) so the next publish already includes the
		// local user.
		allocLocalVideoPos(MeetingMgr.myUserID());
		if ( bMiniClassOpenVideo ) {
			m_nMiniClassOpenMyVideoStatus = 1;
			UserStatusMgr.getInstance().enableMyStatus(0x400000 | 2);
		}
		else {
			UserStatusMgr.getInstance().enableMyStatus(2);
			
			if ( VPAgentMeetingMgr.getInstance().isiCamera() ) {
				VPAgentMeetingMgr.getInstance().sendStartCaptureResult(true);
				VPAgentMeetingMgr.getInstance().sendCameraInfo();
			}
			
			// Any nonzero mini-class state becomes 2 and bit 0x400000 is cleared, turning
			// teacher-only video into video for all.
			if ( UserMgr.getInstance().isMiniClassAttendee() ) {
				if ( m_nMiniClassOpenMyVideoStatus != 0 ) {
					m_nMiniClassOpenMyVideoStatus = 2;
					UserStatusMgr.getInstance().disableMyStatus(0x400000);
					iMeetingApp.getInstance().showAppTips("你的视频将对全员可见");
				}
			}
		}
		
		// Transmission starts before the show state is cleared and the local view is shown.
		MeetingMgr.getInstance().m_avEngine.SetVideoTransmit(true);
		clearShowVideoStatus();
		showLocalVideoView(true);		
	}
	
	
	/**
	 * Also clears bit 0x400000, so a teacher-only video ends too; m_nMiniClassOpenMyVideoStatus is
	 * left for callers to reset.
	 */
	public void closeSelfVideo() {
		VPLog.logI("closeSelfVideo");
		
		removeLocalVideoPos(MeetingMgr.myUserID());
		m_LocalVideoWidth = 0;
		m_LocalVideoHeight = 0;
		
		UserStatusMgr.getInstance().disableMyStatus(0x400000 | 2);
		MeetingMgr.getInstance().m_avEngine.SetVideoTransmit(false);
		showLocalVideoView(false);
	}
	
	public void displayVideo()
	{
		// Acts only when the resolved target is nonzero, has status bit 2 and is online; otherwise
		// the current display is left as it is.
		int dwShowVideoUserID = getShowVideoUserID();
        // 用户在线且视频存在时显示
        if (dwShowVideoUserID != 0  && UserStatusMgr.getInstance().hasUserStatus(dwShowVideoUserID, 2) &&
            UserMgr.getInstance().isUserOnline(dwShowVideoUserID))
        {
        	displayVideo(dwShowVideoUserID);
        }		
	}

	/**
	 * No-op in list mode; in single view it either shows a remote user or, for the own ID or an
	 * already shown local view, closes the remote video and shows the local one.
	 */
	public void displayVideo(int dwUserID) {
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
	    VideoViewController videoViewController = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if ( videoViewController == null )
			return;
		
		if (!isShowVideoList()) {
			if ((MeetingMgr.myUserID() != dwUserID) && (m_nShowVideoStatus != SHOW_VIDEO_LOCAL)) {
				videoViewController.setShowLocalVideoFlag(false);

				// In low-flow mode the remote view is hidden and nothing is opened.
				if ( getInstance().getLowFlow() ) {
					videoViewController.showVideoView(false);				
				}
				else {					
					// Switching users closes the previous remote video and zeroes its size before
					// the new one is marked current.
					if ((m_CurrentShowVideoUserID != 0) && (m_CurrentShowVideoUserID != dwUserID)) {
						VPLog.logI("closeVideo UserID=%d", m_CurrentShowVideoUserID);
						MeetingMgr.getInstance().m_Room.closeVideo(m_CurrentShowVideoUserID);
					
						videoViewController.showVideoView(false);
						clearShowVideoStatus();
						m_RemoteVideoWidth = 0;
						m_RemoteVideoHeight = 0;
					}

					if (m_CurrentShowVideoUserID == 0) {
						m_CurrentShowVideoUserID = dwUserID;
						VPLog.logI("displayVideo UserID=%d", dwUserID);
						videoViewController.showVideoView(true);
						setShowVideoStatus(SHOW_VIDEO_REMOTE);
					}

					
					// The displayed remote user also gets an allocated slot when the caller is
					// presenter.
					if (m_CurrentShowVideoUserID != 0)
						allocLocalVideoPos(m_CurrentShowVideoUserID);
				
							
				}		
			} else {
				// The current remote user may be 0 here, and closeVideo on the room is still
				// called with that value.
				VPLog.logI("closeVideo UserID=%d", m_CurrentShowVideoUserID);
				allocLocalVideoPos(MeetingMgr.myUserID());
				
				MeetingMgr.getInstance().m_Room
						.closeVideo(m_CurrentShowVideoUserID);
				
				videoViewController.setShowLocalVideoFlag(false);
				clearShowVideoStatus();
				showLocalVideoView(true);
			}
		}
	}

	/**
	 * No-op in list mode; in single view both remote and local displays are closed and their slots
	 * freed before the show state is cleared.
	 */
	public void closeVideo() {
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
	    VideoViewController videoViewController = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if ( videoViewController == null )
			return;
		
		if (!isShowVideoList()) {
			if (m_CurrentShowVideoUserID != 0) {
				removeLocalVideoPos(m_CurrentShowVideoUserID);
				MeetingMgr.getInstance().m_Room
						.closeVideo(m_CurrentShowVideoUserID);
				videoViewController.showVideoView(false);
			}

			if (m_nShowVideoStatus == SHOW_VIDEO_LOCAL) {
				removeLocalVideoPos(MeetingMgr.myUserID());
				m_LocalVideoWidth = 0;
				m_LocalVideoHeight = 0;
				
				showLocalVideoView(false);
			}
			
			clearShowVideoStatus();
		}

	}

	/**
	 * Sends a close request to every user with status bit 2, skipping self unless bSelf; bSend
	 * picks an immediate publish over the debounced one.
	 */
	public void closeAllVideos(boolean bSend, boolean bSelf) {
		List<Integer> dwUsers = UserMgr.getInstance().getUsersWithStatus(2);
		for (int i = 0; i < dwUsers.size(); i++) {
			int dwUserID = dwUsers.get(i);

			if ((dwUserID != MeetingMgr.myUserID()) || bSelf) {
				removeLocalVideoPos(dwUserID);
				String strSource = MeetingMgr.myUserIDString();
				SyncMgr.getInstance().sendEventMessage(
						dwUserID,
						CameraUserMgr.ID_REQ_APPLY_CLOSE_VIDEO, strSource);
			}
		}

		if (UserMgr.getInstance().isManagerOrAssister()) {
			if ( bSend )
				syncVideoSend2();
			else
				syncVideoSend();
		}
	}

	/**
	 * Without a main activity the request is dropped rather than queued.
	 */
	public void setVideoMode(boolean bVideoMode) {
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
		iMeetingApp.getInstance().getIMainActivity().setVideoMode(bVideoMode);
	}

	/**
	 * For mini-class attendees: an already enabled camera is shown again without changing status
	 * bits, and a disabled one triggers a consent dialog whose accept opens teacher-only video.
	 */
	public void onRequestOpenVideoTeacher(int dwUserID, String strValue) {
		VPLog.logI("onRequestOpenVideoTeacher");
		if ( !UserMgr.getInstance().isMiniClassAttendee() )
			return;
		
		UserMgr.UserMediaState videoState = UserMgr.getInstance().getVideoState(MeetingMgr.myUserID());
		if ( videoState == UserMgr.UserMediaState.STATE_ENABLED ) {
			if ( !PermissionUtil.isCameraPermissionChecked() )
				return;
			allocLocalVideoPos(MeetingMgr.myUserID());			

			MeetingMgr.getInstance().m_avEngine.SetVideoTransmit(true);
			
			clearShowVideoStatus();
			
			showLocalVideoView(true);
			
			
			if ( VPAgentMeetingMgr.getInstance().isiCamera() ) {
				VPAgentMeetingMgr.getInstance().sendStartCaptureResult(true);
				VPAgentMeetingMgr.getInstance().sendCameraInfo();
			}
		}
		else if ( videoState == UserMgr.UserMediaState.STATE_DISABLED ) {
			if ( !PermissionUtil.isCameraPermissionChecked() )
				return;
			
			// Open dialogs are cancelled so the consent dialog is the only one shown.
			iMeetingApp.getInstance().cancelAllDialogBox();
            iMeetingApp.getInstance().dialogBox( "开启后仅老师可见，同学不可见",
    	    		"老师要求全员开启摄像头", "同意",
    	            new DialogInterface.OnClickListener() {
    	        		     
    	            public void onClick(DialogInterface dialog, int which)
    	            {
    	            	openSelfVideo2(true);
    	            	iMeetingApp.getInstance().showAppTips("你的摄像头将被打开");
    	            }

    	        }, "拒绝",
    	        new DialogInterface.OnClickListener() {

    	            public void onClick(DialogInterface dialog, int which)
    	            {                	            	
    	                dialog.cancel();
    	                iMeetingApp.getInstance().showAppTips("你已拒绝开启摄像头");
    	            }
    	        }, null, null);
		}
	}
	
	/**
	 * After a 500 ms delay that lets dialogs close, clears the close suppression, checks the
	 * limit, opens own camera and, as manager or assister, publishes; no requester check is made
	 * here.
	 */
	public void onRequestOpenVideo(int dwUserID, String strUserID) {
		VPLog.logI("dwControlUserId=%d dwUserID=%d Open",
				VPUtils.atouid(strUserID), dwUserID);
		
		if ( VPUtils.isPadDevice() ) {
			iMeetingApp.getInstance().endAllDialogsVirtualBg();
		}
		else {
			iMeetingApp.getInstance().endAllDialogs();
		}

		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				m_ullLastRequestCloseVideoTime = 0;
				
				if ( checkVideoExceedLimit(false) )
					return;

				openSelfVideo();

				if (UserMgr.getInstance().isManagerOrAssister())
					VideoMgr.getInstance().syncVideoSend();
			}
			
		}, 500);
	}

	public void onRequestOpenVideo2(int dwUserID, String strUserID) {
		VPLog.logI("dwUserID=%d strValue=%s", dwUserID, strUserID);
		final int dwControlUserId = VPUtils.atouid(strUserID);
		// Unlike onRequestOpenVideo, the requester must be a manager or the request is only
		// logged.
		if (!UserMgr.getInstance().isManager(dwControlUserId)) {
			VPLog.logW("dwControlUserId=%d NOT IsManager", dwControlUserId);
			return;
		}
		VPLog.logI("dwControlUserId=%d dwUserID=%d Open", dwControlUserId,
				dwUserID);
		
		// On pads dialogs are left open before the delayed open.
		if ( !VPUtils.isPadDevice() )
			iMeetingApp.getInstance().endAllDialogs();

		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				m_ullLastRequestCloseVideoTime = 0;
				
				if ( checkVideoExceedLimit(false) )
					return;
				
				openSelfVideo();

				if (UserMgr.getInstance().isManagerOrAssister())
					VideoMgr.getInstance().syncVideoSend();
			}
			
		}, 500);
	}

	/**
	 * strUserID is "<requester>#<tag>"; the tag ReconnectOpenSelf skips the remote-command check,
	 * and otherwise only a non-host requester is checked.
	 */
	public void onRequestOpenMyVideo(int dwUserID, String strUserID) {
		int dwRequstUserID = VPUtils.atouid(strUserID != null ? TfxStr
				.tfxGetParm(strUserID, "#", 1) : strUserID);

		boolean bNeedCheck = false;
		if ( strUserID != null && (TfxStr
				.tfxGetParm(strUserID, "#", 2)
				.equalsIgnoreCase("ReconnectOpenSelf")) ) {
			bNeedCheck = false;
		}
		else {
			bNeedCheck = !UserMgr.getInstance().isHost(dwRequstUserID);
		}
		
		if ( !SyncMgr.getInstance().checkRemoteCommandValide(bNeedCheck) )
			return;
		
		// Forces an open request to the requester through the debounced path, without tips; for
		// example "1001#ReconnectOpenSelf" targets user 1001.
		onCameraButtonClicked2(dwRequstUserID, TYPE_FORCE_OPEN, false, true);
		
		VPLog.log("onRequestOpenMyVideo dwRequstUserID=%d", dwRequstUserID);
	}

	public void onRequestCloseMyVideo(int dwUserID, String strUserID) {
		int dwRequstUserID = VPUtils.atouid(strUserID != null ? TfxStr
				.tfxGetParm(strUserID, "#", 1) : strUserID);

		boolean bNeedCheck = false;
		if ( strUserID != null && (TfxStr
				.tfxGetParm(strUserID, "#", 2)
				.equalsIgnoreCase("ReconnectOpenSelf") ))  {
			bNeedCheck = false;
		}
		else {
			bNeedCheck = !UserMgr.getInstance().isHost(dwRequstUserID);
		}
		
		if ( !SyncMgr.getInstance().checkRemoteCommandValide(bNeedCheck) )
			return;
		
		// Acts only when the requester's video is enabled: the slot is freed, bit 32 is cleared
		// when bit 1 is not set, and a close is sent.
		UserMgr.UserMediaState videoState = UserMgr.getInstance().getVideoState(dwRequstUserID);
		if ( videoState == UserMgr.UserMediaState.STATE_ENABLED ) {
			removeLocalVideoPos(dwRequstUserID);
			
			if (UserStatusMgr.getInstance().hasUserStatus(dwRequstUserID, 32) && !UserStatusMgr.getInstance().hasUserStatus(dwRequstUserID, 1)) {
                UserStatusMgr.getInstance().disableUserStatus(dwRequstUserID, 32);
            }
			
            String strSource = MeetingMgr.myUserIDString();
            SyncMgr.getInstance().sendEventMessage(dwRequstUserID, CameraUserMgr.ID_REQ_APPLY_CLOSE_VIDEO, strSource);

			if (UserMgr.getInstance().isManagerOrAssister()) {
				syncVideoSend();
			}
		}
		
		VPLog.log("onRequestCloseMyVideo dwRequstUserID=%d", dwRequstUserID);
	}

	public void onRequestSwitchVideoStyle(int dwUserID, String strUserID) {
		int dwRequstUserID = VPUtils.atouid(strUserID != null ? TfxStr
				.tfxGetParm(strUserID, "#", 1) : strUserID);
		// The second '#' field is the layout button ID; for example "1001#3" switches to video
		// mode and presses button 3.
		int nVideoStyle = VPUtils.atouid(TfxStr.tfxGetParm(strUserID, "#", 2));

		boolean bNeedCheck = !UserMgr.getInstance().isHost(dwRequstUserID);
		if ( !SyncMgr.getInstance().checkRemoteCommandValide(bNeedCheck) )
			return;

		if ( iMeetingApp.getInstance().getIMainActivity() != null )
			iMeetingApp.getInstance().getIMainActivity().setVideoMode(true);
		onVideoLayoutBtnClicked(nVideoStyle);

		VPLog.log("onRequestSwitchVideoStyle dwRequstUserID=%d nVideoStyle=%d",
				dwRequstUserID, nVideoStyle);
	}

	public void onResOpenVideo(int dwUserID, String strValue) {
		VPLog.logI("dwUserID=%d strValue=%s", dwUserID, strValue);
	}

	/**
	 * A mini-class attendee with open mini-class video falls back to teacher-only video instead of
	 * closing; other users close their camera and start the 1500 ms suppression.
	 */
	public void onRequestCloseVideo(int dwUserID, String strUserID) {
		VPLog.logI("dwUserID=%d strValue=%s", dwUserID, strUserID);
		
		if ((UserMgr.getInstance().isMiniClassAttendee()) && (m_nMiniClassOpenMyVideoStatus != 0) )  {
			UserStatusMgr.getInstance().enableMyStatus(0x400000);
			// The cancel tip appears only when the video had been promoted to state 2.
			if ( m_nMiniClassOpenMyVideoStatus != 1 ) {
				iMeetingApp.getInstance().showAppTips("老师已取消你的视频连线");
			}
			m_nMiniClassOpenMyVideoStatus = 1;
		}
		else {			
			m_ullLastRequestCloseVideoTime = VPUtils.timeGetTime64();

			closeSelfVideo();
			
			if (UserMgr.getInstance().isManagerOrAssister())
				VideoMgr.getInstance().syncVideoSend();
		}
		
		iMeetingApp.getInstance().endAllDialogsVirtualBg();
	}

	public void setRemoteVideoSize(int dwRemoteUserID, int nWidth, int nHeight) {
		VPLog.logI("setRemoteVideoSize iVideoUserID=%d m_CurrentShowVideoUserID=%d", dwRemoteUserID, m_CurrentShowVideoUserID);
		// Size reports for any user other than the displayed one are ignored.
		if (m_CurrentShowVideoUserID != dwRemoteUserID)
			return;
		m_RemoteVideoWidth = nWidth;
		m_RemoteVideoHeight = nHeight;

		if ( iMeetingApp.getInstance().getIMainActivity() != null ) {
			iMeetingApp.getInstance().getIMainActivity().onRemoteVideoSizeChanged();
		}
	}

	public void setLocalVideoSize(int nWidth, int nHeight) {
		m_LocalVideoWidth = nWidth;
		m_LocalVideoHeight = nHeight;
		
		if ( iMeetingApp.getInstance().getIMainActivity() != null ) {
		    // The orientation is read only when a main activity exists; otherwise the previous
		    // value is kept.
		    m_LocalVideoOrientation = iMeetingApp.getInstance().getMainActivity().getResources().getConfiguration().orientation;
			iMeetingApp.getInstance().getIMainActivity().onLocalVideoSizeChanged();
		}
	}

	public int getRemoteVideoWidth() {
		return m_RemoteVideoWidth;
	}

	public int getRemoteVideoHeight() {
		return m_RemoteVideoHeight;
	}

	public int getLocalVideoWidth() {
		return m_LocalVideoWidth;
	}

	public int getLocalVideoHeight() {
		return m_LocalVideoHeight;
	}
	
	public int getLocalVideoOrientation() {
		return m_LocalVideoOrientation;
	}

	public boolean isShowLocalVideoView() {
		return (m_nShowVideoStatus == SHOW_VIDEO_LOCAL);
	}

	public void setVideoViewController(VideoViewController videoViewController) {
		m_VideoViewController = videoViewController;
	}
	
	/**
	 * Attaching this controller detaches the teacher controller, keeping the forwarding methods to
	 * one target.
	 */
	public void setVideoModeViewController(VideoModeViewController videoModeViewController) {
		m_VideoModeViewController = videoModeViewController;
		m_TeacherMainViewController = null;
	}
	
	public void setTeacherMainViewController(TeacherMainViewController teacherMainViewController) {
		m_TeacherMainViewController = teacherMainViewController;
		m_VideoModeViewController = null;
	}

	public void setLocalUIInVideoMode(boolean bLocalUIInVideoMode) {
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
		// The flag is stored only when an activity exists, and views are toggled only with the
		// video-mode controller attached.
		m_bLocalUIInVideoMode = bLocalUIInVideoMode;
		if (m_VideoModeViewController == null)
			return;
		
	    VideoViewController videoViewController = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();

		if (m_bLocalUIInVideoMode) {
			if ( videoViewController != null )
				videoViewController.hideAllView();
		} else {
			if ( videoViewController != null )
				videoViewController.showAllView();
		}
	}

	public void refreshVideoList(boolean bForceOnlyVideoListInfoModify) {
		if (m_VideoModeViewController != null)
			m_VideoModeViewController.refreshVideoList(bForceOnlyVideoListInfoModify);
		if ( m_TeacherMainViewController != null )
			m_TeacherMainViewController.refreshVideoList(bForceOnlyVideoListInfoModify);
	}
	
	public void cacheLowFlow() {
		m_bCachedLowFlow = getLowFlow();
	}
	
	public boolean isLowFlowChangedSinceCache() {
		return m_bCachedLowFlow != getLowFlow();
	}
	
	/**
	 * Returns false whenever the room cannot use low flow, whatever the stored preference.
	 */
	public boolean getLowFlow() {
		if ( !iMeetingApp.getInstance().isCanLowFlow() )
			return false;
		
		return (iMeetingApp.getInstance().getpreint("lowflow", 0) == 1 );
	}
	
	/**
	 * Refused with a tip when the room cannot use low flow; otherwise the preference is saved, the
	 * engine mode changed and views refreshed before the local size is updated.
	 */
	public void setLowFlow(boolean bLowFlow) {
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
		if ( !iMeetingApp.getInstance().isCanLowFlow()) {
			if ( bLowFlow == true ) {
				iMeetingApp.getInstance().showAppTips("当前课堂不支持关闭视频进入省流模式");
			}
			return;
		}
		
		iMeetingApp.getInstance().setpre( "lowflow", bLowFlow == true ? 1 : 0 );
		if ( bLowFlow )
			iMeetingApp.getInstance().showAppTips("当前进入省流模式");
		else
			iMeetingApp.getInstance().showAppTips("退出省流模式");
		
		setAVEngineLowFlowMode(bLowFlow);
		
		refreshVideoList(true);
		
	    VideoViewController videoViewController = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if ( videoViewController != null )
			videoViewController.ensureVideoShowState();
		
		// While capturing in low flow, the local size becomes the engine's low-flow bitmap size,
		// unless either side is 0.
		if ( bLowFlow && VideoMgr.getInstance().getLocalVideoEngine().isVideoCapture() ) {
			Point lowFlowCameraSize = MeetingMgr.getInstance().m_avEngine.GetCameraLowFlowBitmapSize();
			if ( lowFlowCameraSize.x != 0 && lowFlowCameraSize.y != 0 ) {
			    VideoMgr.getInstance().setLocalVideoSize(lowFlowCameraSize.x, lowFlowCameraSize.y);
			}
		}
	}
	
	public void setAVEngineLowFlowMode(boolean bEnable) {
		MeetingMgr.getInstance().m_avEngine.EnableCameraLowFlow(bEnable);
	}
	
	public void setAVEngineLowFlowBitmap() {
		if ( iMeetingApp.getInstance().getIMainActivity() == null )
			return;
		
		Resources res = iMeetingApp.getInstance().getIMainActivity().getActivity().getResources();
		// Builds an android.resource URI from the drawable's package, type and entry names so
		// MediaStore can decode it.
		Uri uri = Uri.parse("android.resource://"+ res.getResourcePackageName(R.drawable.img_shengliu03)
		 +"/" +res.getResourceTypeName(R.drawable.img_shengliu03) +"/"
		 + res.getResourceEntryName(R.drawable.img_shengliu03));
		Bitmap bitmap = null;
		// On IOException the bitmap stays null and null is passed to the engine.
		try {
		    bitmap = MediaStore.Images.Media.getBitmap(iMeetingApp.getInstance().getIMainActivity().getActivity().getContentResolver(), uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MeetingMgr.getInstance().m_avEngine.SetCameraLowFlowBitmap(bitmap);
	}
	
	/**
	 * Because free slots hold 0, passing 0 returns true whenever any slot is free.
	 */
	public boolean inLocalVideoPos(int dwUserID) {
		if ( m_VideoUserAllocList.contains(dwUserID) ) {			
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Presenter-only; returns true when the user already holds a slot or gets the first free one,
	 * false when all nine are taken or the caller is not presenter.
	 */
	private boolean allocLocalVideoPos(int dwUserID) {
		// 非主讲调用本方法直接返回
		if ( !UserMgr.getInstance().isPresenter() )
			return false;
		
		if ( inLocalVideoPos(dwUserID) ) {
			return true;
		}
		
		// Fills the lowest free index, so allocation [1001,0,1002,…] puts a new user in slot 1.
		for (int i = 0; i < m_VideoUserAllocList.size(); i++) {
			if (m_VideoUserAllocList.get(i) == 0) {
				m_VideoUserAllocList.set(i,dwUserID);
				return true;	
			}
		}

		return false;
	}
	
	/**
	 * Clears every slot holding the user without compacting, leaving gaps that allocLocalVideoPos
	 * refills from the lowest index.
	 */
	private void removeLocalVideoPos(int dwUserID) {
		if ( !UserMgr.getInstance().isPresenter() )
			return;
		
		for (int i = 0; i < m_VideoUserAllocList.size(); i++) {
			if (m_VideoUserAllocList.get(i) == dwUserID) {
				m_VideoUserAllocList.set(i,0);
			}
		}
	}
	
	/**
	 * Moves allocated users to the front in their existing order; for example [0,1001,0,1002,0,…]
	 * becomes [1001,1002,0,…].
	 */
	private void adjustLocalVideoPos() {
		if ( !UserMgr.getInstance().isPresenter() )
			return;

		List<Integer> dwVideoUserAllocList = new ArrayList<Integer>();
		
		for ( int i = 0; i < MAX_SHOWVIDEOUSERCOUNT; i++ )
		{
			dwVideoUserAllocList.add(0);
		}
		
		int j = 0;
		for ( int i = 0; i < m_VideoUserAllocList.size(); i++ )
		{
			if ( m_VideoUserAllocList.get(i) == 0 )
				continue;
			
			dwVideoUserAllocList.set(j, m_VideoUserAllocList.get(i));			
			j++;
		}
		
		// A new list replaces the field, so any reference taken earlier no longer tracks the
		// allocation.
		m_VideoUserAllocList = dwVideoUserAllocList;
	}
	
	public int getLocalVideoPosCount() {
		int nCount = 0;
		for (int i = 0; i < m_VideoUserAllocList.size(); i++) {
			if (m_VideoUserAllocList.get(i) != 0)
				nCount++;
		}
		return nCount;
	}
	
	/**
	 * A request is needed only if all hold: the target is not self, m_dwVideoNeedPermit is 1, the
	 * target is an attendee and the room version reaches MIN_OPENREQUEST_SERVER_VERSION.
	 */
	public boolean isNeedRequestOpenCamera(int dwUserID)
	{
		boolean bNeedOpenValue = true;
		if ( dwUserID == MeetingMgr.myUserID() )
			bNeedOpenValue = false;
		if ( GlobalSetting.getInstance().m_dwVideoNeedPermit != 1 ) 
			bNeedOpenValue = false;
	    if ( !UserMgr.getInstance().isAttendee(dwUserID) )
	    	bNeedOpenValue = false;
	    if (MeetingMgr.getInstance().getRoomDateVer() < MIN_OPENREQUEST_SERVER_VERSION) 
	    	bNeedOpenValue = false; // 老版本兼容

	    return bNeedOpenValue;
	}

	// 点击自己的摄像头按钮
	public boolean onCameraButtonClickedOnMe() {
		// Returns false for callers outside these modes so they use the general button path; true
		// means handled, even when the debounce drops the click.
		if ( VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() || UserMgr.getInstance().isMiniClassAttendee() || UserMgr.getInstance().isMeetingModeAttendee() || (GlobalSetting.getInstance().m_clientType == 1 && UserMgr.getInstance().isAttendee() && PrivilegeMgr.getInstance().hasTheChangeablePriv(8)) ) {
			;
		}
		else {
			return false;
		}
		
		if ( VPUtils.getTickCount64() - m_ullLastVideoButtonClickedTime < 500 )
			return true;
		m_ullLastVideoButtonClickedTime = VPUtils.getTickCount64();
		
		
		boolean bOpenVideo = true;
		
		// Client type 1 mini-class attendees toggle teacher-only video: close when bits 2 and
		// 0x400000 are set, refuse while video is shared to all, and confirm through a dialog
		// before opening.
		if ( GlobalSetting.getInstance().m_clientType == 1 ) {
			if ( UserMgr.getInstance().isMiniClassAttendee() ) {
				bOpenVideo = false;
				if ( UserStatusMgr.getInstance().hasUserStatus(2) ) {
					if ( UserStatusMgr.getInstance().hasUserStatus(0x400000) ) {
						m_nMiniClassOpenMyVideoStatus = 0;
						closeSelfVideo();
					}
					else {
						iMeetingApp.getInstance().showAppTips("正在与老师视频连线中");
						return true;
					}					
				}
				else {
					if ( !PermissionUtil.getCameraPermissionResult() ) {
						iMeetingApp.getInstance().showAppTips("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
						return true;
					}					

					iMeetingApp.getInstance().dialogBox( "开启后仅老师可见，同学不可见",
	    	        		"打开摄像头", "确定",
	    	                new DialogInterface.OnClickListener() {
	    	            	public void onClick(DialogInterface dialog, int which)
	    	            	{
	    	            		openSelfVideo2(true);
	    	            		iMeetingApp.getInstance().showAppTips("你的摄像头将被打开");
	    	            	}
	    	            }, "取消",
	    	            new DialogInterface.OnClickListener() {
	    	
	    	                public void onClick(DialogInterface dialog, int which)
	    	                {                	            	
	    	                    dialog.cancel();
	    	                }
	    	            }, null, null);
				}				
			}
			else {
				// Other client type 1 users may toggle only with changeable privilege 8; other
				// client types keep bOpenVideo true.
				bOpenVideo = PrivilegeMgr.getInstance().hasTheChangeablePriv(8);
			}
		}
		
		// With status bit 2 the camera closes; otherwise permission and limit are checked and,
		// with a presenter present, an open request is sent instead of opening directly.
		if (bOpenVideo) {
			if (UserStatusMgr.getInstance().hasUserStatus(2)) {
				closeSelfVideo();
			} else {
				if ( !PermissionUtil.getCameraPermissionResult() ) {
					iMeetingApp.getInstance().showAppTips("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
					return true;
				}

				if ( checkVideoExceedLimit(true) ) {
					return true;
				}
				
				int dwPresenterUserID = UserMgr.getInstance().getPresenterUserID();
				if ( dwPresenterUserID != 0 ) { // 有老师时请求老师打开，否则直接打开本地摄像头
					String strMsgValue = String.format("%d#ReconnectOpenSelf", MeetingMgr.myUserID());
					SyncMgr.getInstance().sendEventMessage(dwPresenterUserID,
							CameraUserMgr.ID_REQ_REQUEST_OPEN_MYVIDEO, strMsgValue);
				}
				else {
					openSelfVideo();
					iMeetingApp.getInstance().showAppTips("你的摄像头将被打开");
				}			
			}
		}
		
		return true;
	}
	
	// 点击摄像头按钮，对自己或其他用户操作
	public void onCameraButtonClicked(int dwUserID) {
		// dwUserID 0 means the local user; tips are shown by default.
		onCameraButtonClicked(dwUserID, true);
	}
	
	public void onCameraButtonClicked(int dwUserID, boolean promptHist) {
		onCameraButtonClicked(dwUserID, promptHist, false);
	}
	
	/**
	 * Resolves the target, applies the shared 500 ms debounce, and for permitted-request rooms
	 * turns an open on a disabled user into an operation request.
	 */
	public void onCameraButtonClicked(int dwUserID, boolean promptHist, boolean isAttendPrivilegeRequest) {
		int dwTargetUserID;
		if ( dwUserID == 0 ) {
			dwTargetUserID = MeetingMgr.myUserID();
		}
		else {
			if ( UserMgr.getInstance().isAttendee2() )
				return;
			dwTargetUserID = dwUserID;
		}
		
		if ( VPUtils.getTickCount64() - m_ullLastVideoButtonClickedTime < 500 )
			return;
		m_ullLastVideoButtonClickedTime = VPUtils.getTickCount64();

		if ( isNeedRequestOpenCamera(dwTargetUserID) ) {
			UserMgr.UserMediaState videoState = UserMgr.getInstance().getVideoState(dwTargetUserID, true);
			// A pending request (result 1) makes a repeat click a no-op, so duplicate invitations
			// are not sent.
			if ( videoState == UserMgr.UserMediaState.STATE_DISABLED ) {
				// 已有等待中的开视频请求
				if ( OperationRequestMgr.getInstance().getRequestResult(dwTargetUserID, 1) == 1 )
				{
					return;
				}
				
				if ( isAttendPrivilegeRequest )
					iMeetingApp.getInstance().showAppTips("视频邀请中，可在在线列表中取消邀请");
				OperationRequestMgr.getInstance().sendOperationRequest(dwTargetUserID, 1);
				return;
			}
		}
		
		// The original dwUserID is passed on, so 0 is resolved again there, and preventRepeat is
		// false because this method already debounced.
		onCameraButtonClicked2(dwUserID, TYPE_SWITCH, true, false, promptHist);
	}

	/**
	 * needVoice defaults to true, so opening someone's camera also lets presenters auto-open that
	 * user's audio.
	 */
	public void onCameraButtonClicked2(int dwUserID, int nType, boolean needAlarm, boolean preventRepeat) {
		onCameraButtonClicked2(dwUserID, nType, needAlarm, preventRepeat, true);
	}
	
	/**
	 * Remote targets toggle by their reported state through event messages; the local target is
	 * chosen by list mode and show status, and nType matters only for remote force-open.
	 */
	public void onCameraButtonClicked2(int dwUserID, int nType, boolean needAlarm, boolean preventRepeat, boolean needVoice) {
		if ( dwUserID == 0 ) {
			dwUserID = MeetingMgr.myUserID();
		}
		else if ( UserMgr.getInstance().isAttendee2() ) {
			return;
		}
		
		if (preventRepeat) {
			if (VPUtils.getTickCount64() - m_ullLastVideoButtonClickedTime < 500)
				return;
			m_ullLastVideoButtonClickedTime = VPUtils.getTickCount64();
		}

		// Only managers or helpers act on other users, and users with unknown or uninstalled video
		// are skipped.
		if (dwUserID != MeetingMgr.myUserID()) {
			if ( !UserMgr.getInstance().isManager() &&
					!UserMgr.getInstance().isUserHelper(0) )
				return;

			UserMgr.UserMediaState videoState = UserMgr.getInstance()
					.getVideoState(dwUserID, true);
			if (videoState == UserMgr.UserMediaState.STATE_UNKNOWN
					|| videoState == UserMgr.UserMediaState.STATE_UNINSTALLED)
				return;

			if (nType == TYPE_FORCE_OPEN)
				videoState = UserMgr.UserMediaState.STATE_DISABLED;
			if (videoState == UserMgr.UserMediaState.STATE_DISABLED) {
				if ( checkVideoExceedLimit(true) ) {
					return;
				}
				
				// The slot is allocated before the open request so the next publish lists the user
				// at once.
				allocLocalVideoPos(dwUserID);
				String strSource = MeetingMgr.myUserIDString();
				SyncMgr.getInstance().sendEventMessage(dwUserID,
						CameraUserMgr.ID_REQ_APPLY_OPEN_VIDEO, strSource);		
			
				// Action records are added only for users with a web user ID who are attendees,
				// and vpcam2 only where no open request is needed.
				long webUserID = UserMgr.getInstance().getWebUserIDByUserID(dwUserID);
				if ( webUserID != 0 && UserMgr.getInstance().isAttendee2(dwUserID) ) {
					MeetingMgr.getInstance().addVPActionData("vpcam", 0);
					if ( getInstance().isNeedRequestOpenCamera(dwUserID) == false ) {
						MeetingMgr.getInstance().addVPActionDataForOther("vpcam2", 0, webUserID);						
					}
				}
								
				if ( UserMgr.getInstance().isPresenter() && needVoice ) {
					AudioMgr.getInstance().checkAutoOpen(dwUserID);
				}
				
				if ( needAlarm ) {
					if ( UserMgr.getInstance().isPresenter() && (dwUserID != MeetingMgr.myUserID()) ) {
						String msg = String.format("将打开 %s 的摄像头", UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
	    				iMeetingApp.getInstance().showAppTips(msg);
					}
				}
				
				if ( UserMgr.getInstance().isManagerOrAssister() )
					syncVideoSend();				
			}
			else if (videoState == UserMgr.UserMediaState.STATE_ENABLED) {
				// The close path frees the slot and clears bit 32 when bit 1 is not set, mirroring
				// onRequestCloseMyVideo.
				removeLocalVideoPos(dwUserID);
				
				if (UserStatusMgr.getInstance().hasUserStatus(dwUserID, 32) && !UserStatusMgr.getInstance().hasUserStatus(dwUserID, 1)) {
	                UserStatusMgr.getInstance().disableUserStatus(dwUserID, 32);
	            }
				
	            String strSource = MeetingMgr.myUserIDString();
	            SyncMgr.getInstance().sendEventMessage(dwUserID, CameraUserMgr.ID_REQ_APPLY_CLOSE_VIDEO, strSource);

				if ( UserMgr.getInstance().isManagerOrAssister() )
					syncVideoSend();
			}
		} else {
			// In list mode only managers can toggle their own camera; other roles get no response.
			if ( isShowVideoList() ) {
				if (UserMgr.getInstance().isManager()) {
					if (UserStatusMgr.getInstance().hasUserStatus(2))
						closeSelfVideo();
					else {
						if ( !PermissionUtil.getCameraPermissionResult() ) {
							if ( needAlarm ) {
								iMeetingApp.getInstance().showAppTips("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
							}
							return;
						}
					
						if ( checkVideoExceedLimit(true) ) {
							return;
						}

						openSelfVideo();

					    if ( UserMgr.getInstance().isPresenter() && needVoice ) {
					    	AudioMgr.getInstance().checkAutoOpen(dwUserID);
					    }
					    
						if ( needAlarm ) {
							if ( UserMgr.getInstance().isPresenter() && (dwUserID != MeetingMgr.myUserID()) ) {
								String msg = String.format("将打开 %s 的摄像头", UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
			    				iMeetingApp.getInstance().showAppTips(msg);
							}
						}
					}
					
					if ( UserMgr.getInstance().isManagerOrAssister() )
						syncVideoSend();
				}
			} else {
				// Remote-shown state acts only on pads or in teacher phone mode: attendees close
				// the remote view, others open their own camera.
				if (m_nShowVideoStatus == SHOW_VIDEO_REMOTE) {
					if ( VPUtils.isPadDevice() || iMeetingApp.getInstance().isTeacherPhoneMode() ) {
						if ( UserMgr.getInstance().isAttendee2() ) {
							closeVideo();
						} else {
							if ( !PermissionUtil.getCameraPermissionResult() ) {
								if ( needAlarm ) {
									iMeetingApp.getInstance().showAppTips("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
								}
								return;
							}
							
							if ( checkVideoExceedLimit(true) ) {
								return;
							}
							
							openSelfVideo();
							
						    if ( UserMgr.getInstance().isPresenter() && needVoice ) {
						    	AudioMgr.getInstance().checkAutoOpen(dwUserID);
						    }
							
							if ( needAlarm ) {
								if ( UserMgr.getInstance().isPresenter() && (dwUserID != MeetingMgr.myUserID()) ) {
									String msg = String.format("将打开 %s 的摄像头", UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
				    				iMeetingApp.getInstance().showAppTips(msg);
								}
							}
						}
						
						if ( UserMgr.getInstance().isManagerOrAssister() )
							syncVideoSend();
					}
				} else if (m_nShowVideoStatus == SHOW_VIDEO_NONE) {
					// An attendee with nothing shown views the presenter video, or leaves low flow
					// when the room allows it, instead of opening a camera.
					if ( UserMgr.getInstance().isAttendee2() ) {
						if ( !getInstance().isRemoteVideoOpen() ) {
							if ( needAlarm ) {
								iMeetingApp.getInstance().showAppTips("主讲未打开视频");
							}
							return;
						}

						if (m_nShowVideoStatus == SHOW_VIDEO_NONE) {
							
							if ( iMeetingApp.getInstance().isCanLowFlow() ) {
								setLowFlow(false);
							} else {
								displayVideo();

								IMainActivity iMainActivity = iMeetingApp.getInstance().getIMainActivity();
	    						if (iMainActivity!=null) {
	    							iMainActivity.checkToolViews();
	    						}
							}					
						}
					}
					else {
						if ( !PermissionUtil.getCameraPermissionResult() ) {
							if ( needAlarm ) {
								iMeetingApp.getInstance().showAppTips("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
							}
							return;
						}

						if ( checkVideoExceedLimit(true) ) {
							return;
						}
						
						openSelfVideo();
						
						if ( UserMgr.getInstance().isManagerOrAssister() )
							syncVideoSend();

					    if ( UserMgr.getInstance().isPresenter() && needVoice ) {
					    	AudioMgr.getInstance().checkAutoOpen(dwUserID);
					    }
					    
						if ( needAlarm ) {
							if ( UserMgr.getInstance().isPresenter() && (dwUserID != MeetingMgr.myUserID()) )  {
								String msg = String.format("将打开 %s 的摄像头", UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
			    				iMeetingApp.getInstance().showAppTips(msg);
							}
						}
						
						// Allocation after openSelfVideo2 usually finds the slot already taken, so
						// this only matters if the earlier allocation failed.
						allocLocalVideoPos(dwUserID);
					}
					
				} else if (m_nShowVideoStatus == SHOW_VIDEO_LOCAL) {
					// With the local view shown, pads and teacher phone mode close own camera,
					// except attendees whose video is shared to all.
					if ( VPUtils.isPadDevice() || iMeetingApp.getInstance().isTeacherPhoneMode() ) {
						if ( UserMgr.getInstance().isAttendee() && UserStatusMgr.getInstance().hasUserVideoToAllStatus() ) {
							if ( needAlarm ) {
								iMeetingApp.getInstance().showAppTips("只有老师才能关闭你的摄像头");
							}
						} else {
							if ( UserStatusMgr.getInstance().hasUserStatus(0x400000) ) {
								m_nMiniClassOpenMyVideoStatus = 0;
							}
							
							closeSelfVideo();
							
							if ( UserMgr.getInstance().isManagerOrAssister() )
								syncVideoSend();
						}
					}
				}
			}
		}
	}
	
    public List<String> getTeacherAVList() {
        List<String> list = new ArrayList<String>();
        List<Integer> videoOnList = new ArrayList<Integer>();
        
        int count = 0;

        // 有视频的优先排在前面
        for ( int i = 0; i < m_VideoUserAllocList.size(); i++ ) {
        	// Entries are "user:video:audio" with the audio state's ordinal; allocated users come
        	// first with video 1, for example "1001:1:2".
        	int dwUserID = m_VideoUserAllocList.get(i);
        	if ( dwUserID != 0 ) {
        		int nAudioState = UserMgr.getInstance().getAudioState(dwUserID).ordinal();
        		int nVideoState = 1;
        		list.add(String.format("%d:%d:%d", dwUserID, nVideoState, nAudioState));
        		videoOnList.add(dwUserID);
        		count++;
        	}
        }
        
        // Status-1 users without a slot follow with video 0, stopping at nine entries; the
        // allocated part is not capped by this loop.
        List<Integer>audioDefaultOnList = UserMgr.getInstance().getUsersWithStatus(1);
        for ( int i = 0; i < audioDefaultOnList.size() && count < MAX_SHOWVIDEOUSERCOUNT; i++ ) {
        	int dwUserID = audioDefaultOnList.get(i);
        	if ( !videoOnList.contains(dwUserID) ) {
        		int nAudioState = UserMgr.getInstance().getAudioState(dwUserID).ordinal();
        		int nVideoState = 0;
        		list.add(String.format("%d:%d:%d", dwUserID, nVideoState, nAudioState));
        		count++;
        	}        	
        }
        
        return list;
    }

    /**
     * Counts allocated users plus status-1 users not already counted, optionally leaving out self,
     * with no cap.
     */
    public int getTeacherAllAVCount(boolean bExcludeSelf) {
    	List<Integer> dwOnList = new ArrayList<Integer>();
    	int count = 0;
    	for ( int i = 0; i < m_VideoUserAllocList.size(); i++ ) {
    		Integer dwUserID = m_VideoUserAllocList.get(i);
    		if ( dwUserID != 0 && ( !bExcludeSelf || dwUserID != MeetingMgr.myUserID() ) ) {
    			dwOnList.add(dwUserID);
    			count++;
    		}
    	}
    	
        List<Integer>audioDefaultOnList = UserMgr.getInstance().getUsersWithStatus(1);
        for ( int i = 0; i < audioDefaultOnList.size(); i++ ) {
        	int dwUserID = audioDefaultOnList.get(i);
        	if ( ( !bExcludeSelf || dwUserID != MeetingMgr.myUserID() ) && !dwOnList.contains(dwUserID) )
        		count++;	
        }
        
        return count;
    }
	
	/**
	 * Forwards with argument 5 to the single-view controller only.
	 */
	public void delayResetLocalCamera() {
		if ( m_VideoViewController != null )
			m_VideoViewController.delayResetLocalCamera(5);
	}
	
	/**
	 * A render resume is triggered by a hardware-decode change, an OpenGL ES 2 change (which also
	 * resets views) or a preview closed within the last 5000 ms.
	 */
	public void checkNeedResumeAllVideoRenders() {
    	boolean bNeedResumeAll = false;
    	boolean bUseH264HwNew = getH264Hw();
		if ( bUseH264HwNew != m_bLastUseH264Hw ) {
			m_bLastUseH264Hw = getH264Hw();
    		bNeedResumeAll = true;
		}
		
    	boolean bNewUseOpenGLES2 = AVEngine.useOpenGLES2();
    	boolean bResetView = false;
    	if ( bNewUseOpenGLES2 != m_buseOpenGLES2 ) {
    		m_buseOpenGLES2 = AVEngine.useOpenGLES2();
	    	bNeedResumeAll = true;
	    	bResetView = true;
    	}
    	
    	// 刚关闭过本地预览时也需要恢复渲染
    	if ( m_uLastCloseSelfVideoForPreviewTime != 0 && VPUtils.timeGetTime64() - m_uLastCloseSelfVideoForPreviewTime < 5000 ){
    		m_uLastCloseSelfVideoForPreviewTime = 0;
    		bNeedResumeAll = true;
    	}

    	// After 500 ms list mode closes and rebuilds every render, while single view only resumes
    	// the controller's render.
    	if ( bNeedResumeAll ) {
	    	final boolean bResetViewF = bResetView;
    		new Handler().postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				if ( VideoMgr.getInstance().isShowVideoList() ) {
    					VideoMgr.getInstance().clearShowVideoStatus();
    					VideoMgr.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender(bResetViewF);
    					VideoMgr.getInstance().refreshVideoList(true);
    				}
    				else {
    			    	if (  m_VideoViewController != null )
    			    		m_VideoViewController.resumeVideoRender();
    				}
    			}
    			
    		}, 500);

    		if ( UserMgr.getInstance().isAttendee2() )
    			DesktopShareMgr.getInstance().checkOpenDSVideoPost();    		
    	}
    }
	
	/**
	 * Requires the user to be online with both status bits 4 and 2.
	 */
	private boolean isUserVideoAvailable(int dwUserID) {
		if ( UserMgr.getInstance().isUserOnline(dwUserID) &&
			UserStatusMgr.getInstance().hasUserStatus(dwUserID, 4) &&
			UserStatusMgr.getInstance().hasUserStatus(dwUserID, 2) )
			return true; 
		else
			return false;
	}
	
	/**
	 * Builds a '&'-joined "user:slot" layout: available users keep their VM_SYNC slots, then free
	 * slots fill from the Sync2Video users and then every user with status bit 2.
	 */
	private String syncVideoLayoutOptimized() {
		List<Integer> video_user_list = new ArrayList<Integer>();
		
		String strSync2Video = "";
		String strVM_SYNC = "";
		
        for (int i = 0; i < MAX_SHOWVIDEOUSERCOUNT; i++) {
        	video_user_list.add(0);
		}
		
		// 获得老的布局，添加时保持原位置不变
		strVM_SYNC = SyncMgr.getInstance().getWindowAddParam("VM_SYNC");
		VPLog.log("VM_SYNC=%s", strVM_SYNC); 
		List<String> arrayVMSyncParam = new ArrayList<String>();
		int nVMSyncParamCount = TfxStr.tfxSplitParm(strVM_SYNC, "&", arrayVMSyncParam);
		// Positions follow the same rules as phraseVideoUserList1, but only available users keep
		// their old slot.
		for (int i = 0; i < nVMSyncParamCount; i++) {
			String strParm = arrayVMSyncParam.get(i);
			int dwUserID = 0;
			int dwPos = i;
			if ( !strParm.isEmpty() ) {
				if ( strParm.contains(":") ) {
					String strPos = TfxStr.tfxGetParm(strParm, ":", 2);
					strParm = TfxStr.tfxGetParm(strParm, ":", 1);
					dwPos = VPUtils.atouid(strPos);
				}

				dwUserID = VPUtils.atouid(strParm);
			}
			if (dwPos >= 0 && dwPos < MAX_SHOWVIDEOUSERCOUNT) {
				if ( dwUserID != 0 ) {
					if ( isUserVideoAvailable(dwUserID) ) {
						video_user_list.set(dwPos, dwUserID);
					}
				}
			}
		}

		// 查看是否有远端视频，有的话放到第一个没有占用的位置
		strSync2Video = SyncMgr.getInstance().getWindowAddParam(
				"Sync2Video");
		VPLog.log("WND_SYNC2VIDEO=%s", strSync2Video);
		List<String > arrayVideoParam = new ArrayList<String>();
		int nVideoCount = TfxStr.tfxSplitParm(strSync2Video, ":",
				arrayVideoParam);

		List<Integer> dwVideoUserListX = UserMgr.getInstance().getUsersWithStatus(2);
		
		// The Sync2Video users are pushed to the queue front in reverse, so the first one ends up
		// first.
		if (nVideoCount == 1 ) {
			int dwVideoUserID0 = VPUtils.atouid(arrayVideoParam.get(0));
			if ( dwVideoUserID0 != 0 && isUserVideoAvailable(dwVideoUserID0) ) {
				// 放到队列顶部，优先填充
				dwVideoUserListX.add(0, dwVideoUserID0);
			}
		}
		else if ( nVideoCount == 2 ) {
			int dwVideoUserID0 = VPUtils.atouid(arrayVideoParam.get(0));
			int dwVideoUserID1 = VPUtils.atouid(arrayVideoParam.get(1));
			
			if ( dwVideoUserID1 != 0 && isUserVideoAvailable(dwVideoUserID1) ) {
				dwVideoUserListX.add(0, dwVideoUserID1);
			}
			
			if ( dwVideoUserID0 != 0 && isUserVideoAvailable(dwVideoUserID0) ) {
				// 放到队列顶部，优先填充
				dwVideoUserListX.add(0, dwVideoUserID0);
			}				
		}

		// Example: VM_SYNC "1001:2", Sync2Video "1002", status users [1001,1003], all available,
		// give "1002:0&1003:1&1001:2".
		for ( int i = 0; i < dwVideoUserListX.size(); i++ ) {
			
			int dwVideoUserID = dwVideoUserListX.get(i);
			if ( isUserVideoAvailable(dwVideoUserID) ) {
				// Scanning all nine slots marks whether the user is already placed and whether any
				// slot is free; with no free slot the loop ends.
				boolean bVideoOK = true;
				boolean bVideoInfoInList = false;
				for (int j = 0; j < MAX_SHOWVIDEOUSERCOUNT; j++) {
					if ( video_user_list.get(j) == dwVideoUserID ) {
						bVideoInfoInList = true;
					}
					else if ( video_user_list.get(j) == 0 ) {
						bVideoOK = false;
					}
				}
				
				// 已无空位
				if ( bVideoOK )
					break;
				if ( !bVideoInfoInList ) {
					for (int j = 0; j < MAX_SHOWVIDEOUSERCOUNT; j++) {
						if ( video_user_list.get(j) == 0 ) {
							video_user_list.set(j, dwVideoUserID);
							break;
						}
					}
				}
			}
		}
		
		// Unlike syncVideoSend2, there is no trailing '&'.
		String strLayout = "";
        for ( int i = 0; i < video_user_list.size(); i++ ) {
        	int dwVideoUserID = video_user_list.get(i);
        	if ( dwVideoUserID != 0 ) {
        		String strIndex = String.valueOf(dwVideoUserID) + ":" + String.valueOf(i);
	        	strLayout += strLayout.isEmpty() ? "" : "&";
	        	strLayout += strIndex;
        	}
        }
        VPLog.log("strLayout=%s", strLayout); 
        
        return strLayout;
	}

	/**
	 * The layout type is stored first; empty info is recomputed only when logged in, so an empty
	 * string while logged out empties both slot lists.
	 */
	public void syncVideoLayoutByControlPad(int nVideoModelType2, String strVideoInfo) {
		setVideoModeType2(nVideoModelType2);
		
		if (strVideoInfo.isEmpty() && MeetingMgr.getInstance().isMeetingLogined() ) {
			strVideoInfo = syncVideoLayoutOptimized();
		}
		
		phraseVideoUserList1(strVideoInfo, "&");
	}
	
	private boolean m_bNeedSwitchLocalVideoRenderView = false;
	
	/**
	 * One-shot flag consumed by checkSwitchLocalVideoRenderView.
	 */
	public void setNeedSwitchLocalVideoRenderView() {
		m_bNeedSwitchLocalVideoRenderView = true;
	}
	
	/**
	 * The flag is cleared before the delayed work, so several calls queue only one restart.
	 */
	public void checkSwitchLocalVideoRenderView() {
		if ( m_bNeedSwitchLocalVideoRenderView ) {
			m_bNeedSwitchLocalVideoRenderView = false;

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					boolean hwPlayer = VideoMgr.getInstance().getLocalVideoEngine().getH264Hw();
					// After one second the local render restarts on the current local view with
					// the current hardware setting, and capture is paused and resumed.
					if ( ViERenderer.GetLocalView() != null ) {
						MeetingMgr.getInstance().m_avEngine.StartVideoRenderExt(hwPlayer, MeetingMgr.myUserID(), ViERenderer.GetLocalView());
					}

					// 暂停并恢复本地采集
					VideoCaptureAndroid.pauseCapture();
					VideoCaptureAndroid.resumeCapture();
				}
				
			}, 1000);
		}
	}
	
	/**
	 * The limit counts as reached when the open count equals the maximum, for example 6 open with
	 * a maximum of 6; presenters get a tip asking them to close one first.
	 */
	private boolean checkVideoExceedLimit(boolean showMsg) {
		if ( UserMgr.getInstance().getCurrentOpenVideoNum() >= GlobalSetting.getInstance().m_nMaxOpenSendVideoNum ) {
			if ( showMsg ) {
				if ( UserMgr.getInstance().isPresenter() )
					iMeetingApp.getInstance().showAppTips("开摄像头人数已达上限，请先关闭1个");
				else
					iMeetingApp.getInstance().showAppTips("开摄像头人数已达上限");
			}
			
			return true;
		}
		
		return false;
	}
}
