package pelbezo.imeeting;

import pelbezo.common.VPLog;

/**
 * Role names and the attendees' default privileges (bits: 1 public chat, 8 open own video, ...).
 * The default privileges are a synchronised object of the meeting, so every client sees the
 * presenter's changes.
 */
public class PrivilegeMgr {
    private static final String ATTENDEE_DEFAULT_PRIV = "AttendeeDefaultPriv";

    private static PrivilegeMgr _instance = null;

    public static synchronized PrivilegeMgr getInstance() {
        if (_instance == null) {
            _instance = new PrivilegeMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
    }

    // the meeting's privileges come with the synchronised objects that SyncMgr fetches next
    public void requestMeetingInfo() {
        VPLog.logI("requestMeetingInfo role=%s", MeetingMgr.myRoleName());
    }

    public String getRoleName(short role) {
        if ((role & 4) != 0) {
            return "主讲";
        }
        if ((role & 64) != 0) {
            return "助教";
        }
        if ((role & 512) != 0) {
            return "助手";
        }
        return "学员";
    }

    public int getAttendeeDefaultPriv() {
        return SyncMgr.getInstance().getWindowStatus(ATTENDEE_DEFAULT_PRIV, null);
    }

    public void setAttendeeDefaultPriv(int dwPriv) {
        SyncMgr.getInstance().setWindowStatus(ATTENDEE_DEFAULT_PRIV, dwPriv);
        SyncMgr.getInstance().fireOnUserPrivilegeChange(MeetingMgr.myUserID());
    }

    public boolean hasAttendeeDefaultPriv(int dwPriv) {
        return (getAttendeeDefaultPriv() & dwPriv) == dwPriv;
    }

    // presenters, managers and assistants may change what everyone sees
    public boolean hasPrivilegeToSync() {
        return UserMgr.getInstance().isPresenter() || UserMgr.getInstance().isManagerOrAssister();
    }

    public boolean hasTheChangeablePriv(int dwPriv) {
        return hasPrivilegeToSync() || hasAttendeeDefaultPriv(dwPriv);
    }
}
