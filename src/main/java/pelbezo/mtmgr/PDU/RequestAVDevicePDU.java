/*
 * Carries an audio/video device request between two users as four ints after the shared header:
 * target user, source user, request type and a request parameter. encode and decode use the same
 * field order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RequestAVDevicePDU extends IPDU{
    public int ReqTargetUserID;
    public int ReqSourceUserID;
    public int RequestType;
    public int RequestUserParam;
    public RequestAVDevicePDU() {
        ReqTargetUserID = 0;
        ReqSourceUserID= 0;
        RequestType= 0;
        RequestUserParam= 0;
    }

    @Override
    public void init() {
        // Selects the device-request notify command code in the inherited m_Cmd.
        m_Cmd = CMD_PDU_Value.CMD_Notify_RequestAVDevice;

    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if(!BaseEncode(buf))
        {
            return false;
        }
        buf.putInt(ReqTargetUserID);
        buf.putInt(ReqSourceUserID);
        buf.putInt(RequestType);
        buf.putInt(RequestUserParam);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        // If the header cannot be read, decode returns false before touching any field.
        if(!BaseDecode(buf))
        {
            return false;
        }
        ReqTargetUserID = buf.getInt();
        ReqSourceUserID= buf.getInt();
        RequestType= buf.getInt();
        RequestUserParam= buf.getInt();
        return true;
    }
}
