/*
 * Handles the room's video connection, tagged 53. Connects and disconnects are handled as on the
 * audio connection. 22-byte type 4 packets update the round-trip estimate in m_VideoRTT, and other
 * packets go to the AV engine in normal room mode.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.wcp.IWCPConnection;

public final class RoomWCPConnectionVideoSink extends WCPConnectionSinkBase {
	public RoomWCPConnectionVideoSink() {
		super();
		m_ConType = 53;
		m_VideoRTT = new RTT();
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
		VPLog.logI("-Video OnDisconnect Reason=%d", Reason);
		m_RoomWorkThread.postMessage(5, m_ConType, Reason, Sender);
	}

	@Override
	public void onReceive(IWCPConnection Sender, ByteBuffer data) {
		// With no AV engine, even timing packets are dropped and the receive time stamp is not
		// refreshed.
		if (m_Room.m_AVEngine == null) {
			return;
		}
		// A 22-byte packet of type 4 carries round-trip timing information
		if (data.remaining() == 22) {
			data.order(ByteOrder.LITTLE_ENDIAN);
			int type = data.getInt();
			if (type == 4) {
				data.getInt();
				data.getInt();
				int tSend = data.getInt();
				int recvOffset = data.getInt();
				int nowTime = VPUtils.timeGetTime();
				// For example, with nowTime 5000, tSend 4800 and recvOffset 30, this gives 5000 -
				// 4800 + 30 = 230.
				int videoRTT = nowTime - tSend + recvOffset;
				m_dwLastRecvTimeStamp = VPUtils.timeGetTime();
				m_VideoRTT.setRTT(videoRTT);
			}
			return;
		}

		m_dwLastRecvTimeStamp = VPUtils.timeGetTime();

		if (m_Room.m_nRoomMode == Room.ROOM_MODE_NORMAL) {
			m_Room.m_AVEngine.IncomingVideoDataExt(data.array(), data.remaining());
		}
	}

	public int m_dwLastRecvTimeStamp = 0;
	public RTT m_VideoRTT;
}
