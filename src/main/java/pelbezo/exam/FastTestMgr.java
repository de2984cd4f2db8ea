package pelbezo.exam;

import pelbezo.common.VPLog;

/**
 * Quick tests during the class.
 */
public class FastTestMgr {
    private static FastTestMgr _instance = null;

    public static synchronized FastTestMgr getInstance() {
        if (_instance == null) {
            _instance = new FastTestMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
        onEndTest(true);
    }

    // bForce: the test ends because the connection or the server changes
    public void onEndTest(boolean bForce) {
        VPLog.logI("fast test ended force=%b", bForce);
    }
}
