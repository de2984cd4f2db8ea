/*
 * Handles events of the room's audio connection, tagged with connection type 52. A connect records
 * the reason and a receive time and calls setEvent. A disconnect clears that time and posts
 * message 5 to the room work thread. Received audio reaches the AV engine only in normal room
 * mode, and in assistant mode only when the user has status 1.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wcp.IWCPConnection;

public final class RoomWCPConnectionAudioSink extends WCPConnectionSinkBase {

	public RoomWCPConnectionAudioSink() {
		super();
		m_ConType = 52;
	}

	@Override
	public void onConnect(IWCPConnection Sender, int Reason) {
		m_Reason = Reason;
		m_dwLastRecvTimeStamp = VPUtils.timeGetTime();
		setEvent();
	}

	@Override
	public void onDisconnect(IWCPConnection Sender, int Reason) {
		m_dwLastRecvTimeStamp = 0;
		VPLog.logI("-Audio OnDisconnect Reason=%d", Reason);
		m_RoomWorkThread.postMessage(5, m_ConType, Reason, Sender);
	}

	@Override
	public void onReceive(IWCPConnection Sender, ByteBuffer data) {
		long timeElapsed;
		// A bare 22-byte packet only refreshes the receive time stamp
		if (data.remaining() == 22) {
			m_dwLastRecvTimeStamp = VPUtils.timeGetTime();
			return;
		}
		if (m_Room.m_AVEngine == null) {
			return;
		}

		m_dwLastRecvTimeStamp = VPUtils.timeGetTime();

		boolean bAllow = iMeetingApp.getInstance().isAssistantMode() ? UserStatusMgr.getInstance().hasUserStatus(
				1) : true;
		// The first packet seeds m_lastAudioTime, so its elapsed time is 0 and it is not logged.
		if (m_lastAudioTime == 0) {
			m_lastAudioTime = VPUtils.timeGetTime64();
		}
		long nowTime = VPUtils.timeGetTime64();
		timeElapsed = nowTime - m_lastAudioTime;
		m_lastAudioTime = nowTime;
		if (timeElapsed > 200) {
			VPLog.logW("- audio receive timeElapsed=%d", timeElapsed);
		}
		if (bAllow && m_Room.m_nRoomMode == Room.ROOM_MODE_NORMAL) {
			m_Room.m_AVEngine.IncomingAudioData(data.array(), data.remaining());
		}

	}

	/**
	 * Cleared to 0 on disconnect.
	 */
	public int m_dwLastRecvTimeStamp = 0;
	public long m_lastAudioTime = 0;
}
