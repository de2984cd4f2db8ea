package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Base of every PDU. On the wire a PDU is little-endian: the 2-byte command, then the fields in
 * the order encode writes them. Strings are an unsigned 2-byte length and UTF-8 bytes; WriteMap
 * and WriteInts put an unsigned 2-byte count before the items.
 */
public abstract class IPDU {
	/**
	 * Versions this client speaks. A login server answering 1 (invalid version) makes the client
	 * switch to the other one.
	 */
	private static final int PDU_VERSION_CURRENT = 0x00030002;
	private static final int PDU_VERSION_PREVIOUS = 0x00030001;
	private static volatile int s_nPDUVersion = PDU_VERSION_CURRENT;

	public short m_Cmd;

	public IPDU() {
		init();
	}

	/**
	 * Sets m_Cmd.
	 */
	public abstract void init();

	public abstract boolean encode(ByteBuffer buf);

	public abstract boolean decode(ByteBuffer buf);

	public void setCmd(short cmd) {
		m_Cmd = cmd;
	}

	public static int getPDUVersion() {
		return s_nPDUVersion;
	}

	public static void switchPDUVersion() {
		s_nPDUVersion = (s_nPDUVersion == PDU_VERSION_CURRENT) ? PDU_VERSION_PREVIOUS : PDU_VERSION_CURRENT;
	}

	protected boolean BaseEncode(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(m_Cmd);
		return true;
	}

	/**
	 * False when the buffer holds another command.
	 */
	protected boolean BaseDecode(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getShort() == m_Cmd;
	}

	protected void WriteString(ByteBuffer buf, String str) {
		byte[] bytes = (str == null ? "" : str).getBytes(StandardCharsets.UTF_8);
		buf.putShort((short) bytes.length);
		buf.put(bytes);
	}

	protected String ReadString(ByteBuffer buf) {
		byte[] bytes = new byte[buf.getShort() & 0xFFFF];
		buf.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Key and value classes: String, Byte or byte[] (4-byte length and the bytes).
	 */
	protected <K, V> void WriteMap(ByteBuffer buf, Map<K, V> map, Class<K> keyClass, Class<V> valueClass) {
		buf.putShort((short) (map == null ? 0 : map.size()));
		if (map == null) {
			return;
		}
		for (Map.Entry<K, V> entry : map.entrySet()) {
			WriteValue(buf, entry.getKey(), keyClass);
			WriteValue(buf, entry.getValue(), valueClass);
		}
	}

	protected <K, V> void ReadMap(ByteBuffer buf, Map<K, V> map, Class<K> keyClass, Class<V> valueClass) {
		int count = buf.getShort() & 0xFFFF;
		for (int i = 0; i < count; i++) {
			K key = ReadValue(buf, keyClass);
			map.put(key, ReadValue(buf, valueClass));
		}
	}

	protected void WriteInts(ByteBuffer buf, Collection<Integer> ints) {
		buf.putShort((short) (ints == null ? 0 : ints.size()));
		if (ints == null) {
			return;
		}
		for (Integer value : ints) {
			buf.putInt(value);
		}
	}

	protected void ReadInts(ByteBuffer buf, Collection<Integer> ints) {
		int count = buf.getShort() & 0xFFFF;
		for (int i = 0; i < count; i++) {
			ints.add(buf.getInt());
		}
	}

	private void WriteValue(ByteBuffer buf, Object value, Class<?> valueClass) {
		if (valueClass == String.class) {
			WriteString(buf, (String) value);
		} else if (valueClass == Byte.class) {
			buf.put((Byte) value);
		} else {
			byte[] bytes = value == null ? new byte[0] : (byte[]) value;
			buf.putInt(bytes.length);
			buf.put(bytes);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T ReadValue(ByteBuffer buf, Class<T> valueClass) {
		Object value;
		if (valueClass == String.class) {
			value = ReadString(buf);
		} else if (valueClass == Byte.class) {
			value = buf.get();
		} else {
			byte[] bytes = new byte[buf.getInt()];
			buf.get(bytes);
			value = bytes;
		}
		return (T) value;
	}
}
