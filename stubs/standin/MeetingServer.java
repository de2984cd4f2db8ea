package standin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ControlInfo;
import pelbezo.mtmgr.PDU.GetServerInfoPDU;
import pelbezo.mtmgr.PDU.GetServerInfoResPDU;
import pelbezo.mtmgr.PDU.ChatPDU;
import pelbezo.mtmgr.PDU.GetWebDAVServerResPDU;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.KeepAliveDataPDU;
import pelbezo.mtmgr.PDU.MeetingControlCommandPDU;
import pelbezo.mtmgr.PDU.MeetingControlInfoPDU;
import pelbezo.mtmgr.PDU.NOTIFYKeepAliveDataPDU;
import pelbezo.mtmgr.PDU.NotifyJoinMeetingPUD;
import pelbezo.mtmgr.PDU.NotifyLeaveMeetingPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinEXPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoPDU;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;
import pelbezo.mtmgr.PDU.ReplyNamingResPDU;
import pelbezo.mtmgr.PDU.UserAckInfo;
import pelbezo.mtmgr.PDU.UserStatusInfo;

/**
 * Stand-in for the meeting's login server and room (proxy) server, which can't be had here. It
 * speaks the wire of pelbezo.wcp (one connection-type byte, then 4-byte little-endian length
 * framed messages) with the project's own PDU classes, on 127.0.0.1:
 * - login server (connection type 65): answers GetServerInfoPDU with this room server's address
 *   and GetWebDAVServerPDU with its WebDAV stand-in (WebDAVServer);
 * - room server (type 49): joins users with ids of its own counting (join answer, the members
 *   already there, then everyone's notice of the new user), answers keepalives, keeps and passes
 *   on user status and sync objects, tells the others of a leave, and relays what clients address
 *   to each other (forward head -31487, bulk data -31743, desktop share -31742 as -31741), chat
 *   messages (to all, or by web id; numbered) and roll calls (see onReplyNaming);
 * - audio/video (52/53): relays media to the other connections of the same type and echoes the
 *   22-byte probes; a sender's first packet and every 250th are logged.
 * It is told what to send by text commands (see command), in-process or one a line on its command
 * port (login port + 9) and on main's stdin. What it does is printed and kept in log.
 * Start: MeetingServer.start(loginPort, roomPort) in-process, or main [loginPort [roomPort]].
 */
public class MeetingServer {
    /** Date version told to joining clients (join extra info 4). */
    static final String DATE_VERSION = "20220113";
    static final String ASK_PARAMS = "50,3,15";
    static final int PROXY_ID = 1;

    private final ServerSocket m_LoginSocket;
    private final ServerSocket m_RoomSocket;
    private final ServerSocket m_CommandSocket;
    /** The lines printed, oldest first. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    // media packets relayed, by kind and sender
    private final Map<String, Integer> m_MediaCounts = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
    private int m_nJoinResult = 0;
    private int m_nKeepAliveResult = 0;
    private final List<Peer> m_Peers = new ArrayList<Peer>();
    private boolean m_bStopped;
    private final Map<Integer, Map<String, ControlInfo>> m_SyncObjects = new HashMap<Integer, Map<String, ControlInfo>>();
    private int m_nLastUserID = 0;
    private int m_nLastChatIndex = 0;
    /** The meeting's WebDAV server (chat pictures), named in the login server's answers. */
    public final WebDAVServer m_WebDAV;
    /** Who started each meeting's roll call: the answers go to them. */
    private final Map<Integer, Peer> m_NamingRequesters = new HashMap<Integer, Peer>();

    /** One connection; user fields are set once it joined. */
    private static class Peer {
        final Socket socket;
        byte type;
        short clientStatus = -1;
        UserAckInfo user;
        int meetingID;
        boolean joined;

        Peer(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(ByteBuffer msg) {
            try {
                OutputStream out = socket.getOutputStream();
                byte[] frame = new byte[msg.remaining() + 4];
                ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).putInt(msg.remaining());
                msg.duplicate().get(frame, 4, msg.remaining());
                out.write(frame);
            } catch (IOException e) {
                close();
            }
        }

        void send(IPDU pdu) {
            ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
            pdu.encode(buf);
            buf.flip();
            send(buf);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** JoinMeetingPDU read back, in the order JoinMeetingPDU.encode writes it. */
    static class JoinRequest extends JoinMeetingPDU {
        @Override
        public boolean decode(ByteBuffer buf) {
            if (!BaseDecode(buf)) {
                return false;
            }
            dwVersion = buf.getInt();
            dwMeetingID = buf.getInt();
            dwUserID = buf.getInt();
            szNickName = ReadString(buf);
            dwProxyServerID = buf.getInt();
            ullWebUserID = buf.getLong();
            dwCompanyID = buf.getInt();
            wUserRole = buf.getShort();
            dwMeetingAttrib = buf.getInt();
            wtimesId = buf.getShort();
            dwClientType = buf.getInt();
            int count = buf.get();
            for (int i = 0; i < count; i++) {
                byte key = buf.get();
                ExtraInfo.put(key, ReadString(buf));
            }
            return true;
        }
    }

    private MeetingServer(int loginPort, int roomPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        m_LoginSocket = new ServerSocket(loginPort, 50, local);
        m_RoomSocket = new ServerSocket(roomPort, 50, local);
        m_CommandSocket = new ServerSocket(loginPort == 0 ? 0 : loginPort + 9, 50, local);
        m_WebDAV = new WebDAVServer();
    }

    /**
     * Starts both servers on 127.0.0.1; port 0 picks a free one.
     */
    public static MeetingServer start(int loginPort, int roomPort) throws IOException {
        MeetingServer server = new MeetingServer(loginPort, roomPort);
        server.accept(server.m_LoginSocket);
        server.accept(server.m_RoomSocket);
        server.accept(server.m_CommandSocket);
        return server;
    }

    public int getLoginPort() {
        return m_LoginSocket.getLocalPort();
    }

    public int getRoomPort() {
        return m_RoomSocket.getLocalPort();
    }

    public void stop() {
        try {
            m_LoginSocket.close();
            m_RoomSocket.close();
            m_CommandSocket.close();
            m_WebDAV.stop();
        } catch (IOException e) {
        }
        synchronized (this) {
            m_bStopped = true;
            for (Peer peer : m_Peers) {
                peer.close();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int loginPort = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
        int roomPort = args.length > 1 ? Integer.parseInt(args[1]) : 7001;
        MeetingServer server = start(loginPort, roomPort);
        System.out.println("MeetingServer: login server 127.0.0.1:" + loginPort + ", room server 127.0.0.1:" + roomPort
                + ", commands 127.0.0.1:" + server.m_CommandSocket.getLocalPort() + " and stdin");
        commands(new BufferedReader(new InputStreamReader(System.in)), new PrintWriter(System.out, true), server::command);
        Thread.currentThread().join();
    }

    private void log(String line) {
        log.add(line);
        System.out.println("MeetingServer: " + line);
    }

    /**
     * One command:
     * - send PDU [to=userID] [field=value ...]: a PDU of pelbezo.mtmgr.PDU (class name, or a command
     *   code for a PDU with no body) with the public fields given (maps as key:value,key:value; a list
     *   gets an element, its fields given as a map's, each time it is named; values URL-encoded, + for
     *   a space), sent to that user or to every joined user;
     * - keepalive RESULT: later keepalives are answered with this dwResult (12 is a failing one);
     * - join RESULT: later joins are answered with this dwResult, 0 joins;
     * - drop userID: closes that user's room connection.
     */
    public synchronized void command(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("keepalive")) {
            m_nKeepAliveResult = Integer.parseInt(words[1]);
        } else if (words[0].equals("join")) {
            m_nJoinResult = Integer.parseInt(words[1]);
        } else if (words[0].equals("drop")) {
            for (Peer peer : membersOf(-1)) {
                if (peer.user.UserID == Integer.parseInt(words[1])) {
                    peer.close();
                }
            }
        } else if (words[0].equals("send")) {
            ByteBuffer msg = ByteBuffer.allocate(64 * 1024).order(ByteOrder.LITTLE_ENDIAN);
            int to = 0;
            for (String word : words) {
                to = word.startsWith("to=") ? Integer.parseInt(word.substring(3)) : to;
            }
            if (words[1].matches("-?\\d+")) {
                msg.putShort(Short.parseShort(words[1]));
            } else {
                IPDU pdu = pdu("pelbezo.mtmgr.PDU", words);
                if (pdu instanceof ChatPDU) {
                    numberChat((ChatPDU) pdu);
                }
                pdu.encode(msg);
            }
            msg.flip();
            for (Peer member : membersOf(-1)) {
                if (to == 0 || member.user.UserID == to) {
                    member.send(msg);
                    log("sent " + words[1] + " to user " + member.user.UserID);
                }
            }
        } else {
            throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    /**
     * The PDU of class words[1] in the package pkg with the public fields words[2..] (field=value; maps as
     * key:value,key:value; a list gets an element, its fields given as a map's, each time it is named; values
     * URL-encoded, + for a space; to= is the caller's).
     */
    static IPDU pdu(String pkg, String[] words) throws Exception {
        IPDU pdu = (IPDU) Class.forName(pkg + "." + words[1]).newInstance();
        for (int i = 2; i < words.length; i++) {
            String name = words[i].substring(0, words[i].indexOf('='));
            String value = java.net.URLDecoder.decode(words[i].substring(name.length() + 1), "UTF-8");
            if (name.equals("to")) {
                continue;
            }
            Field field = pdu.getClass().getField(name);
            if (Map.class.isAssignableFrom(field.getType())) {
                Class<?> keyType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                @SuppressWarnings("unchecked")
                Map<Object, Object> map = (Map<Object, Object>) field.get(pdu);
                for (String pair : value.split(",")) {
                    int colon = pair.indexOf(':');
                    map.put(valueOf(keyType, pair.substring(0, colon)), pair.substring(colon + 1));
                }
            } else if (List.class.isAssignableFrom(field.getType())) {
                // a list: one element each time the field is named, its public fields given as a map's
                Class<?> type = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                Object element = type.newInstance();
                for (String pair : value.split(",")) {
                    Field member = type.getField(pair.substring(0, pair.indexOf(':')));
                    member.set(element, valueOf(member.getType(), pair.substring(pair.indexOf(':') + 1)));
                }
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) field.get(pdu);
                list.add(element);
            } else {
                field.set(pdu, valueOf(field.getType(), value));
            }
        }
        return pdu;
    }

    // the room numbers the chat messages it sends (CHATINDEX), one count for all; a number given stays
    private synchronized void numberChat(ChatPDU pdu) {
        if (!pdu.PropMap.containsKey(ChatPDU.CHATINDEX)) {
            pdu.PropMap.put(ChatPDU.CHATINDEX, String.valueOf(++m_nLastChatIndex));
        }
        log("chat " + pdu.getChatIndex() + " from " + pdu.getSenderName());
    }

    private static Object valueOf(Class<?> type, String s) {
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(s);
        } else if (type == short.class) {
            return Short.valueOf(s);
        } else if (type == int.class) {
            return Integer.valueOf(s);
        } else if (type == long.class) {
            return Long.valueOf(s);
        }
        return s;
    }

    /** What takes text commands: this server, the VPAgent stand-in. */
    interface Commands {
        void command(String line) throws Exception;
    }

    // one command a line, each answered "ok" or with its error
    static void commands(BufferedReader in, PrintWriter out, Commands target) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            try {
                target.command(line);
                out.println("ok");
            } catch (Exception e) {
                out.println("error: " + e);
            }
        }
    }

    private void accept(final ServerSocket serverSocket) {
        startThread("MeetingServer-" + serverSocket.getLocalPort(), new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Peer peer = new Peer(serverSocket.accept());
                        if (serverSocket == m_CommandSocket) {
                            startThread("MeetingServer-commands", new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        commands(new BufferedReader(new InputStreamReader(peer.socket.getInputStream(), "UTF-8")),
                                                new PrintWriter(peer.socket.getOutputStream(), true), MeetingServer.this::command);
                                    } catch (IOException e) {
                                    }
                                    peer.close();
                                }
                            });
                            continue;
                        }
                        synchronized (MeetingServer.this) {
                            if (m_bStopped) {
                                peer.close();
                                return;
                            }
                            m_Peers.add(peer);
                        }
                        startThread("MeetingServer-peer", new Runnable() {
                            @Override
                            public void run() {
                                serve(peer);
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    private static void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Peer peer) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(peer.socket.getInputStream()));
            peer.type = in.readByte();
            while (true) {
                byte[] msg = new byte[Integer.reverseBytes(in.readInt())];
                in.readFully(msg);
                ByteBuffer buf = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
                if (peer.type == 65) {
                    onLoginMessage(peer, buf);
                } else if (peer.type == 49) {
                    onRoomMessage(peer, buf);
                } else {
                    onAVMessage(peer, buf);
                }
            }
        } catch (IOException e) {
            // closed by the client or by stop()
        } catch (RuntimeException e) {
            System.out.println("MeetingServer: bad message from type " + peer.type + ": " + e);
        }
        peer.close();
        onClosed(peer);
    }

    private void onLoginMessage(Peer peer, ByteBuffer buf) {
        short cmd = buf.getShort(0);
        if (cmd == CMD_PDU_Value.CMD_GETSERVERINFOEX2_PDU) {
            GetServerInfoPDU req = new GetServerInfoPDU();
            req.decode(buf);
            GetServerInfoResPDU res = new GetServerInfoResPDU();
            // a client that failed with this room server asks for another one: there is none
            if (!req.m_vProxyID.contains(PROXY_ID)) {
                byte[] ip = m_RoomSocket.getInetAddress().getAddress();
                res.svrip = (ip[0] & 0xFF) | (ip[1] & 0xFF) << 8 | (ip[2] & 0xFF) << 16 | (ip[3] & 0xFF) << 24;
                for (int i = 0; i < 3; i++) {
                    res.svrport[i] = (short) getRoomPort();
                }
                res.proxyid = PROXY_ID;
                res.NetDiskParam = m_WebDAV.getNetDiskParam();
            }
            peer.send(res);
        } else if (cmd == CMD_PDU_Value.CMD_GETWEBDAVSERVER_PDU) {
            log("asked for a WebDAV server");
            GetWebDAVServerResPDU res = new GetWebDAVServerResPDU();
            res.strDataSvrInfo = m_WebDAV.getNetDiskParam();
            peer.send(res);
        }
    }

    private synchronized void onRoomMessage(Peer peer, ByteBuffer buf) {
        short cmd = buf.getShort(0);
        if (cmd == CMD_PDU_Value.CMD_JoinMeeting) {
            JoinRequest req = new JoinRequest();
            if (req.decode(buf) && peer.user == null) {
                join(peer, req);
            }
            return;
        }
        if (peer.user == null) {
            return;
        }
        switch (cmd) {
            case CMD_PDU_Value.CMD_KeepAliveData: {
                KeepAliveDataPDU req = new KeepAliveDataPDU();
                req.decode(buf);
                if (req.wClientStatus != peer.clientStatus) {
                    peer.clientStatus = req.wClientStatus;
                    log("user " + peer.user.UserID + " client status 0x" + Integer.toHexString(req.wClientStatus & 0xFFFF));
                }
                NOTIFYKeepAliveDataPDU res = new NOTIFYKeepAliveDataPDU();
                res.dwUserID = peer.user.UserID;
                res.dwResult = m_nKeepAliveResult;
                peer.send(res);
                break;
            }
            case CMD_PDU_Value.CMD_Notify_UserStatusInfo: {
                NotifyUserStatusInfoPDU pdu = new NotifyUserStatusInfoPDU();
                pdu.decode(buf);
                UserStatusInfo info = pdu.UserStatusInfoData;
                log("user " + peer.user.UserID + " sets user " + info.TargetUserID + "'s status 0x" + Integer.toHexString(info.UserStatus)
                        + " (mask 0x" + Integer.toHexString(info.UserStatusMask) + ")");
                for (Peer member : membersOf(peer.meetingID)) {
                    if (member.user.UserID == info.TargetUserID) {
                        member.user.Status = (member.user.Status & ~info.UserStatusMask) | (info.UserStatus & info.UserStatusMask);
                    }
                    member.send(pdu);
                }
                break;
            }
            case CMD_PDU_Value.CMD_Notify_SyncObjectByCMD:
                onSyncObject(peer, buf);
                break;
            case CMD_PDU_Value.CMD_Notify_SyncControlByCMD: {
                MeetingControlCommandPDU pdu = new MeetingControlCommandPDU();
                pdu.decode(buf);
                buf.position(0);
                relay(peer, pdu.dwToUserID, buf);
                break;
            }
            case CMD_PDU_Value.CMD_ForwardMessage: {
                // [cmd][flag][source][target], then the PDU for the target (0: everyone else)
                int target = buf.getInt(7);
                log("user " + peer.user.UserID + " forwards " + buf.getShort(11) + " to " + target);
                buf.position(11);
                relay(peer, target, buf.slice());
                break;
            }
            case CMD_PDU_Value.CMD_SendBulkData:
                if (buf.getInt(10) == 0) {
                    log("user " + peer.user.UserID + " bulk data on channel " + buf.getInt(6) + ": " + buf.getInt(14) + " bytes, pieces of " + (buf.remaining() - 18));
                }
                relay(peer, 0, buf);
                break;
            case CMD_PDU_Value.CMD_Chat_New: {
                // public to everyone else, private to the addressee (by web id), numbered
                ChatPDU pdu = new ChatPDU();
                pdu.decode(buf.duplicate());
                numberChat(pdu);
                for (Peer member : membersOf(peer.meetingID)) {
                    if (member != peer && (pdu.bMessageType == ChatPDU.MSG_TYPE_PUBLIC || member.user.WebUserID == pdu.getSendToWebID())) {
                        member.send(pdu);
                    }
                }
                break;
            }
            case CMD_PDU_Value.CMD_RequestNaming:
                m_NamingRequesters.put(peer.meetingID, peer);
                relay(peer, 0, buf);
                break;
            case CMD_PDU_Value.CMD_RequestEndNaming:
                relay(peer, 0, buf);
                break;
            case CMD_PDU_Value.CMD_ReplyNaming:
                onReplyNaming(peer, buf);
                break;
            case CMD_PDU_Value.CMD_DS:
                buf.putShort(0, CMD_PDU_Value.CMD_Notify_DS);
                relay(peer, 0, buf);
                break;
            default:
                log("user " + peer.user.UserID + " sent " + cmd + " (" + buf.remaining() + " bytes)");
                break;
        }
    }

    private void join(Peer peer, JoinRequest req) {
        if (m_nJoinResult != 0) {
            NotifyJoinMeetingPUD res = new NotifyJoinMeetingPUD();
            res.dwResult = m_nJoinResult;
            peer.send(res);
            log("refused " + req.szNickName + " with " + m_nJoinResult);
            return;
        }
        peer.user = new UserAckInfo();
        peer.user.UserID = ++m_nLastUserID;
        peer.user.WebUserID = req.ullWebUserID;
        peer.user.NickName = req.szNickName;
        peer.user.UserRole = req.wUserRole;
        peer.meetingID = req.dwMeetingID;

        NotifyJoinMeetingPUD res = new NotifyJoinMeetingPUD();
        res.dwUserID = peer.user.UserID;
        res.dwMeetingID = req.dwMeetingID;
        res.dwServerTime = (int) (System.currentTimeMillis() / 1000);
        res.ExtInfo.put((byte) 4, DATE_VERSION);
        res.ExtInfo.put((byte) 6, ASK_PARAMS);
        res.ExtInfo.put((byte) 7, String.valueOf(req.dwVersion));
        peer.send(res);

        NotifyUserJoinEXPDU others = new NotifyUserJoinEXPDU();
        for (Peer member : membersOf(peer.meetingID)) {
            others.AckInfoArray.add(member.user);
        }
        if (!others.AckInfoArray.isEmpty()) {
            peer.send(others);
        }
        peer.joined = true;
        NotifyUserJoinPDU notice = new NotifyUserJoinPDU();
        notice.AckInfo = peer.user;
        for (Peer member : membersOf(peer.meetingID)) {
            member.send(notice);
        }
        log("user " + peer.user.UserID + " (" + peer.user.NickName + ") joined meeting " + peer.meetingID);
    }

    /**
     * dwCommand 1 gets every sync object of the meeting (as 3, one chunk, dwFromUser 0). 2 and 6
     * set whole objects, 4 only their user data; each goes on to the others as the next command
     * (3, 7, 5) from the setter.
     */
    private void onSyncObject(Peer peer, ByteBuffer buf) {
        MeetingControlInfoPDU req = new MeetingControlInfoPDU();
        req.decode(buf);
        Map<String, ControlInfo> objects = m_SyncObjects.get(peer.meetingID);
        if (objects == null) {
            objects = new LinkedHashMap<String, ControlInfo>();
            m_SyncObjects.put(peer.meetingID, objects);
        }
        MeetingControlInfoPDU res = new MeetingControlInfoPDU();
        res.dwCommand = req.dwCommand == 1 ? 3 : req.dwCommand + 1;
        res.dwTimeStamp = (int) (System.currentTimeMillis() / 1000);
        if (req.dwCommand == 1) {
            res.SyncList.addAll(objects.values());
        } else if (req.dwCommand == 2 || req.dwCommand == 4 || req.dwCommand == 6) {
            for (ControlInfo info : req.SyncList) {
                ControlInfo stored = objects.get(info.Name);
                if (req.dwCommand == 4 && stored != null) {
                    stored.dwUserData1 = info.dwUserData1;
                    stored.dwUserData2 = info.dwUserData2;
                } else {
                    objects.put(info.Name, info);
                }
            }
            res.dwFromUser = peer.user.UserID;
            res.SyncList.addAll(req.SyncList);
        } else {
            return;
        }
        res.dwTotal = res.SyncList.size();
        res.dwCurrentNum = res.SyncList.size();
        if (req.dwCommand == 1) {
            peer.send(res);
            return;
        }
        for (Peer member : membersOf(peer.meetingID)) {
            if (member != peer) {
                member.send(res);
            }
        }
    }

    /**
     * A roll call answer goes to whoever started the roll call. One in time (bTime >= 0) is
     * checked: its slide track (MemInfoMap 2: uid, web id, flag, count, then count points of tick,
     * x, y) must hold the answerer's id and move right; the answerer is told the result.
     */
    private void onReplyNaming(Peer peer, ByteBuffer buf) {
        ReplyNamingPDU pdu = new ReplyNamingPDU();
        pdu.decode(buf.duplicate());
        Peer requester = m_NamingRequesters.get(peer.meetingID);
        if (requester != null && requester.joined) {
            requester.send(buf);
        }
        if (pdu.bTime < 0) {
            return;
        }
        byte[] track = pdu.MemInfoMap.get((byte) 2);
        boolean ok = false;
        if (track != null && track.length >= 20) {
            ByteBuffer t = ByteBuffer.wrap(track).order(ByteOrder.LITTLE_ENDIAN);
            int count = t.getInt(16);
            ok = t.getInt(0) == peer.user.UserID && count >= 2 && track.length >= 20 + count * 12
                    && t.getInt(20 + (count - 1) * 12 + 4) > t.getInt(20 + 4);
        }
        ReplyNamingResPDU res = new ReplyNamingResPDU();
        res.dwUserID = peer.user.UserID;
        res.bResult = (byte) (ok ? 1 : 0);
        log("ReplyNamingPDU of user " + peer.user.UserID + ": " + (ok ? "signed in" : "retry"));
        peer.send(res);
    }

    /** To target, or to every other member of the sender's meeting when target is 0. */
    private void relay(Peer sender, int target, ByteBuffer msg) {
        for (Peer member : membersOf(sender.meetingID)) {
            if (member != sender && (target == 0 || member.user.UserID == target)) {
                member.send(msg);
            }
        }
    }

    // -1: every meeting's
    private List<Peer> membersOf(int meetingID) {
        List<Peer> members = new ArrayList<Peer>();
        for (Peer member : m_Peers) {
            if (member.joined && (member.meetingID == meetingID || meetingID == -1)) {
                members.add(member);
            }
        }
        return members;
    }

    private void onAVMessage(Peer peer, ByteBuffer buf) {
        if (buf.remaining() == 22) {
            peer.send(buf);
            return;
        }
        List<Peer> peers;
        synchronized (this) {
            peers = new ArrayList<Peer>(m_Peers);
        }
        int relayed = 0;
        for (Peer other : peers) {
            if (other != peer && other.type == peer.type) {
                other.send(buf);
                relayed++;
            }
        }
        // the sender at 8; logged at its first packet and every 250th
        String sender = (peer.type == 52 ? "audio" : "video") + " of user " + buf.getInt(8);
        int count = m_MediaCounts.merge(sender, 1, Integer::sum);
        if (count == 1 || count % 250 == 0) {
            log("relays " + sender + ": packet " + count + " to " + relayed + " user(s)");
        }
    }

    private synchronized void onClosed(Peer peer) {
        m_Peers.remove(peer);
        if (!peer.joined) {
            return;
        }
        List<Peer> members = membersOf(peer.meetingID);
        NotifyLeaveMeetingPDU notice = new NotifyLeaveMeetingPDU();
        notice.dwUserID = peer.user.UserID;
        notice.dwTotalCount = members.size();
        for (Peer member : members) {
            member.send(notice);
        }
        log("user " + peer.user.UserID + " left meeting " + peer.meetingID);
    }
}
