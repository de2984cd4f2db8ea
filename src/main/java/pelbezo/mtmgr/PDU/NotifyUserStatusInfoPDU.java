package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * A status change of one user, requested by ReqSourceUserID. The client sends it to set a
 * status; the room server passes it on to every member.
 */
public class NotifyUserStatusInfoPDU extends IPDU {
    public int ReqSourceUserID;
    public UserStatusInfo UserStatusInfoData = new UserStatusInfo();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_UserStatusInfo;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(ReqSourceUserID);
        UserStatusInfoData.encode(buf);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        ReqSourceUserID = buf.getInt();
        UserStatusInfoData.decode(buf);
        return true;
    }
}
