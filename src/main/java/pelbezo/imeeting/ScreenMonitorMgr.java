package pelbezo.imeeting;

/**
 * Started and left with the meeting; it keeps no state of its own on this client.
 */
public class ScreenMonitorMgr {
    private static ScreenMonitorMgr _instance = null;

    public static synchronized ScreenMonitorMgr getInstance() {
        if (_instance == null) {
            _instance = new ScreenMonitorMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
    }
}
