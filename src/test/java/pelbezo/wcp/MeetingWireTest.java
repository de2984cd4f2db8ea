/*
 * Drives real WCP client connections against a local MeetingServer that is started before each
 * test and stopped after it, and checks the events a recording sink collects. The first test runs
 * the login exchange, a GetServerInfo request and its answer, then uses the returned address and
 * port to open a second connection and join the meeting. It expects a join notice first, then the
 * user's own join notification. The second test checks that a refused connect gives a nonzero
 * connect reason and that stopping the server gives a disconnect event. Every wait is bounded by
 * the sink's five-second poll, so a missing event fails an assertion instead of hanging.
 */
package pelbezo.wcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pelbezo.mtmgr.PDU.GetServerInfoPDU;
import pelbezo.mtmgr.PDU.GetServerInfoResPDU;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.NotifyJoinMeetingPUD;
import pelbezo.mtmgr.PDU.NotifyUserJoinPDU;
import standin.MeetingServer;

/**
 * The client's wire against the stand-in meeting server: login server, then room server.
 */
public class MeetingWireTest {
    private MeetingServer m_Server;

    /** Records what the connection reports: the connect reason, then each message. */
    static class Sink implements IWCPConnectionSink {
        /**
         * Holds Integer connect reasons, the string "disconnect" and ByteBuffer messages in
         * arrival order. The tests cast each entry by its position, so they depend on the order of
         * the callbacks. The blocking queue lets the test thread wait for callbacks that may
         * arrive on another thread.
         */
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

        public void onConnect(IWCPConnection Sender, int Reason) {
            events.add(Reason);
        }

        public void onDisconnect(IWCPConnection Sender, int Reason) {
            events.add("disconnect");
        }

        public void onReceive(IWCPConnection Sender, ByteBuffer data) {
            events.add(data);
        }

        /**
         * Returns null after five seconds without an event, so an assertion such as
         * assertEquals(0, next()) fails rather than blocking forever.
         */
        Object next() throws InterruptedException {
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() throws Exception {
        m_Server = MeetingServer.start(0, 0);
    }

    @After
    public void tearDown() {
        m_Server.stop();
    }

    private static void send(IWCPConnection conn, IPDU pdu) {
        // Encodes into a fixed 1000-byte buffer, so any PDU sent this way must fit in it.
        ByteBuffer buf = ByteBuffer.allocate(1000);
        pdu.encode(buf);
        // Flipping sets the limit to the encoded length and the position to 0, so send sees only
        // the written bytes.
        buf.flip();
        conn.send(buf);
    }

    @Test
    public void logsInAndJoinsTheRoomServerItIsGiven() throws Exception {
        Sink sink = new Sink();
        IWCPConnection login = WCP.createWCPConnection();
        login.setSink(sink);
        login.connect("127.0.0.1", m_Server.getLoginPort(), (byte) 65);
        // The connect outcome arrives through onConnect, and a reason of 0 means the connection
        // succeeded.
        assertEquals(0, sink.next());
        GetServerInfoPDU ask = new GetServerInfoPDU();
        ask.dwMeetingID = 1001;
        ask.ullWebUserID = 5000000001L;
        send(login, ask);
        GetServerInfoResPDU res = new GetServerInfoResPDU();
        assertTrue(res.decode((ByteBuffer) sink.next()));
        assertEquals(0, res.response);
        assertNotEquals(0, res.proxyid);
        assertEquals(0x0100007F, res.svrip); // 127.0.0.1, first octet in the low byte
        // svrport holds a short, so ports above 32767 read as negative; masking restores the
        // unsigned value, for example -15536 & 0xFFFF = 50000.
        assertEquals(m_Server.getRoomPort(), res.svrport[0] & 0xFFFF);
        login.disconnect();

        // the room server, reached the way Room does: int address, short port
        Sink roomSink = new Sink();
        IWCPConnection room = WCP.createWCPConnection();
        room.setSink(roomSink);
        // Uses the int-address, short-port overload with the raw values from the reply, so the
        // byte order of svrip must match what connect expects.
        room.connect(res.svrip, res.svrport[0], (byte) 49);
        assertEquals(0, roomSink.next());
        JoinMeetingPDU join = new JoinMeetingPDU();
        join.dwMeetingID = 1001;
        join.szNickName = "张老师";
        join.ullWebUserID = 5000000001L;
        join.ExtraInfo.put((byte) 20, room.getOpt(256));
        send(room, join);
        NotifyJoinMeetingPUD joined = new NotifyJoinMeetingPUD();
        assertTrue(joined.decode((ByteBuffer) roomSink.next()));
        assertEquals(0, joined.dwResult);
        assertNotEquals(0, joined.dwUserID);
        // The join reply must echo the client's PDU version as a decimal string under ExtInfo key
        // 7.
        assertEquals(String.valueOf(IPDU.getPDUVersion()), joined.ExtInfo.get((byte) 7));
        // After the join reply, the server announces the joining user to itself, with the same
        // user id, nickname and web user id.
        NotifyUserJoinPDU self = new NotifyUserJoinPDU();
        assertTrue(self.decode((ByteBuffer) roomSink.next()));
        assertEquals(joined.dwUserID, self.AckInfo.UserID);
        assertEquals("张老师", self.AckInfo.NickName);
        assertEquals(5000000001L, self.AckInfo.WebUserID);
        assertNotEquals("0", room.getOpt(259));
        room.disconnect();
    }

    @Test
    public void reportsAFailedConnectAndARemoteClose() throws Exception {
        // Binding to port 0 and then closing the socket yields a port that is very likely free, so
        // the connect below is refused; this can race if another process takes that port in
        // between.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Sink sink = new Sink();
        IWCPConnection conn = WCP.createWCPConnection();
        conn.setSink(sink);
        conn.connect("127.0.0.1", port, (byte) 65);
        // A failed connect is also reported through onConnect, but with a nonzero reason.
        assertNotEquals(0, sink.next());

        Sink roomSink = new Sink();
        IWCPConnection room = WCP.createWCPConnection();
        room.setSink(roomSink);
        room.connect("127.0.0.1", m_Server.getRoomPort(), (byte) 49);
        assertEquals(0, roomSink.next());
        // Stopping the server closes the room connection from the far end. tearDown calls stop
        // again afterwards, so a second stop must do no harm.
        m_Server.stop();
        assertEquals("disconnect", roomSink.next());
    }
}
