/*
 * Reports a user id and a 2-byte client status after the command, 6 payload bytes in all.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Sent by the client to the room server; answered with NOTIFYKeepAliveDataPDU.
 */
public class KeepAliveDataPDU extends IPDU {
    public int dwUserID;
    public short wClientStatus;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_KeepAliveData;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        // The 2-byte status follows the 4-byte id, and decode depends on that order.
        buf.putShort(wClientStatus);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwUserID = buf.getInt();
        wClientStatus = buf.getShort();
        return true;
    }
}
