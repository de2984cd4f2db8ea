/*
 * Encodes a log-file message. The header is a command byte, a page index byte, a 2-byte page
 * total, a 2-byte transaction id, the source and target user ids, and an unsigned 2-byte count of
 * LogInfo entries. Each entry is an 8-byte time, a 4-byte size, a 1-byte directory and a
 * length-prefixed name. decode rebuilds the entries in that order and appends them to m_LogFile.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Log file exchange between two users. m_byCommandID 0 asks for the list, 1 answers one page of
 * it (m_byPDUIndex of m_wPduTotalNumber), 2 asks for the files to be zipped and uploaded.
 */
public class LogFilePDU extends IPDU {
    /**
     * One entry takes 15 bytes plus its UTF-8 name, so a name of "app.log" gives 22 bytes.
     */
    public static class LogInfo {
        public long lCreateTime;
        public int dwLogFileSize;
        public byte byLogFileDir;
        public String strLogFileName = "";
    }

    public byte m_byCommandID;
    /**
     * A signed byte, so page indexes above 127 read back negative.
     */
    public byte m_byPDUIndex;
    public short m_wPduTotalNumber;
    public short m_wTransactionID;
    public int m_dwSourceUserID;
    public int m_dwTargetUserID;
    public List<LogInfo> m_LogFile = new ArrayList<LogInfo>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_LogFile;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.put(m_byCommandID);
        buf.put(m_byPDUIndex);
        buf.putShort(m_wPduTotalNumber);
        buf.putShort(m_wTransactionID);
        buf.putInt(m_dwSourceUserID);
        buf.putInt(m_dwTargetUserID);
        buf.putShort((short) m_LogFile.size());
        for (LogInfo info : m_LogFile) {
            buf.putLong(info.lCreateTime);
            buf.putInt(info.dwLogFileSize);
            buf.put(info.byLogFileDir);
            WriteString(buf, info.strLogFileName);
        }
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        m_byCommandID = buf.get();
        m_byPDUIndex = buf.get();
        m_wPduTotalNumber = buf.getShort();
        m_wTransactionID = buf.getShort();
        m_dwSourceUserID = buf.getInt();
        m_dwTargetUserID = buf.getInt();
        // Read as unsigned, so up to 65535 entries; decode only appends, so a reused instance
        // keeps its earlier entries.
        int count = buf.getShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            LogInfo info = new LogInfo();
            info.lCreateTime = buf.getLong();
            info.dwLogFileSize = buf.getInt();
            info.byLogFileDir = buf.get();
            info.strLogFileName = ReadString(buf);
            m_LogFile.add(info);
        }
        return true;
    }
}
