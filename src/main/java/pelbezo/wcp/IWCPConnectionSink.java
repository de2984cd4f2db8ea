package pelbezo.wcp;

import java.nio.ByteBuffer;

public interface IWCPConnectionSink {
	/**
	 * Reason 0 means connected.
	 */
	public void onConnect(IWCPConnection Sender, int Reason);

	public void onDisconnect(IWCPConnection Sender, int Reason);

	/**
	 * data is a fresh buffer holding exactly one message, at position 0.
	 */
	public void onReceive(IWCPConnection Sender, ByteBuffer data);
}
