/*
 * Declares what a meeting room object offers its callers: setup with an Android context, views,
 * sink, main-thread handler and AVEngine; login, relogin, reconnect and leave; sending of PDUs,
 * bulk data and raw audio or video packets; per-user video and speaking control; and queries for
 * traffic, timing and server details. RetInfo and ServerConnInfo are plain holders that callers
 * pass into advLogin, getWebDAVServer and getServerConnInfo alongside a boolean result.
 */
package pelbezo.mtmgr;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;

import pelbezo.av.AVEngine;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;

public interface IRoom {

	public static final int MID_DocView = 1;
	public static final int MID_DesktopShare = 2;

	/**
	 * The two smooth channel ids sit 10 above their plain counterparts: CID_SmoothDoc is CID_Doc
	 * plus 10, and CID_SmoothDS is CID_DS plus 10.
	 */
	public static final int CID_Doc = 1;
	public static final int CID_DS = 2;
	public static final int CID_SmoothDoc = 11;
	public static final int CID_SmoothDS = 12;

	/**
	 * Reported by getRoomState; the declaration order is RS_FREE, RS_LOGIN_ING, RS_IN_MEETING, so
	 * ordinal() compares states in that order.
	 */
	public static enum RoomState {
		RS_FREE, RS_LOGIN_ING, RS_IN_MEETING
	}

	/**
	 * Fields start at 0 or null, so a caller reading them after a call can't tell an unset int
	 * from a real 0.
	 */
	public static class RetInfo {
		public int response = 0;
		public int intParam = 0;
		public int intParam2 = 0;
		public String strParam;
		public Object objParam;
	}

	public static class ServerConnInfo {
		public String m_strServerAddr;
		public int m_nServerPort = 0;
	}

	public boolean setContext(Context context, SurfaceView rendererView, SurfaceView captureView);

	public boolean setRoomSink(IRoomSink RoomSink);

	public boolean setMainThreadHandler(Handler MainHandle);

	public RoomState getRoomState();

	public boolean advLogin(String strServerAddress, JoinMeetingPDU Pdu_Login, RetInfo retInfo, boolean bRandomLogin);

	public void leaveMeeting();

	public void enableClassSwitch(boolean bClassSwitch);

	public boolean getServerConnInfo(ServerConnInfo ci);

	public void forceReconnect();

	public void postRelogin();

	public void initAVEngine();

	public boolean setAVEngine(AVEngine AVEngine);

	public void release();

	public boolean sendPDU(ByteBuffer ByData);

	public int getVideoRTT();

	public boolean joinMeetingComplete(boolean bRelogin);

	public boolean sendBulkData(int dwChannelID, ByteBuffer ByData);

	public void cleanConn(byte conType);

	public void setRoleStatus(boolean presenter);

	public boolean isConnCleaned();

	public double getAVLostPacketsRate();

	public boolean sendByVideo(ByteBuffer packet);

	public boolean sendByAudio(ByteBuffer packet);

	public void setClientStatus(short nStatus);

	public void displayVideoInView(int nUserID, SurfaceView View);

	public void displayVideo(int nUserID);

	public void closeVideo(int nUserID);

	public void denySpeak(int nUserID);

	public void allowSpeak(int nUserID);

	public String getNetProvider();

	public long getInTraffic();

	public long getOutTraffic();

	public boolean getNeedRestartCameraFlag();

	public int getAVReconnectTimes();

	public Date getServerTime();

	public String getJoinResultExtraInfo(byte byExtraInfoID);

	public boolean sendPDU2(pelbezo.mtmgr.PDU.IPDU pdu);

	public boolean getWebDAVServer(Set<Integer> setDenyedID, RetInfo retInfo);

	public boolean forwardByCommand(pelbezo.mtmgr.PDU.IPDU pdu, int nUserID, boolean extra);
}
