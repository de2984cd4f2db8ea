/*
 * Builds the room-server request. encode stamps dwVersion from the shared IPDU version, then
 * writes the nickname, meeting, ids, role, language, server-type byte, client type, proxy id set
 * and info map in a fixed order. decode reads the same order and keeps whatever version the buffer
 * carries. Because the version is static, a switchPDUVersion call between two encodes changes what
 * the next request sends.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Asks the login server for a room server. Sent right after the login connection (type 65)
 * is up; the answer is GetServerInfoResPDU. dwVersion is filled from getPDUVersion() on encode.
 */
public class GetServerInfoPDU extends IPDU {
    public int dwVersion;
    public String szNickName = "";
    public int dwMeetingID;
    public long ullWebUserID;
    public int dwUserID;
    public short wUserRole;
    public byte LanguageID;
    public byte bClientUseServerType;
    public int dwClientType;
    /**
     * Sorted and without duplicates; WriteInts sends a 2-byte count, then 4 bytes per id.
     */
    public Set<Integer> m_vProxyID = new TreeSet<Integer>();
    public Map<String, String> m_Info = new TreeMap<String, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_GETSERVERINFOEX2_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        // Any value set by the caller is overwritten here, so the wire always carries the current
        // shared version.
        dwVersion = getPDUVersion();
        buf.putInt(dwVersion);
        WriteString(buf, szNickName);
        buf.putInt(dwMeetingID);
        buf.putLong(ullWebUserID);
        buf.putInt(dwUserID);
        buf.putShort(wUserRole);
        buf.put(LanguageID);
        buf.put(bClientUseServerType);
        buf.putInt(dwClientType);
        WriteInts(buf, m_vProxyID);
        WriteMap(buf, m_Info, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwVersion = buf.getInt();
        szNickName = ReadString(buf);
        dwMeetingID = buf.getInt();
        ullWebUserID = buf.getLong();
        dwUserID = buf.getInt();
        wUserRole = buf.getShort();
        LanguageID = buf.get();
        bClientUseServerType = buf.get();
        dwClientType = buf.getInt();
        // Ids read from the buffer are added to whatever the set already holds.
        ReadInts(buf, m_vProxyID);
        ReadMap(buf, m_Info, String.class, String.class);
        return true;
    }
}
