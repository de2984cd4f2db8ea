/*
 * Sends a user's ids and a property map. encode writes the command, the 4-byte user id, the 8-byte
 * web id and the map as a 2-byte count of UTF-8 key/value strings, and decode reads them back in
 * that order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * The client's system information (memory, CPU, OS, screen...) as named properties.
 */
public class ComputerInfoPDU extends IPDU {
    public int dwUserID;
    public long ullWebUserID;
    public Map<String, String> m_PropMap = new TreeMap<String, String>();

    /**
     * A repeated key replaces its earlier value, and the TreeMap goes out sorted by key.
     */
    public void AddProp(String strKey, String strValue) {
        m_PropMap.put(strKey, strValue);
    }

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_StatComputeInfo;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwUserID);
        buf.putLong(ullWebUserID);
        WriteMap(buf, m_PropMap, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwUserID = buf.getInt();
        ullWebUserID = buf.getLong();
        ReadMap(buf, m_PropMap, String.class, String.class);
        return true;
    }
}
