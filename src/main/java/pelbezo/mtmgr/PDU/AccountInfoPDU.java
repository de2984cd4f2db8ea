/*
 * Carries a command byte, source and target user ids and a byte-to-string map, written in that
 * order after what BaseEncode writes and read back in the same order. A failed base step makes
 * encode or decode return false before any field is touched.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * CommandID 0 asks for the keys in InfoMap, 1 answers them.
 */
public class AccountInfoPDU extends IPDU {
    public byte CommandID;
    public int SourceUserID;
    public int TargetUserID;
    public Map<Byte, String> InfoMap = new TreeMap<Byte, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_AccountInfo;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.put(CommandID);
        buf.putInt(SourceUserID);
        buf.putInt(TargetUserID);
        WriteMap(buf, InfoMap, Byte.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        CommandID = buf.get();
        SourceUserID = buf.getInt();
        TargetUserID = buf.getInt();
        ReadMap(buf, InfoMap, Byte.class, String.class);
        return true;
    }
}
