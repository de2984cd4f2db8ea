/*
 * Has no body: encode and decode only run the base step and report its result, so the message
 * carries nothing beyond what BaseEncode writes.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Calls the host (assistant); no fields.
 */
public class CallHostPDU extends IPDU {
    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Call_Host;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        return true;
    }
}
