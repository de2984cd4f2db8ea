/*
 * A single shared object holding the meeting's start settings as public fields that other code
 * reads and writes directly. The private constructor runs myInit, so the first getInstance call
 * already yields every default, and calling myInit again puts every field back. After myInit no
 * string field is null; all are empty strings.
 */
package pelbezo.imeeting;

/**
 * The meeting settings that come with the start parameters (or Login.txt), with their defaults.
 */
public class GlobalSetting {
    public String m_strUnitInfo, m_strClassInfo, m_strClassInfo2, m_strContactInfo;
    public String m_strMeetingName, m_strProjectName, m_strSTick, m_strSKey;
    public String m_strIntegrationEventInfoURL, m_strSnapUploadURL, m_strSMSTempletURL, m_strUserRosterURL;
    public String m_strEvaluateURL, m_strClassMarkURL, m_strDocURL, m_strGiftURL, m_strGiftToken;
    public String m_strSensitiveWordsURL, m_strClassBeginOverEnable, m_strClassTestPublishRank, m_strGreenScreenURL;

    public boolean m_bH264Only, m_bUseMultiServer, m_bAudioUse, m_bRandomLogin, m_bHasLoginDotTXTFile;
    public boolean m_bAutoOpenMic, m_bShowUserList, m_bDisableLowFlow, m_bBBCameraDebug, m_bDocHighSpeed;
    public boolean m_bHighVideoQuality, m_bH5PPTUseServer;

    public int m_dwAllowHLS, m_nMaxSpeakerMan, m_clientType, m_nChatClass, m_dwAllowOpenSelfAV;
    public int m_bShowUserCount, m_dwShowUserCount, m_dwStudentNumber, m_nUIType, m_nTVUIMode, m_nUIAIRec;
    public int m_dwClassAutoLock, m_nProxyAllocType, m_nVideoFps, m_nVideoHDMode, m_dwVideoVerifyInterval;
    public int m_nCCStudyMode, m_nMaxOpenSendVideoNum, m_nVCtrl, m_dwVideoNeedPermit, m_nStuVirtualBKG, m_nDenyChatRecall;

    public long m_ullMainWebID;

    private static GlobalSetting _instance = null;

    /**
     * Created lazily under the class lock, so concurrent first calls still get one instance.
     */
    public static synchronized GlobalSetting getInstance() {
        if (_instance == null) {
            _instance = new GlobalSetting();
        }
        return _instance;
    }

    private GlobalSetting() {
        myInit();
    }

    /**
     * Each chained assignment gives every field in the chain the same value. Only the fields set
     * singly below differ from empty, false or zero, such as 6 for m_nMaxSpeakerMan, 9 for
     * m_nMaxOpenSendVideoNum and 20 for m_nVideoFps.
     */
    public void myInit() {
        m_strUnitInfo = m_strClassInfo = m_strClassInfo2 = m_strContactInfo = "";
        m_strMeetingName = m_strProjectName = m_strSTick = m_strSKey = "";
        m_strIntegrationEventInfoURL = m_strSnapUploadURL = m_strSMSTempletURL = m_strUserRosterURL = "";
        m_strEvaluateURL = m_strClassMarkURL = m_strDocURL = m_strGiftURL = m_strGiftToken = "";
        m_strSensitiveWordsURL = m_strClassBeginOverEnable = m_strClassTestPublishRank = m_strGreenScreenURL = "";

        m_bH264Only = m_bUseMultiServer = m_bAudioUse = m_bRandomLogin = m_bHasLoginDotTXTFile = false;
        m_bAutoOpenMic = m_bDisableLowFlow = m_bBBCameraDebug = m_bDocHighSpeed = false;
        m_bHighVideoQuality = m_bH5PPTUseServer = false;
        // The only boolean whose default is true; MainActivity shows its user list only while this
        // holds.
        m_bShowUserList = true;

        m_dwAllowHLS = m_nChatClass = m_dwAllowOpenSelfAV = m_bShowUserCount = m_dwShowUserCount = 0;
        m_dwStudentNumber = m_nUIAIRec = m_dwClassAutoLock = m_nProxyAllocType = m_nVideoHDMode = 0;
        m_dwVideoVerifyInterval = m_nCCStudyMode = m_nVCtrl = m_dwVideoNeedPermit = m_nStuVirtualBKG = m_nDenyChatRecall = 0;
        m_nMaxSpeakerMan = 6;
        m_nMaxOpenSendVideoNum = 9;
        m_clientType = 1;
        m_nUIType = 1;
        m_nTVUIMode = 1;
        m_nVideoFps = 20;
        m_ullMainWebID = 0;
    }
}
