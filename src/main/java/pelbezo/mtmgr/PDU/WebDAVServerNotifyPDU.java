/*
 * Carries a WebDAV server notice: a 16-bit type, the server id and a delay, ten bytes in all after
 * the base part. decode reads them back in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * A notice about WebDAV server m_dwServerID; m_dwDelayTime in seconds.
 */
public class WebDAVServerNotifyPDU extends IPDU {
    public short m_wType;
    public int m_dwServerID;
    /**
     * A signed int, so the delay can be at most 2147483647 seconds.
     */
    public int m_dwDelayTime;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_WEBDAVSERVER_NOTIFY_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putShort(m_wType);
        buf.putInt(m_dwServerID);
        buf.putInt(m_dwDelayTime);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        m_wType = buf.getShort();
        m_dwServerID = buf.getInt();
        m_dwDelayTime = buf.getInt();
        return true;
    }
}
