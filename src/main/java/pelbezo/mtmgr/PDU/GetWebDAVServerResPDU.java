/*
 * Holds a single length-prefixed UTF-8 string after the command.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Login server answer to GetWebDAVServerPDU.
 */
public class GetWebDAVServerResPDU extends IPDU {
    /**
     * Never null after decode: an empty wire string gives "", and encode writes null as an empty
     * string.
     */
    public String strDataSvrInfo = "";

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_GETWEBDAVSERVERRES_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        WriteString(buf, strDataSvrInfo);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        strDataSvrInfo = ReadString(buf);
        return true;
    }
}
