package pelbezo.imeeting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pelbezo.common.VPUtils;

/**
 * Requests to another user that wait for an answer (type 1: open the user's camera). A request
 * is pending (1) until it is answered or 30 s pass.
 */
public class OperationRequestMgr {
    private static final int ID_REQ_APPLY_OPEN_VIDEO = 10047;
    private final Map<String, Long> m_Pending = new HashMap<String, Long>();

    private static OperationRequestMgr _instance = null;

    public static synchronized OperationRequestMgr getInstance() {
        if (_instance == null) {
            _instance = new OperationRequestMgr();
        }
        return _instance;
    }

    public void startInital() {
        m_Pending.clear();
    }

    public void leaveMeeting() {
        m_Pending.clear();
    }

    // 1 pending, 0 none
    public int getRequestResult(int dwUserID, int nType) {
        return m_Pending.containsKey(dwUserID + ":" + nType) ? 1 : 0;
    }

    public void sendOperationRequest(int dwUserID, int nType) {
        m_Pending.put(dwUserID + ":" + nType, VPUtils.getTickCount64());
        if (nType == 1) {
            SyncMgr.getInstance().sendEventMessage(dwUserID, ID_REQ_APPLY_OPEN_VIDEO, String.valueOf(MeetingMgr.myUserID()));
        }
    }

    // drops requests older than 30 s, and those whose camera has opened
    public void onTimer() {
        long now = VPUtils.getTickCount64();
        for (Iterator<Map.Entry<String, Long>> it = m_Pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> e = it.next();
            int uid = (int) VPUtils.atolong(e.getKey().substring(0, e.getKey().indexOf(':')));
            if (now - e.getValue() > 30000 || UserStatusMgr.getInstance().hasUserStatus(uid, 2)) {
                it.remove();
            }
        }
    }
}
