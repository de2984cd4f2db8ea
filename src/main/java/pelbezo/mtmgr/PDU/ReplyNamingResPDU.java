/*
 * Carries the check result as an int user id followed by one result byte, after the base part.
 * decode reads the two in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * The room server's check of a roll call answer (ReplyNamingPDU): bResult 1 signed in, 0 retry.
 */
public class ReplyNamingResPDU extends IPDU {
    public int dwUserID;
    public byte bResult;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_ReplyNamingRes;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        buf.put(bResult);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwUserID = buf.getInt();
        // Read as a signed byte; any value other than 1 or 0 is stored as it came.
        bResult = buf.get();
        return true;
    }
}
