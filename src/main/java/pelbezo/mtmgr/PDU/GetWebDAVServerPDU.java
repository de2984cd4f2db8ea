/*
 * Sends a version, a set of ids to avoid and a string map, read back in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Asks the login server for a WebDAV (data) server, skipping the ids in m_vDenyedID.
 */
public class GetWebDAVServerPDU extends IPDU {
    public int dwVersion;
    /**
     * Sorted and unique; goes out as a 2-byte count and 4 bytes per id.
     */
    public Set<Integer> m_vDenyedID = new TreeSet<Integer>();
    public Map<String, String> m_Info = new TreeMap<String, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_GETWEBDAVSERVER_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        // Unlike GetServerInfoPDU, encode does not fill this from getPDUVersion, so it stays 0
        // unless the caller sets it.
        buf.putInt(dwVersion);
        WriteInts(buf, m_vDenyedID);
        WriteMap(buf, m_Info, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwVersion = buf.getInt();
        ReadInts(buf, m_vDenyedID);
        ReadMap(buf, m_Info, String.class, String.class);
        return true;
    }
}
