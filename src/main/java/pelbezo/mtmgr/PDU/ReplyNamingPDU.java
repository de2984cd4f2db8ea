/*
 * Carries a roll call answer: an int user id, one byte of time, then a byte-keyed map of byte
 * arrays through WriteMap. All are read back in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Roll call answer: bTime seconds taken (-1 timed out); MemInfoMap key 2 holds the slide track.
 */
public class ReplyNamingPDU extends IPDU {
    public int dwUserID;
    /**
     * A signed byte, so it holds at most 127 seconds.
     */
    public byte bTime;
    /**
     * TreeMap keeps Byte keys in signed order, so key -1 sorts before key 2.
     */
    public Map<Byte, byte[]> MemInfoMap = new TreeMap<Byte, byte[]>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_ReplyNaming;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        buf.put(bTime);
        WriteMap(buf, MemInfoMap, Byte.class, byte[].class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwUserID = buf.getInt();
        bTime = buf.get();
        ReadMap(buf, MemInfoMap, Byte.class, byte[].class);
        return true;
    }
}
