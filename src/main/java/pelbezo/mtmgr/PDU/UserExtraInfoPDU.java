/*
 * Exchanges string key/value data about users. The layout is a 2-byte type (one of the UEIT_
 * codes), a map of PDU-level pairs, then a list of users, each with an int ID, an 8-byte web user
 * ID and its own string map. encode and decode share this layout: each map and the user list are
 * preceded by a one-byte count, and strings go through WriteString and ReadString.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class UserExtraInfoPDU extends IPDU{
    //PDU信息Key
    public static final String UserExtInfo_SECONDUSERNAME = "SUN";
    public static final int UEIT_SetSecondName = 1;//设置SUN值
    public static final int UEIT_SubscribSecondName =2;//订阅其他用户的SUN值
    public static final int UEIT_NotifySecondName=3;

    public short m_wType;
    public Map<String, String> m_PDUInfo;
    /**
     * One user's entry. StrInfoMap is a TreeMap, so its pairs are encoded in sorted key order.
     */
    public static class UserExtInfo{
        public int dwUserID;
        public long ullWebUserID;
        public Map<String, String> StrInfoMap;
        public UserExtInfo() {
            dwUserID = 0;
            ullWebUserID = 0;
            StrInfoMap = new TreeMap<String,  String>();
        }
    }
    public ArrayList<UserExtInfo> m_UserInfo;
    public UserExtraInfoPDU()
    {
        m_PDUInfo = new TreeMap<String,  String> () ;
        m_UserInfo = new ArrayList<UserExtInfo> () ;
    }


    @Override
    public void init() {
        m_Cmd= CMD_PDU_Value.CMD_USEREXTRAINFO_PDU;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if(!BaseEncode(buf)){
            return false;
        }

        buf.putShort(m_wType);
        // The pair count goes out as one byte. The pairs follow in sorted key order, key before
        // value, which is how decode reads each key and its value back.
        buf.put((byte)m_PDUInfo.size());
        for(Map.Entry<String,String> iter: m_PDUInfo.entrySet()) {
            WriteString(buf,iter.getKey());
            WriteString(buf,iter.getValue());
        }
        buf.put((byte)m_UserInfo.size());
        // Each user is written as an int ID, a long web ID, a one-byte pair count, then the pairs.
        for(int i =0;i<m_UserInfo.size();i++){
            buf.putInt(m_UserInfo.get(i).dwUserID);
            buf.putLong(m_UserInfo.get(i).ullWebUserID);
            buf.put((byte)(m_UserInfo.get(i).StrInfoMap.size()));
            for(Map.Entry<String,String> iter: m_UserInfo.get(i).StrInfoMap.entrySet()) {
                WriteString(buf,iter.getKey());
                WriteString(buf,iter.getValue());
            }
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if(!BaseDecode(buf)){
            return false;
        }

        m_wType = buf.getShort();
        // Cleared first, so only the pairs and users from this buffer remain. Counts are unsigned.
        m_PDUInfo.clear();
        int kvNum = buf.get() & 0xFF;
        for(int i=0;i<kvNum;i++)
        {
            String key = ReadString(buf);
            String value = ReadString(buf);
            m_PDUInfo.put(key,value);
        }
        m_UserInfo.clear();
        int userNum = buf.get() & 0xFF;
        for(int i=0;i<userNum;i++)
        {
            UserExtInfo user = new UserExtInfo();
            user.dwUserID = buf.getInt();
            user.ullWebUserID = buf.getLong();
            // The per-user pair count is also read unsigned, 0–255, and a fresh UserExtInfo
            // collects each user's pairs.
            int ukNum = buf.get() & 0xFF;
            for(int j=0;j<ukNum;j++)
            {
                String k = ReadString(buf);
                String v = ReadString(buf);
                user.StrInfoMap.put(k,v);
            }
            m_UserInfo.add(user);
        }

        return true;
    }
}
