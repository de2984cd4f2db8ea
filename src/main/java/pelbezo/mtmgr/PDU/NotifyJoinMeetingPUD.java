package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Room server answer to JoinMeetingPDU. dwResult 0 admits the user as dwUserID; dwServerTime is
 * the server's clock in seconds. ExtInfo keys: 4 server date version (yyyymmdd), 5 new server (on
 * result 52), 6 ask params, 7 PDU version.
 */
public class NotifyJoinMeetingPUD extends IPDU {
    public int dwResult;
    public int dwUserID;
    public int dwMeetingID;
    public int dwServerTime;
    public int dwNextOpt;
    public byte bMeetingMode;
    public Map<Byte, String> ExtInfo = new TreeMap<Byte, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_JoinMeeting;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwResult);
        buf.putInt(dwUserID);
        buf.putInt(dwMeetingID);
        buf.putInt(dwServerTime);
        buf.putInt(dwNextOpt);
        buf.put(bMeetingMode);
        WriteMap(buf, ExtInfo, Byte.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwResult = buf.getInt();
        dwUserID = buf.getInt();
        dwMeetingID = buf.getInt();
        dwServerTime = buf.getInt();
        dwNextOpt = buf.getInt();
        bMeetingMode = buf.get();
        ReadMap(buf, ExtInfo, Byte.class, String.class);
        return true;
    }
}
