package pelbezo.docview;

import pelbezo.common.VPLog;
import pelbezo.netobj.INetObjClient;

/**
 * The meeting's documents, shared network objects shown in PPTViews. The main screen here opens
 * no document view, so no document frame is ever received and there is nothing to close or sync.
 */
public class DocManger {
    private boolean m_bDocFrameReceived = false;

    private static DocManger _instance = null;

    public static synchronized DocManger getInstance() {
        if (_instance == null) {
            _instance = new DocManger();
        }
        return _instance;
    }

    public void startInital(INetObjClient client) {
        m_bDocFrameReceived = false;
    }

    public void onLoginOK() {
    }

    public void leaveMeeting() {
        closeAllDocs(false);
    }

    public boolean getIsDocFrameReceived() {
        return m_bDocFrameReceived;
    }

    public void closeAllDocs(boolean bSend) {
        m_bDocFrameReceived = false;
    }

    public void syncDocViewSend() {
        VPLog.log("syncDocViewSend: no document open");
    }

    public void syncFromNet() {
        VPLog.log("syncFromNet: no document view");
    }

    // the comp mode preference applies to the document views when they are (re)created
    public void checkDocCompModeChange() {
    }
}
