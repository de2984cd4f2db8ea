package pelbezo.imeeting;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import pelbezo.common.VPLog;

/**
 * The start parameters as MeetingMgr reads them, and the switch between the big classroom and a
 * small one. A start with "SmallClass-" keys carries the small classroom's values for the same
 * keys (e.g. SmallClass-MeetId); when the login server answers that the user belongs in the small
 * classroom, those values are read instead.
 */
public class ClassSwitchMgr {
    private static final String SMALL_PREFIX = "SmallClass-";

    private final Map<String, String> m_ParamMap = new HashMap<String, String>();
    private boolean m_bSmallClassroom = false;

    private static ClassSwitchMgr _instance = null;

    public static synchronized ClassSwitchMgr getInstance() {
        if (_instance == null) {
            _instance = new ClassSwitchMgr();
        }
        return _instance;
    }

    // copies every start key; the class switch is on when small classroom keys came with it
    public boolean createParamMapFromCommandLine(Properties startParam) {
        cleanParamMap();
        boolean bHasSmall = false;
        if (startParam != null) {
            for (String key : startParam.stringPropertyNames()) {
                m_ParamMap.put(key, startParam.getProperty(key));
                bHasSmall |= key.startsWith(SMALL_PREFIX);
            }
        }
        return bHasSmall;
    }

    public void cleanParamMap() {
        m_ParamMap.clear();
        m_bSmallClassroom = false;
    }

    public String getParamValue(String key) {
        if (m_bSmallClassroom && m_ParamMap.containsKey(SMALL_PREFIX + key)) {
            return m_ParamMap.get(SMALL_PREFIX + key);
        }
        return m_ParamMap.get(key);
    }

    public void setToSmallClassroom() {
        VPLog.logI("switch to the small classroom");
        m_bSmallClassroom = true;
    }

    // a small classroom lasts until the meeting is left; the next start clears it
    public void checkSwitchToBigClassroom() {
    }
}
