package pelbezo.imeeting;

/**
 * Which optional parts of the client show (bits; 256 the ask-privilege item). No start setting
 * limits them, so all show.
 */
public class ClientComponentSetMgr {
    private int m_dwComponents = -1;

    private static ClientComponentSetMgr _instance = null;

    public static synchronized ClientComponentSetMgr getInstance() {
        if (_instance == null) {
            _instance = new ClientComponentSetMgr();
        }
        return _instance;
    }

    public void myInit() {
        m_dwComponents = -1;
    }

    public boolean isComponentShow(int dwComponent) {
        return (m_dwComponents & dwComponent) == dwComponent;
    }
}
