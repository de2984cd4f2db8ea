/*
 * Carries a change to a user's video capture settings. ChangeMask holds both the PDU type and one
 * bit per optional field. Callers pick command or notify with SetCommandPDU and set each changed
 * value through its Set method, which also raises the matching bit. encode then writes three ints
 * plus only the flagged fields, in ascending bit order, and decode reads them back under the same
 * bit tests. Fields whose bit is clear keep their previous values after decode.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class SetVideoDevicePDU extends IPDU {
    /**
     * Bits 14–15 of ChangeMask hold the PDU type: 0x4000 for a command, 0x8000 for a notify. Both
     * encode and decode refuse a mask where these bits are 0 or 0xC000.
     */
    public final int SVDPDU_PDUTYPE_MASK = 0xC000;
    public final int SVDPDU_PDUTYPE_CMD = 0x4000;
    public final int SVDPDU_PDUTYPE_NOTIFY = 0x8000;


    /**
     * The low seven bits flag which optional fields are present. The wire order of those fields
     * follows bit order, from capture device ID (bit 0) to traffic (bit 6).
     */
    public final int SVDPDU_CHANGE_CVCDID = 0x00000001;///nCurrentVideoCaptureDevicesID
    public final int SVDPDU_CHANGE_CVCID = 0x00000002;///nCurrentVideoConnectorID
    public final int SVDPDU_CHANGE_VRID = 0x00000004;/// nVideoResolutionID
    public final int SVDPDU_CHANGE_WIDTH = 0x00000008;///Width
    public final int SVDPDU_CHANGE_HEIGHT = 0x00000010;///Height
    public final int SVDPDU_CHANGE_FRAMERATE = 0x00000020;///FrameRates
    public final int SVDPDU_CHANGE_TRAFFIC = 0x00000040;///Traffic

    public int ResTargetUserID;
    public int ResSourceUserID;
    public int ChangeMask;
    public byte nCurrentVideoCaptureDevicesID;
    public byte nCurrentVideoConnectorID;
    public byte nVideoResolutionID;
    public short Width;
    public short Height;
    /**
     * 图像帧率
     */
    public byte FrameRate;

    public int Traffic;
    public SetVideoDevicePDU() {
        ResTargetUserID = 0;
        ResSourceUserID = 0;
        ChangeMask = 0;
        nCurrentVideoCaptureDevicesID = 0;
        nCurrentVideoConnectorID = 0;
        nVideoResolutionID = 0;
        Width = 0;
	    Height = 0;
	    FrameRate = 0;
	    Traffic = 0;
    }
     @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Notify_SetVideoDevice;
    }

    @Override
    public boolean encode(ByteBuffer buf) {
        if(!BaseEncode(buf))
        {
            return false;
        }
        // the PDU type must be exactly one of command or notify
	    if ((ChangeMask & SVDPDU_PDUTYPE_MASK)==0 || (ChangeMask&SVDPDU_PDUTYPE_MASK) == SVDPDU_PDUTYPE_MASK )
        {
            return false;
        }
        // After the three ints, each optional field is written only if its bit is set. For
        // example, ChangeMask 0x4018 adds Width and then Height as two shorts, making 16 bytes
        // after the header.
        buf.putInt(ResTargetUserID);
        buf.putInt(ResSourceUserID);
        buf.putInt(ChangeMask);
	    if (IsCurrentVideoCaptureDevicesIDChanged())
        {
            buf.put(nCurrentVideoCaptureDevicesID);
        }
	    if (IsCurrentVideoConnectorIDChanged())
        {
            buf.put(nCurrentVideoConnectorID);
        }
	    if (IsVideoResolutionIDChanged())
        {
            buf.put(nVideoResolutionID);
        }
	    if (IsWidthChanged())
        {
            buf.putShort(Width);
        }
	    if (IsHeightChanged())
        {
            buf.putShort(Height);
        }
	    if ( IsFrameRatesChanged())
        {
            buf.put(FrameRate);
        }
	    if ( IsTrafficChanged())
        {
            buf.putInt(Traffic);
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
	    ChangeMask = buf.getInt();
	    // The two user IDs and the mask are already stored when this check fails, so those three
	    // fields change even when false is returned.
	    if (0 == (ChangeMask&SVDPDU_PDUTYPE_MASK) || (ChangeMask&SVDPDU_PDUTYPE_MASK) == SVDPDU_PDUTYPE_MASK )
        {
            return false;
        }
        // Optional fields are read only for set bits and in the same order encode writes them. A
        // field whose bit is clear keeps its old value.
        if (IsCurrentVideoCaptureDevicesIDChanged())
        {
            nCurrentVideoCaptureDevicesID = buf.get();
        }
        if (IsCurrentVideoConnectorIDChanged())
        {
            nCurrentVideoConnectorID = buf.get();
        }
        if (IsVideoResolutionIDChanged())
        {
            nVideoResolutionID = buf.get();
        }
        if (IsWidthChanged())
        {
            Width = buf.getShort();
        }
        if (IsHeightChanged())
        {
            Height = buf.getShort();
        }
        if ( IsFrameRatesChanged())
        {
            FrameRate = buf.get();
        }
        if (IsTrafficChanged())
        {
            Traffic = buf.getInt();
        }

        return true;
    }
    /**
     * Replaces the two type bits and keeps the change bits. With true, a mask of 0x8003 becomes
     * 0x4003; with false, 0x4003 becomes 0x8003.
     */
    public void SetCommandPDU( boolean value)
    {
        if (value)
        {
            ChangeMask = (ChangeMask&~SVDPDU_PDUTYPE_MASK);
            ChangeMask |= SVDPDU_PDUTYPE_CMD;
        }
        else
        {
            ChangeMask = (ChangeMask&~SVDPDU_PDUTYPE_MASK);
            ChangeMask |=SVDPDU_PDUTYPE_NOTIFY;
        }
    }
    /**
     * Returns false for a notify, and also for a mask with neither or both type bits set.
     */
    public boolean IsCommandPDU()
    {
        return ((ChangeMask & SVDPDU_PDUTYPE_MASK) == SVDPDU_PDUTYPE_CMD);
    }

    /**
     * Each setter stores its value and sets its change bit, so encode will include that field. The
     * setters only add bits; clearing one needs a direct write to ChangeMask.
     */
    public void SetCurrentVideoCaptureDevicesID(byte value)
    {
        ChangeMask |= SVDPDU_CHANGE_CVCDID;
        nCurrentVideoCaptureDevicesID=value;

    }
    /**
     * Each Is...Changed method tests a single bit. These tests decide what both encode and decode
     * read and write.
     */
    public boolean IsCurrentVideoCaptureDevicesIDChanged()
    {
        return (ChangeMask & SVDPDU_CHANGE_CVCDID) == SVDPDU_CHANGE_CVCDID;
    }

    public byte GetCurrentVideoCaptureDevicesID()
    {
        return nCurrentVideoCaptureDevicesID;
    }
    public void SetCurrentVideoConnectorID( byte value)
    {
        ChangeMask |= SVDPDU_CHANGE_CVCID;
        nCurrentVideoConnectorID=value;
    }
    public boolean IsCurrentVideoConnectorIDChanged()
    {
        return (ChangeMask & SVDPDU_CHANGE_CVCID) == SVDPDU_CHANGE_CVCID;
    }

    public byte GetCurrentVideoConnectorID()
    {
        return nCurrentVideoConnectorID;
    }

    public void SetVideoResolutionID( byte value)
    {
        ChangeMask |= SVDPDU_CHANGE_VRID;
        nVideoResolutionID=value;
    }
    public boolean IsVideoResolutionIDChanged()
    {
        return (ChangeMask & SVDPDU_CHANGE_VRID) == SVDPDU_CHANGE_VRID;
    }

    public byte GetVideoResolutionID()
    {
        return nVideoResolutionID;
    }

    public void SetWidth(short value)
    {
        ChangeMask |= SVDPDU_CHANGE_WIDTH;
        Width=value;
    }
    public boolean IsWidthChanged()
    {

        return (ChangeMask & SVDPDU_CHANGE_WIDTH) == SVDPDU_CHANGE_WIDTH;
    }

    public short GetWidth()
    {
        return Width;
    }
    public void SetHeight(short value)
    {
        ChangeMask |= SVDPDU_CHANGE_HEIGHT;
        Height=value;
    }
    public boolean IsHeightChanged()
    {
        return (ChangeMask & SVDPDU_CHANGE_HEIGHT) == SVDPDU_CHANGE_HEIGHT;
    }

    public short GetHeight()
    {
        return Height;
    }
    /**
     * FrameRate travels as one byte.
     */
    public void SetFrameRates(byte value)
    {
        ChangeMask |= SVDPDU_CHANGE_FRAMERATE;
        FrameRate=value;
    }
    public boolean IsFrameRatesChanged()
    {
        return (ChangeMask & SVDPDU_CHANGE_FRAMERATE) == SVDPDU_CHANGE_FRAMERATE;
    }

    public byte GetFrameRates()
    {
        return FrameRate;
    }
    /**
     * Traffic is the only optional field written as a full int.
     */
    public void SetTraffic(int value)
    {
        ChangeMask |= SVDPDU_CHANGE_TRAFFIC;
        Traffic=value;
    }
    public boolean IsTrafficChanged()
    {
        return (ChangeMask & SVDPDU_CHANGE_TRAFFIC) == SVDPDU_CHANGE_TRAFFIC;
    }

    public int GetTraffic()
    {
        return Traffic;
    }
}
