/*
 * Hands out one shared VoteMgr, created on the first getInstance call. The method is synchronized,
 * so concurrent first calls still get the same instance.
 */
package pelbezo.vote;

import pelbezo.netobj.INetObjClient;

/**
 * Votes; they are shared network objects of the meeting.
 */
public class VoteMgr {
    private static VoteMgr _instance = null;

    public static synchronized VoteMgr getInstance() {
        if (_instance == null) {
            _instance = new VoteMgr();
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
