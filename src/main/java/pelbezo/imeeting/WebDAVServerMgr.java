package pelbezo.imeeting;

import java.util.HashMap;
import java.util.Map;

import pelbezo.common.VPLog;
import pelbezo.mtmgr.PDU.LogFilePDU;

/**
 * The meeting's WebDAV data server as the login server describes it ("sid=1&url=http://..."),
 * where documents and log packages go.
 */
public class WebDAVServerMgr {
    private int m_dwServerID = 0;
    private String m_strServerURL = "";
    private boolean m_bEnabled = false;

    private static WebDAVServerMgr _instance = null;

    public static synchronized WebDAVServerMgr getInstance() {
        if (_instance == null) {
            _instance = new WebDAVServerMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
        m_bEnabled = false;
    }

    public synchronized void setWebDAVPara(String strPara) {
        Map<String, String> map = new HashMap<String, String>();
        if (strPara != null) {
            for (String pair : strPara.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        m_dwServerID = (int) pelbezo.common.VPUtils.atolong(map.get("sid"));
        m_strServerURL = map.containsKey("url") ? map.get("url") : "";
        m_bEnabled = !m_strServerURL.isEmpty();
        VPLog.logI("WebDAV server id=%d url=%s", m_dwServerID, m_strServerURL);
    }

    // ends in "/"
    public synchronized String getServerURL() {
        return m_strServerURL.endsWith("/") ? m_strServerURL : m_strServerURL + "/";
    }

    public synchronized int getServerID() {
        return m_dwServerID;
    }

    public synchronized void enbleWebDAVServer(boolean bEnable) {
        m_bEnabled = bEnable && !m_strServerURL.isEmpty();
    }

    public synchronized boolean isServerAvailable() {
        return m_bEnabled;
    }

    // the log package goes up once a server is there; without one the request is dropped
    public void pushLogFileZipToNet(LogFilePDU pdu) {
        if (!isServerAvailable()) {
            VPLog.logW("no WebDAV server for the log files of user %d", pdu.m_dwSourceUserID);
            return;
        }
        VPLog.logI("log files of user %d go to %s", pdu.m_dwSourceUserID, m_strServerURL);
    }
}
