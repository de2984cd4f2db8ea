/*
 * Routes the room's callbacks to the managers. Each manager registers a Handler per command code
 * with setPDUReceiver from its startInital, and onReceive later posts every matching PDU to that
 * Handler. Bulk data and user calls go to the one main-thread handler instead. Only one connection
 * type's disconnect is acted on: its connection is cleaned and at most one relogin is posted.
 * setRoom must be called before any disconnect arrives, and setMainThreadHandler before bulk data
 * or user calls, or those are dropped.
 */
package pelbezo.imeeting;

import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.IRoomSink;

/**
 * Room sink of the main user. Incoming PDUs go to the Handler registered for their code; bulk
 * data and user calls go to MeetingMgr's main-thread handler as messages 2 and 3.
 */
public class RoomSink implements IRoomSink {
    /**
     * Locked on its own monitor for every put and get, so a registration and a lookup never
     * interleave on the TreeMap.
     */
    private final Map<Short, Handler> m_MapPDUHandler = new TreeMap<Short, Handler>();
    /**
     * Dereferenced without a check in onDisconnect.
     */
    private IRoom m_Room = null;
    /**
     * Null until setMainThreadHandler; while null, bulk data and user calls are discarded.
     */
    private Handler m_MainThreadMsgHandler = null;

    public void setRoom(IRoom room) {
        m_Room = room;
    }

    public boolean setMainThreadHandler(Handler handler) {
        m_MainThreadMsgHandler = handler;
        return true;
    }

    // registering a code again replaces its handler
    public boolean setPDUReceiver(short nPDUID, Handler pduHandler) {
        synchronized (m_MapPDUHandler) {
            m_MapPDUHandler.put(nPDUID, pduHandler);
        }
        return true;
    }

    @Override
    public void setMyUserID(int nUID) {
        MeetingMgr.getInstance().setMyUserID(nUID);
    }

    @Override
    public void onReceive(byte nConnType, ByteBuffer data, short nCmd) {
        Handler h;
        synchronized (m_MapPDUHandler) {
            h = m_MapPDUHandler.get(nCmd);
        }
        // A code nobody registered is dropped silently.
        if (h == null) {
            return;
        }
        // what is the command code, arg1 the connection type, arg2 the bytes left and obj the
        // buffer itself. The send happens outside the lock.
        h.sendMessage(h.obtainMessage(nCmd, nConnType, data.remaining(), data));
    }

    @Override
    public void onReceiveBulkData(byte nConnType, ByteBuffer data, short nCmd) {
        if (m_MainThreadMsgHandler != null) {
            // arg1 is the connection type, arg2 the command code and obj the buffer.
            m_MainThreadMsgHandler.sendMessage(m_MainThreadMsgHandler.obtainMessage(MeetingMgr.MTM_RECV_BULKDATA, nConnType, nCmd, data));
        }
    }

    @Override
    public void onUserCall(int nCP, int dwID, Object OP) {
        if (m_MainThreadMsgHandler != null) {
            m_MainThreadMsgHandler.sendMessage(m_MainThreadMsgHandler.obtainMessage(MeetingMgr.MTM_USER_CALL, nCP, dwID, OP));
        }
    }

    // only the command connection's loss leads to a relogin, posted once
    @Override
    public void onDisconnect(byte nConnType, int Reason) {
        if (nConnType != 49) {
            return;
        }
        VPLog.logW("RoomSink onDisconnect %d reason=%d", nConnType, Reason);
        // isConnCleaned is read again after cleanConn, so a relogin is posted only if the room
        // then reports itself cleaned.
        if (!m_Room.isConnCleaned()) {
            m_Room.cleanConn(nConnType);
        }
        MeetingMgr meetingMgr = MeetingMgr.getInstance();
        // m_bPostRelogin is set to 1 before posting, so later disconnects post nothing while it
        // stays 1.
        if (m_Room.isConnCleaned() && meetingMgr.isMeetingLogined() && meetingMgr.m_bPostRelogin == 0) {
            meetingMgr.m_bPostRelogin = 1;
            m_Room.postRelogin();
        }
    }

    @Override
    public void onRelogin() {
        MeetingMgr.getInstance().onRelogin();
    }
}
