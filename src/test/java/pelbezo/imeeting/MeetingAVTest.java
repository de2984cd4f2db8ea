/*
 * Runs the client's meeting screen under Robolectric against a local MeetingServer on ports 7000
 * and 7001, and plays a second participant, Bob, directly over three WCP connections so tests can
 * inject room messages and media packets and read what the client sends back. join starts the
 * server, grants camera and microphone permissions, launches the screen with meeting 4721 extras,
 * waits for login, then creates Bob and waits until the client sees him online. Bob's queues are
 * filled by the connection sinks, while next and the shared run helper advance the main looper so
 * the client can react in between. tearDown closes Bob, the screen and the server, in the reverse
 * of the order join made them.
 */
package pelbezo.imeeting;

import static pelbezo.imeeting.MeetingJoinTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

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

import pelbezo.mtmgr.PDU.ControlInfo;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.MeetingControlCommandPDU;
import pelbezo.mtmgr.PDU.MeetingControlInfoPDU;
import pelbezo.mtmgr.PDU.NotifyJoinMeetingPUD;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoPDU;
import pelbezo.wcp.IWCPConnection;
import pelbezo.wcp.IWCPConnectionSink;
import pelbezo.wcp.WCP;
import standin.AVEngineJni;
import standin.MeetingServer;

/**
 * Audio and video in a meeting of two on the stand-in server: Alice is the client, Bob a
 * participant the test plays over the client's wire (room, audio and video connections).
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingAVTest {

    /**
     * Set by join and stopped in tearDown; stays null if a test fails before join starts it.
     */
    private MeetingServer m_Server;
    private ActivityController<? extends MainActivity> m_Alice;
    /**
     * Created only after Alice is logged in, so the client already holds the meeting when Bob's
     * join arrives.
     */
    private Bob m_Bob;

    /** A participant played over WCP: what each of its connections receives is queued. */
    static class Bob {
        /**
         * Opened with the type bytes 49, 52 and 53; every message sent on one of them is read back
         * from the matching queue below.
         */
        final IWCPConnection room, audio, video;
        /**
         * Each buffer is switched to little-endian in the sink, so getShort(0) and getInt(8) read
         * fields in the byte order sendMedia writes them.
         */
        final LinkedBlockingQueue<ByteBuffer> roomIn = new LinkedBlockingQueue<>(), audioIn = new LinkedBlockingQueue<>(),
                videoIn = new LinkedBlockingQueue<>();
        /**
         * The user id the server gave Bob in its join reply; it is the sender in every PDU and
         * media packet Bob sends.
         */
        int uid;
        /**
         * Written at offset 4 of every media packet and incremented per packet, shared across
         * audio and video.
         */
        int seq;

        /**
         * All three connections are opened first, each with a 300 ms pause, then the join goes out
         * on room and next blocks until the reply with NotifyJoinMeetingPUD's command code
         * arrives, which supplies uid.
         */
        Bob(int meetingID) throws Exception {
            room = connect((byte) 49, roomIn);
            audio = connect((byte) 52, audioIn);
            video = connect((byte) 53, videoIn);
            JoinMeetingPDU join = new JoinMeetingPDU();
            join.dwMeetingID = meetingID;
            join.szNickName = "Bob";
            join.ullWebUserID = 5002;
            send(room, join);
            NotifyJoinMeetingPUD res = new NotifyJoinMeetingPUD();
            res.decode(next(roomIn, CMD(res)));
            uid = res.dwUserID;
        }

        /**
         * Gives the command code a PDU object carries, so next waits for a reply by the same code
         * its decoder uses.
         */
        static short CMD(IPDU pdu) {
            return pdu.m_Cmd;
        }

        /**
         * Connect and disconnect callbacks are ignored; only received data matters, and it is
         * queued on whatever thread the connection delivers it.
         */
        static IWCPConnection connect(byte type, final LinkedBlockingQueue<ByteBuffer> in) throws Exception {
            IWCPConnection c = WCP.createWCPConnection();
            c.setSink(new IWCPConnectionSink() {
                public void onConnect(IWCPConnection sender, int reason) {
                }

                public void onDisconnect(IWCPConnection sender, int reason) {
                }

                public void onReceive(IWCPConnection sender, ByteBuffer data) {
                    in.add(data.order(ByteOrder.LITTLE_ENDIAN));
                }
            });
            c.connect("127.0.0.1", 7001, type);
            // Nothing here waits for onConnect, so the pause lets the connection come up before
            // the caller sends on it.
            Thread.sleep(300);
            return c;
        }

        static void send(IWCPConnection c, IPDU pdu) {
            // PDUs are encoded into a fixed 2000-byte buffer; flip then limits the send to exactly
            // the encoded bytes.
            ByteBuffer buf = ByteBuffer.allocate(2000);
            pdu.encode(buf);
            buf.flip();
            c.send(buf);
        }

        // the next message of cmd, while the app runs up to 5 s
        static ByteBuffer next(LinkedBlockingQueue<ByteBuffer> in, int cmd) throws InterruptedException {
            // Each of up to 50 rounds drains the queue, returning the first message whose leading
            // short equals cmd, then lets the app run 100 ms; after 50 rounds it returns null.
            // Messages with other commands are dropped, so a later call cannot find them. Negative
            // codes such as -32210 match because the short sign-extends when compared with the
            // int.
            for (int t = 0; t < 50; t++) {
                for (ByteBuffer msg; (msg = in.poll()) != null; ) {
                    if (msg.getShort(0) == cmd)
                        return msg;
                }
                run(100, () -> false);
            }
            return null;
        }

        /**
         * Reports Bob's own status; mask selects which bits status sets, so setStatus(2, 2) sets
         * only the bit with value 2.
         */
        void setStatus(int status, int mask) {
            NotifyUserStatusInfoPDU pdu = new NotifyUserStatusInfoPDU();
            pdu.ReqSourceUserID = uid;
            pdu.UserStatusInfoData.TargetUserID = uid;
            pdu.UserStatusInfoData.UserStatus = status;
            pdu.UserStatusInfoData.UserStatusMask = mask;
            send(room, pdu);
        }

        void sync(String name, int status, String param) {
            // A command-6 control message carrying one sync entry: name, status in dwUserData1 and
            // param as its string.
            MeetingControlInfoPDU pdu = new MeetingControlInfoPDU();
            pdu.dwCommand = 6;
            pdu.dwFromUser = uid;
            ControlInfo info = new ControlInfo();
            info.Name = name;
            info.dwUserData1 = status;
            info.StringData = param;
            pdu.SyncList.add(info);
            // Both counts are 1 to match the single entry in SyncList.
            pdu.dwTotal = pdu.dwCurrentNum = 1;
            send(room, pdu);
        }

        void event(int to, int eventID, String value) {
            // A command-8 message from Bob to user to, carrying eventID in dwUserData and value as
            // text.
            MeetingControlCommandPDU pdu = new MeetingControlCommandPDU();
            pdu.dwCommand = 8;
            pdu.dwFromUserID = uid;
            pdu.dwToUserID = to;
            pdu.dwUserData = eventID;
            pdu.StringData = value;
            send(room, pdu);
        }

        // a media packet as the engine makes it: kind at 0, seq at 4, sender at 8
        void sendMedia(IWCPConnection c, int kind, int len) {
            // Layout: kind byte, three zero bytes, seq at 4 and uid at 8; video (kind 2) adds an
            // int 0 at 12, width 320 at 16 and height 240 at 18. The rest up to len stays zero, so
            // an audio packet of 12 + 320 bytes is a 12-byte header and 320 zero bytes.
            ByteBuffer bb = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
            bb.put((byte) kind).put(new byte[3]).putInt(seq++).putInt(uid);
            if (kind == 2)
                bb.putInt(0).putShort((short) 320).putShort((short) 240);
            // rewind rather than flip, so all len bytes go out, zero padding included.
            bb.rewind();
            c.send(bb);
        }

        // the sender (at 8) of the next media packet on in
        static int sender(LinkedBlockingQueue<ByteBuffer> in) throws InterruptedException {
            // Waits up to 5 s for each message and skips any of 22 bytes or fewer; returns 0 once
            // the queue stays empty that long. It does not run the main looper while waiting.
            for (ByteBuffer msg; (msg = in.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (msg.remaining() > 22)
                    return msg.getInt(8);
            }
            return 0;
        }

        void close() {
            room.disconnect();
            audio.disconnect();
            video.disconnect();
        }
    }

    // Alice joins meeting 4721 as listenType; Bob joins after her
    private MeetingMgr join(String listenType) throws Exception {
        return join(MainActivity.class, listenType);
    }

    /**
     * Each test calls this once, since the fields hold a single server, screen and Bob.
     */
    private MeetingMgr join(Class<? extends MainActivity> screen, String listenType) throws Exception {
        m_Server = MeetingServer.start(7000, 7001);
        Application app = RuntimeEnvironment.getApplication();
        Shadow.<org.robolectric.shadows.ShadowApplication>extract(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("MeetId", "4721")
                .putExtra("userId", "5001").putExtra("NickName", "Alice").putExtra("listenType", listenType)
                .putExtra("timesId", "1");
        m_Alice = Robolectric.buildActivity(screen, intent).setup();
        final MeetingMgr meetingMgr = MeetingMgr.getInstance();
        // Waits up to 20 s of looper time; run returns quietly on timeout, and the Bob constructor
        // would then join a meeting the client is not in.
        run(20000, meetingMgr::isMeetingLogined);
        m_Bob = new Bob(4721);
        // Waits until the client lists Bob as online and has checked camera permission, so tests
        // start with both sides ready.
        run(5000, () -> UserMgr.getInstance().isUserOnline(m_Bob.uid) && pelbezo.common.PermissionUtil.isCameraPermissionChecked());
        return meetingMgr;
    }

    @After
    public void tearDown() {
        // Each step is guarded because join can fail partway and leave later fields null.
        if (m_Bob != null)
            m_Bob.close();
        if (m_Alice != null)
            m_Alice.destroy();
        if (m_Server != null)
            m_Server.stop();
    }

    // the value of sync object name Bob is told of, the first that is value or else the last
    static String synced(Bob bob, String name, String value) throws InterruptedException {
        // Reads sync messages (command -32210) one by one; every entry named name overwrites last,
        // and the loop stops as soon as last equals value or next gives up after about 5 s. If Bob
        // is told "0" and then "5001" while value is "5001", it returns "5001"; if value never
        // comes it returns the last value seen, or null if no entry had that name.
        String last = null;
        for (ByteBuffer msg; !value.equals(last) && (msg = Bob.next(bob.roomIn, -32210)) != null; ) {
            MeetingControlInfoPDU pdu = new MeetingControlInfoPDU();
            pdu.decode(msg);
            for (ControlInfo info : pdu.SyncList)
                if (info.Name.equals(name))
                    last = info.StringData;
        }
        return last;
    }

    // the event id of the next event message Bob gets
    static long event(Bob bob) throws InterruptedException {
        // Waits up to about 5 s for the next event message (command -32209) and returns the event
        // id it carries in dwUserData.
        ByteBuffer msg = Bob.next(bob.roomIn, -32209);
        MeetingControlCommandPDU pdu = new MeetingControlCommandPDU();
        pdu.decode(msg);
        return pdu.dwUserData;
    }

    @Test
    public void openRequestSendsCameraAndMicrophoneToTheOtherAndCloseRequestStopsTheCamera() throws Exception {
        // After the mic click, Bob's event 10047 must make the client set status bits 3 for Alice
        // and send audio and video packets with her id; event 10099 must then stop video capture
        // and clear bit 2 while audio capture goes on.
        MeetingMgr meetingMgr = join("0");
        AVEngineJni jni = Shadow.extract(meetingMgr.m_avEngine);
        int me = MeetingMgr.myUserID();
        AudioMgr.getInstance().onMicButtonClicked(0);
        m_Bob.event(me, 10047, String.valueOf(m_Bob.uid));
        run(3000, () -> UserStatusMgr.getInstance().hasUserStatus(me, 3));
        assertTrue(UserStatusMgr.getInstance().hasUserStatus(me, 3));
        assertEquals(me, Bob.sender(m_Bob.audioIn));
        assertEquals(me, Bob.sender(m_Bob.videoIn));

        m_Bob.event(me, 10099, String.valueOf(m_Bob.uid));
        run(2000, () -> !jni.m_bVideoCapture);
        assertFalse(jni.m_bVideoCapture);
        assertFalse(UserStatusMgr.getInstance().hasUserStatus(me, 2));
        assertTrue(jni.m_bAudioCapture);
    }

    @Test
    public void thePresentersSyncedVideoIsRenderedAndItsAudioPlayed() throws Exception {
        MeetingMgr meetingMgr = join("0");
        AVEngineJni jni = Shadow.extract(meetingMgr.m_avEngine);
        // Counted before Bob's packets, so plays from before this point do not count toward the
        // five expected.
        int played = jni.m_nAudioPlayed;
        m_Bob.setStatus(3, 3);
        m_Bob.sync("Sync2Video", 1, String.valueOf(m_Bob.uid));
        run(2000, () -> VideoMgr.getInstance().getCurShowVideoUserID() == m_Bob.uid);
        // Cleared once Bob is the shown video user, so only frames from the five packets below are
        // counted.
        jni.m_videoRendered.clear();
        for (int i = 0; i < 5; i++) {
            m_Bob.sendMedia(m_Bob.audio, 1, 12 + 320);
            m_Bob.sendMedia(m_Bob.video, 2, 20 + 256);
        }
        // Five audio packets of 332 bytes and five video packets of 276 bytes must give five plays
        // and five rendered frames for Bob.
        run(2000, () -> jni.m_nAudioPlayed == played + 5 && Integer.valueOf(5).equals(jni.m_videoRendered.get(m_Bob.uid)));
        assertEquals(played + 5, jni.m_nAudioPlayed);
        assertEquals(5, (int) jni.m_videoRendered.get(m_Bob.uid));
        assertTrue(jni.m_renders.get(m_Bob.uid).isShown());

        // Syncing "0" under the same name must remove Bob's render.
        m_Bob.sync("Sync2Video", 1, "0");
        run(2000, () -> !jni.m_renders.containsKey(m_Bob.uid));
        assertFalse(jni.m_renders.containsKey(m_Bob.uid));
    }

    @Test
    public void aTeachersVideoReachesTheOtherThroughSyncAndClassOverClosesTheOthersVideos() throws Exception {
        MeetingMgr meetingMgr = join(MainActivityTeacher.class, "-3");
        // The role is set after login, so the camera click below runs with the manager and
        // presenter bits.
        MeetingMgr.setMyRole((short) (64 | 4)); // the teacher: manager and presenter
        AVEngineJni jni = Shadow.extract(meetingMgr.m_avEngine);
        int me = MeetingMgr.myUserID();
        VideoMgr.getInstance().onCameraButtonClicked(0);
        // Opening the camera must publish a Sync2Video entry holding Alice's own id.
        assertEquals(String.valueOf(me), synced(m_Bob, "Sync2Video", String.valueOf(me)));
        m_Bob.setStatus(2, 2);
        run(1000, () -> UserStatusMgr.getInstance().hasUserStatus(m_Bob.uid, 2));

        // Clearing first makes the event read below come from the class-over click, not from
        // earlier traffic.
        m_Bob.roomIn.clear();
        m_Alice.get().findViewById(R.id.main_class_over).performClick();
        assertEquals(10099, event(m_Bob));
        // the teacher's own video stays open and in the synced layout
        assertEquals(String.valueOf(me), synced(m_Bob, "Sync2Video", String.valueOf(me)));
        assertTrue(jni.m_bVideoCapture);
    }

    @Test
    public void onAPadThePresentersVideoLayoutShowsTheGrid() throws Exception {
        MeetingMgr meetingMgr = join(MainActivityHD.class, "0");
        AVEngineJni jni = Shadow.extract(meetingMgr.m_avEngine);
        m_Bob.setStatus(2, 2);
        m_Bob.sync("VM", VideoMgr.VM_TYPICAL_22TILE, "");
        m_Bob.sync("VM_SYNC", VideoMgr.VM_TYPICAL_22TILE, m_Bob.uid + ":0&");
        m_Bob.sync("D-FBAR", 32887, "");
        run(3000, () -> jni.m_renders.containsKey(m_Bob.uid));
        // The render sits two levels below its tile, and the tile two levels below the group of
        // rows, as the 2x2 tile layout builds them.
        android.view.View tile = (android.view.View) jni.m_renders.get(m_Bob.uid).getParent().getParent();
        assertTrue(tile.isShown());
        android.view.ViewGroup rows = (android.view.ViewGroup) tile.getParent().getParent();
        // VM_TYPICAL_22TILE must give two rows, and the second row two tiles.
        assertEquals(2, rows.getChildCount());
        assertEquals(2, ((android.view.ViewGroup) rows.getChildAt(1)).getChildCount());
    }

    @Test
    public void afterAReconnectThePresentersCameraIsOpenAgain() throws Exception {
        MeetingMgr meetingMgr = join(MainActivityTeacher.class, "-2");
        AVEngineJni jni = Shadow.extract(meetingMgr.m_avEngine);
        android.widget.TextView camera = m_Alice.get().findViewById(R.id.main_camera), mic = m_Alice.get().findViewById(R.id.main_mic);
        // the presenter's camera button opens the camera and, with it, the microphone; the mic button closes that
        camera.performClick();
        // The camera click must turn on video capture and status bit 1 before the mic click turns
        // the microphone off again.
        run(2000, () -> jni.m_bVideoCapture && UserStatusMgr.getInstance().hasUserStatus(1));
        assertEquals("摄像头：已打开 麦克风：已打开", camera.getText() + " " + mic.getText());
        mic.performClick();
        assertEquals("麦克风：已关闭", mic.getText().toString());
        meetingMgr.m_Room.forceReconnect();
        // Waits first for the logout the forced reconnect causes, so the next wait sees the new
        // login and not the old one.
        run(3000, () -> !meetingMgr.isMeetingLogined());
        run(15000, () -> meetingMgr.isMeetingLogined() && jni.m_bVideoCapture);
        assertTrue(meetingMgr.isMeetingLogined());
        assertTrue(jni.m_bVideoCapture);
        // After the new login, capture must be on again with status bit 2 and the camera label
        // back to open, while the microphone stays off.
        assertTrue(UserStatusMgr.getInstance().hasUserStatus(2));
        assertEquals("摄像头：已打开", camera.getText().toString());
    }

    @Test
    public void lowFlowModeStopsTheRemoteVideoAndSendsTheStillImage() throws Exception {
        MeetingMgr meetingMgr = join("0");
        AVEngineJni jni = Shadow.extract(meetingMgr.m_avEngine);
        m_Bob.setStatus(2, 2);
        m_Bob.sync("Sync2Video", 1, String.valueOf(m_Bob.uid));
        run(2000, () -> jni.m_renders.containsKey(m_Bob.uid));
        VideoMgr.getInstance().setLowFlow(true);
        // Checked with no wait: setLowFlow must drop Bob's render right away.
        assertFalse(jni.m_renders.containsKey(m_Bob.uid));

        m_Bob.event(MeetingMgr.myUserID(), 10047, String.valueOf(m_Bob.uid));
        run(2000, () -> jni.m_bVideoCapture);
        // Dropping queued packets means the one read next was sent after capture started.
        m_Bob.videoIn.clear();
        // Command 2 matches a video packet: the little-endian short at 0 is the kind byte 2
        // followed by a zero byte.
        ByteBuffer packet = Bob.next(m_Bob.videoIn, 2);
        android.graphics.Point size = meetingMgr.m_avEngine.GetCameraLowFlowBitmapSize();
        // The width and height fields at 16 and 18 must equal the engine's low-flow bitmap size.
        assertEquals(size.x + "x" + size.y, packet.getShort(16) + "x" + packet.getShort(18));
    }

    @Test
    public void theCameraStartsAsThePreferencesSay() throws Exception {
        MeetingMgr meetingMgr = join("0");
        AVEngineJni jni = Shadow.extract(meetingMgr.m_avEngine);
        // Both preferences are set after login but before the open event, so the capture that
        // event starts reads them.
        iMeetingApp.getInstance().setpre("cameraType", 1);    // back camera
        iMeetingApp.getInstance().setpre("cameraHDType", 1);  // high definition: the meeting's mode + 1
        m_Bob.event(MeetingMgr.myUserID(), 10047, String.valueOf(m_Bob.uid));
        run(2000, () -> jni.m_bVideoCapture);
        assertEquals(0, jni.m_nCameraIndex);
        // the stand-in camera's widths by HD mode
        assertEquals(new int[] {320, 640, 1280, 1920}[GlobalSetting.getInstance().m_nVideoHDMode + 1], jni.m_nCameraWidth);
    }
}
