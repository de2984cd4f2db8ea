package pelbezo.mtmgr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import pelbezo.common.VPLog;
import pelbezo.mtmgr.PDU.KeepAliveDataPDU;

/**
 * The room's work thread. Messages: 2 the join is complete (in the meeting: audio and video
 * connect and the keepalive starts), 5 a connection was lost (arg1 its type, arg2 the reason),
 * 101 log in again (runs the blocking relogin here). While in the meeting it checks the audio
 * and video connections every second and sends the keepalive with the client status every
 * KEEPALIVE_TICKS seconds.
 */
public class MtMgrWorkThread {
    static final int KEEPALIVE_TICKS = 10;

    private Room m_Room;
    private Handler m_Handler;
    private short m_wClientStatus = 0;
    private int m_nTicks = 0;

    private final Runnable m_Tick = new Runnable() {
        @Override
        public void run() {
            if (m_Room.m_RoomState != IRoom.RoomState.RS_IN_MEETING) {
                return;
            }
            if (m_nTicks++ % KEEPALIVE_TICKS == 0) {
                KeepAliveDataPDU pdu = new KeepAliveDataPDU();
                pdu.dwUserID = m_Room.m_dwUserID;
                pdu.wClientStatus = m_wClientStatus;
                m_Room.sendPDU2(pdu);
            }
            m_Room.avConnCheck();
            m_Handler.postDelayed(this, 1000);
        }
    };

    public void init(Room room) {
        m_Room = room;
        HandlerThread thread = new HandlerThread("MtMgrWorkThread");
        thread.setDaemon(true);
        thread.start();
        m_Handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg.what, msg.arg1, msg.arg2);
            }
        };
    }

    public void postMessage(int what, int arg1, int arg2, Object obj) {
        m_Handler.sendMessage(m_Handler.obtainMessage(what, arg1, arg2, obj));
    }

    public void setClientStatus(short wClientStatus) {
        m_wClientStatus = wClientStatus;
    }

    private void onMessage(int what, int arg1, int arg2) {
        switch (what) {
            case 2:
                m_Room.m_RoomState = IRoom.RoomState.RS_IN_MEETING;
                m_Handler.removeCallbacks(m_Tick);
                m_nTicks = 0;
                m_Tick.run();
                break;
            case 5:
                VPLog.logW("connection %d lost, reason %d", arg1, arg2);
                if (arg1 == 49) {
                    if (m_Room.m_RoomSink != null) {
                        m_Room.m_RoomSink.onDisconnect((byte) 49, arg2);
                    }
                } else if (m_Room.m_RoomState == IRoom.RoomState.RS_IN_MEETING) {
                    // the sinks forget their last data time, so avConnCheck would not notice
                    if (arg1 == 52) {
                        m_Room.connectAudio();
                    } else if (arg1 == 53) {
                        m_Room.connectVideo();
                    }
                }
                break;
            case 101:
                m_Room.m_RoomState = IRoom.RoomState.RS_LOGIN_ING;
                m_Handler.removeCallbacks(m_Tick);
                if (m_Room.m_RoomSink != null) {
                    m_Room.m_RoomSink.onRelogin();
                }
                break;
        }
    }
}
