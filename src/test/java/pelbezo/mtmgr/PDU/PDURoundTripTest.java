/*
 * Fills each PDU class listed in PDUS with distinct non-zero values by reflection, encodes it into
 * a buffer, decodes a fresh instance from the flipped buffer and compares the two field by field.
 * fill walks the declared fields up to IPDU and gets each value from value, which recurses into
 * arrays, maps, collections and nested objects; assertSameValue walks both objects the same way. A
 * shared counter makes each generated value differ from the last, so swapped fields show up as
 * mismatches. BULKCONTROLDATA, which encodes to a new buffer of its own, is checked the same way
 * at the end.
 */
package pelbezo.mtmgr.PDU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

import pelbezo.mtmgr.BULKCONTROLDATA;
import pelbezo.vpagent.PDU.HelperClient_PDU;
import pelbezo.vpagent.PDU.MultiCamera_PDU;
import pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_PDU;
import pelbezo.vpagent.PDU.WXB_LOGINTOVPAGENT_RES_PDU;

/**
 * Every PDU the client sends or receives, filled with values whose every byte is non-zero, must
 * decode to the same fields and use up exactly the bytes encode wrote: a field written in one
 * size and read in another fails here. (JoinMeetingPDU is only encoded by the client.)
 */
public class PDURoundTripTest {
    /**
     * Each class needs a no-argument constructor and must implement IPDU, because the test creates
     * and casts them by reflection.
     */
    private static final Class<?>[] PDUS = {
            AccountInfoPDU.class, AllowSpeakPDU.class, AllowVideoPDU.class, BufferPDU.class, CallHostPDU.class,
            CallPresenterPDU.class, ChangeMeetingModePDU.class, ChatPDU.class, ClientBehaviorNotifyPDU.class,
            ComputerInfoPDU.class, DenySpeakPDU.class, DenyVideoPDU.class, GetServerInfoPDU.class,
            GetServerInfoResPDU.class, GetUserInfoPDU.class, GetUserInfoResPDU.class, GetWebDAVServerPDU.class,
            GetWebDAVServerResPDU.class, IPVCameraPDU.class, KeepAliveDataPDU.class, LogFilePDU.class,
            Login2ClientNotifyPDU.class, MeetingControlCommandPDU.class, MeetingControlInfoPDU.class,
            NOTIFYKeepAliveDataPDU.class, NotifyJoinMeetingPUD.class, NotifyLeaveAWhilePDU.class,
            NotifyLeaveMeetingPDU.class, NotifyMeetingActionPDU.class, NotifyUserJoinEXPDU.class,
            NotifyUserJoinPDU.class, NotifyUserStatusInfoEXPDU.class, NotifyUserStatusInfoMassPDU.class,
            NotifyUserStatusInfoPDU.class, NotifyWebIDDuplicatePDU.class, ReplyNamingPDU.class,
            RequestAVDevicePDU.class, SendUserMessagePDU.class, ServerNotifyClientPDU.class, ServerNotifyPDU.class,
            SetVideoDevicePDU.class, UserExtraInfoPDU.class, UserRoleChangePDU.class, VideoDeviceInfoPDU.class,
            VideoDeviceListPDU.class, WebDAVServerNotifyPDU.class, HelperClient_PDU.class, MultiCamera_PDU.class,
            WXB_LOGINTOVPAGENT_PDU.class, WXB_LOGINTOVPAGENT_RES_PDU.class,
    };

    /**
     * Increases on every generated value, so no two fields or elements get the same number.
     */
    private int m_nSeed = 0;

    @Test
    public void everyPDUSurvivesEncodeAndDecode() throws Exception {
        for (Class<?> pduClass : PDUS) {
            IPDU pdu = (IPDU) pduClass.getDeclaredConstructor().newInstance();
            fill(pdu);
            // Set after fill, because the random mask otherwise decides which fields are encoded.
            if (pdu instanceof SetVideoDevicePDU) {
                ((SetVideoDevicePDU) pdu).ChangeMask = 0x4000 | 0x7F; // a command carrying every field
            }
            // 8192 bytes is enough for any filled PDU; encode returning false fails the test with
            // the class name.
            ByteBuffer buf = ByteBuffer.allocate(8192);
            assertTrue(pduClass.getSimpleName() + " encode", pdu.encode(buf));
            // Flipped so decode reads from position 0 up to exactly what encode wrote, and the
            // remaining check below finds any bytes it skipped.
            buf.flip();
            IPDU back = (IPDU) pduClass.getDeclaredConstructor().newInstance();
            assertTrue(pduClass.getSimpleName() + " decode", back.decode(buf));
            assertEquals(pduClass.getSimpleName() + " bytes left", 0, buf.remaining());
            assertSameValue(pduClass.getSimpleName(), pdu, back);
        }

        BULKCONTROLDATA header = new BULKCONTROLDATA();
        fill(header);
        // Unlike the PDUs, this header returns its own buffer, positioned for reading.
        ByteBuffer buf = header.encode();
        BULKCONTROLDATA back = new BULKCONTROLDATA();
        back.decode(buf);
        assertEquals(0, buf.remaining());
        assertSameValue("BULKCONTROLDATA", header, back);
    }

    private void fill(Object obj) throws Exception {
        // Superclass fields are filled too, stopping before IPDU and Object, which carry no
        // encoded fields.
        for (Class<?> c = obj.getClass(); c != IPDU.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Constants, final fields and booleans are left as constructed; the others all get
                // fresh values.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() == boolean.class) {
                    continue;
                }
                field.setAccessible(true);
                // The current value is passed on so that arrays and nested objects are filled in
                // place and keep their size.
                field.set(obj, value(field.getGenericType(), field.get(obj)));
            }
        }
    }

    /** A value of type t; every byte of a number is non-zero and no two values are alike. */
    private Object value(Type t, Object current) throws Exception {
        int n = ++m_nSeed;
        if (t == byte.class || t == Byte.class) {
            // Stays within 0x20 to 0x79, so a byte is never zero, e.g. n = 95 gives 0x20 + 5 =
            // 0x25.
            return (byte) (0x20 + n % 90);
        } else if (t == short.class) {
            // Each byte of 0x1100 + n is non-zero while n stays between 1 and 0xFE.
            return (short) (0x1100 + n);
        } else if (t == int.class || t == Integer.class) {
            return 0x21324354 + n;
        } else if (t == long.class) {
            return 0x1122334455667788L + n;
        } else if (t == String.class) {
            return "值" + n;
        } else if (t == byte[].class) {
            // Three bytes with n last, so arrays differ from one another by their final byte.
            return new byte[] {1, 2, (byte) n};
        } else if (t instanceof Class && ((Class<?>) t).isArray()) {
            // Arrays keep the length the PDU gave them, because a fixed-size field would not
            // decode at another length.
            for (int i = 0; i < Array.getLength(current); i++) {
                Array.set(current, i, value(((Class<?>) t).getComponentType(), null));
            }
            return current;
        } else if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            Class<?> raw = (Class<?>) ((ParameterizedType) t).getRawType();
            if (Map.class.isAssignableFrom(raw)) {
                Map<Object, Object> map = new TreeMap<Object, Object>();
                // Two entries with distinct keys, because the seed changes between calls; a
                // TreeMap keeps keys sorted, so both sides iterate in the same order.
                for (int i = 0; i < 2; i++) {
                    map.put(value(args[0], null), value(args[1], null));
                }
                return map;
            }
            // A list type gets an ArrayList; any other collection type gets a TreeSet.
            Collection<Object> items = raw.isAssignableFrom(ArrayList.class) ? new ArrayList<Object>() : new TreeSet<Object>();
            for (int i = 0; i < 2; i++) {
                items.add(value(args[0], null));
            }
            return items;
        }
        // Nested objects the PDU already created are filled in place; otherwise a new one is built
        // with its no-argument constructor.
        Object obj = current != null ? current : ((Class<?>) t).getDeclaredConstructor().newInstance();
        fill(obj);
        return obj;
    }

    private void assertSameValue(String path, Object a, Object b) throws Exception {
        // java.lang values and nulls are compared with equals, so a null on only one side fails
        // here.
        if (a == null || b == null || a.getClass().getName().startsWith("java.lang.")) {
            assertEquals(path, a, b);
        } else if (a instanceof byte[]) {
            assertTrue(path, Arrays.equals((byte[]) a, (byte[]) b));
        } else if (a.getClass().isArray()) {
            assertEquals(path, Array.getLength(a), Array.getLength(b));
            for (int i = 0; i < Array.getLength(a); i++) {
                assertSameValue(path + "[" + i + "]", Array.get(a, i), Array.get(b, i));
            }
        } else if (a instanceof Map) {
            assertEquals(path + " keys", ((Map<?, ?>) a).keySet(), ((Map<?, ?>) b).keySet());
            for (Object key : ((Map<?, ?>) a).keySet()) {
                assertSameValue(path + "[" + key + "]", ((Map<?, ?>) a).get(key), ((Map<?, ?>) b).get(key));
            }
        } else if (a instanceof Collection) {
            assertEquals(path + " size", ((Collection<?>) a).size(), ((Collection<?>) b).size());
            Iterator<?> ib = ((Collection<?>) b).iterator();
            int i = 0;
            // Collections are compared in iteration order, which the sorted sets and lists built
            // above make deterministic.
            for (Object item : (Collection<?>) a) {
                assertSameValue(path + "[" + i++ + "]", item, ib.next());
            }
        } else {
            for (Class<?> c = a.getClass(); c != IPDU.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Compares every non-static field, booleans and finals included, since these
                    // must also survive the round trip.
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        assertSameValue(path + "." + field.getName(), field.get(a), field.get(b));
                    }
                }
            }
        }
    }
}
