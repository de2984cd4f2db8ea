package pelbezo.wrfplayer;

import android.view.SurfaceView;

import pelbezo.imeeting.MeetingMgr;

/**
 * Video of a recorded meeting being played back, shown like a live user's through the room.
 * m_iFakeDSUserID is the user id the recording's desktop share plays under.
 */
public class WrfPlayerAVMgr {
    public static int m_iFakeDSUserID = -1;

    private static WrfPlayerAVMgr _instance = null;

    public static synchronized WrfPlayerAVMgr getInstance() {
        if (_instance == null) {
            _instance = new WrfPlayerAVMgr();
        }
        return _instance;
    }

    public void displayVideoInView(int dwUserID, SurfaceView view) {
        MeetingMgr.getInstance().m_Room.displayVideoInView(dwUserID, view);
    }

    public void closeVideo(int dwUserID) {
        MeetingMgr.getInstance().m_Room.closeVideo(dwUserID);
    }
}
