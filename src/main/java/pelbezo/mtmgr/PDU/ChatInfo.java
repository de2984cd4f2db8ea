package pelbezo.mtmgr.PDU;

import java.util.Map;
import java.util.TreeMap;

/**
 * One piece of a chat message: its text and what kind it is (ChatPDU.CON* keys in PropMap).
 */
public class ChatInfo {
    public String m_content = "";
    public Map<String, String> PropMap = new TreeMap<String, String>();
}
