package pelbezo.netobj;

import pelbezo.common.VPLog;

/**
 * The meeting's shared network objects (documents, tests, votes). Their data comes as bulk data
 * of channels 1/11; the object service is on the room server's address, port 9990.
 */
public class NetObjClientImpl implements INetObjClient {
    // a shared document object exists in the meeting
    public boolean m_bHaveDocObj = false;

    private NetObjSendData m_SendData = null;
    private String m_strServerAddr = "";
    private int m_nPort = 0;

    private static NetObjClientImpl _instance = null;

    public static synchronized NetObjClientImpl getInstance() {
        if (_instance == null) {
            _instance = new NetObjClientImpl();
        }
        return _instance;
    }

    public void setSendData(NetObjSendData sendData) {
        m_SendData = sendData;
    }

    public void init(int dwUserID, long ullWebUserID, int dwMeetingID, String strServerAddr, int nPort) {
        m_strServerAddr = strServerAddr;
        m_nPort = nPort;
        m_bHaveDocObj = false;
        VPLog.logI("NetObj user=%d web=%d meeting=%d server=%s:%d", dwUserID, ullWebUserID, dwMeetingID, strServerAddr, nPort);
    }

    public void recvData(byte[] data) {
        VPLog.log("NetObj data %d bytes from %s:%d", data.length, m_strServerAddr, m_nPort);
    }
}
