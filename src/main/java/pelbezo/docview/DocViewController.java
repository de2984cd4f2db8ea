package pelbezo.docview;

import android.view.View;

/**
 * The main screen's document part.
 */
public class DocViewController {
    private final View m_DocView;

    public DocViewController(View docView) {
        m_DocView = docView;
    }

    // redraw once storage access lets the documents load
    public void invalidateDocView() {
        if (m_DocView != null) {
            m_DocView.invalidate();
        }
    }
}
