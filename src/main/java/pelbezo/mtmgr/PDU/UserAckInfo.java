package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * One user in a join notice: id, status bits, web user id, nick name and role.
 */
public class UserAckInfo {
    public int UserID;
    public int Status;
    public long WebUserID;
    public String NickName = "";
    public short UserRole;

    void encode(IPDU pdu, ByteBuffer buf) {
        buf.putInt(UserID);
        buf.putInt(Status);
        buf.putLong(WebUserID);
        pdu.WriteString(buf, NickName);
        buf.putShort(UserRole);
    }

    void decode(IPDU pdu, ByteBuffer buf) {
        UserID = buf.getInt();
        Status = buf.getInt();
        WebUserID = buf.getLong();
        NickName = pdu.ReadString(buf);
        UserRole = buf.getShort();
    }
}
