/*
 * Carries a leave-meeting notice as two 32-bit ints written after the base part of IPDU. decode
 * reads them back in the same order, using the byte order the caller set on the buffer.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * dwUserID left; dwTotalCount users remain.
 */
public class NotifyLeaveMeetingPDU extends IPDU {
    public int dwUserID;
    public int dwTotalCount;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_LeaveMeeting;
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
        dwUserID = buf.getInt();
        dwTotalCount = buf.getInt();
        return true;
    }
}
