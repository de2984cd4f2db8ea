/*
 * Runs MainActivity under Robolectric against an in-process MeetingServer that is started fresh
 * for each test and steered by text commands through tell. join builds the launch Intent, starts
 * the activity and waits until MeetingMgr reports a login. run interleaves real sleeps, which give
 * the network threads time to work, with 100 ms steps of the main looper's clock. status and
 * logged read the screen's status line and the "VP" log, and Bob opens a second room to see what
 * Alice's client sends out. All tests share the MeetingMgr singleton, so each relies on @After
 * destroying the activity and stopping the server.
 */
package pelbezo.imeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pelbezo.mtmgr.BULKCONTROLDATA;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.IRoomSink;
import pelbezo.mtmgr.Room;
import pelbezo.mtmgr.PDU.AccountInfoPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.NotifyLeaveMeetingPDU;
import standin.MeetingServer;

/**
 * The meeting session's jobs, with the meeting client started from MainActivity against the
 * stand-in meeting server and told by its commands what to send.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSessionTest {
    /**
     * Replaced in each test by startServer, so commands and server.log never carry over from an
     * earlier test.
     */
    private MeetingServer server;
    /**
     * Null once a test has destroyed the activity itself, which keeps stop from destroying it a
     * second time.
     */
    private ActivityController<MainActivity> alice;
    /**
     * Assertions on login state, user id, room state and speeds all go through this instance, the
     * same object the activity's session works on.
     */
    private final MeetingMgr meetingMgr = MeetingMgr.getInstance();

    @Before
    public void startServer() throws Exception {
        server = MeetingServer.start(7000, 7001);
    }

    @After
    public void stop() {
        // A test that ends by destroying Alice sets this to null, as
        // anotherParticipantGetsTheAccountInfoBulkDataAndTheLeave does.
        if (alice != null) {
            alice.destroy();
        }
        // Stopped after the activity, so Alice's leave can still reach the server while the
        // activity is destroyed.
        server.stop();
    }

    // Alice joins meeting 4711 with these extras besides the usual ones
    private void join(String... extras) throws Exception {
        // The start time uses the same pattern as the timer test, so that test's MeetStartTime
        // extra only moves the time back.
        Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("MeetId", "4711").putExtra("userId", "5001")
                .putExtra("NickName", "Alice").putExtra("listenType", "0").putExtra("timesId", "1")
                .putExtra("StuSchool", "一中").putExtra("StuClass", "三班").putExtra("StuPhone", "13800000009")
                .putExtra("MeetStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).putExtra("EastimateTime", "60");
        // Extras come in name/value pairs, and an odd count throws ArrayIndexOutOfBoundsException;
        // a pair replaces a default of the same name, e.g. join("listenType", "-3") overrides "0".
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup takes the activity through create, start and resume, which begins the login.
        alice = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Waits at most 200 steps of 100 ms of app time; the assertion below then turns a timeout
        // into a failure.
        run(20000, 50, meetingMgr::isMeetingLogined);
        assertTrue(meetingMgr.isMeetingLogined());
    }

    // the app runs ms of its time, sleeping sleepMs of real time each 100 ms, or until done
    private static void run(long ms, long sleepMs, BooleanSupplier done) throws InterruptedException {
        // done is checked before each step, so a condition that is already true costs no time. For
        // example, run(20000, 50, ...) is at most 200 steps, about 10 s of real sleep.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            // The real sleep lets socket threads deliver their messages before the looper runs the
            // callbacks they posted.
            Thread.sleep(sleepMs);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private void tell(String command) throws Exception {
        server.command(command);
        // The condition is never true, so each command always gets the full 300 ms of app time,
        // three steps and about 150 ms of real time.
        run(300, 50, () -> false);
    }

    // the status line on Alice's screen
    private String status() {
        android.view.ViewGroup content = alice.get().findViewById(android.R.id.content);
        // Assumes the status TextView is the first child of the layout's root view; a change in
        // the layout's order breaks every status() check.
        return ((TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private boolean logged(String text) {
        // Matches substrings and ignores other tags, so a message only has to contain text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VP")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A second participant on a room of its own; what reaches it is queued. */
    private static class Bob implements IRoomSink {
        /**
         * A room of its own, separate from meetingMgr.m_Room, so Bob logs in as a separate
         * participant with ID 5002.
         */
        final IRoom room = Room.GetRoomSubCamera();
        final LinkedBlockingQueue<ByteBuffer> received = new LinkedBlockingQueue<ByteBuffer>();
        final LinkedBlockingQueue<ByteBuffer> bulk = new LinkedBlockingQueue<ByteBuffer>();
        int userID;

        Bob() {
            // The sink is set before login, so callbacks that arrive during advLogin, setMyUserID
            // among them, are not missed.
            room.setRoomSink(this);
            JoinMeetingPDU join = new JoinMeetingPDU();
            join.dwMeetingID = 4711;
            join.szNickName = "Bob";
            join.ullWebUserID = 5002;
            // The test fails right in the constructor if this login is refused.
            assertTrue(room.advLogin("127.0.0.1", join, new IRoom.RetInfo(), false));
        }

        // the next PDU of this code that reached Bob
        ByteBuffer next(short cmd) throws InterruptedException {
            // Waits up to 5 s for each message and throws away those of other codes. If nothing
            // arrives for 5 s it returns null, and the caller's decode then gets null.
            for (ByteBuffer msg; (msg = received.poll(5, TimeUnit.SECONDS)) != null; ) {
                // Switches the buffer itself to little-endian and reads the code from its first
                // two bytes; the order stays set for the caller's decode.
                if (msg.order(ByteOrder.LITTLE_ENDIAN).getShort(0) == cmd) {
                    return msg;
                }
            }
            return null;
        }

        public void setMyUserID(int nUID) {
            // Filled in by the room during login; the account-info request uses it as its source.
            userID = nUID;
        }

        public void onReceive(byte nConnType, ByteBuffer data, short nCmd) {
            // Every PDU is queued whatever its command, and next filters by code later.
            received.add(data);
        }

        public void onReceiveBulkData(byte nConnType, ByteBuffer data, short nCmd) {
            bulk.add(data);
        }

        public void onDisconnect(byte nConnType, int Reason) {
        }

        public void onUserCall(int nCP, int dwID, Object OP) {
        }

        public void onRelogin() {
        }
    }

    @Test
    public void serverNoticesReachTheirHandlers() throws Exception {
        join("listenType", "-3");
        // Read after login, because the log-file and camera answers are checked as forwards from
        // this user id.
        int uid = MeetingMgr.myUserID();
        tell("send ServerNotifyPDU m_wType=12 m_Info_Map=file:a.png");
        assertEquals("您发送的内容包含违规信息，请注意表达", ShadowToast.getTextOfLatestToast());
        // Remembered so that the two notices below can be shown to raise no toast.
        int toasts = ShadowToast.shownToastCount();
        tell("send ServerNotifyPDU m_wType=99 m_Info_Map=tid:9"); // a type nobody handles: nothing happens
        tell("send ServerNotifyPDU m_wType=8 m_Info_Map=tid:7,mtid:4711");
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The tid:7 in the notice becomes the new times id; the cast compares only its low 16
        // bits.
        assertEquals(7, (short) MeetingMgr.timesID());
        tell("send ChangeMeetingModePDU m_MeetingMode=2");
        assertTrue(meetingMgr.isLargeMeetingMode());
        tell("send NotifyMeetingActionPDU m_wOptType=1 m_strDstNickName=Carol");
        assertEquals("Carol 操作了会议", ShadowToast.getTextOfLatestToast());
        tell("send NotifyMeetingActionPDU m_wOptType=3 m_strDstNickName=Dave");
        assertTrue(logged("meeting action 3 by Dave"));
        tell("send CallPresenterPDU m_szAttentionMsg=请开麦");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开麦", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        tell("send CallHostPDU");
        assertEquals("主讲需要协助！", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // WebDAV notices fetch the WebDAV server from the login server while none is available (the one named at
        // login is taken away first)
        pelbezo.imeeting.WebDAVServerMgr.getInstance().enbleWebDAVServer(false);
        // Sent only after the WebDAV server is disabled, so handling this notice has to ask the
        // login server.
        tell("send WebDAVServerNotifyPDU m_wType=2 m_dwDelayTime=0");
        pelbezo.imeeting.WebDAVServerMgr.getInstance().enbleWebDAVServer(false);
        tell("send Login2ClientNotifyPDU m_wType=2 m_NotifyInfo=dtime:0");
        // Waits until both notices have produced a request; the assertion then checks that there
        // were exactly two, not more.
        run(3000, 50, () -> server.log.stream().filter(l -> l.contains("asked for a WebDAV")).count() >= 2);
        assertEquals(2, server.log.stream().filter(l -> l.contains("asked for a WebDAV")).count());
        // the log file list goes back to who asked
        java.io.File dir = new java.io.File(pelbezo.common.VPUtils.getVPLocalDir("log"));
        // Makes sure the log directory exists and holds at least the empty vp.log for the listing.
        dir.mkdirs();
        new java.io.FileOutputStream(new java.io.File(dir, "vp.log")).close();
        tell("send LogFilePDU m_byCommandID=0 m_dwSourceUserID=99 m_dwTargetUserID=" + uid);
        // The server logs each forward with its command code and target; 99 is the user that
        // asked.
        run(3000, 50, () -> server.log.contains("user " + uid + " forwards -31471 to 99"));
        assertTrue(server.log.contains("user " + uid + " forwards -31471 to 99"));
        tell("send IPVCameraPDU CommandID=6 SourceUserID=99 TargetUserID=" + uid); // an IP camera's status: answered
        assertTrue(server.log.contains("user " + uid + " forwards -31469 to 99"));
        // None of the notices above caused a relogin, which would have changed the user id.
        assertEquals(uid, MeetingMgr.myUserID()); // still the same login
    }

    @Test
    public void logFilesAskedForGoUpInOneZipToTheWebDAVServer() throws Exception {
        join();
        java.io.File dir = new java.io.File(pelbezo.common.VPUtils.getVPLocalDir("log"));
        // Two files exist, and gone.log in the request below does not, so the zip holds only the
        // two that could be read.
        java.nio.file.Files.write(new java.io.File(dir, "vp.log").toPath(), "log text".getBytes());
        java.nio.file.Files.write(new java.io.File(pelbezo.common.VPUtils.getVPLocalDir("dump"), "crash.log").toPath(), "dump".getBytes());
        // The names are URL-encoded with %5C for the backslash in each relative path; byLogFileDir
        // picks the log or the dump directory.
        tell("send LogFilePDU m_byCommandID=2 m_dwSourceUserID=99 m_wTransactionID=7 m_LogFile=byLogFileDir:0,strLogFileName:log%5Cvp.log"
                + " m_LogFile=byLogFileDir:1,strLogFileName:dump%5Ccrash.log m_LogFile=byLogFileDir:0,strLogFileName:log%5Cgone.log");
        // The upload's name is built from the user ID, 5001, and the transaction ID, 7.
        run(5000, 50, () -> server.m_WebDAV.files.containsKey("/log_5001_7.zip"));
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
                new java.io.ByteArrayInputStream(server.m_WebDAV.files.get("/log_5001_7.zip")));
        java.util.Map<String, String> entries = new java.util.LinkedHashMap<String, String>();
        for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            entries.put(e.getName(), new String(zip.readAllBytes()));
        }
        // The entries keep the order they were asked for, and the backslashes have become forward
        // slashes.
        assertEquals("{log/vp.log=log text, dump/crash.log=dump}", entries.toString());
    }

    @Test
    public void anotherParticipantGetsTheAccountInfoBulkDataAndTheLeave() throws Exception {
        join();
        int uid = MeetingMgr.myUserID();
        Bob bob = new Bob();
        AccountInfoPDU ask = new AccountInfoPDU();
        // Holds the user ID the server gave Bob at login, so the answer is addressed back to him.
        ask.SourceUserID = bob.userID;
        ask.TargetUserID = uid;
        // Keys 1 to 3 with empty values ask for three items; the answer's values come from the
        // StuSchool, StuClass and StuPhone extras set in join.
        for (byte key = 1; key <= 3; key++) {
            ask.InfoMap.put(key, "");
        }
        bob.room.forwardByCommand(ask, uid, false);
        // Polls until the answer's code shows up among Bob's received PDUs, or until 2 s of app
        // time have passed.
        run(2000, 50, () -> !bob.received.isEmpty() && bob.received.stream().anyMatch(b -> b.getShort(0) == -31473));
        AccountInfoPDU answer = new AccountInfoPDU();
        answer.decode(bob.next((short) -31473));
        assertEquals(1, answer.CommandID);
        assertEquals("[一中, 三班, 13800000009]", answer.InfoMap.values().toString());

        // bulk data leaves in pieces and arrives whole, both ways
        byte[] data = new byte[5000];
        // A fixed seed makes the 5000 bytes the same on every run.
        new java.util.Random(1).nextBytes(data);
        meetingMgr.sendData(data, 1);
        ByteBuffer whole = bob.bulk.poll(5, TimeUnit.SECONDS);
        BULKCONTROLDATA head = new BULKCONTROLDATA();
        // Decoding the header leaves the position at the payload, so the rest of the buffer is the
        // reassembled data.
        head.decode(whole.order(ByteOrder.LITTLE_ENDIAN));
        byte[] got = new byte[whole.remaining()];
        whole.get(got);
        assertEquals(1, head.dwChannelID);
        assertArrayEquals(data, got);
        // 5000 bytes in pieces of 1448 makes three full pieces and one of 656 (3 × 1448 = 4344).
        assertTrue(server.log.contains("user " + uid + " bulk data on channel 1: 5000 bytes, pieces of 1448"));
        // Reverse direction: 3000 bytes on channel 11 from Bob, confirmed through Alice's log
        // line.
        bob.room.sendBulkData(11, ByteBuffer.wrap(data, 0, 3000));
        run(3000, 50, () -> logged("NetObj data 3000 bytes"));
        assertTrue(logged("NetObj data 3000 bytes"));

        // Alice leaves: Bob is told
        alice.destroy();
        // Already destroyed, so @After must not destroy it again.
        alice = null;
        NotifyLeaveMeetingPDU leave = new NotifyLeaveMeetingPDU();
        leave.decode(bob.next((short) -32249));
        assertEquals(uid, leave.dwUserID);
        // After leaving, the id is back to 0 and the room is free.
        assertEquals(0, MeetingMgr.myUserID());
        assertEquals(IRoom.RoomState.RS_FREE, meetingMgr.m_Room.getRoomState());
        // Bob leaves his own room, which no teardown step would close.
        bob.room.leaveMeeting();
    }

    @Test
    public void reloginAfterTheRoomConnectionDropsAndItsGiveUp() throws Exception {
        join();
        // The server cuts user 1's connection; the next login gets user id 2, since the server
        // hands out ids in join order.
        tell("drop 1");
        run(20000, 50, () -> MeetingMgr.myUserID() == 2 && meetingMgr.isMeetingLogined());
        assertTrue(server.log.contains("user 2 (Alice) joined meeting 4711"));
        // The status line is checked after the relogin as well, not just the login state.
        assertTrue(status().startsWith("已进入会议"));
        // the server asks for a reconnect (any code but 43)
        tell("send ServerNotifyClientPDU dwCode=5");
        run(20000, 50, () -> MeetingMgr.myUserID() == 3 && meetingMgr.isMeetingLogined());
        assertTrue(server.log.contains("user 3 (Alice) joined meeting 4711"));
        // the meeting moves to another server: the client logs in there
        tell("send ServerNotifyPDU m_wType=15 m_Info_Map=type:2,mtid:4711,nsdm:localhost");
        run(20000, 50, () -> MeetingMgr.myUserID() == 4 && meetingMgr.isMeetingLogined());
        assertEquals("localhost", MeetingMgr.serverDomainOrIP());
        // a relogin the server refuses with 30 gives up at once
        tell("join 30");
        tell("drop 4");
        run(20000, 50, () -> status().equals("登录失败"));
        assertEquals("登录失败", status());
        // Exactly one refusal in the log shows that the client did not try again after code 30.
        assertEquals(1, java.util.Collections.frequency(server.log, "refused Alice with 30"));
    }

    @Test
    public void keepalivesWithAFailingResultEndInARelogin() throws Exception {
        join();
        // The server answers keepalives with result 12 from now on.
        tell("keepalive 12");
        // Up to 45 s of app time, with shorter real sleeps, to leave room for keepalive rounds
        // before the relogin.
        run(45000, 20, () -> MeetingMgr.myUserID() == 2 && meetingMgr.isMeetingLogined());
        assertTrue(server.log.contains("user 2 (Alice) joined meeting 4711"));
    }

    @Test
    public void endMeetingAndKickout() throws Exception {
        join("ClientType", "2"); // a student's client counts down, then exits
        // The raw code sent ends the meeting; with ClientType 2 a dialog counts down first.
        tell("send -32233");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        run(5000, 20, () -> alice.get().isFinishing());
        assertTrue(alice.get().isFinishing());
        alice.destroy(); // what a finished Activity goes through: it leaves the meeting
        run(2000, 50, () -> server.log.contains("user 1 left meeting 4711"));
        assertTrue(server.log.contains("user 1 left meeting 4711"));
        join(); // everyone else is sent out at once
        tell("send -32233");
        // Without ClientType 2 the toast and the finish come right away, in the same tell.
        assertEquals("会议已结束", ShadowToast.getTextOfLatestToast());
        assertTrue(alice.get().isFinishing());
        alice.destroy();
        join();
        // A user message whose KickOut property is 1 also finishes the activity, with its own
        // toast.
        tell("send SendUserMessagePDU PropMap=KickOut:1");
        assertEquals("你已被请出会议", ShadowToast.getTextOfLatestToast());
        assertTrue(alice.get().isFinishing());
    }

    @Test
    public void timerReportsStatusSpeedsAndBehaviourAndEndsAnOverrunMeeting() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Started a minute ago, so the meeting is already running and within its 60 minutes.
        join("MeetStartTime", format.format(new Date(System.currentTimeMillis() - 60000)));
        meetingMgr.addVPActionData("test", 1);
        // data goes out every second: the 5 s samples of the upload speed see it
        for (int i = 0; i < 12 && !server.log.contains("user 1 sent -32171 (40 bytes)"); i++) {
            meetingMgr.sendData(new byte[20000], 1);
            run(1000, 20, () -> false);
        }
        assertTrue(server.log.contains("user 1 sent -32171 (40 bytes)")); // the behaviour upload
        assertTrue(server.log.contains("user 1 client status 0x2001")); // active, in the meeting's time
        assertTrue(meetingMgr.getUploadSpeed() > 0);
        // the server moves the meeting's start two hours back: its 60 minutes are over
        tell("send ServerNotifyPDU m_wType=2 m_Info_Map=mtid:4711,tid:1,met:60,mat:0,mbt:0,mdt:60,mst:"
                + format.format(new Date(System.currentTimeMillis() - 7200000)).replace(' ', '+'));
        // Ending the meeting for overrun finishes the activity, which is what the wait watches
        // for.
        run(3000, 20, () -> alice.get().isFinishing());
        assertEquals("会议时间已到", ShadowToast.getTextOfLatestToast());
    }
}
