/*
 * Builds the join-meeting request for sending. The constructor fills defaults, callers set the
 * public fields and pack flags into dwMeetingAttrib through the bit setters, and encode writes the
 * shared header, then the fields in a fixed order, then the ExtraInfo list. dwMeetingAttrib is a
 * packed word: bit 0 is the permanent-meeting flag, bits 1–3 the packet pattern, bits 4–7 the
 * audio type, bits 8 and 9 the audio packet and channel types, bit 10 the mix type and bit 11 the
 * server type.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public class JoinMeetingPDU extends IPDU
{
    public int dwVersion;
    public int dwMeetingID;
    public int dwUserID;
    public String szNickName;
    public int dwProxyServerID;
    public long ullWebUserID;
    public int dwCompanyID;
    public short wUserRole;
    public int dwMeetingAttrib;
    public short wtimesId;
    /**
     * 客户端类型
     */
    public int dwClientType;

    /**
     * Extra entries keyed by the JOIN_EXTRAINFO_ codes. The TreeMap keeps keys sorted, so encode
     * writes them in ascending key order, and putting a key twice replaces the earlier value.
     */
    public Map<Byte, String> ExtraInfo;

    public JoinMeetingPDU()
    {
        dwVersion = getPDUVersion();
        dwMeetingID = 0;
        dwUserID = 0;
        szNickName = new String();
        dwProxyServerID = 0;
        ullWebUserID = 0;
        dwCompanyID = 0;
        wUserRole = 0;
        dwMeetingAttrib = 0;
        wtimesId = 0;
        // TYPE_MOS_ANDROID and TYPE_MD_PHONE are both zero, so this default of 0x01 has the same
        // bits as TYPE_DEVICE_MOBILE | TYPE_MOS_ANDROID | TYPE_MD_PHONE.
        dwClientType = JoinMeetingPDU.TYPE_DEVICE_MOBILE; //Android

        ExtraInfo = new TreeMap<Byte, String>();
    }

    /**
     * Touches bit 0 only and leaves the other attribute bits as they are. A null argument throws
     * when it is unboxed.
     */
    public void setPermanentMeeting(Boolean perMeeting) {
        if (perMeeting) {
            dwMeetingAttrib |= 0x1;
        }
        else
        {
            dwMeetingAttrib &= ~(0x1);
        }
    }

    /**
     * Reads bits 1–3, so the result is always 0–7. For example, an attribute of 0xA gives (0xA >>
     * 1) & 7 = 5.
     */
    public int getPacketPattern() {
        return ((dwMeetingAttrib >> 1) & 0x7);
    }

    public void setPacketPattern(int iPacketPattern)
    {
        // Bits 1–3 are cleared first, so a new pattern replaces the old one. For 5 this leaves 0xA.
        dwMeetingAttrib &= ~(0x7 << 1);
        dwMeetingAttrib |= ((iPacketPattern & 0x7) << 1);
    }

    public int getAudioType() {
        return ((dwMeetingAttrib >> 4) & 0x0f);
    }

    public void setAudioType(int iAudioType){
        // Bits 4–7 are cleared before the OR, and the input is masked to four bits. So
        // setAudioType(3) leaves 0x30 in that field, and an input of 0x13 stores 3.
        dwMeetingAttrib &= ~(0xf0);
        dwMeetingAttrib |= ((iAudioType & 0x0f) << 4);
    }

    /**
     * Takes six bits from bit 4 upward, so the result holds the audio type together with the
     * packet-type bit (8) and the channel-type bit (9). An attribute of 0x330 yields 0x33.
     */
    public int getAudioAttribute(){
        return ((dwMeetingAttrib >> 4) & 0x3f);
    }

    public void setAudioPacketType(int iType) {
        // Only the low bit of iType is OR-ed into bit 8. setAudioChannelType below does the same
        // for bit 9.
        dwMeetingAttrib |= ((iType & 0x1) << 8);
    }

    public void setAudioChannelType(int iType) {
        dwMeetingAttrib |= ((iType & 0x1) << 9);
    }

    public void setServerType(Boolean serverType) {
        // Bit 11. getServerType returns it as 0 or 1.
        if (serverType) {
            dwMeetingAttrib |= 0x1 << 11;
        }
        else {
            dwMeetingAttrib &= ~(0x1 << 11);
        }
    }

    public int getServerType() {
        return ((dwMeetingAttrib >> 11) & 0x1);
    }

    public void setAudioMixType(Boolean mixType) {
        // Bit 10. getAudioMixType returns it as 0 or 1.
        if (mixType) {
            dwMeetingAttrib |= 0x1 << 10;
        }
        else {
            dwMeetingAttrib &= ~(0x1 << 10);
        }
    }

    public int getAudioMixType() {
        return ((dwMeetingAttrib >> 10) & 0x1);
    }

    public int getMeetingAttrib() {
        return dwMeetingAttrib;
    }

    public void setMeetingAttrib(int dwMeetingAttrib) {
        this.dwMeetingAttrib = dwMeetingAttrib;
    }

    public void init()
    {
        // Selects the join-meeting command code in the inherited m_Cmd.
        m_Cmd = CMD_PDU_Value.CMD_JoinMeeting;
    }
    /**
     * Keys for ExtraInfo. Each one is written as a single byte in front of its string value.
     */
    public static final  byte JOIN_EXTRAINFO_SCHOOL             = 1;//学校
    public static final  byte JOIN_EXTRAINFO_CLASS              = 2;//班级
    public static final  byte JOIN_EXTRAINFO_PHONE              = 3;//电话
    public static final  byte JOIN_EXTRAINFO_USERIP             = 4;//User IP  String UTF8
    public static final  byte JOIN_EXTRAINFO_MAC_ADDR           = 5;
    public static final  byte JOIN_EXTRAINFO_CLIENTVER          = 18;//客户端版本号
    public static final  byte JOIN_EXTRAINFO_CLIENTVER2 = 19;//客户端版本号
    public static final  byte JOIN_EXTRAINFO_CLIENTLOCALIP      = 20;//客户端本地IP
    public static final  byte JOIN_EXTRAINFO_ALLOW_HLS        = 21;//客户端是否允许HLS
    public static final  byte JOIN_EXTRAINFO_EXPERIENCECLASS      = 22;//客户端体验课类型
    public static final  byte JOIN_EXTRAINFO_ROBOTUSERTYPE        = 23;

    public static final  byte JOIN_EXTRAINFO_MICHELPER_MAINWEBID = 24;
    public static final  byte JOIN_EXTRAINFO_H264_ONLY = 25; //值为1标识只解码H264

    //用户加入会议登录云平台成员角色恢复状态
    public static final byte JOIN_EXTRAINFO_NOTIFYWEBROLE      = 9;//String 通知云
    //主授课老师上台标识
    public static final byte JOIN_EXTRAINFO_TEACHER_UI         = 10;//String ON,OFF 默认OFF
    //协助老师上台标识
    public static final byte JOIN_EXTRAINFO_TEACHER_UI2        = 11;//String ON,OFF 默认OFF
    //支持远程连接小工具协议 ON,OFF 默认OFF
    public static final byte JOIN_EXTRAINFO_RSTOOL             = 12;//String
    public static final byte JOIN_EXTRAINFO_ISP_INFO           = 13;
    public static final byte JOIN_EXTRAINFO_STICK              = 14;
    public static final byte JOIN_EXTRAINFO_SKEY               = 15;
    public static final byte JOIN_EXTRAINFO_SECURE_RESULT      = 16;//自我验证结果
    public static final byte JOIN_EXTRAINFO_USERPORT			= 17;//客户端端口号 UINT16

    /**
     * The device codes (0x01, 0x02), the MD code (0x10) and the MOS code (0x0100) sit in separate
     * bit positions, so one value from each group can be OR-ed into dwClientType.
     */
    public static final int TYPE_DEVICE_MOBILE = 0x01;
    public static final int TYPE_DEVICE_PC = 0x02;
    public static final int TYPE_DEVICE_UNKNOWN = 0x00;

    public static final int TYPE_MOS_IOS = 0x0100;
    public static final int TYPE_MOS_ANDROID = 0x0000;

    public static final int TYPE_MD_PAD = 0x10;
    public static final int TYPE_MD_PHONE = 0x00;

    @Override
    public boolean encode(ByteBuffer buf)
    {
        // The shared header goes first. If BaseEncode fails, nothing of this PDU's own fields is
        // written.
        if(!BaseEncode(buf))
        {
            return false;
        }
        // The version is refreshed here, so any value assigned to dwVersion after construction is
        // not what gets sent.
        dwVersion = getPDUVersion();
        // Wire order: version, meeting ID, user ID, nickname string, proxy server ID, 8-byte web
        // user ID, company ID, 2-byte role, attribute word, 2-byte times ID, client type. A reader
        // must follow the same order.
        buf.putInt(dwVersion);
        buf.putInt(dwMeetingID);
        buf.putInt(dwUserID);
        WriteString(buf, szNickName);
        buf.putInt(dwProxyServerID);
        buf.putLong(ullWebUserID);
        buf.putInt(dwCompanyID);
        buf.putShort(wUserRole);
        buf.putInt(dwMeetingAttrib);
        buf.putShort(wtimesId);
        buf.putInt(dwClientType);
        // The entry count takes one byte. Each entry follows as its key byte and then its string.
        buf.put((byte)ExtraInfo.size());
        for(Map.Entry<Byte, String> iter: ExtraInfo.entrySet()) {
            buf.put(iter.getKey());
            WriteString(buf,iter.getValue());
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        return false;
    }
}
