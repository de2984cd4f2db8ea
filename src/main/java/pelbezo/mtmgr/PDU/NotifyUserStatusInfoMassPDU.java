/*
 * Sends one status value and one mask for many users. Three ints follow the base part, then the
 * user id list goes through WriteInts, which decode reads back through ReadInts in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The same status change for every user in UserIDVector.
 */
public class NotifyUserStatusInfoMassPDU extends IPDU {
    public int ReqSourceUserID;
    public int UserStatus;
    public int UserStatusMask;
    public List<Integer> UserIDVector = new ArrayList<Integer>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_UserStatusInfoMass;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(ReqSourceUserID);
        buf.putInt(UserStatus);
        buf.putInt(UserStatusMask);
        // The id list is written last, after the three fixed-size ints, and decode must read it
        // last as well.
        WriteInts(buf, UserIDVector);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        ReqSourceUserID = buf.getInt();
        UserStatus = buf.getInt();
        UserStatusMask = buf.getInt();
        ReadInts(buf, UserIDVector);
        return true;
    }
}
