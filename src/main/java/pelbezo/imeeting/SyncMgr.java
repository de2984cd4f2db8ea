/*
 * Mirrors the room's synchronised objects in a name-keyed map of ControlInfo, and fans meeting
 * messages out to listener lists. startInital registers one main-looper Handler for two PDU codes
 * with RoomSink and then asks the server for a snapshot. The server answers in SEND_SYNCOBJECT
 * chunks that recvSyncObject merges into the map. Control PDUs carrying CALL_SYNCEVENT are
 * dispatched by event id to VideoMgr or AudioMgr. Local changes go through setWindowStatusEx,
 * which always updates the map but sends a SET only while m_bCanSendSync is true. Both listener
 * lists are copied under their lock before callbacks run.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.av.CameraUserMgr;
import pelbezo.common.VPLog;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ControlInfo;
import pelbezo.mtmgr.PDU.MeetingControlCommandPDU;
import pelbezo.mtmgr.PDU.MeetingControlInfoPDU;

/**
 * The meeting's synchronised objects (window states with an added parameter) and the event
 * messages between users, kept with the room server; and the in-process broadcast of meeting
 * messages to the registered stations. The first complete snapshot after a join is what makes
 * the main user's login complete (MTM_CONNECT_OK).
 */
public class SyncMgr {
    /**
     * Receivers of broadMessage. Messages sent in this package are 1, 2, 3 and 11 from UserMgr,
     * and 13 from UserStatusMgr with a UserStatusChange as obj.
     */
    public interface IMsgStation {
        void onBroadMessage(int msg, int wParam, long lParam, Object obj);
    }

    /**
     * Only onSetWindowStatus and onUserPrivilegeChange are fired from this class, through the fire
     * methods below.
     */
    public interface IWindowSync {
        void onSetWindowStatus(String strWindowName, int nStatus);

        void onUserPrivilegeChange(int dwUserID);

        void onSetMeetingMode(byte btMeetingMode);

        void onSyncUserIDChange(int oldID, int newID);

        void onWRFPlayingUserIDChange(int dwCurrentPlayingID, int second);

        void onChairManChange(boolean bChairMan);
    }

    /**
     * dwCommand values: GET, SET and CALL_SYNCEVENT are sent from here, while SEND, STATUS and
     * STATUSEX are handled on receipt.
     */
    public static final int FUNCTION_GET_SYNCOBJECT = 1;
    public static final int FUNCTION_SET_SYNCOBJECT = 2;
    public static final int FUNCTION_SEND_SYNCOBJECT = 3;
    public static final int FUNCTION_SEND_SYNCOBJECT_STATUS = 5;
    public static final int FUNCTION_SEND_SYNCOBJECT_STATUSEX = 7;
    public static final int FUNCTION_CALL_SYNCEVENT = 8;

    /**
     * Gates both the outgoing SET in setWindowStatusEx and checkRemoteCommandValide. It is public,
     * and this class only ever clears it.
     */
    public boolean m_bCanSendSync = false;

    /**
     * The value's dwUserData1 is the window status and StringData the added parameter.
     */
    private final Map<String, ControlInfo> m_SyncObjMap = new HashMap<String, ControlInfo>();
    private final List<IMsgStation> m_MsgStations = new ArrayList<IMsgStation>();
    private final List<IWindowSync> m_WindowSyncs = new ArrayList<IWindowSync>();
    private Handler m_ReceivePDUHandler = null;

    private static SyncMgr _instance = null;

    public static synchronized SyncMgr getInstance() {
        if (_instance == null) {
            _instance = new SyncMgr();
        }
        return _instance;
    }

    // after my own join: fetch the snapshot of the synchronised objects
    public void startInital() {
        // Repeated calls keep the one Handler and its registrations, but each call sends a fresh
        // GET.
        if (m_ReceivePDUHandler == null) {
            m_ReceivePDUHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ByteBuffer buffer = (ByteBuffer) msg.obj;
                    if (msg.what == CMD_PDU_Value.CMD_Notify_SyncObjectByCMD) {
                        MeetingControlInfoPDU pdu = new MeetingControlInfoPDU();
                        // A PDU that fails to decode is dropped.
                        if (pdu.decode(buffer)) {
                            recvSyncObject(pdu);
                        }
                    } else if (msg.what == CMD_PDU_Value.CMD_Notify_SyncControlByCMD) {
                        MeetingControlCommandPDU pdu = new MeetingControlCommandPDU();
                        // Other control commands are ignored. dwUserData holds the event id and is
                        // narrowed to int.
                        if (pdu.decode(buffer) && pdu.dwCommand == FUNCTION_CALL_SYNCEVENT) {
                            onEventRecved(pdu.dwToUserID, (int) pdu.dwUserData, pdu.StringData);
                        }
                    }
                }
            };
            MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_SyncObjectByCMD, m_ReceivePDUHandler);
            MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_SyncControlByCMD, m_ReceivePDUHandler);
        }
        MeetingControlInfoPDU pdu = new MeetingControlInfoPDU();
        pdu.dwCommand = FUNCTION_GET_SYNCOBJECT;
        // The GET carries only the command and my id.
        pdu.dwFromUser = MeetingMgr.myUserID();
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
        VPLog.logI("SyncMgr get sync objects");
    }

    public void leaveMeeting() {
        // The flag is cleared first, so later setWindowStatusEx calls still update the map but
        // send nothing. Registered listeners survive leaving.
        m_bCanSendSync = false;
        synchronized (m_SyncObjMap) {
            m_SyncObjMap.clear();
        }
    }

    private void recvSyncObject(MeetingControlInfoPDU pdu) {
        switch (pdu.dwCommand) {
            case FUNCTION_SEND_SYNCOBJECT:
                // position 0 starts a new snapshot; a sender other than 0 is a user's change
                synchronized (m_SyncObjMap) {
                    // Only a server chunk at position 0 starts over, so removed objects don't
                    // linger. Later chunks add to the map.
                    if (pdu.dwPos == 0 && pdu.dwFromUser == 0) {
                        m_SyncObjMap.clear();
                    }
                    for (ControlInfo info : pdu.SyncList) {
                        m_SyncObjMap.put(info.Name, info);
                    }
                }
                for (ControlInfo info : pdu.SyncList) {
                    // Snapshot entries (sender 0) fire no listener; a user's change fires one per
                    // object.
                    if (pdu.dwFromUser != 0) {
                        fireOnSetWindowStatus(info.Name, (int) info.dwUserData1);
                    }
                }
                // Example: 30 objects sent as pos 0 count 20, then pos 20 count 10. The second
                // chunk gives 20+10 == 30, and only then is MTM_CONNECT_OK posted.
                if (pdu.dwPos + pdu.dwCurrentNum == pdu.dwTotal && pdu.dwFromUser == 0) {
                    VPLog.logI("SyncMgr sync objects complete total=%d", pdu.dwTotal);
                    MeetingMgr.getInstance().postMsgToMainUIThread(MeetingMgr.MTM_CONNECT_OK, 49, 0);
                }
                break;
            case FUNCTION_SEND_SYNCOBJECT_STATUS:
            case FUNCTION_SEND_SYNCOBJECT_STATUSEX:
                for (ControlInfo info : pdu.SyncList) {
                    synchronized (m_SyncObjMap) {
                        ControlInfo old = m_SyncObjMap.get(info.Name);
                        // STATUS on a known name overwrites just the two data fields, keeping its
                        // StringData. STATUSEX, or an unknown name, stores the whole incoming
                        // entry.
                        if (old != null && pdu.dwCommand == FUNCTION_SEND_SYNCOBJECT_STATUS) {
                            old.dwUserData1 = info.dwUserData1;
                            old.dwUserData2 = info.dwUserData2;
                        } else {
                            m_SyncObjMap.put(info.Name, info);
                        }
                    }
                    // Fired for each entry whoever sent it, outside the map lock.
                    fireOnSetWindowStatus(info.Name, (int) info.dwUserData1);
                }
                break;
            default:
                VPLog.logW("SyncMgr unknown dwCommand %d", pdu.dwCommand);
                break;
        }
    }

    /**
     * The id passed on to the handlers is the PDU's dwToUserID.
     */
    private void onEventRecved(int dwUserID, int nEventID, String strValue) {
        VideoMgr videoMgr = VideoMgr.getInstance();
        switch (nEventID) {
            case CameraUserMgr.ID_REQ_REQUEST_OPEN_VIDEO_TEACHER:
                videoMgr.onRequestOpenVideoTeacher(dwUserID, strValue);
                break;
            case CameraUserMgr.ID_REQ_APPLY_OPEN_VIDEO:
                videoMgr.onRequestOpenVideo(dwUserID, strValue);
                break;
            case CameraUserMgr.ID_REQ_REQUEST_OPEN_MYVIDEO:
                videoMgr.onRequestOpenMyVideo(dwUserID, strValue);
                break;
            case CameraUserMgr.ID_REQ_OPEN_VIDEO:
                videoMgr.onRequestOpenVideo2(dwUserID, strValue);
                break;
            case CameraUserMgr.ID_REQ_REQUEST_CLOSE_MYVIDEO:
                videoMgr.onRequestCloseMyVideo(dwUserID, strValue);
                break;
            case CameraUserMgr.ID_RES_APPLY_OPEN_VIDEO:
                videoMgr.onResOpenVideo(dwUserID, strValue);
                break;
            case CameraUserMgr.ID_REQ_REQUEST_SWITCHVIDEOSTYLE:
                videoMgr.onRequestSwitchVideoStyle(dwUserID, strValue);
                break;
            case CameraUserMgr.ID_REQ_APPLY_CLOSE_VIDEO:
                videoMgr.onRequestCloseVideo(dwUserID, strValue);
                break;
            case AudioMgr.ID_REQ_REQUEST_OPEN_MYAUDIO:
            case AudioMgr.ID_REQ_REQUEST_CLOSE_MYAUDIO:
                // Open and close share one branch: speak(true) for open, speak(false) for close.
                AudioMgr.getInstance().speak(nEventID == AudioMgr.ID_REQ_REQUEST_OPEN_MYAUDIO);
                break;
            default:
                VPLog.logW("SyncMgr unknown event %d from %d", nEventID, dwUserID);
                break;
        }
    }

    /**
     * Sent whatever m_bCanSendSync is. A null strData leaves StringData at the PDU's own default.
     */
    public void sendEventMessage(int dwTargetUserID, int nEventID, String strData) {
        MeetingControlCommandPDU pdu = new MeetingControlCommandPDU();
        pdu.dwCommand = FUNCTION_CALL_SYNCEVENT;
        pdu.dwFromUserID = MeetingMgr.myUserID();
        pdu.dwToUserID = dwTargetUserID;
        pdu.dwUserData = nEventID;
        if (strData != null) {
            pdu.StringData = strData;
        }
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
    }

    // commands that need checking are taken only once the sync with the room is up
    public boolean checkRemoteCommandValide(boolean bNeedCheck) {
        // With bNeedCheck false this is always true; with it true, the result is the flag.
        return !bNeedCheck || m_bCanSendSync;
    }

    public int getWindowStatus(String strName, boolean[] found) {
        synchronized (m_SyncObjMap) {
            ControlInfo info = m_SyncObjMap.get(strName);
            // found[0] tells a missing object apart from one whose status is 0, since both return
            // 0. A null or empty array is skipped.
            if (found != null && found.length > 0) {
                found[0] = info != null;
            }
            return info == null ? 0 : (int) info.dwUserData1;
        }
    }

    public String getWindowAddParam(String strName) {
        synchronized (m_SyncObjMap) {
            ControlInfo info = m_SyncObjMap.get(strName);
            return info == null || info.StringData == null ? "" : info.StringData;
        }
    }

    public void setWindowStatus(String strName, int nStatus) {
        setWindowStatusEx(strName, nStatus, null);
    }

    // the whole object is set; a null parameter keeps the one it had
    public void setWindowStatusEx(String strName, int nStatus, String strAddParam) {
        // A new ControlInfo replaces the entry, so only name, status and parameter are set; every
        // other field has the ControlInfo default.
        ControlInfo info = new ControlInfo();
        info.Name = strName;
        info.dwUserData1 = nStatus;
        synchronized (m_SyncObjMap) {
            ControlInfo old = m_SyncObjMap.get(strName);
            if (strAddParam != null) {
                info.StringData = strAddParam;
            } else if (old != null) {
                info.StringData = old.StringData;
            }
            // The map changes even when nothing is sent, and no local listener fires here;
            // listeners fire only for incoming PDUs.
            m_SyncObjMap.put(strName, info);
        }
        if (!m_bCanSendSync) {
            return;
        }
        MeetingControlInfoPDU pdu = new MeetingControlInfoPDU();
        pdu.dwCommand = FUNCTION_SET_SYNCOBJECT;
        pdu.dwFromUser = MeetingMgr.myUserID();
        // A single-object SET, 1 of 1, carrying the same ControlInfo now in the map.
        pdu.dwCurrentNum = 1;
        pdu.dwTotal = 1;
        pdu.SyncList.add(info);
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
    }

    /**
     * The copy lets a callback register or unregister without a ConcurrentModificationException,
     * and keeps the lock out of the callbacks.
     */
    private List<IWindowSync> windowSyncs() {
        synchronized (m_WindowSyncs) {
            return new ArrayList<IWindowSync>(m_WindowSyncs);
        }
    }

    public void fireOnSetWindowStatus(String strName, int nStatus) {
        for (IWindowSync ws : windowSyncs()) {
            ws.onSetWindowStatus(strName, nStatus);
        }
    }

    public void fireOnUserPrivilegeChange(int dwUserID) {
        for (IWindowSync ws : windowSyncs()) {
            ws.onUserPrivilegeChange(dwUserID);
        }
    }

    /**
     * Delivered synchronously on the caller's thread, from a copy of the list.
     */
    public void broadMessage(int msg, int wParam, long lParam, Object obj) {
        List<IMsgStation> stations;
        synchronized (m_MsgStations) {
            stations = new ArrayList<IMsgStation>(m_MsgStations);
        }
        for (IMsgStation station : stations) {
            station.onBroadMessage(msg, wParam, lParam, obj);
        }
    }

    public void registerMsgStation(IMsgStation station) {
        synchronized (m_MsgStations) {
            // A second registration is ignored, so each station gets one call per message.
            if (!m_MsgStations.contains(station)) {
                m_MsgStations.add(station);
            }
        }
    }

    public void unRegisterMsgStation(IMsgStation station) {
        synchronized (m_MsgStations) {
            m_MsgStations.remove(station);
        }
    }

    public void registerWindowSync(IWindowSync ws) {
        synchronized (m_WindowSyncs) {
            if (!m_WindowSyncs.contains(ws)) {
                m_WindowSyncs.add(ws);
            }
        }
    }

    public void unRegisterWindowSync(IWindowSync ws) {
        synchronized (m_WindowSyncs) {
            m_WindowSyncs.remove(ws);
        }
    }
}
