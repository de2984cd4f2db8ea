/*
 * Carries one 32-bit code after the base part. encode and decode touch no other field, so the body
 * is exactly four bytes past what BaseEncode writes.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * A numeric notice from the server.
 */
public class ServerNotifyClientPDU extends IPDU {
    public int dwCode;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_SERVER_NOTIFY_CLIENT_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwCode);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwCode = buf.getInt();
        return true;
    }
}
