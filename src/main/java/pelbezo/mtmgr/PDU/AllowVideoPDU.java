/*
 * Serializes the source and target user ids as ints, then the channel as one byte, after what
 * BaseEncode writes. decode reads them in the same order, so a new field means changing both
 * methods together.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * dwSourceId asks for the video of dwUserID on channel nVideoChannel.
 */
public class AllowVideoPDU extends IPDU {
    public int dwSourceId;
    public int dwUserID;
    public byte nVideoChannel;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_AllowVideo;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwSourceId);
        buf.putInt(dwUserID);
        buf.put(nVideoChannel);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwSourceId = buf.getInt();
        dwUserID = buf.getInt();
        nVideoChannel = buf.get();
        return true;
    }
}
