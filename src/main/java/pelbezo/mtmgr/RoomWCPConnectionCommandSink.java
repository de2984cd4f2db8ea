/*
 * Handles the room's command connection, tagged 49. It reads the command code at offset 0 of each
 * little-endian packet, decodes the join reply itself, reassembles bulk data, and forwards other
 * negative codes to the room sink. m_ResPDU holds the last decoded join reply for whoever waits on
 * setEvent. Disconnects go to the room work thread as message 5.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import pelbezo.common.VPLog;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.NotifyJoinMeetingPUD;
import pelbezo.wcp.IWCPConnection;

public final class RoomWCPConnectionCommandSink extends WCPConnectionSinkBase {
	public RoomWCPConnectionCommandSink() {
		super();
		m_ConType = 49;
	}

	@Override
	public void onConnect(IWCPConnection Sender, int Reason) {
		m_Reason = Reason;
		setEvent();
	}

	@Override
	public void onReceive(IWCPConnection Sender, ByteBuffer data) {
		data.order(ByteOrder.LITTLE_ENDIAN);
		// getShort(0) is an absolute read, so the position does not move and decode receives the
		// whole packet, header included.
		short nCmd = data.getShort(0);
		if (nCmd == CMD_PDU_Value.CMD_Notify_JoinMeeting) {
			m_ResPDU = new NotifyJoinMeetingPUD();
			if (m_ResPDU.decode(data)) {
				if (m_ResPDU.dwResult == 0) {
					if (m_Room.m_nRoomMode == Room.ROOM_MODE_NORMAL) {
						MeetingMgr.getInstance().setMyUserID(m_ResPDU.dwUserID);
					} else {
						m_Room.m_RoomSink.setMyUserID(m_ResPDU.dwUserID);
					}
				}
				// setEvent runs for any reply that decodes, including one with a non-zero
				// dwResult; a failed decode clears m_ResPDU and raises no event.
				setEvent();
			} else {
				m_ResPDU = null;
			}
		} else if (nCmd == CMD_PDU_Value.CMD_SendBulkData) {
			// Bulk data arrives in pieces; one receiver per bulk id reassembles them
			Byte nID = data.get(2);
			BulkDataReceiver BDR = m_BulkDataReceiverMap.get(nID);
			if (BDR == null) {
				BDR = new BulkDataReceiver();
				m_BulkDataReceiverMap.put(nID, BDR);
			}
			BDR.pushSinglePacket(data);
			ByteBuffer BulkData = BDR.getWholePacket();
			if (BulkData != null) {
				m_Room.m_RoomSink.onReceiveBulkData(m_ConType, BulkData, nCmd);
			}
		} else if (nCmd < 0) {
			if (m_Room.m_RoomSink == null) {
				return;
			}
			m_Room.m_RoomSink.onReceive(m_ConType, data, nCmd);
		} else {
			VPLog.logW("OnReceive Unknown cmd:0x%04x Len=%d", nCmd, data.remaining());
		}
	}

	@Override
	public void onDisconnect(IWCPConnection Sender, int Reason) {
		m_RoomWorkThread.postMessage(5, m_ConType, Reason, Sender);
	}

	public NotifyJoinMeetingPUD m_ResPDU;

	public Map<Byte, BulkDataReceiver> m_BulkDataReceiverMap = new HashMap<Byte, BulkDataReceiver>();

}
