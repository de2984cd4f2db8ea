package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Login server answer to GetServerInfoPDU. On response 0 svrip/svrport name the room server
 * (svrip holds the first octet in its low byte), proxyid is non-zero and dwUserID is 0 or the user
 * id to join with. On response 1 svrip carries the server's PDU version; on 40 szType another
 * login address; on 52 m_Info "NSD" a new server list.
 */
public class GetServerInfoResPDU extends IPDU {
    public int response;
    public int svrip;
    public short[] svrport = new short[3];
    public int proxyid;
    public int dwUserID;
    public List<String> Provider = new ArrayList<String>();
    public String szType = "";
    public String NetDiskParam = "";
    public Map<String, String> m_Info = new TreeMap<String, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_GETSERVERINFORESEX_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(response);
        buf.putInt(svrip);
        for (int i = 0; i < 3; i++) {
            buf.putShort(svrport[i]);
        }
        buf.putInt(proxyid);
        buf.putInt(dwUserID);
        buf.putShort((short) Provider.size());
        for (String provider : Provider) {
            WriteString(buf, provider);
        }
        WriteString(buf, szType);
        WriteString(buf, NetDiskParam);
        WriteMap(buf, m_Info, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        response = buf.getInt();
        svrip = buf.getInt();
        for (int i = 0; i < 3; i++) {
            svrport[i] = buf.getShort();
        }
        proxyid = buf.getInt();
        dwUserID = buf.getInt();
        int count = buf.getShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            Provider.add(ReadString(buf));
        }
        szType = ReadString(buf);
        NetDiskParam = ReadString(buf);
        ReadMap(buf, m_Info, String.class, String.class);
        return true;
    }
}
