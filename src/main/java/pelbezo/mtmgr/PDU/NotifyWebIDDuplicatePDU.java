/*
 * Carries a single 32-bit user id after the base part. decode reads it with the buffer's current
 * byte order and returns false without assigning it when the base part fails.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Another login with the same web user id.
 */
public class NotifyWebIDDuplicatePDU extends IPDU {
    public int dwUserID;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_WebID_Duplicate;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwUserID = buf.getInt();
        return true;
    }
}
