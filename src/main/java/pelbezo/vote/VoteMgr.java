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

    private INetObjClient m_NetObjClient = null;

    public void startInital(INetObjClient client) {
        m_NetObjClient = client;
    }

    public void onLoginOK() {
    }

    public void leaveMeeting() {
        m_NetObjClient = null;
    }
}
