/*
 * Sends a pair of 4-byte user ids after the command; decode expects the source first and the
 * target second, exactly as encode writes them.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * dwSourceId no longer wants the video of dwUserID.
 */
public class DenyVideoPDU extends IPDU {
    public int dwSourceId;
    public int dwUserID;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_DenyVideo;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwSourceId);
        buf.putInt(dwUserID);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        // Returns false when the buffer holds another command, so nothing is read into the fields.
        if (!BaseDecode(buf)) {
            return false;
        }
        dwSourceId = buf.getInt();
        dwUserID = buf.getInt();
        return true;
    }
}
