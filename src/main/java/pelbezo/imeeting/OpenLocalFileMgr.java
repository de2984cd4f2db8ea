package pelbezo.imeeting;

/**
 * Follows the meeting's lifecycle; it keeps no state of its own on this client.
 */
public class OpenLocalFileMgr {
    private static OpenLocalFileMgr _instance = null;

    public static synchronized OpenLocalFileMgr getInstance() {
        if (_instance == null) {
            _instance = new OpenLocalFileMgr();
        }
        return _instance;
    }

    public void onLoginOK() {
    }

    public void leaveMeeting() {
    }
}
