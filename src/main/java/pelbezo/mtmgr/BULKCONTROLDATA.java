package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Header of each bulk data piece (after [short -31743][int sender]): the channel, where the piece
 * starts in the whole data and the whole length. 12 bytes, little-endian.
 */
public class BULKCONTROLDATA {
	public int dwChannelID;
	public int dwStartPos;
	public int dwTotalBytes;

	/**
	 * A new buffer holding the header, ready to read.
	 */
	public ByteBuffer encode() {
		ByteBuffer buf = ByteBuffer.allocate(12);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(dwChannelID);
		buf.putInt(dwStartPos);
		buf.putInt(dwTotalBytes);
		buf.flip();
		return buf;
	}

	/**
	 * Reads the header; the buffer is left at what follows it.
	 */
	public void decode(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		dwChannelID = buf.getInt();
		dwStartPos = buf.getInt();
		dwTotalBytes = buf.getInt();
	}
}
