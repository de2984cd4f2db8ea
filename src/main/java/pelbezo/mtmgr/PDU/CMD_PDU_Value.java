/*
 * Holds the short command codes that open each PDU, plus two byte type values. Every code here is
 * a negative short. RoomWCPConnectionCommandSink reads the code from offset 0 of a little-endian
 * packet, decodes CMD_Notify_JoinMeeting itself, and reassembles CMD_SendBulkData. It forwards any
 * other negative code to IRoomSink.onReceive. Many request codes have a notification code exactly
 * one above them.
 */
package pelbezo.mtmgr.PDU;

public interface CMD_PDU_Value {

	public static final short CMD_SendUserMessage = -31486;
	public static final short CMD_GetUserComputerStatues = -31485;
	public static final short CMD_Notify_GetUserComputerStatues = -31484;
	public static final short CMD_USEREXTRAINFO_PDU = -32155;

	public static final short CMD_Operation_Request = -31462;

	// 混流控制消息
	public static final short CMD_MultiCamera = -31470;
	// IP摄像头
	public static final short CMD_IPVCamera = -31469;

	// 数据PUD
	public static final short CMD_DenySpeak = -32245;
	/**
	 * Each request here is one below its notification: CMD_AllowSpeak is -32247 and
	 * CMD_Notify_AllowSpeak is -32246. Further down, CMD_DenySpeak -32245 pairs with
	 * CMD_Notify_DenySpeak -32244, and the video pairs follow the same step.
	 */
	public static final short CMD_AllowSpeak = -32247;
	public static final short CMD_Notify_AllowSpeak = -32246;

	public static final short CMD_DenyVideo = -32241;
	public static final short CMD_AllowVideo = -32243;
	public static final short CMD_Notify_AllowVideo = -32242;

	/**
	 * The connect and keep-alive codes are paired the same way, with the notification one above
	 * the request.
	 */
	public static final short CMD_Connect_Data = -32253;
	public static final short CMD_Notify_Connect_Data = -32252;
	public static final short CMD_KeepAliveData = -32239;
	public static final short CMD_NOTIFY_KeepAliveData = -32238;

	public static final short CMD_JoinMeeting = -32255;
	/**
	 * This is the only code RoomWCPConnectionCommandSink decodes on its own, into
	 * NotifyJoinMeetingPUD. When dwResult is 0 it stores the user ID, and it calls setEvent for
	 * any reply that decodes.
	 */
	public static final short CMD_Notify_JoinMeeting = -32254;
	public static final short CMD_LeaveMeeting = -32250;
	public static final short CMD_Notify_LeaveMeeting = -32249;
	// 用户摄像头请求PUD
	public static final short CMD_Notify_RequestAVDevice = -31483;
	public static final short CMD_Notify_SetVideoDevice = -31482;
	public static final short CMD_Notify_VideoDeviceList = -31481;
	public static final short CMD_Notify_VideoDeviceInfo = -31480;
	public static final short CMD_LogFile = -31471;
	public static final short CMD_ForwardMessage = -31487;
	public static final short CMD_Notify_PrivilegeResist = -31476;
	public static final short CMD_Call_Host = -31475;
	public static final short CMD_Call_Presenter = -31474;

	/**
	 * CMD_DS and CMD_SendBulkData (-31743) lie just above CMD_StreamHead_PDU_DEFAULT (-31744). As
	 * unsigned 16-bit values they are 0x8402, 0x8401 and 0x8400.
	 */
	public static final short CMD_DS = -31742;
	public static final short CMD_Notify_DS = -31741;

	public static final short CMD_Notify_DenySpeak = -32244;
	public static final short CMD_Notify_DenyVideo = -32240;

	public static final short CMD_Notify_LeaveAWhile = -32248;
	/**
	 * Bulk data is not passed to IRoomSink.onReceive. The command sink groups pieces by the byte
	 * at offset 2 in a BulkDataReceiver and calls onReceiveBulkData only once getWholePacket
	 * returns a buffer.
	 */
	public static final short CMD_SendBulkData = -31743;

	public static final short CMD_ScreenMonitor = -31477;
	// 群聊
	public static final short CMD_Chat_New = -32198;
	// 会议类型的改变
	public static final short CMD_ChangeMeetingMode = -32214;

	public static final short CMD_Notify_RequestAllStudentsInfoForClass = -32211;

	public static final short CMD_NotifyNamingInfo = -32205;

	public static final short CMD_Notify_SyncControlByCMD = -32209;
	
	public static final short CMD_EndMeeting = -32234;
	public static final short CMD_Notify_EndMeeting = -32233;
	public static final short CMD_Notify_PrivilegeInfo = -32229;
	public static final short CMD_Notify_PrivilegeInfoEX = -32228;
	public static final short CMD_RequestPrivilege = -32230;
	public static final short CMD_Notify_MeetingPrivilegeInfo = -32227;
	public static final short CMD_Notify_UserJoinEX = -32224;
	public static final short CMD_Notify_UserJoin = -32251;

	public static final short CMD_SearchUser = -32221;

	public static final short CMD_Notify_UserStatusInfoEX = -32218;

	public static final short CMD_Notify_WebID_Duplicate = -32216;
	
	public static final short CMD_UserRoleChange = -32220;
	public static final short CMD_Notify_UserStatusInfo = -32219;
	
	public static final short CMD_RequestAllStudentsInfoForClass = -32212;
	public static final short CMD_ASK_QUESTION = -32199;
	public static final short CMD_QUESTION_TEXTANSWER_PDU = -32194;
	
	public static final short CMD_CLIENT_BEHAVIOR_NOTIFY_PDU = -32171;
	
	public static final short CMD_RequestNaming = -32207;
	public static final short CMD_ReplyNaming = -32206;
	
	public static final short CMD_Notify_UserJoinExOrder = -32217;
	public static final short CMD_SubmitStudentInfoForClass = -32213;
	public static final short CMD_Notify_SyncObjectByCMD = -32210;
	
	public static final short CMD_UPLOADINFO_PDU = -32157;
	
	public static final short CMD_RequestNamingRes = -32203;
	/**
	 * 服务器通知客户端投票结果
	 * */
	public static final short CMD_FASTTEST_NOTIFY_RESULT = -32187;
	
	/**
	 * 申请计时器(在服务器上)
	 * */
	public static final short CMD_STOPWATCH_PDU = -32158;
	
	/** 
	 * 客户端发送投票选项信息(可以仅发送选择题选项信息,或者选择+解答题信息)
	 * */
	public static final short CMD_FASTTEST_ANSWER = -32188;
	
	// 点名时长确认
	public static final short CMD_RequestEndNaming = -32204;
	
	/**
	 * 新增屏幕监控的课堂考试等功能 
	 * */
	public static final short CMD_ScreenMonitorAdv_PDU = -32163;
	
	public static final short CMD_FASTTEST_STANDARD_ANSWER = -32162;
	
	/**
	 * 老师将已经创建的随堂测验或者将已经启动的测验结束掉 
	 * */
	public static final short CMD_FASTTEST_CREATE_CLOSE = -32189;
	
	/**
	 * 回答者回来的
	 * */
	public static final short CMD_ReplyNamingRes = -32161;
	
	/**
	 * 老师订阅某人的当前测试
	 * */
	public static final short CMD_FASTTEST_SUBSCRIB_SOMEONE = -32178;
	
	/**
	 * 服务器给客户端的时候进行发送的 
	 * */
	public static final short CMD_FASTTEST_VOTEDEV_INFO = -32177;
	
	public static final short CMD_REQUEST_NAMINGINFO = -32183;
	
	/**
	 * 课堂签到 
	 * */
	public static final short CMD_CLASSTEST_SUBMIT_TESTSCORE = -32192;
	
    /**
     * 整个签到结束
     * */
	public static final short CMD_CLASSTEST_NOTIFY_ENDTEST = -32193;
	
	/**
	 * 下发答案给学生
	 * */
	public static final short CMD_CLASSTEST_NOTIFY_TESTRESULT = -32190;
	
    /**
     * 主动去拉签到信息
     * */
	public static final short CMD_CLASSTEST_GET_TESTRESULT = -32191;
	
	public static final short CMD_Notify_UserStatusInfoMass = -32180;

	public static final short CMD_USERCOUNTS_NOTIFY_PDU = -32728;
	
	
	public static final short CMD_WEBDAVSERVER_NOTIFY_PDU = -32690;
	
	public static final short CMD_SERVERDOC_CONVERT_OPERATOR_PDU = -32175;
	
	public static final short CMD_SERVERDOC_CONVERT_OPERATOR_RES_PDU = -32174;
	
	public static final short CMD_SERVERDOC_QUERY_STATUS_PDU = -32173;
	
	public static final short CMD_SERVERDOC_QUERY_STATUS_RES_PDU = -32172;
	// 需要发送目标userid,不存在就返回错误的PDU，存在继续走到目标客户端里
	public static final short CMD_ForwardHead_DEFAULT = -31488;

	public static final short CMD_NOTIFY_MEETING_ACTION_PDU = -32165;

	public static final short CMD_SELECT_ATTENDEE_PDU = -32168;

	public static final short CMD_SERVER_NOTIFY_CLIENT_PDU = -32737;

	/**
	 * Base of the 0x84xx block, which is 0x8400 as an unsigned 16-bit value. CMD_SendBulkData,
	 * CMD_DS and CMD_Notify_DS are 1, 2 and 3 above it.
	 */
	public static final short CMD_StreamHead_PDU_DEFAULT = -31744;

	public static final short CMD_GETSERVERINFORESEX_PDU = -32731;

	public static final short CMD_GETSNAPSHOOT_NOTIFY_PDU = -32684;

	public static final short CMD_GETWEBDAVSERVERRES_PDU = -32688;

	public static final short CMD_GETWEBDAVSERVER_PDU = -32689;
	
	public static final short CMD_GETSERVERINFOEX2_PDU = -32725;
	
	public static final short CMD_HelperClient = -31468;
	
	public static final short CMD_AccountInfo = -31473;
	
	public static final short CMD_SERVER_NOTIFY_PDU = -32663;
	
	public static final short CMD_LOGIN2CLIENT_NOTIFY_PDU = -32666;
	

	/**
	 * These are bytes rather than shorts and are not command codes.
	 */
	public static final byte FS_TYPE_SUBSCRIB = (byte) 0x01;
	public static final byte FS_TYPE_UNSUBSCRIB = (byte) 0x02;
	

	public static final short CMD_WXB_LOGINTOVPAGENT = -32751;
	public static final short CMD_WXB_LOGINTOVPAGENT_RES = -32750;
	/**
	 * As an unsigned 16-bit value this is 0x8010; CMD_WXB_LOGINTOVPAGENT and its _RES reply sit
	 * one and two above it.
	 */
	public static final short CMD_VPAGENT_PDU_BASE = -32752;
	
	public static final short CMD_GiftAction = -31467;
	public static final short CMD_StatComputeInfo = -32208;
	/**
	 * The cast narrows 0x8000 (32768) to -32768, which is Short.MIN_VALUE. Every other code here
	 * lies above it and below zero, so each reads as 0x8000 plus an offset. For example,
	 * CMD_JoinMeeting (-32255) is 0x8000 plus 0x201, or 0x8201.
	 */
	public static final short CMD_BASE = (short) 0x8000;

}
