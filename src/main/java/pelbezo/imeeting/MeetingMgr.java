/*
 * Runs the client side of one meeting session as a process-wide singleton. It loads login
 * parameters from launch properties or a local Login.txt, logs in to the room server on a
 * background thread with retries and server switching, then starts, resynchronises and finally
 * tears down the feature managers. Incoming PDUs arrive through RoomSink and are dispatched on two
 * Handlers: one for the command PDUs registered at construction, and one for connect, bulk-data,
 * user-call and agent messages, created by the first loginAsync call. Calls of onTimer with ID
 * 1000 drive keepalive supervision, the meeting-end check, client status, traffic sampling and
 * batched behaviour uploads. Identity, role, meeting ID, times ID and server address live in
 * instance fields behind static accessors, so loaders and server-change code must set them before
 * fillLoginInfo builds the join PDU.
 */
package pelbezo.imeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import pelbezo.av.AVEngine;
import pelbezo.av.IPCameraMgr;
import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.ChatMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.BlockingOnUIRunnable;
import pelbezo.common.CrashHandler;
import pelbezo.common.PermissionUtil;
import pelbezo.common.ScreenUtils;
import pelbezo.common.TfxStr;
import pelbezo.common.ToolTipAlertDialog;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.docview.DocUtil;
import pelbezo.docview.RemoteDocument;
import pelbezo.exam.CTestMgr;
import pelbezo.exam.FastTestMgr;
import pelbezo.gift.GiftMgr;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.viewcontroller.MaskViewMgr;
import pelbezo.imeeting.viewcontroller.UserListMgr;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.imeeting.viewcontroller.VirtualBackgroundActivity;
import pelbezo.mtmgr.BULKCONTROLDATA;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.AccountInfoPDU;
import pelbezo.mtmgr.PDU.CallHostPDU;
import pelbezo.mtmgr.PDU.CallPresenterPDU;
import pelbezo.mtmgr.PDU.ChangeMeetingModePDU;
import pelbezo.mtmgr.PDU.ClientBehaviorNotifyPDU;
import pelbezo.mtmgr.PDU.ComputerInfoPDU;
import pelbezo.mtmgr.PDU.IPVCameraPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.LogFilePDU;
import pelbezo.mtmgr.PDU.Login2ClientNotifyPDU;
import pelbezo.mtmgr.PDU.NOTIFYKeepAliveDataPDU;
import pelbezo.mtmgr.PDU.NotifyMeetingActionPDU;
import pelbezo.mtmgr.PDU.SendUserMessagePDU;
import pelbezo.mtmgr.PDU.ServerNotifyClientPDU;
import pelbezo.mtmgr.PDU.ServerNotifyPDU;
import pelbezo.mtmgr.PDU.WebDAVServerNotifyPDU;
import pelbezo.mtmgr.Room;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.NetObjSendData;
import pelbezo.vote.VoteMgr;
import pelbezo.vpagent.VPAgentConnectMgr;
import pelbezo.vpagent.VPAgentMeetingMgr;
import pelbezo.weblogin.VPWebLoginMgr;

/**
 * Implements NetObjSendData so the NetObj client and desktop share send their bytes through the
 * room's bulk channel via sendData.
 */
public class MeetingMgr implements NetObjSendData {
    /**
     * Sink the room reports to; registerPDUReceiver registers the command handler on it, and the
     * constructor links it back to m_Room.
     */
    public RoomSink m_RoomSink = new RoomSink();
    /**
     * Room taken once in the constructor from Room.GetRoom() and used for every login, send and
     * status call in this class.
     */
    public IRoom    m_Room = null;
    /**
     * Audio/video engine built in the constructor and handed to the room; relogin stops its audio
     * capture and the permission path later starts its audio render.
     */
    public AVEngine m_avEngine = null;

    /**
     * Subject used by the detail snapshot; set from Meeting-Subject or, for Login.txt logins, a
     * fixed test subject, and cleared by leaveMeeting.
     */
    public String  m_MyMeetingSubject = "";
    /**
     * User ID in the room, set through setMyUserID; zeroed by meetChangeServer and leaveMeeting,
     * and compared against the user IDs in keepalive and account PDUs.
     */
    private int    m_MyUserID = 0;
    /**
     * Web account ID from the launch data or Login.txt; in remote-control logins it is replaced by
     * an ID derived through RemoteControlPadMgr.
     */
    private long   m_MyWebUserID = 0;

    /**
     * Meeting ID sent in the join PDU and matched against the mtid entry of server notifications.
     */
    private int    m_MeetingID = 0;
    /**
     * Times ID sent in the join PDU; meeting-info, times-ID-change and current-times-ID
     * notifications update it unless in debug login mode.
     */
    private short  m_TimesID = 0;
    /**
     * Address used by login and relogin; a null or empty value makes both fail at once, and
     * meetChangeServer replaces it.
     */
    private String m_ServerDomainOrIP;

    /**
     * Nickname sent in the join PDU; remote-control and helper-camera logins add a suffix to it.
     */
    private String m_MyNickName = "";
    /**
     * Role used for login; the loaders normalise it (for example to 2, 4, 64 or 512), while
     * m_NotifyWebRole keeps the role first assigned from the launch data.
     */
    public  short  m_MyRole = 0;
    /**
     * Role before normalisation; fillLoginInfo sends it as extra join info only when it differs
     * from m_MyRole.
     */
    private short  m_NotifyWebRole = 0;

    /**
     * Set by startInital and cleared by leaveMeeting.
     */
    private boolean m_bStarted = false;
    /**
     * True until the first relogin. While it is true, onLoginOK runs first-join-only steps such as
     * temp-file cleanup, the system info upload and the desktop capture start, and
     * joinMeetingComplete receives its negation.
     */
    private boolean m_bIsFirstLogin = true;
    /**
     * True from onLoginOK until the next relogin or leaveMeeting.
     */
    private boolean m_bIsMeetingLogined = false;


    /**
     * Created eagerly, so the constructor runs when the class is first loaded, on whichever thread
     * first touches MeetingMgr.
     */
    private static MeetingMgr _instance = new MeetingMgr();

    /**
     * Keys into the start parameters. Meeting-info notifications write the same keys into
     * m_MeetingChangedParam, so getStartParam returns the newer values.
     */
    public static final String EASTIMATE_TIME = "EastimateTime";
    public static final String MEET_START_TIME = "MeetStartTime";
    public static final String MEETING_ADDTIME = "Meeting-AddTime";
    public static final String MEETING_BEFORETIME = "Meeting-BeforeTime";
    public static final String MEETING_DURATION = "Meeting-Duration";
    public static final String TIMESID = "timesId";
    public static final String ALLOWHLS = "AllowHLS";

    public static WndStatus g_WndStatus = new WndStatus();

    /**
     * Values of m_MeetingMode; isNormalMeetingMode treats any value other than 1 and 2 as normal.
     */
    public static final int MM_Normal = 0;
    public static final int MM_BigMeeting = 1;
    public static final int MM_LargeMeeting = 2;

    /**
     * Values sent to the main activity's login result handler: what is 0, arg1 carries a
     * MESSAGE_LOGIN* event and arg2 a MESSAGE_TYPE_* context.
     */
    public static final int MESSAGE_LOGIN = 1;
    public static final int MESSAGE_LOGIN_FAILED = 2;
    public static final int MESSAGE_LOGIN_OK = 3;
    public static final int MESSAGE_MAIL_SEND_FAIL = 4;
    public static final int MESSAGE_MAIL_SEND_OK = 5;
    public static final int MESSAGE_TYPE_LOGIN = 0;
    public static final int MESSAGE_TYPE_RELOGIN = 1;
    public static final int MESSAGE_TYPE_PROCESSKILLED = 2;

    // remote data
    public IRoom.RetInfo m_RetInfoData = null;

    public int m_HostUserID = 0;
    public int m_SyncUserID = 0;
    public int m_WRFPlayingUserID = 0;

    /**
     * One of the MM_* values; replaced by onChangeMeetingMode and reset to MM_Normal by
     * leaveMeeting.
     */
    public int m_MeetingMode = 0;

    /**
     * Estimated meeting length in minutes, parsed from the start parameters or from a meeting-info
     * notification.
     */
    public int m_EastimateTime = 0;
    /**
     * Invite code from the start parameters; empty when the parameter is absent or is the literal
     * text null.
     */
    public String m_InviteCode = "";
    /**
     * A null value means debug login mode; see isMeetingDebugLoginMode.
     */
    private Properties m_MeetingStartParam = null;   // 外部启动的命令行参数内容
    /**
     * Cleared by setMeetingStartParam and consulted before the start parameters by getStartParam.
     */
    private Properties m_MeetingChangedParam = new Properties();    // 在外部启动的命令行参数被修改的会更新这部分数据

    /**
     * In minutes; checkMeetingTimeOut multiplies it by 60000 to push back the point at which the
     * meeting is treated as over.
     */
    private int     m_MeetingAddTime = 0;           // 延时时间
    /**
     * Counts onTimer(1000) calls; the modulo checks in onTimer and sendStudentInfoForClass use it
     * to run work every 3rd, 5th and 10th call.
     */
    private int m_dwCounterForStat = 0;
    /**
     * Keepalive watchdog. 0 switches it off and 1 restarts it; checkRoomServerFailed increments
     * any non-zero value per tick and, once it exceeds 30, posts a relogin unless one is pending.
     */
    private int m_dwLastKeepliveTick = 0;
    /**
     * Last sample time and byte counters for the rate calculations in getDownloadSpeed and
     * getUploadSpeed; the cached speeds are in kbps.
     */
    private long m_LastDownloadSpeedTime = 0;
    private long m_LastUploadSpeedTime = 0;
    private long m_LastDownloadBytes = 0;
    private long m_LastUploadBytes = 0;
    private int  m_DownloadSpeed = 0;
    private int  m_UploadSpeed = 0;
    /**
     * Behaviour records queued by addVPActionDataForAll and flushed in batches by sendVPActionData
     * every tenth timer tick.
     */
    private List<ClientBehaviorNotifyPDU.ClientBehavior> m_VPActionDataArry = new ArrayList<ClientBehaviorNotifyPDU.ClientBehavior>();

    /**
     * Values of msg.what posted to m_MainThreadNotifyHandler.
     */
    public static final int     MTM_CONNECT_OK = 1;
    public static final int     MTM_RECV_BULKDATA = 2;
    public static final int     MTM_USER_CALL = 3;
    public static final int     MTM_VPAGENT_DATA = 4;
    public static final int     MIN_CHATRECALL_SERVER_VERSION = 160100;  //支持聊天撤消命令的服务器最低版本号

    /**
     * Audio codec identifiers; fillLoginInfo requests MEDIA_AUDIO_OPUS_48_STEREO unconditionally.
     */
    public static final int     MEDIA_AUDIO_SPEEX_32_STEREO   = 7;
    public static final int     MEDIA_AUDIO_OPUS_48_STEREO    = 12;

    /**
     * Cloud document base URL and file name prefix from a type 16 server notification; a non-empty
     * URL gets a trailing slash.
     */
    public String m_strCloudDocDownloadURL = "";
    public String m_strCloudDocFileNamePrefix = "";

    /**
     * Handler for command PDUs, created in registerPDUReceiver.
     */
    private Handler m_ReceivePDUHandler;
    /**
     * Handler for room events, created by the first loginAsync call and shared with the room, the
     * sink and the agent connection manager; postMsgToMainUIThread returns false while it is null.
     */
    private Handler m_MainThreadNotifyHandler;

    /**
     * Copies the meeting ID, subject, invite code, nickname, web ID (as a decimal string) and
     * declare text into m_meetingInfoForDetailActivity. Later changes to the source fields do not
     * reach this snapshot.
     */
    public void saveMeetingInfoForDetailActivity()
    {
        m_meetingInfoForDetailActivity.m_iMeetingId = meetingID();
        m_meetingInfoForDetailActivity.m_MyMeetingSubject = MeetingMgr.getInstance().m_MyMeetingSubject;
        m_meetingInfoForDetailActivity.m_InviteCode = MeetingMgr.getInstance().m_InviteCode;
        m_meetingInfoForDetailActivity.m_strNickName = myNickName();
        m_meetingInfoForDetailActivity.m_strWebId = new Long(myWebUserID()).toString();
        m_meetingInfoForDetailActivity.m_strDeclareText = MeetingMgr.getInstance().getDeclareText();
    }

    /**
     * Plain holder for the values saveMeetingInfoForDetailActivity captures.
     */
    public class MeetingInfoForDetailActivity
    {
        public int m_iMeetingId = 0;
        public String m_MyMeetingSubject = "";
        public String m_InviteCode = "";
        public String m_strNickName = "";
        public String m_strWebId = "";
        public String m_strDeclareText = "";
    }
    public MeetingInfoForDetailActivity m_meetingInfoForDetailActivity = new MeetingInfoForDetailActivity();

    //---------------------------------------------------------------------------------------
    //
    //	建构&查询
    //

    @Override
    public boolean sendData (byte[] data, int pdutype)
    {
        // With no room nothing can be sent, so the caller sees false.
        if (MeetingMgr.getInstance().m_Room == null)
        {
            return false;
        }
        // Capacity is data.length plus 100; the flip sets position 0 and limit data.length, so
        // only the payload is readable by the room's bulk sender.
        ByteBuffer buffer = ByteBuffer.allocate(data.length + 100);
        buffer.put(data);
        ((Buffer) buffer).flip();

        return MeetingMgr.getInstance().m_Room.sendBulkData(pdutype, buffer);
    }

    /**
     * Bytes from the document channels are passed on to the NetObj client singleton.
     */
    public void recvData (byte[] data)
    {
        NetObjClientImpl.getInstance().recvData(data);
    }

    public INetObjClient getNetObjClient ()
    {
        return  NetObjClientImpl.getInstance();
    }


    /**
     * Returns the instance created when the class loaded.
     */
    public static MeetingMgr getInstance ()
    {
        return _instance;
    }

    /**
     * Wires the room to the sink and the AV engine, makes this object the send hook, and registers
     * the command handler. That handler is created with no Looper argument, so it binds to the
     * Looper of the constructing thread, which must have one.
     */
    private MeetingMgr ()
    {
        m_Room = Room.GetRoom();
        m_Room.setRoomSink(m_RoomSink);
        m_RoomSink.setRoom(m_Room);

        // The engine is built with a null argument and only then attached to the room.
        m_avEngine = new AVEngine(null);
        m_Room.setAVEngine(m_avEngine);

        // From here on, NetObj and desktop-share traffic goes out through sendData.
        NetObjClientImpl.getInstance().setSendData(this);

        DesktopShareMgr.getInstance().setSendData(this);

        m_bIsFirstLogin = true;
        registerPDUReceiver();
        m_dwCounterForStat = 0;
        m_dwLastKeepliveTick = 0;

        VPLog.logI ("Done");
    }

    /**
     * Stores and logs the room user ID that myUserID() reports.
     */
    public void setMyUserID (int userid)
    {
        VPLog.logI ("MyUserID=%d", userid);

        m_MyUserID = userid;
    }

    public static int myUserID ()
    {
        return 	_instance.m_MyUserID;
    }

    public static String myUserIDString ()
    {
        return 	getUserIDString(myUserID());
    }

    // 以无符号形式显示用户ID
    public static String getUserIDString(int userId)
    {
        // Masking with 0xFFFFFFFFL widens to long before formatting, so an ID of -1 prints as
        // 4294967295.
        return String.format("%d", userId & 0xFFFFFFFFl);
    }

    public static long myWebUserID ()
    {
        return 	_instance.m_MyWebUserID;
    }

    public static String myNickName ()
    {
        return 	_instance.m_MyNickName;
    }

    /**
     * Looks up the display name of m_MyRole through PrivilegeMgr.
     */
    public static String myRoleName ()
    {
        return PrivilegeMgr.getInstance().getRoleName(_instance.m_MyRole);
    }

    public static short myRole ()
    {
        return _instance.m_MyRole;
    }

    /**
     * Logs the old and new role; loadLoginInfoFromProperties also assigns m_MyRole directly in one
     * place, bypassing this log.
     */
    public static void setMyRole(short role)
    {
        VPLog.logI (" OldRole=%d NewRole=%d", _instance.m_MyRole, role);
        _instance.m_MyRole = role;
    }

    public static int meetingID ()
    {
        return	_instance.m_MeetingID;
    }

    public static String serverDomainOrIP ()
    {
        return	_instance.m_ServerDomainOrIP;
    }

    public static Short timesID ()
    {
        return	_instance.m_TimesID;
    }

    /**
     * Meeting name kept in GlobalSetting; loadLoginInfoFromProperties fills it from
     * Meeting-Subject.
     */
    public static String meetingName()
    {
        return GlobalSetting.getInstance().m_strMeetingName;
    }

    public static String projectName()
    {
        return GlobalSetting.getInstance().m_strProjectName;
    }

    /**
     * Hands the context and the local and remote preview surfaces to the room.
     */
    public boolean setContext (Context ctx, SurfaceView sfv_local, SurfaceView sfv_remote)
    {
        return 	m_Room.setContext (ctx, sfv_local, sfv_remote);
    }



    //---------------------------------------------------------------------------------------
    //
    //	消息
    //
    private void registerPDUReceiver()
    {
        // Dispatches command PDUs by msg.what; msg.obj carries the PDU body, which each handler
        // decodes.
        m_ReceivePDUHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The cast runs for every message, so obj must be a ByteBuffer or null;
                // onEndMeeting does not read it.
                ByteBuffer buffer = (ByteBuffer)msg.obj;

                switch (msg.what)
                {
                    case CMD_PDU_Value.CMD_WEBDAVSERVER_NOTIFY_PDU:
                        onWebDAVNotify(buffer);
                        break;
                    case CMD_PDU_Value.CMD_LOGIN2CLIENT_NOTIFY_PDU:
                        onLogin2ClientNotify(buffer);
                        break;
                    case CMD_PDU_Value.CMD_SERVER_NOTIFY_CLIENT_PDU:
                        onServerNotifyClient(buffer);
                        break;
                    case CMD_PDU_Value.CMD_Notify_EndMeeting:
                        onEndMeeting();
                        break;
                    case CMD_PDU_Value.CMD_SendUserMessage:
                        onSendUserMessage(buffer);
                        break;
                    case CMD_PDU_Value.CMD_AccountInfo:
                        onAccountInfo(buffer);
                        break;
                    case CMD_PDU_Value.CMD_SERVER_NOTIFY_PDU:
                        onServerNotifyPDU(buffer);
                        break;
                    case CMD_PDU_Value.CMD_Call_Presenter:
                        onCallPresenter(buffer);
                        break;
                    case CMD_PDU_Value.CMD_Call_Host:
                        onCallHost(buffer);
                        break;
                    case CMD_PDU_Value.CMD_LogFile:
                        onLogFile(buffer);
                        break;
                    case CMD_PDU_Value.CMD_NOTIFY_KeepAliveData:
                        onNotifyKeepAliveData(buffer);
                        break;
                    case CMD_PDU_Value.CMD_NOTIFY_MEETING_ACTION_PDU:
                        onNotifyMeetingAction(buffer);
                        break;
                    case CMD_PDU_Value.CMD_ChangeMeetingMode:
                        onChangeMeetingMode(buffer);
                        break;
                    case CMD_PDU_Value.CMD_IPVCamera:
                        onIPVCamera(buffer);
                        break;
                    // Logs a what value that has no case here; each of the fourteen commands
                    // registered below has one.
                    default:
                        VPLog.logW("MeetingMgr Handler Unknown Message "+msg.what+" "+msg.arg1+" "+msg.arg2);
                        break;
                }
            }
        };

        // Registers the handler with RoomSink for each of the fourteen commands the switch
        // handles.
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_NOTIFY_KeepAliveData, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SendUserMessage, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SERVER_NOTIFY_CLIENT_PDU, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_AccountInfo, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_EndMeeting, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Call_Host, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Call_Presenter, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_WEBDAVSERVER_NOTIFY_PDU, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_LOGIN2CLIENT_NOTIFY_PDU, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_LogFile, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SERVER_NOTIFY_PDU, m_ReceivePDUHandler);

        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_ChangeMeetingMode, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_NOTIFY_MEETING_ACTION_PDU, m_ReceivePDUHandler);
        m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_IPVCamera, m_ReceivePDUHandler);
    }

    //-------------------------------------------------------------
    public boolean isMeetingDebugLoginMode()
    {
        // Debug login mode means no launch properties were given. Server notifications then leave
        // the times ID and schedule fields alone, and the schedule checks are skipped.
        return (m_MeetingStartParam == null);
    }


    public String getStartParam(String key)
    {
        return getStartParam(key, "");
    }

    /**
     * Checks the values changed by server notifications first, then ClassSwitchMgr's parameter
     * map; a null from both yields defaultValue. A key present in the changed set wins even over a
     * non-empty start value.
     */
    public String getStartParam(String key, String defaultValue)
    {
        String value = null;
        if (m_MeetingChangedParam.containsKey(key))
        {
            value = m_MeetingChangedParam.getProperty(key);
        }
        else
        {
            value = ClassSwitchMgr.getInstance().getParamValue(key);
        }

        if (value == null)
            value = defaultValue;

        return value;
    }



    //---------------------------------------------------------------------------------------
    //
    //	PDU
    //
    protected void onAccountInfo(ByteBuffer buffer)
    {
        // Only requests (CommandID 0) are answered; any other command ID is decoded and dropped.
        AccountInfoPDU pdu = new AccountInfoPDU();
        pdu.decode(buffer);

        // 0为请求，1为应答
        if(pdu.CommandID == 0)
        {
            // A target of 0 addresses everyone; a request aimed at another user is ignored.
            if(pdu.TargetUserID != 0 && pdu.TargetUserID != MeetingMgr.myUserID())
            {
                return;
            }

            AccountInfoPDU account_pdu = new AccountInfoPDU();
            account_pdu.CommandID = 1;
            account_pdu.SourceUserID = MeetingMgr.myUserID();
            account_pdu.TargetUserID = pdu.SourceUserID;

            // Answers only the keys the requester asked for. Keys 1, 2 and 3 map to the unit,
            // class and contact info in GlobalSetting; any other key is left out of the reply.
            for (Map.Entry<Byte,String> e : pdu.InfoMap.entrySet())
            {
                Byte it = e.getKey();
                String it_value = "";
                switch(it)
                {
                    case 1:
                        it_value = GlobalSetting.getInstance().m_strUnitInfo;
                        account_pdu.InfoMap.put((byte) 1, it_value);
                        break;
                    case 2:
                        it_value = GlobalSetting.getInstance().m_strClassInfo;
                        account_pdu.InfoMap.put((byte) 2, it_value);
                        break;
                    case 3:
                        it_value = GlobalSetting.getInstance().m_strContactInfo;
                        account_pdu.InfoMap.put((byte) 3, it_value);
                        break;
                }
            }

            // The reply goes to the requester's user ID.
            MeetingMgr.getInstance().m_Room.forwardByCommand(account_pdu, account_pdu.TargetUserID, false);
        }
    }

    protected void onServerNotifyClient(ByteBuffer buffer)
    {
        ServerNotifyClientPDU pdu= new ServerNotifyClientPDU();
        pdu.decode(buffer);
        VPLog.logW("code="+pdu.dwCode);

        // Code 43 clears chat, questions and roll call and re-sends state. Every other code ends
        // the quick test and forces the room to reconnect.
        if (pdu.dwCode == 43)
        {
            // TimesId改变了，清空聊天、提问、点名，并重新同步课件和视频
            ChatMgr.getInstance().clearAll();
            AskQuestionMgr.getInstance().clearAll(true);
            RollCallMgr.getInstance().clearAllInfo();

            // new Handler() binds to the current thread's Looper; document and video state are
            // sent 500 ms later.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    DocManger.getInstance().syncDocViewSend();
                    VideoMgr.getInstance().syncVideoSend();
                }
            }, 500);
        }
        else
        {
            // 结束测验并强制重连
            FastTestMgr.getInstance().onEndTest(false);
            MeetingMgr.getInstance().m_Room.forceReconnect();
        }
    }

    /**
     * Parses EastimateTime as a long. parseLong throws on an empty or non-numeric value; the
     * exception is caught and the result stays 0.
     */
    public long getEastimateTimeMinutes() {
        long ret = 0;
        try {
            ret = Long.parseLong(getStartParam(MeetingMgr.EASTIMATE_TIME));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected void onServerNotifyPDU(ByteBuffer buffer)
    {
        // The notification's type selects a branch, and its string map carries the fields under
        // short keys such as mtid, tid and msj.
        ServerNotifyPDU pdu= new ServerNotifyPDU();
        pdu.decode(buffer);

        VPLog.logI("type="+pdu.m_wType);
        // Codec notification, applied only when mtid matches this meeting: it sets H.264-only mode
        // when h264 is 1 and schedules a local camera reset. Missing entries default to 0, so a
        // notification without mtid matches only when m_MeetingID is also 0.
        if (pdu.m_wType == 24) // NOTIFY_TYPE_CODEC_PARAMS
        {
            String h264 = pdu.m_Info_Map.get("h264");
            if (h264 == null)
                h264 = "0";

            String strMeetingID = pdu.m_Info_Map.get("mtid");
            if (strMeetingID == null)
                strMeetingID = "0";
            Integer meetingID = VPUtils.atouid(strMeetingID);
            if (MeetingMgr.getInstance().m_MeetingID == meetingID) {
                GlobalSetting.getInstance().m_bH264Only = (VPUtils.atouid(h264) == 1);
                VideoMgr.getInstance().delayResetLocalCamera();
                VPLog.logI(" NOTIFY_TYPE_CODEC_PARAMS H264Only=%d", GlobalSetting.getInstance().m_bH264Only ? 1 : 0);
            }
            else {
                VPLog.logW(" NOTIFY_TYPE_CODEC_PARAMS (m_MeetingID != meetingID) m_MeetingID=%d meetingID=%d",MeetingMgr.getInstance().m_MeetingID,meetingID);
            }
        }
        else
        if (pdu.m_wType == 2) // 会议信息变更
        {
            // Meeting-info change. Unlike the codec branch, a notification without mtid is treated
            // as belonging to this meeting.
            String strMeetingID = pdu.m_Info_Map.get("mtid");
            String strMeetingSubject = pdu.m_Info_Map.get("msj");
            String strNewTimesID = pdu.m_Info_Map.get("tid");
            String strMeetingStartTime = pdu.m_Info_Map.get("mst");
            String strMeetingBeforeTime = pdu.m_Info_Map.get("mbt");
            String strMeetingAddTime = pdu.m_Info_Map.get("mat");
            String strMeetingEastimateTime = pdu.m_Info_Map.get("met");
            String strMeetingDurationTime = pdu.m_Info_Map.get("mdt");
            String strMeetingNeedSSR = pdu.m_Info_Map.get("mnr");
            String strMeetingSignup = pdu.m_Info_Map.get("suc");
            String strAllowHLS = pdu.m_Info_Map.get("hls");

            if (strAllowHLS == null) strAllowHLS = "";

            Integer meetingID = 0;
            if (strMeetingID != null)
                meetingID = VPUtils.atouid(strMeetingID);

            // 未带会议ID时也按本会议处理
            if (MeetingMgr.getInstance().m_MeetingID == meetingID || strMeetingID == null) {

                // In debug login mode the fields are left unchanged and the values are only
                // logged.
                if (!isMeetingDebugLoginMode()) {
                    // Writing into m_MeetingChangedParam makes getStartParam return these values
                    // from now on, so the schedule checks and any later property reload see the
                    // server's schedule.
                    if (m_MeetingChangedParam != null) {
                        m_MeetingChangedParam.setProperty(EASTIMATE_TIME, strMeetingEastimateTime);
                        m_MeetingChangedParam.setProperty(MEET_START_TIME, strMeetingStartTime);
                        m_MeetingChangedParam.setProperty(MEETING_ADDTIME, strMeetingAddTime);
                        m_MeetingChangedParam.setProperty(MEETING_BEFORETIME, strMeetingBeforeTime);
                        m_MeetingChangedParam.setProperty(MEETING_DURATION, strMeetingDurationTime);
                        m_MeetingChangedParam.setProperty(TIMESID, strNewTimesID);
                        if (strAllowHLS != null && !strAllowHLS.isEmpty())
                            m_MeetingChangedParam.setProperty(ALLOWHLS, strAllowHLS);
                    }

                    // Short.valueOf requires tid to be a decimal number within the short range.
                    m_TimesID = Short.valueOf(strNewTimesID);
                    m_EastimateTime = VPUtils.atouid(strMeetingEastimateTime);
                    m_MeetingAddTime = VPUtils.atouid(strMeetingAddTime);
                    if (strAllowHLS != null && !strAllowHLS.isEmpty())
                        GlobalSetting.getInstance().m_dwAllowHLS = VPUtils.atouid(strAllowHLS);

                    // Clearing the cached times makes getMeetingStartTime and getMeetingStopTime
                    // recompute from the updated parameters on their next call.
                    m_MeetingStartTime = null;
                    m_MeetingStopTime = null;
                }

                VPLog.logI("isMeetingDebugLoginMode=" + isMeetingDebugLoginMode() +
                        " subject=" + strMeetingSubject +
                        " timesid=" + strNewTimesID +
                        " startTime=" + strMeetingStartTime +
                        " beforeTime=" + strMeetingBeforeTime +
                        " addTime=" + strMeetingAddTime +
                        " eastimateTime=" + strMeetingEastimateTime +
                        " durationTime=" + strMeetingDurationTime +
                        " NeedSSR=" + strMeetingNeedSSR +
                        " SignupCount=" + strMeetingSignup +
                        " m_MeetingID=" + String.valueOf(MeetingMgr.getInstance().m_MeetingID) +
                        " strMeetingID=" + strMeetingID);
            }
            else {
                VPLog.logW(" (m_MeetingID != meetingID) isMeetingDebugLoginMode=" + isMeetingDebugLoginMode() +
                        " subject=" + strMeetingSubject +
                        " timesid=" + strNewTimesID +
                        " startTime=" + strMeetingStartTime +
                        " beforeTime=" + strMeetingBeforeTime +
                        " addTime=" + strMeetingAddTime +
                        " eastimateTime=" + strMeetingEastimateTime +
                        " durationTime=" + strMeetingDurationTime +
                        " NeedSSR=" + strMeetingNeedSSR +
                        " SignupCount=" + strMeetingSignup +
                        " m_MeetingID=" + String.valueOf(MeetingMgr.getInstance().m_MeetingID) +
                        " strMeetingID=" + strMeetingID);
            }
        }
        else
        if (pdu.m_wType == 4) // NOTIFY_TYPE_TIMESIDCHANGE
        {
            // Times ID change: updates the ID and then, unlike type 8, clears chat, questions and
            // roll call and re-sends document and video state 500 ms later.
            String strNewTimesID = pdu.m_Info_Map.get("tid");

            String strMeetingID = pdu.m_Info_Map.get("mtid");
            Integer meetingID = 0;
            if (strMeetingID != null) {
                meetingID = VPUtils.atouid(strMeetingID);
            }
            if (MeetingMgr.getInstance().m_MeetingID == meetingID || strMeetingID == null) {
                VPLog.logI(" NOTIFY_TYPE_TIMESIDCHANGE oldTimesID=%d strNewTimesID=%s m_MeetingID=%d meetingID=%d", m_TimesID, strNewTimesID, m_MeetingID, meetingID);
                if (!isMeetingDebugLoginMode()) {
                    if (m_MeetingChangedParam != null)
                        m_MeetingChangedParam.setProperty(TIMESID, strNewTimesID);
                    // The parsed value is cast to short, which keeps the low 16 bits: 65537
                    // becomes 1. Unlike the Short.valueOf in the meeting-info branch, an
                    // out-of-range value wraps instead of throwing.
                    m_TimesID = (short) (VPUtils.atouid(strNewTimesID).intValue());
                }
                // TimesId改变了，清空聊天、提问、点名，并重新同步课件和视频
                ChatMgr.getInstance().clearAll();
                AskQuestionMgr.getInstance().clearAll(true);
                RollCallMgr.getInstance().clearAllInfo();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DocManger.getInstance().syncDocViewSend();
                        VideoMgr.getInstance().syncVideoSend();
                    }
                }, 500);
            }
            else {
                VPLog.logW(" NOTIFY_TYPE_TIMESIDCHANGE (m_MeetingID != meetingID) oldTimesID=%d strNewTimesID=%s m_MeetingID=%d meetingID=%d", m_TimesID, strNewTimesID, m_MeetingID, meetingID);
            }
        }
        else
        if (pdu.m_wType == 8) // NOTIFY_TYPE_CURRENTTIMESID
        {
            // Report of the current times ID: same ID update as type 4, but nothing is cleared or
            // re-sent.
            String strNewTimesID = pdu.m_Info_Map.get("tid");

            String strMeetingID = pdu.m_Info_Map.get("mtid");
            Integer meetingID = 0;
            if (strMeetingID != null) {
                meetingID = VPUtils.atouid(strMeetingID);
            }
            if (MeetingMgr.getInstance().m_MeetingID == meetingID || strMeetingID == null) {
                VPLog.logI(" NOTIFY_TYPE_CURRENTTIMESID oldTimesID=%d strNewTimesID=%s m_MeetingID=%d meetingID=%d", m_TimesID, strNewTimesID, m_MeetingID, meetingID);
                if (!isMeetingDebugLoginMode()) {
                    if (m_MeetingChangedParam != null)
                        m_MeetingChangedParam.setProperty(TIMESID, strNewTimesID);
                    m_TimesID = (short) (VPUtils.atouid(strNewTimesID).intValue());
                }
            }
            else {
                VPLog.logW(" NOTIFY_TYPE_CURRENTTIMESID (m_MeetingID != meetingID) oldTimesID=%d strNewTimesID=%s m_MeetingID=%d meetingID=%d", m_TimesID, strNewTimesID, m_MeetingID, meetingID);
            }
        }
        // end of NOTIFY_TYPE_CURRENTTIMESID
        else if (pdu.m_wType == 16) { // NOTIFY_TYPE_MEETCLOUDDOC
            // Cloud document settings are taken whatever the mtid; missing entries become empty
            // strings.
            m_strCloudDocDownloadURL = pdu.m_Info_Map.get("cdu");
            m_strCloudDocFileNamePrefix = pdu.m_Info_Map.get("cfp");

            if (m_strCloudDocDownloadURL == null) {
                m_strCloudDocDownloadURL = "";
            }
            if (!m_strCloudDocDownloadURL.isEmpty()) {
                // Adds a slash when the last character is not one, so file names can be appended
                // directly; for example docs becomes docs/.
                if (!m_strCloudDocDownloadURL.substring(m_strCloudDocDownloadURL.length()-1).equals("/")) {
                    m_strCloudDocDownloadURL = m_strCloudDocDownloadURL + "/";
                }
            }
            if (m_strCloudDocFileNamePrefix == null) {
                m_strCloudDocFileNamePrefix = "";
            }
            VPLog.logW(" NOTIFY_TYPE_MEETCLOUDDOC strCloudDocDownloadURL=%s strCloudDocFileNamePrefix=%s",m_strCloudDocDownloadURL,m_strCloudDocFileNamePrefix);
        }
        // end of NOTIFY_TYPE_MEETCLOUDDOC
        else if (pdu.m_wType == 15/*NOTIFY_TYPE_MEETCHANGESERVER，服务器指向一个新的服务器*/) {
            // Server change. Only sub-types 2 and 3 are acted on, and only when mtid names this
            // meeting and nsdm gives a different, non-empty address; meetChangeServer then resets
            // state and the room reconnects.
            String strType = pdu.m_Info_Map.get("type");

            if (strType.equals("2") || strType.equals("3"))
            {
                String strMeetingID = pdu.m_Info_Map.get("mtid");
                Integer meetingID = 0;
                if (strMeetingID != null) {
                    meetingID = VPUtils.atouid(strMeetingID);
                }

                String strNewServerDomain = pdu.m_Info_Map.get("nsdm");
                VPLog.log("NOTIFY_TYPE_MEETCHANGESERVER dwMeetID=%d oldserver=%s newserver=%s", meetingID, m_ServerDomainOrIP, strNewServerDomain);
                // A missing mtid leaves meetingID at 0 here, so it matches only when this
                // meeting's ID is 0 as well.
                if (meetingID == meetingID() && !strNewServerDomain.isEmpty() && !strNewServerDomain.equals(m_ServerDomainOrIP)) {
                    meetChangeServer(strNewServerDomain);
                    MeetingMgr.getInstance().m_Room.forceReconnect();
                }
            }
        }
        else if ((pdu.m_wType == 6) || (pdu.m_wType == 7))
        {
            // 服务器要求客户端重登
            FastTestMgr.getInstance().onEndTest(false);
            // Types 6 and 7 take the same end-test-and-reconnect path that onServerNotifyClient
            // uses for codes other than 43.
            MeetingMgr.getInstance().m_Room.forceReconnect();
        }
        else if (pdu.m_wType == 12) { // NOTIFY_TYPE_CHAT_PICTURE_INVALID
            // 聊天违规信息提示
            iMeetingApp.getInstance().showAppTips("您发送的内容包含违规信息，请注意表达");
            // Builds a log line of every map entry as [key value] pairs after a fixed label.
            String strInfo = "Chat Picture";
            for (Map.Entry<String,String> e : pdu.m_Info_Map.entrySet()) {
                String it_key = e.getKey();
                String it_value = e.getValue();

                strInfo += " [" + it_key + " " + it_value + "]";
            }
            VPLog.logW(" NOTIFY_TYPE_CHAT_PICTURE_INVALID strInfo=%s",strInfo);
        }
        else if (pdu.m_wType == 13) { // NOTIFY_TYPE_VIDEO_INVALID
            // 视频违规信息提示
            if (!VPAgentMeetingMgr.getInstance().isiCamera()) {
                // Shown only when this client is not the helper camera; own video is closed 1 s
                // after the dialog. The entries are logged in either case.
                iMeetingApp.getInstance().dialogBox("检测到有违规信息，视频直播已暂停");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoMgr.getInstance().closeSelfVideo();
                    }
                }, 1000);
            }
            String strInfo = "Video";
            for (Map.Entry<String,String> e : pdu.m_Info_Map.entrySet()) {
                String it_key = e.getKey();
                String it_value = e.getValue();

                strInfo += " [" + it_key + " " + it_value + "]";
            }
            VPLog.logW(" NOTIFY_TYPE_VIDEO_INVALID strInfo=%s",strInfo);
        }
    }
    // end of onServerNotifyPDU

    public boolean postMsgToMainUIThread(final int msgtype, final int arg1, final int arg2) {

        // Returns false until loginAsync has created the handler; otherwise it queues what, arg1
        // and arg2 with no payload.
        if (m_MainThreadNotifyHandler == null) {
            return false;
        }

        Message msg = m_MainThreadNotifyHandler.obtainMessage(msgtype, arg1, arg2);
        m_MainThreadNotifyHandler.sendMessage(msg);

        return true;
    }

    /**
     * Thread that runs login() off the caller's thread; the handler passed in is kept in a field.
     */
    class LoginThread extends Thread
    {
        private Handler m_Handler = null;

        public  LoginThread(Handler handler)
        {
            m_Handler = handler;
        }

        public void run()
        {
            MeetingMgr.getInstance().login();
        }
    }

    /**
     * Creates the room-event handler once, on the calling thread's Looper, and shares it with the
     * room, the sink and the agent connection manager; later calls reuse it. The login thread
     * starts only when the room is in RS_FREE state; otherwise this returns false without logging
     * in.
     */
    public boolean loginAsync(Handler handler)
    {
        if (m_MainThreadNotifyHandler == null)
        {
            m_MainThreadNotifyHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        // Bulk data: arg1 is the connection type, arg2 the command and obj the
                        // buffer.
                        case MTM_RECV_BULKDATA:
                        {
                            ByteBuffer buffer = (ByteBuffer)msg.obj;
                            onReceiveBulkData((byte)msg.arg1, buffer, (short)msg.arg2);
                        }
                        break;

                        case MTM_CONNECT_OK:
                        {
                            onConnectOK((byte)msg.arg1);
                        }
                        break;

                        case MTM_USER_CALL:
                        {
                            onReceiveUserCall(msg.arg1, msg.arg2, msg.obj);
                        }
                        break;
                        // Agent data: an arg1 of 1 goes to the helper client handler, any other
                        // value to the multi-camera handler.
                        case MTM_VPAGENT_DATA:
                        {
                            if (msg.arg1 == 1) {
                                VPAgentMeetingMgr.getInstance().onHelperClientPDU((ByteBuffer) msg.obj);
                            } else {
                                VPAgentMeetingMgr.getInstance().onMultiCameraPDU((ByteBuffer) msg.obj);
                            }
                        }
                        break;

                        default:
                            VPLog.logE("Unknown Message "+msg.what+" "+msg.arg1+" "+msg.arg2);
                            break;
                    }
                }
            };

            m_Room.setMainThreadHandler(m_MainThreadNotifyHandler);
            m_RoomSink.setMainThreadHandler(m_MainThreadNotifyHandler);
            VPAgentConnectMgr.getInstance().setMainThreadHandler(m_MainThreadNotifyHandler);
        }

        if (m_Room.getRoomState() != IRoom.RoomState.RS_FREE)
        {
            return false;
        }

        // Touches the UserMgr singleton so it exists before login starts on another thread.
        UserMgr.getInstance();	//初始化用户管理器

        LoginThread thrLogin = new LoginThread(handler);
        thrLogin.start();
        // The name is set after start, so the thread briefly runs under its default name.
        thrLogin.setName("MeetingMgr.LoginThread");

        return true;
    }

    protected void onReceiveUserCall(int type, int lParam, Object wmsg)
    {
        // Types 1 and 2 set the mic and speaker volume from lParam. Types 3 and 4 unpack a size as
        // lParam / 65535 and lParam % 65535, so 41942880 gives 640 by 480. Type 3 takes the user
        // ID from wmsg's text; other types are ignored.
        int wt;
        int ht;

        switch (type)
        {
            case 1:
                AudioMgr.getInstance().setMICVolume(lParam);
                break;

            case 2:
                AudioMgr.getInstance().setSpeakerVolume(lParam);
                break;

            case 3:
                wt = lParam / 65535;
                ht = lParam % 65535;
                // new Integer(String) throws NumberFormatException when wmsg's text is not a
                // decimal integer.
                Integer userid = new Integer(wmsg.toString());
                VideoMgr.getInstance().setRemoteVideoSize(userid, wt, ht);
                break;

            case 4:
                wt = lParam / 65535;
                ht = lParam % 65535;
                VideoMgr.getInstance().setLocalVideoSize(wt, ht);
                break;
        }
    }

    /**
     * Only connection type 49 counts as a completed meeting login; other types are ignored.
     */
    private void onConnectOK(byte type)
    {
        // 会议连接成功
        if (type == 49)
        {
            onLoginOK();
        }
    }

    public void onReceiveBulkData(byte nConnType, ByteBuffer buffer, short nCmd)
    {
        // Only nCmd CMD_SendBulkData is handled. decode consumes the BULKCONTROLDATA header, so
        // remaining() is the payload. Channels 1 and 11 go to the NetObj client and 2 and 12 to
        // desktop share; other channels are dropped.
        if (nCmd == CMD_PDU_Value.CMD_SendBulkData)
        {
            BULKCONTROLDATA data = new BULKCONTROLDATA();
            data.decode(buffer);

            if (data.dwChannelID == IRoom.CID_Doc ||
                    data.dwChannelID == IRoom.CID_SmoothDoc) {
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);

                recvData(bytes);
            }
            else if (data.dwChannelID == IRoom.CID_DS ||
                    data.dwChannelID == IRoom.CID_SmoothDS) {
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);

                DesktopShareMgr.getInstance().recvData(bytes, false);
            }
        }
    }

    /**
     * Copies identity, meeting, role and times ID into the join PDU and sets fixed media options.
     * Login and relogin call it again after a small-classroom switch, so the retry carries the
     * reloaded parameters.
     */
    private void fillLoginInfo(JoinMeetingPDU outpdu)
    {
        if (outpdu == null)
                return;

        outpdu.dwUserID = m_MyUserID;
        outpdu.szNickName	= m_MyNickName;
        outpdu.ullWebUserID = m_MyWebUserID;
        outpdu.dwMeetingID	= m_MeetingID;
        outpdu.wUserRole =  m_MyRole;
        outpdu.wtimesId = m_TimesID;
        // Fixed transport and audio options: permanent meeting, packet pattern 2, the
        // MEDIA_AUDIO_OPUS_48_STEREO type, packet type 0, channel type 1 and no mixing.
        outpdu.setPermanentMeeting(true);
        outpdu.setPacketPattern(2);
        outpdu.setAudioType(MEDIA_AUDIO_OPUS_48_STEREO);
        outpdu.setAudioPacketType(0);
        outpdu.setAudioChannelType(1);
        outpdu.setAudioMixType(false);
        // The server type follows GlobalSetting's multi-server flag.
        outpdu.setServerType(GlobalSetting.getInstance().m_bUseMultiServer);

        outpdu.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_SCHOOL,GlobalSetting.getInstance().m_strUnitInfo);
        outpdu.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_CLASS,GlobalSetting.getInstance().m_strClassInfo);
        outpdu.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_PHONE,GlobalSetting.getInstance().m_strContactInfo);

        // A helper camera client adds key 25, plus the main web ID when audio use is enabled.
        if(VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
        {
            if(GlobalSetting.getInstance().m_bAudioUse)
            {
                String strWebUserID = String.format("%d", GlobalSetting.getInstance().m_ullMainWebID);
                outpdu.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_MICHELPER_MAINWEBID, strWebUserID);
            }
            outpdu.ExtraInfo.put((byte) 25,"1");
        }

        // 非遥控器模式下附带STick和SKey
        if (!iMeetingApp.getInstance().isAssistantMode())
        {
            outpdu.ExtraInfo.put((byte) 14,GlobalSetting.getInstance().m_strSTick);
            outpdu.ExtraInfo.put((byte) 15,GlobalSetting.getInstance().m_strSKey);
        }

        // hls
        if (UserMgr.getInstance().isPresenter() && (GlobalSetting.getInstance().m_dwAllowHLS != 0))
        {
            // Only presenters advertise the HLS setting, and only when it is non-zero.
            String strAllowHLS = String.format("%d", GlobalSetting.getInstance().m_dwAllowHLS);
            outpdu.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_ALLOW_HLS, strAllowHLS);
        }

        // mac
        String mac = VPUtils.getLocalMacAddress(iMeetingApp.getInstance().getMainActivity());
        outpdu.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_MAC_ADDR, mac);

        // 实际角色与登录角色不同时，附带实际角色
        if (m_NotifyWebRole != m_MyRole) {
            String value = String.format("%d", m_NotifyWebRole);
            outpdu.ExtraInfo.put(JoinMeetingPDU.JOIN_EXTRAINFO_NOTIFYWEBROLE, value);
        }

        // Client type 17 on pads and 1 otherwise.
        if(VPUtils.isPadDevice())
            outpdu.dwClientType = 17;
        else
            outpdu.dwClientType = 1;
    }

    /**
     * Adopts a new server address. The UI-side clearing is handed to runOnUiThread, which runs it
     * at once when already on the UI thread and otherwise posts it. The user ID reset and the
     * address change happen immediately on the calling thread, so the next advLogin targets the
     * new server even if the UI work has not run yet.
     */
    private void meetChangeServer(final String strNewServerDomain)
    {
        // 提示正在切换服务器组，并在重连之前清空聊天、课件等
        iMeetingApp.getInstance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                iMeetingApp.getInstance().showAppTips("切换服务器组...");
                ChatMgr.getInstance().clearAll();
                AskQuestionMgr.getInstance().clearAll(true);
                RollCallMgr.getInstance().clearAllInfo();
                DocManger.getInstance().closeAllDocs(false);
                FastTestMgr.getInstance().onEndTest(true);
            }
        });
        // Zeroed so myUserID() reports 0 until setMyUserID is called again.
        m_MyUserID = 0;
        m_ServerDomainOrIP = strNewServerDomain;   // 设置重新登录服务器地址
    }
    // meetChangeServer
    private boolean login()
    {
        // 通知上层准备登陆
        Handler loginResultHandler = iMeetingApp.getInstance().getIMainActivity().getLoginResultHandler();
        if (loginResultHandler != null)
        {
            // Tells the UI that a first login is starting: arg1 MESSAGE_LOGIN, arg2
            // MESSAGE_TYPE_LOGIN.
            loginResultHandler.sendMessage(loginResultHandler.obtainMessage(0, MESSAGE_LOGIN, MESSAGE_TYPE_LOGIN));
        }

        // 重置阻塞信息
        m_RetInfoData = new IRoom.RetInfo();
        JoinMeetingPDU joinpdu = new JoinMeetingPDU();
        fillLoginInfo(joinpdu);

        boolean ret = false;
        // Without a server address, login fails at once and the UI gets arg2 2.
        if ((m_ServerDomainOrIP != null && !m_ServerDomainOrIP.isEmpty()))
        {
            // At most four advLogin calls. A redirect (response 52 naming another server) or
            // response 53 retries while nTry is 3 or less; any other failure stops at once.
            // Example: three redirects in a row lead to a fourth attempt, and its failure ends the
            // loop.
            int nTry = 0;
            do
            {
                nTry++;
                // 执行登录
                ret = MeetingMgr.getInstance().m_Room.advLogin(m_ServerDomainOrIP, joinpdu, m_RetInfoData, GlobalSetting.getInstance().m_bRandomLogin);

                if (ret)
                    break;

                // 登录失败 判断失败原因
                if ((m_RetInfoData.response == 52)
                        && (!m_RetInfoData.strParam.isEmpty())
                        && (!m_ServerDomainOrIP.equals(m_RetInfoData.strParam))
                        )
                {
                    VPLog.log("meet already change server nTry=%d oldserver=%s newserver=%s", nTry, m_ServerDomainOrIP, m_RetInfoData.strParam);
                    if (nTry <= 3) {
                        meetChangeServer(m_RetInfoData.strParam/*NewServerDomain*/);
                        continue;
                    }
                }
                else if (m_RetInfoData.response == 53)
                {
                    VPLog.log("meet VP_ERR_SWITCH_TO_SMALL_CLASSROOM");
                    if (nTry <= 3) {
                        // The classroom switch, the reload of login info and the refill of joinpdu
                        // run on the UI thread through startOnUiAndWait before the loop continues.
                        BlockingOnUIRunnable blocking_run = new BlockingOnUIRunnable(
                                iMeetingApp.getInstance().getMainActivity(),
                                new BlockingOnUIRunnable.BlockingOnUIRunnableListener() {
                            @Override
                            public void onRunOnUIThread() {
                                ClassSwitchMgr.getInstance().setToSmallClassroom();
                                MeetingMgr.getInstance().loadLoginInfo(); // 重新加载命令行信息
                                MeetingMgr.getInstance().fillLoginInfo(joinpdu);      // 重新填充参数
                            }
                        });
                        blocking_run.startOnUiAndWait();
                        continue;
                    }
                }

                break;
            }
            while (true);

            // 判断结果
            if (ret)
            {
                // Against a room whose version number is below this threshold, the speaker limit
                // is capped at 6.
                if (getRoomDateVer() < 20220113L) {
                    if (GlobalSetting.getInstance().m_nMaxSpeakerMan > 6) {
                        GlobalSetting.getInstance().m_nMaxSpeakerMan = 6;
                    }
                }
                // Only a successful advLogin marks the app as being in the meeting.
                iMeetingApp.getInstance().setIsInMeeting(true);
                VPLog.logI("JoinOK m_RetInfoData.intParam="+m_RetInfoData.intParam+" m_RetInfoData.intParam2="+m_RetInfoData.intParam2);
            }
            else
            {
                // Failure is reported with arg2 MESSAGE_TYPE_LOGIN; a missing server address uses
                // arg2 2 instead.
                VPLog.logI("advLogin failed m_ServerDomainOrIP=%s", m_ServerDomainOrIP);
                // 通知上层登陆结果
                IMainActivity imMainActivity = iMeetingApp.getInstance().getIMainActivity();
                if (imMainActivity != null) {
                    Handler failHandler = imMainActivity.getLoginResultHandler();
                    if (failHandler != null)
                        failHandler.sendMessage(failHandler.obtainMessage(0, MESSAGE_LOGIN_FAILED, MESSAGE_TYPE_LOGIN));
                }
            }
        }
        else
        {
            VPLog.logI("login failed m_ServerDomainOrIP=null");
            // 通知上层登陆结果
            IMainActivity imMainActivity = iMeetingApp.getInstance().getIMainActivity();
            if (imMainActivity != null) {
                Handler failHandler = imMainActivity.getLoginResultHandler();
                if (failHandler != null)
                    failHandler.sendMessage(failHandler.obtainMessage(0, MESSAGE_LOGIN_FAILED, 2));
            }
        }

        // Switches the keepalive watchdog off until onLoginOK restarts it at 1.
        m_dwLastKeepliveTick = 0; // 重置保活计时器

        return ret;
    }
    // end of login()

    private long m_ullLastMeetingLoginedTime = 0;
    
    public int m_bPostRelogin = 0;                // 0 初始值,1 保活超时请求重登,2 开始重登
    /**
     * 1 while a relogin is running; cleared by onLoginOK and by relogin's give-up paths.
     */
    public int m_bReconnecting = 0;

    /**
     * Runs a blocking relogin. m_bPostRelogin is 2 meanwhile, so checkRoomServerFailed, which
     * posts only at 0, cannot queue another; it returns to 0 whatever the outcome.
     */
    public void onRelogin()
    {
        VPLog.logI("> OnRelogin");

        m_bPostRelogin = 2;
        m_bReconnecting = 1;
        m_dwLastKeepliveTick = 0; // 重置保活计时器

        relogin();

        m_bPostRelogin = 0;

        VPLog.logI("< OnRelogin");
    }

    /**
     * Reads join-result extra info 4 as a number. It is 0 without a room or value; a non-numeric
     * string throws NumberFormatException, and Integer.valueOf limits it to the int range although
     * the method returns long.
     */
    public long getRoomDateVer() {
        if (m_Room == null) {
            return 0;
        }
        String strDateVer = m_Room.getJoinResultExtraInfo((byte) 4);

        long ret = 0;
        if (strDateVer != null && !strDateVer.isEmpty())
            ret = Integer.valueOf(strDateVer).intValue();
        return ret;
    }

    /**
     * Same parse as getRoomDateVer, applied to join-result extra info 7.
     */
    public long GetRoomPDUVer() {
        if (m_Room == null) {
            return 0;
        }
        String strDateVer = m_Room.getJoinResultExtraInfo((byte) 7);

        long ret = 0;
        if (strDateVer != null && !strDateVer.isEmpty())
            ret = Integer.valueOf(strDateVer).intValue();
        return ret;
    }

    /**
     * Join-result extra info 6, or the default 50,3,15 when it is null or empty.
     */
    public String getAskParams() {
        String ret = (m_Room != null ? m_Room.getJoinResultExtraInfo((byte) 6) : "");
        if (ret == null)
            ret = "";
        if (ret.isEmpty())
            ret = "50,3,15"; // 默认值
        return ret;
    }

    /**
     * Reconnects to the same meeting and blocks the caller. It first stops outbound packets and
     * sync, stops audio capture and rebuilds the join PDU. It then calls advLogin until it
     * succeeds, gets give-up code 30, 34 or 7, or two minutes have passed. Ordinary failures wait
     * 5 s between attempts, roughly two dozen at most, while a redirect or classroom switch
     * retries at once.
     */
    public void relogin()
    {
        VPLog.logI("> Relogin");

        // With no address, the failure is reported at once with arg2 2.
        if ((m_ServerDomainOrIP == null) || m_ServerDomainOrIP.isEmpty())
        {
            VPLog.logI("relogin failed m_ServerDomainOrIP=null");

            // 通知上层登陆结果
            IMainActivity imMainActivity = iMeetingApp.getInstance().getIMainActivity();
            if (imMainActivity != null) {
                Handler loginResultHandler = imMainActivity.getLoginResultHandler();
                if (loginResultHandler != null)
                    loginResultHandler.sendMessage(loginResultHandler.obtainMessage(0, MESSAGE_LOGIN_FAILED, 2));
            }

            VPLog.logI("< Relogin");
            return;
        }

        // 重连中，登录完成之前不能发送任何包
        UserMgr.getInstance().onReconnect();

        m_bIsMeetingLogined = false;
        m_ullLastMeetingLoginedTime = 0;
        // After a relogin, onLoginOK skips the first-join-only work.
        m_bIsFirstLogin = false;
        SyncMgr.getInstance().m_bCanSendSync = false; // 重连过程不能发任何同步

        // 重置阻塞信息
        m_RetInfoData = new IRoom.RetInfo();

        m_avEngine.StopAudioCapture();

        // 填充登陆信息
        JoinMeetingPDU joinpdu = new JoinMeetingPDU();
        fillLoginInfo(joinpdu);

        // 重登限制在2分钟内，超出之后放弃重连
        long grace_tm = VPUtils.timeGetTime64();

        // 通知上层开始重登
        Handler loginResultHandler = iMeetingApp.getInstance().getIMainActivity().getLoginResultHandler();
        if (loginResultHandler != null)
            loginResultHandler.sendMessage(loginResultHandler.obtainMessage(0, MESSAGE_LOGIN, MESSAGE_TYPE_RELOGIN));

        // 与登录不同,除非是ID不存在、密码错误等,否则一直重试
        while (true)
        {
            // Measured from grace_tm: once 120000 ms have passed, relogin gives up, clears
            // m_bReconnecting and reports failure with MESSAGE_TYPE_RELOGIN.
            if ((VPUtils.timeGetTime64() - grace_tm) >= 120*1000)
            {
                m_bReconnecting = 0;
                // 通知上层登陆结果
                IMainActivity imMainActivity = iMeetingApp.getInstance().getIMainActivity();
                if (imMainActivity != null) {
                    Handler failHandler = imMainActivity.getLoginResultHandler();
                    if (failHandler != null)
                        failHandler.sendMessage(failHandler.obtainMessage(0, MESSAGE_LOGIN_FAILED, MESSAGE_TYPE_RELOGIN));
                }
                break;
            }

            if (MeetingMgr.getInstance().m_Room.advLogin(m_ServerDomainOrIP, joinpdu, m_RetInfoData, GlobalSetting.getInstance().m_bRandomLogin))
            {
                 VPLog.logI("Relogin OK");
                 // Same speaker cap against older rooms as in login().
                 if (getRoomDateVer() < 20220113L) {
                     if (GlobalSetting.getInstance().m_nMaxSpeakerMan > 6) {
                         GlobalSetting.getInstance().m_nMaxSpeakerMan = 6;
                     }
                 }
                 break;
            }

            // 登录失败 判断失败原因
            if ((m_RetInfoData.response == 52)
                    && (!m_RetInfoData.strParam.isEmpty())
                    && (!m_ServerDomainOrIP.equals(m_RetInfoData.strParam)))
            {
                // A redirect retries at once on the new address; apart from the two-minute window
                // there is no limit on redirects here, unlike login().
                VPLog.log("meet already change server oldserver=%s newserver=%s", m_ServerDomainOrIP, m_RetInfoData.strParam);
                meetChangeServer(m_RetInfoData.strParam/*NewServerDomain*/);
                continue;
            }
            else if (m_RetInfoData.response == 53)
            {
                VPLog.log("meet VP_ERR_SWITCH_TO_SMALL_CLASSROOM");
                BlockingOnUIRunnable blocking_run = new BlockingOnUIRunnable(
                        iMeetingApp.getInstance().getMainActivity(),
                        new BlockingOnUIRunnable.BlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread()
                    {
                        ClassSwitchMgr.getInstance().setToSmallClassroom();
                        MeetingMgr.getInstance().loadLoginInfo(); // 重新加载命令行信息
                        MeetingMgr.getInstance().fillLoginInfo(joinpdu);      // 重新填充参数
                    }
                });
                blocking_run.startOnUiAndWait();
                continue;
            }
            else {
                VPLog.logI("Relogin Failed err=%d", m_RetInfoData.response);
                // Codes 30, 34 and 7 end the relogin; any other failure falls through to the 5 s
                // wait and retries.
                if ((m_RetInfoData.response == 30) ||
                    (m_RetInfoData.response == 34) ||
                    (m_RetInfoData.response == 7)) {
                    m_bReconnecting = 0;
                    // 通知上层登陆结果
                    IMainActivity imMainActivity = iMeetingApp.getInstance().getIMainActivity();
                    if (imMainActivity != null) {
                        Handler failHandler = imMainActivity.getLoginResultHandler();
                        if (failHandler != null)
                            failHandler.sendMessage(failHandler.obtainMessage(0, MESSAGE_LOGIN_FAILED, MESSAGE_TYPE_RELOGIN));
                    }
                    break;
                }
            }

            // 等待5秒后再重连
            VPUtils.sleep(5000);
        }

        VPLog.logI("< Relogin");
    }

    /**
     * With launch properties, everything is loaded from them. Otherwise Login.txt is read only
     * when the main activity's intent has a LoginMode extra equal to Login.txt, ignoring case.
     */
    private void loadLoginInfo()
    {
        // 是否登录窗
        if (!isMeetingDebugLoginMode())
        {
            loadLoginInfoFromProperties();
        }
        else
        {
            // 检测命令行参数
            if (iMeetingApp.getInstance().getMainActivity() != null && iMeetingApp.getInstance().getMainActivity().getIntent() != null)
            {
                // 命令行登录方式
                String mode = iMeetingApp.getInstance().getMainActivity().getIntent().getStringExtra("LoginMode");
                if (null != mode) {
                    if (mode.compareToIgnoreCase("Login.txt") == 0) {
                        loadLoginInfoFromSDFile();
                    }
                }
            }
        }
    }

    /**
     * Loads login info only while no server address is known.
     */
    public void checkLoginInfo(Intent intent)
    {
        if (m_ServerDomainOrIP == null || m_ServerDomainOrIP.isEmpty())
        {
            loadLoginInfo();
        }
    }

    //---------------------------------------------------------------------------------------
    //
    //	管理器
    //
    public void startInital ()	//开始工作
    {
        // Marks the manager started, starts watching date/time changes and starts each feature
        // manager in turn; DocManger, CTestMgr and VoteMgr receive the NetObj client singleton.
        VPLog.log("startInital >");
        m_bStarted = true;

        //监听时间改变
        iMeetingApp.getInstance().registerDateTimeChangedReceiver();

        ScreenMonitorMgr.getInstance().startInital();
        SendSMSMgr.getInstance().startInital();
        PrivilegeMgr.getInstance().startInital();
        UserMgr.getInstance().startInital();
        UserRosterMgr.getInstance().startInital();
        UserStatusMgr.getInstance().startInital();
        FastTestMgr.getInstance().startInital();
        WebDAVServerMgr.getInstance().startInital();
        RollCallMgr.getInstance().startInital();
        HandsUpMgr.getInstance().startInital();
        UserListMgr.getInstance().startInital();
        SelectAttendeeMgr.getInstance().startInital();
        ClassMarkMgr.getInstance().startInital();
        AudioMgr.getInstance().startInital();
        VideoMgr.getInstance().startInital();
        ChatMgr.getInstance().startInital();
        AskQuestionMgr.getInstance().startInital();
        DocManger.getInstance().startInital(NetObjClientImpl.getInstance());
        CTestMgr.getInstance().startInital(NetObjClientImpl.getInstance());
        VoteMgr.getInstance().startInital(NetObjClientImpl.getInstance());
        GiftMgr.getInstance().startInital();
        OperationRequestMgr.getInstance().startInital();
        DesktopShareMgr.getInstance().startInital();

        VPAgentMeetingMgr.getInstance().startInital();
        DSMeetingMgr.getInstance().startInital();

        VPLog.log("startInital <");
    }

    // 登录服务器后才可以调用的消息
    public void onLoginOK ()	//登录成功
    {
        // A completed connection is ignored when no server address is set, for example after
        // leaveMeeting has emptied it.
        if ((m_ServerDomainOrIP == null) || (m_ServerDomainOrIP.isEmpty()))
        {
            VPLog.logW("LoginOK m_ServerDomainOrIP.isEmpty");
            return;
        }

        // Marks the meeting as logged in, stamps the time and clears the reconnect flag.
        m_bIsMeetingLogined = true;
        m_ullLastMeetingLoginedTime = VPUtils.timeGetTime64();

        m_bReconnecting = 0;

        VPLog.logI("LoginOK");

        // 重置权限检测记录，避免重复提示
        PermissionUtil.resetPermissionsCheckData();
        VideoMgr.getInstance().setNotNeedCheckCameraPermission();

        // Remote-control (assistant) mode takes a shorter path. It completes the join, denies
        // itself speaking, reports success, starts the NetObj client and the document and audio
        // managers, restarts the watchdog, and on non-TV devices asks for camera permission. It
        // then returns without the full start-up below.
        if (iMeetingApp.getInstance().isAssistantMode())
        {
            m_Room.joinMeetingComplete(!m_bIsFirstLogin);
            AudioMgr.getInstance().denySpeak(MeetingMgr.myUserID());

            // 通知上层登录成功
            Handler loginResultHandler = iMeetingApp.getInstance().getIMainActivity().getLoginResultHandler();
            if (loginResultHandler != null)
                loginResultHandler.sendMessage(loginResultHandler.obtainMessage(0, MESSAGE_LOGIN_OK, 0));

            // 初始化遥控器服务连接
            IRoom.ServerConnInfo connInfo = new IRoom.ServerConnInfo();
            m_Room.getServerConnInfo(connInfo);
            // The NetObj client is pointed at the room's server address on port 9990 with this
            // user's IDs.
            NetObjClientImpl.getInstance().init(MeetingMgr.myUserID(), MeetingMgr.myWebUserID(),
                    MeetingMgr.meetingID(), connInfo.m_strServerAddr,
                    9990);

            DocManger.getInstance().onLoginOK();

            AudioMgr.getInstance().onLoginOK();

            // Restarts the keepalive watchdog from 1.
            m_dwLastKeepliveTick = 1;

            iMeetingApp.getInstance().checkAvailableDiskSize();

            //判断和申请打开摄像头权限
            if(!VPUtils.isTVDevice()) {
                // Android M or later asks for camera permission and checks storage 1 s after the
                // answer; older versions check both after 1 s. Two seconds on, a warning appears
                // when isSupportNewAssistant is false.
                if (PermissionUtil.isAndroidMOrLater()) {
                    PermissionUtil.requestOnePermission(iMeetingApp.getInstance().m_pCurrentActivity, 123, "VP.permission.CAMERA", "", new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            PermissionUtil.checkCameraPermission();

                            // 如果失败，则提示授权
                            if (!PermissionUtil.getCameraPermissionResult()) {
                                iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
                            }
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // 没有读写存储权限，则提示授权
                                    if (!PermissionUtil.checkSDStoragePermission()) {
                                        iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的读写存储权限，以便查看课件内容。");
                                    }
                                }
                            }, 1000);
                        }
                    });
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            PermissionUtil.checkCameraPermission();
                            if (!PermissionUtil.getCameraPermissionResult()) {
                                iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
                            }
                        }
                    }, 1000);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // 没有读写存储权限，则提示授权
                            if (!PermissionUtil.checkSDStoragePermission()) {
                                iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的读写存储权限，以便查看课件内容。");
                            }
                        }
                    }, 1000);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!MeetingMgr.getInstance().isSupportNewAssistant()){
                            iMeetingApp.getInstance().dialogBox("服务器未更新，部分功能可能异常！");
                        }
                    }
                }, 2000);
            }

            // Re-checks the user list view after 10 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (iMeetingApp.getInstance().getIMainActivity() != null) {
                        iMeetingApp.getInstance().getIMainActivity().checkUserListViewVisible();
                    }
                }
            }, 10);

            SyncMgr.getInstance().m_bCanSendSync = true; // 允许发送同步
            return ;
        }

        PermissionUtil.checkMicPermission(false);

        // Status flags 512, plus 8192 on pads, are enabled for this user before the join is
        // completed.
        int nStatus = 512;
        if(VPUtils.isPadDevice())
            nStatus |= 8192;

        UserStatusMgr.getInstance().enableMyStatus(nStatus);
        // joinMeetingComplete receives true on relogins.
        m_Room.joinMeetingComplete(!m_bIsFirstLogin);

        if(VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
            VPAgentMeetingMgr.getInstance().onLoginOK(true);

        // In big or large meeting modes, the user list comes from the server: managers and
        // assisters fetch all users, others only the next page.
        if (!MeetingMgr.getInstance().isNormalMeetingMode())
        {
            if(UserMgr.getInstance().isManagerOrAssister())
                UserMgr.getInstance().searchAllUserFromServer();
            else
                UserMgr.getInstance().searchNextPageUserFromServer();
        }

        // Starts with speaking denied for this user; afterPermissionCheck may later allow it.
        AudioMgr.getInstance().denySpeak(MeetingMgr.myUserID());

        // Temp files are cleaned on the first join only, with a separate variant for TV devices.
        if (m_bIsFirstLogin)
        {
            if(VPUtils.isTVDevice())
                iMeetingApp.getInstance().cleanTmpFilesOnTV();
            else
                iMeetingApp.getInstance().cleanAllTmpFilesPost();
        }

        {
            // 通知上层登录成功
            IMainActivity imMainActivity = iMeetingApp.getInstance().getIMainActivity();
            if (imMainActivity != null)
            {
                Handler loginResultHandler = imMainActivity.getLoginResultHandler();
                if (loginResultHandler != null)
                    loginResultHandler.sendMessage(loginResultHandler.obtainMessage(0, MESSAGE_LOGIN_OK, 0));
            }
        }

        // Any of the low three bits in the join result's intParam2 clears chat before ChatMgr's
        // onLoginOK runs; an intParam2 of 6 clears it, 8 does not.
        if (((m_RetInfoData.intParam2 & 0x01) == 0x01) ||
                ((m_RetInfoData.intParam2 & 0x02) == 0x02) ||
                ((m_RetInfoData.intParam2 & 0x04) == 0x04))
        {
            ChatMgr.getInstance().clearAll();	//重连需要重置聊天
        }

        GiftMgr.getInstance().onLoginOK();
        ChatMgr.getInstance().onLoginOK();
        AskQuestionMgr.getInstance().onLoginOK();
        SelectAttendeeMgr.getInstance().onLoginOK();

        OpenLocalFileMgr.getInstance().onLoginOK();

        // 如果是管理员，加入就同步点名状态
        if(UserMgr.getInstance().isManagerOrAssister())
        {
            RollCallMgr.getInstance().onLoginOK();
        }

        // Applies the room's stored window states locally; the sync flag that allows sending is
        // set further below.
        syncAllFromNet(); // 初始化从会议室数据同步到自己

        // First join only: upload system info, start the roster download for managers, and switch
        // to public chat when ((UI type or client type is 2) and attendees hold default privilege
        // 1) or this user has role 64.
        if (m_bIsFirstLogin)
        {
            sendSystemInfo();
            VPLog.logI("SendSystemInto");

            // 班排名只对老师端才请求
            if (UserMgr.getInstance().isManagerOrAssister())
            {
                UserRosterMgr.getInstance().startDownload();
            }

            if (((GlobalSetting.getInstance().m_nUIType == 2) || (GlobalSetting.getInstance().m_clientType == 2)) && PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(1)
                || UserMgr.getInstance().userHaveRole((short)64))
            {
                ChatMgr.getInstance().switchToPublicChat();  //切换到公聊
            }
        }

        IRoom.ServerConnInfo connInfo = new IRoom.ServerConnInfo();
        m_Room.getServerConnInfo(connInfo);

        if(!VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) // 副屏摄像头不连接共享桌面
        {
            // 初始化遥控器服务连接
            NetObjClientImpl.getInstance().init(MeetingMgr.myUserID(), MeetingMgr.myWebUserID(),
                    MeetingMgr.meetingID(), connInfo.m_strServerAddr,
                    9990);
        }

        DocManger.getInstance().onLoginOK();
        CTestMgr.getInstance().onLoginOK();
        VoteMgr.getInstance().onLoginOK();

        VideoMgr.getInstance().onLoginOK();
        AudioMgr.getInstance().onLoginOK();

        // The keepalive watchdog restarts now that the session is live.
        m_dwLastKeepliveTick = 1;

        iMeetingApp.getInstance().checkAvailableDiskSize();

        // Runs one second later. If A/V must be disabled, the camera and mic checks are turned
        // off. Otherwise, on Android M or later, audio and then camera permission are requested in
        // turn and afterPermissionCheck runs from the camera answer. When A/V is disabled or
        // before Android M, it runs directly with null arrays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                //判断是否禁用音视频权限
                boolean bDisableAV = UserMgr.getInstance().isNeedDisableAV();
                if(bDisableAV)
                {
                    PermissionUtil.setNotAllowCheckCameraAndMicPermission_And_DisableThem();
                }

                //判断和申请打开麦克风、摄像头权限
                if (PermissionUtil.isAndroidMOrLater() && (!bDisableAV))
                {
                    PermissionUtil.requestOnePermission(iMeetingApp.getInstance().m_pCurrentActivity, 123, "VP.permission.AUDIO", "", new PermissionUtil.PermissionCallBack()
                    {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
                        {
                            PermissionUtil.requestOnePermission(iMeetingApp.getInstance().m_pCurrentActivity, 123, "VP.permission.CAMERA", "", new PermissionUtil.PermissionCallBack() {
                                @Override
                                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
                                {
                                    PermissionUtil.checkMicPermission(true);
                                    // AudioMgr's onLoginOK is called a second time, after the
                                    // permission answers.
                                    AudioMgr.getInstance().onLoginOK();

                                    afterPermissionCheck(requestCode, permissions, grantResults);
                                    if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
                                    {
                                        VPAgentMeetingMgr.getInstance().checkiCameraVideoStatus();
                                    }
                                }
                            });
                        }
                    });
                }
                else
                {
                    afterPermissionCheck(0, null, null);
                    if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
                    {
                        VPAgentMeetingMgr.getInstance().checkiCameraVideoStatus();
                    }
                }
            }
        }, 1000);

        // Applies the low-flow engine mode and shows a tip while it is on.
        if (VideoMgr.getInstance().getLowFlow())
        {
            VideoMgr.getInstance().setAVEngineLowFlowMode(true);
            iMeetingApp.getInstance().showAppTips("当前处于省流模式");
        }
        else
        {
            VideoMgr.getInstance().setAVEngineLowFlowMode(false);
        }

        // Sync sending, turned off by relogin, is switched back on only after syncAllFromNet has
        // run above.
        SyncMgr.getInstance().m_bCanSendSync = true; // 允许发送同步

        // Teacher clients push document and video state 2 s after login.
        if (iMeetingApp.getInstance().isTeacherUseCase())
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    MeetingMgr.getInstance().syncAllToNet();
                }
            }, 2000);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (iMeetingApp.getInstance().getIMainActivity() != null) {
                    iMeetingApp.getInstance().getIMainActivity().checkUserListViewVisible();
                }
            }
        }, 10);

        // The desktop capture login starts only on the first join, and only when DesktopShareMgr
        // allows capture.
        if (m_bIsFirstLogin)
        {
            if (DesktopShareMgr.getInstance().enableStartDesktopCapture())
            {
                DSMeetingMgr.getInstance().loginAsync(null);	//开始采集共享桌面
            }
        }
    }
    // end of onLoginOK

    public boolean checkEnableVideoInstall()
    {
        // Status 4 is enabled, and true returned, only for a non-helper-camera client with camera
        // permission; otherwise status 4 is disabled and false returned.
        boolean bEnable = true;
        // 副摄像头不启用视频
        if (!VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() && PermissionUtil.getCameraPermissionResult())
            UserStatusMgr.getInstance().enableMyStatus(4);
        else {
            UserStatusMgr.getInstance().disableMyStatus(4);
            bEnable = false;
        }
        return bEnable;
    }

    /**
     * Runs after the permission requests, or directly with null arrays. It refreshes camera state,
     * starts video, shows permission warnings, and then reacts in the two loops below only when
     * real request results are passed.
     */
    private void afterPermissionCheck(int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionUtil.checkCameraPermission();
        UserStatusMgr.getInstance().disableMyStatus(2);
        VideoMgr.getInstance().onLoginOKDelay();
        checkEnableVideoInstall();
        VPAgentMeetingMgr.getInstance().checkEnableVideoInstall();
        VideoMgr.getInstance().onLoginOKOpenCameraAuto();

        if (iMeetingApp.getInstance().getMainActivity() != null)
        {
            BaseActivity activity = iMeetingApp.getInstance().getMainActivity();
            // Compares the exact class, so subclasses of these activities are not handled here.
            Class activityClass = activity.getClass();
            if (activityClass == MainActivityTeacherHD.class) {
                MainActivityTeacherHD mainActivityTeacherHD = (MainActivityTeacherHD)activity;
                mainActivityTeacherHD.checkCameraAndMicPermission();
            } else if (activityClass == MainActivityTeacher.class) {
                MainActivityTeacher mainActivityTeacher = (MainActivityTeacher)activity;
                mainActivityTeacher.checkCameraAndMicPermission();
            }
        }

        // 如果使用的不是TV设备
        if (!VPUtils.isTVDevice()) {
            // 是遥控器
            if (iMeetingApp.getInstance().isAssistantMode()) {
                // 判断摄像头权限是否获取
                if (!PermissionUtil.getCameraPermissionResult()) {
                    iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
                }
            } else {
                // Full clients warn about a missing camera or mic permission only in the teacher
                // use case.
                if (PermissionUtil.getCameraPermissionResult()==false || PermissionUtil.getMicPermissionResult()==false) {
                    if (iMeetingApp.getInstance().isTeacherUseCase()) {
                        iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的麦克风和摄像头权限。");
                    }
                }
            }

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // 没有读写存储权限，则提示授权
                    if (!PermissionUtil.checkSDStoragePermission()) {
                        iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的读写存储权限，以便查看课件内容。");
                    }
                }
            }, 1000);
        }

        // 如果获得了存储权限，则重置日志
        if(permissions!=null&&grantResults!=null) {
            // Any granted storage permission in the results resets the log. The document view is
            // redrawn whenever result arrays are present.
            int nWriteSDCardOp = -1;
            for(int i=0; i<permissions.length; i++) {
                String szPermission = permissions[i];
                int dwResult = grantResults[i];
                if(szPermission!=null&&(szPermission.compareToIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")==0 || szPermission.compareToIgnoreCase("android.permission.READ_EXTERNAL_STORAGE")==0)) {
                    if(dwResult==PackageManager.PERMISSION_GRANTED) {
                        nWriteSDCardOp = 1;
                    }
                }
            }
            if(nWriteSDCardOp!=-1) {
                VPLog.reset();
            }

            if (iMeetingApp.getInstance().getIMainActivity() != null && iMeetingApp.getInstance().getIMainActivity().getDocViewController() != null) {
                iMeetingApp.getInstance().getIMainActivity().getDocViewController().invalidateDocView();
            }
        }

        if (permissions != null && grantResults != null)
        {
            // Any granted audio or camera permission schedules, 1 s later, an AV engine reinit, a
            // camera check and an audio render start; speaking is allowed when status 1 is set and
            // mic permission holds.
            int nOp = -1;
            for (int i = 0; i < permissions.length; ++i)
            {
                String szPermission = permissions[i];
                int dwResult = grantResults[i];

                if (szPermission != null && ((szPermission.compareToIgnoreCase("android.permission.RECORD_AUDIO") == 0)
                        || (szPermission.compareToIgnoreCase("android.permission.CAMERA") == 0)))
                {
                    if (dwResult == PackageManager.PERMISSION_GRANTED)
                    {
                        nOp = 1;
                    }
                }
            }
            if (nOp != -1)
            {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MeetingMgr.getInstance().m_Room.initAVEngine();
                        // 获取麦克风或摄像头权限后，重新检测是否有摄像头
                        IMainActivity mainActivity = iMeetingApp.getInstance().getIMainActivity();
                        if (mainActivity != null) {
                            VideoViewController videoViewController = mainActivity.getVideoViewController();
                            if (videoViewController != null)
                            {
                                videoViewController.checkHasCamera();
                            }
                        }
                        MeetingMgr.getInstance().m_avEngine.StartAudioRender();

                        if(UserStatusMgr.getInstance().hasUserStatus(1)&&PermissionUtil.getMicPermissionResult())
                        {
                            // 有发言状态且有麦克风权限时允许发言
                            MeetingMgr.getInstance().m_Room.allowSpeak(MeetingMgr.myUserID());
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Gathers memory, CPU, OS, screen and disk details into a ComputerInfoPDU of string
     * properties; onLoginOK sends it on the first join. Keys with no value on Android are still
     * sent as empty strings.
     */
    private void sendSystemInfo()
    {
        ComputerInfoPDU pdu = new ComputerInfoPDU();
        pdu.dwUserID = myUserID();
        pdu.ullWebUserID = myWebUserID();

        String strKey = "";
        String strValue = "";

        // memory info
        List<String> nameList = VPUtils.getMemoryInfo();
        strKey = "MEMORY_TOTAL(MB)";

        // Takes the second word of the first memory line and divides it by 1024, so 3981312
        // becomes 3888. With fewer than two lines the value stays empty.
        if (nameList.size() >= 2)
        {
            String tmp = TfxStr.tfxGetWord(nameList.get(0), 2);
            int nSize = Integer.valueOf(tmp) / (1024);
            strValue = String.format("%d", nSize);
        }
        pdu.AddProp(strKey, strValue);
        VPLog.logI("MEMORY_TOTAL:%s", strValue);

        strKey = "MEMORY_AVAIL(MB)";

        // strValue is reused, so with too few lines this key is sent empty too.
        if (nameList.size() >= 2)
        {
            String tmp = TfxStr.tfxGetWord(nameList.get(1), 2);
            int nSize = Integer.valueOf(tmp) / (1024);
            strValue = String.format("%d", nSize);
        }
        pdu.AddProp(strKey, strValue);
        VPLog.logI("MEMORY_AVAIL:%s", strValue);

        String[] strCpuInfos = VPUtils.getCpuInfo();
        // cpu info
        {
            // cpu core info
            int nCoreNum = VPUtils.getNumCores();
            String strMaxCpuFreq = VPUtils.getMaxCpuFreq();
            // Maximum frequency divided by 1024 with integer division; 2016000 gives 1968.
            int nFrequence = Integer.valueOf(strMaxCpuFreq)/1024;

            strKey = "CPU_CORE_INFO";
            strValue = String.format("core *%d，freq %dMHZ", nCoreNum, nFrequence);
            pdu.AddProp(strKey, strValue);
            VPLog.logI("CPU_CORE_INFO:%s", strValue);

            strKey = "CPU_VENDOR";
            strValue = "";
            pdu.AddProp(strKey, strValue);

            strKey = "CPU_IDENTIFIER";
            strValue = "";
            pdu.AddProp(strKey, strValue);

            strKey = "CPU_NAME";
            // Uses the first element of getCpuInfo; an empty array would throw
            // ArrayIndexOutOfBoundsException.
            strValue = strCpuInfos[0];
            pdu.AddProp(strKey, strValue);
            VPLog.logI("CPU_NAME:%s", strValue);
        }

        // os info
        {

            strKey = "OS_INFO";
            String[] strInfo = VPUtils.getVersion();
            // Formatted from version fields 2, 3, 1 and 0 in the shape a[b] c(d).
            strValue = String.format("%s[%s] %s(%s)", strInfo[2], strInfo[3], strInfo[1], strInfo[0]);
            pdu.AddProp(strKey, strValue);
            VPLog.logI("OS_INFO:%s", strValue);
        }

        // user memory
        {
            strKey = "MEMORY_PROCESS_USED(MB)";
            strValue = "";
            pdu.AddProp(strKey, strValue);
        }

        // 获取屏幕分辨率。
        BaseActivity activity = iMeetingApp.getInstance().m_pCurrentActivity;
        // The screen size is sent only when there is a current activity.
        if (activity != null)
        {
            int[] reso = VPUtils.getRealScreenSize(activity);
            strKey = "DISPLAY_RESO";
            boolean hasNotch = ScreenUtils.hasNotchScreen(activity);
            strValue = String.format("%d*%d hasNotch=%b", reso[0], reso[1], hasNotch);
            pdu.AddProp(strKey, strValue);
            VPLog.logI("DISPLAY_RESO:%s", strValue);
        }

        // IE或其他浏览器版本信息
        {
            strKey = "IE_VERSION";
            strValue = "";
            pdu.AddProp(strKey, strValue);
        }

        long sizes[] = VPUtils.getSDCardMemory();

        // Disk info
        {
            strKey = "DISK_INFO";
            // Disk sizes are whole multiples of VPUtils.GBYTES, truncated by integer division.
            strValue = String.format("%d", sizes[0] / VPUtils.GBYTES);
            pdu.AddProp(strKey, strValue);
            VPLog.logI("DISK_INFO:%s", strValue);
        }

        // Disk available info
        {
            strKey = "DISK_AVAIL";
            strValue = String.format("%d", sizes[1] / VPUtils.GBYTES);
            pdu.AddProp(strKey, strValue);
            VPLog.logI("DISK_AVAIL:%s", strValue);
        }

        // Office version
        {
            strKey = "OFFICE_VERSION";
            strValue = "";
            pdu.AddProp(strKey, strValue);
        }

        m_Room.sendPDU2(pdu);
    }

    /**
     * Requests meeting info from PrivilegeMgr and starts SyncMgr's data sync.
     */
    public void appModuleAddMyself (int moduleid)
    {
        PrivilegeMgr.getInstance().requestMeetingInfo();

        //开启与会议其它组件间的数据同步
        SyncMgr.getInstance().startInital();
    }
    public boolean isMeetingLogined() {
        return m_bIsMeetingLogined;
    }
    public long getLastMeetingLoginedTime() {
        return m_ullLastMeetingLoginedTime;
    }

    // 从本地Login.txt读取登录信息
    public boolean loadLoginInfoFromSDFile()
    {
        ClassSwitchMgr.getInstance().cleanParamMap();

        File file = new File(VPUtils.getVPLocalDir("") + "Login.txt");
        // A missing file clears the Login.txt flag and returns false.
        if (!file.isFile() || !file.exists())
        {
            GlobalSetting.getInstance().m_bHasLoginDotTXTFile = false;
            return false;
        }

        try
        {
            GlobalSetting.getInstance().myInit();

            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            try
            {
                // 第一行不使用
                br.readLine();

                // 服务器地址
                String line = br.readLine();
                if (line == null)
                    return false;
                m_ServerDomainOrIP = line.trim();

                // 昵称
                line = br.readLine();
                if (line == null)
                    return false;
                m_MyNickName = line.trim();

                // WebUserID
                line = br.readLine();
                if (line == null)
                    return false;
                // Long.decode accepts hex with 0x or #, and octal with a leading 0; the line is
                // not trimmed first, so surrounding spaces make it throw NumberFormatException.
                m_MyWebUserID = Long.decode(line);

                // 会议ID
                line = br.readLine();
                if (line == null)
                    return false;
                m_MeetingID = Integer.decode(line);

                // 角色
                line = br.readLine();
                if (line == null)
                    return false;
                setMyRole(Short.decode(line));

                // Outside remote-control mode, roles other than 2 and 4 get a listen-only tip.
                if (m_MyRole != 2 && m_MyRole != 4 && !iMeetingApp.getInstance().isAssistantMode())
                {
                    iMeetingApp.getInstance().showAppTips("当前仅听课，需要上课请用电脑登录！");
                }

                // The file's role becomes the notify role, and any role but 4 logs in as 2. Role 4
                // stays 4 on a pad. On a phone it becomes a remote control: role 512, a suffixed
                // nickname and a web ID derived from the real one.
                m_NotifyWebRole = m_MyRole;
                if (m_NotifyWebRole != 4)
                {
                    setMyRole((short) 2);
                }

                iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
                if (m_NotifyWebRole == 4)
                {
                    if (VPUtils.isPadDevice())
                    {
                        setMyRole((short) 4);
                        iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
                    }
                    else
                    {
                        // 手机上作为遥控器登录
                        m_MyNickName = m_MyNickName + "的遥控器";
                        setMyRole((short) 512);
                        iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_ASSISTANT);
                        RemoteControlPadMgr.getInstance().setRealWebUserID(m_MyWebUserID);
                        m_MyWebUserID = RemoteControlPadMgr.createWebUserIDFromRealID(m_MyWebUserID);
                    }
                }
                else
                {
                    // A zero web ID is replaced by a generated one.
                    if (m_MyWebUserID == 0)
                    {
                        m_MyWebUserID = VPUtils.createWebUserID();
                    }
                    iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
                }

                // 客户端类型
                line = br.readLine();
                // The client type defaults to 1 when the line is absent.
                if (line == null)
                    GlobalSetting.getInstance().m_clientType = 1;
                else
                    GlobalSetting.getInstance().m_clientType = Integer.decode(line);

                // IntegrationEventInfoURL
                line = br.readLine();
                if (line == null)
                    GlobalSetting.getInstance().m_strIntegrationEventInfoURL = "";
                else
                    GlobalSetting.getInstance().m_strIntegrationEventInfoURL = line;

                // Test values: a fixed subject, random school and class labels, and a contact
                // string taken from the clock.
                m_MyMeetingSubject = "测试会议";

                // 测试用的学校、班级、联系方式
                Random random = new Random();
                GlobalSetting.getInstance().m_strUnitInfo = String.format("随机学校%d", Math.abs(random.nextInt()) % 3 + 1);
                GlobalSetting.getInstance().m_strClassInfo = String.format("随机班级%d", Math.abs(random.nextInt()) % 3 + 1);
                GlobalSetting.getInstance().m_strContactInfo = String.format("%d", VPUtils.timeGetTime64());

                // Crash reports go to the login server on port 8086.
                CrashHandler.getInstance().m_strServerURL = String.format("http://%s:8086/upload_file", m_ServerDomainOrIP);
                VPLog.logI("CrashUploadURL=%s.", CrashHandler.getInstance().m_strServerURL);

                // The times ID is fixed at 2 for file logins.
                m_TimesID = 2;
                DocUtil.Init();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                br.close();
                isr.close();
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Reached after a complete read or after one of the caught exceptions; in both cases the
        // flag is set and true returned.
        GlobalSetting.getInstance().m_bHasLoginDotTXTFile = true;
        return true;
    }

    // 从外部启动参数读取登录信息
    public boolean loadLoginInfoFromProperties()
    {
        // Loads every launch parameter through getStartParam, which prefers server-changed values.
        // Any exception, such as a non-numeric timesId or listenType, is caught, and false is
        // returned with the fields partly set.
        if (isMeetingDebugLoginMode())
            return false;

        try
        {
            GlobalSetting.getInstance().myInit();
            VPAgentMeetingMgr.getInstance().myInit();

            // Clears the cached schedule times so they are recomputed from the loaded values.
            m_MeetingStopTime = null;
            m_MeetingStartTime = null;

            m_ServerDomainOrIP = getStartParam("ServerIP");
            VPLog.logI("ServerIP=%s.", m_ServerDomainOrIP);
            m_MyNickName = getStartParam("NickName");
            VPLog.logI("NickName=%s.", m_MyNickName);
            m_MyMeetingSubject = getStartParam("Meeting-Subject");
            VPLog.logI("MeetingSubject=%s.", m_MyMeetingSubject);
            // userId is this login's web ID. WebUserID becomes the main web ID, which
            // fillLoginInfo sends for a helper camera with audio use.
            m_MyWebUserID = VPUtils.atolong(getStartParam("userId"));
            VPLog.logI("WebUserID=%d.", m_MyWebUserID);
            GlobalSetting.getInstance().m_ullMainWebID = VPUtils.atolong(getStartParam("WebUserID"));
            m_MeetingID = VPUtils.atouid(getStartParam("MeetId")).intValue();
            VPLog.logI("MeetingID=%d.", m_MeetingID);
            m_TimesID = Short.valueOf(getStartParam(TIMESID)).shortValue();
            VPLog.logI("TimesID=%d.", m_TimesID);

            // 根据听课类型确定角色
            Short listenType = Short.valueOf(getStartParam("listenType"));
            // Maps listenType to an initial role: 0 to 2, -1 to 8, -2 to 4 (or remote control 512
            // when the call type is rcp), -3 to 64, -4 to 128, -5 to 1024. A listenType of 1 gives
            // 512 only for a helper camera, whose nickname loses its _Helper suffix and gains
            // another. Other cases keep the previous role.
            if (listenType == 1)
            {
                if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
                {
                    setMyRole((short) 512);
                    int nPos = m_MyNickName.lastIndexOf("_Helper");
                    if (nPos > -1)
                    {
                        m_MyNickName = m_MyNickName.substring(0, nPos);
                    }
                    m_MyNickName = m_MyNickName + " 副屏";
                }
            }
            else if (listenType == 0)
            {
                setMyRole((short) 2);
            }
            else if (listenType == -1)
            {
                setMyRole((short) 8);
            }
            else if (listenType == -2)
            {
                if (VPWebLoginMgr.getInstance().getMiscInfoCallType().equals("rcp"))
                {
                    m_MyNickName = m_MyNickName + "的遥控器";
                    setMyRole((short) 512);
                    iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_ASSISTANT);
                    RemoteControlPadMgr.getInstance().setRealWebUserID(m_MyWebUserID);
                    m_MyWebUserID = RemoteControlPadMgr.createWebUserIDFromRealID(m_MyWebUserID);
                }
                else
                {
                    setMyRole((short) 4);
                }
            }
            else if (listenType == -3)
            {
                setMyRole((short) 64);
            }
            else if (listenType == -4)
            {
                setMyRole((short) 128);
            }
            else if (listenType == -5)
            {
                setMyRole((short) 1024);
            }

            if (m_MyRole != 2 && m_MyRole != 4 && !iMeetingApp.getInstance().isAssistantMode())
            {
                iMeetingApp.getInstance().showAppTips("当前仅听课，需要其他功能请用电脑登录！");
            }
            VPLog.logI("listenType=%d,InitialRole=%d,m_MyNickName=%s.", listenType, m_MyRole, m_MyNickName);

            // The initial role becomes the notify role and is then normalised. 128 and 8 become
            // 64. A full client with any role other than 4, 64 or 2 logs in as 2, while assistant
            // mode or a helper camera is forced to 512. Example: listenType -5 logs in as 2 and
            // reports 1024 in the join PDU.
            m_NotifyWebRole = m_MyRole;
            if (m_MyRole == 128 || m_MyRole == 8)
            {
                m_MyRole = 64;
            }

            if (!iMeetingApp.getInstance().isAssistantMode() && !VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
            {
                if (m_MyRole != 4 && m_MyRole != 64 && m_MyRole != 2)
                {
                    setMyRole((short) 2);
                }
            }
            else
            {
                setMyRole((short) 512);
            }

            String strValue;

            strValue = getStartParam("StuSchool");
            VPLog.logI("StuSchool=%s.", strValue);
            // Throughout, an empty value or the literal text null counts as absent. Absent values
            // either keep the GlobalSetting value set by myInit or get an explicit default in the
            // else branch.
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strUnitInfo = strValue;

            strValue = getStartParam("StuClass");
            VPLog.logI("StuClass=%s.", strValue);
            // Class and phone values are copied as given, even when empty.
            GlobalSetting.getInstance().m_strClassInfo = strValue;

            strValue = getStartParam("StuClass2");
            VPLog.logI("StuClass2=%s.", strValue);
            GlobalSetting.getInstance().m_strClassInfo2 = strValue;

            strValue = getStartParam("ChatClass");
            VPLog.logI("ChatClass=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_nChatClass = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_nChatClass = 0;

            strValue = getStartParam("AllowOpenSelfAV");
            VPLog.logI("AllowOpenSelfAV=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_dwAllowOpenSelfAV = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_dwAllowOpenSelfAV = 0;

            strValue = getStartParam("AutoOpenMic");
            VPLog.logI("AutoOpenMic=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bAutoOpenMic = VPUtils.atouid(strValue).intValue() != 0;
            else
                GlobalSetting.getInstance().m_bAutoOpenMic = false;

            strValue = getStartParam("RandomLogin");
            VPLog.logI("RandomLogin=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bRandomLogin = VPUtils.atouid(strValue).intValue() != 0;
            else
                GlobalSetting.getInstance().m_bRandomLogin = false;

            strValue = getStartParam("StuPhone");
            VPLog.logI("StuPhone=%s.", strValue);
            GlobalSetting.getInstance().m_strContactInfo = strValue;

            CrashHandler.getInstance().m_strServerURL = String.format("http://%s:8086/upload_file", m_ServerDomainOrIP);
            VPLog.logI("CrashUploadURL=%s.", CrashHandler.getInstance().m_strServerURL);

            strValue = getStartParam(EASTIMATE_TIME);
            VPLog.logI("EastimateTime=%s.", strValue);
            m_EastimateTime = VPUtils.atouid(strValue);

            // Meeting-AddTime defaults to 0.
            strValue = getStartParam(MEETING_ADDTIME, "0");
            VPLog.logI("Meeting-AddTime=%s.", strValue);
            m_MeetingAddTime = VPUtils.atouid(strValue);

            strValue = getStartParam("Meeting-Subject");
            VPLog.logI("Meeting-Subject=%s.", strValue);
            if (!strValue.isEmpty())
                GlobalSetting.getInstance().m_strMeetingName = strValue;

            strValue = getStartParam("ProjectName");
            VPLog.logI("ProjectName=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strProjectName = strValue;

            strValue = getStartParam("ShowUserCount");
            VPLog.logI("ShowUserCount=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bShowUserCount = VPUtils.atouid(strValue);

            strValue = getStartParam("SnapUploadURL");
            VPLog.logI("SnapUploadURL=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strSnapUploadURL = strValue;

            strValue = getStartParam("SmsTempletURL");
            VPLog.logI("SmsTempletURL=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strSMSTempletURL = strValue;

            strValue = getStartParam("UserRosterURL");
            VPLog.logI("UserRosterURL=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strUserRosterURL = strValue;

            strValue = getStartParam("signupCount");
            VPLog.logI("signupCount=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_dwStudentNumber = VPUtils.atouid(strValue);

            strValue = getStartParam("EvaluateURL");
            VPLog.logI("EvaluateURL=%s.", strValue);
            // The evaluation URL is kept only for role 2.
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null") && m_MyRole == 2)
                GlobalSetting.getInstance().m_strEvaluateURL = strValue;
            else
                GlobalSetting.getInstance().m_strEvaluateURL = "";

            strValue = getStartParam("ClassMarkURL");
            VPLog.logI("ClassMarkURL=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strClassMarkURL = strValue;

            strValue = getStartParam("DocURL");
            VPLog.logI("DocURL=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strDocURL = strValue;

            strValue = getStartParam("InviteCode");
            VPLog.logI("InviteCode=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                m_InviteCode = strValue;
            else
                m_InviteCode = "";

            strValue = getStartParam("GiftURL");
            VPLog.logI("GiftURL=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                // 保证URL以?或&结尾，便于追加参数
                int nPos = strValue.lastIndexOf('?');
                if (nPos == -1)
                    strValue = strValue + "?";
                else if (nPos != strValue.length() - 1 && strValue.lastIndexOf('&') != strValue.length() - 1)
                    strValue = strValue + "&";
                GlobalSetting.getInstance().m_strGiftURL = strValue;
            }

            strValue = getStartParam("GiftToken");
            // Token and key values are logged only as ***.
            VPLog.logI("GiftToken=%s.", strValue.isEmpty() ? "" : "***");
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strGiftToken = strValue;

            strValue = getStartParam("UIType");
            VPLog.logI("UIType=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                GlobalSetting.getInstance().m_nUIType = VPUtils.atouid(strValue);
                // A UI type outside 1 to 4 falls back to 1.
                if (GlobalSetting.getInstance().m_nUIType < 1 || GlobalSetting.getInstance().m_nUIType >= 5)
                    GlobalSetting.getInstance().m_nUIType = 1;
            }
            else
                GlobalSetting.getInstance().m_nUIType = 1;

            strValue = getStartParam("TVUIMode");
            VPLog.logI("TVUIMode=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                GlobalSetting.getInstance().m_nTVUIMode = VPUtils.atouid(strValue);
                // A TV UI mode other than 1 or 2 falls back to 1.
                if (GlobalSetting.getInstance().m_nTVUIMode != 1 && GlobalSetting.getInstance().m_nTVUIMode != 2)
                    GlobalSetting.getInstance().m_nTVUIMode = 1;
            }
            else
                GlobalSetting.getInstance().m_nTVUIMode = 1;

            strValue = getStartParam("UIAIRec");
            VPLog.logI("UIAIRec=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_nUIAIRec = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_nUIAIRec = 0;

            strValue = getStartParam("ClassAutoLock");
            VPLog.logI("ClassAutoLock=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_dwClassAutoLock = VPUtils.atouid(strValue);

            // The same ShowUserCount key has already filled m_bShowUserCount above.
            strValue = getStartParam("ShowUserCount");
            VPLog.logI("ShowUserCount=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_dwShowUserCount = VPUtils.atouid(strValue);

            strValue = getStartParam("ShowUserList");
            VPLog.logI("ShowUserList=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bShowUserList = VPUtils.atouid(strValue).intValue() != 0;
            else
                GlobalSetting.getInstance().m_bShowUserList = true;

            strValue = getStartParam("ProxyAllocType");
            VPLog.logI("ProxyAllocType=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_nProxyAllocType = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_nProxyAllocType = 0;

            strValue = getStartParam("SensitiveWordsURL");
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strSensitiveWordsURL = strValue;

            strValue = getStartParam("DisableLowFlow");
            VPLog.logI("DisableLowFlow=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bDisableLowFlow = VPUtils.atouid(strValue).intValue() != 0;
            else
                GlobalSetting.getInstance().m_bDisableLowFlow = false;

            strValue = getStartParam("BBCameraDebug");
            VPLog.logI("BBCameraDebug=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bBBCameraDebug = VPUtils.atouid(strValue).intValue() != 0;
            else
                GlobalSetting.getInstance().m_bBBCameraDebug = false;

            strValue = getStartParam("VideoFps");
            VPLog.logI("VideoFps=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                // 帧率限制在15~30之间
                GlobalSetting.getInstance().m_nVideoFps = VPUtils.atouid(strValue);
                // Examples: 10 becomes 15, 60 becomes 30, and an absent value gives 20.
                if (GlobalSetting.getInstance().m_nVideoFps > 30)
                    GlobalSetting.getInstance().m_nVideoFps = 30;
                else if (GlobalSetting.getInstance().m_nVideoFps < 15)
                    GlobalSetting.getInstance().m_nVideoFps = 15;
            }
            else
                GlobalSetting.getInstance().m_nVideoFps = 20;

            strValue = getStartParam("AudioUse");
            VPLog.logI("AudioUse=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bAudioUse = VPUtils.atouid(strValue).intValue() != 0;
            else
                GlobalSetting.getInstance().m_bAudioUse = false;

            strValue = getStartParam("DocHighSpeed");
            VPLog.logI("DocHighSpeed=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bDocHighSpeed = VPUtils.atouid(strValue).intValue() != 0;
            else
                GlobalSetting.getInstance().m_bDocHighSpeed = false;

            strValue = getStartParam("STick");
            VPLog.logI("STick=%s.", strValue.isEmpty() ? "" : "***");
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strSTick = strValue;
            else
                GlobalSetting.getInstance().m_strSTick = "";

            strValue = getStartParam("SKey");
            VPLog.logI("SKey=%s.", strValue.isEmpty() ? "" : "***");
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strSKey = strValue;
            else
                GlobalSetting.getInstance().m_strSKey = "";

            strValue = getStartParam("VideoHDMode");
            VPLog.logI("VideoHDMode=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                int nMode = VPUtils.atouid(strValue);
                // A mode outside 1 to 2 falls back to 1.
                GlobalSetting.getInstance().m_nVideoHDMode = (nMode < 1 || nMode > 2) ? 1 : nMode;
            }
            else
                GlobalSetting.getInstance().m_nVideoHDMode = 1;

            strValue = getStartParam("VideoQualityLevel");
            VPLog.logI("VideoQualityLevel=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                int nLevel = VPUtils.atouid(strValue);
                // Levels outside VQL_NODEF..VQL_EXTRAHIGH become VQL_NODEF, which counts as high
                // quality, as do VQL_HIGH and above; an absent value also means high.
                if (nLevel < VideoMgr.VQL_NODEF || nLevel > VideoMgr.VQL_EXTRAHIGH)
                    nLevel = VideoMgr.VQL_NODEF;
                GlobalSetting.getInstance().m_bHighVideoQuality = (nLevel >= VideoMgr.VQL_HIGH || nLevel == VideoMgr.VQL_NODEF);
            }
            else
                GlobalSetting.getInstance().m_bHighVideoQuality = true;

            strValue = getStartParam("VideoVerifyInterval");
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_dwVideoVerifyInterval = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_dwVideoVerifyInterval = 0;

            strValue = getStartParam("IntegrationEventInfoURL");
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strIntegrationEventInfoURL = strValue;

            strValue = getStartParam("CCStudy");
            VPLog.logI("CCStudy=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_nCCStudyMode = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_nCCStudyMode = 0;

            strValue = getStartParam("MaxOpenAudio");
            VPLog.logI("MaxOpenAudio=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                // The speaker limit is capped at 12 here; login and relogin cap it at 6 against
                // older rooms.
                GlobalSetting.getInstance().m_nMaxSpeakerMan = VPUtils.atouid(strValue);
                if (GlobalSetting.getInstance().m_nMaxSpeakerMan > 12)
                    GlobalSetting.getInstance().m_nMaxSpeakerMan = 12;
            }

            strValue = getStartParam("MaxOpenVideo");
            VPLog.logI("MaxOpenVideo=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                GlobalSetting.getInstance().m_nMaxOpenSendVideoNum = VPUtils.atouid(strValue);
                // 0 or any value above 9 becomes 9.
                if (GlobalSetting.getInstance().m_nMaxOpenSendVideoNum == 0
                        || GlobalSetting.getInstance().m_nMaxOpenSendVideoNum > 9)
                    GlobalSetting.getInstance().m_nMaxOpenSendVideoNum = 9;
            }

            strValue = getStartParam("ClassBeginOverEnable");
            VPLog.logI("ClassBeginOverEnable=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strClassBeginOverEnable = strValue;
            else
                GlobalSetting.getInstance().m_strClassBeginOverEnable = "";

            strValue = getStartParam("ClassTestPublishRank");
            VPLog.logI("ClassTestPublishRank=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strClassTestPublishRank = strValue;
            else
                GlobalSetting.getInstance().m_strClassTestPublishRank = "";

            // UI type 4 forces CCStudy mode 1, overriding the CCStudy value read above, so this
            // must stay after that read.
            if (GlobalSetting.getInstance().m_nUIType == 4)
                GlobalSetting.getInstance().m_nCCStudyMode = 1;

            strValue = getStartParam("VCtrl");
            VPLog.logI("VCtrl=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_nVCtrl = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_nVCtrl = 0;

            strValue = getStartParam("VideoNeedPermit");
            VPLog.logI("VideoNeedPermit=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_dwVideoNeedPermit = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_dwVideoNeedPermit = 0;

            strValue = getStartParam(ALLOWHLS);
            VPLog.logI("AllowHLS=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_dwAllowHLS = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_dwAllowHLS = 0;
            // 只允许0~3
            if (GlobalSetting.getInstance().m_dwAllowHLS != 0 && GlobalSetting.getInstance().m_dwAllowHLS != 1
                    && GlobalSetting.getInstance().m_dwAllowHLS != 2 && GlobalSetting.getInstance().m_dwAllowHLS != 3)
                GlobalSetting.getInstance().m_dwAllowHLS = 0;

            strValue = getStartParam("GreenScreenURL");
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_strGreenScreenURL = strValue;

            strValue = getStartParam("StuVirtualBKG");
            // The virtual background setting defaults to 2 when absent.
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_nStuVirtualBKG = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_nStuVirtualBKG = 2;

            strValue = getStartParam("H5PPTUseServer");
            VPLog.logI("H5PPTUseServer=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_bH5PPTUseServer = VPUtils.atouid(strValue).intValue() != 0;

            strValue = getStartParam("DenyChatRecall");
            VPLog.logI("DenyChatRecall=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
                GlobalSetting.getInstance().m_nDenyChatRecall = VPUtils.atouid(strValue);
            else
                GlobalSetting.getInstance().m_nDenyChatRecall = 0;

            strValue = getStartParam("ClientType");
            VPLog.logI("ClientType=%s.", strValue);
            if (!strValue.equals("") && !strValue.equalsIgnoreCase("null"))
            {
                GlobalSetting.getInstance().m_clientType = VPUtils.atouid(strValue);
                // A client type other than 1 or 2 falls back to 1.
                if (GlobalSetting.getInstance().m_clientType != 1 && GlobalSetting.getInstance().m_clientType != 2)
                    GlobalSetting.getInstance().m_clientType = 1;
            }
            else
                GlobalSetting.getInstance().m_clientType = 1;

            ClientComponentSetMgr.getInstance().myInit();
            DocUtil.Init();
            return true;
        }
        catch (Exception e)
        {
            VPLog.logW("loadLoginInfoFromProperties err");
            return false;
        }
    }

    //--------------------------------------------------------------------------------
    //
    //	处理数据
    //

    public void syncDataViewFromNet (RemoteDocument dview)
    {
        // found is a one-element out parameter in which getWindowStatus reports whether the window
        // state exists.
        boolean found[] = new boolean[1];
        int status;

        // Re-applies the stored MeetingBar state when there is one.
        status = SyncMgr.getInstance().getWindowStatus("MeetingBar", found);
        if(found[0] == true)
        {
            SyncMgr.getInstance().fireOnSetWindowStatus("MeetingBar", status);
        }

        // With a document view passed in, D-DOC is forced to status 0; otherwise its stored state
        // is re-applied when present.
        if(dview != null)
        {
            status = 0;
            SyncMgr.getInstance().fireOnSetWindowStatus("D-DOC", status);
        }
        else
        {
            status = SyncMgr.getInstance().getWindowStatus("D-DOC", found);
            if(found[0] == true)
            {
                SyncMgr.getInstance().fireOnSetWindowStatus("D-DOC", status);
            }
        }

        status = SyncMgr.getInstance().getWindowStatus("D-FBAR", found);
        // A missing D-FBAR state gets a default, 32887 for client type 2 and 32872 otherwise; the
        // status is fired in both cases.
        if(found[0] == false)
        {
            status = 32872;
            if(GlobalSetting.getInstance().m_clientType == 2) {
                status = 32887;
            }
        }

        SyncMgr.getInstance().fireOnSetWindowStatus("D-FBAR", status);

        // D_FSCN is fired with whatever getWindowStatus returns, found or not.
        status = SyncMgr.getInstance().getWindowStatus("D_FSCN", found);
        SyncMgr.getInstance().fireOnSetWindowStatus("D_FSCN", status);

        DocManger.getInstance().syncFromNet();
    }

    /**
     * Pushes this client's document and video state to the room.
     */
    public void syncAllToNet()
    {
        DocManger.getInstance().syncDocViewSend();
        VideoMgr.getInstance().syncVideoSend();
    }

    //从服务器同步
    public void syncAllFromNet()
    {
//		定位窗口
        syncDataViewFromNet(null);

        // A status of 1000 is skipped for these three windows; the found flag is not consulted
        // here.
        boolean found[] = new boolean[1];
        int status = SyncMgr.getInstance().getWindowStatus("Sync2Video", found);
        if(status != 1000)
        {
            SyncMgr.getInstance().fireOnSetWindowStatus("Sync2Video", status);
        }

        status = SyncMgr.getInstance().getWindowStatus("VM_SYNC", found);
        if(status != 1000)
        {
            SyncMgr.getInstance().fireOnSetWindowStatus("VM_SYNC", status);
        }

        status = SyncMgr.getInstance().getWindowStatus("SyncVideoScaleMode", found);
        if(status != 1000)
        {
            SyncMgr.getInstance().fireOnSetWindowStatus("SyncVideoScaleMode", status);
        }

        VideoMgr.getInstance().syncVideoModeRecv();
        VideoMgr.getInstance().syncVideoMaxRecv();
        VideoMgr.getInstance().sync2VideoRecv();

//		获取权限
        SyncMgr.getInstance().fireOnUserPrivilegeChange(MeetingMgr.myUserID());

    }

    /**
     * Installs the launch properties and drops any server-changed overrides; null switches to
     * debug login mode. Each entry is logged, then ClassSwitchMgr builds its parameter map from
     * them, and its answer enables or disables the room's class switch.
     */
    public void setMeetingStartParam(Properties startParam)
    {
        m_MeetingStartParam = startParam;
        m_MeetingChangedParam.clear();

        if (m_MeetingStartParam != null) {
            for (Map.Entry<Object, Object> entry : m_MeetingStartParam.entrySet())
            {
                Object k = entry.getKey();
                Object v = entry.getValue();
                VPLog.logI("%s : %s", k.toString(), v.toString());
            }
        }

        // 判断是否开启课堂切换功能
        boolean bEnableClassSwitch = ClassSwitchMgr.getInstance().createParamMapFromCommandLine(m_MeetingStartParam);
        if (m_Room != null) {
            m_Room.enableClassSwitch(bEnableClassSwitch);
        }
    }

    public Date getWebServerTime() // 返回web服务器时间
    {
        return VPWebLoginMgr.getInstance().getWebServerTime();
    }

    public Date getServerTime()
    {
        // Without a room, the local clock is used.
        if (m_Room == null) {
            return new Date(System.currentTimeMillis());
        }
        return  m_Room.getServerTime();
    }

    /**
     * Server time in whole seconds since the epoch, truncated to int.
     */
    public int getServerTime2()
    {
        return (int) (getInstance().getServerTime().getTime()/1000);
    }

    // 返回会议停止时间
    private Date m_MeetingStopTime; // yyyy-MM-dd HH:mm:ss.SSS
    /**
     * Computes and caches the planned end. MeetStartTime is cut to 23 characters and parsed with
     * milliseconds, or else without; an unparseable value falls back to now. EastimateTime minutes
     * are then added, so 90 adds 5400000 ms. Returns null in debug login mode. Meeting-info
     * notifications, property reloads and leaveMeeting clear the cache.
     */
    public Date getMeetingStopTime()
    {
        if (isMeetingDebugLoginMode())
        {
            return null;
        }

        if (m_MeetingStopTime == null) {
            String strWebStartTime = getStartParam(MEET_START_TIME);
            // 23 is the length of the pattern with milliseconds, so longer values lose their extra
            // digits.
            if (strWebStartTime.length() > 23) {
                strWebStartTime = strWebStartTime.substring(0, 23);
            }

            // 预估时长,单位分钟
            long nEastimateMinutes = VPUtils.atolong(getStartParam(EASTIMATE_TIME));

            SimpleDateFormat sdfmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat sdfmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date startTime = null;
            try {
                startTime = sdfmt1.parse(strWebStartTime);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            if (startTime == null)
            {
                try {
                    startTime = sdfmt2.parse(strWebStartTime);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }

            if (startTime == null)
            {
                startTime = new Date(System.currentTimeMillis());
            }

            if (startTime != null)
            {
                Long lStopTm = startTime.getTime();
                Long lDurationTm = nEastimateMinutes*60*1000l;

                lStopTm += lDurationTm;

                m_MeetingStopTime = new Date(lStopTm);
            }
            VPLog.log ("m_MeetingStopTime=%s", m_MeetingStopTime.toString());
        }
        return m_MeetingStopTime;
    }

    /**
     * Planned end pushed back by Meeting-AddTime minutes; parseLong requires the parameter to be a
     * decimal number.
     */
    public Date getMeetingAddtime()
    {
        String strAddTime = getStartParam(MEETING_ADDTIME);
        Date stopTime  = getMeetingStopTime();

        Long lAddTm = Long.parseLong(strAddTime);
        Long lStopTm = stopTime.getTime();
        Long lDurationTm = lAddTm*60*1000l;

        lStopTm += lDurationTm;

        return new Date(lStopTm);
    }

    /**
     * Planned start moved earlier by Meeting-BeforeTime minutes; a value of 10 subtracts 600000
     * ms.
     */
    public Date getMeetingBeforeTime()
    {
        String strBeforeTime = getStartParam(MEETING_BEFORETIME);
        Date startTime  = getMeetingStartTime();

        Long lBeforeTm = Long.parseLong(strBeforeTime);
        Long lStartTm = startTime.getTime();
        Long lDurationTm = lBeforeTm*60*1000l;

        lStartTm -= lDurationTm;

        return new Date(lStartTm);
    }

    // 返回会议开始时间
    private Date m_MeetingStartTime; // yyyy-MM-dd HH:mm:ss.SSS
    /**
     * Same parsing and fallback as getMeetingStopTime, cached without adding any duration.
     */
    public Date getMeetingStartTime()
    {
        if (isMeetingDebugLoginMode())
        {
            return null;
        }

        if (m_MeetingStartTime == null) {
            String strWebStartTime = getStartParam(MEET_START_TIME);
            if (strWebStartTime.length() > 23) {
                strWebStartTime = strWebStartTime.substring(0, 23);
            }

            SimpleDateFormat sdfmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat sdfmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date startTime = null;
            try {
                startTime = sdfmt1.parse(strWebStartTime);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            if (startTime == null)
            {
                try {
                    startTime = sdfmt2.parse(strWebStartTime);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }

            if (startTime == null)
            {
                startTime = new Date(System.currentTimeMillis());
            }

            if (startTime != null)
            {
                m_MeetingStartTime = startTime;
            }
            VPLog.log ("m_MeetingStartTime=%s", m_MeetingStartTime.toString());
        }
        return m_MeetingStartTime;
    }

    /**
     * Schedules a one-shot WebDAV server query on a new Timer thread after the given number of
     * seconds. Only a successful call with response 0 passes the returned parameters to
     * WebDAVServerMgr.
     */
    public void getWebdavSvr(int delayTimeSeconds)
    {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                IRoom.RetInfo ret = new IRoom.RetInfo();
                HashSet<Integer> set = new HashSet<Integer>();

                boolean bResult = m_Room.getWebDAVServer(set, ret);
                if (bResult == false)
                {
                    return;
                }

                if (ret.response == 0)
                {
                    String strWebDAVInfo = ret.strParam;
                    WebDAVServerMgr.getInstance().setWebDAVPara(strWebDAVInfo);
                }
            }
        }, delayTimeSeconds*1000);
    }

    public boolean isFirstLogin()
    {
        return m_bIsFirstLogin;
    }

    protected void onNotifyKeepAliveData(ByteBuffer buffer)
    {
        // Decodes a keepalive; only those addressed to this user's ID count.
        NOTIFYKeepAliveDataPDU pdu= new NOTIFYKeepAliveDataPDU();
        pdu.decode(buffer);

        // 只处理发给自己的保活包
        if (pdu.dwUserID != MeetingMgr.myUserID()) {
            VPLog.logW("PDU.dwUserID(%d) != MyUserID()", pdu.dwUserID);
            return;
        }

        // Results are logged only for Login.txt logins.
        if (GlobalSetting.getInstance().m_bHasLoginDotTXTFile)
        {
            VPLog.logI("Recv dwResult=%d", pdu.dwResult);
        }

        // dwResult不为12时重置保活计时
        if (pdu.dwResult != 12)
        {
            // Setting 1 restarts the watchdog count and also turns on a switched-off watchdog; a
            // result of 12 leaves the count running toward the relogin threshold.
            m_dwLastKeepliveTick = 1;
        }
    }

    protected void onSendUserMessage(ByteBuffer buffer)
    {
        // Scans the property keys. A kick-out key exits at once through kickout(1); an
        // assist-response key passes its value to RemoteControlPadMgr and ends the scan; other
        // keys are ignored.
        SendUserMessagePDU pdu= new SendUserMessagePDU();
        pdu.decode(buffer);


        for (Map.Entry<String,String> e : pdu.PropMap.entrySet())
        {
            String key = e.getKey();

            if (key.compareToIgnoreCase(SendUserMessagePDU.CMDKICKOUT) == 0)
            {
                iMeetingApp.getInstance().kickout(1);
                return;
            }
            else
            if (key.compareToIgnoreCase(SendUserMessagePDU.CMDASSIST_RESPONSE) == 0)
            {
                String value = e.getValue();
                RemoteControlPadMgr.getInstance().onHostNotify(value);
                break;
            }
        }
    }

    public int getWRFPlayingUserID()
    {
        return m_WRFPlayingUserID;
    }

    /**
     * Returns the WRF-playing user only when it is this user, otherwise 0.
     */
    public int getWRFPlayingUserIDForViewOnly ()
    {
        if (m_WRFPlayingUserID == MeetingMgr.myUserID())
            return m_WRFPlayingUserID;

        return 0;
    }

    public void onTimer(int tmID)
    {
        // Only timer ID 1000 is handled. Each call bumps the counter, reports client status
        // outside assistant mode, and runs the keepalive watchdog and end-of-meeting check. It
        // samples traffic every 5th call and flushes behaviour records every 10th, then forwards
        // the tick to the class switch, agent, desktop-share and request managers.
        if (tmID == 1000) {
            // 统计计数加1
            m_dwCounterForStat++;

            if(!iMeetingApp.getInstance().isAssistantMode())
            {
                // 上报客户端状态
                sendStudentInfoForClass();
            }

            // 重登超时检测
            checkRoomServerFailed();

            // 检测会议结束时间
            checkMeetingTimeOut();

            if (m_dwCounterForStat%5 == 0)
            {
                getUploadSpeed();
                getDownloadSpeed();
            }
            // end DownloadSpeed and UploadSpeed

            if (m_dwCounterForStat%10 == 0)
            {
                sendVPActionData();
            }

            // 检测该否切换到大教室模式
            ClassSwitchMgr.getInstance().checkSwitchToBigClassroom();

            // 副屏
            VPAgentMeetingMgr.getInstance().onTimer(tmID);
            DSMeetingMgr.getInstance().onTimer(tmID);

            // 老师请求授课权
            OperationRequestMgr.getInstance().onTimer();

            // 虚拟背景界面检查视频渲染
            if( iMeetingApp.getInstance().m_pCurrentActivity != null &&
                    iMeetingApp.getInstance().m_pCurrentActivity instanceof VirtualBackgroundActivity)
            {
                // The virtual background screen is asked on each tick to check its video render
                // view.
                VirtualBackgroundActivity activity_tmp = ((VirtualBackgroundActivity)iMeetingApp.getInstance().m_pCurrentActivity);
                activity_tmp.checkVideoRenderView();
            }


        } // end 1000
    }
    // end of tmID

    private void checkMeetingTimeOut()
    {
        if (isMeetingDebugLoginMode() || VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
            return; // 登录模式不考虑超时

        String strAddTime = getStartParam(MeetingMgr.EASTIMATE_TIME);
        int nEastimateTime = VPUtils.atouid(strAddTime); // 取得会议预估时长，单位是分钟
        if (nEastimateTime == 0)
            return; // 会议不限时间

        // Kicks out with code 4 only when web server time is past the planned end plus the added
        // minutes. Example: 3 minutes past the end gives lTimetoStop -180000; with 5 added
        // minutes, -180000 + 300000 is positive, so the meeting goes on.
        Date StopTime = getInstance().getMeetingStopTime();
        Date NowTime = getInstance().getWebServerTime();

        Long lStopTime = StopTime.getTime();
        Long lNowTime = NowTime.getTime();

        Long lTimetoStop = lStopTime - lNowTime; // 毫秒为单位

        if (lTimetoStop >= 0)
            return; // 当前时间小于会议停止时间

        // add time
        int nAddTime = m_MeetingAddTime * 60000; // 延时时间，单位是毫秒

        if (lTimetoStop + nAddTime >= 0)
            return; // 当前时间小于添加时间之后的会议结束时间

        VPLog.logI("- strWebStartTime=%s strMeetingEastimateTime=%s", getStartParam(MeetingMgr.MEET_START_TIME), getStartParam(MeetingMgr.EASTIMATE_TIME));
        VPLog.logI("- NowServerTime=%s StopTime=%s TimetoStop=%d nAddTime=%d", NowTime.toLocaleString(), StopTime.toLocaleString(), lTimetoStop, nAddTime);

        iMeetingApp.getInstance().kickout(4); // 会议时间已结束
    }

    /**
     * Keepalive watchdog, called from onTimer. A non-zero count grows by one per call; past 30 it
     * resets to 0 and posts a relogin unless one is pending. Example: starting at 1 after login,
     * 30 calls with no keepalive reach 31 and trigger it. Returns true when the timeout fired.
     */
    private boolean checkRoomServerFailed()
    {
        if (m_dwLastKeepliveTick != 0)
        {
            m_dwLastKeepliveTick++;
        }

        if (m_dwLastKeepliveTick > 30) //超过30次计时未收到保活，视为异常
        {
            VPLog.logW("Keeplive timeout Relogin.");
            m_dwLastKeepliveTick = 0;

            // m_bPostRelogin is 1 after posting and 2 during onRelogin, so at most one relogin is
            // posted at a time.
            if (m_bPostRelogin == 0) {
                m_bPostRelogin = 1;
                VPLog.logI("PostRelogin");
                m_Room.postRelogin();
            }

            return true;
        }

        return false;
    }

    /**
     * Every third tick sets the client status: 0 while web time is outside the planned schedule,
     * otherwise 1 when the app is active and 2 when it is not. In debug login mode the schedule
     * dates are null, so only the activity check applies.
     */
    private void sendStudentInfoForClass()
    {
        if(m_dwCounterForStat%3==0) {
            Date now = getWebServerTime();
            Date begin = getMeetingStartTime();
            Date end = getMeetingStopTime();
            if(now != null && begin != null && end != null) {
                if(now.before(begin) || now.after(end)) {
                    if(m_Room != null) {
                        m_Room.setClientStatus((short) 0);
                    }
                    return;
                }
            }
            boolean backApp = iMeetingApp.getInstance().isAppActive();
            if(m_Room != null) {
                m_Room.setClientStatus((short) (backApp ? 1 : 2));
            }
        }
    }

    /**
     * Tears down the session. It stops watching date changes, switches off the watchdog, and shuts
     * down the feature managers; assistant mode skips audio, video, chat, test and several others.
     * It resets identity, schedule and statistics fields, then leaves and releases the room.
     */
    public void leaveMeeting ()
    {
        VPLog.log ("leaveMeeting");

        //取消监听时间
        iMeetingApp.getInstance().unRegisterDateTimeChangedReceiver();

        m_dwLastKeepliveTick = 0;

        iMeetingApp.getInstance().setIsInMeeting(false);
        PermissionUtil.resetPermissionsCheckData();

        //非遥控器模式下清理各模块
        if(!iMeetingApp.getInstance().isAssistantMode())
        {
            // Broadcast 113 goes out before the managers shut down.
            SyncMgr.getInstance().broadMessage(113,0,0L,null);

            AudioMgr.getInstance().leaveMeeting();
            VideoMgr.getInstance().leaveMeeting();
            ScreenMonitorMgr.getInstance().leaveMeeting();
            SendSMSMgr.getInstance().leaveMeeting();
            UserStatusMgr.getInstance().leaveMeeting();
            FastTestMgr.getInstance().leaveMeeting();
            GiftMgr.getInstance().leaveMeeting();
            ChatMgr.getInstance().leaveMeeting();
            AskQuestionMgr.getInstance().leaveMeeting();
            CTestMgr.getInstance().leaveMeeting();
            WebDAVServerMgr.getInstance().leaveMeeting();
            VoteMgr.getInstance().leaveMeeting();
            VPSoundEffectPlayerMgr.getInstance().leaveMeeting();

        }
        SyncMgr.getInstance().leaveMeeting();
        DocManger.getInstance().leaveMeeting();
        PrivilegeMgr.getInstance().leaveMeeting();
        UserMgr.getInstance().leaveMeeting();
        UserRosterMgr.getInstance().leaveMeeting();

        // 清理点名相关资源
        RollCallMgr.getInstance().leaveMeeting();

        OpenLocalFileMgr.getInstance().leaveMeeting();

        HandsUpMgr.getInstance().leaveMeeting();
        UserListMgr.getInstance().leaveMeeting();
        SelectAttendeeMgr.getInstance().leaveMeeting();

        MaskViewMgr.getInstance().hideAllLayer();

        // 清理共享桌面资源
        DesktopShareMgr.getInstance().leaveMeeting();
        DSMeetingMgr.getInstance().leaveMeeting();

        // 清理课堂标记资源
        ClassMarkMgr.getInstance().leaveMeeting();

        // 清理老师请求授课权
        OperationRequestMgr.getInstance().leaveMeeting();

        m_bStarted = false;
        m_MeetingID = 0;
        m_ServerDomainOrIP = "";

        m_MyWebUserID = 0;

        setMyRole((short) 0);
        m_NotifyWebRole = 0;

        m_TimesID = 0;
        m_MyMeetingSubject = "";
        m_MyNickName = "";
        m_LastDownloadSpeedTime = 0;
        m_LastUploadSpeedTime = 0;
        m_LastDownloadBytes = 0;
        m_LastUploadBytes = 0;
        m_DownloadSpeed = 0;
        m_UploadSpeed = 0;
        m_VPActionDataArry.clear();

        m_MeetingAddTime = 0;
        m_MyUserID = 0;

        m_MeetingMode = MM_Normal;

        m_bIsMeetingLogined = false;
        m_ullLastMeetingLoginedTime = 0;
        // First-login state comes back, so the next join runs the first-join-only steps again.
        m_bIsFirstLogin = true;

        m_MeetingStopTime = null;
        m_MeetingStartTime = null;

        m_dwCounterForStat = 0;
        m_dwLastKeepliveTick = 0;
        m_Room.leaveMeeting();
        m_Room.release();
    }

    public  void  alertWarning(String str)
    {
        iMeetingApp.getInstance().alertWarning(str);
    }

    //会议结束
    protected void onEndMeeting()
    {
        // For client type 2 on a non-presenter, non-TV device, shows a dialog whose button or 3 s
        // countdown calls doExit; everyone else is kicked out with code 5.
        VPLog.logI("- OnEndMeeting() HOST end the meeting ");

        // 客户端类型为2,自己不是老师,且不是TV设备
        if (GlobalSetting.getInstance().m_clientType == 2 &&
                !UserMgr.getInstance().isPresenter() && !VPUtils.isTVDevice()
            )
        {
            ToolTipAlertDialog confirm = new ToolTipAlertDialog(iMeetingApp.getInstance().getMainActivity()).initView(1);
            confirm.setTitle("会议已结束")
                    .setButton1("知道了", new ToolTipAlertDialog.OnButtonClickedListener() {
                        @Override
                        public void OnClicked(ToolTipAlertDialog confirm) {
                            doExit();
                        }
                    })
                    .setCountDownListener(new ToolTipAlertDialog.CountDownListener() {
                        @Override
                        public String countDownText(int n) {
                            return "知道了" + String.format("(%ds)", n);
                        }

                        @Override
                        public void onTimeOut() {
                            doExit();
                        }
                    }).setButton1CountDown(3);
        }
        else
            iMeetingApp.getInstance().kickout(5);
    }

    //接收通知
    protected void onWebDAVNotify(ByteBuffer buffer)
    {
        // Type 1 disables the WebDAV server when the PDU names the one in use. Type 2 queries
        // again only when no server is available. Either way the query is scheduled after the
        // PDU's delay in seconds.
        WebDAVServerNotifyPDU pdu = new WebDAVServerNotifyPDU();
        pdu.decode(buffer);

        boolean	bGetWebDAVPara = false;
        if(pdu.m_wType == 1)
        {
            int dwServerID = WebDAVServerMgr.getInstance().getServerID();
            if(pdu.m_dwServerID == dwServerID)
            {
                WebDAVServerMgr.getInstance().enbleWebDAVServer(false);
                bGetWebDAVPara = true;
            }
        }
        else
        if(pdu.m_wType == 2)
        {
            bGetWebDAVPara = (!WebDAVServerMgr.getInstance().isServerAvailable());
        }
        else
        {
            VPLog.logW("- onWebDAVNotify() CMD_WEBDAVSERVER_NOTIFY_PDU Unknow PDU Type wType=%d dwSvrID=%d dwDelayTime=%d", pdu.m_wType, pdu.m_dwServerID, pdu.m_dwDelayTime);
        }

        if(bGetWebDAVPara)
        {
            this.getWebdavSvr(pdu.m_dwDelayTime);
        }

        VPLog.logI("- onWebDAVNotify() wType=%d dwSvrID=%d dwDelayTime=%d", pdu.m_wType, pdu.m_dwServerID, pdu.m_dwDelayTime);
    }


    /**
     * Same decision as onWebDAVNotify, but the server ID and delay arrive as sid and dtime strings
     * in the notify map; missing entries count as 0.
     */
    protected void onLogin2ClientNotify(ByteBuffer buffer)
    {
        Login2ClientNotifyPDU pdu = new Login2ClientNotifyPDU();
        pdu.decode(buffer);

        int dwServerID = 0;
        int dwDelayTime = 0;

        boolean	bGetWebDAVPara = false;
        if(pdu.m_wType == 1)
        {
            String s = pdu.m_NotifyInfo.get("sid");
            if(s != null)
            {
                dwServerID = VPUtils.atouid(s).intValue();
            }
            s = pdu.m_NotifyInfo.get("dtime");
            if(s != null)
            {
                dwDelayTime = VPUtils.atouid(s).intValue();
            }

            int dwCurrentServerID = WebDAVServerMgr.getInstance().getServerID();
            if(dwServerID == dwCurrentServerID)
            {
                WebDAVServerMgr.getInstance().enbleWebDAVServer(false);
                bGetWebDAVPara = true;
            }
        }
        else
        if(pdu.m_wType == 2)
        {
            String s = pdu.m_NotifyInfo.get("sid");
            if(s != null)
            {
                dwServerID = VPUtils.atouid(s).intValue();
            }
            s = pdu.m_NotifyInfo.get("dtime");
            if(s != null)
            {
                dwDelayTime = VPUtils.atouid(s).intValue();
            }

            bGetWebDAVPara = (!WebDAVServerMgr.getInstance().isServerAvailable());
        }
        else
        {
            VPLog.logW("- onLogin2ClientNotify() CMD_LOGIN2CLIENT_NOTIFY_PDU Unknow PDU Type wType=%d", pdu.m_wType);
        }

        if(bGetWebDAVPara)
        {
            this.getWebdavSvr(dwDelayTime);
        }

        VPLog.logI("- onLogin2ClientNotify() wType=%d", pdu.m_wType);
    }

    //接收通知
    protected void onCallPresenter(ByteBuffer buffer)
    {
        // Only managers see the presenter-call dialog with the PDU's message; the PDU is decoded
        // after this check.
        if(!UserMgr.getInstance().isManager())
            return;

        VPLog.logI("- onCallPresenter ");

        CallPresenterPDU pdu = new CallPresenterPDU();
        pdu.decode(buffer);

        new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity()).setTitle("助教提醒").setMessage(pdu.m_szAttentionMsg).setPositiveButton("确定",null).show();
    }
    //接收通知
    protected void onCallHost(ByteBuffer buffer)
    {
        // Only managers see the fixed host-call dialog; the buffer is not decoded.
        if(!UserMgr.getInstance().isManager())
            return;

        VPLog.logI("- onCallHost ");

        new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity()).setTitle("主讲呼叫").setMessage("主讲需要协助！").setPositiveButton("确定",null).show();
    }

    //接收通知
    protected void onLogFile(ByteBuffer buffer)
    {
        LogFilePDU pdu = new LogFilePDU();
        pdu.decode(buffer);

        // Command 0 asks for the file list and 2 for a zipped upload; other commands are ignored.
        if(pdu.m_byCommandID == 0)
        {
            this.onNeedLogFileList(pdu);
        }
        else
        if(pdu.m_byCommandID == 2)
        {
            this.onNeedLogFileZip(pdu);
        }
    }
    //客户端日志文件列表
    protected void onNeedLogFileList(LogFilePDU PD)
    {
        // Sends the log file list back to the requester in pages of 10 entries, so 23 files give 3
        // PDUs with indexes 1, 2 and 3. One PDU object is reused, its list cleared per page. A
        // null or empty list sends nothing.
        Map<File, Byte> FileList = getLogFiles();
        if(null == FileList || FileList.size() < 1)
            return;

        //一页10个
        int nMaxLogFilePageSize  = 10;
        int nTotalPage = (FileList.size() + nMaxLogFilePageSize - 1) / nMaxLogFilePageSize;

        LogFilePDU pdu = new LogFilePDU();
        pdu.m_wPduTotalNumber = (short)nTotalPage;
        pdu.m_byCommandID = 1;
        pdu.m_dwSourceUserID = MeetingMgr.myUserID();
        pdu.m_dwTargetUserID = PD.m_dwSourceUserID;
        pdu.m_wTransactionID = PD.m_wTransactionID;

        Iterator<Map.Entry<File, Byte>> InterIt = FileList.entrySet().iterator();

        byte byIndex = 1;
        boolean bHasMore = true;
        while (InterIt.hasNext() && bHasMore)
        {
            pdu.m_byPDUIndex = byIndex ++;
            pdu.m_LogFile.clear();

            for(int i = 0; i < nMaxLogFilePageSize; i++)
            {
                Map.Entry<File, Byte> It = InterIt.next();
                File logFile = It.getKey();
                Byte byLogFileDir = It.getValue();

                LogFilePDU.LogInfo item = new LogFilePDU.LogInfo();
                item.lCreateTime = logFile.lastModified() / 1000;
                item.dwLogFileSize = (int) logFile.length();
                item.byLogFileDir = byLogFileDir;
                // Names use backslash separators: log files appear as log\name, dump files with
                // the last segment of their parent path in front.
                if(item.byLogFileDir == 0)
                {
                    item.strLogFileName = "log\\" + logFile.getName();
                }
                else
                {
                    String Path = logFile.getParent();
                    String[] PathNodes = Path.split("/");

                    if(PathNodes.length > 0)
                        item.strLogFileName = PathNodes[PathNodes.length - 1] + "\\" + logFile.getName();
                }

                pdu.m_LogFile.add(item);

                if(!InterIt.hasNext())
                {
                    bHasMore = false;
                    break;
                }
            }
            m_Room.forwardByCommand(pdu, PD.m_dwSourceUserID, false);
        }
    }
    //需要日志打包（传给服务器）
    protected void onNeedLogFileZip(LogFilePDU PD)
    {
        WebDAVServerMgr.getInstance().pushLogFileZipToNet(PD);
    }

    protected Map<File, Byte> getLogFiles()
    {	//获取log和dump目录下的.log文件
        // Collects .log files (any letter case) from the log directory, tagged 0, and the dump
        // directory, tagged 1. The last dot must be past index 0, so a file named .log is skipped,
        // and rotated names such as a.log.1 end in .1 and are skipped too. An unreadable log
        // directory returns null; an unreadable dump directory returns the log files alone.
        try
        {
            Map<File, Byte> FileList = new HashMap<File, Byte>();

            String strLogPath = VPUtils.getVPLocalDir("log");
            File RootFile = new File(strLogPath);
            File[] allfiles = RootFile.listFiles();

            if (allfiles == null) return null;

            for (File file : allfiles)
            {
                if(!file.isFile())continue;
                // 不收集备份的log日志
                String strLogName = file.getName();
                int index = strLogName.lastIndexOf('.');
                if (index > 0) {
                    String strName = strLogName.substring(index, strLogName.length());
                    if (strName.equalsIgnoreCase(".log")) {
                        FileList.put(file, (byte)0);
                    }
                }
            }

            strLogPath = VPUtils.getVPLocalDir("dump");
            RootFile = new File(strLogPath);
            allfiles = RootFile.listFiles();
            if (allfiles == null) return FileList;
            for (File file : allfiles) {
                // 不收集备份的log日志
                String strLogName = file.getName();
                int index = strLogName.lastIndexOf('.');
                if (index > 0) {
                    String strName = strLogName.substring(index, strLogName.length());
                    if (strName.equalsIgnoreCase(".log")) {
                        FileList.put(file, (byte)1);
                    }
                }
            }
            return FileList;
        }
        catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
    //-----------------------AVEngine管理------------------------
    public int	getAVReconnectTimes()
    {
        return m_Room.getAVReconnectTimes();

    }
    public double getAVLostPacketsRate()
    {
        return m_Room.getAVLostPacketsRate();
    }

    //下载网络速度
    public int getDownloadSpeed()
    {
        // Download rate in kbps from the room's inbound byte counter. A gap of 0 or less, or 20 s
        // and more, rebases the sample and returns 0; a gap up to 500 ms returns the cached rate.
        // Otherwise bytes per second is divided by 1024 and multiplied by 8: 640000 bytes over
        // 5000 ms give 128000 B/s, 125 KB/s, 1000 kbps.
        Long value = m_Room.getInTraffic();
        long lCurTime = VPUtils.timeGetTime64();
        long lDiffTime = (lCurTime - m_LastDownloadSpeedTime);
        if ((lDiffTime <= 0) || lDiffTime >= (20*1000))
        {    //大于20秒视为数据中断
            m_LastDownloadSpeedTime = lCurTime;
            m_LastDownloadBytes = value;
            return 0;
        }

        if (lDiffTime <= 500)
        {
            return m_DownloadSpeed;
        }

        long llDiffSize = (value - m_LastDownloadBytes);
        // A counter that went backwards counts as no traffic.
        if (llDiffSize < 0)
            llDiffSize = 0;

        m_LastDownloadSpeedTime = lCurTime;
        m_LastDownloadBytes = value;

        llDiffSize = llDiffSize * 1000 / lDiffTime;
        llDiffSize = llDiffSize / 1024;	//get KB
        llDiffSize *= 8; //转成kbps
        m_DownloadSpeed = (int) llDiffSize;

        return m_DownloadSpeed;
    }

    //上传网络速度
    public int getUploadSpeed()
    {
        // Same calculation as getDownloadSpeed, applied to the outbound counter.
        Long value = m_Room.getOutTraffic();
        long lCurTime = VPUtils.timeGetTime64();
        long lDiffTime = (lCurTime - m_LastUploadSpeedTime);
        if ((lDiffTime <= 0) || lDiffTime >= (20*1000))
        {    //大于20秒视为数据中断
            m_LastUploadSpeedTime = lCurTime;
            m_LastUploadBytes = value;
            return 0;
        }

        if (lDiffTime <= 500)
        {
            return m_UploadSpeed;
        }

        long llDiffSize = (value - m_LastUploadBytes);
        if (llDiffSize < 0)
            llDiffSize = 0;

        m_LastUploadSpeedTime = lCurTime;
        m_LastUploadBytes = value;

        llDiffSize = llDiffSize * 1000 / lDiffTime;
        llDiffSize = llDiffSize / 1024;	//get KB
        llDiffSize *= 8; //转成kbps
        m_UploadSpeed = (int) llDiffSize;

        return m_UploadSpeed;
    }

    /**
     * Returns the text in the DeclareText window parameter when its times ID matches the current
     * one or the current one is 0. Example, reading the first # field before & as the times ID:
     * 5#t&Notice yields Notice with times ID 5 or 0 and empty with 6. A value without & yields
     * empty; a non-numeric times ID field throws NumberFormatException.
     */
    public String getDeclareText()
    {
        String      sValue = SyncMgr.getInstance().getWindowAddParam("DeclareText");
        if (sValue.isEmpty())
        {
            return "";
        }

        int nPos = sValue.indexOf("&",0);
        if (nPos == -1)
        {
            return "";
        }

        // 格式: TimesID#StartTime&声明内容
        String sParam = TfxStr.tfxGetParm(sValue, "&", 1);
        String sTimesID = TfxStr.tfxGetParm(sParam, "#", 1);
        String sStartTime = TfxStr.tfxGetParm(sParam, "#", 2);
        sValue = sValue.substring(nPos + 1);

        Integer dwTimeWindowID = Integer.valueOf(Integer.parseInt(sTimesID));
        short wTimesID = MeetingMgr.timesID();

        // wTimesID is widened and compared with the unboxed Integer, so this is a numeric
        // comparison.
        if ((wTimesID == 0) || wTimesID == dwTimeWindowID)
        {
            return sValue;
        }

        return "";
    }

    public void doExit()
    {
        if (iMeetingApp.getInstance().getIMainActivity() != null)
        {
            iMeetingApp.getInstance().getIMainActivity().onExit();
        }
    }

    /**
     * True in debug login mode or when no estimated time is set; otherwise true only while web
     * server time lies between the planned start and end.
     */
    public boolean IsInMeetingScheduleTime()
    {
        if (MeetingMgr.getInstance().isMeetingDebugLoginMode())
            return true;

        String strAddTime = MeetingMgr.getInstance().getStartParam(MeetingMgr.EASTIMATE_TIME);
        int nEastimateTime = VPUtils.atouid(strAddTime); // 取得会议预估时长，单位是分钟
        if (nEastimateTime == 0)
            return true; // 会议不限时间

        Date time = MeetingMgr.getInstance().getWebServerTime();
        Date startTime = MeetingMgr.getInstance().getMeetingStartTime();
        Date endTime = MeetingMgr.getInstance().getMeetingStopTime();

        if (time.before(startTime))
            return false;
        if (time.after(endTime))
            return false;

        return true;
    }

    /**
     * Shows a tip when there is no host. Otherwise it forwards a CallHostPDU to the host while
     * logged in, and shows the sent tip in either case.
     */
    public void callHost ()
    {
        if(UserMgr.getInstance().getHostUserID() == 0)
        {
            iMeetingApp.getInstance().showAppTips("当前无助教");
            return;
        }

        CallHostPDU pdu = new CallHostPDU();

        if(MeetingMgr.getInstance().isMeetingLogined())
            MeetingMgr.getInstance().m_Room.forwardByCommand(pdu, UserMgr.getInstance().getHostUserID(), false);

        iMeetingApp.getInstance().showAppTips("呼叫助教发送成功");
        VPLog.logI(" callhost");
    }

    /**
     * Stores the new mode and broadcasts message 12 with the previous mode as its first argument.
     */
    private void onChangeMeetingMode(ByteBuffer buffer)
    {
        ChangeMeetingModePDU pdu = new ChangeMeetingModePDU();
        pdu.decode(buffer);

        int oldMode = m_MeetingMode;
        m_MeetingMode = pdu.m_MeetingMode;
        VPLog.logI(" onChangeMeetingMode %d->%d", oldMode, pdu.m_MeetingMode);
        SyncMgr.getInstance().broadMessage(12, oldMode, 0L, null);
    }

    //接收房间事件通知
    private void onNotifyMeetingAction(ByteBuffer buffer)
    {
        // Option types 3 and 4 go to ChatMgr, and type 1 shows notify 3 with the target nickname;
        // other types are ignored.
        NotifyMeetingActionPDU pdu = new NotifyMeetingActionPDU();
        pdu.decode(buffer);

        if (pdu.m_wOptType == 3) {
            ChatMgr.getInstance().onNotifyMeetingActionPDU(pdu);
        }
        else if (pdu.m_wOptType == 4) {
            ChatMgr.getInstance().onNotifyMeetingActionPDU(pdu);
        }
        else if (pdu.m_wOptType == 1) {
            iMeetingApp.getInstance().getIMainActivity().showNotify(3, pdu.m_strDstNickName);
        }
    }

    private void onIPVCamera(ByteBuffer buffer) {
        IPVCameraPDU pdu = new IPVCameraPDU();
        pdu.decode(buffer);
        IPCameraMgr.getInstance().onIPVCameraPDU(pdu);
    }

    /**
     * Client type 2 never counts as a mini class; otherwise the MINI_CLASS window status must
     * exist and equal 1.
     */
    public boolean isMiniClass() {

        if (GlobalSetting.getInstance().m_clientType == 2) {
            return false;
        }

        boolean[] bFlag = new boolean[1];
        int nMiniClass = SyncMgr.getInstance().getWindowStatus("MINI_CLASS", bFlag);
        if (bFlag[0] && nMiniClass == 1) {
            return true;
        }
        return false;
    }

    // 判断会议是否是普通状态
    public boolean isNormalMeetingMode () {
        return (m_MeetingMode != MM_LargeMeeting) && (m_MeetingMode != MM_BigMeeting);
    }
    // 判断是否是大会议模式
    public boolean isBigMeetingMode() {
        return (m_MeetingMode == MM_BigMeeting);
    }
    // 判断是否是超大会议模式
    public boolean isLargeMeetingMode() {
        return (m_MeetingMode == MM_LargeMeeting);
    }
    // 返回会议模式，是否需要隐藏用户列表
    public boolean isMeetingModeHideUserList() {
        // Presenters hide the user list only in large mode; others hide it in both big and large
        // modes.
        if (UserMgr.getInstance().isPresenter()) {
            return isLargeMeetingMode();
        }
        return !isNormalMeetingMode();
    }

    /**
     * Queues a behaviour record for this user with an empty sorted info map.
     */
    public void addVPActionData(final String strBehaviorName, final int dwBehaviorValue)
    {
        addVPActionData(strBehaviorName,  dwBehaviorValue, new TreeMap<String, String>());
    }

    /**
     * In remote-control mode the record goes under the real user's web ID with role 4, and the
     * remote control's own web ID and role are added to strInfoMap, so the caller's map is
     * modified.
     */
    public void addVPActionData(final String strBehaviorName, final int dwBehaviorValue, Map<String, String> strInfoMap)
    {
        long ullWebID = m_MyWebUserID;
        short wRole = m_MyRole;
        if(iMeetingApp.getInstance().isAssistantMode())
        {
            // 遥控器模式下以真实用户上报，并附带遥控器自身信息
            ullWebID = RemoteControlPadMgr.getInstance().getRealWebUserID();
            String strRealWebUserID = String.format("%d", m_MyWebUserID);
            String strRealRole = String.format("%d", m_MyRole);

            strInfoMap.put("realwebid", strRealWebUserID);
            strInfoMap.put("realrole", strRealRole);
            wRole = 4;
        }

        addVPActionDataForAll(strBehaviorName, dwBehaviorValue, ullWebID, wRole, strInfoMap);
    }


    public void addVPActionDataForOther(final String strBehaviorName, final int dwBehaviorValue, long ullWebID)
    {
        addVPActionDataForOther(strBehaviorName, dwBehaviorValue, ullWebID, new TreeMap<String, String>());
    }

    /**
     * Records a behaviour for another user, with the role that UserMgr holds for the user ID found
     * by web ID.
     */
    public void addVPActionDataForOther(final String strBehaviorName, final int dwBehaviorValue, long ullWebID, Map<String, String> strInfoMap)
    {
        Integer dwUserID = UserMgr.getInstance().getUserIDByWebUserID(ullWebID);
        short wRole = UserMgr.getInstance().getUserRole(dwUserID);

        addVPActionDataForAll(strBehaviorName, dwBehaviorValue, ullWebID, wRole, strInfoMap);
    }

    /**
     * Stamps the record with server time in seconds and appends it to the queue that
     * sendVPActionData drains.
     */
    private void addVPActionDataForAll(final String strBehaviorName, final int dwBehaviorValue, final long ullWebID, final short wRole, final Map<String, String> strInfoMap)
    {
        ClientBehaviorNotifyPDU.ClientBehavior pActionData = new ClientBehaviorNotifyPDU.ClientBehavior();

        pActionData.ullWebID = ullWebID;
        pActionData.wRole = wRole;

        pActionData.strBehaviorName = strBehaviorName;
        pActionData.dwBehaviorValue = dwBehaviorValue;
        pActionData.dwBehaviorTime = getServerTime2();

        pActionData.strInfoMap = strInfoMap;
        m_VPActionDataArry.add(pActionData);
    }

    /**
     * Drains the queue into ClientBehaviorNotifyPDUs. Consecutive records with the same web ID and
     * role share a PDU, which is sent before the sum of getLen() reaches 1200. Example: lengths
     * 500, 500 and 300 for one user put the first two in one PDU (1000) and the third in the next,
     * because 1300 is not below 1200. The queue is then emptied.
     */
    private void sendVPActionData()
    {
        if(m_VPActionDataArry.size()<1)
            return;

        ClientBehaviorNotifyPDU pdu = new ClientBehaviorNotifyPDU();
        long ullID = 0;
        short wRole = 0;
        int dwSize = 0;

        for (int i = 0; i < m_VPActionDataArry.size(); i++) {
            boolean bSendPDU = false;
            ClientBehaviorNotifyPDU.ClientBehavior pActionData = m_VPActionDataArry.get(i);

            if (pActionData != null) {
                if (ullID == 0) {
                    ullID = pActionData.ullWebID;
                    pdu.m_ullWebID = ullID;
                } else if (ullID != pActionData.ullWebID) {
                    bSendPDU = true;
                }

                if (wRole == 0) {
                    wRole = pActionData.wRole;
                    pdu.m_wRole = wRole;
                } else if (wRole != pActionData.wRole) {
                    bSendPDU = true;
                }

                // 用户或角色变化时先发送已有数据
                if (bSendPDU) {
                    // A change of web ID or role first sends what has been gathered under the
                    // previous header.
                    MeetingMgr.getInstance().m_Room.sendPDU2(pdu);

                    pdu.m_Behaviors_L.clear();

                    ullID = pActionData.ullWebID;
                    wRole = pActionData.wRole;
                    pdu.m_ullWebID = ullID;
                    pdu.m_wRole = wRole;

                    dwSize = 0;
                }

                // 单个PDU数据不超过1200字节
                dwSize += pActionData.getLen();
                if (dwSize < 1200) {
                    pdu.m_Behaviors_L.add(pActionData);
                } else {
                    MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
                    pdu.m_Behaviors_L.clear();
                    dwSize = pActionData.getLen();

                    pdu.m_Behaviors_L.add(pActionData);
                }
            }
        }

        if(pdu.m_Behaviors_L.size()>0) {
            MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
            pdu.m_Behaviors_L.clear();
        }
        m_VPActionDataArry.clear();
    }
    /**
     * True only when the main activity is a MainActivityTeacher (subclasses included, through
     * instanceof) whose tab view is expanded.
     */
    public boolean isMTabVCExpanded() {
        BaseActivity mainActivity = iMeetingApp.getInstance().getMainActivity();
        if (mainActivity != null && mainActivity instanceof MainActivityTeacher) {
            MainActivityTeacher main = (MainActivityTeacher)mainActivity;
            return main.isMTabVCExpanded();
        }
        return false;
    }
    /**
     * Support for the newer assistant is decided by the room's version number reaching a
     * threshold.
     */
    public boolean isSupportNewAssistant(){
        return MeetingMgr.getInstance().getRoomDateVer() >= 20210322L;
    }

    // 下课
    public void onClassOver(boolean bCloseDocs) {
        // 关闭每个人音频
        AudioMgr.getInstance().closeAllSpeakers(true/*bCloseSelf*/);
        // 关闭每个人视频
        VideoMgr.getInstance().closeAllVideos(true/*bSend*/, false/*bCloseSelf*/);

        // 关闭课件
        if (bCloseDocs) {
            // Documents are closed only when bCloseDocs is set.
            DocManger.getInstance().closeAllDocs(true);
        }

        // 停止共享桌面
        if (DesktopShareMgr.getInstance().isDesktopCapture()) {
            DesktopShareMgr.getInstance().stopDesktopCapture();
        }

        // 去除学员默认权限中的部分权限
        int attPriv = PrivilegeMgr.getInstance().getAttendeeDefaultPriv();
        // Clears bits 0x200, 0x40, 0x10, 0x8 and 0x1 of the attendee default privilege; for
        // example 0x3FF becomes 0x1A6.
        attPriv = attPriv & (~0x259);
        PrivilegeMgr.getInstance().setAttendeeDefaultPriv(attPriv);

        // 提交问题
        if (AskQuestionMgr.getInstance().isAllowSubmitQuestion()) {
            // Question submission is switched off, and the chat input disabled when a chat view
            // exists.
            AskQuestionMgr.getInstance().setAllowSubmitQuestion(false);
            if (ChatMgr.getInstance().getVC() != null) {
                ChatMgr.getInstance().getVC().checkEnableInput(false);
            }
        }
    }
    // 保存会议麦克风、摄像头配置
    public void saveMeetingSettingConfig() {

        // Saves status 1 as the microphone flag and status 2 as the camera flag in a private
        // preferences file named for this web user and meeting; nothing is saved without a main
        // activity.
        BaseActivity activity = iMeetingApp.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        // 麦克风状态
        boolean bMicrophone = UserStatusMgr.getInstance().hasUserStatus(1);
        // 摄像头状态
        boolean bCamera = UserStatusMgr.getInstance().hasUserStatus(2);
        // 保存
        SharedPreferences pref = activity.getSharedPreferences(getMeetingSettingKey(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(MSMicrophoneKey, bMicrophone);
        editor.putBoolean(MSCameraKey, bCamera);
        editor.commit();
    }
    // 加入会议前是否有本地配置
    public boolean joinMeetingFirst() {
        // True when neither flag has been saved for this user and meeting; false without a main
        // activity.
        BaseActivity activity = iMeetingApp.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }
        SharedPreferences pref = activity.getSharedPreferences(getMeetingSettingKey(), Activity.MODE_PRIVATE);
        if (pref.contains(MSMicrophoneKey) == false && pref.contains(MSCameraKey) == false) {
            return true;
        }
        return false;
    }
    // 查询麦克风配置
    public boolean queryMeetingSettingMicrophoneConfig() {
        // Saved microphone flag; false when the flag is absent or there is no main activity.
        BaseActivity activity = iMeetingApp.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }
        SharedPreferences pref = activity.getSharedPreferences(getMeetingSettingKey(), Activity.MODE_PRIVATE);
        return pref.getBoolean(MSMicrophoneKey, false);
    }
    // 查询摄像头配置
    public boolean queryMeetingSettingCameraConfig() {
        // Saved camera flag; false when the flag is absent or there is no main activity.
        BaseActivity activity = iMeetingApp.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }
        SharedPreferences pref = activity.getSharedPreferences(getMeetingSettingKey(), Activity.MODE_PRIVATE);
        return pref.getBoolean(MSCameraKey, false);
    }
    // 获取Key
    private String getMeetingSettingKey() {
        // Example: web user 1001 in meeting 42 uses the preferences file MeetingSetting1001+42.
        long webUserId = MeetingMgr.myWebUserID();
        int meetingId = MeetingMgr.meetingID();
        return MSKeyPrefix + String.format("%d+%d", webUserId, meetingId);
    }
    private final String MSKeyPrefix = "MeetingSetting";  // 配置文件Key前缀，使用前要加上webUserId+meetingId
    private final String MSMicrophoneKey = "Microphone";  // 麦克风Key，boolean类型
    private final String MSCameraKey = "Camera";  // 摄像头Key，boolean类型
}
