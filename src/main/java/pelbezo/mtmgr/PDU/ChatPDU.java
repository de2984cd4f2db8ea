/*
 * After the base step, encodes a type byte, the property map, a short piece count and, for each
 * piece, its text and its own map; decode reads the same sequence and appends the pieces to
 * ChatList. Numeric properties are stored as strings and read through getNumber, which turns a
 * missing or non-numeric value into 0.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A chat message: public (MSG_TYPE_PUBLIC) or private, the sender's details in PropMap and the
 * pieces in ChatList.
 */
public class ChatPDU extends IPDU {
    public static final byte MSG_TYPE_PUBLIC = 1;

    // PropMap keys
    public static final String CHATINDEX = "CI";
    public static final String SENDERWEBID = "SW";
    public static final String SENDTOWEBID = "DW";
    public static final String SENDERNAME = "SN";
    public static final String SENDERROLE = "SR";
    public static final String DESTUSERNAME = "DN";
    public static final String GIFTMSG = "GM";
    public static final String GIFTMSG_V = "1";

    // ChatInfo.PropMap keys
    public static final String CONIMAGE = "IMG";
    public static final String CONEMOTION = "EMO";
    public static final String CONQUOTE = "QT";
    public static final String CONQUOTE_NICKNAME = "QN";
    public static final String CONQUOTE_CONTENT = "QC";
    public static final String CONVOICEMSG = "VM";
    public static final String CONVOICEMSGLEN = "VML";

    public byte bMessageType = MSG_TYPE_PUBLIC;
    public Map<String, String> PropMap = new TreeMap<String, String>();
    public List<ChatInfo> ChatList = new ArrayList<ChatInfo>();

    public int getChatIndex() {
        return (int) getNumber(CHATINDEX);
    }

    public long getSenderWebID() {
        return getNumber(SENDERWEBID);
    }

    public long getSendToWebID() {
        return getNumber(SENDTOWEBID);
    }

    public String getSenderName() {
        return PropMap.get(SENDERNAME);
    }

    /**
     * The sender's name followed by its role's name (PrivilegeMgr.getRoleName of the role number)
     * in brackets, when the message carries a role.
     */
    public String getSenderNameWithRole() {
        String name = getSenderName();
        String role = PropMap.get(SENDERROLE);
        // Without a name, null is returned; without a role, or with an empty one, just the name is
        // returned.
        if (name == null || role == null || role.isEmpty()) {
            return name;
        }
        // The role string is parsed with getNumber and cut to a short, so an unparsable role gives
        // getRoleName(0).
        return name + "(" + pelbezo.imeeting.PrivilegeMgr.getInstance().getRoleName((short) getNumber(SENDERROLE)) + ")";
    }

    private long getNumber(String key) {
        try {
            // Long.parseLong also throws NumberFormatException for null, so a missing key gives 0
            // as well; getChatIndex casts the long to int.
            return Long.parseLong(PropMap.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Chat_New;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.put(bMessageType);
        WriteMap(buf, PropMap, String.class, String.class);
        // The count is written as a short; decode reads it back unsigned.
        buf.putShort((short) ChatList.size());
        for (ChatInfo info : ChatList) {
            WriteString(buf, info.m_content);
            WriteMap(buf, info.PropMap, String.class, String.class);
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        bMessageType = buf.get();
        ReadMap(buf, PropMap, String.class, String.class);
        // Masking makes the count unsigned: a stored short of -1 becomes 65535 rather than a
        // negative count that would skip the loop.
        int count = buf.getShort() & 0xFFFF;
        // Pieces are appended, so decoding into a used object keeps its earlier pieces.
        for (int i = 0; i < count; i++) {
            ChatInfo info = new ChatInfo();
            info.m_content = ReadString(buf);
            ReadMap(buf, info.PropMap, String.class, String.class);
            ChatList.add(info);
        }
        return true;
    }
}
