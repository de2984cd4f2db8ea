package pelbezo.imeeting;

/**
 * Started and left with the meeting; it keeps no state of its own on this client.
 */
public class ClassMarkMgr {
    private static ClassMarkMgr _instance = null;

    public static synchronized ClassMarkMgr getInstance() {
        if (_instance == null) {
            _instance = new ClassMarkMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
    }
}
