/*
 * Process-wide singleton holding one flag: whether questions may be submitted. startInital resets
 * the flag to true, which is also its starting value, and setAllowSubmitQuestion sets it.
 */
package pelbezo.chat;

/**
 * Questions to the teacher, and whether they may be submitted now.
 */
public class AskQuestionMgr {
    private static AskQuestionMgr _instance = null;

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AskQuestionMgr getInstance() {
        if (_instance == null) {
            _instance = new AskQuestionMgr();
        }
        return _instance;
    }

    private boolean m_bAllowSubmitQuestion = true;

    public void startInital() {
        m_bAllowSubmitQuestion = true;
    }

    public void onLoginOK() {
    }

    public void leaveMeeting() {
        clearAll(true);
    }

    public void clearAll(boolean bClearAnswers) {
    }

    public boolean isAllowSubmitQuestion() {
        return m_bAllowSubmitQuestion;
    }

    public void setAllowSubmitQuestion(boolean bAllow) {
        m_bAllowSubmitQuestion = bAllow;
    }
}
