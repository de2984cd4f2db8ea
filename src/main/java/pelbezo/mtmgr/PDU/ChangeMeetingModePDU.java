/*
 * Its body is the one mode byte, written after what BaseEncode writes and read back in decode; a
 * false base step makes either method return false and leaves the field unchanged.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * The meeting mode changed. Room also builds one from the join answer.
 */
public class ChangeMeetingModePDU extends IPDU {
    public byte m_MeetingMode;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_ChangeMeetingMode;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.put(m_MeetingMode);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        m_MeetingMode = buf.get();
        return true;
    }
}
