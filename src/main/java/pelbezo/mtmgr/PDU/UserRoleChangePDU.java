/*
 * Carries a role change as an int user id and a 16-bit role after the base part. decode reads them
 * in that order and returns false if the base part fails.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * The role of dwUserID changed.
 */
public class UserRoleChangePDU extends IPDU {
    public int dwUserID;
    public short wUserRole;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_UserRoleChange;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        buf.putShort(wUserRole);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwUserID = buf.getInt();
        wUserRole = buf.getShort();
        return true;
    }
}
