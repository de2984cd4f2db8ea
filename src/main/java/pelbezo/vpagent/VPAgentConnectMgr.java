/*
 * Keeps two local socket connections to a VP agent on the loopback interface, one tagged helper
 * and one tagged camera. It logs each one in and recycles it when its keepalive goes stale. init
 * starts a dedicated looper thread whose one-second timer drives checkConnKeepalive, so
 * connecting, login and teardown all run on that one thread. Incoming data goes to a main-thread
 * Handler set through setMainThreadHandler and refreshes the matching keepalive stamp, while
 * sendToVPAgent writes only through a connection that has logged in.
 */
package pelbezo.vpagent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_PDU;
import pelbezo.wcp.IWCPConnection;
import pelbezo.wcp.IWCPConnectionSink;
import pelbezo.wcp.WCP;

public class VPAgentConnectMgr implements Runnable {
    /**
     * Singleton created eagerly; callers must run init once before any timer checks begin.
     */
    private static VPAgentConnectMgr _instance = new VPAgentConnectMgr();
    private IWCPConnection m_pHelperConn = null;
    private boolean m_bHelperLogin = false;
    /**
     * Each sink carries the connect result and login response for its connection and is reused on
     * every reconnect attempt.
     */
    private VPAgentWCPConnectionSink m_HelperConnSink = new VPAgentWCPConnectionSink();
    /**
     * Millisecond stamps from VPUtils.timeGetTime of the last login or received data; 0 means
     * never set and forces a reconnect on the next check.
     */
    private int m_dwHelperConKeepAlive = 0;
    private int m_dwCameraConKeepalive = 0;
    private IWCPConnection m_pCameraConn = null;
    private boolean m_bCameraLogin = false;
    private VPAgentWCPConnectionSink m_CameraConnSink = new VPAgentWCPConnectionSink();
    private static final String VPAGENT_SERVER_ADDR = "127.0.0.1";
    private static final int VPAGENT_LISTEN_PORT = 9997;
    private Handler m_MainThreadMsgHandler = null;
    private boolean m_bThreadCreated = false;
    static private final int VPAGENT_CONN_MSG = 1;
    static private final int CONN_MSG_CAMERA = 2;
    private Handler m_TimerHandle = null;
    private Timer m_timer = null;
    private TimerTask m_task1Sec = null;
    static private final int CHECKCONNTIME = 1000;

    public static VPAgentConnectMgr getInstance() {
        return _instance;
    }

    /**
     * The sink flags are set before the thread starts, so the first check already sees them.
     */
    public void init() {
        m_HelperConnSink.m_bHelper = true;
        m_CameraConnSink.m_bHelper = false;
        Thread thread = new Thread(this);
        thread.start();
        thread.setName("VPAgentConnectMgr");
        // Blocks the caller until run has built the looper, timer and handler; the while loop
        // guards against a wakeup before the flag is set. An interrupt ends the wait early,
        // possibly before the thread is ready.
        synchronized (this) {
            try {
                while (!m_bThreadCreated) {
                    wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        // Looper.prepare must come before new Handler so the handler binds to this thread's queue
        // rather than the caller's.
        Looper.prepare();
        m_timer = new Timer();
        // The first check runs synchronously here, before the handler exists, so connections are
        // tried without waiting a second.
        checkConnKeepalive();
        m_TimerHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                checkConnKeepalive();
            }
        };
        // The Timer thread only posts a message; the check itself runs on this looper thread,
        // keeping all connection state changes on one thread.
        m_task1Sec = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = CHECKCONNTIME;
                m_TimerHandle.sendMessage(msg);
            }
        };
        // First tick after 1000 ms, then every 1000 ms; m_TimerHandle is assigned above, so the
        // task never sees it null.
        m_timer.schedule(m_task1Sec, 1000, 1000);
        synchronized (this) {
            m_bThreadCreated = true;
            notify();
        }
        // Dispatches timer messages until the looper quits; the notify above has already released
        // init.
        Looper.loop();
    }

    private void checkConnKeepalive() {
        // While this flag is off, both connections are closed and their stamps cleared, so turning
        // it back on reconnects at once.
        if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
            // Stale means more than 120000 ms without login or data. A stamp of 10000 at time
            // 131000 gives 121000, so the old connection is dropped and a new login attempted.
            if (m_dwHelperConKeepAlive == 0 || (VPUtils.timeGetTime() - m_dwHelperConKeepAlive) > (120 * 1000)) {
                m_bHelperLogin = false;
                if (m_pHelperConn != null) {
                    m_pHelperConn.disconnect();
                    m_pHelperConn = null;
                }
                connectToVPAgent(true);
            }
            if (m_dwCameraConKeepalive == 0 || (VPUtils.timeGetTime() - m_dwCameraConKeepalive) > (120 * 1000)) {
                m_bCameraLogin = false;
                if (m_pCameraConn != null) {
                    m_pCameraConn.disconnect();
                    m_pCameraConn = null;
                }
                connectToVPAgent(false);
            }
        } else {
            if (m_pHelperConn != null) {
                m_bHelperLogin = false;
                m_dwHelperConKeepAlive = 0;
                m_pHelperConn.disconnect();
                m_pHelperConn = null;
            }
            if (m_pCameraConn != null) {
                m_bCameraLogin = false;
                m_dwCameraConKeepalive = 0;
                m_pCameraConn.disconnect();
                m_pCameraConn = null;
            }
        }
    }

    private IWCPConnection createConnection(IWCPConnectionSink sink) {
        IWCPConnection connection = WCP.createWCPConnection();
        connection.setSink(sink);
        return connection;
    }

    /**
     * Blocking: it waits up to 5 s for the connect result and another 5 s for the login reply,
     * both on the looper thread, so timer ticks queue behind it. Returns true only when the
     * reply's m_response is 0. On success the connection, login flag and stamp are stored and
     * VPAgentMeetingMgr is told.
     */
    private boolean connectToVPAgent(boolean bHelper) {
        // With no agent process ID yet, no login can be built, so nothing is attempted and the
        // next tick retries.
        if (VPAgentMeetingMgr.getInstance().m_nProcessID == 0) {
            return false;
        }
        VPAgentWCPConnectionSink pSink = bHelper ? m_HelperConnSink : m_CameraConnSink;
        IWCPConnection pConn = createConnection(pSink);
        if (null == pConn) {
            return false;
        }
        pConn.connect(VPAGENT_SERVER_ADDR, VPAGENT_LISTEN_PORT, (byte) 81);
        pSink.waitFor(1000 * 5);
        // A nonzero reason from the sink means the connect failed; the connection is dropped and
        // the stamp is left unchanged, so the next tick retries.
        if (pSink.m_Reason != 0) {
            VPLog.logW("VPAgent Connect Failed Reason=%d", pSink.m_Reason);
            if (pConn != null) {
                pConn.disconnect();
            }
            return false;
        }
        WXB_LOGINTOVPAGENT_PDU pLoginReq = new WXB_LOGINTOVPAGENT_PDU();
        pLoginReq.m_dwVersion = pelbezo.mtmgr.PDU.IPDU.getPDUVersion();
        String szWebUserID = MeetingMgr.getInstance().getStartParam("WebUserID");
        // The WebUserID start parameter must parse as a decimal long, otherwise Long.valueOf
        // throws NumberFormatException out of this check.
        pLoginReq.m_ullWebUserID = Long.valueOf(szWebUserID);
        String szType = bHelper ? "iVPVideo" : "iCamera";
        pLoginReq.m_Info.put("ct", szType);
        final int nID = VPAgentMeetingMgr.getInstance().m_nProcessID;
        pLoginReq.m_Info.put("pid", String.valueOf(nID));
        boolean bRet = false;
        sendPDU(pConn, pLoginReq);
        VPLog.log("ConnectToVPAgent begin wait login pdu bHelper=%s", String.valueOf(bHelper));
        pSink.waitFor(1000 * 5);
        VPLog.log("ConnectToVPAgent end wait login pdu");
        // With no reply within the wait, m_ResPDU stays null and the connection is closed without
        // being stored.
        if (null == pSink.m_ResPDU) {
            //If there is no response, close it.
            VPLog.logW("VP_ERR_RES_TIME_OUT_LOGINSERVER");
            pConn.disconnect();
            return false;
        }
        if (pSink.m_ResPDU.m_response == 0) {
            bRet = true;
            if (bHelper) {
                m_pHelperConn = pConn;
                m_bHelperLogin = true;
                m_dwHelperConKeepAlive = VPUtils.timeGetTime();
            } else {
                m_pCameraConn = pConn;
                m_bCameraLogin = true;
                m_dwCameraConKeepalive = VPUtils.timeGetTime();
            }
            VPAgentMeetingMgr.getInstance().onLoginOK(bHelper);
        } else {
            bRet = false;
            pConn.disconnect();
        }
        VPLog.log("VPAgent Connect Sucess bHelper=%s pRes->m_response=%d", String.valueOf(bHelper), pSink.m_ResPDU.m_response);
        return bRet;
    }

    /**
     * Encodes into a fresh 2000-byte buffer; flip sets the limit to the encoded length and the
     * position to 0, so send reads only the written bytes. A null connection makes this a silent
     * no-op.
     */
    public void sendPDU(IWCPConnection pConn, IPDU pdu) {
        if (null != pConn) {
            ByteBuffer buffer = ByteBuffer.allocate(2000);
            pdu.encode(buffer);
            ((Buffer) buffer).flip();
            pConn.send(buffer);
        }
    }

    /**
     * When the chosen connection is missing or not logged in, the PDU is logged as not ready and
     * dropped through sendPDU's null check.
     */
    public void sendToVPAgent(boolean bHelper, IPDU pdu) {
        IWCPConnection pTargetConn = null;
        if (bHelper) {
            pTargetConn = m_pHelperConn;
            if (pTargetConn == null || !m_bHelperLogin) {
                String szTmp = String.format("m_pHelperConn=" + m_pHelperConn);
                VPLog.log("HelperConn not Ready m_bHelperLogin=%b %s", m_bHelperLogin, szTmp);
                pTargetConn = null;
            }
        } else {
            pTargetConn = m_pCameraConn;
            if (pTargetConn == null || !m_bCameraLogin) {
                String szTmp = String.format("m_pCameraConn=" + m_pCameraConn);
                VPLog.log("CameraConn not Ready m_bCameraLogin=%b %s", m_bCameraLogin, szTmp);
                pTargetConn = null;
            }
        }
        sendPDU(pTargetConn, pdu);
    }

    public boolean setMainThreadHandler(Handler pHandler) {
        m_MainThreadMsgHandler = pHandler;
        return true;
    }

    /**
     * Without a main-thread handler the data is dropped and the keepalive stamp is not refreshed,
     * so the connection is recycled after 120 s.
     */
    public void onReceiveVPAgentConnMsg(boolean bHelper, IWCPConnection pConn, ByteBuffer pParam) {
        if (null == m_MainThreadMsgHandler) {
            return;
        }
        int wParam = 0;
        if (bHelper) {
            wParam = VPAGENT_CONN_MSG;
        } else {
            wParam = 0;
        }
        // arg1 tells the receiver where the data came from: 1 (VPAGENT_CONN_MSG) for helper, 0 for
        // camera; the buffer travels as obj.
        Message msg = m_MainThreadMsgHandler.obtainMessage(MeetingMgr.MTM_VPAGENT_DATA, wParam, 0, pParam);
        m_MainThreadMsgHandler.sendMessage(msg);
        // Any received data counts as liveness for the connection it came on.
        if (bHelper) {
            m_dwHelperConKeepAlive = VPUtils.timeGetTime();
        } else {
            m_dwCameraConKeepalive = VPUtils.timeGetTime();
        }
    }
}
