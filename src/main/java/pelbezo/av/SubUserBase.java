/*
 * Joins a meeting room as an extra participant, configured from a Properties object, and tracks
 * user status inside that room. The constructor wires the room, its sink and an AVEngine together
 * and registers one handler for ten notification PDU types. loginAsync installs a handler for room
 * events and runs the blocking login() on a LoginThread. A connect reply of 0x31 or the user's own
 * join notice calls onLoginOK, which marks the session logged in and announces this user's status
 * bits. Incoming status PDUs update m_UserStatusObjMap through dealUserStatusInfoData, and
 * onRelogin drives the reconnect loop in relogin().
 */
package pelbezo.av;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import pelbezo.common.BlockingOnUIRunnable;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.BULKCONTROLDATA;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.MeetingControlCommandPDU;
import pelbezo.mtmgr.PDU.NOTIFYKeepAliveDataPDU;
import pelbezo.mtmgr.PDU.NotifyLeaveAWhilePDU;
import pelbezo.mtmgr.PDU.NotifyLeaveMeetingPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinEXPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoEXPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoMassPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoPDU;
import pelbezo.mtmgr.PDU.NotifyWebIDDuplicatePDU;
import pelbezo.mtmgr.PDU.UserAckInfo;
import pelbezo.mtmgr.PDU.UserRoleChangePDU;
import pelbezo.mtmgr.PDU.UserStatusInfo;
import pelbezo.mtmgr.Room;
import pelbezo.vpagent.VPAgentMeetingMgr;

/**
 * Subclasses change behaviour by overriding the hooks (nickname, web user ID, engine type, role,
 * recvData, onUserLeave, GetVideoStatusDef); several of these run from the constructor, before any
 * subclass constructor body has run.
 */
public class SubUserBase {

    /**
     * Read only through getStartParam; when this is null, every lookup yields an empty string.
     */
    public Properties m_SubUserStartParam = null;
    public IRoom m_Room = null;
    public AVEngine m_avEngine = null;
    /**
     * advLogin fills this in; after a failed attempt the loops read response and strParam from it
     * to pick the next step.
     */
    public IRoom.RetInfo m_RetInfoData = null;
    /**
     * An empty or null value makes login and relogin give up without trying; meetChangeServer
     * replaces it with the server named in a response 52.
     */
    public String m_ServerDomainOrIP = "";
    //用于保活的等待发送延时标识
    public int m_dwLastKeepliveTick = 0;        //0 需要立即发送一次  1 已发送一次 等待下次发送

    /**
     * Stays 0 until setMyUserID is called. setUserStatus sends nothing while it is 0, and
     * meetChangeServer sets it back to 0.
     */
    public int m_MyUserID = 0;
    public long m_MyWebUserID = 0;
    public int m_MeetingID = 0;
    public short m_TimesID = 0;
    public String m_MyNickName = "";     //登录昵称
    //用户角色
    public short m_MyRole = 0;

    public static final int MTM_CONNECT_OK = 1;
    public static final int MTM_RECV_BULKDATA = 2;
    public static final int MTM_USER_CALL = 3;

    /**
     * Created by the first loginAsync call; while it is null, postMsgToMainUIThread returns false.
     */
    private Handler m_MainThreadNotifyHandler;
    public SubUserRoomSink m_RoomSink = new SubUserRoomSink();
    public Handler m_ReceivePDUHandler;
    /**
     * Set to 2 only for the duration of onRelogin's call to relogin, then back to 0.
     */
    public int m_bPostRelogin = 0;//是否自动重连，0不需要重连
    /**
     * 1 from onRelogin until onLoginOK, or until relogin gives up. While it is 1,
     * dealUserStatusInfoData will not let a server update change this user's own status.
     */
    public int m_bReconnecting = 0;         //是否在自动重连中

    /**
     * onLoginOK passes the negation to joinMeetingComplete, so the first login reports false and
     * any login after relogin reports true.
     */
    public boolean m_bIsFirstLogin = true;
    // set it when login success and reset it when try to relogin.
    public boolean m_bIsMeetingLogined = false;

    /**
     * Keyed by user ID. An entry is created on the first status report for a user and replaced on
     * later ones; nothing in this class removes entries.
     */
    public Map<Integer, UserStatusMgr.UserStatusObj> m_UserStatusObjMap = new TreeMap<>();

    /**
     * 0 while not logged in; onLoginOK sets it to timeGetTime64 and relogin clears it.
     */
    public long m_ullLastMeetingLoginedTime = 0;

    /**
     * MeetId must be a decimal integer: a missing key gives an empty string, and Integer.valueOf
     * then throws NumberFormatException. This runs from the constructor and again on the UI thread
     * after a response 53.
     */
    protected void loadLoginInfo() {
        m_ServerDomainOrIP = getStartParam("ServerIP");
        m_MyNickName = createSubUserNickName();
        m_MyWebUserID = createSubUserWebUserID();
        m_MeetingID = Integer.valueOf(getStartParam("MeetId"));
        m_TimesID = MeetingMgr.timesID();
        m_MyRole = getRole();
        VPLog.log("m_ServerDomainOrIP=%s m_MyNickName=%s m_MyWebUserID=%d m_MeetingID=%d m_TimesID=%d m_MyRole=%d",
                m_ServerDomainOrIP,
                m_MyNickName,
                m_MyWebUserID,
                m_MeetingID,
                m_TimesID,
                m_MyRole);
    }

    /**
     * Copies the current identity fields into the request, so it must be called again after
     * loadLoginInfo for changed values to be sent. m_MyUserID is 0 on a first login.
     */
    private void fillLoginInfo(JoinMeetingPDU PDU) {
        if (PDU == null) {
            return;
        }
        PDU.dwUserID = m_MyUserID;
        PDU.szNickName = m_MyNickName;
        PDU.ullWebUserID = m_MyWebUserID;
        PDU.dwMeetingID = m_MeetingID;
        PDU.wUserRole = m_MyRole;
        PDU.wtimesId = m_TimesID;

        PDU.setPermanentMeeting(true);
        PDU.setPacketPattern(2);

        PDU.setAudioType(MEDIA_AUDIO_OPUS_48_STEREO);
        PDU.setAudioPacketType(0);
        PDU.setAudioChannelType(1);
        PDU.setAudioMixType(false);
        PDU.setServerType(GlobalSetting.getInstance().m_bUseMultiServer);
        // Pad devices send client type 17 and all others send 1; onLoginOK makes the same device
        // split for the status bits.
        if(VPUtils.isPadDevice()){
            PDU.dwClientType = 17;
        }else{
            PDU.dwClientType = 1;
        }
    }

    public static final int MEDIA_AUDIO_SPEEX_32_STEREO = 7;
    public static final int MEDIA_AUDIO_OPUS_48_STEREO = 12;

    /**
     * The room and sink are linked both ways before registerPDUReceiver runs, so setPDUReceiver
     * has a room to route through. getAVEngineType is called here, during construction.
     */
    public SubUserBase(Properties param) {
        m_SubUserStartParam = param;
        m_Room = Room.GetRoomSubCamera();
        m_Room.setRoomSink(m_RoomSink);
        m_RoomSink.setRoom(m_Room);
        m_RoomSink.setSubUseBase(this);
        m_avEngine = new AVEngine(null);
        m_avEngine.SetAVEngineType(getAVEngineType());
        m_Room.setAVEngine(m_avEngine);
        m_Room.setContext(iMeetingApp.getInstance().getMainActivity(), null, null);

        m_bIsFirstLogin = true;

        // Runs before loadLoginInfo, so receivers are in place before any login can be attempted.
        registerPDUReceiver();

        m_dwLastKeepliveTick = 0;

        m_UserStatusObjMap = new TreeMap<Integer, UserStatusMgr.UserStatusObj>();
        loadLoginInfo();
        VPLog.logI("Done");
    }

    private void registerPDUReceiver() {
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // every PDU callback below runs on that thread. msg.obj must be the ByteBuffer holding the
        // PDU.
        m_ReceivePDUHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ByteBuffer buffer = (ByteBuffer) msg.obj;
                switch (msg.what) {
                    case CMD_PDU_Value.CMD_NOTIFY_KeepAliveData: {
                        onNotifyKeepAliveData(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_Notify_UserJoin: {
                        onNotifyUserJoin(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_Notify_UserJoinEX: {
                        onNotifyUserJoinEx(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_Notify_LeaveMeeting: {
                        onNotifyLeaveMeeting(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_Notify_LeaveAWhile: {
                        onNotifyLeaveAWhile(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_UserRoleChange: {
                        onUserRoleChangePDU(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_Notify_WebID_Duplicate: {
                        onNotifyWebIDDuplicatePDU(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfo: {
                        onNotifyUserStatusInfo(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfoEX: {
                        onNotifyUserStatusInfoEx(buffer);
                    }
                    break;
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfoMass: {
                        onNotifyUserStatusInfoMass(buffer);
                    }
                    break;
                    // Only the ten command codes registered below are routed here, so this case
                    // only logs codes the sink delivers without a matching registration.
                    default: {
                        VPLog.logW("SubUserBase Handler Unknown Message " + msg.what + " " + msg.arg1 + " " + msg.arg2);
                    }
                    break;
                }
            }
        };
        // This list and the switch cases must stay in step: a code registered here without a case
        // only gets logged, and a case without a registration is never reached.
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_NOTIFY_KeepAliveData, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserJoin, m_ReceivePDUHandler);

        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserJoinEX, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_LeaveMeeting, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_LeaveAWhile, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_UserRoleChange, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_WebID_Duplicate, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserStatusInfo, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserStatusInfoEX, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserStatusInfoMass, m_ReceivePDUHandler);
    }

    public void setMyUserID(int UserID) {
        VPLog.logI("MyUserID=%d", UserID);
        m_MyUserID = UserID;
    }

    public boolean isMeetingLogined() {
        return m_bIsMeetingLogined;
    }

    public int myUserID() {
        return m_MyUserID;
    }

    public long myWebUserID() {
        return m_MyWebUserID;
    }

    /**
     * The flags are set before the blocking relogin so status notices arriving during the
     * reconnect keep this user's own status. m_bReconnecting stays 1 after a successful relogin
     * until onLoginOK clears it.
     */
    public void onRelogin() {
        VPLog.logI("> OnRelogin");
        m_bPostRelogin = 2;
        m_bReconnecting = 1;
        m_dwLastKeepliveTick = 0;
        relogin();
        m_bPostRelogin = 0;
        VPLog.logI("< OnRelogin");
    }

    public long getLastMeetingLoginedTime() {
        return m_ullLastMeetingLoginedTime;
    }

    /**
     * Blocks the caller for up to two minutes. Responses 30, 34 and 7 stop at once. A 52 naming
     * another non-empty server switches to it, and a 53 reloads login info; both retry at once
     * without sleeping. Any other failure sleeps 5000 ms, so a server that refuses quickly gets
     * about 24 attempts before the time runs out.
     */
    public void relogin() {
        VPLog.logI("> Relogin");
        if (m_ServerDomainOrIP == null) {
            VPLog.logI("relogin failed m_ServerDomainOrIP=null");
            VPLog.logI("< Relogin");
            return;
        }
        // An empty server string is logged with the same message as null.
        if (!m_ServerDomainOrIP.isEmpty()) {
            m_bIsMeetingLogined = false;
            m_ullLastMeetingLoginedTime = 0;
            // Clearing this makes the next onLoginOK tell joinMeetingComplete that this is a
            // rejoin.
            m_bIsFirstLogin = false;

            m_RetInfoData = new IRoom.RetInfo();
            // final so the UI-thread listener in the response 53 branch can refill the same
            // request that the loop keeps sending.
            final JoinMeetingPDU request = new JoinMeetingPDU();
            fillLoginInfo(request);

            long ullStartTime = VPUtils.timeGetTime64();
            while (true) {
                // The check is made only at the top of each pass, so an advLogin call in progress
                // at 120000 ms is not cut short.
                if (VPUtils.timeGetTime64() - ullStartTime >= 120000) {// 2分钟超时时间
                    m_bReconnecting = 0;
                    break;
                }
                if (m_Room.advLogin(m_ServerDomainOrIP, request, m_RetInfoData, GlobalSetting.getInstance().m_bRandomLogin)) {
                    VPLog.logI("Relogin OK");
                    break;
                } else if (m_RetInfoData.response == 52
                        && !m_RetInfoData.strParam.isEmpty()
                        && !m_ServerDomainOrIP.equals(m_RetInfoData.strParam)) {
                    VPLog.log("meet already change server oldserver=%s newserver=%s", m_ServerDomainOrIP, m_RetInfoData.strParam);
                    meetChangeServer(m_RetInfoData.strParam);
                } else if (m_RetInfoData.response == 53) {
                    VPLog.log("meet VP_ERR_SWITCH_TO_SMALL_CLASSROOM");
                    // loadLoginInfo and fillLoginInfo run on the main activity's UI thread through
                    // startOnUiAndWait, and the loop then retries with the same request object.
                    new BlockingOnUIRunnable(iMeetingApp.getInstance().getMainActivity(), new BlockingOnUIRunnable.BlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            loadLoginInfo();
                            fillLoginInfo(request);
                        }
                    }).startOnUiAndWait();
                } else {
                    VPLog.logI("Relogin Failed err=%d", m_RetInfoData.response);
                    if (m_RetInfoData.response == 30 || m_RetInfoData.response == 34 || m_RetInfoData.response == 7) {
                        m_bReconnecting = 0;
                        break;
                    }
                    VPUtils.sleep(5000);
                }
            }
        } else {
            VPLog.logI("relogin failed m_ServerDomainOrIP=null");
        }
        VPLog.logI("< Relogin");
    }

    // called in other thread except main thread, keep this in mind.
    private boolean login() {
        // Unlike relogin, this makes no pauses and has no time limit. The counter allows a 52 or
        // 53 retry only while nTryCount is at most 3, so at most four advLogin calls are made. For
        // example, four 52 replies in a row end on the fourth pass, and any other failure ends the
        // loop after one attempt.
        boolean bJoinOK = false;
        int nTryCount = 0;
        m_RetInfoData = new IRoom.RetInfo();
        final JoinMeetingPDU request = new JoinMeetingPDU();
        fillLoginInfo(request);
        if (m_ServerDomainOrIP == null) {
            VPLog.logI("login failed m_ServerDomainOrIP=null");
        } else if (!m_ServerDomainOrIP.isEmpty()) {
            while (true) {
                nTryCount++;
                bJoinOK = m_Room.advLogin(m_ServerDomainOrIP, request, m_RetInfoData, GlobalSetting.getInstance().m_bRandomLogin);
                if (bJoinOK) {
                    break;
                } else if (m_RetInfoData.response == 52
                        && !m_RetInfoData.strParam.isEmpty()
                        && !m_ServerDomainOrIP.equals(m_RetInfoData.strParam)) {
                    VPLog.log("meet already change server nTry=%d oldserver=%s newserver=%s", nTryCount, m_ServerDomainOrIP, m_RetInfoData.strParam);
                    if ((nTryCount <= 3)) {
                        meetChangeServer(m_RetInfoData.strParam);
                    } else {
                        break;
                    }
                } else if (m_RetInfoData.response == 53) {
                    VPLog.log("meet VP_ERR_SWITCH_TO_SMALL_CLASSROOM");
                    if ((nTryCount <= 3)) {
                        new BlockingOnUIRunnable(iMeetingApp.getInstance().getMainActivity(), new BlockingOnUIRunnable.BlockingOnUIRunnableListener() {
                            @Override
                            public void onRunOnUIThread() {
                                loadLoginInfo();
                                fillLoginInfo(request);
                            }
                        }).startOnUiAndWait();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (bJoinOK) {
                VPLog.logI("JoinOK m_RetInfoData.intParam=" + m_RetInfoData.intParam +
                        " m_RetInfoData.intParam2=" + m_RetInfoData.intParam2);
            } else {
                VPLog.logI("advLogin failed m_ServerDomainOrIP=%s", m_ServerDomainOrIP);
            }
        } else {
            VPLog.logI("login failed m_ServerDomainOrIP=null");
        }
        // Reset whether or not the join succeeded.
        m_dwLastKeepliveTick = 0;
        return bJoinOK;
    }

    // implements for Handler
    public boolean postMsgToMainUIThread(int MsgID, int arg1, int arg2) {
        // Returns false until loginAsync has created the handler; otherwise the message is queued
        // and true is returned.
        if (m_MainThreadNotifyHandler == null) {
            return false;
        }
        Message msg = m_MainThreadNotifyHandler.obtainMessage(MsgID, arg1, arg2);
        m_MainThreadNotifyHandler.sendMessage(msg);
        return true;
    }

    /**
     * Login runs on its own thread because login() and relogin() block. Results come back through
     * the main-thread handler; a failed login is also told to the given handler, as MeetingMgr
     * tells the main screen: what 0, arg1 2.
     */
    public boolean loginAsync(Handler handler) {
        // The handler is created only once, on the first call, and binds to the calling thread's
        // Looper. On Android that thread must therefore have a Looper, or the Handler constructor
        // throws. The room and the sink both post MTM_* messages to it.
        if (m_MainThreadNotifyHandler == null) {
            m_MainThreadNotifyHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MTM_CONNECT_OK:
                            // arg1 carries the connect response, cut to one byte.
                            onConnectOK((byte) msg.arg1);
                            break;
                        case MTM_RECV_BULKDATA: {
                            ByteBuffer data = (ByteBuffer) msg.obj;
                            // arg1 is the packet type, arg2 the command code and obj the data
                            // buffer.
                            onReceiveBulkData((byte) msg.arg1, data, (short) msg.arg2);
                        }
                        break;
                        case MTM_USER_CALL:
                            break;
                        default:
                            VPLog.logE("Unknown Message " + msg.what + " " + msg.arg1 + " " + msg.arg2);
                            break;
                    }
                }
            };
            m_Room.setMainThreadHandler(m_MainThreadNotifyHandler);
            m_RoomSink.setMainThreadHandler(m_MainThreadNotifyHandler);

        }
        // A room that is not RS_FREE gets no new login, but the handler above stays installed.
        if (m_Room.getRoomState() != IRoom.RoomState.RS_FREE) {
            return false;
        }
        // init UserMgr
        UserMgr.getInstance();

        LoginThread login_runnable = new LoginThread(handler);
        login_runnable.start();
        // The name is set after start(), so the thread may briefly run under its default name.
        login_runnable.setName("SubUserBase.LoginThread");
        return true;
    }

    /**
     * Called from loadLoginInfo during construction; subclasses override this for a different
     * nickname.
     */
    public String createSubUserNickName() {
        return "测试";
    }

    public long createSubUserWebUserID() {
        return 0;
    }

    /**
     * The default of -1 goes to SetAVEngineType; onLoginOK adds status bit 4 only when this equals
     * AVENGINE_TYPE_DESKTOP_SHARE.
     */
    public int getAVEngineType() {
        return -1;
    }

    /**
     * Sent as wUserRole in every join request.
     */
    public short getRole() {
        return 2;
    }

    class LoginThread extends Thread {
        private Handler m_Handler;

        public LoginThread(Handler handler) {
            m_Handler = handler;
        }

        @Override
        public void run() {
            if (!login() && m_Handler != null) {
                // Success is not reported here; it reaches the main-thread handler through the
                // room as MTM_CONNECT_OK.
                m_Handler.sendMessage(m_Handler.obtainMessage(0, 2, 0));
            }
        }
    }

    /*********************************************************************************************************/
    private void onConnectOK(byte nResponse) {
        // Any other response byte is ignored.
        if (nResponse == 0x31) {// 登陆成功
            onLoginOK();
        }
    }

    /**
     * 接收到数据通道数据后的回调
     */
    public void onReceiveBulkData(byte packet_type, ByteBuffer data, short nCmd) {
        // Only CMD_SendBulkData is handled. After the BULKCONTROLDATA header is decoded, the bytes
        // still left in the buffer are copied out. Channels 1 and 11 go to recvData as non-video,
        // 2 and 12 as video, and any other channel is dropped.
        if (nCmd == CMD_PDU_Value.CMD_SendBulkData) {
            BULKCONTROLDATA pdu = new BULKCONTROLDATA();
            pdu.decode(data);
            if (pdu.dwChannelID == 1
                    || pdu.dwChannelID == 11) {
                byte[] tmpByte = new byte[data.remaining()];
                data.get(tmpByte);
                recvData(tmpByte, false);
            } else if (pdu.dwChannelID == 2
                    || pdu.dwChannelID == 12) {
                byte[] tmpByte = new byte[data.remaining()];
                data.get(tmpByte);
                recvData(tmpByte, true);
            }
        }

    }

    /**
     * Empty hook; subclasses override it to consume the payload copied by onReceiveBulkData.
     */
    public void recvData(byte data[], boolean bVideoData){

    }

    /**
     * Returns an empty string when no CameraID was given.
     */
    public String getCameraID(){
        String cameraDeviceID = getStartParam("CameraID");
        if (cameraDeviceID == null)
            return "";
        return cameraDeviceID;
    }

    public int getCameraID2(){
        return VPUtils.atouid(getCameraID());
    }

    /**
     * Never returns null: a null Properties, a missing key or a null value all yield an empty
     * string.
     */
    public String getStartParam(String key) {
        if (m_SubUserStartParam == null) {
            return "";
        }
        String val = null;
        if (m_SubUserStartParam.containsKey(key)) {
            val = m_SubUserStartParam.getProperty(key);
        }
        return val != null ? val : "";
    }

    /**
     * Clearing the user ID makes the next fillLoginInfo send 0, and the new server is used by the
     * next advLogin in the calling loop.
     */
    public void meetChangeServer(String strNewServer) {
        iMeetingApp.getInstance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        m_MyUserID = 0;
        m_ServerDomainOrIP = strNewServer;
    }

    /**
     * Builds this user's status bits: 8704 on pads and 512 otherwise, plus 4 for the desktop-share
     * engine type. For example, a phone with that engine type sends 512 | 4 = 516. The status goes
     * out before joinMeetingComplete, and setUserStatus drops it if m_MyUserID is still 0.
     */
    public void onLoginOK() {
        if (m_ServerDomainOrIP == null) {
            VPLog.logW("LoginOK m_ServerDomainOrIP.isEmpty");
        } else if (!m_ServerDomainOrIP.isEmpty()) {
            m_bIsMeetingLogined = true;
            m_ullLastMeetingLoginedTime = VPUtils.timeGetTime64();
            m_bReconnecting = 0;

            VPLog.logI("LoginOK");
            int dwUserStatus = 0;

            if(VPUtils.isPadDevice()) {
                dwUserStatus |= 8704;
            }else {
                dwUserStatus |= 512;
            }
            int AVType = getAVEngineType() ;
            if( AVType == AVEngine.AVENGINE_TYPE_DESKTOP_SHARE )
            {
                dwUserStatus |= 4;
            }


            // add myself
            enableMyStatus(dwUserStatus);
            m_Room.joinMeetingComplete(!m_bIsFirstLogin);
            if (iMeetingApp.getInstance().isIMeetingMode()){
                this.m_Room.denySpeak(myUserID());
            }

            // Marks that the keep-alive was just answered, as onNotifyKeepAliveData does.
            m_dwLastKeepliveTick = 1;
        } else {
            VPLog.logW("LoginOK m_ServerDomainOrIP.isEmpty");
        }
    }

    /**
     * The user ID argument is ignored, so onLoginOK can run both from the connect reply and from
     * the user's own join notice.
     */
    public void appModuleAddMyself(int dwUserID) {
        onLoginOK();
    }

    /**
     * Only a notice for this user counts. Any result other than 12 sets the keep-alive tick to 1,
     * and a result of 12 leaves it unchanged.
     */
    protected void onNotifyKeepAliveData(ByteBuffer buffer) {
        NOTIFYKeepAliveDataPDU OKPDU = new NOTIFYKeepAliveDataPDU();
        OKPDU.decode(buffer);
        if (OKPDU.dwUserID != myUserID()) {
            VPLog.logW("PDU.dwUserID(%d) != MyUserID()", OKPDU.dwUserID);
        } else {
            if (GlobalSetting.getInstance().m_bHasLoginDotTXTFile) {
                VPLog.logI("Recv dwResult=%d", OKPDU.dwResult);
            }
            if (OKPDU.dwResult != 12) {
                m_dwLastKeepliveTick = 1;
            }
        }
    }

    protected void onNotifyLeaveAWhile(ByteBuffer buffer) {
        NotifyLeaveAWhilePDU leaveAWhilePDU = new NotifyLeaveAWhilePDU();
        leaveAWhilePDU.decode(buffer);
        int dwTotalCount = leaveAWhilePDU.dwTotalCount;
        // true marks a temporary leave; onNotifyLeaveMeeting passes false for the same hook.
        onUserLeave(leaveAWhilePDU.dwUserID, dwTotalCount, true);
    }

    /**
     * A mask of -1 selects every bit, so the stored status is set to exactly dwStatus. The user's
     * own ID is logged as the request source.
     */
    public void internalSetUserStatus(int dwUserID, int dwStatus) {
        UserStatusInfo infoData = new UserStatusInfo();
        infoData.TargetUserID = dwUserID;
        infoData.UserStatus = dwStatus;
        infoData.UserStatusMask = -1;
        dealUserStatusInfoData(infoData, dwUserID);
    }

    /**
     * Join notices for other users are ignored here. For this user, the status is stored first so
     * that onLoginOK runs with the map already holding it.
     */
    public void onUserJoin(UserAckInfo AckInfo) {

        int nUserID = AckInfo.UserID;

        if (nUserID == myUserID()) {
            VPLog.logI("OnUserJoin() SelfJoin ");
            internalSetUserStatus(nUserID, AckInfo.Status);
            appModuleAddMyself(nUserID);
        }
    }

    private void onNotifyUserJoin(ByteBuffer buffer) {
        NotifyUserJoinPDU userJoinPDU = new NotifyUserJoinPDU();
        userJoinPDU.decode(buffer);
        onUserJoin(userJoinPDU.AckInfo);
    }

    private void onNotifyUserJoinEx(ByteBuffer buffer) {
        NotifyUserJoinEXPDU userJoinPDU = new NotifyUserJoinEXPDU();
        userJoinPDU.decode(buffer);
        // Each entry is handled as if it came in its own NotifyUserJoin.
        for (int i = 0; i < userJoinPDU.AckInfoArray.size(); ++i)
            onUserJoin(userJoinPDU.AckInfoArray.get(i));
    }

    protected void onNotifyLeaveMeeting(ByteBuffer buffer) {
        NotifyLeaveMeetingPDU leaveMeetingPDU = new NotifyLeaveMeetingPDU();
        leaveMeetingPDU.decode(buffer);
        int dwTotalCount = leaveMeetingPDU.dwTotalCount;
        onUserLeave(leaveMeetingPDU.dwUserID, dwTotalCount, false);
    }

    protected void onUserRoleChangePDU(ByteBuffer buffer) {
        UserRoleChangePDU PDU = new UserRoleChangePDU();
        // The PDU is decoded but none of its fields are used here.
        PDU.decode(buffer);
    }

    protected void onNotifyWebIDDuplicatePDU(ByteBuffer buffer) {
        NotifyWebIDDuplicatePDU PDU = new NotifyWebIDDuplicatePDU();
        PDU.decode(buffer);
        // Only logged; the session is left as it is.
        VPLog.logW("WEBID_DUPLICATE dwUserID=%d", PDU.dwUserID);
    }

    /**
     * *******************************************************************************************************
     */

    protected void onUserLeave(int dwUserID, int dwTotalCount, boolean bAWhile)
    {
        // do all in derived class
    }

    protected void onNotifyUserStatusInfo(ByteBuffer buffer) {
        NotifyUserStatusInfoPDU PDU = new NotifyUserStatusInfoPDU();
        PDU.decode(buffer);
        // The sender's user ID is passed on only for logging inside dealUserStatusInfoData.
        dealUserStatusInfoData(PDU.UserStatusInfoData, PDU.ReqSourceUserID);
    }

    protected void onNotifyUserStatusInfoEx(ByteBuffer buffer) {
        NotifyUserStatusInfoEXPDU PDU = new NotifyUserStatusInfoEXPDU();
        PDU.decode(buffer);
        for (int i = 0; i < PDU.StatusInfoArray.size(); ++i) {
            UserStatusInfo infoData = PDU.StatusInfoArray.get(i);
            // -1 is passed as the request source for every entry in this PDU.
            dealUserStatusInfoData(infoData, -1);
        }
    }


    protected void onNotifyUserStatusInfoMass( ByteBuffer buffer )
    {
        NotifyUserStatusInfoMassPDU PDU = new NotifyUserStatusInfoMassPDU();
        PDU.decode(buffer);
        // One UserStatusInfo is reused for every listed user, with only TargetUserID changed each
        // pass. For example, IDs [5, 9] give two calls with the same status and mask.
        UserStatusInfo infoData = new UserStatusInfo();
        infoData.UserStatus = PDU.UserStatus;
        infoData.UserStatusMask = PDU.UserStatusMask;
        for( int nIndex = 0; nIndex < PDU.UserIDVector.size(); nIndex++)
        {
            infoData.TargetUserID = PDU.UserIDVector.get( nIndex).intValue();
            dealUserStatusInfoData(infoData, PDU.ReqSourceUserID);
        }
    }

    /**
     * For an unknown user, a new object built from the info is stored, and the "old" object is a
     * fresh one holding only the ID. For a known user, both objects are clones, so the stored one
     * is never changed in place. During a reconnect, if a server update changes this user's own
     * status, the old status is kept and sent back with mask -1, and the map entry is left as it
     * was.
     */
    private void dealUserStatusInfoData(UserStatusInfo infoData, int reqSourceUserID) {
        UserStatusMgr.UserStatusObj oldaccstatus = null;
        UserStatusMgr.UserStatusObj newaccstatus = new UserStatusMgr.UserStatusObj();
        oldaccstatus = m_UserStatusObjMap.get(infoData.TargetUserID);
        if (oldaccstatus == null) {
            newaccstatus.updateFromInfo(infoData);
            m_UserStatusObjMap.put(infoData.TargetUserID, newaccstatus);
            oldaccstatus = new UserStatusMgr.UserStatusObj();
            oldaccstatus.m_dwUserID = infoData.TargetUserID;
            if (infoData.TargetUserID == myUserID()) {
                VPLog.logI("My new status UserStatus=0x%04x UserStatusMask=0x%04x ReqSourceUserID=%d",
                        infoData.UserStatus,
                        infoData.UserStatusMask,
                        reqSourceUserID);
            }
        } else {
            // Cloning keeps oldaccstatus as a snapshot; otherwise updateFromInfo would also change
            // the object still held in the map.
            oldaccstatus = oldaccstatus.clone();
            newaccstatus = oldaccstatus.clone();
            if (infoData.TargetUserID == myUserID()) {
                VPLog.logI("Status changed OldUserStatus=0x%04x NewUserStatus=0x%04x NewUserStatusMask=0x%04x ReqSourceUserID=%d",
                        oldaccstatus.m_dwStatus,
                        infoData.UserStatus,
                        infoData.UserStatusMask,
                        reqSourceUserID);
            }
            if (m_bReconnecting == 0) {  //没有在网络重连中，直接更新即可.
                newaccstatus.updateFromInfo(infoData);
                m_UserStatusObjMap.put(infoData.TargetUserID, newaccstatus);
            } else {  //在网络重连中，保留自己原有的状态.
                newaccstatus.updateFromInfo(infoData);
                if (infoData.TargetUserID != myUserID()) {  //不是自己的异动, 直接更新
                    m_UserStatusObjMap.put(infoData.TargetUserID, newaccstatus);
                } else {
                    if (oldaccstatus.m_dwStatus != newaccstatus.m_dwStatus) { //自己的异动(状态改变)
                        newaccstatus.m_dwStatus = oldaccstatus.m_dwStatus; //保留原有状态并重新通知服务器
                        setUserStatus(myUserID(), oldaccstatus.m_dwStatus, -1);
                    }
                }
            }
        }
        onSetUserStatus(oldaccstatus, newaccstatus);
    }

    /**
     * dwOldStatus falls back to 0 when there is no previous object.
     */
    private void onSetUserStatus(UserStatusMgr.UserStatusObj previousUserStatusObj, UserStatusMgr.UserStatusObj xUserStatusObj) {
        UserStatusMgr.UserStatusChange userStatusChanger = new UserStatusMgr.UserStatusChange();
        userStatusChanger.dwUserID = xUserStatusObj.m_dwUserID;
        userStatusChanger.dwStatus = xUserStatusObj.m_dwStatus;
        if (previousUserStatusObj == null) {
            userStatusChanger.dwOldStatus = 0;
        } else {
            userStatusChanger.dwOldStatus = previousUserStatusObj.m_dwStatus;
        }
    }

    /**
     * 向服务器发送用户状态异动
     *
     * @param userID
     * @param userStatus
     * @param userStatusMask
     */
    public void setUserStatus(int userID, int userStatus, int userStatusMask) {
        // Nothing is sent while this user's ID or the target ID is 0, and the caller is not told.
        // The mask selects which bits of userStatus apply.
        NotifyUserStatusInfoPDU StatusInfo = new NotifyUserStatusInfoPDU();
        StatusInfo.UserStatusInfoData.UserStatus = userStatus;
        StatusInfo.UserStatusInfoData.UserStatusMask = userStatusMask;
        StatusInfo.ReqSourceUserID = myUserID();
        StatusInfo.UserStatusInfoData.TargetUserID = userID;
        if (StatusInfo.ReqSourceUserID != 0 && StatusInfo.UserStatusInfoData.TargetUserID != 0) {
            m_Room.sendPDU2(StatusInfo);
        }
    }

    public void enableMyStatus(int dwUserStatus) {
        VPLog.logI("dwUserStatus=0x%04x uid=%d CameraID=%d", dwUserStatus, myUserID(), getCameraID2());
        // Passing the status as its own mask sets those bits to 1 and leaves the others alone.
        setUserStatus(myUserID(), dwUserStatus, dwUserStatus);
    }

    public void disableMyStatus(int dwStatus) {
        VPLog.logI("dwUserStatus=0x%04x uid=%d CameraID=%d", dwStatus, myUserID(), getCameraID2());
        // A status of 0 with dwStatus as the mask clears just those bits; for example,
        // disableMyStatus(4) sends status 0 with mask 4.
        setUserStatus(myUserID(), 0, dwStatus);
    }

    public boolean hasUserStatus(int userStatus) {
        return hasUserStatus(myUserID(), userStatus);
    }

    public boolean hasUserStatus(int dwUserID, int dwStatuMask) {
        UserStatusMgr.UserStatusObj accstatus = m_UserStatusObjMap.get(dwUserID);
        if (accstatus != null) {
            // True if any bit of the mask is set; for example, status 516 with mask 4 gives 516 &
            // 4 = 4, so true. An unknown user yields false.
            return ((accstatus.m_dwStatus & dwStatuMask) != 0);
        } else {
            return false;
        }
    }

    public int getUserStatus(int dwUserID) {
        UserStatusMgr.UserStatusObj accstatus = m_UserStatusObjMap.get(dwUserID);
        if (accstatus != null) {
            return accstatus.m_dwStatus;
        } else {
            // Users never reported in a status PDU read as 0.
            return 0;
        }
    }

    public UserMgr.UserMediaState getVideoState(int dwUserID) {
        // A user ID of 0 stands for this user.
        if (dwUserID == 0)
            dwUserID = myUserID();
        // Bit 4 must be set for the video to count as installed, and the GetVideoStatusDef bit
        // then decides enabled or disabled. With the default of 2, status 6 is enabled, 4 is
        // disabled and 2 is uninstalled.
        if (hasUserStatus(dwUserID, 4)) {
            return hasUserStatus(dwUserID, GetVideoStatusDef()) ? UserMgr.UserMediaState.STATE_ENABLED : UserMgr.UserMediaState.STATE_DISABLED;
        } else {
            return UserMgr.UserMediaState.STATE_UNINSTALLED;
        }
    }

    public int getCameraType(){
        return iMeetingApp.getInstance().getpreint("cameraType", 0);
    }

    public int getCameraHDType(){
        int CameraIsHDType = iMeetingApp.getInstance().getpreint("cameraHDType", 0);
        // The stored HD type is replaced by 0 when high video quality is off or the user is a
        // mini-class attendee.
        if (!GlobalSetting.getInstance().m_bHighVideoQuality || UserMgr.getInstance().isMiniClassAttendee()) {
            CameraIsHDType = 0;
        }
        return CameraIsHDType;
    }

    public boolean getH264Hw(){
        // The preference defaults to 1, meaning on. It is forced off only on a TV device without
        // H264 hardware support while isiVPVideoOriCamera is false.
        boolean bH264Hw = iMeetingApp.getInstance().getpreint("useH264Hw", 1) > 0 ;
        if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() || !VPUtils.isTVDevice() || VPUtils.isTVDeviceHasH264HW() ) {
            // do nothing
        } else {
            bH264Hw = false;
        }
        return bH264Hw;
    }

    public int GetVideoStatusDef() {
        // Subclasses override this to test a different status bit in getVideoState.
        return 2;
    }

    public void sendEventMessage(int dwTargetUserID, int dwNmeMgmtEvent, String strData) {
        MeetingControlCommandPDU pdu = new MeetingControlCommandPDU();
        // Sent with command 8 and a zero timestamp. A null strData leaves StringData at the PDU's
        // own default.
        pdu.dwCommand = 8;
        pdu.dwFromUserID = myUserID();
        pdu.dwToUserID = dwTargetUserID;
        pdu.dwUserData = dwNmeMgmtEvent;
        pdu.dwTimeStamp = 0;
        if (strData != null) {
            pdu.StringData = strData;
        }
        m_Room.sendPDU2(pdu);
    }
}
