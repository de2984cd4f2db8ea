/*
 * Carries a batch of client behaviour records for one web user and role. encode writes the command
 * header, the outer id and role, and an unsigned 2-byte entry count. It then writes each
 * ClientBehavior field by field, and decode reads the same layout back in the same order. Each
 * entry repeats its own id and role, and its info map goes through IPDU's WriteMap and ReadMap as
 * string pairs. ClientBehavior.getLen sizes one entry with the same arithmetic encode uses, so the
 * two must change together.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Behaviour reports, sent grouped by web user and role (m_ullWebID, m_wRole).
 */
public class ClientBehaviorNotifyPDU extends IPDU {
    public static class ClientBehavior {
        public long ullWebID;
        public short wRole;
        public String strBehaviorName = "";
        public int dwBehaviorValue;
        public int dwBehaviorTime;
        public Map<String, String> strInfoMap = new TreeMap<String, String>();

        /**
         * The bytes this entry takes in the PDU.
         */
        public int getLen() {
            // The fixed part is 8 id + 2 role + 2 name length + name bytes + 4 value + 4 time + 2
            // map count, so a 5-byte name and an empty map give 27.
            int len = 8 + 2 + 2 + utf8Len(strBehaviorName) + 4 + 4 + 2;
            if (strInfoMap != null) {
                for (Map.Entry<String, String> entry : strInfoMap.entrySet()) {
                    // Each pair adds two 2-byte length prefixes to its key and value bytes, so
                    // "k"->"v" adds 6 and the example above becomes 33.
                    len += 2 + utf8Len(entry.getKey()) + 2 + utf8Len(entry.getValue());
                }
            }
            return len;
        }

        /**
         * Null counts as 0, matching WriteString, which writes an empty string for null.
         */
        private static int utf8Len(String str) {
            return str == null ? 0 : str.getBytes(StandardCharsets.UTF_8).length;
        }
    }

    public long m_ullWebID;
    public short m_wRole;
    public List<ClientBehavior> m_Behaviors_L = new ArrayList<ClientBehavior>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_CLIENT_BEHAVIOR_NOTIFY_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putLong(m_ullWebID);
        buf.putShort(m_wRole);
        buf.putShort((short) m_Behaviors_L.size());
        for (ClientBehavior behavior : m_Behaviors_L) {
            buf.putLong(behavior.ullWebID);
            buf.putShort(behavior.wRole);
            WriteString(buf, behavior.strBehaviorName);
            buf.putInt(behavior.dwBehaviorValue);
            buf.putInt(behavior.dwBehaviorTime);
            WriteMap(buf, behavior.strInfoMap, String.class, String.class);
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        m_ullWebID = buf.getLong();
        m_wRole = buf.getShort();
        // The mask reads the count as unsigned, 0 to 65535; entries are appended, so a reused
        // instance keeps the ones it already held.
        int count = buf.getShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            ClientBehavior behavior = new ClientBehavior();
            behavior.ullWebID = buf.getLong();
            behavior.wRole = buf.getShort();
            behavior.strBehaviorName = ReadString(buf);
            behavior.dwBehaviorValue = buf.getInt();
            behavior.dwBehaviorTime = buf.getInt();
            ReadMap(buf, behavior.strInfoMap, String.class, String.class);
            m_Behaviors_L.add(behavior);
        }
        return true;
    }
}
