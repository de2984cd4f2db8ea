/*
 * Starts MainActivity under Robolectric with the runner's extras against a local MeetingServer and
 * checks joining, staying in and failing a meeting, and which screen the start hands on to. start
 * builds the login intent, run is the wait loop the other test classes import, and texts flattens
 * the text of a view tree so tests can search the screen. The join test plays Bob on a raw WCP
 * room connection to check both sides see each other.
 */
package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinEXPDU;
import pelbezo.wcp.IWCPConnection;
import pelbezo.wcp.IWCPConnectionSink;
import pelbezo.wcp.WCP;
import standin.MeetingServer;

/**
 * The meeting client started like the app's runner starts it: MainActivity with its start
 * parameters, against the stand-in meeting server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJoinTest {

    /**
     * MeetStartTime is formatted from the current time and EastimateTime is 60, alongside the
     * login extras.
     */
    private static ActivityController<MainActivity> start(String serverIP, int meetingID) {
        Intent intent = new Intent().putExtra("ServerIP", serverIP).putExtra("MeetId", String.valueOf(meetingID))
                .putExtra("userId", "5001").putExtra("NickName", "Alice").putExtra("listenType", "0")
                .putExtra("timesId", "1").putExtra("MeetStartTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
                .putExtra("EastimateTime", "60");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    // the app runs ms of its time at half speed, or until done
    public static void run(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Depth-first: a TextView gives its text plus a newline, a ViewGroup the texts of its children
     * in order, any other view nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void joinsSeesTheOthersAndStaysPastTheKeepaliveWatchdog() throws Exception {
        MeetingServer server = MeetingServer.start(7000, 7001);
        final MeetingMgr meetingMgr = MeetingMgr.getInstance();
        // The server must already listen on 7000 and 7001 before the screen starts logging in.
        ActivityController<MainActivity> controller = start("127.0.0.1", 4711);
        run(20000, meetingMgr::isMeetingLogined);
        assertTrue(meetingMgr.isMeetingLogined());
        assertEquals(IRoom.RoomState.RS_IN_MEETING, meetingMgr.m_Room.getRoomState());
        int uid = MeetingMgr.myUserID();

        // a second participant joins the meeting and is told of Alice
        final LinkedBlockingQueue<ByteBuffer> received = new LinkedBlockingQueue<ByteBuffer>();
        IWCPConnection bob = WCP.createWCPConnection();
        bob.setSink(new IWCPConnectionSink() {
            public void onConnect(IWCPConnection sender, int reason) {
            }

            public void onDisconnect(IWCPConnection sender, int reason) {
            }

            public void onReceive(IWCPConnection sender, ByteBuffer data) {
                // Buffers are queued as delivered; their byte order is set only when read below.
                received.add(data);
            }
        });
        bob.connect("127.0.0.1", 7001, (byte) 49);
        JoinMeetingPDU join = new JoinMeetingPDU();
        join.dwMeetingID = 4711;
        join.szNickName = "Bob";
        join.ullWebUserID = 5002;
        // The pause lets Bob's connection come up before the join is sent.
        Thread.sleep(500);
        ByteBuffer buf = ByteBuffer.allocate(1000);
        join.encode(buf);
        buf.flip();
        bob.send(buf);
        NotifyUserJoinEXPDU members = null;
        // Polls up to 5 s per message until one has command -32224; earlier messages of other
        // commands are discarded.
        for (ByteBuffer msg; members == null && (msg = received.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (msg.order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort(0) == -32224) {
                members = new NotifyUserJoinEXPDU();
                members.decode(msg);
            }
        }
        assertEquals("Alice", members.AckInfoArray.get(0).NickName);

        // Alice sees Bob, and stays in the meeting past the 30 s keepalive watchdog
        run(40000, () -> false);
        assertTrue(texts(controller.get().getWindow().getDecorView()).contains("Bob"));
        assertTrue(meetingMgr.isMeetingLogined());
        assertEquals(uid, MeetingMgr.myUserID()); // not logged in again

        bob.disconnect();
        controller.destroy();
        server.stop();
    }

    // MainActivity started as the runners start it: the screen it hands on to, with the same extras, logging in not itself
    private static String handedOn(String... extras) {
        Intent intent = new Intent().putExtra("ServerIP", "127.0.0.1").putExtra("NickName", "Alice");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity start = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        assertTrue(start.isFinishing());
        assertNotSame(start, iMeetingApp.getInstance().m_pMainActivity);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals("Alice", next.getStringExtra("NickName"));
        return next.getComponent().getClassName();
    }

    @Test
    public void theStartHandsOnToTheScreenOfTheDeviceAndTheRole() {
        assertEquals(MainActivityTeacher.class.getName(), handedOn("listenType", "-2"));
        // Qualifiers stay for the rest of the test, so the order matters: the plain teacher case
        // runs before sw600dp, and the TV mode is set last.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals(MainActivityTeacherHD.class.getName(), handedOn("listenType", "-2"));
        assertEquals(MainActivityHD.class.getName(), handedOn("listenType", "-2", "CallType", "rcp"));
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals(MainActivityTVScreen.class.getName(), handedOn("listenType", "-2"));
    }

    @Test
    public void aWrongServerEndsInTheLoginFailure() throws Exception {
        ActivityController<MainActivity> controller = start("127.0.0.9", 4712);
        // An array so the lambda can keep the last screen text for the assertions after run
        // returns.
        final String[] screen = {""};
        run(60000, () -> (screen[0] = texts(controller.get().getWindow().getDecorView())).contains("登录失败"));
        assertTrue(screen[0].contains("登录失败"));
        assertFalse(MeetingMgr.getInstance().isMeetingLogined());
        controller.destroy();
    }
}
