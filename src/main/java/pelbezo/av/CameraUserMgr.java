/*
 * Runs one secondary camera as its own meeting user on behalf of a main user. It captures video
 * from a local, USB or network camera, keeps a copy of the meeting's synchronised objects, and
 * reports to the main user through MultiCamera PDUs sent by VPAgentMeetingMgr. Room PDUs arrive on
 * a Handler built in the constructor and are handed to decoders for sync objects, control events,
 * server notices, user-info queries and IP camera data. Capture is started in startVideoCapture2,
 * which picks a camera GUID, may open the network player and return early, then starts engine
 * capture; stopVideoCapture undoes this and frees the device. The current GUID and the capture and
 * pending-open flags are shared by these paths, and the main user's keepalives and commands drive
 * restarts, device switches or app exit.
 */
package pelbezo.av;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pelbezo.common.PermissionUtil;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ControlInfo;
import pelbezo.mtmgr.PDU.GetUserInfoPDU;
import pelbezo.mtmgr.PDU.GetUserInfoResPDU;
import pelbezo.mtmgr.PDU.IPVCameraPDU;
import pelbezo.mtmgr.PDU.MeetingControlCommandPDU;
import pelbezo.mtmgr.PDU.MeetingControlInfoPDU;
import pelbezo.mtmgr.PDU.ServerNotifyPDU;
import pelbezo.mtmgr.PDU.UserExtraInfoPDU;
import pelbezo.vpagent.PDU.HelperClient_PDU;
import pelbezo.vpagent.PDU.MultiCamera_PDU;
import pelbezo.vpagent.VPAgentMeetingMgr;

/**
 * Implements the player callback so that VPPlayerMgr, created in the constructor, reports
 * preparation, capture start and button presses back to this object.
 */
public class CameraUserMgr extends SubUserBase implements VPPlayerMgrCallback
{
	/**
	 * Built by registerPDUReceiver and registered with m_RoomSink for five command IDs; each
	 * message carries the raw PDU as a ByteBuffer in msg.obj.
	 */
	public Handler m_ReceivePDUHandler;
	/**
	 * Sync-object sub-commands carried in MeetingControlInfoPDU.dwCommand; the code here sends GET
	 * and handles SEND, SEND_STATUS and SEND_STATUSEX, and any other value is only logged.
	 */
	public final byte FUNCTION_GET_SYNCOBJECT=1;
	public final byte FUNCTION_SET_SYNCOBJECT=2;
	public final byte FUNCTION_SEND_SYNCOBJECT=3;
	public final byte FUNCTION_SET_SYNCOBJECT_STATUS=4;
	public final byte FUNCTION_SEND_SYNCOBJECT_STATUS=5;
	public final byte FUNCTION_SET_SYNCOBJECT_STATUSEX=6;
	public final byte FUNCTION_SEND_SYNCOBJECT_STATUSEX=7;
	public final byte FUNCTION_CALL_SYNCEVENT=8;
	
	/**
	 * Stays 0 until the first keepalive response arrives, which sets it to 1; after that
	 * checkMainUserKeepalive counts calls since the last response.
	 */
	private int m_dwMainUserLastKeepliveTick=0;
	
	/**
	 * One-shot reason reported by the next sendCameraInfo, which then resets it to "Unknown".
	 */
	private String m_strChangeReason="";
	
	/**
	 * Set to the request time when sync objects are requested and cleared to 0 when any
	 * sync-object PDU arrives, so a non-zero value means a request is still unanswered.
	 */
	private long m_dwLastReqSyncTime = 0;
	
	private AVControlClientMgr m_avControlClientMgr=null;
	/**
	 * Local copy of the meeting's sync objects, keyed by ControlInfo.Name, so a later entry with
	 * the same name replaces the earlier one.
	 */
	private Map<String, ControlInfo> m_SyncObjMap=new HashMap<String, ControlInfo>();
	
	public VPPlayerMgr m_netPlayerMgr=null;
	
	/**
	 * GUID of the device now capturing; empty means none has been chosen yet. The default GUID
	 * seeds it when it is empty and starts from the "CameraGUID" start parameter.
	 */
	public String m_strCurrentUsingCameraGUID="";
	public String m_strDefaultCameraGUID="";
	public int m_dwCurrentVideoDevice=0;
	
	/**
	 * Baselines and cached results for getDownloadSpeed and getUploadSpeed; each direction keeps
	 * its own time, byte count and last speed.
	 */
	private long m_LastDownloadSpeedTime=0;
	private long m_LastUploadSpeedTime=0;
	private long m_LastDownloadBytes=0;
	private long m_LastUploadBytes=0;
	private int m_DownloadSpeed=0;
	private int m_UploadSpeed=0;
	
	/**
	 * True while an open request is queued by onRequestOpenVideo; it blocks further queued opens
	 * until openSelfVideo or stopVideoCapture clears it.
	 */
	private boolean m_openSelfVideoPendding=false;
	/**
	 * True only when the engine's last StartVideoCaptureExt returned 0; restartCapture does
	 * nothing while it is false.
	 */
	private boolean m_isVideoCapture=false;
	/**
	 * Records whether the running capture is on the USB path, so startVideoCapture2 can skip a
	 * restart of an unchanged USB capture.
	 */
	private boolean m_bUsbCamera=false;
	/**
	 * 1 when camera ID 11 found its fixed-name camera, 2 when ID 12 did, else 0; passed to the
	 * engine and reported in keepalives.
	 */
	private int m_nVideoUsage=0;
	public static final String CAMERAUSERCONFKEY = "CameraUser";
	public static final String CAMERAEXENAME="iCamera.exe";
	
	public static final String PARAM_CAMERA_STUDENT_STATUS="CameraSS";
	public static final String PARAM_CAMERA_TEACHER_STATUS="CameraTS";
	public static final String VIDEO_STUDENT_NAME="学生全景";
	public static final String VIDEO_TEACHER_NAME="教师全景";
	
	public static final int ID_REQ_REQUEST_OPEN_VIDEO_TEACHER = 8004;
	public static final int ID_REQ_APPLY_OPEN_VIDEO = 10047;// 申请打开视频
	public static final int ID_REQ_REQUEST_OPEN_MYVIDEO = 10048;//自己打开视频
	public static final int ID_REQ_REQUEST_OPEN_MYAUDIO = 10049;//自己打开音频
	public static final int ID_REQ_OPEN_VIDEO = 10055;
	public static final int ID_REQ_REQUEST_CLOSE_MYVIDEO = 10056;//主持人通知关闭视频
	public static final int ID_REQ_REQUEST_CLOSE_MYAUDIO = 10057;//主持人通知关闭音频

	public static final int ID_RES_APPLY_OPEN_VIDEO = 10058;//主持人响应打开视频申请
	public static final int ID_REQ_APPLY_CLOSE_VIDEO = 10099;//申请关闭视频
	public static final int ID_REQ_REQUEST_SWITCHVIDEOSTYLE = 10097;//请求切换视频样式
	
	/**
	 * registerPDUReceiver runs first and needs only m_RoomSink from the base class; the client
	 * manager and the player are created afterwards, and the player gets this object as its
	 * callback.
	 */
	public CameraUserMgr(Properties props)
	{
		super(props);
		registerPDUReceiver();
		
		m_avControlClientMgr=new AVControlClientMgr(this);
		
		m_strDefaultCameraGUID=getStartParam("CameraGUID");
		if (m_strDefaultCameraGUID==null)m_strDefaultCameraGUID="";
		
		m_netPlayerMgr = new VPPlayerMgr();
		m_netPlayerMgr.setCallback(this);
		
	}	

	@Override
	public AVEngine playeGetCurrAVEngine()
	{
		return m_avEngine;
	}
	
	@Override
	public int playerGetUserID()
	{
		return myUserID();
	}
	
	@Override
	public boolean playerHasUserVideoToAllStatus()
	{
		return hasUserStatus(this.GetVideoStatusDef());
	}
	
	/**
	 * Toggles this camera's video: with the video status set it closes; otherwise it opens, or,
	 * for camera IDs below 11 while a presenter exists, asks the presenter to open it.
	 */
	@Override
	public void playerOnCameraBtn()
	{
		if (hasUserStatus(this.GetVideoStatusDef()))
		{
			closeSelfVideo();
		}
		else
		{
			if (this.getCameraID2() < 11)
			{
				int dwPresenterUserID = UserMgr.getInstance().getPresenterUserID();
				// A non-zero presenter ID means the open goes through the presenter as an event
				// carrying "<myUserID>#ReconnectOpenSelf"; this side does not open the video
				// itself in that case.
				if (dwPresenterUserID != 0)
				{
					//通知主持人开启自己的视频
					sendEventMessage(dwPresenterUserID, ID_REQ_REQUEST_OPEN_MYVIDEO, String.format("%d#ReconnectOpenSelf", myUserID()));
				}
				else
				{
					openSelfVideo();
				}
			}
			else
			{
				openSelfVideo();
			}
		}
	}
	
	@Override
	public void playerStartVideoCapture()
	{
		startVideoCapture();
	}
	
	@Override
	public void playerCheckVideoInstall(boolean bInstalled)
	{
		// When the camera is present, status 4 is enabled only after login and only while the
		// recorded video state is unknown or uninstalled, so an existing state is kept.
		if (bInstalled)
		{
			UserMgr.UserMediaState videoState = getVideoState(MeetingMgr.myUserID());
			boolean bNotInstalled = videoState == UserMgr.UserMediaState.STATE_UNKNOWN
					|| videoState == UserMgr.UserMediaState.STATE_UNINSTALLED;
			if (isMeetingLogined() && bNotInstalled)
			{
				enableMyStatus(4);
			}
		}
		else if (isMeetingLogined() && !PermissionUtil.getCameraPermissionResult())
		{
			// Runs only when the camera is absent, the user is logged in and camera permission was
			// refused; it clears both status 4 and this camera's video status.
			disableMyStatus(4);
			disableMyStatus(GetVideoStatusDef());
		}
	}
	
	private void onSetWindowStatus(String strInfoName, int dwStatus)
	{
	}	
	
	public long getMainUserID()
	{
		return Long.valueOf( getStartParam("WebUserID") );
	}
	
	@Override
	public long createSubUserWebUserID()
	{
		// The camera ID string is parsed as an integer offset and combined with the main user's
		// web ID, so each camera of one main user gets its own web user ID.
		int nUserIdOff = Integer.valueOf(getCameraID());
		return VPUtils.createSubCameraWebUserID(getMainUserID(), nUserIdOff);
	}
	
	@Override
	public String createSubUserNickName()
	{
		return String.format("%s 副摄像头%s", getStartParam("NickName"), getCameraID());
	}
	
	@Override
	public int getAVEngineType()
	{
		long dwCameraID = VPUtils.atolong(getCameraID());
		// The engine type equals the numeric camera ID, narrowed to int; for example camera "12"
		// selects type 12.
		int nAVEngineType = (int)dwCameraID;
		VPLog.log("CameraID=%d nAVEngineType=%d", dwCameraID, nAVEngineType);
		return nAVEngineType;
	}
	
	@Override
	public void onLoginOK()
	{
		// Order matters: the main user learns of this camera before capture starts, capture is
		// forced to start, then video is reset and status 4 is set from the camera permission.
		super.onLoginOK();
		String strCameraID=getCameraID();
		
		notifyMainUserCamera();
		
		startVideoCapture2(true);
		
		resetMyVideo(false);
		checkEnableMyStatus();
		
		VPLog.log("strCameraID=%s userid=%d", strCameraID, myUserID());
	 
	}
	
	public void registerPDUReceiver()
	{
		// The no-argument Handler binds to the looper of the thread that runs the constructor, so
		// PDU handling runs on that thread.
		m_ReceivePDUHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				ByteBuffer buffer = (ByteBuffer) msg.obj;
				switch (msg.what)
				{	
				case CMD_PDU_Value.CMD_IPVCamera:
					onIPVCamera(buffer);
					break;
				case CMD_PDU_Value.CMD_Notify_SyncObjectByCMD:
					onNotifySyncObject(buffer);
					break;
				case CMD_PDU_Value.CMD_Notify_SyncControlByCMD:
					onNotifySyncControl(buffer);
					break;
				case CMD_PDU_Value.CMD_SERVER_NOTIFY_PDU:
					onServerNotifyPDU(buffer);
					break;	
				case CMD_PDU_Value.CMD_GetUserComputerStatues://获取用户信息
					onGetUserInfoPDU(buffer);
					break;
				default:
					// Any command ID without a case is only logged, with its arguments and this
					// camera's ID.
					VPLog.logW("CameraUserMgr Handler Unknown Message " + msg.what
							+ " " + msg.arg1 + " " + msg.arg2 + "CameraID="
							+ CameraUserMgr.this.getCameraID());
					break;
				}
			}
		};
		// Only these five command IDs are routed to the handler; every other PDU type never
		// reaches this object.
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_SyncObjectByCMD, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_SyncControlByCMD, m_ReceivePDUHandler);
		
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SERVER_NOTIFY_PDU, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_GetUserComputerStatues, m_ReceivePDUHandler);
		
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_IPVCamera, m_ReceivePDUHandler);
	}
	
	private void onNotifySyncObject(ByteBuffer bufPDU)
	{
		// A PDU that fails to decode is dropped with a warning and leaves the sync map untouched.
		MeetingControlInfoPDU pdu = new MeetingControlInfoPDU();
		if (pdu.decode(bufPDU))
		{
			recvSyncObject(pdu);
		}
		else
		{
			VPLog.logW("decode failed");
		}
	}
	
	/**
	 * Applies one sync-object PDU to m_SyncObjMap according to dwCommand; every call also marks
	 * the pending sync request as answered.
	 */
	private void recvSyncObject(MeetingControlInfoPDU pdu)
	{
		m_dwLastReqSyncTime = 0;
		
		switch (pdu.dwCommand)
		{
		case FUNCTION_SEND_SYNCOBJECT:
			VPLog.logI(" FUNCTION_SEND_SYNCOBJECT dwFromUser=%d dwTotal=%d dwPos=%d dwCurrentNum=%d dwTimeStamp=%d CameraID=%s",
					pdu.dwFromUser, pdu.dwTotal, pdu.dwPos, pdu.dwCurrentNum, pdu.dwTimeStamp, getCameraID());
			// Position 0 starts a new full list, so the old map is cleared before the first page
			// is stored.
			if (pdu.dwPos == 0)
			{
				m_SyncObjMap.clear();
			}

			int dwPos = pdu.dwPos;
			int dwCurrentNum = pdu.dwCurrentNum;
			int dwTotal = pdu.dwTotal;
			Iterator<ControlInfo> iter = pdu.SyncList.iterator();
			while (iter.hasNext())
			{
				ControlInfo info = iter.next();
				// Each entry is stored under its name, replacing any entry of that name from an
				// earlier page.
				m_SyncObjMap.put(info.Name, info);

				VPLog.logI(" FUNCTION_SEND_SYNCOBJECT  Name=%s dwUserData1=%d dwUserData2=%d m_StringData=%s CameraID=%s",
						info.Name, info.dwUserData1, info.dwUserData2, info.StringData, getCameraID());
				if (pdu.dwFromUser != 0)
				{
					onSetWindowStatus(info.Name, (int)info.dwUserData1);
				}
			}
			// The full list is complete when this page reaches the total and the PDU came from
			// user 0. Example: total 30 in pages of 10, the page at position 20 gives 20+10=30 and
			// triggers completion.
			if (dwPos+dwCurrentNum == dwTotal && pdu.dwFromUser == 0)
			{
				recvSyncObjComplete();
			}
			break;
		// STATUSEX replaces each named entry with the incoming object as a whole.
		case FUNCTION_SEND_SYNCOBJECT_STATUSEX:
			iter = pdu.SyncList.iterator();
			while (iter.hasNext())
			{
				ControlInfo info = iter.next();
				m_SyncObjMap.put(info.Name, info);
				onSetWindowStatus(info.Name, (int)info.dwUserData1);
			}
			break;
		// STATUS adds unknown names as new entries, but for known names copies only the two
		// user-data values and keeps the other fields of the stored entry.
		case FUNCTION_SEND_SYNCOBJECT_STATUS:
			iter = pdu.SyncList.iterator();
			while (iter.hasNext())
			{
				ControlInfo info = iter.next();

				ControlInfo itInfo = m_SyncObjMap.get(info.Name);
				if (itInfo == null)
				{
					m_SyncObjMap.put(info.Name, info);
				}
				else
				{
					itInfo.dwUserData1 = info.dwUserData1;
					itInfo.dwUserData2 = info.dwUserData2;
				}

				onSetWindowStatus(info.Name, (int)info.dwUserData1);
			}
			break;
		default:
			VPLog.logW("Unknow dwCommand %d CameraID=%s", pdu.dwCommand, getCameraID());
			break;
		}
	}
	
	private void recvSyncObjComplete()
	{
		// Completion of the first full sync list is reported to the UI thread as MTM_CONNECT_OK
		// with argument 49.
		VPLog.logI("recvSyncObjComplete CameraID=%s", getCameraID());
		
		postMsgToMainUIThread(MTM_CONNECT_OK, 49, 0);
	}	
	
	public void LeaveMeeting()
	{
		// Capture is stopped first, so the device is freed before the main user is told this
		// camera has quit and the room is left.
		stopVideoCapture();
		sendCameraUserQuit();
		m_Room.leaveMeeting();
	}
	
	private void onNotifySyncControl(ByteBuffer bufPDU)
	{
		MeetingControlCommandPDU pdu = new MeetingControlCommandPDU();
		if (pdu.decode(bufPDU))
		{
			// The control command's dwUserData is the event ID and StringData its argument; the
			// target user ID is passed as the event's user.
			onEventRecved(pdu.dwToUserID, (int) pdu.dwUserData, pdu.StringData);
		}
		else
		{
			VPLog.logW("decode failed CameraID=%s", getCameraID());
		}
	}
	
	private void onEventRecved(int dwUserID, int wEventID, String strValue)
	{
		switch(wEventID)
		{
		case ID_REQ_APPLY_OPEN_VIDEO://申请打开视频
			onRequestOpenVideo(dwUserID, strValue);
			break;
		case ID_REQ_APPLY_CLOSE_VIDEO://申请关闭视频
			onRequestCloseVideo(dwUserID, strValue);
			break;
		default:
			break;
		}
	}	
	/**
	 * Opens the video 500 ms after an open request, unless an open is already pending; the request
	 * string is parsed as the controlling user ID only for logging.
	 */
	private void onRequestOpenVideo(int dwUserID, String strValue)
	{
		int dwControlUserId = VPUtils.atouid(strValue);
		VPLog.logI("dwControlUserId=%d dwUserID=%d CameraID=%s Open", dwControlUserId, dwUserID, getCameraID());
		
		if (m_openSelfVideoPendding)
		{
			VPLog.logI("dwControlUserId=%d dwUserID=%d CameraID=%s not need", dwControlUserId, dwUserID, getCameraID());
			return;
		}

		// The delay runs on the caller's looper, and the flag is set right after posting so a
		// second request within the delay is ignored.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				openSelfVideo();
			}
		}, 500);
		m_openSelfVideoPendding = true;
	}	
	
	/**
	 * Without a finished camera permission check nothing opens and the pending flag is cleared, so
	 * a later request can try again.
	 */
	public void openSelfVideo()
	{
		VPLog.logI("openSelfVideo PermissionUtil.isCameraPermissionChecked()=%b CameraID=%s", PermissionUtil.isCameraPermissionChecked(), getCameraID());
		if (!PermissionUtil.isCameraPermissionChecked())
		{
			m_openSelfVideoPendding = false;
			return;
		}
		VPLog.logI("openSelfVideo CameraID=%s", getCameraID());
		// Capture starts before the status is raised; the main user then gets a capture result
		// (command 19) and the camera info, and the engine starts sending video.
		startVideoCapture();
		enableMyStatus(GetVideoStatusDef());
		sendStartCaptureResult(true);
		sendCameraInfo();
		m_avEngine.SetVideoTransmit(true);
		m_openSelfVideoPendding = false;
	}
	
	private void onRequestCloseVideo(int dwUserID, String strValue)
	{
		VPLog.logI("dwUserID=%d strValue=%s CameraID=%s", dwUserID, strValue, getCameraID());

		closeSelfVideo();
	}
	
	public void closeSelfVideo()
	{
		// Mirror of openSelfVideo: capture stops, which also frees the device, the video status is
		// cleared and engine sending is turned off when an engine exists.
		VPLog.logI("closeSelfVideo CameraID=%s", getCameraID());
		
		stopVideoCapture();
		
		disableMyStatus(GetVideoStatusDef());
		
		if (m_avEngine != null)
		{
			m_avEngine.SetVideoTransmit(false);
		}
	}	
	
	/**
	 * The device index is mapped to its GUID; the previous device is freed and capture restarts
	 * only if the user is logged in and capturing.
	 */
	public void setVideoDevice(final int dwFlag0)
	{
		VPLog.log("index=%d CameraID=%s", dwFlag0, getCameraID());
		setCurrentUsingCameraGUID(m_avControlClientMgr.getDeviceGUID(dwFlag0));
		
		restartCapture();
	}
	
	public int getCurrentVideoDevice()
	{
		return m_dwCurrentVideoDevice;
	}
	
	public void restartCapture()
	{
		// Restart is forced with bReconnect true, so startVideoCapture2 restarts even an unchanged
		// USB capture.
		if (isMeetingLogined())
		{
			if (m_isVideoCapture)
			{
				startVideoCapture2(true);
				VPLog.log("restartCapture() CameraID=%s", getCameraID());
			}
		}
	}
	
	private void onIPVCamera(ByteBuffer bufPDU)
	{
		// The decoded IP camera PDU is handed to the IPCameraMgr singleton; nothing is kept here.
		IPVCameraPDU pdu = new IPVCameraPDU();
		pdu.decode(bufPDU);
		IPCameraMgr.getInstance().onIPVCameraPDU(pdu);
	}
	
	/**
	 * Dispatches a server notice on m_wType; several types compare the notice's "mtid" with this
	 * meeting before acting, and the rest only log.
	 */
	private void onServerNotifyPDU(ByteBuffer buffer)
	{
		ServerNotifyPDU pdu = new ServerNotifyPDU();
		pdu.decode(buffer);
		VPLog.logI("type=" + pdu.m_wType + " CameraID=" + getCameraID());

		// Type 24 sets the global H264-only flag from "h264" and restarts capture, only when
		// "mtid" matches this meeting; missing values count as "0".
		if (pdu.m_wType == 24)
		{
			String strH264 = pdu.m_Info_Map.get("h264"); //0/1
			String strMeetingID = pdu.m_Info_Map.get("mtid");

			if (strH264 == null)
				strH264 = "0";
			
			if (strMeetingID == null)
				strMeetingID = "0";
			Integer meetingID = VPUtils.atouid(strMeetingID);
			if (m_MeetingID == meetingID)
			{
				GlobalSetting.getInstance().m_bH264Only = VPUtils.atouid(strH264) == 1;
				restartCapture();
				VPLog.logI(" NOTIFY_TYPE_CODEC_PARAMS H264Only=%d CameraID=%s", GlobalSetting.getInstance().m_bH264Only ? 1 : 0, getCameraID());
			}
			else
			{
				VPLog.logW(" NOTIFY_TYPE_CODEC_PARAMS (m_MeetingID != meetingID) m_MeetingID=%d meetingID=%d CameraID=%s", m_MeetingID, meetingID, getCameraID());
			}
		}
		else if (pdu.m_wType == 2)
		{
			String strMeetingID = pdu.m_Info_Map.get("mtid");
			String subject = pdu.m_Info_Map.get("msj");
			String timesid = pdu.m_Info_Map.get("tid");
			String startTime = pdu.m_Info_Map.get("mst");
			String beforeTime = pdu.m_Info_Map.get("mbt");
			String addTime = pdu.m_Info_Map.get("mat");
			String estimateTime = pdu.m_Info_Map.get("met");
			String durationTime = pdu.m_Info_Map.get("mdt");
			String needSSR = pdu.m_Info_Map.get("mnr");
			String signupCount = pdu.m_Info_Map.get("suc");
			String hls = pdu.m_Info_Map.get("hls");
			
			Integer meetingID = 0;
			if (strMeetingID != null)
				meetingID = VPUtils.atouid(strMeetingID);

			// For type 2 the notice is only logged; a missing "mtid" counts as this meeting and is
			// logged at info level.
			if (m_MeetingID != meetingID && strMeetingID != null)
			{
				VPLog.logW(" subject=" + subject + " timesid=" + timesid + " startTime=" + startTime + " beforeTime=" + beforeTime + " addTime=" + addTime + " eastimateTime=" + estimateTime + " durationTime=" + durationTime + " NeedSSR=" + needSSR + " SignupCount=" + signupCount + " m_MeetingID=" + String.valueOf(m_MeetingID) + " strMeetingID=" + strMeetingID + " CameraID=" + getCameraID());
			}
			else
			{
				VPLog.logI(" subject=" + subject + " timesid=" + timesid + " startTime=" + startTime + " beforeTime=" + beforeTime + " addTime=" + addTime + " eastimateTime=" + estimateTime + " durationTime=" + durationTime + " NeedSSR=" + needSSR + " SignupCount=" + signupCount + " m_MeetingID=" + String.valueOf(m_MeetingID) + " strMeetingID=" + strMeetingID + " CameraID=" + getCameraID());
			}
		}
		else if (pdu.m_wType == 4)
		{
			String strNewTimesID = pdu.m_Info_Map.get("tid");
			String strMeetingID = pdu.m_Info_Map.get("mtid");
			
			Integer meetingID = 0;
			if (strMeetingID != null)
				meetingID = VPUtils.atouid(strMeetingID);
			
			// A missing "mtid" counts as this meeting, so only a notice naming another meeting
			// leaves m_TimesID unchanged.
			if (m_MeetingID != meetingID && strMeetingID != null)
			{
				VPLog.logW(" NOTIFY_TYPE_TIMESIDCHANGE (m_MeetingID != meetingID) oldTimesID=%d strNewTimesID=%s m_MeetingID=%d meetingID=%d CameraID=%s", 
						m_TimesID, strNewTimesID, m_MeetingID, meetingID, getCameraID());
			}
			else
			{
				VPLog.logI(" NOTIFY_TYPE_TIMESIDCHANGE oldTimesID=%d strNewTimesID=%s m_MeetingID=%d meetingID=%d CameraID=%s", 
						m_TimesID, strNewTimesID, m_MeetingID, meetingID, getCameraID());
				
				// The new times ID from "tid" is narrowed to short.
				m_TimesID = (short)VPUtils.atouid(strNewTimesID).intValue();
			}
		}
		else if (pdu.m_wType == 8)
		{
			String strNewTimesID = pdu.m_Info_Map.get("tid");
			String strMeetingID = pdu.m_Info_Map.get("mtid");
			
			Integer meetingID = 0;
			if (strMeetingID != null)
				meetingID = VPUtils.atouid(strMeetingID);
			// Type 8 uses the same "mtid" rule as type 4 and also replaces m_TimesID from "tid".
			if (m_MeetingID != meetingID && strMeetingID != null)
			{
				VPLog.logW(" NOTIFY_TYPE_CURRENTTIMESID (m_MeetingID != meetingID) oldTimesID=%d strNewTimesID=%s m_MeetingID=%d meetingID=%d CameraID=%s", 
						m_TimesID, strNewTimesID, m_MeetingID, meetingID, getCameraID());
			}
			else
			{
				VPLog.logI(" NOTIFY_TYPE_CURRENTTIMESID oldTimesID=%d strNewTimesID=%s m_MeetingID=%d meetingID=%d CameraID=%s", 
						m_TimesID, strNewTimesID, m_MeetingID, meetingID, getCameraID());
				
				m_TimesID = (short)VPUtils.atouid(strNewTimesID).intValue();
			}
		}
		else if (pdu.m_wType == 6)
		{
			// Types 6 and 7 both force the room to reconnect without reading the notice's fields.
			m_Room.forceReconnect();
		}
		else if (pdu.m_wType == 7)
		{
			m_Room.forceReconnect();
		}
		else if (pdu.m_wType == 13)
		{
			// Type 13 asks the main user to close this camera, then logs every key and value of
			// the notice as "[key value]" pairs.
			this.sendMainNeedCloseMe();
			
			String strInfo="Video";
			for (Map.Entry<String, String> entry : pdu.m_Info_Map.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();
				strInfo += " [" + key + " " + value + "]";
			}
			VPLog.logW(" NOTIFY_TYPE_VIDEO_INVALID strInfo=%s CameraID=%s", strInfo, getCameraID());
		}
		else if (pdu.m_wType == 12)
		{
			// Type 12 shows a user tip and logs the notice's fields in the same "[key value]"
			// format.
			iMeetingApp.getInstance().showAppTips("您发送的内容包含违规信息，请注意表达");
			
			String strInfo="Chat Picture";
			for (Map.Entry<String, String> entry : pdu.m_Info_Map.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();
				strInfo += " [" + key + " " + value + "]";
			}
			VPLog.logW(" NOTIFY_TYPE_CHAT_PICTURE_INVALID strInfo=%s CameraID=%s", strInfo, getCameraID());
		}
		else if (pdu.m_wType == 15)
		{
			String type = pdu.m_Info_Map.get("type");
			// Type 15 acts only for "type" values "2" and "3".
			if (type.equals("2") || type.equals("3"))
			{

				String dwMeetIDStr = pdu.m_Info_Map.get("mtid");
				String newserver = pdu.m_Info_Map.get("nsdm");

				Integer dwMeetID = 0;
				if (dwMeetIDStr != null)
					dwMeetID = VPUtils.atouid(dwMeetIDStr);

				VPLog.log("NOTIFY_TYPE_MEETCHANGESERVER dwMeetID=%d oldserver=%s newserver=%s CameraID=%s", dwMeetID, m_ServerDomainOrIP, newserver, getCameraID());

				// The meeting ID is compared with the global MeetingMgr meeting, not m_MeetingID.
				if (dwMeetID.intValue() == MeetingMgr.meetingID())
				{
					// The server changes and the room reconnects only for a non-empty server
					// different from the current one, so repeating the same notice does nothing.
					if (!newserver.isEmpty() && !newserver.equals(m_ServerDomainOrIP))
					{
						meetChangeServer(newserver);
						m_Room.forceReconnect();
					}
				}
			}

		}
	}
	
	/**
	 * Returns the download rate from the room's byte counter, measured over at least 500 ms and
	 * cached between measurements.
	 */
	public int getDownloadSpeed()
	{
		Long llIn = m_Room.getInTraffic();
		long tick = VPUtils.timeGetTime64();
		long elapse = tick - m_LastDownloadSpeedTime;
		// A gap of 20000 or more, or a clock that did not advance, resets the baseline and reports
		// 0; this also covers the first call once the tick counter passes 20000.
		if (elapse <= 0 || elapse >= 20000)
		{
			m_LastDownloadSpeedTime = tick;
			m_LastDownloadBytes = llIn;
			return 0;
		}
		
		if (elapse <= 500)// 500毫秒统计一次
		{
			return m_DownloadSpeed;
		}
			
		// A counter that went backwards is treated as no traffic rather than a negative rate.
		long nRxBytes = llIn - m_LastDownloadBytes;
		if (nRxBytes < 0)
			nRxBytes = 0;
		
		m_LastDownloadSpeedTime = tick;
		m_LastDownloadBytes = llIn;
		// Bytes per millisecond times 1000, divided by 1024, times 8, in integer steps. Example:
		// 128000 bytes over 1000 ms gives 128000, then 125, then 1000; the division truncates
		// before the multiply, so the result is a multiple of 8.
		m_DownloadSpeed = (int) (nRxBytes * 1000 / elapse / 1024 * 8);
		return m_DownloadSpeed;
	}
	
	/**
	 * Same method as getDownloadSpeed on the room's outgoing byte counter, with its own baseline
	 * and cache.
	 */
	public int getUploadSpeed()
	{
		Long llOut = m_Room.getOutTraffic();
		long tick = VPUtils.timeGetTime64();
		long elapse = tick - m_LastUploadSpeedTime;
		if (elapse <= 0 || elapse >= 20000)
		{
			m_LastUploadSpeedTime = tick;
			m_LastUploadBytes = llOut;
			return 0;
		}
		
		if (elapse <= 500)// 500毫秒统计一次
		{
			return m_UploadSpeed;
		}
			
		long nTxRate = llOut - m_LastUploadBytes;
		if (nTxRate < 0)
			nTxRate = 0;
		
		m_LastUploadSpeedTime = tick;
		m_LastUploadBytes = llOut;
		
		m_UploadSpeed = (int) (nTxRate * 1000 / elapse / 1024 * 8);
		return m_UploadSpeed;
	}
	
	/**
	 * Answers a user-info query with this device's connection, CPU, disk, memory, OS, profile,
	 * traffic and audio details, sent back to the querying user.
	 */
	protected void onGetUserInfoPDU(ByteBuffer bufPDU)
	{
		GetUserInfoPDU pdu = new GetUserInfoPDU();
		pdu.decode(bufPDU);
		
		VPLog.logI("OnGetUserInfoPDU QueryUserID=%d CameraID=%s", pdu.QueryUserID, getCameraID());
		
		GetUserInfoResPDU resPDU = new GetUserInfoResPDU();
		resPDU.QueryUserID = pdu.QueryUserID;
		resPDU.UserID = myUserID();
		IRoom.ServerConnInfo connInfo = new IRoom.ServerConnInfo();
		m_Room.getServerConnInfo(connInfo);
		
		resPDU.ServerIP = connInfo.m_strServerAddr;
		resPDU.ServerType = 2;
		resPDU.RTT = (short)m_Room.getVideoRTT();
		
		String[] cpuInfo= VPUtils.getCpuInfo();
		String maxCpu = VPUtils.getMaxCpuFreq();
		
		resPDU.cpu_info.VendorIdentifier = new String();
		resPDU.cpu_info.ProcesserNum = (byte)VPUtils.getNumCores();
		resPDU.cpu_info.Identifier = new String();
		resPDU.cpu_info.ProcessorNameString =  cpuInfo[0];
		// The maximum CPU frequency string is divided by 1024 in integer arithmetic and narrowed
		// to short; for example "1843200" gives 1800.
		resPDU.cpu_info.Frequency = (short) (Integer.valueOf(maxCpu)/1024);
		
		
		// 127 is reported when CPU usage cannot be read, and VPUsage is always 127.
		if(VPUtils.isCpuUsageAvailable())
			resPDU.cpu_info.TotalUsage = (byte) VPUtils.getCpuUsage();
		else resPDU.cpu_info.TotalUsage = 127 ;
		
		resPDU.cpu_info.VPUsage = 127;
		
		long[] lSDcardInfo = VPUtils.getSDCardMemory();
		// Index 0 of the SD card figures is the total and index 1 is subtracted from it to give
		// the used amount, both in units of VPUtils.GBYTES.
		resPDU.wDiskTotal = (short)(lSDcardInfo[0]/VPUtils.GBYTES);
		resPDU.wDiskUsed  = (short)((lSDcardInfo[0]-lSDcardInfo[1])/VPUtils.GBYTES);
		
		
		List<String> vecString = VPUtils.getMemoryInfo();
		// Memory fields are filled only with at least two info lines; word 2 of each line is read,
		// the second is subtracted from the first for the used amount, and both are divided by
		// 1024.
		if(vecString.size() >= 2)
		{
			resPDU.wMemTotal  =  (short)(Integer.valueOf(TfxStr.tfxGetWord(vecString.get(0), 2))/1024);
			resPDU.wMemUsed   =  (short)((Integer.valueOf(TfxStr.tfxGetWord(vecString.get(0), 2))-Integer.valueOf(TfxStr.tfxGetWord(vecString.get(1), 2)))/1024);
		}

		resPDU.wMemVPUsed = 0; //VP占用内存	
		
		
		String [] version = VPUtils.getVersion();
		resPDU.OSDisplayString = String.format("%s[%s] %s(%s)", version[2], version[3], version[1], version[0]);
		
		resPDU.strName = m_MyNickName;
		resPDU.strSchool = GlobalSetting.getInstance().m_strUnitInfo;
		resPDU.strClass = GlobalSetting.getInstance().m_strClassInfo;
		resPDU.strPhone = GlobalSetting.getInstance().m_strContactInfo;
		
		// These calls update the shared speed baselines, so a query arriving within 500 ms of
		// another speed reading gets the cached rate.
		int dwINFlux = getDownloadSpeed();
		int dwOutFlux = getUploadSpeed();

		resPDU.wInFlux = (short)dwINFlux;
		resPDU.wOutFlux = (short)dwOutFlux;
		
		if (m_avEngine != null)
		{
			resPDU.fCapFreq = m_avEngine.GetAudioRecordingSampleRate();
			resPDU.fPlayFreq = m_avEngine.GetAudioPlayoutSampleRate();
		}
		
		resPDU.strVPVER = VPUtils.getAppVersionName();
		
		m_Room.forwardByCommand(resPDU, pdu.QueryUserID, false);		
	}
	
	@Override
	public void appModuleAddMyself(int status)
	{
		// Requesting the sync objects records the request time, which the first sync-object PDU
		// clears.
		getSyncObject();
		m_dwLastReqSyncTime = SystemClock.elapsedRealtime();
		VPLog.logI("Done CameraID=%s", getCameraID());
	}
	
	private void getSyncObject()
	{
		MeetingControlInfoPDU pdu = new MeetingControlInfoPDU();
		// GET carries no entries; the reply arrives as paged SEND PDUs handled in recvSyncObject.
		pdu.dwCommand = FUNCTION_GET_SYNCOBJECT;
		pdu.dwCurrentNum = 0;
		pdu.dwFromUser = myUserID();
		m_Room.sendPDU2(pdu);
		VPLog.log("getSyncObject CameraID=%s", getCameraID());
	}
	
	public void resetMyVideo(boolean reset)
	{
		// Video is reset only after the camera permission check has finished.
		if (PermissionUtil.isCameraPermissionChecked())
		{
			m_avControlClientMgr.ResetMyVideo(reset);
		}
	}
	
	public void checkEnableMyStatus()
	{
		VPLog.log("PermissionUtil.isCameraPermissionChecked()=%b CameraID=%s", PermissionUtil.isCameraPermissionChecked(), getCameraID());
		// Before the permission check finishes, status 4 is left as it is.
		if (PermissionUtil.isCameraPermissionChecked())
		{
			if (PermissionUtil.getCameraPermissionResult())
				enableMyStatus(4);
			else
				disableMyStatus(4);
		}
	}
	
	/**
	 * Sets status 4 from the camera permission; when permission is missing, it also shows a tip
	 * and reports a failed capture (command 18) to the main user 2 s later.
	 */
	public void checkCameraVideoStatus()
	{
		//检查视频安装状态
		int dwInstallFlags = 0;
		if (PermissionUtil.getCameraPermissionResult())
		{
			dwInstallFlags |= 0x01;
			enableMyStatus(4);
		}
		else
		{
			disableMyStatus(4);
		}	
		
		if (dwInstallFlags == 0)
		{
			VPLog.log("video not install CameraID=%s", getCameraID());
			
			// The delayed task runs on the caller's looper, so this method must be called on a
			// thread that has one.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					iMeetingApp.getInstance().showAppTips("摄像头权限未打开");
					sendStartCaptureResult(false);
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
						}
					}, 5000);						
				}
			}, 2000);						
		}		
	}
	
	/**
	 * Counts calls since the last main-user keepalive response and quits the app when it exceeds
	 * 20; before any response has arrived the counter stays 0 and never triggers.
	 */
	public void checkMainUserKeepalive()
	{
		if (m_dwMainUserLastKeepliveTick != 0)
			m_dwMainUserLastKeepliveTick += 1;
		
		// Example: a response sets the count to 1 and each call adds 1, so the 20th call without a
		// new response reaches 21 and quits.
		if (m_dwMainUserLastKeepliveTick > 20)
		{
			VPLog.log("MainUserKeeplive timeout so quit. uid=%d CameraID=%s", MeetingMgr.myUserID(), getCameraID());
			
			VPAgentMeetingMgr.getInstance().quitApp(3, getCameraID());
		}		
	}	

	public void onICameraKeepaliveRes(MultiCamera_PDU pdu)
	{
		// Any keepalive response restarts the count at 1, which also arms the timeout on the first
		// response.
		m_dwMainUserLastKeepliveTick = 1;
	}
	
	public void onICameraUserQuit(MultiCamera_PDU pdu)
	{
		// The main user's quit notice names the process to quit by its "CameraPID" value, passed
		// to quitApp with code 3.
		String strCameraPid = pdu.m_Info.get("CameraPID");
		VPLog.log("MainUser Quit, so quit. uid=%d strCameraPid=%s CameraID=%s", myUserID(), strCameraPid, getCameraID());
		
		VPAgentMeetingMgr.getInstance().quitApp(3, strCameraPid);
	}
	
	public void onKilliCamera(HelperClient_PDU pdu)
	{
		// A kill request quits the process named by "ProcessPID", with the same code 3.
		String strCameraPid = pdu.m_Info.get("ProcessPID");
		VPLog.log("uid=%d strCameraPid=%s CameraID=%s", myUserID(), strCameraPid, getCameraID());
		
		VPAgentMeetingMgr.getInstance().quitApp(3, strCameraPid);
	}
	
	public void onCommandUseOneCamera(MultiCamera_PDU pdu)
	{
		String strCameraID = pdu.m_Info.get("CameraID");
		int nCameraID = VPUtils.atouid(strCameraID);
		
		String strCameraGUID = pdu.m_Info.get("CameraGUID");
		
		String strCurrentDevGuid = getCurrentUsingCameraGUID();
		VPLog.log("uid=%d CameraID=%s CameraGUID=%s CurrentDevGuid=%s", myUserID(), strCameraID, strCameraGUID, strCurrentDevGuid);
		// Switches only when the main user names a GUID other than the current one; the reason
		// "HostUser" is then reported by the next sendCameraInfo.
		if (!strCurrentDevGuid.equals(strCameraGUID))
		{
			setChangeReason("HostUser");
			
			setVideoDevice(m_avControlClientMgr.getDeviceIndexByGUID(strCameraGUID));
			
			// Success is reported right after the switch is started, without checking the capture
			// result.
			sendStartCaptureResult(true);
		}
	}
	
	public void onCommandResetOneCamera(MultiCamera_PDU pdu)
	{
		String strCameraID = pdu.m_Info.get("CameraID");
		int nCameraID = VPUtils.atouid(strCameraID);
		
		String strVideoLowMode = pdu.m_Info.get("VideoLowMode");
		
		String strCurrentDevGuid = getCurrentUsingCameraGUID();
		VPLog.log("uid=%d CameraID=%s CurrentDevGuid=%s VideoLowMode=%s", myUserID(), strCameraID, strCurrentDevGuid, strVideoLowMode);
		
		setChangeReason("Reset");
		// Any non-empty "VideoLowMode" sets the stored HD type: "1" stores 0, every other value
		// stores 1; an empty or missing value keeps the setting.
		if (strVideoLowMode != null && !strVideoLowMode.isEmpty())
		{
			boolean needHDMode = !strVideoLowMode.equals("1");
			iMeetingApp.getInstance().setpre("cameraHDType", needHDMode?1:0);
		}
		// The restart runs 300 ms later on the caller's looper.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				restartCapture();
			}
		}, 300);
	}
	
	public void onCommandResetOneCameraEncoder(MultiCamera_PDU pdu)
	{
		String strCameraID = pdu.m_Info.get("CameraID");
		int nCameraID = VPUtils.atouid(strCameraID);
		
		String strUseH264hwEncoder = pdu.m_Info.get("H26XEHW");
		String strUseH264hwDecoder = pdu.m_Info.get("H26XDHW");
		String strUseH265Enc = pdu.m_Info.get("H265");
		String strVideoOldRender = pdu.m_Info.get("OLDRDR");
		
		String strCurrentDevGuid = getCurrentUsingCameraGUID();
		VPLog.log("uid=%d CameraID=%s CurrentDevGuid=%s UseH264hwEncoder=%s UseH264hwDecoder=%s UseH265Enc=%s VideoOldRender=%s", myUserID(), strCameraID, strCurrentDevGuid, strUseH264hwEncoder, strUseH264hwDecoder, strUseH265Enc, strVideoOldRender);
		
		boolean bNeedReconnect = false;
		
		// Hardware encoding and decoding default to on and H.265 to off when their fields are
		// empty; any value other than "0" means on.
		boolean useH264hwEncoderOld = true;
		if (!strUseH264hwEncoder.isEmpty())
			useH264hwEncoderOld = !strUseH264hwEncoder.equals("0");
		
		boolean useH264hwDecoderOld = true;
		if (!strUseH264hwDecoder.isEmpty())
			useH264hwDecoderOld = !strUseH264hwDecoder.equals("0");
		
		boolean useH265EncOld = false;
		if (!strUseH265Enc.isEmpty())
		{
			useH265EncOld = !strUseH265Enc.equals("0");
			// The stored H.265 setting changes, and a restart is scheduled, only when it differs
			// from the requested value.
			if (iMeetingApp.getInstance().getpreint("useH265", 1) != (useH265EncOld?1:0))
			{
				iMeetingApp.getInstance().setpre("useH265", useH265EncOld?1:0);
				bNeedReconnect = true;
			}
		}
		
		if (!strVideoOldRender.isEmpty())
		{
			// old render setting is not applied
		}
		
		// One setting covers both directions: it is stored as on if either the encoder or the
		// decoder flag is on. Example: H26XEHW "0" with H26XDHW "1" stores 1; only "0" and "0"
		// store 0.
		if (useH264hwEncoderOld || useH264hwDecoderOld)
			useH264hwEncoderOld = true;
		
		if (iMeetingApp.getInstance().getpreint("useH264Hw", 1) != (useH264hwEncoderOld?1:0))
		{
			iMeetingApp.getInstance().setpre("useH264Hw", useH264hwEncoderOld?1:0);
			bNeedReconnect = true;
		}		
		// Capture restarts 300 ms later only if a stored setting changed, so repeating the same
		// command does nothing.
		if (bNeedReconnect)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					restartCapture();
				}
			}, 300);
		}
	}	
	
	public void setChangeReason(String strReason)
	{
		m_strChangeReason = strReason;
	}
	
	
	private String getCurrentUsingCameraGUID()
	{
		return m_strCurrentUsingCameraGUID;	
	}
	
	/**
	 * Keepalive to the main user (command 1) with this camera's ID, GUID, usage flags, all device
	 * GUIDs and the codec settings the main user can send back through
	 * onCommandResetOneCameraEncoder.
	 */
	public void sendMainUserKeepalive()
	{
		MultiCamera_PDU pdu = new MultiCamera_PDU();
		pdu.CommandID = 1;
		pdu.SourceUserID = myUserID();
		pdu.TargetUserID = 0;
		
		pdu.m_Info.put("CameraID", getCameraID());
		String currentCameraGUID = getCurrentUsingCameraGUID();
		pdu.m_Info.put("CameraGUID", currentCameraGUID);
		
		// Usage 1 adds "CameraSS", usage 2 adds "CameraTS", and usage 0 adds neither.
		pdu.m_Info.put("AUTOOPEN", "0");
		
		//CameraSS/CameraTS
		if (m_nVideoUsage == 1)
			pdu.m_Info.put(PARAM_CAMERA_STUDENT_STATUS, "1");
		else if (m_nVideoUsage == 2)
			pdu.m_Info.put(PARAM_CAMERA_TEACHER_STATUS, "1");
		
		fillAllCameraInfos(pdu);
		
		// Both H26XEHW and H26XDHW come from the single "useH264Hw" setting; OLDRDR is always "0",
		// and all four traffic fields are sent as "0".
		int nUseH264Hw = iMeetingApp.getInstance().getpreint("useH264Hw", 1);
		int nUseH264Hw2 = iMeetingApp.getInstance().getpreint("useH264Hw", 1);
		int nEnableH265 = iMeetingApp.getInstance().getpreint("useH265", 1);//0/1
		int nOldRender = 0;
		
		String temp = "";
		temp = String.format("%d", nUseH264Hw);
		pdu.m_Info.put("H26XEHW", temp);

		temp = String.format("%d", nUseH264Hw2);
		pdu.m_Info.put("H26XDHW", temp);

		temp = String.format("%d", nEnableH265);
		pdu.m_Info.put("H265", temp);

		temp = String.format("%d", nOldRender);
		pdu.m_Info.put("OLDRDR", temp);
		
		pdu.m_Info.put("ConnInTraffic",  "0");
		pdu.m_Info.put("ConnOutTraffic",  "0");
		pdu.m_Info.put("NeedInTraffic",  "0");
		pdu.m_Info.put("NeedOutTraffic",  "0");
		
		VPAgentMeetingMgr.getInstance().sendDataToMainUser(false, CMD_PDU_Value.CMD_MultiCamera, pdu);
	}
	
	public void sendCameraUserQuit()
	{
		// Command 2 tells the main user this camera has quit, identified by user ID, web user ID,
		// camera ID and GUID.
		MultiCamera_PDU pdu = new MultiCamera_PDU();
		pdu.CommandID = 2;
		pdu.SourceUserID = myUserID();
		pdu.TargetUserID = 0;
		
		String temp = String.format("%d", myUserID());
		pdu.m_Info.put("UserID", temp);
		temp = String.format("%d", myWebUserID());
		pdu.m_Info.put("WebUserID", temp);
		
		pdu.m_Info.put("CameraID", getCameraID());
		String currentCameraGUID = getCurrentUsingCameraGUID();
		pdu.m_Info.put("CameraGUID", currentCameraGUID);
		
		VPAgentMeetingMgr.getInstance().sendDataToMainUser(false, CMD_PDU_Value.CMD_MultiCamera, pdu);
		
		VPLog.log("SubCamera strCameraID=%s nUserID=%d ullWebID=%d", getCameraID(), myUserID(), myWebUserID());
	}
	
	public void notifyMainUserCamera()
	{
		MultiCamera_PDU pdu = new MultiCamera_PDU();
		// Command 0 announces this camera to the main user after login.
		pdu.CommandID = 0;
		pdu.SourceUserID = myUserID();
		pdu.TargetUserID = 0;
		
		String temp = "";
		// HWND is the agent's process ID plus the numeric camera ID; for example process 4000 with
		// camera "2" sends "4002".
		int nHwnd = VPAgentMeetingMgr.getInstance().m_nProcessID + Integer.valueOf(getCameraID());
		temp = String.format("%d", nHwnd);
		pdu.m_Info.put("HWND", temp);
		
		temp = String.format("%d", myUserID());
		pdu.m_Info.put("UserID", temp);
		
		temp = String.format("%d", myWebUserID());
		pdu.m_Info.put("WebUserID", temp);
		
		temp = getCameraID();
		pdu.m_Info.put("CameraID", temp);
		
		// CameraPID carries the camera ID string.
		pdu.m_Info.put("CameraPID", getCameraID());
		
		fillAllCameraInfos(pdu);
		
		VPAgentMeetingMgr.getInstance().sendDataToMainUser(false, CMD_PDU_Value.CMD_MultiCamera, pdu);
		
		VPLog.log("SubCamera strCameraID=%s nUserID=%d ullWebID=%d", getCameraID(), myUserID(), myWebUserID());
	}
	
	public void sendStartCaptureResult(boolean bStartCaptureOK)
	{
		MultiCamera_PDU pdu = new MultiCamera_PDU();
		// The capture result uses command 19 for success and 18 for failure, with the same
		// identity fields and device list either way.
		if (bStartCaptureOK)
			pdu.CommandID = 19;
		else
			pdu.CommandID = 18;

		pdu.SourceUserID = myUserID();
		pdu.TargetUserID = 0;

		String temp = "";
		temp = String.format("%d", myUserID());
		pdu.m_Info.put("UserID", temp);
		temp = String.format("%d", myWebUserID());
		pdu.m_Info.put("WebUserID", temp);
		String strCameraID = getCameraID();
		pdu.m_Info.put("CameraID", strCameraID);
		
		String strCurrentDevice = getCurrentUsingCameraGUID();
		pdu.m_Info.put("CameraGUID", strCurrentDevice);
		
		fillAllCameraInfos(pdu);
		
		VPAgentMeetingMgr.getInstance().sendDataToMainUser(false, CMD_PDU_Value.CMD_MultiCamera, pdu);
		VPLog.log("SubCamera bStartCaptureOK=%b strCameraID=%s nUserID=%d ullWebID=%d", bStartCaptureOK, getCameraID(), myUserID(), myWebUserID());
	}
	
	public void sendCameraInfo()
	{
		MultiCamera_PDU pdu = new MultiCamera_PDU();
		// Command 3 reports the current device, the device list and the one-shot change reason.
		pdu.CommandID = 3;
		pdu.SourceUserID = myUserID();
		pdu.TargetUserID = 0;
		
		String temp = String.format("%d", myUserID());
		pdu.m_Info.put("UserID", temp);
		temp = String.format("%d", myWebUserID());
		pdu.m_Info.put("WebUserID", temp);
		
		String strCameraID = getCameraID();
		pdu.m_Info.put("CameraID", strCameraID);
		
		String strCurrentDeviceGuid = getCurrentUsingCameraGUID();
		pdu.m_Info.put("CameraGUID", strCurrentDeviceGuid);
		
		fillAllCameraInfos(pdu);

		// PARAM_CHANGE_REASON
		if (m_strChangeReason.isEmpty())
			m_strChangeReason = "Unknown";
		// An empty reason is sent as "Unknown".
		pdu.m_Info.put("Reason", m_strChangeReason);

		VPLog.log("SubCamera PARAM_CAMERA_GUID=%s PARAM_CHANGE_REASON=%s strCameraID=%s nUserID=%d", strCurrentDeviceGuid, m_strChangeReason, getCameraID(), myUserID());
		// Reset after use so each reason set by setChangeReason is reported once.
		m_strChangeReason = "Unknown";

		VPAgentMeetingMgr.getInstance().sendDataToMainUser(false, CMD_PDU_Value.CMD_MultiCamera, pdu);
	}
	
	public void sendMainNeedCloseMe()
	{
		MultiCamera_PDU pdu = new MultiCamera_PDU();
		// Command 12 asks the main user to close this camera, identified only by its camera ID.
		pdu.CommandID = 12;
		pdu.SourceUserID = myUserID();
		pdu.TargetUserID = 0;
		
		String strCameraID = getCameraID();
		pdu.m_Info.put("CameraID", strCameraID);
		
		VPAgentMeetingMgr.getInstance().sendDataToMainUser(false, CMD_PDU_Value.CMD_MultiCamera, pdu);
		
		VPLog.log("SubCamera nUserID=%d strCameraID=%s", myUserID(), getCameraID());
	}
	
	/**
	 * Adds the device list as "CMRID0".."CMRIDn-1" GUIDs, a "CMRCNT" count and a comma list
	 * "CMRIPFLAGS" of 1 for IP cameras and 0 otherwise. Example: three devices with only the
	 * second an IP camera give count "3" and flags "0,1,0"; with no devices, count "0" and empty
	 * flags.
	 */
	private void fillAllCameraInfos(MultiCamera_PDU pdu)
	{
		String strIPFlags="";
		String strGUID;
		int i=0;
		for (i=0; i < m_avControlClientMgr.getDeviceCount(); i++)
		{
			String flag="0";
			if (m_avControlClientMgr.isIPVCamera(i))
				flag="1";
			
			// The first flag has no leading comma, so the list has as many entries as devices.
			if (strIPFlags.isEmpty())
				strIPFlags = flag;
			else
				strIPFlags = strIPFlags + "," + flag;
			
			strGUID = m_avControlClientMgr.getDeviceGUID(i);
			String strKey = String.format("CMRID%d", i);
			pdu.m_Info.put(strKey, strGUID);
		}
		
		String temp = "";
		temp = String.format("%d", i);
		pdu.m_Info.put("CMRCNT", temp);
		
		pdu.m_Info.put("CMRIPFLAGS", strIPFlags);	
	}

	@Override
	public void playerOnPlayFinished(boolean bFailed)
	{
	}

	@Override
	public void playerOnMicButtonClicked()
	{
	}

	/**
	 * Sets the engine's blackboard extractor for the current device: mode 1 for a blackboard
	 * camera, mode 2 for a special case of one, else 0; nothing is done without an engine.
	 */
	@Override
	public void playerOnPrepared()
	{
		if (m_avEngine == null)
			return;
		
		String strCameraType = IPCameraMgr.queryCameraType();
		int nEnableBlackboardExtractor=0;
		
		String strMediaUrl="";
		if (m_netPlayerMgr != null)
		{
			strMediaUrl = m_netPlayerMgr.getCurrentMediaUrl();
			if (strMediaUrl == null)
				strMediaUrl="";
			strMediaUrl = strMediaUrl.trim();
		}
		String strCameraID = getCameraID();
		
		if (IPCameraMgr.isBlackboardCamera(m_strCurrentUsingCameraGUID))
		{
			nEnableBlackboardExtractor = 1;
			
			List<String> stringList = IPCameraMgr.querySubCameraPath3();
			String strHostIP = stringList.get(0);
			strHostIP = strHostIP.trim();
			String strUrl = stringList.get(2);
			strUrl = strUrl.trim();
			
			//V类版本且地址以/3结尾时使用模式2
			if (strMediaUrl.length() > 2)
			{
				if (strHostIP.equalsIgnoreCase(strUrl)
					&& strCameraType.equalsIgnoreCase("VType"))
				{
					boolean isEndWith3 = strMediaUrl.endsWith("/3");
					if(isEndWith3){

						nEnableBlackboardExtractor = 2;
					}
				}
			}
			
			// The extractor is initialised and given its debug flag only for blackboard cameras;
			// other devices only get mode 0.
			m_avEngine.InitBlackboardExtractor();
			m_avEngine.EnableBlackboardExtractor(nEnableBlackboardExtractor);
			m_avEngine.SetBlackboardExtractorDebug(GlobalSetting.getInstance().m_bBBCameraDebug);
		}
		else
		{
			nEnableBlackboardExtractor = 0;
			m_avEngine.EnableBlackboardExtractor(nEnableBlackboardExtractor);
		}
		
		VPLog.log("playerOnPrepared nEnableBlackboardExtractor=%d CameraID=%s MediaUrl=%s CameraType=%s", nEnableBlackboardExtractor, strCameraID, strMediaUrl, strCameraType);
	}		

	@Override
	public short getRole()
	{
		return 512;
	}	
	
	public void startVideoCapture()
	{
		startVideoCapture2(false);
	}
	
	/**
	 * Stores the GUID under "CONFIG-iCamera.exe" plus the camera ID, for example
	 * "CONFIG-iCamera.exe2" for camera "2", so each camera remembers its own device;
	 * getLastUseCameraGUID must build the same key.
	 */
	private void saveCurrentUseCameraGUID(String strCurrentUseDevGUID)
	{
		String strCameraID=getCameraID();
		
		String configKey="";
		if (strCameraID.isEmpty())
		{
			configKey = String.format("CONFIG-%s", CAMERAEXENAME);
		}
		else
		{
			configKey = String.format("CONFIG-%s%s", CAMERAEXENAME, strCameraID);
		}
		
		SharedPreferences sharedPreferences = iMeetingApp.getInstance().getContext().getSharedPreferences(CAMERAUSERCONFKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(configKey, strCurrentUseDevGUID);		
		// commit writes synchronously, so the value is on disk before the capture goes on.
		editor.commit();		
	}
	
	/**
	 * Reads the key written by saveCurrentUseCameraGUID; returns an empty string when nothing was
	 * saved.
	 */
	private String getLastUseCameraGUID(String strCameraID)
	{
		String configKey="";
		if (strCameraID.isEmpty())
		{
			configKey = String.format("CONFIG-%s", CAMERAEXENAME);
		}
		else
		{
			configKey = String.format("CONFIG-%s%s", CAMERAEXENAME, strCameraID);
		}
		SharedPreferences sharedPreferences = iMeetingApp.getInstance().getContext().getSharedPreferences(CAMERAUSERCONFKEY, Context.MODE_PRIVATE);
		String strLastUseDevGUID = sharedPreferences.getString(configKey, "");
		VPLog.log("strCameraID=%s strLastUseDevGUID=%s", strCameraID, strLastUseDevGUID);
		return strLastUseDevGUID;
	}	
	
	private boolean isFreeCameraGUID(String strSubCameraGUID)
	{
		return m_avControlClientMgr.isFreeCameraGUID(strSubCameraGUID);
	}
	
	private String findAFreeCameraGUID()
	{
		return m_avControlClientMgr.findAFreeCameraGUID();
	}
	
	/**
	 * Chooses the device, starts or reuses the network player, and starts engine capture;
	 * bReconnect forces a restart of an unchanged USB capture. Returns -1 without an engine, 0
	 * when it only opened the player, else the engine result.
	 */
	private int startVideoCapture2(boolean bReconnect)
	{
		int dwCaptureFreq = GlobalSetting.getInstance().m_nVideoFps;
		if (m_avEngine == null)
			return -1;
		
		String strCameraID = getCameraID();
		
		boolean bFrontCamera;
		int nCameraHDType;
		boolean confH264Hw;
		boolean confH265;
		boolean oldRender;
		
		int dwCameraType = getCameraType();
		int dwCameraHDType = getCameraHDType();
		confH264Hw = getH264Hw();
		confH265 = false;
		oldRender = false;
		
		// Camera type 1 selects the back camera; every other value selects the front one.
		if (dwCameraType == 1)
			bFrontCamera = false;
		else
			bFrontCamera = true;
		
		// HD type 0 maps to 1; otherwise the global HD mode plus 1 is used, for example mode 1
		// gives 2.
		if (dwCameraHDType == 0)
			nCameraHDType = 1;
		else
		{
			nCameraHDType = GlobalSetting.getInstance().m_nVideoHDMode;
			nCameraHDType = nCameraHDType+1;
		}
		
		//全景摄像头固定使用1
		if (getCameraID2() >= 11)
		{
			// IDs 11 and above always use HD type 1 at this point, though a blackboard camera
			// later overrides it.
			nCameraHDType = 1;
		}
		
		boolean bUsbCamera = false;
		strCameraID = getCameraID();
		m_nVideoUsage = 0;
		
		String strTempCurrentUsingCameraGUID ="";
		
		// Camera IDs 11 and 12 look up their device by a fixed name instead of using a stored or
		// free GUID.
		if (getCameraID2() == 11)
		{
			strTempCurrentUsingCameraGUID = IPCameraMgr.findCameraGUIDByName(VIDEO_STUDENT_NAME, true);
		}
		else if (getCameraID2() == 12)
		{
			strTempCurrentUsingCameraGUID = IPCameraMgr.findCameraGUIDByName(VIDEO_TEACHER_NAME, true);
		}
		
		// A found fixed-name device replaces both current and default GUIDs and sets usage 1 for
		// ID 11 or 2 for ID 12; if none is found usage stays 0.
		if (!strTempCurrentUsingCameraGUID.isEmpty())
		{
			if (getCameraID2() == 11)
				m_nVideoUsage = 1;
			else
				m_nVideoUsage = 2;	
			m_strCurrentUsingCameraGUID = strTempCurrentUsingCameraGUID;
			m_strDefaultCameraGUID = m_strCurrentUsingCameraGUID;
			
		}
		
		// Only when no device is current: use the default, or else the last saved GUID if it is
		// still free, or else any free GUID; the current GUID can stay empty if none is found.
		if (m_strCurrentUsingCameraGUID.isEmpty())
		{
			if (m_strDefaultCameraGUID.isEmpty())
			{
				String strLastUseDevGUID = getLastUseCameraGUID(strCameraID);
				
				if (strLastUseDevGUID.isEmpty() == false)
				{
					if (!isFreeCameraGUID(strLastUseDevGUID))
						strLastUseDevGUID = "";
				}
				
				if (strLastUseDevGUID.isEmpty())
				{
					strLastUseDevGUID = findAFreeCameraGUID();
				}
				
				if (strLastUseDevGUID.isEmpty() == false)
					m_strDefaultCameraGUID = strLastUseDevGUID;
			}
			
			m_strCurrentUsingCameraGUID = m_strDefaultCameraGUID;
		}
		
		if (m_netPlayerMgr != null)
		{
			IPCameraMgr.IPCInfo oneCamera = m_avControlClientMgr.getDeviceInfoByGUID(m_strCurrentUsingCameraGUID);
			if (oneCamera != null)
			{
				String strUrl = oneCamera.getFullUrl();
				if (strUrl == null)
					strUrl = "";
				strUrl = strUrl.trim();
				boolean bHighQuality=false;
				// A blackboard camera uses HD type 2 or 3, 4 frames per second and high-quality
				// scaling, and a URL of "usb" sends it down the USB path.
				if (IPCameraMgr.isBlackboardCamera(m_strCurrentUsingCameraGUID))
				{
					if (dwCameraHDType == 0)
						nCameraHDType = 2;
					else
						nCameraHDType = 3;
					
					if (strUrl.compareToIgnoreCase("usb") == 0)
					{
						// The network player is stopped because a USB camera captures through the
						// engine.
						if (m_netPlayerMgr != null)
							m_netPlayerMgr.stop2(false);
						bUsbCamera = true;
					}
					dwCaptureFreq = 4;
					bHighQuality = true;
				}
				
					
				if (!bUsbCamera)
				{
					m_netPlayerMgr.setScaleQualityHigh(bHighQuality);
					m_netPlayerMgr.setIsHDMode(nCameraHDType);
					// The player is (re)opened when it is idle or stopped, on another URL, or its
					// MediaCodec use differs from the hardware setting.
					if (m_netPlayerMgr.getPlayerState() == VPPlayerMgr.VPPlayerStateNone || m_netPlayerMgr.getPlayerState() == VPPlayerMgr.VPPlayerStateStopped || m_netPlayerMgr.getCurrentMediaUrl().compareToIgnoreCase(strUrl) != 0 || m_netPlayerMgr.isUseMediaCodec() != confH264Hw)
					{
						VPLog.log("openIPCamera m_dwCurrentVideoDevice=%d nCameraHDType=%d fullUrl=%s strCameraID=%s", m_dwCurrentVideoDevice, nCameraHDType, oneCamera.getFullUrl(), getCameraID());
						m_netPlayerMgr.m_fps = dwCaptureFreq;
						m_netPlayerMgr.openIPCamera(oneCamera.getFullUrl(), false, confH264Hw, getCameraID2());

						// Returning here skips the device bookkeeping and engine capture; once the
						// player runs the same URL with matching codec, a later call skips this
						// branch and carries on.
						return 0;
					}
				}
				
				// Reached only with the player already running the right URL, or on the USB path:
				// the device index, its name as the user's second name and the saved GUID are
				// updated, and the device is marked in use.
				m_dwCurrentVideoDevice = m_avControlClientMgr.getDeviceIndexByGUID(m_strCurrentUsingCameraGUID);
				setMyUserSecondName(oneCamera.name);
				saveCurrentUseCameraGUID(m_strCurrentUsingCameraGUID);
				setDeviceFree(m_strCurrentUsingCameraGUID, false);
			}
		}
		
		if (m_avEngine!=null)
			m_avEngine.SetVideoUseage(m_nVideoUsage);
		
		// The engine is non-null here because the method returned early otherwise.
		m_avEngine.SetVideoFps(dwCaptureFreq);
		
		// The USB path sets the blackboard extractor directly, since no network player prepares
		// this device.
		if (bUsbCamera)
		{
			playerOnPrepared();
		}
		
		int nRet = 0;
		// Capture is not restarted only when a USB capture is already running, stays on USB and no
		// restart was forced.
		if (m_isVideoCapture && m_bUsbCamera == bUsbCamera && bUsbCamera && !bReconnect)
		{
			VPLog.logI("m_avEngine.StartVideoCapture not need bUsbCamera=%b CameraID=%s", bUsbCamera, strCameraID);
		}
		else
		{
			// Other cameras are asked to stop their USB capture before this one starts it.
			if (bUsbCamera)
				VPAgentMeetingMgr.getInstance().stopVideoCaptureUsb(getCameraID2());
			
			// Index -1 selects the USB source; other devices use the engine's camera index.
			nRet = m_avEngine.StartVideoCaptureExt(bUsbCamera ? -1 : LocalVideoEngine.VP_MEDIA_CAMERA_INDEX, 0, bFrontCamera, nCameraHDType, oldRender, confH264Hw, confH265);
			VPLog.logI("m_avEngine.StartVideoCapture nRet=%d bUsbCamera=%b CameraID=%s GUID=%s bFrontCamera=%b nCameraHDType=%d confH264Hw=%b confH265=%b m_nVideoUsage=%d",
					nRet, bUsbCamera, strCameraID, m_strCurrentUsingCameraGUID, bFrontCamera, nCameraHDType, confH264Hw, confH265, m_nVideoUsage);
			m_bUsbCamera = bUsbCamera;
			// The capture flag tracks only the last start result, so a failed start makes
			// restartCapture a no-op.
			m_isVideoCapture = (nRet == 0);
		}
		if (bUsbCamera)
		{
			playerCheckVideoInstall(true);
			// Only a forced start opens the video. A plain start comes from openSelfVideo, which sets
			// the status once capture runs, or from the player with the status set; opening the
			// video from there would start capture again without end.
			if (bReconnect && !this.playerHasUserVideoToAllStatus())
				this.playerOnCameraBtn();
		}
		
		// The video reset runs 500 ms later on the caller's looper, after every path that reaches
		// here.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				resetMyVideo(true);
			}
		}, 500);		
		
		return nRet;
	}
	
	/**
	 * Called for another camera's USB start: it stops this camera only if its ID differs from
	 * nCurrCameraID and it is capturing on USB.
	 */
	public void stopVideoCaptureUsb(int nCurrCameraID)
	{
		if (nCurrCameraID == getCameraID2())
			return;
		
		if (m_avEngine != null)
		{
			if (this.m_bUsbCamera && this.m_isVideoCapture)
			{
				m_avEngine.StopVideoCapture();
			}
		}
	}
	
	/**
	 * Stops engine and player, frees the current device and clears the capture, USB and
	 * pending-open flags; the current GUID is kept for the next start.
	 */
	public void stopVideoCapture()
	{
		if (m_avEngine != null)
		{
			m_avEngine.StopVideoCapture();
		}
		if (m_netPlayerMgr != null)
		{
			m_netPlayerMgr.stop();
		}
		setDeviceFree(m_strCurrentUsingCameraGUID, true);
		String strCameraID = getCameraID();
		m_isVideoCapture = false;
		m_bUsbCamera = false;
		m_openSelfVideoPendding = false;
		
		VPLog.logI("m_avEngine.StopVideoCapture strCameraID=%s", strCameraID);
	}
	
	public void setMyUserSecondName(String second)
	{
		//send notify to server
		UserExtraInfoPDU.UserExtInfo extra = new UserExtraInfoPDU.UserExtInfo();
		extra.dwUserID = myUserID();
		extra.ullWebUserID = myWebUserID();
		
		// The second name goes to the server as the "SUN" entry of a type-1 extra-info PDU; a
		// failed send is only logged.
		extra.StrInfoMap.put("SUN", second);
		
		UserExtraInfoPDU pdu = new UserExtraInfoPDU();
		pdu.m_wType = 1;
		pdu.m_UserInfo.add(extra);
		if (!m_Room.sendPDU2(pdu))
		{
			VPLog.log("Send UserExtraInfoPDU fail strCameraID=%s", getCameraID());
		}				
	}
	
	/**
	 * Devices of cameras 11 and above and empty or null GUIDs are never marked, so fixed-name
	 * devices stay out of the free pool.
	 */
	public void setDeviceFree(String strCameraGUID, boolean bFree)
	{
		int nCameraID = this.getCameraID2();
		if (nCameraID >= 11)
			return;
		
		if (strCameraGUID == null || strCameraGUID.isEmpty())
			return;
		
		m_avControlClientMgr.setDeviceFree(strCameraGUID, bFree);
	}	
	
	/**
	 * Frees the previous device before switching; the new device is marked in use only when
	 * startVideoCapture2 reaches its bookkeeping.
	 */
	public void setCurrentUsingCameraGUID(String strCameraGUID)
	{
		if (!m_strCurrentUsingCameraGUID.isEmpty())
		{
			setDeviceFree(m_strCurrentUsingCameraGUID, true);
		}
		
		m_strCurrentUsingCameraGUID = strCameraGUID;
	}
	
	public int getVideoUsage()
	{
		return m_nVideoUsage;
	}
	
	@Override
	public int GetVideoStatusDef()
	{
		// Camera IDs "11" and "12" use video status 128 and all other IDs use 2; the comparison is
		// on the exact string, so "011" gets 2.
		if (getCameraID().equals("11")
			|| getCameraID().equals("12"))
		{
			return 128;
		}
		
		return 2;
	}
}
