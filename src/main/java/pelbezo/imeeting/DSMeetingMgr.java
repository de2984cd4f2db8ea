/*
 * Runs the desktop-share side of a meeting as a second room user, next to the camera user. A
 * single instance is built when the class loads; it registers a handler for desktop-share notify
 * packets on the room sink and passes their decoded stream to DesktopShareMgr. It also sends
 * outgoing bulk data through the room. Login fields are copied from MeetingMgr, and a timer counts
 * keep-alive ticks so it can ask once for a relogin.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.TreeMap;

import pelbezo.av.SubUserBase;
import pelbezo.common.VPLog;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.BufferPDU;
import pelbezo.netobj.NetObjSendData;

public class DSMeetingMgr extends SubUserBase implements NetObjSendData
{
	/**
	 * Built with null settings when the class loads, so the handler is registered before any
	 * caller uses getInstance.
	 */
	private static DSMeetingMgr _instance = new DSMeetingMgr(null);

	public Handler m_ReceivePDUHandler;
	
	public DSMeetingMgr(Properties Config)
	{
		super(Config);
		registerPDUReceiver();
	}
	
	public void registerPDUReceiver()
	{
		m_ReceivePDUHandler = new Handler(){
			public void handleMessage(Message msg)
			{
				ByteBuffer content = (ByteBuffer)msg.obj;
				switch (msg.what){
				case CMD_PDU_Value.CMD_Notify_DS:
					onNotifyDS(content);
					break;
			
				default:
					VPLog.logW("CameraUserMgr Handler Unknown Message " + msg.what + " " + msg.arg1 + " " + msg.arg2);
				}
			}
		};
		
		// Only CMD_Notify_DS is routed here, so the default branch is reached only if other
		// commands are sent to this handler.
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_DS, m_ReceivePDUHandler);
	}
	
	//实现NetObjSendData的函数
	@Override
	public boolean sendData(byte[] data, int nType)
	{
		if(m_Room == null)
			return false;
		
		// Copies the data into a buffer with 100 spare bytes; flip then sets the limit to
		// data.length, so only the payload is sent.
		ByteBuffer send_buff = ByteBuffer.allocate(data.length + 100);
		send_buff.put(data);
		((Buffer) send_buff).flip();
		
		return this.m_Room.sendBulkData(nType, send_buff);
	}
	
	public static DSMeetingMgr getInstance()
	{
		return _instance;
	}

	@Override
	public void recvData(byte[] data, boolean isDesktopDevice)
	{
		if(isDesktopDevice)
			DesktopShareMgr.getInstance().recvData(data, true);
	}

	@Override
	protected void loadLoginInfo()
	{
		m_ServerDomainOrIP = MeetingMgr.serverDomainOrIP();
		// The suffix sets the desktop-share user's nickname apart from the same person's camera
		// user.
		m_MyNickName = MeetingMgr.myNickName() + " 桌面共享";//与视频用户区别
		m_MyWebUserID = createCameraDSWebUserID(MeetingMgr.myWebUserID());
		m_MeetingID = MeetingMgr.meetingID();
		m_TimesID = MeetingMgr.timesID();
		m_MyRole = 512;
	}
	
	public void startInital()
	{
		VPLog.log("startInital >");
		
		// 获取登录信息
		loadLoginInfo();
		
		VPLog.log("startInital <");
	}
	
	public void onTimer(int nFromWhere)
	{
		
		if(nFromWhere == 1000)
		{
			checkRoomServerFailed();
		}
	}
	private boolean checkRoomServerFailed()
	{
		// The counter advances only once it is non-zero. At the 1000 tick source, 31 further ticks
		// without a reset trigger a relogin, which is posted only while m_bPostRelogin is 0.
		if(this.m_dwLastKeepliveTick != 0)
		{
			this.m_dwLastKeepliveTick ++;
		}
		// 各种失败检查
		if( this.m_dwLastKeepliveTick > 30)
		{
			VPLog.logW("Keeplive timeout Relogin.");
			this.m_dwLastKeepliveTick = 0;
			if( this.m_bPostRelogin == 0 )
			{
				this.m_bPostRelogin = 1;
				VPLog.logI("PostRelogin");
				this.m_Room.postRelogin();
			}
			return true;
		}
		return false;
	}
	
	public void leaveMeeting()
	{
		VPLog.log("leaveMeeting");
		// 重置登录相关数据
		m_dwLastKeepliveTick = 0;
		
		this.m_MeetingID = 0;
		this.m_ServerDomainOrIP = "";
		this.m_MyWebUserID = 0L;
		this.m_TimesID = 0;
		this.m_MyNickName = "";
		this.m_MyUserID = 0;
		
		this.m_bIsMeetingLogined = false;
		this.m_bIsFirstLogin = true;
		this.m_dwLastKeepliveTick = 0;
		this.m_UserStatusObjMap = new TreeMap<>();
		
		// Login fields are cleared before the room is left and released, so any callbacks during
		// teardown see a logged-out state.
		this.m_Room.leaveMeeting();
		this.m_Room.release();
	}

	
	
	// 接收到NotifyDS
	private void onNotifyDS(ByteBuffer content)
	{
		BufferPDU o = new BufferPDU();
		o.setCmd(CMD_PDU_Value.CMD_Notify_DS);
		o.m_Encode2 = false;
		o.decode(content);
		
		DesktopShareMgr.getInstance().doNotifyDS(o.m_Stream, true);
		
	}
	
	
	long createCameraDSWebUserID(long lWebUserID)
	{
		//webuserid最高字节为0x33
		long data = 0x3300000000000000L;
		// Keeps the low 48 bits, clears bits 48 to 55, and sets the top byte to 0x33. For example,
		// 0x0000000000001234 becomes 0x3300000000001234.
		lWebUserID = lWebUserID & 0x0000ffffffffffffL;
		lWebUserID = data | lWebUserID;
		
		return lWebUserID;
	}

	/**
	 * 取得音视频引擎类型
	 */
	@Override
	public int getAVEngineType()
	{
		return 99;
	}
}
