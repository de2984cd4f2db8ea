package pelbezo.common;

/**
 * Holds where crash reports go; MeetingMgr sets the upload address from the server.
 */
public class CrashHandler {
    public String m_strServerURL = "";

    private static CrashHandler _instance = null;

    public static synchronized CrashHandler getInstance() {
        if (_instance == null) {
            _instance = new CrashHandler();
        }
        return _instance;
    }
}
