/*
 * Runs one client's session with a meeting service. It asks a login server for a proxy, joins the
 * meeting over a command connection to that proxy, then opens separate audio and video connections
 * to the same proxy and feeds them from the AV engine. advLogin drives the whole sequence: it
 * calls loginToLoginServer and joinMeeting and retries according to the numeric response codes
 * they leave in RetInfo, and joinMeetingComplete then prepares the engine and posts to the work
 * thread. Outgoing commands go through sendPDU, which needs the command connection, while AVSender
 * pushes engine output onto the audio and video connections. The audio and video connection fields
 * are replaced or closed only under their receive sink's lock, which the connect methods and
 * leaveMeeting share.
 */
package pelbezo.mtmgr;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pelbezo.av.AVEngine;
import pelbezo.av.AVEngineCallback;
import pelbezo.common.MD5;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.VirtualBackgroundMgr;
import pelbezo.imeeting.WebDAVServerMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.AllowSpeakPDU;
import pelbezo.mtmgr.PDU.AllowVideoPDU;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ChangeMeetingModePDU;
import pelbezo.mtmgr.PDU.DenySpeakPDU;
import pelbezo.mtmgr.PDU.DenyVideoPDU;
import pelbezo.mtmgr.PDU.GetServerInfoPDU;
import pelbezo.mtmgr.PDU.GetServerInfoResPDU;
import pelbezo.mtmgr.PDU.GetWebDAVServerPDU;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.vpagent.VPAgentMeetingMgr;
import pelbezo.wcp.IWCPConnection;
import pelbezo.wcp.WCP;

public class Room implements IRoom
{
	/**
	 * Room modes. release, allowSpeak, denySpeak, initAVEngine, loginToLoginServer and
	 * joinMeetingComplete run their device or WebDAV steps only when the mode is ROOM_MODE_NORMAL.
	 */
	public static int ROOM_MODE_NORMAL = 0;
	public static int ROOM_MODE_DS = 1;
	public static int ROOM_MODE_SUBCAMERA= 2;

	/**
	 * Singleton returned by GetRoom. The default constructor builds it, so it is in normal mode.
	 */
	private static Room s_Room = new Room();

	/**
	 * The login connection lives for one request only: loginToLoginServer and getWebDAVServer
	 * close it and set it to null on every path before they return.
	 */
	private IWCPConnection  m_LoginConnection = null;
	private IWCPConnection  m_CommandConnection = null;
	private IWCPConnection  m_AudioConnection = null;
	private IWCPConnection  m_VideoConnection = null;
	private RoomWCPConnectionLoginSink   m_LoginRecvSink = new RoomWCPConnectionLoginSink();
	private RoomWCPConnectionCommandSink m_CommandRecvSink = new RoomWCPConnectionCommandSink();
	private RoomWCPConnectionAudioSink   m_AudioRecvSink = new RoomWCPConnectionAudioSink();
	private RoomWCPConnectionVideoSink   m_VideoRecvSink = new RoomWCPConnectionVideoSink();
	private RoomWCPConnectionGetWebDAVServerSink    m_GetWebDAVServerSink = new RoomWCPConnectionGetWebDAVServerSink();
	/**
	 * Proxy ids whose third join in a row failed with 31, 33 or 3. The set is cleared at the start
	 * of each advLogin and passed by reference to every GetServerInfoPDU, so ids added during the
	 * retry loop reach the later login requests.
	 */
	private Set<Integer> m_FailedProxyID = new HashSet<>();
	public MtMgrWorkThread m_WorkThread;

	/**
	 * m_dwUserID comes from the login reply when that value is non-zero, and the join reply
	 * overwrites it. It is written into every forward and bulk-data header.
	 */
	public RoomState m_RoomState ;
	public int m_dwUserID ;
	public  int m_dwMeetingID ;
	public long m_ullWebUserID ;

	private String m_strLoginServerIP ;
	private int m_dwProxyServerIPAddr ;
	/**
	 * Ports from the login reply. Only element 0 is used, for the command, audio and video
	 * connections alike.
	 */
	private short[] m_wProxyServerIPPort = new short[3] ;
	private short[] m_wRoomServerIPPort = new short[3] ;
	private int m_dwProxyID ;
	private Handler m_MainThreadMsgHandler;
	/**
	 * Server time in seconds from the join reply, paired with m_ServerTimeResponseTime, the
	 * monotonic millisecond clock read when the reply arrived. If either is zero, getServerTime
	 * falls back to the local clock.
	 */
	private int m_dwServerTime = 0 ;
	private long  m_ServerTimeResponseTime = 0 ;
	/**
	 * Payload bytes per chunk in sendBulkData. myInit fixes it at 1448.
	 */
	private int m_dwBulkDataPacketSize;
	public int m_nRoomMode = ROOM_MODE_NORMAL;

	public String m_szLocalInternetProvider = new String();
	public String m_szServerInternetProvider = new String();

	public pelbezo.av.AVEngine  m_AVEngine = null ;
	public AVSender  m_AVSender  = null;
	public IRoomSink     m_RoomSink  = null;

	Context m_Context = null ;
	SurfaceView m_rendererView = null;
	SurfaceView m_captureView = null;

	/**
	 * joinMeeting resets both reconnect counters to 0, and each connectAudio or connectVideo call
	 * raises one of them, the first call included.
	 */
	private int     m_nLoginPort = 0;
	public int m_AudioReconnectTimes = 0;
	public int m_VideoReconnectTimes = 0;
	public boolean m_bNeedRestartCameraFlag=false;
	/**
	 * When true, setClientStatus adds bit 0x2000. Join, leave and initAVEngine reset it to true;
	 * otherwise only setRoleStatus changes it.
	 */
	private boolean m_bRoleStatus = true;
	/**
	 * Turns on the SWT check in loginToLoginServer. That check turns a successful reply into
	 * response 53, which makes advLogin stop.
	 */
	private boolean m_bEnableClassSwitch = false;

	/**
	 * Splits i into its four bytes, most significant first; 0x01020304 gives {1, 2, 3, 4}.
	 */
	public static byte[] intToByteArray(int i) {
		byte[] result = new byte[4];
		result[0] = (byte)((i >> 24) & 0xFF);
		result[1] = (byte)((i >> 16) & 0xFF);
		result[2] = (byte)((i >> 8) & 0xFF);
		result[3] = (byte)(i & 0xFF);
		return result;
	}

	/**
	 * Same split as intToByteArray, but each byte comes back as an unsigned int from 0 to 255, so
	 * it formats without masking.
	 */
	public static int[] intToIntArray(int i) {

		int[] result = new int[4];
		result[0] = ((i >> 24) & 0xFF);
		result[1] = ((i >> 16) & 0xFF);
		result[2] = ((i >> 8) & 0xFF);
		result[3] = (i & 0xFF);
		return result;
	}

	public static IRoom GetRoom() {return s_Room;}
	/**
	 * Each call builds a new room with its own work thread, sinks and connections. It shares only
	 * static and global objects with the GetRoom singleton.
	 */
	public static IRoom GetRoomSubCamera() {return new Room(ROOM_MODE_SUBCAMERA);}

	/**
	 * Engine callback registered by setAVEngine. Encoded media goes to the audio or video
	 * connection, volume and size events go to the room sink, and camera events go to preferences
	 * or the restart flag.
	 */
	public class AVSender implements AVEngineCallback {

		/**
		 * Copies the first nDataLen bytes into a new buffer and flips it, giving position 0 and
		 * limit nDataLen for the send. Byte order has no effect on a raw byte copy. If the audio
		 * connection is closed, sendByAudio logs and drops the data.
		 */
		public void OnAudioDataSend ( byte []abData , int nDataLen ){
			ByteBuffer bb = ByteBuffer.allocate(nDataLen);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(abData,0,nDataLen);
			bb.flip();

			sendByAudio(bb);
		}

		public void OnVideoDataSend( byte []abData , int nDataLen ){
			ByteBuffer bb = ByteBuffer.allocate(nDataLen);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(abData,0,nDataLen);
			bb.flip();

			sendByVideo(bb);
		}

		/**
		 * Desktop capture data shares the video connection with camera video.
		 */
		public void OnSendDesktopCaptureData( byte []abData , int nDataLen ){
			ByteBuffer bb = ByteBuffer.allocate(nDataLen);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(abData,0,nDataLen);
			bb.flip();

			sendByVideo(bb);
		}

		/**
		 * Volume events are dropped silently until setRoomSink has been called.
		 */
		public void OnAudioDataRecVolume(int dwVolume){
			if (null == m_RoomSink) return;
			m_RoomSink.onUserCall(IRoomSink.UCR_AUDIO_MIC_VOLUME, dwVolume, null);
		}

		public void OnAudioDataPlayVolume( int dwVolume ){
			if (null == m_RoomSink) return;
			m_RoomSink.onUserCall(IRoomSink.UCR_AUDIO_SPEAKER_VOLUME, dwVolume, null);
		}

		/**
		 * Packs width and height into one int as nWidth * 65535 + nHeight and sends the user id as
		 * the event object; 640x480 gives 41,942,880. Receivers have to unpack with the same
		 * factor.
		 */
		public void OnVideoSize( int dwUserID , int nWidth , int nHeight  ){
			if (null == m_RoomSink) return;
			Integer eventParam = new Integer(dwUserID);
			m_RoomSink.onUserCall(IRoomSink.UCR_VIDEO_REMOTE_SIZE_CHANGE, nWidth * 65535 + nHeight, eventParam);
		}

		public void OnCameraSize(int nWidth, int nHeight) {
			if (null == m_RoomSink) return;
			m_RoomSink.onUserCall(IRoomSink.UCR_VIDEO_LOCAL_SIZE_CHANGE, nWidth * 65535 + nHeight, null);
		}

		/**
		 * Stores the opened camera index in app preferences under preferCameraIndex.
		 */
		public void OnOpenCamera(int nCameraID) {
			iMeetingApp.getInstance().setpre("preferCameraIndex", nCameraID);
		}
		/**
		 * Only raises the flag; whoever polls getNeedRestartCameraFlag has to do the restart.
		 */
		public void OnCameraError(int iError) {
			VPLog.logW("OnCameraError iError=%d", iError);
			setNeedRestartCameraFlag();
		}
	}

	public Room(){
		m_nRoomMode = ROOM_MODE_NORMAL;
		myInit(this.m_nRoomMode);
	}

	/**
	 * The mode is first set to normal, and myInit then replaces it with nRoomMode.
	 */
	public Room(int nRoomMode){
		m_nRoomMode = ROOM_MODE_NORMAL;
		myInit(nRoomMode);
	}

	/**
	 * Creates the work thread and wires the command, audio and video sinks to it and to this room.
	 * The login and WebDAV sinks get neither; this class only waits on them with waitFor.
	 */
	private void myInit(int nRoomMode){
		m_nRoomMode = nRoomMode;

		m_RoomState = RoomState.RS_FREE;
		m_WorkThread = new MtMgrWorkThread();
		m_WorkThread.init(this);

		m_CommandRecvSink.setRoomThread(m_WorkThread);
		m_AudioRecvSink.setRoomThread(m_WorkThread);
		m_VideoRecvSink.setRoomThread(m_WorkThread);

		m_CommandRecvSink.setRoom(this);
		m_AudioRecvSink.setRoom(this);
		m_VideoRecvSink.setRoom(this);
		m_dwBulkDataPacketSize = 1448;
		VPLog.log("m_nRoomMode=%d", m_nRoomMode);
	}

	/**
	 * Must be set before a join succeeds, because joinMeeting calls m_RoomSink.onReceive without a
	 * null check.
	 */
	public boolean setRoomSink(IRoomSink rs){
		m_RoomSink = rs;
		return true;
	}

	/**
	 * leaveMeeting sets all three to null, so this has to be called again before initAVEngine
	 * hands them to AVEngine.Init.
	 */
	public boolean setContext(Context context , SurfaceView rendererView , SurfaceView captureView ){
		m_Context = context;
		m_rendererView = rendererView;
		m_captureView = captureView;
		return true;
	}

	/**
	 * Registers a new AVSender as the engine's callback; avengine must not be null.
	 */
	public boolean setAVEngine(AVEngine avengine){
		m_AVEngine = avengine;

		m_AVSender = new AVSender();
		m_AVEngine.SetAVEngineCallback(m_AVSender);
		VPLog.logI("SetAVEngineCallback ");

		return true;
	}

	/**
	 * Reads the stored 1-based position of the last address that logged in. A missing value
	 * (default 0) or any value below 1 becomes 1.
	 */
	int getLastLoginAddrPos()
	{
		int dwLastLoginAddrPos = iMeetingApp.getInstance().getpreint("LoginAddrPos",0);
		if(dwLastLoginAddrPos < 1)
		{
			dwLastLoginAddrPos = 1;
		}

		return dwLastLoginAddrPos;
	}

	void setLastLoginAddrPos(int dwLastLoginAddrPos)
	{
		iMeetingApp.getInstance().setpre("LoginAddrPos",dwLastLoginAddrPos);
	}

	/**
	 * Goes through the ';'-separated addresses for up to three rounds. Each address gets up to six
	 * logins, and each successful login gets up to three joins. Returns true as soon as a join
	 * succeeds. Some response codes end the whole attempt, and retInfo keeps the last code. An
	 * address with a leading '@' uses port 7070 instead of 7000.
	 */
	public boolean  advLogin(String szLoginAddrList, JoinMeetingPDU JoinInfo, RetInfo retInfo, boolean bRandomLogin){

		if(szLoginAddrList == null || szLoginAddrList.isEmpty()) {
			VPLog.logW("LoginServerIP err " + retInfo.response);
			return false;
		}
		boolean bRet = false;
		if(bRandomLogin){
			// addresses starting with '@' are proxy login servers; a random one of them goes first
			List<String> strLoginAddrList = new ArrayList<String>();
			List<String> strProxyArray = new ArrayList<String>();
			List<String> strLoginArray = new ArrayList<String>();
			TfxStr.tfxSplitParm(szLoginAddrList, ";", strLoginAddrList);
			String strTempProxyAddr = "";
			// Empty entries land in the plain list, because the '@' test needs a non-empty string.
			for (int i = 0;i < strLoginAddrList.size(); i++) {
				String strTmp = strLoginAddrList.get(i).trim();
				if(!strTmp.isEmpty()&&strTmp.getBytes()[0] == '@'){
					strProxyArray.add(strTmp);
				}else{
					strLoginArray.add(strTmp);
				}
			}

			// With exactly one proxy nothing is picked and the proxies keep their order. For
			// "@a;b;@c" with an odd tick count, index 1 is chosen and the list becomes "@c;@a;b".
			if(strProxyArray.size() > 1){
				strTempProxyAddr = strProxyArray.get(VPUtils.getTickCount() % strProxyArray.size());
			}
			strLoginAddrList.clear();
			if(!strTempProxyAddr.isEmpty()){
				strLoginAddrList.add(strTempProxyAddr);
			}
			for(int i = 0;i < strProxyArray.size() ; i++){
				String strTmp = strProxyArray.get(i);
				// Skips the chosen proxy so it is not listed twice. Any entry equal to it apart
				// from case is skipped as well.
				if(strTempProxyAddr.isEmpty()||!strTmp.equalsIgnoreCase(strTempProxyAddr)){
					strLoginAddrList.add(strTmp);
				}
			}
			for(int i = 0;i < strLoginArray.size() ; i++){
				String strTmp = strLoginArray.get(i);
				strLoginAddrList.add(strTmp);
			}
			// Rejoins the list with ';' so the steps below parse it the same way whether or not it
			// was reordered.
			szLoginAddrList = "";
			for(int i = 0;i < strLoginAddrList.size() ; i++){
				String strTmp = strLoginAddrList.get(i);
				if(szLoginAddrList.isEmpty()){
					szLoginAddrList = strTmp;
				}else{
					szLoginAddrList = szLoginAddrList + ";" + strTmp;
				}
			}
		}
		// With random login the stored position is ignored, so the reordered list is tried as it
		// stands.
		int dwLastLoginAddrPos = 1;
		if(!bRandomLogin) dwLastLoginAddrPos = getLastLoginAddrPos();
		// Maps each address, lower-cased and without '@', to its 1-based position in the list. A
		// repeated address keeps its last position. setLastLoginAddrPos stores this position and
		// getLastLoginAddrPos reads it back.
		Map map = new TreeMap<>();
		List<String> strLoginAddrList = new ArrayList<String>();
		TfxStr.tfxSplitParm(szLoginAddrList, ";", strLoginAddrList);
		for (int i = 0;i < strLoginAddrList.size(); i++)
		{
			String strTmp = strLoginAddrList.get(i).trim();
			if(!strTmp.isEmpty()&&strTmp.getBytes()[0] == '@')
			{
				strTmp = strTmp.substring(1);
			}
			map.put(strTmp.toLowerCase(), i+1);
		}
		// Clamps a stored position that no longer fits; position 5 with three addresses becomes 3.
		if(dwLastLoginAddrPos > strLoginAddrList.size())
		{
			dwLastLoginAddrPos = strLoginAddrList.size();
		}

		// Moves the remembered address to the front: "x;y;z" with position 3 becomes z, x, y. The
		// map keeps the original positions. remove(Object) drops the first equal string.
		if(strLoginAddrList.size() > 1 && dwLastLoginAddrPos > 1)
		{
			String strTmp = strLoginAddrList.get(dwLastLoginAddrPos-1);
			strLoginAddrList.remove(strTmp);
			strLoginAddrList.add(0,strTmp);
		}

		// Failed proxy ids from an earlier call must not exclude proxies in this one.
		m_FailedProxyID.clear();
		boolean bQuit = false;
		for (int i = 1;i <= 3; i++)
		{
			for (int j = 0;j < strLoginAddrList.size(); j++)
			{
				String strNowAddr = strLoginAddrList.get(j);strNowAddr = strNowAddr.trim();

				boolean bIsProxyServer = false;
				if(!strNowAddr.isEmpty()&&strNowAddr.getBytes()[0] == '@')
				{
					strNowAddr = strNowAddr.substring(1);
					bIsProxyServer = true;
				}

				// Skips an entry that is empty or not in the map.
				if(strNowAddr.isEmpty()||!map.containsKey(strNowAddr.toLowerCase())) continue;
				int dwNow = (int)map.get(strNowAddr.toLowerCase());

				int dwTryLoginTime = 0;
				for (; dwTryLoginTime < 6; dwTryLoginTime++)
				{

					// Proxy entries connect on port 7070, all others on 7000.
					bRet = loginToLoginServer(strNowAddr,bIsProxyServer?7070:7000, JoinInfo, retInfo);
					if (bRet)
					{
						// Remembers the address that gave a working login before any join is
						// tried.
						setLastLoginAddrPos(dwNow);
						VPLog.logI("GetProxy "+m_dwProxyID);
						int dwCount = 0;
						for (; dwCount < 3; dwCount++)
						{
							bRet = joinMeeting(JoinInfo, retInfo);
							if (bRet) return true;

							VPLog.logW("JoinMeeting err " + retInfo.response+" Jointrytime "+dwCount);
							// When the third join with a known proxy fails with 31, 33 or 3, that
							// proxy id goes into the shared set. The next login in this loop
							// therefore asks the server to leave it out.
							if(m_dwProxyID != 0 && dwCount == 2 && (retInfo.response == 31 || retInfo.response == 33 || retInfo.response == 3) )
							{
								VPLog.logI("Ignore Proxy "+m_dwProxyID);
								m_FailedProxyID.add(m_dwProxyID);
							}

							// Responses 30, 1, 51 and 52 end the whole login with false.
							if (retInfo.response == 30 || retInfo.response == 1 || retInfo.response == 51 || retInfo.response == 52)
							{
								bQuit = true;
								break;
							}
							// Pauses before the next join: 8 s after 34 (joinMeeting's timeout or
							// missing-connection code) or 7, and 3 s after 31. For 5, logged as an
							// audio codec mismatch, the audio type switches between 12 and 7 (any
							// other value becomes 12) and the retry follows after 0.5 s.
							if(retInfo.response == 34 || retInfo.response == 7) VPUtils.sleep(8000);
							else if (retInfo.response == 31) VPUtils.sleep(3000);
							else if(retInfo.response == 5)
							{
								VPLog.logW("JoinMeeting VP_ERR_AUDIO_CODEC_UNMATCH dwMeetingAttrib=%d",JoinInfo.dwMeetingAttrib);

								if(12 == JoinInfo.getAudioType()){
									JoinInfo.setAudioType(7);
								}else {
									JoinInfo.setAudioType(12);
								}
								VPUtils.sleep(500);
							}
						}
						// Three failed joins without a final code fall through to the next login
						// attempt at the same address.
						if (bQuit) break;
					}
					else
					{
						VPLog.logW("LoginToLoginServer err " + retInfo.response+" trytime "+dwTryLoginTime);
						// 4 and 8, which loginToLoginServer sets on a connect or reply timeout,
						// move on to the next address. 30, 52 and 53 end the whole login.
						if(retInfo.response == 4 || retInfo.response == 8) break;
						else if(retInfo.response == 30 || retInfo.response == 52 || retInfo.response == 53)
						{
							bQuit = true;
							break;
						}
						else if(retInfo.response == 1)
						{
							// For response 1, logged by loginToLoginServer as an invalid version,
							// the PDU version is switched before the next of the six attempts.
							IPDU.switchPDUVersion();
						}
						else if(retInfo.response == 40)
						{
							// Response 40 redirects to the address in retInfo.strParam. Only an
							// address already in the map is accepted; the redirect keeps the
							// current port and is used for the remaining attempts. Otherwise the
							// code becomes 15 and the next address is tried.
							if(retInfo.strParam == null || retInfo.strParam.isEmpty())
							{
								retInfo.response = 15;
								break;
							}
							else {
								strNowAddr = retInfo.strParam;
								if(!map.containsKey(strNowAddr.toLowerCase()))
								{
									retInfo.response = 15;
									break;
								}
								else {
									dwNow = (int)map.get(strNowAddr.toLowerCase());
								}
							}
						}
						else VPUtils.sleep(2000);
					}
				}
				// A successful join or a final code ends the search. Otherwise the next address,
				// or the next round, follows.
				if (bRet || bQuit)
				{
					return bRet;
				}
			}
		}
		return bRet;
	}

	/**
	 * Asks one login server for a proxy. It connects, sends a GetServerInfoPDU and waits for the
	 * reply. On success it stores the proxy address, ports, id, user id and providers for
	 * joinMeeting. Every return path closes the login connection, and every failure leaves a code
	 * in retInfo.response.
	 */
	private boolean loginToLoginServer(String strLoginServerIP, int nPort, JoinMeetingPDU JoinInfo, RetInfo retInfo){

		if (m_LoginConnection != null) {
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
		}

		// Kept so that getWebDAVServer can reach the same server later.
		m_strLoginServerIP = strLoginServerIP;
		m_nLoginPort = nPort;
		m_ullWebUserID = JoinInfo.ullWebUserID;
		m_dwMeetingID = JoinInfo.dwMeetingID;

		m_LoginConnection = WCP.createWCPConnection();
		m_LoginConnection.setSink(m_LoginRecvSink);

		String szVersion = VPUtils.getPDUVersionString(IPDU.getPDUVersion());
		VPLog.logI("LoginToLoginServer Connect ip=%s port=%d local_ver=%s", strLoginServerIP, nPort, szVersion);
		if(m_LoginConnection != null) {
			m_LoginConnection.connect(strLoginServerIP, nPort, (byte) 65);
		}

		// waitFor blocks for up to 5000 ms. A non-zero m_Reason afterwards is reported as response
		// 4.
		m_LoginRecvSink.waitFor(5000);
		if (m_LoginRecvSink.m_Reason != 0 || m_LoginConnection == null) {
			VPLog.logW("connect timeout m_LoginConnection=%s",m_LoginConnection);
			retInfo.response = 4;
			if(m_LoginConnection != null) {
				m_LoginConnection.disconnect();
			}
			m_LoginConnection = null;
			return false;
		}

		GetServerInfoPDU GetServerInfo = new GetServerInfoPDU();
		GetServerInfo.szNickName = JoinInfo.szNickName;
		GetServerInfo.dwMeetingID = JoinInfo.dwMeetingID;
		GetServerInfo.ullWebUserID = JoinInfo.ullWebUserID;
		GetServerInfo.dwUserID=JoinInfo.dwUserID;
		// Passes the set itself, not a copy, so ids that advLogin adds later also go out with
		// later requests.
		GetServerInfo.m_vProxyID = m_FailedProxyID;
		GetServerInfo.LanguageID = 1;

		if(JoinInfo.getServerType() == 0){
			GetServerInfo.bClientUseServerType = 1;
		}else{
			GetServerInfo.bClientUseServerType = 2;
		}

		if(VPUtils.isPadDevice()) GetServerInfo.dwClientType = 17;
		else GetServerInfo.dwClientType = 1;

		GetServerInfo.wUserRole = JoinInfo.wUserRole;
		// With meeting 123, web user 45 and role 2 the string is "123452", and its upper-cased MD5
		// goes out as CODE2. If MD5 fails, CODE2 is an empty string.
		String pwd = String.format("%d%d%d", GetServerInfo.dwMeetingID, GetServerInfo.ullWebUserID, GetServerInfo.wUserRole);
		String strPWDMD5 = "";
		try {
			strPWDMD5 = MD5.stringMD5(pwd).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GetServerInfo.m_Info.put("CODE2", strPWDMD5);

		String strMeetID = String.format("%d", GetServerInfo.dwMeetingID);
		String strWebuserID = String.format("%d", GetServerInfo.ullWebUserID);
		String strRole = String.format("%d", GetServerInfo.wUserRole);
		String strScret = "{XPP-SECRET-PLACEHOLDER}";
		// the secret goes in the middle or at the end depending on the parity of the ids
		String strSub = strMeetID+strScret+strWebuserID+strRole;
		// In the same example the sum is 170, which is even, so the hashed string is "123", then
		// the secret, then "452".
		long llTmp = GetServerInfo.ullWebUserID + GetServerInfo.dwMeetingID + GetServerInfo.wUserRole;
		if (llTmp % 2 != 0)
		{
			strSub = strMeetID+strWebuserID+strRole+strScret;
		}
		String strMD5 = "";
		try {
			strMD5 = MD5.stringMD5(strSub).toUpperCase();
		}catch (Exception e) {e.printStackTrace();}
		GetServerInfo.m_Info.put("XPP",strMD5);
		GetServerInfo.m_Info.put("KSM","");
		GetServerInfo.m_Info.put("PAT",String.format("%d", GlobalSetting.getInstance().m_nProxyAllocType));

		if(m_LoginConnection!=null) {
			GetServerInfo.m_Info.put("LIP", m_LoginConnection.getOpt(256));
			GetServerInfo.m_Info.put("MAC", VPUtils.getLocalMacAddress(iMeetingApp.getInstance().getMainActivity()));
		}
		ByteBuffer buf = ByteBuffer.allocate(1000);
		GetServerInfo.encode(buf);
		buf.flip();

		// Cleared before the send so that an older reply is not taken for this one. A null after
		// the wait becomes response 8.
		m_LoginRecvSink.m_ResPDU = null;
		VPLog.logI("wait pdu begin");
		if(m_LoginConnection!=null){
			m_LoginConnection.send(buf);
		}

		m_LoginRecvSink.waitFor(5000);
		VPLog.logI("wait pdu end");
		if (m_LoginRecvSink.m_ResPDU == null) {
			VPLog.logI("VP_ERR_RES_TIME_OUT_LOGINSERVER");
			retInfo.response = 8;
			if(m_LoginConnection != null) {
				m_LoginConnection.disconnect();
			}
			m_LoginConnection = null;
			return false;
		}

		GetServerInfoResPDU pdu = m_LoginRecvSink.m_ResPDU;

		// The ports, proxy address and id are zeroed before the reply is checked, so a failed
		// login never leaves the previous proxy in place.
		m_wRoomServerIPPort[0] = 0;
		m_wRoomServerIPPort[1] = 0;
		m_wRoomServerIPPort[2] = 0;

		m_dwProxyServerIPAddr = 0;
		m_dwProxyID = 0;
		m_wProxyServerIPPort[0] = 0;
		m_wProxyServerIPPort[1] = 0;
		m_wProxyServerIPPort[2] = 0;

		// With class switching on, an SWT value of "1" makes the reply count as response 53 even
		// if the server reported success.
		if(m_bEnableClassSwitch){
			String szSmallClassRoomFlag = "";
			if(pdu.m_Info.get("SWT")!=null)
			{
				szSmallClassRoomFlag = pdu.m_Info.get("SWT");
			}
			VPLog.log("NeedSwitchToSmallClassroom=%s",szSmallClassRoomFlag);
			if(szSmallClassRoomFlag.equals("1")) pdu.response = 53;
		}

		switch (pdu.response) {
			case 0:
				break;
			default: {
				VPLog.logW("response=%d", pdu.response);
				retInfo.response = pdu.response;
				// For 1 the server's version goes into intParam. For 40 the next login server goes
				// into strParam, and for 52 the NSD value does.
				if (pdu.response == 1) {
					retInfo.intParam = pdu.svrip;
					VPLog.logW("VP_ERR_INVALID_VERSION local=%s server=%s", VPUtils.getPDUVersionString(IPDU.getPDUVersion()), VPUtils.getPDUVersionString(retInfo.intParam));

				} else if (pdu.response == 40) {
					retInfo.strParam = pdu.szType;
					VPLog.logW("VP_ERR_SWITCH_LOGINSERVER login_addr=%s", retInfo.strParam);

				} else if (pdu.response == 52) {
					retInfo.strParam = pdu.m_Info.get("NSD");
					VPLog.logW("VP_ERR_MEET_CHANGESERVER newserver=%s", retInfo.strParam);
				}
				if(m_LoginConnection != null) {
					m_LoginConnection.disconnect();
				}
				m_LoginConnection = null;
				return false;
			}
		}

		// A zero proxy id fails with response 15, even when the response was 0.
		if (pdu.proxyid != 0) {
			m_dwProxyServerIPAddr = pdu.svrip;
			m_wProxyServerIPPort[0] = pdu.svrport[0];
			m_wProxyServerIPPort[1] = pdu.svrport[1];
			m_wProxyServerIPPort[2] = pdu.svrport[2];
			m_dwProxyID = pdu.proxyid;
			// A non-zero user id from the server replaces the one in JoinInfo, so the join request
			// carries it.
			if (pdu.dwUserID != 0)
			{
				if (JoinInfo.dwUserID != 0 && JoinInfo.dwUserID != pdu.dwUserID)
				{

				}
				m_dwUserID = pdu.dwUserID;JoinInfo.dwUserID = m_dwUserID;
			}
			VPLog.logI("server_ip=%s port=%d proxy_id=%d ResPDU.dwUserID=%d JoinInfo.dwUserID=%d", VPUtils.getIPString(pdu.svrip), pdu.svrport[0], pdu.proxyid, pdu.dwUserID, JoinInfo.dwUserID);

			// Only the first Provider element is kept. szType is stored as the local provider, and
			// getNetProvider reports both.
			if (!pdu.Provider.isEmpty())
			{
				m_szServerInternetProvider = pdu.Provider.iterator().next();
			}
			m_szLocalInternetProvider = pdu.szType;
			if(m_nRoomMode == ROOM_MODE_NORMAL) WebDAVServerMgr.getInstance().setWebDAVPara(pdu.NetDiskParam);
			retInfo.response = 0;

			// The connection is closed on success too, because the login server is needed only for
			// the lookup.
			if(m_LoginConnection != null) {
				m_LoginConnection.disconnect();
				m_LoginConnection = null;
			}
			return true;
		} else {
			VPLog.logW("VP_ERR_NONE_SERVER");
			retInfo.response = 15;
			if(m_LoginConnection != null) {
				m_LoginConnection.disconnect();
			}
			m_LoginConnection = null;
		}
		return false;
	}

	/**
	 * Opens the command connection to the proxy that loginToLoginServer found, sends JoinInfo and
	 * waits for the join result. On success it stores the user id and server time and passes the
	 * meeting mode to the room sink. On failure it closes the connection and leaves a code in
	 * retInfo.response.
	 */
	private boolean joinMeeting(JoinMeetingPDU JoinInfo, RetInfo retInfo) {


		String szReleaseVersion = VPUtils.getAppVersionName();

		// Adds a field of the app version name and the provider string from getNetProvider to the
		// join request.
		JoinInfo.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_CLIENTVER2, TfxStr.tfxGetParm(szReleaseVersion, ".", 3));
		JoinInfo.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_ISP_INFO, getNetProvider());
		m_bRoleStatus = true;

		m_ullWebUserID = JoinInfo.ullWebUserID;

		if (m_CommandConnection != null)
		{
			m_CommandConnection.disconnect();
			m_CommandConnection = null;
		}
		m_CommandConnection = WCP.createWCPConnection();
		m_CommandConnection.setSink(m_CommandRecvSink);

		m_CommandRecvSink.m_ResPDU = null;

		// The first connectAudio and connectVideo after the join raise these to 1 each;
		// getAVReconnectTimes subtracts those two.
		m_AudioReconnectTimes = 0;
		m_VideoReconnectTimes = 0;

		String szVersion = VPUtils.getPDUVersionString(IPDU.getPDUVersion());
		VPLog.logI("JoinMeeting Connect ip=%s port=%d local_ver=%s" ,VPUtils.getIPString(m_dwProxyServerIPAddr), m_wProxyServerIPPort[0] ,szVersion);
		m_CommandConnection.connect(m_dwProxyServerIPAddr, m_wProxyServerIPPort[0], (byte) 49);

		m_CommandRecvSink.waitFor(5000);
		// A failed or timed-out connect is response 3, which advLogin may count against the proxy.
		if (m_CommandRecvSink.m_Reason != 0) {
			VPLog.logW("connect timeout");
			retInfo.response = 3;
			if(m_CommandConnection != null) {
				m_CommandConnection.disconnect();
			}
			m_CommandConnection = null;
			return false;
		}

		// cleanConn or leaveMeeting may have cleared the connection during the wait; that case
		// returns 34.
		if(m_CommandConnection == null) {
			VPLog.logW("m_CommandConnection==null");
			retInfo.response = 34;
			return false;
		}

		JoinInfo.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_CLIENTLOCALIP, m_CommandConnection.getOpt(256));

		VPLog.logI("wait pdu begin JoinInfo.dwUserID=%d" ,JoinInfo.dwUserID);
		// sendPDU2 sends over m_CommandConnection, which is why the connection is checked just
		// above.
		sendPDU2(JoinInfo);
		m_CommandRecvSink.waitFor(5000);
		VPLog.logI("wait pdu end");

		// No reply within 5000 ms gives response 34, and advLogin then pauses 8 s.
		if (m_CommandRecvSink.m_ResPDU == null) {
			VPLog.logW("VP_ERR_RES_TIME_OUT_PROXYSERVER");

			retInfo.response = 34;
			if(m_CommandConnection != null) {
				m_CommandConnection.disconnect();
			}
			m_CommandConnection = null;
			return false;
		}

		retInfo.response = m_CommandRecvSink.m_ResPDU.dwResult;

		if (m_CommandRecvSink.m_ResPDU.dwResult != 0)
		{
			VPLog.logW("response=%d", retInfo.response);
			if(retInfo.response == 1)
			{
				VPLog.logW("VP_ERR_INVALID_VERSION local=%s server=%s",VPUtils.getPDUVersionString(IPDU.getPDUVersion()),VPUtils.getPDUVersionString(retInfo.intParam));
			}
			if(retInfo.response == 52)
			{
				// For 52 the new server comes from extra-info id 5 of the reply.
				String szServer = m_CommandRecvSink.m_ResPDU.ExtInfo.get((byte) 5);
				VPLog.logW("VP_ERR_MEET_CHANGESERVER new server=%s",szServer);
				retInfo.strParam=szServer;
			}
			if(m_CommandConnection != null) {

				m_CommandConnection.disconnect();
			}
			m_CommandConnection = null;
			return false;
		}
		// intParam and intParam2 return the user id and dwNextOpt to the caller.
		retInfo.intParam = m_CommandRecvSink.m_ResPDU.dwUserID;
		retInfo.intParam2 = m_CommandRecvSink.m_ResPDU.dwNextOpt;
		m_dwUserID = m_CommandRecvSink.m_ResPDU.dwUserID;

		// The meeting mode from the join result is wrapped in a ChangeMeetingModePDU and handed to
		// the sink with the command connection's type 49. The sink's usual receive path therefore
		// applies it.
		ChangeMeetingModePDU ChangeMeetingModepdu = new ChangeMeetingModePDU();
		ChangeMeetingModepdu.m_MeetingMode = m_CommandRecvSink.m_ResPDU.bMeetingMode;
		ByteBuffer buf = ByteBuffer.allocate(100);
		ChangeMeetingModepdu.encode(buf);
		buf.flip();

		m_RoomSink.onReceive((byte) 49, buf, CMD_PDU_Value.CMD_ChangeMeetingMode);

		// Example: server time 1000 s arrives when the monotonic clock reads 5000 ms. At 7500 ms,
		// getServerTime returns 1,002,500 ms since the epoch.
		m_dwServerTime = m_CommandRecvSink.m_ResPDU.dwServerTime ;
		m_ServerTimeResponseTime = System.nanoTime() / 1000 / 1000;

		VPLog.logW("join ok. uid=%d", m_dwUserID);
		return true;
	}

	/**
	 * Returns the join result's extra info for the given id. It is an empty string before any
	 * reply or when the id is absent. joinMeeting clears the reply when it starts the next join.
	 */
	public String getJoinResultExtraInfo(byte byExtraInfoID)
	{
		String strRet = "";
		if(m_CommandRecvSink.m_ResPDU != null) {
			String strTmp = m_CommandRecvSink.m_ResPDU.ExtInfo.get(byExtraInfoID);
			if (strTmp != null){
				strRet = strTmp;
			}
		}
		return strRet;
	}

	/**
	 * Replaces the video connection while holding the sink's lock, the same lock leaveMeeting
	 * takes. The old connection's sink is detached before it is closed, so its last events no
	 * longer reach the shared sink. The 5000 ms wait runs after the lock is released. If m_Reason
	 * is non-zero afterwards, the new connection is closed and the field is left null.
	 */
	public void connectVideo()
	{

		synchronized (m_VideoRecvSink) {

			if (m_VideoConnection != null) {
				m_VideoConnection.setSink(null);
				m_VideoConnection.disconnect();
				m_VideoConnection = null;
			}

			m_VideoConnection = WCP.createWCPConnection();
			m_VideoConnection.setSink(m_VideoRecvSink);
			// Counts every call, whether or not the connect succeeds.
			m_VideoReconnectTimes++;
			VPLog.logI("Video Connect");
			m_VideoConnection.connect(m_dwProxyServerIPAddr, m_wProxyServerIPPort[0], (byte) 53);

		}

		m_VideoRecvSink.waitFor(5000);
		if (m_VideoRecvSink.m_Reason != 0) {
			VPLog.logI("Video Connect Failed "+m_VideoRecvSink.m_Reason);

			synchronized (m_VideoRecvSink) {

				if(m_VideoConnection != null) {
					m_VideoConnection.disconnect();
					m_VideoConnection = null;
				}
			}
			return;
		}
		VPLog.logI("Video Connect Sucess");
	}

	/**
	 * Same pattern as connectVideo for the audio channel, using connection type 52.
	 */
	public void connectAudio()
	{
		synchronized (m_AudioRecvSink) {

			if (m_AudioConnection != null) {
				m_AudioConnection.setSink(null);
				m_AudioConnection.disconnect();
				m_AudioConnection = null;
			}

			m_AudioConnection = WCP.createWCPConnection();
			m_AudioConnection.setSink(m_AudioRecvSink);
			m_AudioReconnectTimes++;
			VPLog.logI("Audio Connect");
			m_AudioConnection.connect(m_dwProxyServerIPAddr, m_wProxyServerIPPort[0], (byte) 52);

		}

		m_AudioRecvSink.waitFor(5000);
		if (m_AudioRecvSink.m_Reason != 0) {
			synchronized (m_AudioRecvSink) {
				VPLog.logI("Audio Connect Failed "+m_AudioRecvSink.m_Reason);
				if(m_AudioConnection != null) {
					m_AudioConnection.disconnect();
					m_AudioConnection = null;
				}
			}
			return;
		}
		VPLog.logI("Audio Connect Sucess");
	}

	/**
	 * Returns false only when there is no command connection; the outcome of send is not checked.
	 */
	public boolean sendPDU(ByteBuffer buf){
		if (m_CommandConnection == null) {
			VPLog.logW("m_CommandConnection == null");
			return false;
		}
		m_CommandConnection.send(buf);
		return true;
	}

	/**
	 * Encodes pdu into a new 2000-byte buffer and flips it for sending.
	 */
	public boolean sendPDU2(IPDU pdu){
		ByteBuffer buf = ByteBuffer.allocate(2000);
		pdu.encode(buf);
		buf.flip();
		return sendPDU(buf);
	}

	public boolean sendByAudio(ByteBuffer buf){
		if (m_AudioConnection == null) {
			VPLog.logW("m_AudioConnection == null");
			return false;
		}

		m_AudioConnection.send(buf);
		return true;
	}

	public boolean sendByVideo(ByteBuffer buf){
		if (m_VideoConnection == null) {
			VPLog.logW("m_VideoConnection == null");
			return false;
		}

		m_VideoConnection.send(buf);
		return true;
	}


	public boolean forwardByCommand(IPDU pdu, int dwTargetID, boolean bFlag){
		ByteBuffer buf = addForwardHead(pdu,dwTargetID,bFlag);
		return sendPDU(buf);
	}

	/**
	 * Builds a little-endian frame. Bulk data and DS commands get a 6-byte header of cmd and
	 * sender id. Commands above CMD_ForwardHead_DEFAULT get an 11-byte CMD_ForwardMessage header:
	 * cmd, a flag byte (1 when bFlag is set), sender id and target id. Any other command gets no
	 * header. The PDU's own encoding follows the header.
	 */
	protected ByteBuffer addForwardHead(IPDU pdu, int dwTargetID, boolean bFlag){
		ByteBuffer buf = ByteBuffer.allocate(2000);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		short cmd = pdu.m_Cmd;

		if (cmd == CMD_PDU_Value.CMD_SendBulkData || cmd == CMD_PDU_Value.CMD_DS) {
			buf.putShort(cmd);
			buf.putInt(m_dwUserID);
		}
		else if( cmd > CMD_PDU_Value.CMD_ForwardHead_DEFAULT )
		{
			buf.putShort(CMD_PDU_Value.CMD_ForwardMessage);
			buf.put( (byte) (bFlag ? 0x01 :0x00));
			buf.putInt(m_dwUserID);
			buf.putInt(dwTargetID);
		}

		pdu.encode(buf);
		buf.flip();
		return buf;
	}

	/**
	 * Runs only in a meeting. A missing media connection is opened, and one that has received data
	 * before but nothing for 10000 ms or more is replaced. A zero timestamp means nothing has
	 * arrived yet, so the stall check is skipped.
	 */
	public void avConnCheck() {
		if(m_RoomState != RoomState.RS_IN_MEETING)
			return;

		// The differences use int arithmetic, so a wrap of the tick counter still gives the right
		// elapsed time while it stays below 2^31 ms.
		int nTick = VPUtils.timeGetTime() ;
		if( m_AudioConnection == null)
		{
			VPLog.logI("AVConnCheck ConnectAudio");
			connectAudio();
		}
		else if( nTick - m_AudioRecvSink.m_dwLastRecvTimeStamp >= 10000 && m_AudioRecvSink.m_dwLastRecvTimeStamp != 0 )
		{
			VPLog.logI("AVConnCheck Audio No Data");
			connectAudio();
		}

		if( m_VideoConnection == null )
		{
			VPLog.logI("AVConnCheck ConnectVideo");
			connectVideo();
		}
		else if( nTick - m_VideoRecvSink.m_dwLastRecvTimeStamp >= 10000  && m_VideoRecvSink.m_dwLastRecvTimeStamp != 0)
		{
			VPLog.logI("AVConnCheck Video No Data");
			connectVideo();
		}
	}

	public RoomState getRoomState() {
		return m_RoomState;
	}

	/**
	 * Sends buf's remaining bytes in chunks of m_dwBulkDataPacketSize. Each chunk carries a new
	 * control header with the channel, the chunk's start offset and the total. For example, 3000
	 * bytes go out as 1448 at 0, 1448 at 1448 and 104 at 2896. An empty buffer sends nothing and
	 * returns true. A failed chunk returns false, and the chunks before it have already been sent.
	 */
	public boolean sendBulkData(int dwChannelID, ByteBuffer buf){

		int dwBufLen = buf.remaining() ;


		BULKCONTROLDATA ControlInfo = new BULKCONTROLDATA();
		ControlInfo.dwChannelID = dwChannelID;
		ControlInfo.dwStartPos = 0;
		ControlInfo.dwTotalBytes = dwBufLen ;

		// One buffer, 100 bytes larger than a chunk, is reused for every chunk;
		// createBulkDataBuffer clears it each time.
		ByteBuffer BufferFormated = ByteBuffer.allocate(m_dwBulkDataPacketSize+100);
		BufferFormated.order(ByteOrder.LITTLE_ENDIAN);

		while (dwBufLen != 0)
		{
			int dwDataLen = m_dwBulkDataPacketSize;
			if (dwBufLen <= m_dwBulkDataPacketSize)
			{
				dwDataLen = dwBufLen;
			}
			ByteBuffer byteBufferData = ControlInfo.encode();
			boolean bRet = createBulkDataBuffer(BufferFormated, CMD_PDU_Value.CMD_SendBulkData, byteBufferData, buf, dwDataLen);
			if (bRet)
			{
				bRet = sendPDU(BufferFormated);
			}
			if (!bRet)
			{
				VPLog.logE( "SendByCommand failed dwChannelID=%d dwBufLen=%d",dwChannelID ,dwBufLen);
				return false;
			}
			dwBufLen -= dwDataLen;
			ControlInfo.dwStartPos += dwDataLen;
		}
		return true;
	}

	/**
	 * Writes cmd, the user id, bulkData and the next dwDataLen bytes of Data into buf, then flips
	 * it; Data's position moves forward by dwDataLen. If Data holds fewer bytes, it returns false
	 * and leaves buf untouched.
	 */
	public boolean createBulkDataBuffer(ByteBuffer buf, short cmd, ByteBuffer bulkData, ByteBuffer Data, int dwDataLen) {

		if(Data.remaining() < dwDataLen) return false;

		buf.clear();
		buf.putShort(cmd);
		buf.putInt(m_dwUserID);
		buf.put(bulkData);

		byte[] byteData = new byte[dwDataLen];
		Data.get(byteData);
		buf.put(byteData);

		buf.flip();
		return true;
	}

	/**
	 * Prepares the AV engine after a join and then posts message 2 to the work thread. A first
	 * join (bRelogin false) reinitialises the engine fully. A relogin only reapplies the meeting
	 * info and restarts audio and transmission. Engine exceptions are logged and do not stop the
	 * post.
	 */
	@Override
	public boolean joinMeetingComplete(boolean bRelogin) {
		VPLog.logI("> JoinMeetingComplete prepare AVEngine. bRelogin=%b", bRelogin);
		try
		{
			if(null != m_AVEngine)
			{
				// Stops capture and rendering first (normal mode only), so both branches start
				// from a stopped engine.
				release();
				if(!bRelogin) {
					initAVEngine();
					VirtualBackgroundMgr.getInstance().initByLogin();
					boolean boShow =iMeetingApp.getInstance().getIMainActivity().getVideoViewController().isRemoteVideoViewShowed();
					// If the remote view was showing, it is hidden and shown again after the
					// engine is reinitialised.
					if( boShow ) {
						iMeetingApp.getInstance().getIMainActivity().getVideoViewController().showVideoView(false);
						iMeetingApp.getInstance().getIMainActivity().getVideoViewController().showVideoView(true);
					}

					// Mini-class attendees get interval 0; everyone else gets the global setting.
					if(UserMgr.getInstance().isMiniClassAttendee())
					{
						m_AVEngine.SetVideoVerifyInterval(0);

					} else {
						m_AVEngine.SetVideoVerifyInterval(GlobalSetting.getInstance().m_dwVideoVerifyInterval);
					}
					boolean bUseOpenGLES2 = false;
					if(AVEngine.useOpenGLES2()){
						m_AVEngine.UseLoadingTextImage();
						bUseOpenGLES2 = true;
					}else {
						m_AVEngine.DeleteStartImage();
						bUseOpenGLES2 = false;
					}
					VPLog.logI("- m_AVEngine.start av end useOpenGLES2=%b", bUseOpenGLES2);
				} else {
					// A relogin without a stored join reply returns false and posts nothing.
					if (m_CommandRecvSink.m_ResPDU == null) {
						VPLog.logE("m_CommandRecvSink.m_ResPDU == null");
						return false;
					}
					m_AVEngine.SetMeetingInfo(IPDU.getPDUVersion(), m_CommandRecvSink.m_ResPDU.dwMeetingID, m_dwUserID, 0);
					m_AVEngine.Set169VideoFirst(iMeetingApp.getInstance().isTeacherPhoneMode());
					if(m_nRoomMode == ROOM_MODE_NORMAL) {
						m_AVEngine.StartAudioRender();
						m_AVEngine.SetAudioTransmit(true);
						m_AVEngine.SetVideoTransmit(true);

						boolean boShow = iMeetingApp.getInstance().getIMainActivity().getVideoViewController().isLocalVideoViewShowed();
						if( boShow) {
							iMeetingApp.getInstance().getIMainActivity().getVideoViewController().showLocalVideoView(false);
							iMeetingApp.getInstance().getIMainActivity().getVideoViewController().showLocalVideoView(true);
						}
					}
				}
				m_AVEngine.StartCountAVLostPackets(300);
			}
		}
		catch (Exception e)
		{
			VPLog.logE("- m_AVEngine call exception.");
		}

		// Also covers the case where no engine is set: an assistant-mode relogin without a join
		// reply returns before the post.
		if(iMeetingApp.getInstance().isAssistantMode() && bRelogin)
		{
			if (m_CommandRecvSink.m_ResPDU == null) {
				VPLog.logE("m_CommandRecvSink.m_ResPDU == null");
				return false;
			}
		}
		m_WorkThread.postMessage(2, 0, 0, null);

		VPLog.logI("< JoinMeetingComplete");
		return true;
	}

	@Override
	public boolean setMainThreadHandler(Handler msgHandler) {
		m_MainThreadMsgHandler =msgHandler;
		return true;
	}

	/**
	 * Formats m_dwProxyServerIPAddr with its lowest byte first, so 0x04030201 prints its bytes in
	 * the order 1, 2, 3, 4. The port is element 0 of the proxy ports.
	 */
	@Override
	public boolean getServerConnInfo(ServerConnInfo serverConnInfo) {
		int[] arrIp =(intToIntArray( m_dwProxyServerIPAddr));
		serverConnInfo.m_nServerPort =(m_wProxyServerIPPort[0]);
		serverConnInfo.m_strServerAddr = String.format("%d.%d.%d.%d",arrIp[3],arrIp[2],arrIp[1],arrIp[0]);
		return true;
	}

	/**
	 * Only normal mode touches capture and render, and m_AVEngine must be set in that mode.
	 */
	@Override
	public void release() {
		if(m_nRoomMode == ROOM_MODE_NORMAL)
		{
			m_AVEngine.StopAudioCapture();
			VideoMgr.getInstance().getLocalVideoEngine().stopVideoCapture();
			m_AVEngine.StopAudioRender();
			m_AVEngine.StopAllVideoRender();
		}
	}

	/**
	 * Acts only for this room's own user id and ignores any other. The denoise and AGC settings
	 * come from preferences and default to 1.
	 */
	@Override
	public void allowSpeak(int dwUserID){
		if (dwUserID != m_dwUserID) return;
		AllowSpeakPDU AllowSpeak = new AllowSpeakPDU();
		AllowSpeak.dwUserID = dwUserID ;
		AllowSpeak.dwSourceId = MeetingMgr.myUserID();

		sendPDU2(AllowSpeak);
		if(m_nRoomMode == ROOM_MODE_NORMAL) {
			m_AVEngine.StartAudioCapture();
			int noiseStatus = iMeetingApp.getInstance().getpreint("denoiseStatus", 1);
			m_AVEngine.SetAudioDenoiseStatus(noiseStatus);
			int ASGstatus = iMeetingApp.getInstance().getpreint("AGCStatus", 1);
			m_AVEngine.SetAudioAGCStatus(ASGstatus);
			m_AVEngine.SetAudioTransmit(true);
		}
	}

	/**
	 * Same own-id check as allowSpeak. In normal mode it stops capture and audio transmission.
	 */
	@Override
	public void denySpeak(int dwUserID){
		if (dwUserID != m_dwUserID) return;
		DenySpeakPDU DenySpeak = new DenySpeakPDU();
		DenySpeak.dwUserID = dwUserID ;
		DenySpeak.dwSourceId = MeetingMgr.myUserID();

		sendPDU2(DenySpeak);
		if(m_nRoomMode == ROOM_MODE_NORMAL) {
			m_AVEngine.StopAudioCapture();
			m_AVEngine.SetAudioTransmit(false);
		}
	}

	@Override
	public int getVideoRTT(){
		if( m_VideoRecvSink == null) return -1 ;
		return m_VideoRecvSink.m_VideoRTT.getRealRTT();
	}

	@Override
	public void displayVideo(int dwUserID){
		displayVideoInView( dwUserID , m_rendererView  );
	}

	/**
	 * Requests a remote user's video only when that user is neither this room's user nor a camera
	 * user. Rendering starts in every case when an engine is set, using the local engine's
	 * hardware H.264 flag.
	 */
	@Override
	public void displayVideoInView(int dwUserID, SurfaceView rendererView) {
		boolean bAllowVideoPDU = false;

		boolean bisCameraUser = VPAgentMeetingMgr.getInstance().isCameraUser(dwUserID);

		if (dwUserID != m_dwUserID && ! bisCameraUser ) {
			AllowVideoPDU pdu = new AllowVideoPDU();
			pdu.dwSourceId = m_dwUserID ;
			pdu.dwUserID = dwUserID ;
			pdu.nVideoChannel = 0 ;

			if( pdu.dwSourceId != pdu.dwUserID) {
				sendPDU2(pdu);
				bAllowVideoPDU = true;
			}
		}

		if (null != m_AVEngine) {
			boolean bH264Hw = VideoMgr.getInstance().getLocalVideoEngine().getH264Hw();
			m_AVEngine.StartVideoRenderExt(bH264Hw, dwUserID, rendererView);
		}

		VPLog.log("displayVideoInView UserID=%d bAllowVideoPDU=%b bisCameraUser=%b",dwUserID , bAllowVideoPDU , bisCameraUser );
	}

	/**
	 * Sends the DenyVideoPDU for any id, this room's own included, then stops that render.
	 */
	@Override
	public void closeVideo(int dwUserID)
	{
		DenyVideoPDU DenyVideo = new DenyVideoPDU();
		DenyVideo.dwSourceId = m_dwUserID;
		DenyVideo.dwUserID = dwUserID;
		sendPDU2(DenyVideo);

		if (null != m_AVEngine) {
			m_AVEngine.StopVideoRenderExt(dwUserID);

		}
	}

	/**
	 * Closes the command connection. With conType 0 the sink's onDisconnect is also called with
	 * reason 2, so the usual disconnect handling runs; other types just drop the connection.
	 * Nothing happens when no command connection exists.
	 */
	@Override
	public void cleanConn(byte conType){
		VPLog.logI("> CleanConn()");
		if(m_CommandConnection != null) {
			m_CommandConnection.disconnect();

			if(m_CommandRecvSink != null && conType == 0){

				VPLog.logI("- cmd OnDisconnect()");
				m_CommandRecvSink.onDisconnect(m_CommandConnection, 2);
			}
			m_CommandConnection = null;
		}
		VPLog.logI("< CleanConn()");

		return;
	}

	@Override
	public boolean isConnCleaned() {
		return m_CommandConnection == null;
	}

	/**
	 * Posts message 101 to the work thread, if the thread exists.
	 */
	@Override
	public void postRelogin(){
		if(m_WorkThread != null){
			m_WorkThread.postMessage(101,0, 0, null);
		}
	}

	/**
	 * Same as cleanConn with type 0, so the sink sees a disconnect.
	 */
	@Override
	public void forceReconnect() {
		cleanConn((byte)0);
	}

	/**
	 * Sets the room back to free and closes all three channels; audio and video are closed under
	 * their sink locks, as in the connect methods. StopDelayDelete pairs with StartDelayDelete in
	 * initAVEngine. The context is cleared, so it has to be set again before the next
	 * initAVEngine.
	 */
	public void leaveMeeting() {
		m_bRoleStatus = true;
		m_RoomState = RoomState.RS_FREE;

		if(m_CommandConnection != null) {

			m_CommandConnection.disconnect();
			m_CommandConnection = null;
		}

		synchronized (m_AudioRecvSink) {

			if (m_AudioConnection != null) {
				m_AudioConnection.disconnect();
				m_AudioConnection = null;
			}
		}

		synchronized (m_VideoRecvSink) {

			if(m_VideoConnection != null) {
				m_VideoConnection.disconnect();
				m_VideoConnection = null;
			}
		}

		if (null != m_AVEngine) {
			m_AVEngine.StopDelayDelete();

		}

		setContext(null,null,null);
	}

	public void setRoleStatus(boolean bRoleStatus)
	{
		m_bRoleStatus = bRoleStatus;
	}

	/**
	 * Example: status 0x0001 with role status true reaches the work thread as 0x2001.
	 */
	public void setClientStatus( short wClientStatus)
	{
		short wStatus = wClientStatus;
		if(m_bRoleStatus)
		{
			wStatus |= 0x2000;
		}

		m_WorkThread.setClientStatus(wStatus);

	}

	/**
	 * Reconnects to the login server last used by loginToLoginServer and asks for a WebDAV server,
	 * leaving out the ids in setDenyedID. It needs an earlier login to have set that address. On
	 * success the result is in retInfo.strParam with response 0. A connect failure gives 4, and a
	 * missing reply gives 8.
	 */
	@Override
	public boolean getWebDAVServer(Set<Integer> setDenyedID, RetInfo retInfo)
	{
		if (m_LoginConnection != null) {
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
		}

		if (m_strLoginServerIP.isEmpty())
		{
			retInfo.response = 4;
			return false;
		}

		m_LoginConnection = WCP.createWCPConnection();
		m_LoginConnection.setSink(m_GetWebDAVServerSink);

		String szVersion = VPUtils.getPDUVersionString(IPDU.getPDUVersion());
		VPLog.logI("GetWebDAVServer LoginToLoginServer Connect ip=%s port=%d local_ver=%s", m_strLoginServerIP, m_nLoginPort, szVersion);

		m_LoginConnection.connect(m_strLoginServerIP, m_nLoginPort, (byte) 65);

		m_GetWebDAVServerSink.waitFor(5000);
		if (m_GetWebDAVServerSink.m_Reason != 0) {
			VPLog.logW("GetWebDAVServer connect LoginServer timeout");

			retInfo.response = 4;
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
			return false;
		}

		GetWebDAVServerPDU pdu = new GetWebDAVServerPDU();
		pdu.dwVersion = IPDU.getPDUVersion();
		pdu.m_vDenyedID = setDenyedID;
		pdu.m_Info = new TreeMap();

		ByteBuffer buf = ByteBuffer.allocate(1000);
		pdu.encode(buf);
		buf.flip();
		m_LoginConnection.send(buf);

		m_GetWebDAVServerSink.waitFor(5000);
		if (m_GetWebDAVServerSink.m_ResPDU == null) {
			VPLog.logW("GetWebDAVServer m_ResPDU=null");
			retInfo.response = 8;
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
			return false;
		}

		retInfo.strParam = m_GetWebDAVServerSink.m_ResPDU.strDataSvrInfo;
		retInfo.response = 0;

		m_LoginConnection.disconnect();
		m_LoginConnection = null;
		// Cleared so the stored reply does not carry into the next call.
		m_GetWebDAVServerSink.m_ResPDU = null;
		return true;
	}

	/**
	 * Joins the providers as "local/server", e.g. "A/B". With only the server provider the result
	 * is "/B", and with neither it is empty.
	 */
	public String getNetProvider() {
		String szNetProvider = new String();
		if (!m_szLocalInternetProvider.isEmpty())
		{
			szNetProvider = m_szLocalInternetProvider;
		}
		if (!m_szServerInternetProvider.isEmpty())
		{
			szNetProvider += "/";
			szNetProvider += m_szServerInternetProvider;
		}
		return szNetProvider;
	}

	/**
	 * Adds up option 260 of each open connection, parsed as a number; a closed channel adds
	 * nothing.
	 */
	public long getInTraffic() {
		long dwTraffic = 0;
		if(m_CommandConnection!=null){
			dwTraffic += Long.valueOf(m_CommandConnection.getOpt(260));
		}
		if(m_AudioConnection!=null){
			dwTraffic += Long.valueOf(m_AudioConnection.getOpt(260));
		}
		if(m_VideoConnection!=null){
			dwTraffic += Long.valueOf(m_VideoConnection.getOpt(260));
		}
		return dwTraffic;
	}

	/**
	 * Same as getInTraffic, with option 259.
	 */
	public long getOutTraffic() {
		long dwTraffic = 0;
		if(m_CommandConnection!=null){
			dwTraffic += Long.valueOf(m_CommandConnection.getOpt(259));
		}
		if(m_AudioConnection!=null){
			dwTraffic += Long.valueOf(m_AudioConnection.getOpt(259));
		}
		if(m_VideoConnection != null){
			dwTraffic += Long.valueOf(m_VideoConnection.getOpt(259));
		}
		return dwTraffic;
	}

	/**
	 * Subtracts the two first connects counted after a join; 3 audio and 2 video connects give 3.
	 * The result is never below 0.
	 */
	public int getAVReconnectTimes() {
		int dwTimes = m_AudioReconnectTimes+m_VideoReconnectTimes-2;
		return dwTimes<0?0:dwTimes;
	}

	/**
	 * A negative rate from the engine is reported as 0.
	 */
	@Override
	public double getAVLostPacketsRate() {
		double dLostPacketsRate  = m_AVEngine.GetAVLostPacketsRate();

		return dLostPacketsRate < 0 ? 0 : dLostPacketsRate;
	}

	public Date getServerTime(){
		if( m_ServerTimeResponseTime == 0 || m_dwServerTime == 0)
		{
			return new Date(System.currentTimeMillis());
		}

		long  rspMs = System.nanoTime() / 1000 / 1000 ;
		return new Date( m_dwServerTime * 1000L + rspMs - m_ServerTimeResponseTime);
	}

	public void setNeedRestartCameraFlag()
	{
		m_bNeedRestartCameraFlag = true;
	}

	/**
	 * Read-and-clear: returns the flag OnCameraError sets and resets it, so each error is reported
	 * once.
	 */
	public boolean getNeedRestartCameraFlag()
	{
		boolean bNeedRestartCameraFlag = m_bNeedRestartCameraFlag;
		m_bNeedRestartCameraFlag = false;
		return bNeedRestartCameraFlag;
	}

	public void enableClassSwitch(boolean bEnable)
	{
		VPLog.log("enableClassSwitch bEnable=%b", bEnable);
		m_bEnableClassSwitch = bEnable;
	}

	/**
	 * Initialises the engine with the context and views from setContext, then applies the meeting
	 * id and user id from the join reply. Without a join reply it returns right after Init,
	 * leaving the meeting info unset. Audio render starts only in normal mode.
	 */
	public void initAVEngine() {

		VPLog.logI("- m_AVEngine.Init begin.");
		m_bRoleStatus = true;

		m_AVEngine.Init(m_Context, m_captureView, m_rendererView);

		m_AVEngine.StartDelayDelete();
		VideoMgr.getInstance().setAVEngineLowFlowBitmap();
		VPLog.logI("- m_AVEngine.Init end.");
		if (m_CommandRecvSink.m_ResPDU == null)
		{
			VPLog.logE("m_CommandRecvSink.m_ResPDU == null");
			return ;
		}

		VPLog.logI("- m_AVEngine.start av begin.");

		m_AVEngine.SetMeetingInfo(IPDU.getPDUVersion(), m_CommandRecvSink.m_ResPDU.dwMeetingID, m_dwUserID, 0);

		m_AVEngine.Set169VideoFirst(iMeetingApp.getInstance().isTeacherPhoneMode());
		if(m_nRoomMode == ROOM_MODE_NORMAL) {
			m_AVEngine.StartAudioRender();
		}

		m_AVEngine.GetAVLostPacketsRate();
	}

}
