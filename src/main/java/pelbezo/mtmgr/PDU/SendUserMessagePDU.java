/*
 * Carries a message to one user as nothing but a string-to-string map after the base part. The two
 * constants are key names a caller can put in PropMap.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * A message to one user; each PropMap key is a command.
 */
public class SendUserMessagePDU extends IPDU {
    public static final String CMDKICKOUT = "KICKOUT";
    public static final String CMDASSIST_RESPONSE = "ASSISTRESPONSE";

    /**
     * TreeMap keeps the keys in String order, so "ASSISTRESPONSE" iterates before "KICKOUT".
     */
    public Map<String, String> PropMap = new TreeMap<String, String>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_SendUserMessage;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        WriteMap(buf, PropMap, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        ReadMap(buf, PropMap, String.class, String.class);
        return true;
    }
}
