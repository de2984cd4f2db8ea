/*
 * Carries one 4-byte user id after the command: the user whose status is wanted.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Asks a user for its computer status; answered with GetUserInfoResPDU.
 */
public class GetUserInfoPDU extends IPDU {
    public int QueryUserID;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_GetUserComputerStatues;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(QueryUserID);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        // Only reached when the command matches; otherwise decode returns false and QueryUserID is
        // left untouched.
        QueryUserID = buf.getInt();
        return true;
    }
}
