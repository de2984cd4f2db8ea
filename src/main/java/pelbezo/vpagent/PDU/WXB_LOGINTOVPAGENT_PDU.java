/*
 * Carries a VPAgent login: an int version, the 64-bit web user id and a string map, all after the
 * base part, in the order decode reads them back.
 */
package pelbezo.vpagent.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.IPDU;

/**
 * Login on a VPAgent connection (type 81). m_Info "ct" says which connection (iVPVideo or
 * iCamera), "pid" the process id. Answered with WXB_LOGINTOVPAGENT_RES_PDU.
 */
public class WXB_LOGINTOVPAGENT_PDU extends IPDU {
    public int m_dwVersion;
    public long m_ullWebUserID;
    /**
     * TreeMap keeps keys sorted, so "ct" comes before "pid" whenever the map is iterated.
     */
    public Map<String, String> m_Info = new TreeMap<String, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_WXB_LOGINTOVPAGENT;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(m_dwVersion);
        buf.putLong(m_ullWebUserID);
        WriteMap(buf, m_Info, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        m_dwVersion = buf.getInt();
        // getLong matches encode's putLong; reading an int here would misplace the following map
        // by four bytes.
        m_ullWebUserID = buf.getLong();
        ReadMap(buf, m_Info, String.class, String.class);
        return true;
    }
}
