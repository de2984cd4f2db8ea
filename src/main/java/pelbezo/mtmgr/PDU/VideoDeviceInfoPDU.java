/*
 * Describes one video capture device of a user. After the target and source user IDs come the
 * device ID, an int device type, the current connector, and the connector name list. Then come the
 * current resolution ID and a list of resolutions, each with a width, a height and its frame
 * rates. Every list is preceded by a one-byte count, and encode and decode walk the same nested
 * layout.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoDeviceInfoPDU extends IPDU{
    public int ResTargetUserID;
    public int ResSourceUserID;
    public byte nVideoCaptureDevicesID;
    public int DevicesType;
    public byte nCurrentVideoConnector;
    public  ArrayList<String> VideoConnectors;

    public byte nVideoResolutionID;
    public  ArrayList<VideoResolution> VideoResolutions;

    /**
     * One resolution: width and height as shorts, plus the frame rates offered for it, one byte
     * each.
     */
    public static class VideoResolution
    {
        public short Width;
        public short Height;
        public ArrayList<Byte> FrameRates;
        public VideoResolution()
        {
            Width=0;
            Height=0;
            FrameRates = new  ArrayList<Byte>();
        }

    }
    public VideoDeviceInfoPDU()
    {
        ResTargetUserID = 0;
        ResSourceUserID = 0;
        nVideoCaptureDevicesID = 0;
        DevicesType = 0;
        nCurrentVideoConnector = 0;
        VideoConnectors = new  ArrayList<String>();
        nVideoResolutionID = 0;
        VideoResolutions = new ArrayList<VideoResolution>();
    }

    @Override
    public void init() {
        // Selects the video-device-info notify command code in the inherited m_Cmd.
        m_Cmd = CMD_PDU_Value.CMD_Notify_VideoDeviceInfo;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if(!BaseEncode(buf))
        {
            return false;
        }
        buf.putInt(ResTargetUserID);
        buf.putInt(ResSourceUserID);
        buf.put(nVideoCaptureDevicesID);

        buf.putInt(DevicesType);

        buf.put(nCurrentVideoConnector);


        // The connector count is a single byte, followed by that many strings. Two connectors give
        // a count byte of 2 and then two strings.
        byte bVideoConnectorsCount = (byte) VideoConnectors.size();
        buf.put(bVideoConnectorsCount);
        for (byte bVCI = 0; bVCI < bVideoConnectorsCount; bVCI++) {
            WriteString(buf, VideoConnectors.get(bVCI));
        }

        buf.put(nVideoResolutionID);

        // Each resolution is two shorts, a frame-rate count byte and that many rate bytes. For
        // example, 640x480 offering 15 and 30 takes 2 + 2 + 1 + 2 = 7 bytes.
        byte bVideoResolutionsCount = (byte) VideoResolutions.size();
        buf.put(bVideoResolutionsCount);

        for (byte bVRI = 0; bVRI < bVideoResolutionsCount; bVRI++) {
            VideoDeviceInfoPDU.VideoResolution videoResolution = VideoResolutions.get(bVRI);
            buf.putShort(videoResolution.Width);
            buf.putShort(videoResolution.Height);

            byte bVideoFrameRatesCount = (byte) videoResolution.FrameRates.size();
            buf.put(bVideoFrameRatesCount);

            for (byte bVFR = 0; bVFR < bVideoFrameRatesCount; bVFR++) {
                buf.put(videoResolution.FrameRates.get(bVFR));
            }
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
        ResSourceUserID = buf.getInt();
        nVideoCaptureDevicesID = buf.get();
        DevicesType = buf.getInt();
        nCurrentVideoConnector = buf.get();
        // Reads in the same order encode writes: the connector count and its strings, then the
        // resolution ID, then the resolutions.
        byte bVideoConnectorsCount = buf.get();
        for (byte bVCI = 0; bVCI < bVideoConnectorsCount; bVCI++) {
            VideoConnectors.add(ReadString(buf));
        }

        nVideoResolutionID =buf.get();

        byte bVideoResolutionsCount = buf.get();

        for (byte bVRI = 0; bVRI < bVideoResolutionsCount; bVRI++) {
            // A new VideoResolution is built for each entry, so its FrameRates list holds only the
            // rates read for that resolution.
            VideoDeviceInfoPDU.VideoResolution videoResolution = new VideoResolution();

            videoResolution.Width = buf.getShort();
            videoResolution.Height = buf.getShort();
            byte bVideoFrameRatesCount = buf.get();
            for (byte bVFR = 0; bVFR < bVideoFrameRatesCount; bVFR++) {
                videoResolution.FrameRates.add(buf.get());
            }
            VideoResolutions.add(videoResolution);
        }

        return true;
    }
}
