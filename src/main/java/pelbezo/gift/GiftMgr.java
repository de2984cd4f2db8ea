package pelbezo.gift;

/**
 * Gifts to the teacher; they travel as chat messages, so nothing is kept here.
 */
public class GiftMgr {
    private static GiftMgr _instance = null;

    public static synchronized GiftMgr getInstance() {
        if (_instance == null) {
            _instance = new GiftMgr();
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
