/*
 * Tracks who is in the meeting in a TreeMap from user id to UserAckInfo. It is fed by one
 * main-looper Handler that startInital registers with RoomSink for five notice codes. A join
 * stores the entry and its whole status in UserStatusMgr; a leave removes the user from both. A
 * role change updates the entry and, for my own id, MeetingMgr's role. Role queries for my own id
 * read MeetingMgr.myRole rather than the map, and status queries read UserStatusMgr. startInital
 * has to run before the notices arrive or they are dropped by RoomSink.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.NotifyLeaveAWhilePDU;
import pelbezo.mtmgr.PDU.NotifyLeaveMeetingPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinEXPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinPDU;
import pelbezo.mtmgr.PDU.UserAckInfo;
import pelbezo.mtmgr.PDU.UserRoleChangePDU;

/**
 * The users in the meeting, from the room server's join, leave and role notices. Roles are bits:
 * 2 attendee, 4 presenter, 64 manager (the host), 512 assistant or helper. My own join finishes
 * the join on my side (MeetingMgr.appModuleAddMyself). Broadcasts: 1 join, 2 left a while,
 * 3 left, 11 role change.
 */
public class UserMgr {
    /**
     * Derived from status bits by getVideoState and getAudioState.
     */
    public enum UserMediaState {
        STATE_UNKNOWN, STATE_UNINSTALLED, STATE_DISABLED, STATE_ENABLED
    }

    /**
     * Ordered by user id, so role searches return the lowest id holding a role.
     */
    private final Map<Integer, UserAckInfo> m_UserMap = new TreeMap<Integer, UserAckInfo>();
    /**
     * The last total a leave notice gave, raised by joins to at least the map size.
     */
    private int m_dwServerUserCount = 0;
    private Handler m_ReceivePDUHandler = null;

    private static UserMgr _instance = null;

    public static synchronized UserMgr getInstance() {
        if (_instance == null) {
            _instance = new UserMgr();
        }
        return _instance;
    }

    public void startInital() {
        // Runs once per process; later calls register nothing again.
        if (m_ReceivePDUHandler != null) {
            return;
        }
        m_ReceivePDUHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ByteBuffer buffer = (ByteBuffer) msg.obj;
                switch (msg.what) {
                    case CMD_PDU_Value.CMD_Notify_UserJoin: {
                        NotifyUserJoinPDU pdu = new NotifyUserJoinPDU();
                        pdu.decode(buffer);
                        onUserJoin(pdu.AckInfo);
                        break;
                    }
                    case CMD_PDU_Value.CMD_Notify_UserJoinEX: {
                        NotifyUserJoinEXPDU pdu = new NotifyUserJoinEXPDU();
                        pdu.decode(buffer);
                        // Each user in the batch is handled as a single join, so each user other
                        // than me gets its own broadcast 1.
                        for (UserAckInfo info : pdu.AckInfoArray) {
                            onUserJoin(info);
                        }
                        break;
                    }
                    case CMD_PDU_Value.CMD_Notify_LeaveMeeting: {
                        NotifyLeaveMeetingPDU pdu = new NotifyLeaveMeetingPDU();
                        pdu.decode(buffer);
                        onUserLeave(pdu.dwUserID, pdu.dwTotalCount, false);
                        break;
                    }
                    case CMD_PDU_Value.CMD_Notify_LeaveAWhile: {
                        NotifyLeaveAWhilePDU pdu = new NotifyLeaveAWhilePDU();
                        pdu.decode(buffer);
                        onUserLeave(pdu.dwUserID, pdu.dwTotalCount, true);
                        break;
                    }
                    case CMD_PDU_Value.CMD_UserRoleChange: {
                        UserRoleChangePDU pdu = new UserRoleChangePDU();
                        pdu.decode(buffer);
                        synchronized (m_UserMap) {
                            UserAckInfo info = m_UserMap.get(pdu.dwUserID);
                            // An unknown id changes no entry, yet my own role and broadcast 11
                            // still follow.
                            if (info != null) {
                                info.UserRole = pdu.wUserRole;
                            }
                        }
                        if (pdu.dwUserID == MeetingMgr.myUserID()) {
                            MeetingMgr.getInstance().setMyRole(pdu.wUserRole);
                        }
                        SyncMgr.getInstance().broadMessage(11, pdu.dwUserID, 0L, null);
                        break;
                    }
                }
            }
        };
        RoomSink sink = MeetingMgr.getInstance().m_RoomSink;
        sink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserJoin, m_ReceivePDUHandler);
        sink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_UserJoinEX, m_ReceivePDUHandler);
        sink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_LeaveMeeting, m_ReceivePDUHandler);
        sink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_LeaveAWhile, m_ReceivePDUHandler);
        sink.setPDUReceiver(CMD_PDU_Value.CMD_UserRoleChange, m_ReceivePDUHandler);
    }

    private void onUserJoin(UserAckInfo info) {
        VPLog.logI("OnUserJoin uid=%d nick=%s role=%d", info.UserID, info.NickName, info.UserRole);
        boolean bNew;
        synchronized (m_UserMap) {
            // put replaces a repeated notice, and bNew is true only for an id not in the map. A
            // second notice of my own join therefore does not call appModuleAddMyself again, but
            // after onReconnect empties the map it does.
            bNew = m_UserMap.put(info.UserID, info) == null;
            // Example: the last leave said 5 and the map now holds 6, so the count becomes 6.
            m_dwServerUserCount = Math.max(m_dwServerUserCount, m_UserMap.size());
        }
        // The join's status replaces every bit before the broadcast.
        UserStatusMgr.getInstance().internalSetUserStatus(info.UserID, info.Status);
        if (info.UserID == MeetingMgr.myUserID()) {
            if (bNew) {
                MeetingMgr.getInstance().appModuleAddMyself(info.UserID);
            }
        } else {
            // My own join is not broadcast.
            SyncMgr.getInstance().broadMessage(1, info.UserID, 0L, null);
        }
    }

    private void onUserLeave(int dwUserID, int dwTotalCount, boolean bAWhile) {
        VPLog.logI("OnUserLeave uid=%d total=%d awhile=%b", dwUserID, dwTotalCount, bAWhile);
        synchronized (m_UserMap) {
            m_UserMap.remove(dwUserID);
            // The server's total replaces the count even when it is below the map size;
            // getServerUserCountForShow takes the larger one.
            m_dwServerUserCount = dwTotalCount;
        }
        // Dropping the status sends no broadcast 13.
        UserStatusMgr.getInstance().removeUser(dwUserID);
        SyncMgr.getInstance().broadMessage(bAWhile ? 2 : 3, dwUserID, 0L, null);
    }

    // the server sends every user again after a reconnect
    public void onReconnect() {
        synchronized (m_UserMap) {
            // The count is kept here, unlike in leaveMeeting.
            m_UserMap.clear();
        }
    }

    public void leaveMeeting() {
        synchronized (m_UserMap) {
            m_UserMap.clear();
            m_dwServerUserCount = 0;
        }
    }

    // the room server sends every user's join notice, so the whole list is already here
    public void searchAllUserFromServer() {
        // Only logs the count; no request is sent.
        VPLog.logI("users known: %d", getServerUserCountForShow());
    }

    public void searchNextPageUserFromServer() {
        searchAllUserFromServer();
    }

    public void searchUserFromServer(int dwUserID) {
        VPLog.logI("user %d online=%b", dwUserID, isUserOnline(dwUserID));
    }

    public int getServerUserCountForShow() {
        synchronized (m_UserMap) {
            // Example: the server said 3 but 5 entries are known, so 5 is shown.
            return Math.max(m_dwServerUserCount, m_UserMap.size());
        }
    }

    private UserAckInfo getUser(int dwUserID) {
        synchronized (m_UserMap) {
            return m_UserMap.get(dwUserID);
        }
    }

    public boolean isUserOnline(int dwUserID) {
        return getUser(dwUserID) != null;
    }

    public String getUserNickNameByUserID(int dwUserID) {
        UserAckInfo info = getUser(dwUserID);
        return info == null ? "" : info.NickName;
    }

    public long getWebUserIDByUserID(int dwUserID) {
        UserAckInfo info = getUser(dwUserID);
        return info == null ? 0 : info.WebUserID;
    }

    public Integer getUserIDByWebUserID(long ullWebUserID) {
        synchronized (m_UserMap) {
            // A linear scan that returns the lowest matching id, or 0 boxed when none matches.
            for (UserAckInfo info : m_UserMap.values()) {
                if (info.WebUserID == ullWebUserID) {
                    return info.UserID;
                }
            }
        }
        return 0;
    }

    public short getUserRole(int dwUserID) {
        // Users not in the map get role 0.
        if (dwUserID == MeetingMgr.myUserID()) {
            return MeetingMgr.myRole();
        }
        UserAckInfo info = getUser(dwUserID);
        return info == null ? 0 : info.UserRole;
    }

    private List<Integer> usersWithRole(int role) {
        List<Integer> users = new ArrayList<Integer>();
        synchronized (m_UserMap) {
            for (Integer uid : m_UserMap.keySet()) {
                // Any one of the bits matches. getUserRole takes the same lock again, which Java's
                // reentrant monitors allow.
                if ((getUserRole(uid) & role) != 0) {
                    users.add(uid);
                }
            }
        }
        return users;
    }

    // online users with all of the status bits (0: everyone)
    public List<Integer> getUsersWithStatus(int dwStatus) {
        List<Integer> users = new ArrayList<Integer>();
        synchronized (m_UserMap) {
            for (Integer uid : m_UserMap.keySet()) {
                // hasUserStatus needs every bit, so 0 matches every online user.
                if (UserStatusMgr.getInstance().hasUserStatus(uid, dwStatus)) {
                    users.add(uid);
                }
            }
        }
        return users;
    }

    public int getCurrentOpenVideoNum() {
        return getUsersWithStatus(2).size();
    }

    public int getPresenterUserID() {
        List<Integer> users = usersWithRole(4);
        // The lowest user id with the presenter bit, or 0 if nobody has it.
        return users.isEmpty() ? 0 : users.get(0);
    }

    public int getHostUserID() {
        List<Integer> users = usersWithRole(64);
        return users.isEmpty() ? 0 : users.get(0);
    }

    public boolean userHaveRole(short role) {
        // Any of the bits is enough: with 64 | 512, either role counts.
        return (MeetingMgr.myRole() & role) != 0;
    }

    public boolean isPresenter() {
        return userHaveRole((short) 4);
    }

    public boolean isManager() {
        return userHaveRole((short) 64);
    }

    public boolean isManager(int dwUserID) {
        return (getUserRole(dwUserID) & 64) != 0;
    }

    public boolean isHost(int dwUserID) {
        return isManager(dwUserID);
    }

    public boolean isManagerOrAssister() {
        return userHaveRole((short) (64 | 512));
    }

    // uid 0 is myself
    public boolean isUserHelper(int dwUserID) {
        return ((dwUserID == 0 ? MeetingMgr.myRole() : getUserRole(dwUserID)) & 512) != 0;
    }

    public boolean isAttendee() {
        return userHaveRole((short) 2);
    }

    public boolean isAttendee(int dwUserID) {
        return (getUserRole(dwUserID) & 2) != 0;
    }

    // an attendee and nothing else
    public boolean isAttendee2() {
        // Exact equality, so role 6 (attendee plus presenter) is not counted.
        return MeetingMgr.myRole() == 2;
    }

    public boolean isAttendee2(int dwUserID) {
        return getUserRole(dwUserID) == 2;
    }

    public boolean isMeetingModeAttendee() {
        MeetingMgr meetingMgr = MeetingMgr.getInstance();
        return isAttendee() && (meetingMgr.isBigMeetingMode() || meetingMgr.isLargeMeetingMode());
    }

    public Boolean isMiniClassAttendee() {
        return isAttendee() && MeetingMgr.getInstance().isMiniClass();
    }

    // the remote control pad works without audio and video of its own
    public boolean isNeedDisableAV() {
        return iMeetingApp.getInstance().isAssistantMode();
    }

    // a desktop-share or camera sub user: its web user id carries a mark in the top byte
    public boolean IsCameraDSUser(int dwUserID) {
        // The unsigned shift keeps only the top byte. An unknown user has web id 0 and so is never
        // such a user.
        return (getWebUserIDByUserID(dwUserID) >>> 56) != 0;
    }

    public UserMediaState getVideoState(int dwUserID) {
        return getVideoState(dwUserID, false);
    }

    // bit 4 camera installed, bit 2 video open; bCheckOnline: an offline user is unknown
    public UserMediaState getVideoState(int dwUserID, boolean bCheckOnline) {
        // Without bCheckOnline, an unknown user reads status 0 and comes out UNINSTALLED.
        if (bCheckOnline && dwUserID != MeetingMgr.myUserID() && !isUserOnline(dwUserID)) {
            return UserMediaState.STATE_UNKNOWN;
        }
        int status = UserStatusMgr.getInstance().getUserStatus(dwUserID);
        // Examples: status 6 gives ENABLED, 4 gives DISABLED, and 2 gives UNINSTALLED because bit
        // 4 is clear.
        if ((status & 4) == 0) {
            return UserMediaState.STATE_UNINSTALLED;
        }
        return (status & 2) != 0 ? UserMediaState.STATE_ENABLED : UserMediaState.STATE_DISABLED;
    }

    // bit 1 speaking
    public UserMediaState getAudioState(int dwUserID) {
        // Always checks presence here, except for my own id.
        if (dwUserID != MeetingMgr.myUserID() && !isUserOnline(dwUserID)) {
            return UserMediaState.STATE_UNKNOWN;
        }
        return UserStatusMgr.getInstance().hasUserStatus(dwUserID, 1) ? UserMediaState.STATE_ENABLED : UserMediaState.STATE_DISABLED;
    }
}
