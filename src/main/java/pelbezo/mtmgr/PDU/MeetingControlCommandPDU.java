/*
 * Carries one command with sender and receiver ids, an 8-byte user value, a timestamp and a
 * string, all written and read in that fixed order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * A sync command from dwFromUserID to dwToUserID (0 all).
 */
public class MeetingControlCommandPDU extends IPDU {
    public int dwCommand;
    public int dwFromUserID;
    public int dwToUserID;
    /**
     * Held as a long, so it takes 8 bytes on the wire between the receiver id and the timestamp.
     */
    public long dwUserData;
    public int dwTimeStamp;
    public String StringData = "";

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_SyncControlByCMD;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwCommand);
        buf.putInt(dwFromUserID);
        buf.putInt(dwToUserID);
        buf.putLong(dwUserData);
        buf.putInt(dwTimeStamp);
        // StringData goes last, as a 2-byte length followed by its UTF-8 bytes.
        WriteString(buf, StringData);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwCommand = buf.getInt();
        dwFromUserID = buf.getInt();
        dwToUserID = buf.getInt();
        dwUserData = buf.getLong();
        dwTimeStamp = buf.getInt();
        StringData = ReadString(buf);
        return true;
    }
}
