package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.GetServerInfoResPDU;
import pelbezo.wcp.IWCPConnection;

/**
 * Login server connection (type 65): waits for GetServerInfoResPDU. Room never gives this sink
 * the room or its work thread.
 */
public final class RoomWCPConnectionLoginSink extends WCPConnectionSinkBase {
	public RoomWCPConnectionLoginSink() {
		super();
		m_ConType = 65;
	}

	@Override
	public void onConnect(IWCPConnection Sender, int Reason) {
		m_Reason = Reason;
		setEvent();
	}

	@Override
	public void onReceive(IWCPConnection Sender, ByteBuffer data) {
		data.order(ByteOrder.LITTLE_ENDIAN);
		if (data.getShort(0) == CMD_PDU_Value.CMD_GETSERVERINFORESEX_PDU) {
			GetServerInfoResPDU pdu = new GetServerInfoResPDU();
			if (pdu.decode(data)) {
				m_ResPDU = pdu;
				setEvent();
			}
		}
	}

	@Override
	public void onDisconnect(IWCPConnection Sender, int Reason) {
		// wakes a waiter that would otherwise wait for an answer that cannot come
		if (m_ResPDU == null) {
			setEvent();
		}
	}

	public GetServerInfoResPDU m_ResPDU;
}
