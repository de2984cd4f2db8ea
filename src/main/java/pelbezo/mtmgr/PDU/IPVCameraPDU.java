/*
 * Camera control PDU. init sets the command code to CMD_IPVCamera. encode and decode handle the
 * same layout after the IPDU base header: a one-byte CommandID, two int user IDs, and a
 * string-to-string map handled by WriteMap and ReadMap. decode must stay in step with encode field
 * by field, or every later field is read from the wrong offset.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class IPVCameraPDU extends IPDU {
    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_IPVCamera;
    }

    public static final int IPVCID_SearchIPCamera = 0;
    public static final int IPVCID_StartIPCamera = 1;
    public static final int IPVCID_StopIPCamera = 2;
    public static final int IPVCID_GetIPCameraRtspUrl = 3;
    public static final int IPVCID_GetIPCameraConfigInfo = 4;
    public static final int IPVCID_SetIPCameraConfigInfo = 5;
    public static final int IPVCID_GetIPCameraStatusInfo = 6;
    public static final int IPVCID_IPCameraList = 7;
    public static final int IPVCID_IPCameraRtspUrl = 8;
    public static final int IPVCID_IPCameraConfigInfo = 9;
    public static final int IPVCID_IPCameraStatusInfo = 10;

    public static final String IPVCAMERA_PARAM_USERNAME = "UN";
    public static final String IPVCAMERA_PARAM_USERPASSWORD = "UP";
    public static final String IPVCAMERA_PARAM_USETCP = "UT";
    public static final String IPVCAMERA_PARAM_RTSPURL = "RU";
    public static final String IPVCAMERA_PARAM_USEAUDIO = "UA";
    public static final String IPVCAMERA_PARAM_VOIDENAME = "VN";
    public static final String IPVCAMERA_PARAM_AUDIONAME = "AN";
    public static final String IPVCAMERA_PARAM_OWIDTH = "OW";
    public static final String IPVCAMERA_PARAM_OHEIGHT = "OH";
    public static final String IPVCAMERA_PARAM_ADDURLERROR = "AE";
    public static final String IPVCAMERA_PARAM_STARTERROR = "SE";
    public static final String IPVCAMERA_PARAM_STARTED = "SD";
    public static final String IPVCAMERA_PARAM_IPCAMERA_INDEX = "II";

    public byte CommandID = 0;
    public int SourceUserID = 0;
    public int TargetUserID = 0;
    /**
     * Starts as an empty HashMap, so encoding a fresh PDU hands an empty map to WriteMap.
     */
    public Map<String, String> m_Info = new HashMap<String, String>();

    @Override
    public boolean encode(ByteBuffer data) {
        // If the base header fails, none of this PDU's own fields are written and false is
        // returned.
        if (!super.BaseEncode(data)) {
            return false;
        }
        data.put(CommandID);
        // putInt follows the buffer's current byte order, so writer and reader must agree; the
        // command sink reads the buffers it receives as little-endian.
        data.putInt(SourceUserID);
        data.putInt(TargetUserID);
        WriteMap(data, m_Info, String.class, String.class);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer data) {
        if (!super.BaseDecode(data)) {
            return false;
        }
        // Reading these 9 bytes from a buffer that ends early throws BufferUnderflowException
        // instead of returning false.
        CommandID = data.get();
        SourceUserID = data.getInt();
        TargetUserID = data.getInt();
        ReadMap(data, m_Info, String.class, String.class);
        return true;
    }
}
