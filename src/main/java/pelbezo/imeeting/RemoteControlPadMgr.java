package pelbezo.imeeting;

import pelbezo.common.VPLog;

/**
 * The remote control pad: it joins under a web user id derived from the real user's (0x22 in the
 * top byte) and acts for that user.
 */
public class RemoteControlPadMgr {
    private long m_lRealWebUserID = 0;

    private static RemoteControlPadMgr _instance = null;

    public static synchronized RemoteControlPadMgr getInstance() {
        if (_instance == null) {
            _instance = new RemoteControlPadMgr();
        }
        return _instance;
    }

    public static long createWebUserIDFromRealID(long lRealWebUserID) {
        return 0x2200000000000000L | (lRealWebUserID & 0x0000ffffffffffffL);
    }

    public void setRealWebUserID(long lWebUserID) {
        m_lRealWebUserID = lWebUserID;
    }

    public long getRealWebUserID() {
        return m_lRealWebUserID;
    }

    // the host answered the pad's request for assistance
    public void onHostNotify(String strValue) {
        VPLog.logI("host answered the remote control: %s", strValue);
        iMeetingApp.getInstance().showAppTips(strValue);
    }
}
