/*
 * Keeps the meeting-side record of video capture devices and current video settings for the local
 * user and for each remote user, and exchanges that record with other participants through room
 * command PDUs. Incoming PDUs arrive as ByteBuffers on a Handler registered with a room sink, are
 * decoded, and update the VideoObject kept per user in m_VideoObjectArray. For the local user,
 * InitMyVideoObject builds the device list from camera queries, and SendAllVideoDeviceInfo sends
 * it as a list PDU, one info PDU per device and a current-setting PDU. Every method that reaches a
 * room, user id or camera goes through m_CameraUser when it is set, and otherwise through
 * MeetingMgr, VPAgentMeetingMgr and IPCameraMgr.
 */
package pelbezo.av;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import pelbezo.common.VPLog;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.RequestAVDevicePDU;
import pelbezo.mtmgr.PDU.SetVideoDevicePDU;
import pelbezo.mtmgr.PDU.VideoDeviceInfoPDU;
import pelbezo.mtmgr.PDU.VideoDeviceListPDU;
import pelbezo.vpagent.VPAgentMeetingMgr;

public class AVControlClientMgr {
    /**
     * Created when the class loads with a null owner, so this shared instance registers its PDU
     * handler on MeetingMgr's room sink and answers every owner-dependent query from the fallback
     * branches.
     */
    private static AVControlClientMgr _instance = new AVControlClientMgr(null);

    private int m_nMyUserID = 0;
    /**
     * Gate checked by the PDU handler, startInital and ResetMyVideo; while false, incoming PDUs
     * are dropped.
     */
    private boolean m_bEnableModule = true;
    /**
     * Optional owner; when non-null it supplies the room, sink, user id and camera operations, and
     * OnAVFrameChanged only acts when it is set.
     */
    public CameraUserMgr m_CameraUser = null;

    /**
     * Registration happens inside the constructor, so the owner must already have its m_RoomSink
     * in place when it is passed in.
     */
    public AVControlClientMgr(CameraUserMgr owner) {
        m_CameraUser = owner;
        registerPDUReceiver();
        VPLog.log("AVControlClientMgr m_CameraUser="+m_CameraUser);
    }

    /**
     * Picks the owner's room if there is an owner, else MeetingMgr's room; returns false without
     * sending when that room is null, and callers log a warning on false.
     */
    public boolean myForwardByCommand(IPDU pPDU, int dwDistributeID, boolean bServer) {
        IRoom room = null;
        if(m_CameraUser!=null) {
            room = m_CameraUser.m_Room;
        }
        else {
            room = MeetingMgr.getInstance().m_Room;
        }
        if(room != null) {
            return room.forwardByCommand(pPDU, dwDistributeID, false);
        }

        return false;
    }

    /**
     * Every "is this me" check in this class and its inner classes goes through here, so the
     * owner's user id takes precedence over MeetingMgr's.
     */
    public int myUserID() {
        if(m_CameraUser!=null) {
            return m_CameraUser.myUserID();
        }

        return MeetingMgr.myUserID();
    }

    public void setEnableModule(boolean enable) {
        this.m_bEnableModule = enable;
    }

    private void registerPDUReceiver() {
        // new Handler() with no Looper binds to the Looper of the thread running this constructor,
        // so the ROOM_MSG_ methods and everything they call run on that thread.
        m_ReceivePDUHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!m_bEnableModule) {
                    return;
                }

                // The sink is expected to put the raw PDU bytes in msg.obj; message codes other
                // than the four below are ignored.
                ByteBuffer bb = (ByteBuffer) msg.obj;
                switch (msg.what) {
                    case CMD_PDU_Value.CMD_Notify_RequestAVDevice:
                        ROOM_MSG_RequestAVDevice(bb);
                        break;
                    case CMD_PDU_Value.CMD_Notify_SetVideoDevice:
                        ROOM_MSG_SetVideoDevice(bb);
                        break;
                    case CMD_PDU_Value.CMD_Notify_VideoDeviceList:
                        ROOM_MSG_VideoDeviceList(bb);
                        break;
                    case CMD_PDU_Value.CMD_Notify_VideoDeviceInfo:
                        ROOM_MSG_VideoDeviceInfo(bb);
                        break;
                }
            }
        };

        // The same handler is registered for all four notify codes, and the switch above sorts
        // them by msg.what.
        if(m_CameraUser!=null) {
            m_CameraUser.m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_RequestAVDevice, m_ReceivePDUHandler);
            m_CameraUser.m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_SetVideoDevice, m_ReceivePDUHandler);
            m_CameraUser.m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_VideoDeviceList, m_ReceivePDUHandler);
            m_CameraUser.m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_VideoDeviceInfo, m_ReceivePDUHandler);
        }
        else {
            MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_RequestAVDevice, m_ReceivePDUHandler);
            MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_SetVideoDevice, m_ReceivePDUHandler);
            MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_VideoDeviceList, m_ReceivePDUHandler);
            MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_VideoDeviceInfo, m_ReceivePDUHandler);
        }
    }

    public Handler m_ReceivePDUHandler;
    public Handler m_ReceiveChatVmgHandler;

    public static AVControlClientMgr getInstance() {
        return _instance;
    }

    public void onLoginOK() {
    }

    public void myInit() {
        clearAll();
    }

    public void startInital()
    {
        if(m_bEnableModule == false) {
            return;
        }

        VPLog.log("startInital");
    }

    /**
     * With an owner, the owner decides. Otherwise: if the IPV camera config is in use, returns 1
     * when a local camera exists (local is slot 0, IPV is slot 1) and 0 when none does; if not in
     * use, returns -1, which matches no device slot.
     */
    public int getCurrentDeviceIndex() {
        if(m_CameraUser!=null) {
            return m_CameraUser.getCurrentVideoDevice();
        }

        boolean isLocal = false;
        //IPVCamera
        isLocal =VPAgentMeetingMgr.getInstance().getCameraIdListCount()>0;
        IPCameraMgr.getInstance().haveIPVCamera();
        boolean isIPVCamera = IPCameraMgr.getInstance().queryConfigUsing();
        if (isIPVCamera == true) {
            if(isLocal==true) {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return -1;
        }
    }

    /**
     * Slot numbering follows getDeviceCount: without an owner, slot 0 is the local camera when one
     * exists and any other index gets the IPV identifier; with an owner, an unknown index yields
     * an empty string.
     */
    public String getDeviceGUID(int idx) {
        if(m_CameraUser!=null) {
            IPCameraMgr.IPCInfo info = IPCameraMgr.getInstance().getSubCameraInfo(idx);
            if(info!=null) {
                return info.guid;
            }

            return "";
        }

        //IPVCamera
        boolean isLocal =VPAgentMeetingMgr.getInstance().getCameraIdListCount()>0;
        if((isLocal==true)&&(idx==0)) {
            return   "246CDDE4CAE34283B9809081D9F5481A";
        }

        return "IPVCamera{4BF9D104-49CB-457e-B976-2BEA68B1DF59}";
    }

    public String findAFreeCameraGUID() {
        return IPCameraMgr.getInstance().findAFreeCameraGUID();

    }

    /**
     * Only acts when an owner is set; the shared instance leaves free state unchanged.
     */
    public void setDeviceFree(String guid, boolean free) {
        if(m_CameraUser!=null) {
            IPCameraMgr.getInstance().setDeviceFree(guid, free);
        }
    }

    public boolean isFreeCameraGUID(String guid) {
        return IPCameraMgr.getInstance().isFreeCameraGUID(guid);
    }

    /**
     * Without an owner every GUID maps to slot 0.
     */
    public int getDeviceIndexByGUID(String guid) {
        if(m_CameraUser!=null) {
            return IPCameraMgr.getInstance().getDeviceIndexByGUID(guid);
        }

        return 0;
    }

    public IPCameraMgr.IPCInfo getDeviceInfoByGUID(String guid) {
        if(m_CameraUser!=null) {
            return IPCameraMgr.getInstance().getSubCameraInfoByGUID(guid);
        }

        return null;
    }

    /**
     * Same slot rule as getDeviceGUID; these names become m_strDeviceName in InitMyVideoObject and
     * are sent to other users in the device list PDU.
     */
    public String getDeviceName(int idx) {
        if(m_CameraUser!=null) {
            IPCameraMgr.IPCInfo info = IPCameraMgr.getInstance().getSubCameraInfo(idx);
            if(info!=null) {
                return info.name;
            }

            return  "";
        }

        //IPVCamera
        boolean isLocal =VPAgentMeetingMgr.getInstance().getCameraIdListCount()>0;
        if((isLocal==true)&&(idx==0)) {
            return   "Camera";
        }

        return "IPVCamera";
    }

    /**
     * Without an owner, only slot 0 with a local camera present counts as non-IPV; every other
     * index reports true.
     */
    public boolean isIPVCamera(int idx) {
        if(m_CameraUser!=null) {
            IPCameraMgr.IPCInfo info = IPCameraMgr.getInstance().getSubCameraInfo(idx);
            if(info!=null) {
                return info.ipvCamera;
            }

            return false;
        }

        //IPVCamera
        boolean isLocal =VPAgentMeetingMgr.getInstance().getCameraIdListCount()>0;
        if((isLocal==true)&&(idx==0)) {
            return false;
        }

        return true;
    }

    /**
     * Without an owner the count is 0, 1 or 2: one for a local camera, one more if haveIPVCamera
     * reports an IPV camera. Example: local camera and IPV camera gives 2, slots 0 and 1.
     */
    public int getDeviceCount() {
        if(m_CameraUser!=null) {
            return IPCameraMgr.getInstance().getSubCameraInfoCount();
        }

        int cnt = 0;
        boolean isLocal =VPAgentMeetingMgr.getInstance().getCameraIdListCount()>0;
        if(isLocal==true) {
            cnt+=1;
        }

        boolean bUsing = IPCameraMgr.getInstance().haveIPVCamera();
        if(bUsing ==true) {
            cnt+=1;
            
        }

        return cnt;
    }

    public void leaveMeeting() {
        myInit();
    }

    /**
     * get video object of some user, create one if not exist and request user's
     * all video device info
     *
     * @param dwUserID
     *            user id
     * @return Video Object
     */
    public VideoObject GetVideoObject(int dwUserID) {
        // Linear search by user id; the first match is returned unchanged.
        VideoObject pVideoObject = null;

        // search user ID
        for (int i = 0; i < m_VideoObjectArray.size(); i++) {
            VideoObject ArrayObject = m_VideoObjectArray.get(i);
            if (ArrayObject.m_dwUserID == dwUserID) {
                pVideoObject = ArrayObject;
                break;
            }
        }
        if (pVideoObject != null) {
            return pVideoObject;
        }

        // The new object starts with no devices and m_bDataReady false; it is added to the list
        // before the request goes out so a later call finds it instead of sending again.
        VideoObject tmpObject = new VideoObject();
        tmpObject.m_dwUserID = dwUserID;
        m_VideoObjectArray.add(tmpObject);

        // A fresh object is never data-ready, so this only skips the local user; the request is
        // sent once, when a remote user's object is first created. RequestType 1 with param 0
        // makes the remote side answer with its full device list via ROOM_MSG_RequestAVDevice.
        if (tmpObject.m_bDataReady == false && dwUserID != myUserID()) {
            // request the remote user's device information
            RequestAVDevicePDU pPDU = new RequestAVDevicePDU();
            pPDU.ReqSourceUserID = myUserID();
            pPDU.ReqTargetUserID = dwUserID;
            pPDU.RequestType = 1;
            pPDU.RequestUserParam = 0;
            if (myForwardByCommand(pPDU, pPDU.ReqTargetUserID, false) != true) {
                VPLog.logW("Send RequestPDU fail dwUserID=%d", dwUserID);
            }
        }

        return tmpObject;
    }

    /**
     * Video state of one user: current device, resolution and frame-rate indices are 0-based here
     * but 1-based on the wire, where 0 means no device. Inner class, so myUserID and
     * myForwardByCommand resolve to the enclosing manager.
     */
    public class VideoObject
    {
        public int m_dwUserID;
        public int m_dwCurDeviceIndex;
        public int m_dwCurFrameIndex;
        public int m_dwCurFrameRateIndex;
        public int m_dwCurTraffic;

        public ArrayList<VideoDeviceInfo> m_VideoInfoDeviceArray;
        /**
         * Users who asked for this object's devices; later broadcasts of local changes go to each
         * of them.
         */
        public ArrayList<Integer> m_NotifyUserList;
        /**
         * Set once device data has been built locally or received from the owner.
         */
        public boolean m_bDataReady;

        public VideoObject() {

            this.m_dwUserID = 0;
            this.m_dwCurDeviceIndex = 0;
            this.m_dwCurFrameIndex = 0;
            this.m_dwCurFrameRateIndex = 0;
            this.m_dwCurTraffic = 0;
            this.m_VideoInfoDeviceArray = new ArrayList<VideoDeviceInfo>();
            this.m_NotifyUserList = new ArrayList<Integer>();

            m_bDataReady = false;
        }

        /**
         * Matches on the stored m_iDeviceIndex, not list position; both builders set it equal to
         * the position, so the two agree.
         */
        public VideoDeviceInfo GetVideoDeviceInfo(int dwDeviceID)
        {
            for (int i = 0; i < m_VideoInfoDeviceArray.size(); i++)
            {
                VideoDeviceInfo pPair = m_VideoInfoDeviceArray.get(i);
                if (pPair.m_iDeviceIndex == dwDeviceID)
                {
                    return pPair;
                }
            }
            return null;
        }

        public VideoDeviceInfo GetVideoDeviceInfo(String strDeviceName)
        {
            for (int i = 0; i < m_VideoInfoDeviceArray.size(); i++)
            {
                VideoDeviceInfo pPair = m_VideoInfoDeviceArray.get(i);
                if (pPair.m_strDeviceName.equals(strDeviceName))
                    return pPair;
            }

            return null;
        }

        /**
         * Falls back to 0 when the device, resolution or rate is unknown, so a remote rate that is
         * not in the received list selects the first rate.
         */
        public int GetFrameRateIndex(int dwDeviceID, int dwFrameInfoID, byte byFrameRate)
        {
            VideoDeviceInfo pVideoDeviceInfo = GetVideoDeviceInfo(dwDeviceID);
            if (pVideoDeviceInfo == null)
                return 0;

            VideoFrameInfo pVideoFrameInfo = pVideoDeviceInfo.GetFrameInfo(dwFrameInfoID);
            if (pVideoFrameInfo == null)
                return 0;

            int dwIndex = pVideoFrameInfo.GetFrameRateIndex(byFrameRate);
            if (dwIndex == -1)
            {
                VPLog.log(" Can't find framerate index of %d, dwDeviceID=%d, dwFrameInfoID=%d", byFrameRate, dwDeviceID, dwFrameInfoID);
                return 0;
            }

            return dwIndex;
        }

        /*
         * broadcast all user of conference that local Video Device List and
         * Device Info
         */
        public void SendAllVideoDeviceInfo()
        {
            // Only the local user's own object is broadcast; for remote objects this is a no-op.
            if ( myUserID() != m_dwUserID )
                return;
            VPLog.log("SendAllVideoDeviceInfo()");
            // The call below finds each id already in m_NotifyUserList, so the list is not
            // extended while being iterated.
            for (int i = 0; i < m_NotifyUserList.size(); i++)
            {
                int dwNotifyUserID = m_NotifyUserList.get(i);
                SendAllVideoDeviceInfo(dwNotifyUserID);
            }
        }

        /*
         * send all video device info to one user of conference
         */
        public void SendAllVideoDeviceInfo(int dwUserID)
        {
            // Both guards make this act only when the local user sends its own devices to someone
            // else.
            if ( myUserID() == dwUserID)
                return;

            if ( myUserID() != m_dwUserID )
                return;

            // send video device list
            VideoDeviceListPDU pListPDU = new VideoDeviceListPDU();

            pListPDU.ResSourceUserID = myUserID();
            pListPDU.ResTargetUserID = dwUserID;
            // 0 signals no devices; otherwise the 0-based current index becomes 1-based, e.g.
            // m_dwCurDeviceIndex 0 is sent as 1.
            if(m_VideoInfoDeviceArray.size()==0) {
                pListPDU.nCurrentDevicesID = 0;
            }
            else {
                pListPDU.nCurrentDevicesID = (byte) (m_dwCurDeviceIndex + 1);
            }
            String strDevices = "";
            for (int i = 0; i < m_VideoInfoDeviceArray.size(); i++)
            {
                pListPDU.VideoCaptureDevicesNames.add(
                        m_VideoInfoDeviceArray.get(i).m_strDeviceName);

                if (!strDevices.isEmpty())
                {
                    strDevices += ",";
                }
                strDevices += (m_VideoInfoDeviceArray.get(i).m_strDeviceName);
            }
            VPLog.log("dwUserID=%d strDevices=%s", dwUserID, strDevices);

            if (AVControlClientMgr.this.myForwardByCommand(pListPDU,pListPDU.ResTargetUserID, false) != true) {
                VPLog.logW("Send ListPDU fail dwUserID=%d", dwUserID);
            }

            // send info for each device
            for (int i = 0; i < m_VideoInfoDeviceArray.size(); i++)
            {
                // Device ids on the wire are 1-based: three devices produce infos with ids 1, 2
                // and 3.
                SendOneVideoDeviceInfo(dwUserID, i + 1);
            }

            // notify when resource change
            boolean bFound = false;
            // Adds the requester once, so repeated requests from one user do not multiply later
            // broadcasts.
            for (int i = 0; i < m_NotifyUserList.size(); i++)
            {
                if (m_NotifyUserList.get(i) == dwUserID)
                {
                    bFound = true;
                    break;
                }
            }
            if (!bFound)
            {
                m_NotifyUserList.add(dwUserID);
            }

            // send current info to user
            NotifyOtherUser(dwUserID);
        }

        /*
         * send one video device info to one user of conference
         */
        public void SendOneVideoDeviceInfo(int dwUserID, int dwParam)
        {
            if ( myUserID() == dwUserID)
                return;

            if ( myUserID() != m_dwUserID )
                return;

            // dwParam is a 1-based device id; only 1 to the list size is accepted, e.g. with two
            // devices 3 is ignored and 2 selects list element 1.
            if (dwParam == 0)
                return;

            if (dwParam < 0 || dwParam > m_VideoInfoDeviceArray.size())
                return;

            VideoDeviceInfo pVideoInfo = m_VideoInfoDeviceArray
                    .get(dwParam - 1);
            if (pVideoInfo == null)
                return;

            VideoDeviceInfoPDU pPDU = new VideoDeviceInfoPDU();
            pPDU.ResSourceUserID = myUserID();
            pPDU.ResTargetUserID = dwUserID;
            pPDU.nVideoCaptureDevicesID = (byte) (dwParam);
            pPDU.DevicesType = pVideoInfo.m_nDeviceType;
            pPDU.nCurrentVideoConnector = 0;

            for (int i = 0; i < pVideoInfo.m_VideoConnectors.size(); i++)
            {
                pPDU.VideoConnectors.add(pVideoInfo.m_VideoConnectors
                        .get(i));
            }

            // Only the current device reports its actual resolution id (current frame index plus
            // 1); any other device reports 1, its first resolution.
            if(pPDU.nVideoCaptureDevicesID == (m_dwCurDeviceIndex + 1))
            {
                pPDU.nVideoResolutionID = (byte) (m_dwCurFrameIndex + 1);
            }
            else
            {
                pPDU.nVideoResolutionID = (byte) (1);
            }

            String strFrameRates = "";

            for (int i = 0; i < pVideoInfo.m_VideoFrameInfoArray.size(); i++)
            {
                VideoDeviceInfoPDU.VideoResolution pRes = new VideoDeviceInfoPDU.VideoResolution();
                // Width and height are narrowed to short for the PDU.
                pRes.Width = (short) (pVideoInfo.m_VideoFrameInfoArray.get(i).m_dwWidth);
                pRes.Height = (short) (pVideoInfo.m_VideoFrameInfoArray.get(i).m_dwHeight);
                // The PDU takes the frame-rate list itself, not a copy of it.
                pRes.FrameRates = pVideoInfo.m_VideoFrameInfoArray.get(i).m_FrameRateArray;

                // The strings built in this loop only feed the log line below.
                String strFrameRate = "";
                for (int j = 0; j < pRes.FrameRates.size(); j++)
                {
                    String strTemp = String.format("%s", pRes.FrameRates.get(j).toString());
                    if(!strFrameRate.isEmpty())
                    {
                        strFrameRate += ",";
                    }
                    strFrameRate += strTemp;
                }
                String strTemp = String.format("(%d,%d,%s)", pRes.Width, pRes.Height, strFrameRate);

                if (!strFrameRates.isEmpty())
                {
                    strFrameRates += ",";
                }
                strFrameRates += strTemp;
                pPDU.VideoResolutions.add(pRes);
            }

            VPLog.log(" DevicesID=%d strRes=%s", pPDU.nVideoCaptureDevicesID, strFrameRates);

            if (AVControlClientMgr.this.myForwardByCommand(pPDU,pPDU.ResTargetUserID,false) != true) {
                VPLog.log("Send InfoPDU fail dwUserID=%d, dwParam=%d", dwUserID, dwParam);
            }
        }

        /*
         * broadcast set video device setting to all other client
         */
        public void NotifyOtherUser()
        {
            // Rebroadcast after a local change, e.g. when another user commands a new device or
            // resolution.
            if ( myUserID() != m_dwUserID )
                return;
            for (int i = 0; i < m_NotifyUserList.size(); i++)
            {
                NotifyOtherUser(m_NotifyUserList.get(i));
            }
        }

        /*
         * notify the target user current VideoDeviceSetting
         */
        public void NotifyOtherUser(int dwUserID)
        {
            if (myUserID() == dwUserID)
                return;

            if (myUserID() != m_dwUserID)
                return;

            // Marked as a notification rather than a command, so receivers take the else branch of
            // ROOM_MSG_SetVideoDevice and update their copy of this user.
            SetVideoDevicePDU pPDU = new SetVideoDevicePDU();
            pPDU.ResSourceUserID = myUserID();
            pPDU.ResTargetUserID = dwUserID;
            pPDU.SetCommandPDU(false);

            // With no devices, only device id 0 is sent, telling the receiver there is no current
            // device.
            if (m_VideoInfoDeviceArray.size()==0)
            {
                pPDU.SetCurrentVideoCaptureDevicesID((byte)(0));
            }
            else
            {
                pPDU.SetCurrentVideoCaptureDevicesID((byte) (m_dwCurDeviceIndex + 1));
                pPDU.SetVideoResolutionID((byte) (m_dwCurFrameIndex + 1));

                // If the current device or resolution index has no matching entry, the method
                // returns before sending anything.
                VideoDeviceInfo pVideoInfo = GetVideoDeviceInfo(m_dwCurDeviceIndex);
                if(pVideoInfo == null )
                    return;

                VideoFrameInfo pFrameInfo = pVideoInfo
                        .GetFrameInfo(m_dwCurFrameIndex);
                if (pFrameInfo == null)
                    return;

                pPDU.SetWidth((short) (pFrameInfo.m_dwWidth));
                pPDU.SetHeight((short) (pFrameInfo.m_dwHeight));
                // Relies on m_dwCurFrameRateIndex being within the chosen resolution's rate list;
                // InitMyVideoObject gives each resolution exactly one rate, so only index 0 fits
                // there.
                pPDU.SetFrameRates(pFrameInfo.m_FrameRateArray
                        .get(m_dwCurFrameRateIndex));
                pPDU.SetTraffic(m_dwCurTraffic);

                VPLog.log("m_dwCurDeviceIndex=%d m_dwCurFrameIndex=%d "
                                + "Width=%d Height=%d Rate=%d m_dwCurFrameRateIndex=%d m_dwCurTraffic=%d",
                        m_dwCurDeviceIndex,
                        m_dwCurFrameIndex,
                        pFrameInfo.m_dwWidth,
                        pFrameInfo.m_dwHeight,
                        pFrameInfo.m_FrameRateArray
                                .get(m_dwCurFrameRateIndex),
                        m_dwCurFrameRateIndex, m_dwCurTraffic);
            }
            if (AVControlClientMgr.this.myForwardByCommand(pPDU,pPDU.ResTargetUserID,false) != true){
                VPLog.logW("Send SetPDU fail dwUserID=%d", dwUserID);
            }
        }
    }

    /**
     * One resolution entry of a device; m_nIndex is the 0-based resolution id and m_FrameRateArray
     * holds the frame rates as bytes.
     */
    class VideoFrameInfo
    {
        public int m_nIndex;
        public int m_dwWidth;
        public int m_dwHeight;
        public int m_nMaxFrameRate;
        public int m_nMinFrameRate;


        ArrayList<Byte> m_FrameRateArray;

        public VideoFrameInfo() {
            this.m_nIndex = 0;
            this.m_dwWidth = 0;
            this.m_dwHeight = 0;
            this.m_nMaxFrameRate = 0;
            this.m_nMinFrameRate = 0;
            this.m_FrameRateArray = new ArrayList<Byte>();
        }

        public int GetFrameRateIndex(byte byFrameRate)
        {
            int iIndex = -1;
            // No early exit, so with duplicate rates the last matching position wins; -1 means not
            // found.
            for (int i = 0; i < m_FrameRateArray.size(); i++)
            {
                if (m_FrameRateArray.get(i) == byFrameRate)
                    iIndex = i;
            }

            return iIndex;
        }
    }

    /**
     * One capture device of a user, with its resolutions held in m_VideoFrameInfoArray.
     */
    public class VideoDeviceInfo
    {
        // 设备索引
        public int m_iDeviceIndex;

        // 枚举出来的设备名称字符串
        public String m_strDeviceName;

        // 视频设备的类型
        public int m_nDeviceType;

        // 视频设备的视频连接器
        public ArrayList<String> m_VideoConnectors;

        // 视频设备的数据帧格式等信息
        public ArrayList<VideoFrameInfo> m_VideoFrameInfoArray;

        public VideoDeviceInfo() {
            this.m_iDeviceIndex = 0;
            this.m_strDeviceName = "";
            this.m_VideoConnectors = new ArrayList<String>();
            this.m_VideoFrameInfoArray = new ArrayList<VideoFrameInfo>();
            this.m_nDeviceType = 0;
        }

        /**
         * Lookup by the stored resolution id, which the builders set equal to list position.
         */
        public VideoFrameInfo GetFrameInfo(int nIndex)
        {
            for (int i = 0; i < m_VideoFrameInfoArray.size(); i++)
            {
                VideoFrameInfo pPair = m_VideoFrameInfoArray.get(i);
                if (pPair.m_nIndex == nIndex)
                {
                    return pPair;
                }
            }
            return null;
        }

        public VideoFrameInfo GetFrameInfo(int dwWidth, int dwHeight)
        {
            for (int i = 0; i < m_VideoFrameInfoArray.size(); i++)
            {
                VideoFrameInfo pPair = m_VideoFrameInfoArray.get(i);
                if (pPair.m_dwWidth == dwWidth && pPair.m_dwHeight == dwHeight)
                    return pPair;
            }

            return null;
        }

        boolean SetDeviceDataLen(int dwFrameInfoIndex)
        {
            return true;
        }
    };
    /**
     * Holds one VideoObject per user id, local user included; GetVideoObject is the only method
     * that adds to it.
     */
    public ArrayList<VideoObject> m_VideoObjectArray = new ArrayList<VideoObject>();


    public void clearAll() {
    }

    /**
     * Rebuilds only the local user's object; a null object or another user's object is left
     * untouched.
     */
    public void InitMyVideoObject(VideoObject pVideoObject) {
        if (pVideoObject == null)
            return;
        if (pVideoObject.m_dwUserID != myUserID())
            return;

        VPLog.log("> InitMyVideoObject()");
        pVideoObject.m_dwCurTraffic = 0;
        // The stored preference is inverted into a resolution index: cameraHDType 0 selects frame
        // index 1, any other value selects frame index 0. ChangeFormat applies the reverse
        // mapping.
        int idx = iMeetingApp.getInstance().getpreint("cameraHDType", 0);
        if(idx == 0){
            pVideoObject.m_dwCurFrameIndex = 1;
        }else{
            pVideoObject.m_dwCurFrameIndex = 0;
        }

        pVideoObject.m_VideoInfoDeviceArray.clear();

        int lDeviceCount = getDeviceCount();
        // May be -1 without an owner (IPV config not in use); then no slot matches in the loop
        // below and m_dwCurFrameRateIndex keeps its previous value.
        pVideoObject.m_dwCurDeviceIndex = getCurrentDeviceIndex();

        // 15 fps unless isiVPVideoOriCamera holds, in which case the globally configured fps is
        // used for every resolution.
        int nFps = 15;
        if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
            nFps = GlobalSetting.getInstance().m_nVideoFps;
        }

        for (int i = 0; i < lDeviceCount; i++)
        {
            // add video info Pair element
            VideoDeviceInfo pairVideoInfo = new VideoDeviceInfo();

            pVideoObject.m_VideoInfoDeviceArray.add(pairVideoInfo);

            pairVideoInfo.m_iDeviceIndex = i;
            pVideoObject.m_dwUserID = myUserID();
            pairVideoInfo.m_strDeviceName = getDeviceName(i);

            // add deviceInfo.m_FrameRateArray info
            for (int j = 0; j < 2; j++)
            {
                VideoFrameInfo deviceInfo = new VideoFrameInfo();
                pairVideoInfo.m_VideoFrameInfoArray.add(deviceInfo);
                // Each device gets two resolution entries: index 0 with width and height 2, index
                // 1 with width and height 1.
                deviceInfo.m_dwWidth = (j == 0) ? 2 : 1;
                deviceInfo.m_dwHeight = (j == 0) ? 2 : 1;
                deviceInfo.m_nIndex = j;
                deviceInfo.m_nMaxFrameRate = nFps;
                deviceInfo.m_nMinFrameRate = nFps;
                // A single rate per resolution, so the current frame-rate index is 0 when this
                // device and resolution are current.
                for (int m = 0; m < 1; m++)
                {
                    if (pVideoObject.m_dwCurFrameIndex == j && pVideoObject.m_dwCurDeviceIndex == i)
                    {
                        pVideoObject.m_dwCurFrameRateIndex = m;
                    }
                    deviceInfo.m_FrameRateArray.add((byte) (nFps));
                }
            }
        }
        pVideoObject.m_bDataReady = true;
        // send device info to this conference
        pVideoObject.SendAllVideoDeviceInfo();
        VPLog.log("< InitMyVideoObject() lDeviceCount=%d", lDeviceCount);
    }

    public void sendCameraInfo() {
        if (m_CameraUser != null) {
            m_CameraUser.sendCameraInfo();
        }
    }

    public void setChangeReason(String reason) {
        if (m_CameraUser != null) {
            m_CameraUser.setChangeReason(reason);
        }
    }

    /**
     * Only runs under isiVPVideoOriCamera and with the module enabled; creates the local object if
     * needed, rebuilds it, and optionally reports the change.
     */
    public void ResetMyVideo(boolean bAVFrameChanged)
    {
        if(VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() == false)
            return;

        if(m_bEnableModule == false) {
            return;
        }
        VideoObject tmp = GetVideoObject(myUserID());
        InitMyVideoObject(tmp);
        if (bAVFrameChanged)
            OnAVFrameChanged(myUserID());
        VPLog.log("bAVFrameChanged=%b", bAVFrameChanged);
    }

    private void ROOM_MSG_RequestAVDevice(ByteBuffer pPDUData)
    {
        if (pPDUData == null)
            return;

        if(VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() == false)
            return;
        // le to host
        pPDUData.order(ByteOrder.LITTLE_ENDIAN);

        RequestAVDevicePDU Pdu = new RequestAVDevicePDU();
        if (Pdu.decode(pPDUData) == false)
        {
            VPLog.log(" Pdu.Decode() failed");
            return;
        }



        // Type 1 is answered from the local object: param 0 sends everything, any other value
        // sends that one 1-based device. Types 2 to 4 are accepted with no action; any other type
        // is logged.
        if (Pdu.RequestType == 1)
        {
            VideoObject pVideoObject;
            if ((pVideoObject = GetVideoObject(myUserID())) == null)
                return;

            if (Pdu.RequestUserParam == 0)
            {
                pVideoObject.SendAllVideoDeviceInfo(Pdu.ReqSourceUserID);
            }
            else
            {
                pVideoObject.SendOneVideoDeviceInfo(Pdu.ReqSourceUserID, Pdu.RequestUserParam);
            }
        }
        else if (Pdu.RequestType == 2 || Pdu.RequestType == 3
                || Pdu.RequestType == 4)
        {
            ;
        }
        else
        {
            VPLog.log("pPDU->RequestType invalid(%d)",Pdu.RequestType);
            return;
        }
    }

    private void ROOM_MSG_SetVideoDevice(ByteBuffer pPDUData)
    {
        if (pPDUData == null)
            return;

        if(VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() == false)
            return;

        // le to host
        pPDUData.order(ByteOrder.LITTLE_ENDIAN);

        SetVideoDevicePDU Pdu = new SetVideoDevicePDU();
        if (Pdu.decode(pPDUData) == false)
        {
            VPLog.log(" Pdu.Decode() failed");
            return;
        }

        // A command targets the local user and changes its own camera; a notification reports
        // another user's current setting.
        if (Pdu.IsCommandPDU())
        {
            // Commands addressed to anyone else are ignored.
            if (Pdu.ResTargetUserID != myUserID())
                return;

            VideoObject pVideoObject;
            if ((pVideoObject = GetVideoObject(Pdu.ResTargetUserID)) == null)
                return;

            if (Pdu.IsCurrentVideoCaptureDevicesIDChanged())
            {
                // The wire device id is 1-based, so device id 1 selects slot 0.
                SetVideoDevice(Pdu.GetCurrentVideoCaptureDevicesID() - 1);
            }
            Pdu.IsCurrentVideoConnectorIDChanged();
            if (Pdu.IsVideoResolutionIDChanged())
            {
                // Resolution id 1 becomes format 0, which ChangeFormat stores as cameraHDType 1.
                ChangeFormat(Pdu.GetVideoResolutionID() - 1);
            }
            Pdu.IsFrameRatesChanged();
            Pdu.IsTrafficChanged();

            // After applying the command, every user in the notify list is told the new setting.
            pVideoObject.NotifyOtherUser();

            setChangeReason("Network");
            OnAVFrameChanged(Pdu.ResTargetUserID);
        }
        else
        {
            // A notification from the local user is not applied to its own object.
            if (Pdu.ResSourceUserID == myUserID())
                return;
            VideoObject pVideoObject = GetVideoObject(Pdu.ResSourceUserID);

            if (pVideoObject == null)
                return;
            if (Pdu.IsCurrentVideoCaptureDevicesIDChanged())
                pVideoObject.m_dwCurDeviceIndex = Pdu.GetCurrentVideoCaptureDevicesID() - 1;
            if (Pdu.IsVideoResolutionIDChanged())
                pVideoObject.m_dwCurFrameIndex = Pdu.GetVideoResolutionID() - 1;
            // Device and resolution indices are updated first, because the frame-rate lookup uses
            // them to find the rate list.
            if (Pdu.IsFrameRatesChanged())
                pVideoObject.m_dwCurFrameRateIndex = pVideoObject.GetFrameRateIndex(
                        pVideoObject.m_dwCurDeviceIndex,
                        pVideoObject.m_dwCurFrameIndex,
                        Pdu.GetFrameRates());
            if (Pdu.IsTrafficChanged())
                pVideoObject.m_dwCurTraffic = Pdu.GetTraffic();

            // A setting from the remote side counts as data, even if its device list has not
            // arrived yet.
            pVideoObject.m_bDataReady = true;
            OnAVFrameChanged(Pdu.ResSourceUserID);
        }
    }

    /**
     *
     * @param nIPVCamIndex Zero is local, others are ipvcamera
     * @return false if the local video object is unavailable
     */
    boolean SetVideoDevice(int nIPVCamIndex)
    {
        // With an owner, the owner switches the device; otherwise slot 0 with a local camera
        // present selects the local camera and any other index selects the IPV camera.
        if(m_CameraUser!=null) {
            m_CameraUser.setVideoDevice(nIPVCamIndex);
        }
        else {
            boolean isLocal = VPAgentMeetingMgr.getInstance().getCameraIdListCount() > 0;
            if ((isLocal == true) && (nIPVCamIndex == 0)) {
                IPCameraMgr.getInstance().setCamera(false);
            } else {
                IPCameraMgr.getInstance().setCamera(true);
            }
        }

        VideoObject pVideoObject;
        if ((pVideoObject = GetVideoObject(myUserID())) == null)
            return false;

        // Only the recorded index changes; the device list and resolution index stay as they were.
        pVideoObject.m_dwCurDeviceIndex = nIPVCamIndex;
        return true;
    }

    // video device list information
    private void ROOM_MSG_VideoDeviceList(ByteBuffer pPDUData)
    {
        if (pPDUData == null)
            return;

        if(VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() == false)
            return;

        // le to host
        pPDUData.order(ByteOrder.LITTLE_ENDIAN);

        VideoDeviceListPDU Pdu = new VideoDeviceListPDU();
        if (Pdu.decode(pPDUData) == false)
        {
            VPLog.log(" Pdu.Decode() failed");
            return;
        }

        // Getting the object for an unknown sender also sends that sender a device request, since
        // the object is created here.
        VideoObject pVideoObject = GetVideoObject(Pdu.ResSourceUserID);
        if (pVideoObject == null)
            return;

        pVideoObject.m_bDataReady = true;
        // The old list is replaced with name-only entries; types, connectors and resolutions come
        // later through ROOM_MSG_VideoDeviceInfo for each device.
        pVideoObject.m_VideoInfoDeviceArray.clear();
        for (int i = 0; i < Pdu.VideoCaptureDevicesNames.size(); i++)
        {
            // add video info Pair element
            VideoDeviceInfo pairVideoInfo = new VideoDeviceInfo();
            pairVideoInfo.m_iDeviceIndex = i;
            pairVideoInfo.m_strDeviceName = Pdu.VideoCaptureDevicesNames
                    .get(i);
            pVideoObject.m_VideoInfoDeviceArray.add(pairVideoInfo);
        }

        OnAVFrameChanged(Pdu.ResSourceUserID);
    }

    // video Device information
    private void ROOM_MSG_VideoDeviceInfo(ByteBuffer pPDUData)
    {
        if (pPDUData == null)
            return;

        if(VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera() == false)
            return;

        // le to host
        pPDUData.order(ByteOrder.LITTLE_ENDIAN);

        VideoDeviceInfoPDU Pdu = new VideoDeviceInfoPDU();
        if (Pdu.decode(pPDUData) == false)
        {
            VPLog.log(" Pdu.Decode() failed");
            return;
        }

        VideoObject pVideoObject = GetVideoObject(Pdu.ResSourceUserID);
        if (pVideoObject == null)
            return;

        // Converts the 1-based device id; ids outside the current list, including 0, are dropped.
        int nDeviceIndex = Pdu.nVideoCaptureDevicesID - 1;
        if (nDeviceIndex < 0 || nDeviceIndex >= pVideoObject.m_VideoInfoDeviceArray.size())
            return;

        VideoDeviceInfo pairVideoInfo = pVideoObject.m_VideoInfoDeviceArray
                .get(nDeviceIndex);
        if (pairVideoInfo == null)
            return;

        pairVideoInfo.m_nDeviceType = Pdu.DevicesType;
        // Connector and frame-rate lists are taken over from the decoded PDU as references rather
        // than copied.
        pairVideoInfo.m_VideoConnectors = Pdu.VideoConnectors;
        pairVideoInfo.m_VideoFrameInfoArray.clear();
        for (int i = 0; i < Pdu.VideoResolutions.size(); i++)
        {
            VideoFrameInfo deviceInfo = new VideoFrameInfo();
            deviceInfo.m_nIndex = i;
            pairVideoInfo.m_VideoFrameInfoArray.add(deviceInfo);
            VideoDeviceInfoPDU.VideoResolution pRes = Pdu.VideoResolutions.get(i);
            deviceInfo.m_dwWidth = pRes.Width;
            deviceInfo.m_dwHeight = pRes.Height;

            deviceInfo.m_FrameRateArray = pRes.FrameRates;
            // Min and max come from the first and last received rates; with an empty list both
            // stay 0.
            if(deviceInfo.m_FrameRateArray.size()>0) {
                deviceInfo.m_nMinFrameRate = deviceInfo.m_FrameRateArray.get(0);
                deviceInfo.m_nMaxFrameRate = deviceInfo.m_FrameRateArray.get(deviceInfo.m_FrameRateArray.size()-1);
            }
        }

        OnAVFrameChanged(Pdu.ResSourceUserID);

    }


    /**
     * Format 0 maps to cameraHDType 1 and any other format to 0, the reverse of the mapping in
     * InitMyVideoObject.
     */
    public boolean ChangeFormat(int nFormat) {
        int cameraIdx = 1;
        if(nFormat == 0){
            cameraIdx = 1;
        }else{
            cameraIdx = 0;
        }
        int idx  = iMeetingApp.getInstance().getpreint("cameraHDType", 0);
        // Capture is restarted only when the stored preference actually changes; the frame index
        // below is updated either way.
        if(idx != cameraIdx){
            iMeetingApp.getInstance().setpre("cameraHDType",cameraIdx);
            // This Handler binds to the calling thread's Looper; the restart and tip run 300 ms
            // later on that thread.
            Handler sdkHandler = new Handler();
            sdkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(m_CameraUser!=null) {
                        m_CameraUser.restartCapture();
                    }
                    else {
                        VideoMgr.getInstance().getLocalVideoEngine().restartCapture();
                    }
                    String confirmTip = "视频切换至流畅";
                    // The tip text is chosen from the preference as read when the runnable runs,
                    // not from the value computed above.
                    int t_type = iMeetingApp.getInstance().getpreint("cameraHDType", 0);
                    if(t_type == 0){
                        confirmTip = "视频切换至流畅";
                    }else{
                        confirmTip = "视频切换至高清";
                    }
                    iMeetingApp.getInstance().showAppTips(confirmTip);
                }
            },300);

        }

        VideoObject pVideoObject;
        if ((pVideoObject = GetVideoObject(myUserID())) == null)
            return false;

        pVideoObject.m_dwCurFrameIndex = nFormat;

        return true;
    }

    /**
     * Only an owner-backed manager reacts, and only to changes of the local user, by resending its
     * camera info; remote-user changes have no effect here.
     */
    public void OnAVFrameChanged(int dwUserID)
    {

        if (m_CameraUser != null ) {
            if (dwUserID == myUserID()) {
                sendCameraInfo();
            }
        }
    }
}
