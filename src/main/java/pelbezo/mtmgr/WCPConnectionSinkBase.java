package pelbezo.mtmgr;

import pelbezo.wcp.IWCPConnectionSink;

/**
 * Base of the room's connection sinks: the connection type, the last connect reason and an
 * auto-reset event the connecting thread waits on.
 */
public abstract class WCPConnectionSinkBase implements IWCPConnectionSink {
	/**
	 * m_Reason after a wait that ran out.
	 */
	public static final int REASON_TIMEOUT = -1;

	public byte m_ConType;
	public int m_Reason = REASON_TIMEOUT;
	protected Room m_Room;
	protected MtMgrWorkThread m_RoomWorkThread;
	private boolean m_bEvent = false;

	public void setRoom(Room room) {
		m_Room = room;
	}

	public void setRoomThread(MtMgrWorkThread roomWorkThread) {
		m_RoomWorkThread = roomWorkThread;
	}

	protected synchronized void setEvent() {
		m_bEvent = true;
		notifyAll();
	}

	/**
	 * Waits up to ms for setEvent and resets the event. When the time runs out m_Reason becomes
	 * REASON_TIMEOUT, so a connect that never answered is not read as an earlier success.
	 */
	public synchronized void waitFor(int ms) {
		long end = System.currentTimeMillis() + ms;
		while (!m_bEvent) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				m_Reason = REASON_TIMEOUT;
				break;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				m_Reason = REASON_TIMEOUT;
				break;
			}
		}
		m_bEvent = false;
	}
}
