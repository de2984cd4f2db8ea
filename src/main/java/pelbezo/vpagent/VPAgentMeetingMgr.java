/*
 * Coordinates one helper process that sits between a main user and a set of camera users, keeping
 * one CameraUserMgr per camera ID in m_CameraUser. Outgoing HelperClient_PDU messages go to the
 * main user through sendDataToMainUser and VPAgentConnectMgr. Incoming bytes enter through
 * onHelperClientPDU or onMultiCameraPDU, which decode them and dispatch on CommandID; commands for
 * a single camera are passed to the matching CameraUserMgr while holding the lock on m_CameraUser.
 * The expected order is myInit, then startInital, then onLoginOK after login, with onTimer(1000)
 * driving keepalives until quitApp either drops camera users or exits the process.
 */
package pelbezo.vpagent;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pelbezo.av.CameraUserMgr;
import pelbezo.common.PermissionUtil;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.vpagent.PDU.HelperClient_PDU;
import pelbezo.vpagent.PDU.MultiCamera_PDU;

public class VPAgentMeetingMgr {
    /**
     * Eagerly created singleton; the constructor is package-private, so code elsewhere reaches the
     * shared state through getInstance().
     */
    private static VPAgentMeetingMgr _instance = new VPAgentMeetingMgr();

    public static final String CAMERAGUID = "246CDDE4CAE34283B9809081D9F5481A";
    public static final String IPVCAMERAGUID = "IPVCamera{4BF9D104-49CB-457e-B976-2BEA68B1DF59}";
    public static final int TYPE_ALL = 1;
    public static final int TYPE_ICAMERA = 3;
    public static final int TYPE_IVPVIDEO = 2;

    public static VPAgentMeetingMgr getInstance() {
        return _instance;
    }

    VPAgentMeetingMgr() {
    }

    /**
     * Holds android.os.Process.myPid() once startInital runs in user-started or camera mode, and
     * stays 0 otherwise; notifyMainUser sends it as HWND, UserID and HelperPID.
     */
    public int m_nProcessID = 0;
    /**
     * Keepalive watchdog counter: 0 means not armed. onLoginOK(true) and onKeepaliveRes set it to
     * 1, and checkMainUserKeepalive increments it once per 1000 timer tick.
     */
    private int m_dwMainUserLastKeepliveTick = 0;

    /**
     * Set only by myInit from the HelperIDByUser start parameter, and cleared by quitApp for codes
     * 1 and 2.
     */
    private boolean m_biVPVideoStartedByUser = false;
    /**
     * Camera users keyed by camera ID. Every access in this class synchronizes on the map itself,
     * and an empty map is what makes isiCamera false.
     */
    public Map<String, CameraUserMgr> m_CameraUser = new HashMap<>();

    /**
     * Sets the user-started flag when the HelperIDByUser start parameter is non-empty; an empty
     * value leaves the flag at its current value.
     */
    public void myInit() {
        VPLog.log("> myInit");
        String strHelperIDByUser = MeetingMgr.getInstance().getStartParam("HelperIDByUser");
        if (!strHelperIDByUser.isEmpty()) {
            m_biVPVideoStartedByUser = !strHelperIDByUser.isEmpty();
        }
        VPLog.log("< myInit strHelperIDByUser=%s", strHelperIDByUser);
    }

    /**
     * Records the process ID and initializes the agent connection, but only when the user-started
     * flag is set or a camera user already exists; otherwise m_nProcessID stays 0.
     */
    public void startInital() {
        VPLog.log("> startInital");
        if (isiVPVideoOriCamera()) {
            m_nProcessID = android.os.Process.myPid();
            VPAgentConnectMgr.getInstance().init();
        }
        VPLog.log("< startInital m_nProcessID=%d", m_nProcessID);
    }

    /**
     * Duplicate camera IDs are ignored, so the first Properties registered for an ID are kept. If
     * the meeting is already logged in, the new user starts an async login now; otherwise
     * onLoginOK logs it in later.
     */
    public void addCameraInfo(String strCameraID, Properties oPro){

        synchronized (m_CameraUser){
            CameraUserMgr oCameraUser = m_CameraUser.get(strCameraID);
            if (oCameraUser == null) {
                oCameraUser = new CameraUserMgr(oPro);
                m_CameraUser.put(strCameraID, oCameraUser);
                if (MeetingMgr.getInstance().isMeetingLogined()) {
                    oCameraUser.loginAsync(null);
                }
            }
        }
    }

    /**
     * Runs only when in user-started or camera mode and the meeting is logged in. It logs in any
     * camera user that is not yet logged in. For a non-helper login it tells the main user about
     * each camera. For a helper login it announces this process and arms the keepalive watchdog.
     */
    public void onLoginOK( boolean bHelper) {
        int nCameraUserCount = 0;
        if (isiVPVideoOriCamera() && MeetingMgr.getInstance().isMeetingLogined()) {

            synchronized (m_CameraUser){
                for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
                {
                    CameraUserMgr oCameraUser  = item.getValue();

                    if(!oCameraUser.isMeetingLogined()){
                        oCameraUser.loginAsync(null);
                    }

                    if(!bHelper){
                        oCameraUser.notifyMainUserCamera();
                    }
                    nCameraUserCount++;
                }

            }

            if(bHelper){
                notifyMainUser();
                // Arming the counter at 1 starts the timeout count; while it is 0,
                // checkMainUserKeepalive never increments it and never times out.
                m_dwMainUserLastKeepliveTick = 1;
            }
        }

        VPLog.log("nCameraUserCount=%d isiVPVideoOriCamera=%b isMeetingLogined=%b bHelper=%b",
                nCameraUserCount,
                this.isiVPVideoOriCamera(),
                MeetingMgr.getInstance().isMeetingLogined(),
                bHelper);
    }

    /**
     * Passes the USB camera index unchanged to every camera user.
     */
    public void stopVideoCaptureUsb(int pcCameraIndex){

        synchronized (m_CameraUser){
            for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
            {
                CameraUserMgr oCameraUser  = item.getValue();
                if(oCameraUser!=null){
                    oCameraUser.stopVideoCaptureUsb(pcCameraIndex);
                }
            }
        }
    }
    public void restartCapture(){

        synchronized (m_CameraUser){
            for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
            {
                CameraUserMgr oCameraUser  = item.getValue();
                if(oCameraUser!=null){
                    oCameraUser.restartCapture();
                }
            }
        }
    }


    /**
     * Fans the stop or reset request out to every registered camera user.
     */
    public void resetMyVideo(boolean bStop){

        synchronized (m_CameraUser){
            for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
            {
                CameraUserMgr oCameraUser  = item.getValue();
                if(oCameraUser!=null){
                    oCameraUser.resetMyVideo(bStop);
                }
            }
        }
    }

    /**
     * Only camera users that are already logged in re-check their status.
     */
    public void checkEnableVideoInstall() {

        synchronized (m_CameraUser){
            for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
            {
                CameraUserMgr oCameraUser  = item.getValue();

                if(oCameraUser.isMeetingLogined()) {
                    oCameraUser.checkEnableMyStatus();
                }
            }
        }
    }

    /**
     * Does nothing unless at least one camera user exists and camera permission has been checked.
     */
    public void checkiCameraVideoStatus() {
        if (!isiCamera() || !PermissionUtil.isCameraPermissionChecked()) {
            return;
        }
        synchronized (m_CameraUser){
            for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
            {
                CameraUserMgr oCameraUser  = item.getValue();
                if(oCameraUser.isMeetingLogined()) {
                    oCameraUser.checkCameraVideoStatus();
                }
            }
        }
    }


    /**
     * Only timer item 1000 is handled, and only in user-started or camera mode. The helper-level
     * keepalive is sent and checked first, then each camera user does its own.
     */
    public void onTimer(int nTimerItem) {
        if (nTimerItem == 1000 && isiVPVideoOriCamera()) {
            sendMainUserKeepalive();
            checkMainUserKeepalive();

            synchronized (m_CameraUser){
                try {
                    for (Map.Entry<String, CameraUserMgr> item : this.m_CameraUser.entrySet())
                    {
                        CameraUserMgr oCameraUser  = item.getValue();
                        if(oCameraUser!=null){
                            oCameraUser.sendMainUserKeepalive();
                            oCameraUser.checkMainUserKeepalive();
                        }
                    }
                }catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts one tick per call once armed. Starting from 1, the counter reaches 21 on the 20th
     * tick without a reply, which passes the limit of 20 and calls quitApp(1). Any onKeepaliveRes
     * in between resets it to 1.
     */
    private void checkMainUserKeepalive() {
        if (m_dwMainUserLastKeepliveTick != 0) {
            m_dwMainUserLastKeepliveTick++;
        }

        if (m_dwMainUserLastKeepliveTick > 20) {
            VPLog.log("MainUserKeeplive timeout so quit. " +
                    "uid=%d", MeetingMgr.myUserID());
            quitApp(1,"");
        }
    }

    /**
     * Based on the live HelperID start parameter, unlike isiVPVideoStartedByUser, which reflects
     * HelperIDByUser as captured by myInit.
     */
    public boolean isiVPVideo() {
        String strHelperID = MeetingMgr.getInstance().getStartParam("HelperID");
        return !strHelperID.isEmpty();
    }

    public boolean isiVPVideoStartedByUser() {
        return m_biVPVideoStartedByUser;
    }

    /**
     * Takes the map lock, so it can be called from any thread, but the answer can change as soon
     * as the lock is released.
     */
    public boolean isiCamera() {
        synchronized (m_CameraUser){
            return !m_CameraUser.isEmpty();
        }
    }


    /**
     * True while either the user-started flag is set or at least one camera user exists; quitApp
     * exits the process only once this becomes false.
     */
    public boolean isiVPVideoOriCamera() {
        return isiVPVideoStartedByUser() || isiCamera();
    }

    /**
     * Sends CommandID 3 with this process's meeting user ID, web user ID and HelperID, addressed
     * to target 0. It is sent only when a HelperID start parameter is present.
     */
    private void notifyMainUserQuitApp() {
        if (isiVPVideo()) {
            HelperClient_PDU oPDU = new HelperClient_PDU();
            oPDU.CommandID = 3;

            oPDU.SourceUserID = MeetingMgr.getInstance().myUserID();
            oPDU.TargetUserID = 0;

            String strValue = String.format("%d", MeetingMgr.getInstance().myUserID());
            oPDU.m_Info.put("UserID", strValue);
            strValue = String.format("%d", MeetingMgr.getInstance().myWebUserID());
            oPDU.m_Info.put("WebUserID", strValue);
            strValue = MeetingMgr.getInstance().getStartParam("HelperID");
            oPDU.m_Info.put("HelperID", strValue);


            sendDataToMainUser(true, CMD_PDU_Value.CMD_HelperClient, oPDU);
        }
    }

    /**
     * nQuit selects what to tear down. Codes 1 and 2 clear the user-started flag. Code 3 leaves
     * and removes only the camera matching strCameraID. Code 1 makes every camera leave and
     * empties the map. strCameraID is read only for code 3.
     */
    public void quitApp(int nQuit, String strCameraID  ){
        VPLog.log("nQuit=%d", nQuit);

        if (nQuit == 2 || nQuit == 1)
        {
            if (isiVPVideoStartedByUser()) {

                m_biVPVideoStartedByUser = false;

            }
        }
        // For example, quitApp(2, "") while cameras remain keeps the process alive, because
        // isiCamera is still true at the check below.
        if( nQuit==3 || nQuit == 1)
        {
            if (isiCamera()) {

                if( nQuit== 3){
                    synchronized  (m_CameraUser) {
                        CameraUserMgr oCameraUser = m_CameraUser.get(strCameraID);
                        if( oCameraUser!=null) {
                            oCameraUser.LeaveMeeting();
                            m_CameraUser.remove(strCameraID);
                        }
                    }

                }
                else {
                    // Every camera leaves the meeting before the map is cleared, so no
                    // CameraUserMgr is dropped while still in a meeting.
                    synchronized  (m_CameraUser){
                        for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
                        {
                            CameraUserMgr oCameraUser  = item.getValue();
                            if( oCameraUser!=null) {
                                oCameraUser.LeaveMeeting();
                            }
                        }
                    m_CameraUser.clear();
                    }
                }
            }
        }
        // Runs once neither mode remains. The quit notice goes out first, and the 100 ms sleep
        // gives it time to be sent before forceExit2.
        if (!isiVPVideoOriCamera()) {

            notifyMainUserQuitApp();
            VPUtils.sleep(100);
            iMeetingApp.getInstance().forceExit2();
        }
    }

    /**
     * CommandID 0 announcement to the main user. The string built from m_nProcessID is put under
     * HWND and also under UserID before strValue is reused for the web user ID.
     */
    private void notifyMainUser() {
        if (isiVPVideo()) {
            HelperClient_PDU oPDU = new HelperClient_PDU();
            oPDU.CommandID = 0;

            oPDU.SourceUserID =  MeetingMgr.getInstance().myUserID();
            oPDU.TargetUserID = 0;

            String strValue = String.format("%d", m_nProcessID);
            oPDU.m_Info.put("HWND", strValue);
            oPDU.m_Info.put("UserID", strValue);
            strValue = String.format("%d", MeetingMgr.getInstance().myWebUserID());
            oPDU.m_Info.put("WebUserID", strValue);
            strValue = MeetingMgr.getInstance().getStartParam("HelperID");
            oPDU.m_Info.put("HelperID", strValue);
            strValue = String.format("%d", m_nProcessID);
            oPDU.m_Info.put("HelperPID", strValue);

            sendDataToMainUser(true, CMD_PDU_Value.CMD_HelperClient, oPDU);
        }
    }


    /**
     * CommandID 1 keepalive. The four traffic fields are always sent as "0". The main user's reply
     * comes back as incoming CommandID 1 and is routed to onKeepaliveRes.
     */
    private void sendMainUserKeepalive() {
        if (isiVPVideo()) {
            HelperClient_PDU oPDU = new HelperClient_PDU();

            oPDU.CommandID = 1;

            oPDU.SourceUserID = MeetingMgr.getInstance().myUserID();
            oPDU.TargetUserID = 0;

            String strValue = MeetingMgr.getInstance().getStartParam("HelperID");
            oPDU.m_Info.put("HelperID", strValue);
            oPDU.m_Info.put("ConnInTraffic", "0");
            oPDU.m_Info.put("ConnOutTraffic", "0");
            oPDU.m_Info.put("NeedInTraffic", "0");
            oPDU.m_Info.put("NeedOutTraffic", "0");

            sendDataToMainUser( true, CMD_PDU_Value.CMD_HelperClient, oPDU );
        }
    }



    /**
     * Sends the layout change as CommandID 9 only when a HelperID is present. The log line below
     * runs in both cases.
     */
    public void sendVideoModeLayoutModify(String strVMIndex, String strVMLayout) {
        if (isiVPVideo()) {
            HelperClient_PDU oPDU = new HelperClient_PDU();

            oPDU.CommandID = 9;

            oPDU.SourceUserID = MeetingMgr.getInstance().myUserID();
            oPDU.TargetUserID = 0;



            String strValue = MeetingMgr.getInstance().getStartParam("HelperID");
            oPDU.m_Info.put("HelperID", strValue);
            oPDU.m_Info.put("VM_Index", strVMIndex);
            oPDU.m_Info.put("VM_Sync", strVMLayout);

            sendDataToMainUser(true, CMD_PDU_Value.CMD_HelperClient, oPDU);
        }

        VPLog.log("isiVPVideo=%s strVMIndex=%s strVMLayout=%s",
                String.valueOf(isiVPVideo()), strVMIndex, strVMLayout);

    }

    /**
     * The caller's map becomes the PDU's info map, so HelperID and UserID are written into argv
     * itself, replacing any entries it already had under those keys.
     */
    private void sendOneVideoInfoModify(int nUserID, Map<String, String> argv) {
        if (isiVPVideo()) {
            HelperClient_PDU oPDU = new HelperClient_PDU();

            oPDU.CommandID = 10;

            oPDU.SourceUserID = MeetingMgr.getInstance().myUserID();
            oPDU.TargetUserID = 0;
            oPDU.m_Info = argv;

            String strValue = MeetingMgr.getInstance().getStartParam("HelperID");
            oPDU.m_Info.put("HelperID", strValue);
            strValue = String.format("%d", nUserID);
            oPDU.m_Info.put("UserID", strValue);

            sendDataToMainUser(true, CMD_PDU_Value.CMD_HelperClient, oPDU);
        }
    }


    /**
     * Passes the capture result to every camera user, and each one reports it on its own.
     */
    public void sendStartCaptureResult( boolean bSuc){
        synchronized  (m_CameraUser) {
            for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
            {
                CameraUserMgr oCameraUser  = item.getValue();
                if( oCameraUser!=null) {
                    oCameraUser.sendStartCaptureResult(bSuc);
                }
            }
        }

    }








    /**
     * Time of the last camera-count refresh; 0 means the count has never been fetched.
     */
    private long m_ullCameraIdListCountTick = 0;
    private int m_nCameraIdList = 0;
    /**
     * Caches the camera count. It refreshes when no fetch has happened yet or when more than 10000
     * getTickCount64 units have passed. For example, with a fetch at 5000, a call at 14000 returns
     * the cached value and a call at 15001 queries again.
     */
    public int getCameraIdListCount()
    {
        if( VPUtils.getTickCount64()-this.m_ullCameraIdListCountTick>10000 || this.m_ullCameraIdListCountTick==0)
        {
            this.m_ullCameraIdListCountTick = VPUtils.getTickCount64();
            this.m_nCameraIdList = getCameraIdListCount2();
        }
        return this.m_nCameraIdList;
    }

    /**
     * Returns 0 on platforms without the camera2 API (below Lollipop), when there is no context,
     * when the ID array is null, or when any exception is thrown; otherwise it returns the number
     * of camera IDs.
     */
    private int getCameraIdListCount2()
    {
        int nCount = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return nCount;
        }
        try {
            Context oContext = iMeetingApp.getInstance().getContext();
            if(oContext==null)
            {
                return nCount;
            }

            CameraManager cm = (CameraManager)oContext.getSystemService(Context.CAMERA_SERVICE);
            String[] aryCameraID = cm.getCameraIdList();
            if( aryCameraID !=null)
            {
                return  aryCameraID.length;
            }
        }
        catch ( CameraAccessException e){
            VPLog.logI("CameraAccessException e=%s",e);
            e.printStackTrace();
        }
        catch (Exception e) {
            VPLog.logI("Exception 2 e=%s",e);
            e.printStackTrace();
        }

        return  nCount;
    }

    public void sendCameraInfo() {

        synchronized  (m_CameraUser) {
            for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
            {
                CameraUserMgr oCameraUser  = item.getValue();
                if( oCameraUser!=null) {
                    oCameraUser.sendCameraInfo();
                }
            }
        }
    }

    /**
     * Returns true only in user-started or camera mode, and only for a non-zero ID that equals
     * some camera user's meeting user ID. An ID of 0 never matches.
     */
    public boolean isCameraUser(int nUserID) {
        if (!isiVPVideoOriCamera()) {
            return false;
        }

        synchronized  (m_CameraUser) {
            for (Map.Entry<String, CameraUserMgr> item : m_CameraUser.entrySet())
            {
                CameraUserMgr oCameraUser  = item.getValue();
                if( oCameraUser!=null) {
                    if( nUserID!=0 &&  nUserID == oCameraUser.myUserID()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * nType is not used, and the result is always true whatever sendToVPAgent does. bHelper is
     * passed through to the connection manager.
     */
    public boolean sendDataToMainUser( boolean bHelper, int nType, IPDU oPDU ) {

        VPAgentConnectMgr.getInstance().sendToVPAgent(bHelper, oPDU);

        return true;
    }



    /**
     * An undecodable buffer is dropped without any log. Negative command IDs add a camera, kill a
     * camera or kill the app. Non-negative IDs mirror the main-user helper commands, and unknown
     * IDs are only logged as warnings.
     */
    public void onHelperClientPDU(ByteBuffer pData) {
        HelperClient_PDU oPDU = new HelperClient_PDU();
        if( !oPDU.decode(pData) )
        {
            return;
        }
        switch (oPDU.CommandID) {
            case -56: {
                onAddiCamera(oPDU);
                break;
            }

            case -55: {
                onKilliCamera(oPDU);
                break;
            }

            case -54: {
                onKillApp(oPDU);
                break;
            }

            case 6:
            {
                onCommandResetVideoRender(oPDU);
                break;
            }

            case 4: {
                onCommandShowVideo(oPDU);
                break;
            }

            case 5: {
                onCommandCloseVideo(oPDU);
                break;
            }

            case 1: {
                onKeepaliveRes(oPDU);
                break;
            }

            case 3: {
                onUserQuit(oPDU);
                break;
            }

            case 8: {
                onNotifyFullScreenInfo(oPDU);
                break;
            }

            case 9: {
                onNotifyVideoModeLayoutModify(oPDU);
                break;
            }

            case 10: {
                onNotifyOneVideoInfoModify(oPDU);
                break;
            }
            default:
            {
                VPLog.logW("CommandID=%d", oPDU.CommandID);
            }
        }
    }

    /**
     * Any keepalive reply re-arms the watchdog at 1, restarting the 20-tick window.
     */
    private void onKeepaliveRes( HelperClient_PDU oPDU) {
        m_dwMainUserLastKeepliveTick = 1;
    }

    /**
     * Uses quit code 2, so camera users stay and the process exits only if no camera user remains.
     */
    private void onUserQuit( HelperClient_PDU oPDU ) {

        VPLog.log("MainUser Quit, so quit. " +
                "uid=%d isiCamera=%s",
                MeetingMgr.getInstance().myUserID(),
                isiCamera());

        quitApp(2, "");
    }

    /**
     * Only parses and logs the helper ID and the user to show; nothing else happens.
     */
    private void onCommandShowVideo( HelperClient_PDU oPDU) {
        String strHelperID = oPDU.m_Info.get("HelperID");
        VPUtils.atouid(strHelperID).intValue();

        String strUserIDToShow = oPDU.m_Info.get("UserID");
        VPUtils.atouid(strUserIDToShow).intValue();

        VPLog.log("HelperID=%s UserIDToShow=%s", strHelperID, strUserIDToShow);

    }

    private void onCommandCloseVideo( HelperClient_PDU  oPDU) {

        String strHelperID = oPDU.m_Info.get("HelperID");
        VPUtils.atouid(strHelperID).intValue();

        String strUserIDToClose = oPDU.m_Info.get("UserID");
        VPUtils.atouid(strUserIDToClose).intValue();

        VPLog.log("HelperID=%s UserIDToClose=%s", strHelperID, strUserIDToClose);
    }

    private void onCommandResetVideoRender( HelperClient_PDU  oPDU) {
        String strHelperID = oPDU.m_Info.get("HelperID");
        VPUtils.atouid(strHelperID).intValue();

        VPLog.log("HelperID=%s", strHelperID);
    }

    /**
     * An IsFullScreen value of 0 turns full screen off with mode 0; any other value passes the
     * UserID to VideoMgr. For example, IsFullScreen "1" with UserID "42" calls
     * setFullScreenMode(42).
     */
    private void onNotifyFullScreenInfo( HelperClient_PDU  oPDU) {
        String strHelperID = oPDU.m_Info.get("HelperID");
        VPUtils.atouid(strHelperID).intValue();

        String strFullScreenUserID = oPDU.m_Info.get("UserID");
        int nFullScreenUserID = VPUtils.atouid(strFullScreenUserID);


        VPLog.log("HelperID=%s FullScreenUserID=%s", strHelperID, strFullScreenUserID);


        int nisFullScreen = VPUtils.atouid(oPDU.m_Info.get("IsFullScreen")).intValue();
        if( nisFullScreen == 0){
            VideoMgr.getInstance().setFullScreenMode( 0);
        }
        else{
            VideoMgr.getInstance().setFullScreenMode(nFullScreenUserID);
        }

    }

    /**
     * Passes the VM_Index number and the raw VM_Sync text to VideoMgr, the counterpart of what
     * sendVideoModeLayoutModify sends.
     */
    private void onNotifyVideoModeLayoutModify( HelperClient_PDU  oPDU) {

        String strHelperID = oPDU.m_Info.get("HelperID");
        VPUtils.atouid(strHelperID).intValue();

        int nVMModeIndex = VPUtils.atouid(oPDU.m_Info.get("VM_Index"));

        String strVMModeLayoutInfo = oPDU.m_Info.get("VM_Sync");


        VPLog.log("HelperID=%s VMModeIndex=%d VMModeLayoutInfo=%s", strHelperID, nVMModeIndex, strVMModeLayoutInfo);
        VideoMgr.getInstance().syncVideoLayoutByControlPad(nVMModeIndex, strVMModeLayoutInfo);
    }

    /**
     * Missing VICM1 or VISM values are treated as empty, so parsing is skipped for them.
     */
    private void onNotifyOneVideoInfoModify(HelperClient_PDU oPDU) {
        String strHelperID = oPDU.m_Info.get("HelperID");
        VPUtils.atouid(strHelperID).intValue();

        VPUtils.atouid(oPDU.m_Info.get("UserID")).intValue();

        String strValue = oPDU.m_Info.get("VICM1");
        if( strValue == null){
            strValue = "";
        }
        if(!strValue.isEmpty()) {
            VPUtils.atouid(strValue).intValue();
        }

        strValue = oPDU.m_Info.get("VISM");
        if( strValue == null){
            strValue = "";
        }
        if(!strValue.isEmpty()) {
            VPUtils.atouid(strValue).intValue();
        }


        VPLog.log("HelperID=%s", strHelperID);

    }


    /**
     * Keys are matched case-insensitively with their leading slash and renamed to property names;
     * keys not listed are skipped by continue. If both /CameraID and /HelperID are present, the
     * final HelperID depends on HashMap iteration order, because /CameraID writes HelperID "1" and
     * /HelperID writes its own value.
     */
    public Properties parseStartCommand( HashMap<String, String> cs){

        Properties oPro = new Properties();
        for (Map.Entry<String, String> item : cs.entrySet())
        {
            String strKey  = item.getKey();
            String strValue = item.getValue();
            if( strKey.equalsIgnoreCase("/AudioUse"))
            {
                strKey = "AudioUse";
            }
            else if( strKey.equalsIgnoreCase("/VideoFps"))
            {
                strKey = "VideoFps";
            }
            else if( strKey.equalsIgnoreCase("/BBCameraDebug"))
            {
                strKey = "BBCameraDebug";
            }
            else if( strKey.equalsIgnoreCase("/UIAIRec"))
            {
                strKey = "UIAIRec";
            }
            else if( strKey.equalsIgnoreCase("/VideoHDMode"))
            {
                strKey = "VideoHDMode";
            }
            else if( strKey.equalsIgnoreCase("/VideoLowMode"))
            {
                strKey = "VideoLowMode";
                // Beyond storing the raw value, this sets the cameraHDType preference: "1" gives
                // 0, and any other non-empty value gives 1. An empty value stores the key without
                // changing the preference.
                if(strValue!=null && !strValue.isEmpty()) {
                    int nVideoLowMode = 0;
                    if( strValue.equals("1")){
                        nVideoLowMode = 1;
                    }

                    int nHDType = 0;
                    if( nVideoLowMode == 1){
                        nHDType = 0;
                    }
                    else
                    {
                        nHDType =1;
                    }
                    iMeetingApp.getInstance().setpre("cameraHDType",nHDType);
                    VPLog.log("VideoLowMode set %d", nVideoLowMode);
                }
            }
            else if( strKey.equalsIgnoreCase("/serverip"))
            {
                strKey = "ServerIP";
            }
            else if( strKey.equalsIgnoreCase("/directsvrip"))
            {
                strKey = "DirectSvrIP";
            }
            else if( strKey.equalsIgnoreCase("/svrtype"))
            {
                strKey = "SvrType";
                // Stored lowercased, so "TCP" becomes "tcp".
                strValue = strValue.toLowerCase();
            }
            else if( strKey.equalsIgnoreCase("/port"))
            {
                strKey = "Port";
            }
            else if( strKey.equalsIgnoreCase("/meetingid"))
            {
                strKey = "MeetId";
                // The value is parsed only as a check. A non-numeric meeting ID throws
                // NumberFormatException out of the whole parse.
                int nValue = Integer.valueOf(strValue);
            }
            else if( strKey.equalsIgnoreCase("/mttype"))
            {
                strKey = "MTType";
            }
            else if( strKey.equalsIgnoreCase("/UseMultiServer") )
            {
                strKey = "UseMultiServer";
            }
            else if( strKey.equalsIgnoreCase("/WebUserID"))
            {
                strKey = "WebUserID";
            }
            else if(strKey.equalsIgnoreCase("/UserID"))
            {
                strKey = "UserID";
            }
            else if( strKey.equalsIgnoreCase("/CameraID"))
            {
                oPro.put("HelperID", "1");
                strKey = "CameraID";
            }
            else if( strKey.equalsIgnoreCase("/UsingVPAgent"))
            {
                strKey = "UsingVPAgent";
            }
            else if( strKey.equalsIgnoreCase("/HelperID"))
            {
                oPro.put("HelperIDByUser", "1");
                strKey = "HelperID";
            }
            else if( strKey.equalsIgnoreCase("/Nickname"))
            {
                // Turns the literal escape sequences in the nickname back into the characters the
                // code substitutes, for example the text \0x2F becomes "/".
                strValue = strValue.replace("\\0x20", " ");
                strValue = strValue.replace("\\0x20", " ");
                strValue = strValue.replace("\\0x2F","/");
                strValue = strValue.replace("\\0x5C", "\\");
                strKey = "NickName";
            }
            else if( strKey.equalsIgnoreCase("/HWND"))
            {
                // stored under its original key
            }
            else if( strKey.equalsIgnoreCase("/ClientType"))
            {
                strKey = "ClientType";
            }
            else if( strKey.equalsIgnoreCase("/CCStudy"))
            {
                strKey = "CCStudy";
            }

            else if( strKey.equalsIgnoreCase("/CameraGUID"))
            {
                strKey = "CameraGUID";
            }
            else if( strKey.equalsIgnoreCase("/Language"))
            {
                strKey = "Language";
            }
            else if( strKey.equalsIgnoreCase("/IPVCamera"))
            {
                strKey = "IPVCamera";
            }
            else if( strKey.equalsIgnoreCase("/VideoVerifyInterval"))
            {
                strKey = "VideoVerifyInterval";
            }
            else if(strKey.equalsIgnoreCase("/NeedUISync"))
            {
                strKey = "NeedUISync";
            }
            else if( strKey.equalsIgnoreCase("/RandomLogin"))
            {
                strKey = "RandomLogin";
            }
            else if(strKey.equalsIgnoreCase("/DSMode") )
            {
                strKey = "DSMode";
            }
            else if(strKey.equalsIgnoreCase("/MultiVideoChannels") )
            {
                strKey = "MultiVideoChannels";
                // Normalized to two values: 0 becomes "1", and any other number becomes "2", for
                // example "3" becomes "2". A non-numeric value throws NumberFormatException.
                int nValue = Integer.valueOf(strValue);
                if(nValue!=0){
                    nValue = 2;
                }
                else{
                    nValue = 1;
                }
                strValue = String.valueOf(nValue);
            }
            else if(strKey.equalsIgnoreCase("/MeetingSubject") )
            {
                try {
                    // The subject is URL-decoded as GBK. If decoding fails, an empty subject is
                    // stored instead of the raw text.
                    strValue = URLDecoder.decode(strValue, "gbk");
                }catch (Exception e){
                    e.printStackTrace();
                    strValue = "";
                }
                strKey = "Meeting-Subject";
            }
            else
            {
                continue;
            }

            oPro.put(strKey, strValue);

        }
        return oPro;
    }

    /**
     * Builds start parameters for a new camera from the CmdParam text. A missing CmdParam is
     * logged and ignored. A camera user is added only if the parsed properties contain a non-empty
     * CameraID.
     */
    private void onAddiCamera(HelperClient_PDU oPDU) {
        String strCommandParam;

        strCommandParam = oPDU.m_Info.get("CmdParam");

        if (strCommandParam == null) {
            VPLog.logW("strCommandParam=null");
            return;
        }
        HashMap<String , String > cs = new HashMap<>();
        List<String> aryKey = new ArrayList<String>();
        // Blank words are removed before pairing, so the remaining words alternate key, value. For
        // example, the words /CameraID, 7, /Port, 80 give CameraID 7, HelperID 1 and Port 80.
        TfxStr.tfxSplitWords(strCommandParam, aryKey);
        Iterator<String> it = aryKey.iterator();
        while (it.hasNext()) {
            if (it.next().trim().isEmpty()) {
                it.remove();
            }
        }
        // words come in key/value pairs
        for (int i = 0; i + 1 < aryKey.size(); i += 2)
        {
            cs.put(aryKey.get(i).trim(), aryKey.get(i + 1).trim());
        }
        Properties properties = parseStartCommand(cs);

        String strCameraID = properties.getProperty("CameraID");
        if(strCameraID==null)
        {
            strCameraID = "";
        }
        if(!strCameraID.isEmpty()){

            addCameraInfo(strCameraID, properties);
        }

        VPLog.log("iCameraID=%s", strCameraID);
    }

    /**
     * The ProcessPID value is used as the map key; an unknown or missing key does nothing.
     */
    private void onKilliCamera(HelperClient_PDU oPDU) {
        String strCameraID;

        strCameraID = oPDU.m_Info.get("ProcessPID");

        VPLog.log("strCameraID" + strCameraID);
        if( strCameraID!=null){
            synchronized  (m_CameraUser){
                CameraUserMgr oCameraUser = m_CameraUser.get(strCameraID);
                if(oCameraUser!=null){
                    oCameraUser.onKilliCamera(oPDU);
                }

            }
        }
    }

    /**
     * Exits without notifying the main user. The 100 ms sleep comes before forceExit2.
     */
    private void onKillApp(HelperClient_PDU oPDU) {
        VPLog.log(" forceExit2");

        VPUtils.sleep(100);
        iMeetingApp.getInstance().forceExit2();

    }





    /**
     * Decodes a multi-camera command and dispatches it. Per-camera commands look up their camera
     * by the CameraID field, except user-quit, which uses CameraPID. Undecodable buffers and
     * unlisted IDs are ignored.
     */
    public void onMultiCameraPDU(ByteBuffer pData) {
        {
            MultiCamera_PDU oPDU = new MultiCamera_PDU();
            if( !oPDU.decode(pData) )
            {
                return;
            }
            switch (oPDU.CommandID) {

                case 2: {
                    onICameraUserQuit(oPDU);
                    break;
                }

                case 1: {
                    onICameraKeepaliveRes(oPDU);
                    break;
                }



                case 7: {
                    onCommandUseOneCamera(oPDU);
                    break;
                }
                case 8: {
                    onCommandResetOneCamera(oPDU);
                    break;
                }
                case 11: {
                    onCommandResetOneCameraEncoder(oPDU);
                    break;
                }
                case 13: {
                    onAllowOtherToControl(oPDU);
                    break;
                }
                case 14: {
                    onDenyOtherToControl(oPDU);
                    break;
                }
                case 9: {
                    onStopShareAndQuit(oPDU);
                    break;
                }


                case 10: {
                    onNotifyDSStartResult(oPDU);

                }
                default: {
                    break;
                }
            }
        }
    }


    private void onNotifyDSStartResult( MultiCamera_PDU oPDU) {

    }

    private void onStopShareAndQuit( MultiCamera_PDU oPDU) {

        VPLog.log("uid=%d", MeetingMgr.getInstance().myUserID());

    }

    /**
     * Lookup failures are logged as warnings, separately for a missing CameraID field and for an
     * ID with no registered camera user.
     */
    private void onCommandResetOneCameraEncoder( MultiCamera_PDU oPDU){

        String strCameraID;

        strCameraID = oPDU.m_Info.get("CameraID");
        if( strCameraID!=null)
        {
            synchronized  (m_CameraUser){
                CameraUserMgr oCameraUser = m_CameraUser.get(strCameraID);
                if(oCameraUser!=null) {
                    oCameraUser.onCommandResetOneCameraEncoder(oPDU);
                }
                else{
                    VPLog.logW("can not find strCameraID=%s",strCameraID);
                }
            }

        }
        else{
            VPLog.logW("strCameraID==null");
        }
    }

    private void onCommandResetOneCamera( MultiCamera_PDU oPDU) {
        String strCameraID;

        strCameraID = oPDU.m_Info.get("CameraID");
        if( strCameraID!=null)
        {
            synchronized  (m_CameraUser){
                CameraUserMgr oCameraUser = m_CameraUser.get(strCameraID);

                if(oCameraUser!=null) {
                    oCameraUser.onCommandResetOneCamera(oPDU);
                }
                else{
                    VPLog.logW("can not find strCameraID=%s",strCameraID);
                }
            }

        }
        else{
            VPLog.logW("strCameraID==null");
        }

    }

    private void onCommandUseOneCamera( MultiCamera_PDU oPDU ) {

        String strCameraID;

        strCameraID = oPDU.m_Info.get("CameraID");
        if( strCameraID!=null)
        {
            synchronized  (m_CameraUser){
                CameraUserMgr oCameraUser = m_CameraUser.get(strCameraID);
                if(oCameraUser!=null) {
                    oCameraUser.onCommandUseOneCamera(oPDU);
                }
                else{
                    VPLog.logW("can not find strCameraID=%s",strCameraID);
                }
            }
        }
        else{
            VPLog.logW("strCameraID==null");
        }

    }

    private void onICameraKeepaliveRes( MultiCamera_PDU oPDU ) {
        String strCameraID;

        strCameraID = oPDU.m_Info.get("CameraID");
        if( strCameraID!=null)
        {
            synchronized  (m_CameraUser){
                CameraUserMgr oCameraUser = m_CameraUser.get(strCameraID);
                if(oCameraUser!=null) {
                    oCameraUser.onICameraKeepaliveRes(oPDU);
                }
                else{
                    VPLog.logW("can not find strCameraID=%s",strCameraID);
                }
            }
        }
        else{
            VPLog.logW("strCameraID==null");
        }
    }

    /**
     * Only the matching camera user handles the quit here; the map entry is not removed and this
     * process keeps running.
     */
    private void onICameraUserQuit( MultiCamera_PDU oPDU) {
        String strCameraID;
        strCameraID = oPDU.m_Info.get("CameraPID");
        VPLog.log("MainUser Quit, so quit. " +
                "strCameraID" + strCameraID);
        if( strCameraID!=null)
        {
            synchronized  (m_CameraUser){
                CameraUserMgr oCameraUser = m_CameraUser.get(strCameraID);
                if(oCameraUser!=null) {
                    oCameraUser.onICameraUserQuit(oPDU);
                }
                else{
                    VPLog.logW("can not find strCameraPid=%s",strCameraID);
                }
            }
        }
        else{
            VPLog.logW("strCameraID==null");
        }
    }

    private void onAllowOtherToControl(MultiCamera_PDU pdu) {

        VPLog.log("TargetUserID=%d", pdu.TargetUserID);
    }

    private  void onDenyOtherToControl( MultiCamera_PDU oPDU) {
        VPLog.log("CMeeting::OnDenyOtherToControl()");
    }


    /**
     * Long.parseLong throws NumberFormatException if the WebUserID start parameter is empty or not
     * numeric.
     */
    public long getMainWebUserID() {
        return Long.parseLong(MeetingMgr.getInstance().getStartParam("WebUserID"));
    }


}
