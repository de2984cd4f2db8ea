package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * A user joined the meeting; the room server sends it for the joining user too.
 */
public class NotifyUserJoinPDU extends IPDU {
    public UserAckInfo AckInfo = new UserAckInfo();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_UserJoin;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        AckInfo.encode(this, buf);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        AckInfo.decode(this, buf);
        return true;
    }
}
