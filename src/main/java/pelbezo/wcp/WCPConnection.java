/*
 * connect hands all work to a new daemon thread. That thread connects with a five-second timeout,
 * starts the writer thread and then reads frames until an IOException; send only builds a frame
 * and queues it. m_bClosed, set by disconnect, is checked by both threads and before each sink
 * call, so a local close stops later callbacks. getOpt reads the byte counters the two threads
 * update.
 */
package pelbezo.wcp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * TCP with message framing. Right after the TCP connect the client sends one byte, the
 * connection type; from then on each message in either direction is a 4-byte little-endian
 * length followed by that many bytes. The connection's own thread connects and then reads; a
 * second thread writes, so send never blocks its caller.
 */
final class WCPConnection implements IWCPConnection {
	/**
	 * 16 << 20 is 16777216, so a frame body may be up to 16 MiB; a larger or negative length ends
	 * the connection.
	 */
	private static final int MAX_MESSAGE_LEN = 16 << 20;

	private volatile IWCPConnectionSink m_Sink;
	private volatile Socket m_Socket;
	private volatile boolean m_bClosed = false;
	private final LinkedBlockingQueue<byte[]> m_SendQueue = new LinkedBlockingQueue<byte[]>();
	private final AtomicLong m_InBytes = new AtomicLong();
	private final AtomicLong m_OutBytes = new AtomicLong();

	@Override
	public void setSink(IWCPConnectionSink sink) {
		m_Sink = sink;
	}

	@Override
	public void connect(int ipAddr, int port, byte connType) {
		String host = String.format("%d.%d.%d.%d", ipAddr & 0xFF, (ipAddr >> 8) & 0xFF, (ipAddr >> 16) & 0xFF, (ipAddr >>> 24));
		connect(host, port, connType);
	}

	@Override
	public void connect(final String host, final int port, final byte connType) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runConnection(host, port & 0xFFFF, connType);
			}
		}, "WCP-" + connType);
		thread.setDaemon(true);
		thread.start();
	}

	private void runConnection(String host, int port, byte connType) {
		Socket socket = new Socket();
		m_Socket = socket;
		DataInputStream in;
		try {
			if (m_bClosed) {
				return;
			}
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.setTcpNoDelay(true);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			final OutputStream out = socket.getOutputStream();
			// The type byte is written before the writer thread starts, so no queued frame can
			// reach the socket ahead of it.
			out.write(connType);
			out.flush();
			Thread writer = new Thread(new Runnable() {
				@Override
				public void run() {
					writeLoop(out);
				}
			}, "WCP-" + connType + "-send");
			writer.setDaemon(true);
			writer.start();
		} catch (IOException e) {
			closeSocket();
			IWCPConnectionSink sink = m_Sink;
			if (!m_bClosed && sink != null) {
				sink.onConnect(this, 1);
			}
			return;
		}
		IWCPConnectionSink sink = m_Sink;
		if (m_bClosed) {
			return;
		}
		if (sink != null) {
			sink.onConnect(this, 0);
		}
		try {
			while (true) {
				// The length arrives little-endian but readInt reads big-endian, so the bytes are
				// swapped: bytes 05 00 00 00 read as 0x05000000 and reverse to 5.
				int len = Integer.reverseBytes(in.readInt());
				if (len < 0 || len > MAX_MESSAGE_LEN) {
					throw new IOException("bad message length " + len);
				}
				byte[] msg = new byte[len];
				in.readFully(msg);
				m_InBytes.addAndGet(len + 4);
				sink = m_Sink;
				if (m_bClosed) {
					return;
				}
				if (sink != null) {
					sink.onReceive(this, ByteBuffer.wrap(msg));
				}
			}
		} catch (IOException e) {
			// Captured before disconnect sets m_bClosed, so an error caused by a local close is
			// not reported as a remote disconnect.
			boolean bLocalClose = m_bClosed;
			disconnect();
			sink = m_Sink;
			if (!bLocalClose && sink != null) {
				sink.onDisconnect(this, 1);
			}
		}
	}

	private void writeLoop(OutputStream out) {
		try {
			while (!m_bClosed) {
				byte[] frame = m_SendQueue.take();
				// Checked again after waking, so the empty wake-up frame, and anything queued
				// before the close, is never written.
				if (m_bClosed) {
					break;
				}
				m_OutBytes.addAndGet(frame.length);
				out.write(frame);
			}
		} catch (IOException e) {
			// the reading thread sees the broken socket and reports it
			closeSocket();
		} catch (InterruptedException e) {
			closeSocket();
		}
	}

	@Override
	public void send(ByteBuffer buf) {
		if (m_bClosed) {
			return;
		}
		int len = buf.remaining();
		byte[] frame = new byte[len + 4];
		// The length is reversed so the default big-endian putInt writes it little-endian: 5
		// becomes bytes 05 00 00 00.
		ByteBuffer.wrap(frame).putInt(Integer.reverseBytes(len));
		buf.duplicate().get(frame, 4, len);
		m_SendQueue.add(frame);
	}

	@Override
	public String getOpt(int opt) {
		switch (opt) {
			case 256: {
				Socket socket = m_Socket;
				if (socket == null || socket.getLocalAddress() == null || !socket.isConnected()) {
					return "";
				}
				return socket.getLocalAddress().getHostAddress();
			}
			case 259:
				return String.valueOf(m_OutBytes.get());
			case 260:
				return String.valueOf(m_InBytes.get());
			default:
				return "";
		}
	}

	@Override
	public void disconnect() {
		// Set before the socket closes, so the reading thread, woken by the close, sees a local
		// close and skips onDisconnect.
		m_bClosed = true;
		closeSocket();
		// wakes the writing thread
		m_SendQueue.add(new byte[0]);
	}

	private void closeSocket() {
		Socket socket = m_Socket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
