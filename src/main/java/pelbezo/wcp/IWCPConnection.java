package pelbezo.wcp;

import java.nio.ByteBuffer;

/**
 * One TCP connection to a meeting server. connect returns at once; the outcome reaches the sink's
 * onConnect on the connection's own thread, and so does every message after it.
 */
public interface IWCPConnection {
	public void setSink(IWCPConnectionSink sink);

	/**
	 * connType is the channel tag the server sees first: 65 login, 49 command, 52 audio, 53 video,
	 * 81 VPAgent.
	 */
	public void connect(String host, int port, byte connType);

	/**
	 * ipAddr holds the first octet in its low byte; port is taken as unsigned 16 bits.
	 */
	public void connect(int ipAddr, int port, byte connType);

	/**
	 * Sends position..limit as one message. The bytes are copied before it returns.
	 */
	public void send(ByteBuffer buf);

	/**
	 * 256 local IP ("" when unknown), 259 bytes sent, 260 bytes received.
	 */
	public String getOpt(int opt);

	/**
	 * Closes the connection. A local close calls no onDisconnect.
	 */
	public void disconnect();
}
