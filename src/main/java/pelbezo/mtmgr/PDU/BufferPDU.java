package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * A raw stream under a command set with setCmd (desktop share). With m_Encode2 the PDU carries
 * its own command header. Without it the stream head, command and sender user id, is written by
 * Room.addForwardHead; decode then skips both.
 */
public class BufferPDU extends IPDU {
    public boolean m_Encode2 = true;
    public byte[] m_Stream = new byte[0];

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_DS;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (m_Encode2 && !BaseEncode(buf)) {
            return false;
        }
        buf.put(m_Stream);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        if (!m_Encode2) {
            buf.getInt();
        }
        m_Stream = new byte[buf.remaining()];
        buf.get(m_Stream);
        return true;
    }
}
