/*
 * Carries the VPAgent's login answer as one int after the base part. decode leaves m_response
 * unchanged when the base part fails.
 */
package pelbezo.vpagent.PDU;

import java.nio.ByteBuffer;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.IPDU;

/**
 * VPAgent answer to WXB_LOGINTOVPAGENT_PDU; m_response 0 means logged in.
 */
public class WXB_LOGINTOVPAGENT_RES_PDU extends IPDU {
    public int m_response;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_WXB_LOGINTOVPAGENT_RES;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(m_response);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        // Read with the buffer's own byte order, which VPAgentWCPConnectionSink sets to
        // little-endian before decoding.
        m_response = buf.getInt();
        return true;
    }
}
