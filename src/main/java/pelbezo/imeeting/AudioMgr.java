package pelbezo.imeeting;

import java.util.List;

import pelbezo.common.PermissionUtil;
import pelbezo.common.VPLog;

/**
 * Speaking in the meeting (status bit 1) and the microphone/speaker levels the engine reports.
 * Other users' microphones are opened or closed by event messages 10049 and 10057.
 */
public class AudioMgr {
    public static final int ID_REQ_REQUEST_OPEN_MYAUDIO = 10049;
    public static final int ID_REQ_REQUEST_CLOSE_MYAUDIO = 10057;

    private int m_nMICVolume = 0;
    private int m_nSpeakerVolume = 0;

    private static AudioMgr _instance = null;

    public static synchronized AudioMgr getInstance() {
        if (_instance == null) {
            _instance = new AudioMgr();
        }
        return _instance;
    }

    public void startInital() {
        m_nMICVolume = 0;
        m_nSpeakerVolume = 0;
    }

    public void leaveMeeting() {
        speak(false);
    }

    // opens my microphone at login when the meeting says so and the permission is there
    public void onLoginOK() {
        if (GlobalSetting.getInstance().m_bAutoOpenMic && PermissionUtil.getMicPermissionResult()) {
            speak(true);
        }
    }

    public void setMICVolume(int nVolume) {
        m_nMICVolume = nVolume;
    }

    public void setSpeakerVolume(int nVolume) {
        m_nSpeakerVolume = nVolume;
    }

    // my microphone on or off, here and in the meeting
    public void speak(boolean bSpeak) {
        MeetingMgr meetingMgr = MeetingMgr.getInstance();
        int uid = MeetingMgr.myUserID();
        if (uid == 0) {
            return;
        }
        VPLog.logI("speak %b mic=%d speaker=%d", bSpeak, m_nMICVolume, m_nSpeakerVolume);
        if (bSpeak) {
            UserStatusMgr.getInstance().enableMyStatus(1);
            meetingMgr.m_Room.allowSpeak(uid);
        } else {
            UserStatusMgr.getInstance().disableMyStatus(1);
            meetingMgr.m_Room.denySpeak(uid);
        }
    }

    public void denySpeak(int dwUserID) {
        if (dwUserID == MeetingMgr.myUserID()) {
            MeetingMgr.getInstance().m_Room.denySpeak(dwUserID);
        } else {
            SyncMgr.getInstance().sendEventMessage(dwUserID, ID_REQ_REQUEST_CLOSE_MYAUDIO, "");
        }
    }

    // 0 is my own microphone button
    public void onMicButtonClicked(int dwUserID) {
        if (dwUserID == 0 || dwUserID == MeetingMgr.myUserID()) {
            if (!UserStatusMgr.getInstance().hasUserStatus(1) && !PermissionUtil.getMicPermissionResult()) {
                iMeetingApp.getInstance().showAppTips("请在应用权限管理中打开麦克风权限");
                return;
            }
            speak(!UserStatusMgr.getInstance().hasUserStatus(1));
        } else {
            boolean bSpeaking = UserStatusMgr.getInstance().hasUserStatus(dwUserID, 1);
            SyncMgr.getInstance().sendEventMessage(dwUserID, bSpeaking ? ID_REQ_REQUEST_CLOSE_MYAUDIO : ID_REQ_REQUEST_OPEN_MYAUDIO, "");
        }
    }

    // the presenter opened a user's video: open the user's microphone with it
    public void checkAutoOpen(int dwUserID) {
        if (!UserStatusMgr.getInstance().hasUserStatus(dwUserID, 1)) {
            onMicButtonClicked(dwUserID);
        }
    }

    public void closeAllSpeakers(boolean bCloseSelf) {
        List<Integer> speakers = UserMgr.getInstance().getUsersWithStatus(1);
        for (Integer uid : speakers) {
            if (uid == MeetingMgr.myUserID()) {
                if (bCloseSelf) {
                    speak(false);
                }
            } else {
                denySpeak(uid);
            }
        }
    }
}
