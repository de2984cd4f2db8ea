package pelbezo.mtmgr.PDU;

/**
 * One named sync object of the meeting.
 */
public class ControlInfo {
    public String Name = "";
    public long dwUserData1;
    public long dwUserData2;
    public String StringData = "";
}
