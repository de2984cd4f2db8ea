package pelbezo.imeeting;

import pelbezo.common.VPUtils;

/**
 * Roll call: how many roll calls this meeting had, and where the roll-call pictures are.
 */
public class RollCallMgr {
    public int m_nTimes = 0;
    public String m_strLocalImgResPath = "";

    private static RollCallMgr _instance = null;

    public static synchronized RollCallMgr getInstance() {
        if (_instance == null) {
            _instance = new RollCallMgr();
        }
        return _instance;
    }

    public void startInital() {
        m_strLocalImgResPath = VPUtils.getVPLocalDir("rollcall");
    }

    public void onLoginOK() {
    }

    public void clearAllInfo() {
        m_nTimes = 0;
    }

    public void leaveMeeting() {
        clearAllInfo();
    }
}
