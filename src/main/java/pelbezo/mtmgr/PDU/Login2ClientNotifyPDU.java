/*
 * Sends a 2-byte type code followed by a string map, decoded in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * A typed notice from the login server.
 */
public class Login2ClientNotifyPDU extends IPDU {
    public short m_wType;
    /**
     * Keys go out in sorted order; decode adds to this map, replacing entries that share a key.
     */
    public Map<String, String> m_NotifyInfo = new TreeMap<String, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_LOGIN2CLIENT_NOTIFY_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putShort(m_wType);
        WriteMap(buf, m_NotifyInfo, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        // Decoded as signed, so type codes above 32767 read back negative.
        m_wType = buf.getShort();
        ReadMap(buf, m_NotifyInfo, String.class, String.class);
        return true;
    }
}
