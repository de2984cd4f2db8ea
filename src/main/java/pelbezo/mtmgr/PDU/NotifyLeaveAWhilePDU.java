/*
 * Carries two 4-byte values after the command: the user id first, then the remaining count.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * dwUserID is away for a while; dwTotalCount users remain.
 */
public class NotifyLeaveAWhilePDU extends IPDU {
    public int dwUserID;
    public int dwTotalCount;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_LeaveAWhile;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        buf.putInt(dwTotalCount);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        // Reads in the order encode writes; swapping the two reads would put the count into
        // dwUserID.
        dwUserID = buf.getInt();
        dwTotalCount = buf.getInt();
        return true;
    }
}
