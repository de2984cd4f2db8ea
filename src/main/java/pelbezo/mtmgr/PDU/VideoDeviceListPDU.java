/*
 * Lists a user's video capture device names. After the header it sends the target and source user
 * IDs, a one-byte device ID, then a one-byte count and that many name strings. decode clears the
 * name list first, so afterwards the list holds only the names from the buffer it read.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoDeviceListPDU extends IPDU {
    public int  ResTargetUserID;
    public int  ResSourceUserID;
    public byte  nCurrentDevicesID;
    public ArrayList<String>  VideoCaptureDevicesNames;
    public VideoDeviceListPDU()
    {
        ResTargetUserID = 0;
        ResSourceUserID= 0;
        nCurrentDevicesID= 0;
        VideoCaptureDevicesNames = new ArrayList<String>();
    }
    @Override
    public void init() {
        // Selects the video-device-list notify command code in the inherited m_Cmd.
        m_Cmd = CMD_PDU_Value.CMD_Notify_VideoDeviceList;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if(!BaseEncode(buf))
        {
            return false;
        }
        buf.putInt(ResTargetUserID);
        buf.putInt(ResSourceUserID);
        buf.put(nCurrentDevicesID);
        // The name count is a single byte, and it sets how many names are written. Three names
        // give a count byte of 3 and then three strings.
        byte bVideoCNCount = (byte) VideoCaptureDevicesNames.size();
        buf.put(bVideoCNCount);
        for (int i = 0; i < bVideoCNCount; i++) {
            WriteString(buf, VideoCaptureDevicesNames.get(i));
        }

        return true;
    }

    @Override
    public boolean decode(ByteBuffer buf) {
        if(!BaseDecode(buf))
        {
            return false;
        }
        ResTargetUserID = buf.getInt();
        ResSourceUserID= buf.getInt();
        nCurrentDevicesID= buf.get();
        VideoCaptureDevicesNames.clear();
        // The count byte read here decides how many strings ReadString consumes next.
        byte bVideoCNCount = buf.get() ;
        for (int i = 0; i < bVideoCNCount; i++) {
            VideoCaptureDevicesNames.add(ReadString(buf));
        }

        return true;
    }
}
