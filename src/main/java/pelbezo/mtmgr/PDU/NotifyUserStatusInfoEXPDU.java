/*
 * Carries several status records: a 16-bit count after the base part, then each UserStatusInfo as
 * three ints, in list order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The status of several users at once.
 */
public class NotifyUserStatusInfoEXPDU extends IPDU {
    public List<UserStatusInfo> StatusInfoArray = new ArrayList<UserStatusInfo>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_UserStatusInfoEX;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putShort((short) StatusInfoArray.size());
        for (UserStatusInfo info : StatusInfoArray) {
            info.encode(buf);
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        // Masking reads the count as unsigned, so 0xFFFF gives 65535, not -1. The list must stay
        // at or under 65535 entries for encode's count to match.
        int count = buf.getShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            UserStatusInfo info = new UserStatusInfo();
            info.decode(buf);
            // Decoded records go after any the list already holds.
            StatusInfoArray.add(info);
        }
        return true;
    }
}
