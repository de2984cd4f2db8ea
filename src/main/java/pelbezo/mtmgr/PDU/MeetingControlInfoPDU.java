package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Meeting sync objects. dwCommand 1 asks the server for all of them, 2 sets the ones in SyncList,
 * 3 delivers them (dwFromUser 0 for the server's full list, given in chunks: dwPos is the index
 * of the first entry, dwCurrentNum the entries in this chunk, dwTotal the whole count).
 */
public class MeetingControlInfoPDU extends IPDU {
    public int dwCommand;
    public int dwFromUser;
    public int dwTotal;
    public int dwPos;
    public int dwCurrentNum;
    public int dwTimeStamp;
    public List<ControlInfo> SyncList = new ArrayList<ControlInfo>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_SyncObjectByCMD;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(dwCommand);
        buf.putInt(dwFromUser);
        buf.putInt(dwTotal);
        buf.putInt(dwPos);
        buf.putInt(dwCurrentNum);
        buf.putInt(dwTimeStamp);
        buf.putShort((short) SyncList.size());
        for (ControlInfo info : SyncList) {
            WriteString(buf, info.Name);
            buf.putLong(info.dwUserData1);
            buf.putLong(info.dwUserData2);
            WriteString(buf, info.StringData);
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        dwCommand = buf.getInt();
        dwFromUser = buf.getInt();
        dwTotal = buf.getInt();
        dwPos = buf.getInt();
        dwCurrentNum = buf.getInt();
        dwTimeStamp = buf.getInt();
        int count = buf.getShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            ControlInfo info = new ControlInfo();
            info.Name = ReadString(buf);
            info.dwUserData1 = buf.getLong();
            info.dwUserData2 = buf.getLong();
            info.StringData = ReadString(buf);
            SyncList.add(info);
        }
        return true;
    }
}
