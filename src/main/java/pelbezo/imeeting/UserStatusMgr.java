/*
 * Holds every user's status bits in a TreeMap keyed by user id. Each update, from the three status
 * notices, from a join, or from my own changes, goes through dealUserStatusInfoData. That method
 * merges the bits under a mask and broadcasts message 13 only when the value really changed.
 * setUserStatus applies a change locally before sending it to the server. Reads of an unknown user
 * give status 0.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoEXPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoMassPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoPDU;
import pelbezo.mtmgr.PDU.UserStatusInfo;

/**
 * The status bits of every user in the meeting (1 speaking, 2 video open, 4 camera installed,
 * 512 mobile client, 8192 pad, ...). Changes are broadcast as message 13 with a UserStatusChange.
 */
public class UserStatusMgr {
    public static class UserStatusObj implements Cloneable {
        public int m_dwUserID;
        public int m_dwStatus;

        // the bits under the mask take the info's values
        public void updateFromInfo(UserStatusInfo info) {
            m_dwUserID = info.TargetUserID;
            // Example: old 6, status 1 and mask 3 give (6 & ~3) | (1 & 3) = 4 | 1 = 5. Bits
            // outside the mask stay as they were.
            m_dwStatus = (m_dwStatus & ~info.UserStatusMask) | (info.UserStatus & info.UserStatusMask);
        }

        @Override
        public UserStatusObj clone() {
            UserStatusObj o = new UserStatusObj();
            o.m_dwUserID = m_dwUserID;
            o.m_dwStatus = m_dwStatus;
            return o;
        }
    }

    /**
     * The obj of broadcast 13, holding the status before and after.
     */
    public static class UserStatusChange {
        public int dwUserID;
        public int dwStatus;
        public int dwOldStatus;
    }

    /**
     * An entry is made by the first status notice for an id, even for a user UserMgr doesn't list.
     */
    private final Map<Integer, UserStatusObj> m_UserStatusObjMap = new TreeMap<Integer, UserStatusObj>();
    private Handler m_ReceivePDUHandler = null;

    private static UserStatusMgr _instance = null;

    public static synchronized UserStatusMgr getInstance() {
        if (_instance == null) {
            _instance = new UserStatusMgr();
        }
        return _instance;
    }

    public void startInital() {
        if (m_ReceivePDUHandler != null) {
            return;
        }
        m_ReceivePDUHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ByteBuffer buffer = (ByteBuffer) msg.obj;
                switch (msg.what) {
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfo: {
                        NotifyUserStatusInfoPDU pdu = new NotifyUserStatusInfoPDU();
                        pdu.decode(buffer);
                        dealUserStatusInfoData(pdu.UserStatusInfoData);
                        break;
                    }
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfoEX: {
                        NotifyUserStatusInfoEXPDU pdu = new NotifyUserStatusInfoEXPDU();
                        pdu.decode(buffer);
                        for (UserStatusInfo info : pdu.StatusInfoArray) {
                            dealUserStatusInfoData(info);
                        }
                        break;
                    }
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfoMass: {
                        NotifyUserStatusInfoMassPDU pdu = new NotifyUserStatusInfoMassPDU();
                        pdu.decode(buffer);
                        // The one status and mask go to each listed id, and each is broadcast on
                        // its own.
                        for (Integer uid : pdu.UserIDVector) {
                            UserStatusInfo info = new UserStatusInfo();
                            info.TargetUserID = uid;
                            info.UserStatus = pdu.UserStatus;
                            info.UserStatusMask = pdu.UserStatusMask;
                            dealUserStatusInfoData(info);
                        }
                        break;
                    }
                }
            }
        };
        RoomSink sink = MeetingMgr.getInstance().m_RoomSink;
        sink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserStatusInfo, m_ReceivePDUHandler);
        sink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserStatusInfoEX, m_ReceivePDUHandler);
        sink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserStatusInfoMass, m_ReceivePDUHandler);
    }

    public void leaveMeeting() {
        synchronized (m_UserStatusObjMap) {
            m_UserStatusObjMap.clear();
        }
    }

    // a user's whole status as the join notice gives it
    public void internalSetUserStatus(int dwUserID, int dwStatus) {
        UserStatusInfo info = new UserStatusInfo();
        info.TargetUserID = dwUserID;
        info.UserStatus = dwStatus;
        // -1 has all 32 bits set, so every bit comes from dwStatus.
        info.UserStatusMask = -1;
        dealUserStatusInfoData(info);
    }

    public void removeUser(int dwUserID) {
        synchronized (m_UserStatusObjMap) {
            // No broadcast is sent.
            m_UserStatusObjMap.remove(dwUserID);
        }
    }

    private void dealUserStatusInfoData(UserStatusInfo info) {
        UserStatusChange change = new UserStatusChange();
        synchronized (m_UserStatusObjMap) {
            UserStatusObj obj = m_UserStatusObjMap.get(info.TargetUserID);
            if (obj == null) {
                obj = new UserStatusObj();
                m_UserStatusObjMap.put(info.TargetUserID, obj);
            }
            // The change is filled under the lock and broadcast after it is released.
            change.dwOldStatus = obj.m_dwStatus;
            obj.updateFromInfo(info);
            change.dwUserID = obj.m_dwUserID;
            change.dwStatus = obj.m_dwStatus;
        }
        // Re-sending the same bits, or a new user whose status is 0, broadcasts nothing.
        if (change.dwStatus != change.dwOldStatus) {
            SyncMgr.getInstance().broadMessage(13, change.dwUserID, 0L, change);
        }
    }

    // sets the bits under the mask for the user, here and on the server
    private void setUserStatus(int dwUserID, int dwStatus, int dwMask) {
        VPLog.logI("setUserStatus uid=%d status=0x%04x mask=0x%04x", dwUserID, dwStatus, dwMask);
        NotifyUserStatusInfoPDU pdu = new NotifyUserStatusInfoPDU();
        pdu.ReqSourceUserID = MeetingMgr.myUserID();
        pdu.UserStatusInfoData.TargetUserID = dwUserID;
        pdu.UserStatusInfoData.UserStatus = dwStatus;
        pdu.UserStatusInfoData.UserStatusMask = dwMask;
        // Nothing is applied or sent if my id or the target id is 0.
        if (pdu.ReqSourceUserID == 0 || dwUserID == 0) {
            return;
        }
        // Local first, so broadcast 13 fires before the server has the change.
        dealUserStatusInfoData(pdu.UserStatusInfoData);
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
    }

    public void enableMyStatus(int dwStatus) {
        // Status equals mask, so the given bits are set: enableMyStatus(2 | 4) sets both.
        setUserStatus(MeetingMgr.myUserID(), dwStatus, dwStatus);
    }

    public void disableMyStatus(int dwStatus) {
        // Status 0 under the mask clears just those bits.
        setUserStatus(MeetingMgr.myUserID(), 0, dwStatus);
    }

    public void disableUserStatus(int dwUserID, int dwStatus) {
        setUserStatus(dwUserID, 0, dwStatus);
    }

    public int getUserStatus(int dwUserID) {
        synchronized (m_UserStatusObjMap) {
            UserStatusObj obj = m_UserStatusObjMap.get(dwUserID);
            return obj == null ? 0 : obj.m_dwStatus;
        }
    }

    // all the bits are set
    public boolean hasUserStatus(int dwUserID, int dwStatus) {
        // Every bit must be set, so a dwStatus of 0 is always true.
        return (getUserStatus(dwUserID) & dwStatus) == dwStatus;
    }

    public boolean hasUserStatus(int dwStatus) {
        return hasUserStatus(MeetingMgr.myUserID(), dwStatus);
    }

    // my video is open (2) and not limited to the teacher (bit 0x400000)
    public boolean hasUserVideoToAllStatus() {
        return hasUserStatus(2) && !hasUserStatus(0x400000);
    }

    public boolean hasUserVideoToTeacherStatus() {
        // True only when both bits are set.
        return hasUserStatus(2 | 0x400000);
    }
}
