package standin;

import android.content.ContentValues;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.vpagent.PDU.HelperClient_PDU;
import pelbezo.vpagent.PDU.MultiCamera_PDU;
import pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_PDU;
import pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_RES_PDU;
import pelbezo.vpagent.VPAgentContentProvider;

/**
 * Stand-in for VPAgent, the local agent program (127.0.0.1:9997) that the helper (iVPVideo) and
 * camera (iCamera) connections of the meeting client log in to; it can't be had here. It speaks
 * the pelbezo.wcp wire (connection type 81, then 4-byte little-endian length framed PDUs):
 * answers WXB_LOGINTOVPAGENT_PDU with m_response 0 when the login carries a process id ("pid")
 * and 1 otherwise, answers each keepalive (HelperClient 1, MultiCamera 1 with its CameraID) with
 * a keepalive of its own, keeps everything else it receives in `received`, and sends commands
 * to the logged-in helper connection (`sendToHelper`, e.g. HelperClient -56 to add a camera).
 * Started with the app's context it also takes text commands on port + 9, one a line (see command).
 */
public class VPAgentServer {
    public static final int PORT = 9997;

    private final ServerSocket m_Socket;
    private final List<Socket> m_Peers = new ArrayList<Socket>();
    private volatile Socket m_Helper;
    private ServerSocket m_Commands;
    private Context m_Context;
    /** Logins ("ct" of each login with its answer) and every other PDU received, as decoded. */
    public final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

    private VPAgentServer(int port) throws IOException {
        m_Socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static VPAgentServer start(int port) throws IOException {
        return start(port, null);
    }

    /** With the app's context, whose content provider the agent sets, it takes commands on port + 9. */
    public static VPAgentServer start(int port, Context context) throws IOException {
        final VPAgentServer server = new VPAgentServer(port);
        if (context != null) {
            server.acceptCommands(new ServerSocket(port + 9, 50, InetAddress.getByName("127.0.0.1")), context);
        }
        startThread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket peer = server.m_Socket.accept();
                        synchronized (server.m_Peers) {
                            server.m_Peers.add(peer);
                        }
                        startThread(new Runnable() {
                            public void run() {
                                server.serve(peer);
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return server;
    }

    /**
     * One command:
     * - cameras key=value ...: sets the cameras' addresses as the agent does, through the app's
     *   VPAgentContentProvider (update /IPVCameraTable: "1".."3" addresses, "4" the camera type);
     * - send PDU field=value ...: a PDU of pelbezo.vpagent.PDU with the public fields given (as the meeting
     *   server's send) to the helper connection.
     */
    public void command(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("cameras")) {
            ContentValues values = new ContentValues();
            for (int i = 1; i < words.length; i++) {
                values.put(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
            }
            m_Context.getContentResolver().update(VPAgentContentProvider.IPVCameraTable.CONTENT_URI, values, null, null);
            System.out.println("VPAgentServer: cameras set " + values);
        } else if (words[0].equals("send")) {
            if (!sendToHelper(MeetingServer.pdu("pelbezo.vpagent.PDU", words))) {
                throw new IllegalStateException("no helper logged in");
            }
            System.out.println("VPAgentServer: sent " + line.substring(5));
        } else {
            throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    private void acceptCommands(final ServerSocket commands, Context context) {
        m_Commands = commands;
        m_Context = context;
        startThread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket peer = commands.accept();
                        MeetingServer.commands(new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8")),
                                new PrintWriter(peer.getOutputStream(), true), VPAgentServer.this::command);
                        peer.close();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        try {
            m_Socket.close();
            if (m_Commands != null) {
                m_Commands.close();
            }
            synchronized (m_Peers) {
                for (Socket peer : m_Peers) {
                    peer.close();
                }
            }
        } catch (IOException e) {
        }
    }

    public boolean sendToHelper(IPDU pdu) {
        Socket helper = m_Helper;
        return helper != null && send(helper, pdu);
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "VPAgentServer");
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean send(Socket peer, IPDU pdu) {
        ByteBuffer buf = ByteBuffer.allocate(8192);
        pdu.encode(buf);
        buf.flip();
        byte[] frame = new byte[buf.remaining() + 4];
        ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).putInt(buf.remaining());
        buf.get(frame, 4, frame.length - 4);
        try {
            synchronized (peer) {
                OutputStream out = peer.getOutputStream();
                out.write(frame);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void serve(Socket peer) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(peer.getInputStream()));
            if (in.readByte() != 81) {
                peer.close();
                return;
            }
            while (true) {
                byte[] msg = new byte[Integer.reverseBytes(in.readInt())];
                in.readFully(msg);
                onMessage(peer, ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN));
            }
        } catch (IOException e) {
            // closed by the client or by stop()
        } catch (RuntimeException e) {
            System.out.println("VPAgentServer: bad message: " + e);
        }
    }

    private void onMessage(Socket peer, ByteBuffer buf) {
        short cmd = buf.getShort(0);
        if (cmd == CMD_PDU_Value.CMD_WXB_LOGINTOVPAGENT) {
            WXB_LOGINTOVPAGENT_PDU login = new WXB_LOGINTOVPAGENT_PDU();
            login.decode(buf);
            WXB_LOGINTOVPAGENT_RES_PDU res = new WXB_LOGINTOVPAGENT_RES_PDU();
            String pid = login.m_Info.get("pid");
            res.m_response = pid != null && pid.matches("[1-9][0-9]*") ? 0 : 1;
            if (res.m_response == 0 && "iVPVideo".equals(login.m_Info.get("ct"))) {
                m_Helper = peer;
            }
            System.out.println("VPAgentServer: login " + login.m_Info + " answered " + res.m_response);
            received.add(login);
            send(peer, res);
        } else if (cmd == CMD_PDU_Value.CMD_HelperClient) {
            HelperClient_PDU pdu = new HelperClient_PDU();
            pdu.decode(buf);
            if (pdu.CommandID == 1) {
                HelperClient_PDU res = new HelperClient_PDU();
                res.CommandID = 1;
                send(peer, res);
            } else {
                received.add(pdu);
            }
        } else if (cmd == CMD_PDU_Value.CMD_MultiCamera) {
            MultiCamera_PDU pdu = new MultiCamera_PDU();
            pdu.decode(buf);
            if (pdu.CommandID == 1) {
                MultiCamera_PDU res = new MultiCamera_PDU();
                res.CommandID = 1;
                res.m_Info.put("CameraID", pdu.m_Info.get("CameraID"));
                send(peer, res);
            } else {
                received.add(pdu);
            }
        }
    }
}
