package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Roll call start, from the presenter through the room server to the attendees: wTime seconds to
 * sign in.
 */
public class RequestNamingPDU extends IPDU {
    public int dwUserID;
    public short wTime;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_RequestNaming;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        buf.putShort(wTime);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwUserID = buf.getInt();
        wTime = buf.getShort();
        return true;
    }
}
