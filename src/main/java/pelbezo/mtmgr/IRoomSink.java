/*
 * Callback interface through which room connections hand events to the application.
 * RoomWCPConnectionCommandSink calls setMyUserID after a successful join outside normal room mode,
 * onReceive for other negative command codes, and onReceiveBulkData once a bulk transfer is
 * reassembled.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;

public interface IRoomSink {

	public static final int UCR_AUDIO_MIC_VOLUME = 1;
	public static final int UCR_AUDIO_SPEAKER_VOLUME = 2;
	public static final int UCR_VIDEO_REMOTE_SIZE_CHANGE = 3;
	public static final int UCR_VIDEO_LOCAL_SIZE_CHANGE = 4;

	public void setMyUserID(int nUID);

	public void onReceive(byte nConnType, ByteBuffer data, short nCmd);

	public void onReceiveBulkData(byte nConnType, ByteBuffer data, short nCmd);

	public void onDisconnect(byte nConnType, int Reason);

	public void onUserCall(int nCP, int dwID, Object OP);

	void onRelogin();

	public static interface IPDUReceiver {
		public void onReceivePDU(ByteBuffer data, byte conType);
	}
}
