package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Puts bulk data together from its pieces ([short cmd][int sender][BULKCONTROLDATA][piece]).
 * The whole packet is the header with dwStartPos 0 followed by all the data.
 */
public class BulkDataReceiver {
    private BULKCONTROLDATA m_Header = null;
    private byte[] m_Data = null;
    private int m_nReceived = 0;
    private ByteBuffer m_WholePacket = null;

    public void pushSinglePacket(ByteBuffer pkt) {
        ByteBuffer buf = pkt.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        buf.position(buf.position() + 6);
        BULKCONTROLDATA header = new BULKCONTROLDATA();
        header.decode(buf);
        // a piece at 0 (or of another size) starts a new packet
        if (header.dwStartPos == 0 || m_Data == null || m_Data.length != header.dwTotalBytes) {
            m_Header = header;
            m_Data = new byte[Math.max(header.dwTotalBytes, 0)];
            m_nReceived = 0;
        }
        int len = Math.min(buf.remaining(), m_Data.length - header.dwStartPos);
        if (header.dwStartPos < 0 || len < 0) {
            return;
        }
        buf.get(m_Data, header.dwStartPos, len);
        m_nReceived += len;
        if (m_nReceived >= m_Data.length) {
            m_Header.dwStartPos = 0;
            ByteBuffer whole = ByteBuffer.allocate(12 + m_Data.length).order(ByteOrder.LITTLE_ENDIAN);
            whole.put(m_Header.encode());
            whole.put(m_Data);
            whole.flip();
            m_WholePacket = whole;
            m_Data = null;
        }
    }

    // the whole packet once its last piece came, then null again
    public ByteBuffer getWholePacket() {
        ByteBuffer whole = m_WholePacket;
        m_WholePacket = null;
        return whole;
    }
}
