/*
 * Receives room events and passes them on. PDUs go to a Handler registered for their id, or else
 * to an IPDUReceiver; bulk data and user calls are posted to the main-thread handler. setRoom,
 * setSubUseBase and setMainThreadHandler must be called before events arrive, since onDisconnect
 * uses the room and the sub-user without null checks.
 */
package pelbezo.av;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.IRoomSink;

public class SubUserRoomSink implements IRoomSink {
	private Map<Short, IPDUReceiver> m_MapPDUReceiver = new TreeMap<Short, IPDUReceiver>();
	private Map<Short, Handler> m_MapPDUHandler = new TreeMap<Short, Handler>();
	public IRoom m_Room = null;
	private Handler m_MainThreadMsgHandler = null;
	private SubUserBase m_SubUserBase = null;

	@Override
	public void onDisconnect(byte nTrueSource, int Reason) {
		// Only source 49 triggers cleanup; the relogin flag on SubUserBase lets postRelogin be
		// issued only while the flag is 0.
		if (nTrueSource == 49) {
			VPLog.logW("DSRoomSink OnDisconnect " + nTrueSource);
			if (!m_Room.isConnCleaned()) {
				VPLog.logI("CleanConn");
				m_Room.cleanConn(nTrueSource);
			}
			if (nTrueSource == 49 && m_Room.isConnCleaned() && m_SubUserBase.m_bPostRelogin == 0) {
				m_SubUserBase.m_bPostRelogin = 1;
				VPLog.logI("PostRelogin");
				m_Room.postRelogin();
			}
		}
	}

	@Override
	public void onReceive(byte peer, ByteBuffer bb, short flag) {
		if (dispatchPDU(peer, bb, flag)) {
		} else if (dispatchPDU2(peer, bb, flag)) {
		}
		return;
	}

	@Override
	public void onReceiveBulkData(byte peer, ByteBuffer bb, short flag) {
		// Bulk data is dropped until setMainThreadHandler has been called; the buffer itself
		// travels as the message object.
		if (m_MainThreadMsgHandler == null) {
			return;
		}
		Message msg = m_MainThreadMsgHandler.obtainMessage(SubUserBase.MTM_RECV_BULKDATA, peer, flag, bb);
		m_MainThreadMsgHandler.sendMessage(msg);
		return;
	}

	public boolean setMainThreadHandler(Handler msgHander) {
		m_MainThreadMsgHandler = msgHander;
		return true;
	}

	/**
	 * A later registration for the same id replaces the earlier Handler.
	 */
	public boolean setPDUReceiver(short nPDUID, Handler pduHandler) {
		synchronized(m_MapPDUHandler){
			Handler h = m_MapPDUHandler.get(nPDUID);
			if (h != null) {
				m_MapPDUHandler.remove(nPDUID);
			}
			m_MapPDUHandler.put(nPDUID, pduHandler);
		}
		return true;
	}
	/**
	 * The lookup is synchronized but the send happens outside the lock; the message carries the
	 * PDU id as what, the peer as arg1 and the remaining byte count as arg2.
	 */
	public boolean dispatchPDU(byte peer, ByteBuffer bb, short flag) {
		Handler h;
		synchronized(m_MapPDUHandler){
			h = m_MapPDUHandler.get(flag);
			if (h == null) {
				return false;
			}
		}
		Message msg = h.obtainMessage(flag, peer, bb.remaining(), bb);
		h.sendMessage(msg);
		return true;
	}

	/**
	 * Fallback when no Handler matches; the receiver is called synchronously on the thread that
	 * delivered the data.
	 */
	public boolean dispatchPDU2(byte peer, ByteBuffer bb, short flag) {
		IPDUReceiver recevier;
		synchronized(m_MapPDUReceiver){
			recevier  = m_MapPDUReceiver.get(flag);
			if (recevier  == null) 
				return false;
		}			
		recevier.onReceivePDU(bb, peer);
		return true;			
	}
	public void setRoom(IRoom room) { m_Room = room; }
	public void setSubUseBase(SubUserBase sub) {m_SubUserBase = sub;}

	@Override
	public void onUserCall(int nCP, int dwID, Object OP) {

		if(m_MainThreadMsgHandler == null){
			return;
		}
		// nCP and dwID travel as arg1 and arg2, and OP as the message object.
		Message msg = m_MainThreadMsgHandler.obtainMessage(SubUserBase.MTM_USER_CALL, nCP, dwID, OP);
		m_MainThreadMsgHandler.sendMessage(msg);
		return;
	}
	@Override
	public void onRelogin() {
		if (m_SubUserBase != null)
			m_SubUserBase.onRelogin();		
	}

	@Override
	public void setMyUserID(int nUID) {
		if (m_SubUserBase != null)
			m_SubUserBase.setMyUserID(nUID);		
	}
}
