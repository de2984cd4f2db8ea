package pelbezo.imeeting;

/**
 * Started and left with the meeting; it keeps no state of its own on this client.
 */
public class SendSMSMgr {
    private static SendSMSMgr _instance = null;

    public static synchronized SendSMSMgr getInstance() {
        if (_instance == null) {
            _instance = new SendSMSMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
    }
}
