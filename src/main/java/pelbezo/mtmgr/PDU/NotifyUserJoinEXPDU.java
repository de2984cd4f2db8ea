/*
 * Carries a batch of join records. After the base part comes a 16-bit count, then each UserAckInfo
 * in list order, written through this PDU's string helpers.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Several users at once, e.g. those already in the meeting when one joins.
 */
public class NotifyUserJoinEXPDU extends IPDU {
    public List<UserAckInfo> AckInfoArray = new ArrayList<UserAckInfo>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_UserJoinEX;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putShort((short) AckInfoArray.size());
        for (UserAckInfo info : AckInfoArray) {
            info.encode(this, buf);
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        // The count is read as unsigned, so 0xFFFF gives 65535 rather than -1. Encode's count
        // matches only while the list holds at most 65535 entries.
        int count = buf.getShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            UserAckInfo info = new UserAckInfo();
            info.decode(this, buf);
            // Entries are appended, so records already in the list stay.
            AckInfoArray.add(info);
        }
        return true;
    }
}
