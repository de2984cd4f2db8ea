/*
 * Its body is one string, written with WriteString after what BaseEncode writes and read back with
 * ReadString; the field starts empty, not null.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * The assistant calls the presenter with a message.
 */
public class CallPresenterPDU extends IPDU {
    public String m_szAttentionMsg = "";

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Call_Presenter;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        WriteString(buf, m_szAttentionMsg);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        m_szAttentionMsg = ReadString(buf);
        return true;
    }
}
