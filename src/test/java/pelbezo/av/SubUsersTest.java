package pelbezo.av;

import static pelbezo.imeeting.MeetingJoinTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.IPVCameraPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.RequestAVDevicePDU;
import pelbezo.mtmgr.PDU.SetVideoDevicePDU;
import pelbezo.vpagent.PDU.HelperClient_PDU;
import pelbezo.vpagent.PDU.MultiCamera_PDU;
import pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_PDU;
import pelbezo.vpagent.VPAgentContentProvider;
import pelbezo.vpagent.VPAgentMeetingMgr;
import pelbezo.wcp.IWCPConnection;
import pelbezo.wcp.IWCPConnectionSink;
import pelbezo.wcp.WCP;
import standin.AVEngineJni;
import standin.MeetingServer;
import standin.VPAgentServer;

/**
 * Sub users and device control, each from the meeting start against the stand-in meeting server
 * (and the stand-in VPAgent), with Bob as another participant on the plain wire.
 */
@RunWith(RobolectricTestRunner.class)
public class SubUsersTest {
    private MeetingServer m_Server;
    private VPAgentServer m_Agent;
    private ActivityController<MainActivity> m_Controller;
    private Bob m_Bob;

    /** Another participant speaking the wire: joins, sends to a user, keeps what comes. */
    static class Bob implements IWCPConnectionSink {
        final IWCPConnection conn = WCP.createWCPConnection();
        final LinkedBlockingQueue<ByteBuffer> received = new LinkedBlockingQueue<ByteBuffer>();
        int uid;

        Bob(int meetingID, byte type) throws InterruptedException {
            conn.setSink(this);
            conn.connect("127.0.0.1", 7001, type);
            Thread.sleep(300);
            if (type == 49) {
                JoinMeetingPDU join = new JoinMeetingPDU();
                join.dwMeetingID = meetingID;
                join.szNickName = "Bob";
                join.ullWebUserID = 5002;
                send(join);
                uid = next((short) -32254, 5000).getInt(6);
            }
        }

        void send(IPDU pdu) {
            ByteBuffer buf = ByteBuffer.allocate(2000);
            pdu.encode(buf);
            buf.flip();
            conn.send(buf);
        }

        /** The PDU behind a forward head to target. */
        void forward(IPDU pdu, int target) {
            ByteBuffer buf = ByteBuffer.allocate(2000).order(ByteOrder.LITTLE_ENDIAN);
            buf.putShort((short) -31487).put((byte) 0).putInt(uid).putInt(target);
            pdu.encode(buf);
            buf.flip();
            conn.send(buf);
        }

        /** The next message cmd (with cmd 0, any); the app runs meanwhile. */
        ByteBuffer next(short cmd, long ms) throws InterruptedException {
            for (long t = 0; t < ms; t += 100) {
                for (ByteBuffer msg; (msg = received.poll(50, TimeUnit.MILLISECONDS)) != null; ) {
                    if (msg.order(ByteOrder.LITTLE_ENDIAN).getShort(0) == cmd || cmd == 0) {
                        return msg;
                    }
                }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            return null;
        }

        public void onConnect(IWCPConnection sender, int reason) {
        }

        public void onDisconnect(IWCPConnection sender, int reason) {
        }

        public void onReceive(IWCPConnection sender, ByteBuffer data) {
            received.add(data);
        }
    }

    private void start(int meetingID, String... extras) throws Exception {
        m_Server = MeetingServer.start(7000, 7001);
        Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("MeetId", String.valueOf(meetingID))
                .putExtra("userId", "5001").putExtra("NickName", "Alice").putExtra("listenType", "0")
                .putExtra("timesId", "1");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        m_Controller = (ActivityController) Robolectric.buildActivity(pelbezo.imeeting.iMeetingApp.getInstance().getMainActivityClass(intent), intent).setup();
        run(20000, MeetingMgr.getInstance()::isMeetingLogined);
        assertTrue(MeetingMgr.getInstance().isMeetingLogined());
    }


    /** The agent, then the meeting client as its helper, on a device that gave it the camera and the microphone. */
    private void startWithAgent(int meetingID) throws Exception {
        m_Agent = VPAgentServer.start(VPAgentServer.PORT);
        ShadowProcess.setPid(4321); // the device's process id (Robolectric's is 0)
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        start(meetingID, "HelperID", "1", "HelperIDByUser", "1", "WebUserID", "5001");
    }

    private static Object take(LinkedBlockingQueue<Object> queue, Class<?> type, int command) throws InterruptedException {
        for (long t = 0; t < 10000; t += 100) {
            for (Object o; (o = queue.poll(50, TimeUnit.MILLISECONDS)) != null; ) {
                if (type.isInstance(o) && (command < 0 || ((MultiCamera_PDU) o).CommandID == command)) {
                    return o;
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    @After
    public void tearDown() {
        if (m_Bob != null) {
            m_Bob.conn.disconnect();
        }
        if (m_Controller != null) {
            m_Controller.destroy();
        }
        if (m_Agent != null) {
            VPAgentMeetingMgr.getInstance().quitApp(1, ""); // the agent's own quit: no camera or helper left
            m_Agent.stop();
        }
        if (m_Server != null) {
            m_Server.stop();
        }
    }

    @Test
    public void theAgentAddsACameraUserThatJoinsPlaysItsIPCameraAndAnswersAFormatChange() throws Exception {
        startWithAgent(4721);

        // both connections log in to the agent
        WXB_LOGINTOVPAGENT_PDU login = (WXB_LOGINTOVPAGENT_PDU) take(m_Agent.received, WXB_LOGINTOVPAGENT_PDU.class, -1);
        assertEquals("4321", login.m_Info.get("pid"));
        assertNotNull(take(m_Agent.received, WXB_LOGINTOVPAGENT_PDU.class, -1));

        run(3000, pelbezo.common.PermissionUtil::isCameraPermissionChecked);

        java.net.ServerSocket camera = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        // the agent sets the cameras' addresses through its content provider: the director camera is an
        // IP camera here (it accepts connections)
        ContentValues values = new ContentValues();
        values.put("1", "127.0.0.1:" + camera.getLocalPort());
        values.put("2", "127.0.0.2");
        values.put("3", "127.0.0.3");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.update(VPAgentContentProvider.IPVCameraTable.CONTENT_URI, values, null, null);
        Cursor cursor = resolver.query(VPAgentContentProvider.IPVCameraTable.CONTENT_URI2, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("rtsp://127.0.0.1:" + camera.getLocalPort() + "/ch2", cursor.getString(1));
        cursor.close();
        cursor = resolver.query(VPAgentContentProvider.IPVCameraStatus.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("1", cursor.getString(0));
        cursor.close();

        // a command without a camera adds none; then camera 1 (its words broken over lines) logs in as a user of its own
        HelperClient_PDU add = new HelperClient_PDU();
        add.CommandID = -56;
        add.m_Info.put("CmdParam", "/ServerIP 127.0.0.1 /MeetingID 4721 /WebUserID 5001");
        assertTrue(m_Agent.sendToHelper(add));
        add.m_Info.put("CmdParam", "/CameraID 1 \r\n /ServerIP 127.0.0.1 \r\n /MeetingID 4721 /WebUserID 5001 /Nickname Alice");
        m_Agent.sendToHelper(add);
        run(2000, () -> VPAgentMeetingMgr.getInstance().isiCamera());
        assertEquals(1, VPAgentMeetingMgr.getInstance().m_CameraUser.size());
        final CameraUserMgr cameraUser = VPAgentMeetingMgr.getInstance().m_CameraUser.get("1");
        run(20000, cameraUser::isMeetingLogined);
        MultiCamera_PDU notice = (MultiCamera_PDU) take(m_Agent.received, MultiCamera_PDU.class, 0);
        assertEquals(String.valueOf(cameraUser.myUserID()), notice.m_Info.get("UserID"));
        assertEquals(Integer.valueOf(cameraUser.myUserID()), UserMgr.getInstance().getUserIDByWebUserID(cameraUser.myWebUserID()));
        assertEquals("Alice 副摄像头1", UserMgr.getInstance().getUserNickNameByUserID(cameraUser.myUserID()));

        // its video is the director camera's stream, played by the player into its engine
        run(5000, () -> cameraUser.m_netPlayerMgr.getPlayerState() == VPPlayerMgr.VPPlayerStatePlaying);
        assertEquals("rtsp://127.0.0.1:" + camera.getLocalPort() + "/ch2", cameraUser.m_netPlayerMgr.getCurrentMediaUrl());
        AVEngineJni jni = Shadow.extract(cameraUser.m_avEngine);
        run(3000, () -> jni.m_nVideoSent > 0);
        assertTrue(jni.m_nVideoSent > 0);

        // Bob asks for the camera's devices, then for its first (HD) format
        m_Bob = new Bob(4721, (byte) 49);
        RequestAVDevicePDU request = new RequestAVDevicePDU();
        request.ReqSourceUserID = m_Bob.uid;
        request.ReqTargetUserID = cameraUser.myUserID();
        request.RequestType = 1;
        m_Bob.forward(request, cameraUser.myUserID());
        assertNotNull(m_Bob.next((short) -31482, 5000));
        SetVideoDevicePDU set = new SetVideoDevicePDU();
        set.ResSourceUserID = m_Bob.uid;
        set.ResTargetUserID = cameraUser.myUserID();
        set.SetCommandPDU(true);
        set.SetVideoResolutionID((byte) 1);
        m_Bob.forward(set, cameraUser.myUserID());
        // its answer is a status of its own: the one that ends a device list (-31481, -31480..., -31482), which
        // the camera user may still be sending Bob, is passed over
        ByteBuffer answer;
        for (short before = 0; (answer = m_Bob.next((short) 0, 5000)) != null; before = answer.getShort(0)) {
            if (answer.getShort(0) == -31482 && before != -31480 && before != -31481) {
                break;
            }
        }
        assertNotNull(answer);
        SetVideoDevicePDU status = new SetVideoDevicePDU();
        status.decode(answer);
        assertFalse(status.IsCommandPDU());
        assertEquals(1, status.GetVideoResolutionID());
        assertEquals(1, pelbezo.imeeting.iMeetingApp.getInstance().getpreint("cameraHDType", 0));
        camera.close();

    }

    @Test
    public void aCameraUserOnTheUSBBlackboardOpensItsVideoOnce() throws Exception {
        startWithAgent(4724);
        run(3000, pelbezo.common.PermissionUtil::isCameraPermissionChecked);

        // the blackboard (板书) is the device's USB camera; camera 2 uses it, with no presenter in the meeting
        ContentValues values = new ContentValues();
        values.put("1", "127.0.0.1");
        values.put("2", "127.0.0.2");
        values.put("3", "usb");
        RuntimeEnvironment.getApplication().getContentResolver().update(VPAgentContentProvider.IPVCameraTable.CONTENT_URI, values, null, null);
        HelperClient_PDU add = new HelperClient_PDU();
        add.CommandID = -56;
        add.m_Info.put("CmdParam", "/CameraID 2 /CameraGUID 6365AF09D2A24bddBB6A8D1DDA8A289A /ServerIP 127.0.0.1 /MeetingID 4724 /WebUserID 5001 /Nickname Alice");
        m_Agent.sendToHelper(add);
        run(2000, () -> VPAgentMeetingMgr.getInstance().m_CameraUser.get("2") != null);
        final CameraUserMgr cameraUser = VPAgentMeetingMgr.getInstance().m_CameraUser.get("2");
        run(20000, cameraUser::isMeetingLogined);

        // it captures through the engine and opens its own video
        run(3000, () -> cameraUser.hasUserStatus(cameraUser.GetVideoStatusDef()));
        assertTrue(cameraUser.hasUserStatus(cameraUser.GetVideoStatusDef()));
        AVEngineJni jni = Shadow.extract(cameraUser.m_avEngine);
        run(3000, () -> jni.m_nVideoSent > 0);
        assertTrue(jni.m_nVideoSent > 0);
    }

    @Test
    public void aSubUserWhoseJoinIsRefusedTellsTheCallerItsLoginFailed() throws Exception {
        start(4725);
        m_Server.command("join 30"); // the room refuses the joins from now on
        java.util.Properties params = new java.util.Properties();
        params.setProperty("ServerIP", "127.0.0.1");
        params.setProperty("MeetId", "4725");
        final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
        new SubUserBase(params).loginAsync(new android.os.Handler(msg -> results.add(msg.arg1)));
        run(10000, () -> !results.isEmpty());
        assertEquals(Integer.valueOf(2), results.poll()); // failed
    }

    @Test
    public void aLoginTheAgentRefusesLeavesNoConnectionOpen() throws Exception {
        // an agent that refuses every login; open counts the connections the client hasn't closed
        java.net.ServerSocket agent = new java.net.ServerSocket(VPAgentServer.PORT, 50, java.net.InetAddress.getByName("127.0.0.1"));
        java.util.concurrent.atomic.AtomicInteger accepted = new java.util.concurrent.atomic.AtomicInteger(), open = new java.util.concurrent.atomic.AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    java.net.Socket peer = agent.accept();
                    accepted.incrementAndGet();
                    open.incrementAndGet();
                    new Thread(() -> {
                        try {
                            java.io.DataInputStream in = new java.io.DataInputStream(peer.getInputStream());
                            in.readByte();
                            in.readFully(new byte[Integer.reverseBytes(in.readInt())]);
                            pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_RES_PDU res = new pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_RES_PDU();
                            res.m_response = 1;
                            ByteBuffer buf = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
                            buf.position(4);
                            res.encode(buf);
                            buf.putInt(0, buf.position() - 4);
                            peer.getOutputStream().write(buf.array(), 0, buf.position());
                            while (in.read() >= 0) {
                            }
                        } catch (java.io.IOException e) {
                        }
                        open.decrementAndGet();
                    }).start();
                }
            } catch (java.io.IOException e) {
                // closed
            }
        }).start();
        try {
            ShadowProcess.setPid(4321);
            start(4724, "HelperID", "1", "HelperIDByUser", "1", "WebUserID", "5001");
            run(10000, () -> accepted.get() >= 6);
            Thread.sleep(500);
            assertTrue(accepted.get() >= 6); // tried again and again
            assertTrue("open: " + open.get(), open.get() <= 2);
        } finally {
            VPAgentMeetingMgr.getInstance().quitApp(1, "");
            agent.close();
        }
    }

    /** Bob's IP camera command to Alice, and her answer (command 10: status, 9: config). */
    private IPVCameraPDU command(int commandID, String url) throws InterruptedException {
        IPVCameraPDU pdu = new IPVCameraPDU();
        pdu.CommandID = (byte) commandID;
        pdu.SourceUserID = m_Bob.uid;
        pdu.TargetUserID = MeetingMgr.myUserID();
        pdu.m_Info.put("UN", "admin");
        pdu.m_Info.put("UP", "12345");
        pdu.m_Info.put("RU", url);
        m_Bob.forward(pdu, pdu.TargetUserID);
        IPVCameraPDU answer = new IPVCameraPDU();
        answer.decode(m_Bob.next((short) -31469, 8000));
        return answer;
    }

    @Test
    public void anIPCameraSetAndStartedByAnotherUserIsProbedThroughThePlayer() throws Exception {
        start(4722, "IPVCamera", "1"); // this device may use an IP camera
        m_Bob = new Bob(4722, (byte) 49);
        java.net.ServerSocket camera = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        int port = camera.getLocalPort();

        // a camera that refuses the connection fails the probe
        camera.close();
        assertEquals("rtsp://127.0.0.1:" + port + "/ch1", command(5, "rtsp://127.0.0.1:" + port + "/ch1").m_Info.get("RU"));
        IPVCameraPDU status = command(1, "");
        assertEquals(10, status.CommandID);
        assertEquals("0", status.m_Info.get("SD"));
        assertFalse(IPCameraMgr.queryConfigUsing());

        // one that accepts it is taken as the video source
        camera = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        command(5, "rtsp://127.0.0.1:" + camera.getLocalPort() + "/ch1");
        status = command(1, "");
        assertEquals("1", status.m_Info.get("SD"));
        assertTrue(IPCameraMgr.queryConfigUsing());
        assertEquals("rtsp://admin:12345@127.0.0.1:" + camera.getLocalPort() + "/ch1", IPCameraMgr.getInstance().queryIPConfigFullUrl());
        camera.close();
    }

    /** The player's owner and its engine, which takes its time over each video frame handed to it. */
    static class SlowEngine extends AVEngine implements VPPlayerMgrCallback {
        volatile int m_nFrames, m_nChanged;

        SlowEngine() {
            super(null);
        }

        @Override
        public void OnPlayerVideoData(byte[] buf, int len, int w, int h, int nStride, int nUserID) {
            byte[] seen = java.util.Arrays.copyOf(buf, len);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            m_nChanged += java.util.Arrays.equals(seen, java.util.Arrays.copyOf(buf, len)) ? 0 : 1;
            m_nFrames++;
        }

        public void playerOnPrepared() {}
        public void playerOnPlayFinished(boolean bFailed) {}
        public int playerGetUserID() { return 0; }
        public boolean playerHasUserVideoToAllStatus() { return false; }
        public void playerStartVideoCapture() {}
        public AVEngine playeGetCurrAVEngine() { return this; }
        public void playerOnCameraBtn() {}
        public void playerOnMicButtonClicked() {}
        public void playerCheckVideoInstall(boolean bInstall) {}
    }

    @Test
    public void aPlayedFrameStaysAsItWasWhileTheEngineReadsIt() throws Exception {
        start(4724);
        // a video file of 50 frames, each of one shade of its own
        java.io.File file = java.io.File.createTempFile("frames", ".y4m");
        file.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write("YUV4MPEG2 W64 H48 F25:1\n".getBytes());
            byte[] frame = new byte[64 * 48 * 3 / 2];
            for (int i = 0; i < 50; i++) {
                java.util.Arrays.fill(frame, (byte) (16 + 4 * i));
                out.write("FRAME\n".getBytes());
                out.write(frame);
            }
        }
        SlowEngine engine = new SlowEngine();
        VPPlayerMgr player = new VPPlayerMgr();
        player.setCallback(engine);
        VPPlayerMgr.VPPlayerItem item = new VPPlayerMgr.VPPlayerItem();
        item.m_path = file.getPath();
        item.m_bUseAudio = false;
        player.openAndPlay(item);
        run(5000, () -> engine.m_nFrames >= 3);
        player.stop();
        assertTrue(engine.m_nFrames >= 3);
        assertEquals(0, engine.m_nChanged);
    }

    @Test
    public void theDesktopShareUserSendsTheScreenToTheOthersOnceTheUserConsents() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        start(4723, "listenType", "-2"); // the presenter shares the desktop
        final pelbezo.imeeting.DSMeetingMgr ds = pelbezo.imeeting.DSMeetingMgr.getInstance();
        run(20000, ds::isMeetingLogined);
        assertEquals(Integer.valueOf(ds.myUserID()), UserMgr.getInstance().getUserIDByWebUserID(ds.myWebUserID()));
        m_Bob = new Bob(4723, (byte) 53); // Bob's video connection

        // the system binds the capture service; the user refuses, then consents
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<DesktopCaptureService> service =
                Robolectric.buildService(DesktopCaptureService.class).create();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, DesktopCaptureService.class), service.get().onBind(null));
        MainActivity activity = m_Controller.get();
        org.robolectric.shadows.ShadowActivity shadowActivity = org.robolectric.Shadows.shadowOf(activity);
        android.view.View share = activity.findViewById(pelbezo.imeeting.R.id.main_share); // the presenter's button
        assertTrue(share.isShown());
        share.performClick();
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        run(500, () -> false);
        assertFalse(pelbezo.imeeting.DesktopShareMgr.getInstance().isDesktopCapture());
        share.performClick();
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent());
        run(2000, pelbezo.imeeting.DesktopShareMgr.getInstance()::isDesktopCapture);
        assertTrue(pelbezo.imeeting.DesktopShareMgr.getInstance().isDesktopCapture());

        // the screen's frames reach Bob as the desktop-share user's video
        ByteBuffer frame = null;
        for (long t = 0; t < 5000 && frame == null; t += 100) {
            ByteBuffer msg = m_Bob.received.poll(100, TimeUnit.MILLISECONDS);
            if (msg != null && msg.remaining() > 22 && msg.order(ByteOrder.LITTLE_ENDIAN).getInt(8) == ds.myUserID()) {
                frame = msg;
            }
        }
        assertNotNull(frame);
        pelbezo.imeeting.DesktopShareMgr.getInstance().stopDesktopCapture();
        assertFalse(pelbezo.imeeting.DesktopShareMgr.getInstance().isDesktopCapture());
        service.destroy(); // unbound, the system ends it

        // leaving the meeting takes the desktop-share user along
        m_Controller.destroy();
        m_Controller = null;
        assertFalse(ds.isMeetingLogined());
    }
}
