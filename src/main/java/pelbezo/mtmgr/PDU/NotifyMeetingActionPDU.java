/*
 * Carries one meeting action as a 16-bit type followed by a nick name string, both after the base
 * part. decode reads them in that same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * A meeting action of type m_wOptType concerning m_strDstNickName.
 */
public class NotifyMeetingActionPDU extends IPDU {
    public short m_wOptType;
    /**
     * Starts as an empty string, so an encode before any assignment still passes a non-null name
     * to WriteString.
     */
    public String m_strDstNickName = "";

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_NOTIFY_MEETING_ACTION_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putShort(m_wOptType);
        WriteString(buf, m_strDstNickName);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        m_wOptType = buf.getShort();
        m_strDstNickName = ReadString(buf);
        return true;
    }
}
