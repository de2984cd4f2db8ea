package pelbezo.exam;

import pelbezo.netobj.INetObjClient;

/**
 * Class tests; they are shared network objects of the meeting.
 */
public class CTestMgr {
    private static CTestMgr _instance = null;

    public static synchronized CTestMgr getInstance() {
        if (_instance == null) {
            _instance = new CTestMgr();
        }
        return _instance;
    }

    public void startInital(INetObjClient client) {
    }

    public void onLoginOK() {
    }

    public void leaveMeeting() {
    }
}
