package pelbezo.imeeting;

/**
 * Follows the meeting's lifecycle; it keeps no state of its own on this client.
 */
public class SelectAttendeeMgr {
    private static SelectAttendeeMgr _instance = null;

    public static synchronized SelectAttendeeMgr getInstance() {
        if (_instance == null) {
            _instance = new SelectAttendeeMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void onLoginOK() {
    }

    public void leaveMeeting() {
    }
}
