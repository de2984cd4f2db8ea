package pelbezo.imeeting;

import pelbezo.av.DesktopCaptureMgr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.netobj.NetObjSendData;

/**
 * Desktop sharing: this device's screen capture (sent by the desktop-share sub user), and the
 * shared desktop of another user, which arrives as the video of that user's desktop-share sub
 * user (web user id with 0x33 in the top byte).
 */
public class DesktopShareMgr {
    private NetObjSendData m_SendData = null;
    private boolean m_bNeedDesktopCaptureAudio = false;
    private int m_dwDSVideoUserId = 0;

    private static DesktopShareMgr _instance = null;

    public static synchronized DesktopShareMgr getInstance() {
        if (_instance == null) {
            _instance = new DesktopShareMgr();
        }
        return _instance;
    }

    public void setSendData(NetObjSendData sendData) {
        m_SendData = sendData;
    }

    public void startInital() {
        m_dwDSVideoUserId = 0;
    }

    public void leaveMeeting() {
        stopDesktopCapture();
        m_dwDSVideoUserId = 0;
    }

    // desktop-share data from the room (bIsDevice: through the desktop-share sub user)
    public void recvData(byte[] data, boolean bIsDevice) {
        VPLog.log("desktop share data %d bytes device=%b", data.length, bIsDevice);
    }

    public void doNotifyDS(byte[] stream, boolean bIsDevice) {
        VPLog.log("desktop share notice %d bytes device=%b", stream.length, bIsDevice);
    }

    // the presenter's pad or phone may share its screen
    public boolean enableStartDesktopCapture() {
        return UserMgr.getInstance().isPresenter() && !VPUtils.isTVDevice();
    }

    // the capture service is bound and has the user's consent: start capturing
    public void requestStartDesktopShare() {
        DesktopCaptureMgr.getInstance().startCapture(0, true, false);
    }

    public boolean isDesktopCapture() {
        return DesktopCaptureMgr.getInstance().isStartCapture();
    }

    public void stopDesktopCapture() {
        if (isDesktopCapture()) {
            DesktopCaptureMgr.getInstance().stopCapture();
        }
    }

    public boolean GetNeedDesktopCaptureAudio() {
        return m_bNeedDesktopCaptureAudio;
    }

    public void SetNeedDesktopCaptureAudio(boolean bNeed) {
        m_bNeedDesktopCaptureAudio = bNeed;
    }

    private static boolean isDSUser(int dwUserID) {
        return (UserMgr.getInstance().getWebUserIDByUserID(dwUserID) >>> 56) == 0x33;
    }

    // a desktop-share user opened its video: that is the shared desktop
    public void checkOpenDSVideo(int dwUserID) {
        if (dwUserID != MeetingMgr.myUserID() && isDSUser(dwUserID) && UserStatusMgr.getInstance().hasUserStatus(dwUserID, 2)) {
            m_dwDSVideoUserId = dwUserID;
        }
    }

    public void checkCloseDSVideo(int dwUserID) {
        if (dwUserID == m_dwDSVideoUserId) {
            m_dwDSVideoUserId = 0;
        }
    }

    // after the video list is set up: look for a desktop already shared
    public void checkOpenDSVideoPost() {
        for (Integer uid : UserMgr.getInstance().getUsersWithStatus(2)) {
            checkOpenDSVideo(uid);
        }
    }

    public boolean isDesktopSharing() {
        return m_dwDSVideoUserId != 0;
    }

    public int getDSVideoUserId() {
        return m_dwDSVideoUserId;
    }
}
