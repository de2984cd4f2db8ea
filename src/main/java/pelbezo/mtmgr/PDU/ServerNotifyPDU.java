/*
 * Carries a 16-bit notice type and then a string-to-string map through WriteMap. decode reads the
 * type first and hands the existing m_Info_Map to ReadMap.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * A typed notice from the server; m_Info_Map holds its string parameters.
 */
public class ServerNotifyPDU extends IPDU {
    public short m_wType;
    public Map<String, String> m_Info_Map = new TreeMap<String, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_SERVER_NOTIFY_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putShort(m_wType);
        WriteMap(buf, m_Info_Map, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        // The type must be read before the map because encode wrote it first.
        m_wType = buf.getShort();
        ReadMap(buf, m_Info_Map, String.class, String.class);
        return true;
    }
}
