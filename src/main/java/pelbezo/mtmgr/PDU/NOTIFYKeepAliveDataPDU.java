/*
 * Returns a user id and a 4-byte result code after the command, in that order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Room server answer to KeepAliveDataPDU. dwResult 12 does not count as alive.
 */
public class NOTIFYKeepAliveDataPDU extends IPDU {
    public int dwUserID;
    /**
     * A signed 4-byte value that decode copies without checking its range.
     */
    public int dwResult;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_NOTIFY_KeepAliveData;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        buf.putInt(dwResult);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        // A different command in the buffer makes decode return false before any field is read.
        if (!BaseDecode(buf)) {
            return false;
        }
        dwUserID = buf.getInt();
        dwResult = buf.getInt();
        return true;
    }
}
