package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Status bits of TargetUserID; only the bits set in UserStatusMask change.
 */
public class UserStatusInfo {
    public int TargetUserID;
    public int UserStatus;
    public int UserStatusMask;

    void encode(ByteBuffer buf) {
        buf.putInt(TargetUserID);
        buf.putInt(UserStatus);
        buf.putInt(UserStatusMask);
    }

    void decode(ByteBuffer buf) {
        TargetUserID = buf.getInt();
        UserStatus = buf.getInt();
        UserStatusMask = buf.getInt();
    }
}
