/*
 * Flattens a status report into one fixed sequence: two user ids, the server address and type, and
 * the RTT. Next come the nested CPUInfo fields written inline, seven 2-byte disk, memory and
 * traffic counters, six UTF-8 strings and two trailing ints. decode reads exactly that sequence
 * into the existing cpu_info object. Encode and decode have to change together, or every later
 * field shifts.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Answer to GetUserInfoPDU: the user's server, CPU, disk and memory (GB/MB), traffic, OS and
 * identity. Usages are percent, 127 when unknown.
 */
public class GetUserInfoResPDU extends IPDU {
    /**
     * Has no wire form of its own; the outer encode and decode write its three strings, then a
     * byte, a 2-byte frequency and two usage bytes.
     */
    public static class CPUInfo {
        public String VendorIdentifier = "";
        public String Identifier = "";
        public String ProcessorNameString = "";
        public byte ProcesserNum;
        public short Frequency;
        /**
         * Java bytes are signed, so percent values 0 to 100 and the 127 marker all fit without
         * masking.
         */
        public byte TotalUsage;
        public byte VPUsage;
    }

    public int QueryUserID;
    public int UserID;
    public String ServerIP = "";
    public int ServerType;
    public short RTT;
    public CPUInfo cpu_info = new CPUInfo();
    /**
     * Each of these seven counters is read as a signed 2-byte value; values above 32767 come back
     * negative unless masked with 0xFFFF.
     */
    public short wDiskTotal;
    public short wDiskUsed;
    public short wMemTotal;
    public short wMemUsed;
    public short wMemVPUsed;
    public short wInFlux;
    public short wOutFlux;
    public String OSDisplayString = "";
    public String strName = "";
    public String strSchool = "";
    public String strClass = "";
    public String strPhone = "";
    public String strVPVER = "";
    /**
     * Both of these travel as plain 4-byte ints at the end of the PDU.
     */
    public int fCapFreq;
    public int fPlayFreq;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_GetUserComputerStatues;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if (!BaseEncode(buf)) {
            return false;
        }
        buf.putInt(QueryUserID);
        buf.putInt(UserID);
        WriteString(buf, ServerIP);
        buf.putInt(ServerType);
        buf.putShort(RTT);
        // The CPU fields go inline with no length or count, so the reader must know their exact
        // order.
        WriteString(buf, cpu_info.VendorIdentifier);
        WriteString(buf, cpu_info.Identifier);
        WriteString(buf, cpu_info.ProcessorNameString);
        buf.put(cpu_info.ProcesserNum);
        buf.putShort(cpu_info.Frequency);
        buf.put(cpu_info.TotalUsage);
        buf.put(cpu_info.VPUsage);
        buf.putShort(wDiskTotal);
        buf.putShort(wDiskUsed);
        buf.putShort(wMemTotal);
        buf.putShort(wMemUsed);
        buf.putShort(wMemVPUsed);
        buf.putShort(wInFlux);
        buf.putShort(wOutFlux);
        WriteString(buf, OSDisplayString);
        WriteString(buf, strName);
        WriteString(buf, strSchool);
        WriteString(buf, strClass);
        WriteString(buf, strPhone);
        WriteString(buf, strVPVER);
        buf.putInt(fCapFreq);
        buf.putInt(fPlayFreq);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if (!BaseDecode(buf)) {
            return false;
        }
        QueryUserID = buf.getInt();
        UserID = buf.getInt();
        ServerIP = ReadString(buf);
        ServerType = buf.getInt();
        RTT = buf.getShort();
        cpu_info.VendorIdentifier = ReadString(buf);
        cpu_info.Identifier = ReadString(buf);
        cpu_info.ProcessorNameString = ReadString(buf);
        cpu_info.ProcesserNum = buf.get();
        cpu_info.Frequency = buf.getShort();
        cpu_info.TotalUsage = buf.get();
        cpu_info.VPUsage = buf.get();
        wDiskTotal = buf.getShort();
        wDiskUsed = buf.getShort();
        wMemTotal = buf.getShort();
        wMemUsed = buf.getShort();
        wMemVPUsed = buf.getShort();
        wInFlux = buf.getShort();
        wOutFlux = buf.getShort();
        OSDisplayString = ReadString(buf);
        strName = ReadString(buf);
        strSchool = ReadString(buf);
        strClass = ReadString(buf);
        strPhone = ReadString(buf);
        strVPVER = ReadString(buf);
        fCapFreq = buf.getInt();
        fPlayFreq = buf.getInt();
        return true;
    }
}
