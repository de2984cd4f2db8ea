package pelbezo.imeeting.handsup;

/**
 * Hands up; a raised hand is a user status bit, kept by UserStatusMgr.
 */
public class HandsUpMgr {
    private static HandsUpMgr _instance = null;

    public static synchronized HandsUpMgr getInstance() {
        if (_instance == null) {
            _instance = new HandsUpMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
    }
}
