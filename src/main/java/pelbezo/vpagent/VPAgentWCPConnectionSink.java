/*
 * Serves one VPAgent connection. onConnect records the reason and wakes the waiter, a decoded
 * login answer is kept and wakes it again, and every other message goes to VPAgentConnectMgr along
 * with the m_bHelper flag.
 */
package pelbezo.vpagent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pelbezo.mtmgr.WCPConnectionSinkBase;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_RES_PDU;
import pelbezo.wcp.IWCPConnection;

/**
 * VPAgent connection (type 81): catches the login answer and hands every other message to
 * VPAgentConnectMgr.
 */
public class VPAgentWCPConnectionSink extends WCPConnectionSinkBase {
	public boolean m_bHelper = false;
	public WXB_LOGINTOVPAGENT_RES_PDU m_ResPDU;

	public VPAgentWCPConnectionSink() {
		super();
		m_ConType = 81;
	}

	@Override
	public void onConnect(IWCPConnection Sender, int Reason) {
		// a new connection has no login answer yet
		m_ResPDU = null;
		m_Reason = Reason;
		setEvent();
	}

	@Override
	public void onReceive(IWCPConnection Sender, ByteBuffer data) {
		data.order(ByteOrder.LITTLE_ENDIAN);
		// The absolute getShort peeks at offset 0 without moving the position, so decode still
		// starts at 0.
		if (data.getShort(0) == CMD_PDU_Value.CMD_WXB_LOGINTOVPAGENT_RES) {
			WXB_LOGINTOVPAGENT_RES_PDU pdu = new WXB_LOGINTOVPAGENT_RES_PDU();
			if (pdu.decode(data)) {
				m_ResPDU = pdu;
				setEvent();
			}
			// A login answer that fails to decode is dropped here rather than passed on.
			return;
		}
		VPAgentConnectMgr.getInstance().onReceiveVPAgentConnMsg(m_bHelper, Sender, data);
	}

	@Override
	public void onDisconnect(IWCPConnection Sender, int Reason) {
		if (m_ResPDU == null) {
			setEvent();
		}
	}
}
