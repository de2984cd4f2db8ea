// Stand-in for libAVEngineJni.so, the native half of pelbezo.av.AVEngine (can't be had). It is a
// Robolectric shadow named in src/test/resources/robolectric.properties, so AVEngine is instrumented,
// its Java code runs as written and its natives land here. Plain, no codecs: it keeps what it is
// told, and while capture runs with transmit on, a thread of its own hands AVEngine's Java upcalls
// (OnSendAudioData/OnSendVideoData/OnAudioDataRecVolume, by name as native code does) packets built
// from a tone and a moving test pattern; incoming packets are counted for playout and render (a
// user's first rendered video packet and every 100th are printed).
// Video packet: 20-byte header (byte0 = 2, seq at 4, sender uid at 8, time at 12, w/h at 16/18,
// little-endian) + a 16x16 luma thumbnail. Audio packet: 12-byte header (byte0 = 1, seq, uid) +
// 20 ms of 8 kHz mono S16 PCM. ONVIF cameras: system property "onvif.cameras" =
// "name|rtsp://host:port/path|user|pwd;..."; discovery lists those that accept a TCP connection.
package standin;

import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.videoengine.VideoCaptureAndroid;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "pelbezo.av.AVEngine", isInAndroidSdk = false)
public class AVEngineJni {

    private static final int SAMPLE_RATE = 8000;
    private static final int[][] CAMERA_SIZES = {{320, 240}, {640, 480}, {1280, 720}, {1920, 1080}};
    private static final int THUMB = 16;

    @RealObject
    private Object m_engine;

    // what it is told
    public int m_nPDUVersion, m_nMeetingID, m_nUserID;
    public volatile boolean m_bAudioCapture, m_bAudioRender, m_bVideoCapture, m_bDesktopCapture;
    public volatile boolean m_bAudioTransmit, m_bVideoTransmit, m_bLowFlow;
    public int m_nCameraIndex, m_nCameraRotate, m_nCameraWidth, m_nCameraHeight, m_nVideoFps = 15;
    public int m_nDenoise, m_nAGC, m_nDermabrasion, m_nBrightness, m_nPresenterID;
    public int m_nScreenWidth, m_nScreenHeight, m_nStartImageWidth, m_nStartImageHeight;
    public final Map<Integer, SurfaceView> m_renders = java.util.Collections.synchronizedMap(new HashMap<Integer, SurfaceView>());
    private final java.util.Set<Integer> m_hwRenders = ConcurrentHashMap.newKeySet();

    // counters
    public volatile int m_nAudioSent, m_nVideoSent, m_nAudioPlayed;
    public final Map<Integer, Integer> m_videoRendered = new ConcurrentHashMap<>();
    public final Map<Integer, byte[]> m_lastVideoPacket = new ConcurrentHashMap<>();
    private final Map<Long, Integer> m_lastSeq = new HashMap<>();
    private boolean m_bCountLost;
    private int m_nTotalPackets, m_nLostPackets;

    private int m_nAudioSeq, m_nVideoSeq;
    private Thread m_pump;
    private volatile long m_lastOtherAudio;
    private byte[] m_lowFlowImg;
    private int m_nLowFlowWidth, m_nLowFlowHeight;
    private final List<int[]> m_rollCallPoints = new ArrayList<>();
    private int m_nRollCallShrink, m_nRollCallUserID, m_nRollCallFlag;
    private long m_nRollCallWebID;
    private final List<String[]> m_onvifDevices = new ArrayList<>();

    private void up(String name, Object... args) {
        for (Method m : m_engine.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                try {
                    m.invoke(m_engine, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    private byte[] upFilter(byte[] argb, int w, int h) {
        try {
            Method m = m_engine.getClass().getMethod("OnGPUImageFilter",
                    byte[].class, int.class, int.class, int.class, int.class);
            return (byte[]) m.invoke(m_engine, argb, w, h, m_nDermabrasion, m_nBrightness);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected int Init(android.content.Context context, SurfaceView local, SurfaceView remote) {
        return 0;
    }

    @Implementation
    protected void SetMeetingInfo(int nPDUVersion, int nMeetingID, int nUserID, int nRole) {
        // callers pass (PDU version, meeting id, user id, 0)
        m_nPDUVersion = nPDUVersion;
        m_nMeetingID = nMeetingID;
        m_nUserID = nUserID;
    }

    // ---- audio
    @Implementation
    protected int StartAudioCapture() {
        m_bAudioCapture = true;
        startPump();
        return 0;
    }

    @Implementation
    protected int StopAudioCapture() {
        m_bAudioCapture = false;
        return 0;
    }

    @Implementation
    protected int StartAudioRender() {
        m_bAudioRender = true;
        return 0;
    }

    @Implementation
    protected int StopAudioRender() {
        m_bAudioRender = false;
        return 0;
    }

    @Implementation
    protected void SetAudioTransmit(boolean b) {
        m_bAudioTransmit = b;
    }

    @Implementation
    protected int SetAudioDenoiseStatus(int n) {
        m_nDenoise = n;
        return 0;
    }

    @Implementation
    protected int SetAudioAGCStatus(int n) {
        m_nAGC = n;
        return 0;
    }

    @Implementation
    protected int GetAudioRecordingSampleRate() {
        return SAMPLE_RATE;
    }

    @Implementation
    protected int GetAudioPlayoutSampleRate() {
        return SAMPLE_RATE;
    }

    @Implementation
    protected void IncomingAudioData(byte[] data, int len) {
        if (!m_bAudioRender)
            return;
        m_nAudioPlayed++;
        if (len > 12 && data[0] == 1) {
            ByteBuffer bb = ByteBuffer.wrap(data, 0, len).order(ByteOrder.LITTLE_ENDIAN);
            countLost(1, bb.getInt(8), bb.getInt(4));
            up("OnAudioDataPlayVolume", volume(bb, 12, len));
        }
    }

    @Implementation
    protected void OnPlayerAudioData(byte[] buf, int len, int sampleRate, int channels, int nUserID) {
        sendOtherAudio(buf, len);
    }

    @Implementation
    protected void OnDesktopCaptureAudioData(byte[] buf, int len, int sampleFreq, int nChannels) {
        sendOtherAudio(buf, len);
    }

    // player and desktop audio replace the tone while they come
    private void sendOtherAudio(byte[] pcm, int len) {
        m_lastOtherAudio = System.currentTimeMillis();
        if (m_bAudioCapture && m_bAudioTransmit)
            sendAudio(pcm, len);
    }

    private void sendAudio(byte[] pcm, int len) {
        ByteBuffer bb = ByteBuffer.allocate(12 + len).order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) 1).put(new byte[3]).putInt(m_nAudioSeq++).putInt(m_nUserID).put(pcm, 0, len);
        up("OnAudioDataRecVolume", volume(bb, 12, bb.capacity()));
        up("OnSendAudioData", bb.array(), bb.capacity());
        m_nAudioSent++;
    }

    // RMS of S16 samples as 0..100
    private static int volume(ByteBuffer bb, int from, int to) {
        double sum = 0;
        int n = 0;
        for (int i = from; i + 1 < to; i += 2, n++) {
            double s = bb.getShort(i);
            sum += s * s;
        }
        return n == 0 ? 0 : (int) Math.min(100, Math.sqrt(sum / n) * 100 / 32768);
    }

    // ---- video capture and send
    @Implementation
    protected int StartVideoCapture(int index, int rotation, boolean front, int hdMode, boolean led,
            boolean h264hw, boolean h265) {
        // callers pass (index, rotation, front camera, HD mode, LED, H264 HW, H265); index -1 is
        // the default camera, 9999 the player's stream; the stand-in has cameras 0 (back) and 1 (front)
        if (index == -1)
            index = front ? 1 : 0;
        if (index != 9999 && (index < 0 || index > 1))
            return -1;
        int[] size = CAMERA_SIZES[Math.max(0, Math.min(hdMode, 3))];
        boolean portrait = rotation == 90 || rotation == 270;
        m_nCameraIndex = index;
        m_nCameraRotate = rotation;
        m_nCameraWidth = portrait ? size[1] : size[0];
        m_nCameraHeight = portrait ? size[0] : size[1];
        m_bVideoCapture = true;
        if (index != 9999)
            up("OnOpenCamera", index);
        startPump();
        return 0;
    }

    @Implementation
    protected int StopVideoCapture() {
        m_bVideoCapture = false;
        return 0;
    }

    @Implementation
    protected void SetVideoTransmit(boolean b) {
        m_bVideoTransmit = b;
    }

    @Implementation
    protected boolean GetVideoTransmit() {
        return m_bVideoTransmit;
    }

    @Implementation
    protected void SetVideoFps(int fps) {
        m_nVideoFps = Math.max(1, fps);
    }

    @Implementation
    protected void SetPresenterID(int id) {
        m_nPresenterID = id;
    }

    @Implementation
    protected void SetDermabrasionLevel(int level) {
        m_nDermabrasion = level;
    }

    @Implementation
    protected void SetBrightnessScale(int scale) {
        m_nBrightness = scale;
    }

    @Implementation
    protected void SetCameraLowFlowImg(byte[] img, int len, int w, int h) {
        m_lowFlowImg = img.clone();
        m_nLowFlowWidth = w;
        m_nLowFlowHeight = h;
    }

    @Implementation
    protected void EnableCameraLowFlow(boolean b) {
        m_bLowFlow = b;
    }

    @Implementation
    protected boolean CameraLowFlowIsEnabled() {
        return m_bLowFlow;
    }

    @Implementation
    protected void OnPlayerVideoData(byte[] buf, int len, int w, int h, int nStride, int nUserID) {
        if (m_bVideoCapture && m_nCameraIndex == 9999 && m_bVideoTransmit)
            sendVideo("OnSendVideoData", thumbnail(buf, w, h, 1, 0), w, h);
    }

    @Implementation
    protected int StartDesktopCaptureNative(int nMode, boolean b1, boolean b2) {
        m_bDesktopCapture = true;
        return 0;
    }

    @Implementation
    protected int StopDesktopCaptureNative() {
        m_bDesktopCapture = false;
        return 0;
    }

    @Implementation
    protected void OnDesktopCaptureData(byte[] rgba, int len, int w, int h) {
        // callers pass (buffer, length, width, height); RGBA_8888, the thumbnail takes G
        if (m_bDesktopCapture)
            sendVideo("OnSendDesktopCaptureData", thumbnail(rgba, w, h, 4, 1), w, h);
    }

    private synchronized void startPump() {
        if (m_pump != null)
            return;
        m_pump = new Thread(new Runnable() {
            @Override
            public void run() {
                pump();
            }
        }, "AVEngineJni");
        m_pump.setDaemon(true);
        m_pump.start();
    }

    private void pump() {
        long nextAudio = System.currentTimeMillis(), nextVideo = nextAudio;
        int frame = 0;
        while (true) {
            synchronized (this) {
                if (!m_bAudioCapture && !m_bVideoCapture) {
                    m_pump = null;
                    return;
                }
            }
            long now = System.currentTimeMillis();
            if (now >= nextAudio) {
                nextAudio += 20;
                if (m_bAudioCapture && m_bAudioTransmit && now - m_lastOtherAudio > 100)
                    sendAudio(tone(frame), SAMPLE_RATE / 50 * 2);
            }
            if (now >= nextVideo) {
                nextVideo += 1000 / m_nVideoFps;
                frame++;
                if (m_bVideoCapture && m_bVideoTransmit && m_nCameraIndex != 9999 && !VideoCaptureAndroid.g_paused)
                    sendCameraFrame(frame);
            }
            try {
                Thread.sleep(Math.max(1, Math.min(nextAudio, nextVideo) - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private byte[] tone(int frame) {
        ByteBuffer bb = ByteBuffer.allocate(SAMPLE_RATE / 50 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < SAMPLE_RATE / 50; i++)
            bb.putShort((short) (6000 * Math.sin(2 * Math.PI * 440 * (frame * SAMPLE_RATE / 50 + i) / SAMPLE_RATE)));
        return bb.array();
    }

    private void sendCameraFrame(int frame) {
        byte[] luma;
        int w = m_nCameraWidth, h = m_nCameraHeight;
        if (m_bLowFlow && m_lowFlowImg != null) {
            w = m_nLowFlowWidth;
            h = m_nLowFlowHeight;
            luma = thumbnail(m_lowFlowImg, w, h, 4, 1);
        } else {
            // test pattern: a bright column moving across a vertical ramp
            luma = new byte[THUMB * THUMB];
            for (int i = 0; i < luma.length; i++)
                luma[i] = (byte) (i % THUMB == frame % THUMB ? 235 : 16 + (i / THUMB) * 12);
        }
        if (m_nDermabrasion != 0 || m_nBrightness != 0) {
            byte[] argb = new byte[luma.length * 4];
            for (int i = 0; i < luma.length; i++) {
                argb[4 * i] = argb[4 * i + 1] = argb[4 * i + 2] = luma[i];
                argb[4 * i + 3] = (byte) 255;
            }
            argb = upFilter(argb, THUMB, THUMB);
            luma = thumbnail(argb, THUMB, THUMB, 4, 1);
        }
        sendVideo("OnSendVideoData", luma, w, h);
    }

    // THUMB x THUMB samples of a w x h frame with pixelBytes per pixel (channel at offset)
    private static byte[] thumbnail(byte[] frame, int w, int h, int pixelBytes, int offset) {
        byte[] out = new byte[THUMB * THUMB];
        for (int y = 0; y < THUMB; y++)
            for (int x = 0; x < THUMB; x++) {
                int i = ((y * h / THUMB) * w + x * w / THUMB) * pixelBytes + offset;
                out[y * THUMB + x] = i < frame.length ? frame[i] : 0;
            }
        return out;
    }

    private void sendVideo(String upcall, byte[] payload, int w, int h) {
        ByteBuffer bb = ByteBuffer.allocate(20 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        int seq;
        synchronized (this) {
            seq = m_nVideoSeq++;
        }
        bb.put((byte) 2).put(new byte[3]).putInt(seq).putInt(m_nUserID).putInt((int) System.currentTimeMillis())
                .putShort((short) w).putShort((short) h).put(payload);
        up(upcall, bb.array(), bb.capacity());
        m_nVideoSent++;
    }

    // ---- video receive and render
    @Implementation
    protected int StartVideoRender(boolean bH264Hw, int uid, SurfaceView view) {
        m_renders.put(uid, view);
        if (bH264Hw)
            m_hwRenders.add(uid);
        return 0;
    }

    @Implementation
    protected int StopVideoRender(int uid) {
        m_renders.remove(uid);
        m_hwRenders.remove(uid);
        return 0;
    }

    @Implementation
    protected int GetDecoderJniCount() {
        return m_hwRenders.size();
    }

    @Implementation
    protected void SetScreenSize(int w, int h) {
        m_nScreenWidth = w;
        m_nScreenHeight = h;
    }

    @Implementation
    protected void IncomingVideoData(byte[] data, int len) {
        ByteBuffer bb = ByteBuffer.wrap(data, 0, len).order(ByteOrder.LITTLE_ENDIAN);
        int uid = bb.getInt(8);
        if (!m_renders.containsKey(uid))
            return;
        countLost(2, uid, bb.getInt(4));
        int rendered = m_videoRendered.merge(uid, 1, Integer::sum);
        if (rendered == 1 || rendered % 100 == 0)
            System.out.println("AVEngine: video of user " + uid + " rendered, packet " + rendered);
        m_lastVideoPacket.put(uid, java.util.Arrays.copyOf(data, len));
    }

    @Implementation
    protected void SetStartImage(byte[] img, int len, int w, int h) {
        m_nStartImageWidth = w;
        m_nStartImageHeight = h;
    }

    @Implementation
    protected void DeleteStartImage() {
        m_nStartImageWidth = m_nStartImageHeight = 0;
    }

    // ---- lost packets: sequence gaps per sender and kind
    @Implementation
    protected void StartCountAVLostPackets(int interval) {
        m_bCountLost = true;
    }

    private synchronized void countLost(int kind, int uid, int seq) {
        if (!m_bCountLost)
            return;
        Integer last = m_lastSeq.put(((long) kind << 32) | (uid & 0xFFFFFFFFL), seq);
        m_nTotalPackets++;
        if (last != null && seq - last > 1) {
            m_nLostPackets += seq - last - 1;
            m_nTotalPackets += seq - last - 1;
        }
    }

    @Implementation
    protected synchronized int GetAVLostPacketsCount() {
        return m_nLostPackets;
    }

    @Implementation
    protected synchronized int GetAVTotalPacketsCount() {
        return m_nTotalPackets;
    }

    // ---- roll-call track: (tick, x, y) points, shrunk to at most the shrink count
    @Implementation
    protected void RollCallCollectorCreate() {
        m_rollCallPoints.clear();
    }

    @Implementation
    protected void RollCallCollectorSetShrinkCount(int n) {
        m_nRollCallShrink = n;
    }

    @Implementation
    protected void RollCallCollectorSetIDInfo(int uid, long webID, int flag) {
        m_nRollCallUserID = uid;
        m_nRollCallWebID = webID;
        m_nRollCallFlag = flag;
    }

    @Implementation
    protected void RollCallCollectorInsertMouseData(int a, int b, int c) {
        m_rollCallPoints.add(new int[] {a, b, c});
    }

    @Implementation
    protected byte[] RollCallCollectorGetResultData() {
        int n = m_rollCallPoints.size();
        int count = m_nRollCallShrink > 0 ? Math.min(n, m_nRollCallShrink) : n;
        ByteBuffer bb = ByteBuffer.allocate(20 + count * 12).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(m_nRollCallUserID).putLong(m_nRollCallWebID).putInt(m_nRollCallFlag).putInt(count);
        for (int i = 0; i < count; i++) {
            int[] p = m_rollCallPoints.get(count == n ? i : (int) ((long) i * (n - 1) / Math.max(1, count - 1)));
            bb.putInt(p[0]).putInt(p[1]).putInt(p[2]);
        }
        return bb.array();
    }

    // ---- devices
    @Implementation
    protected boolean InitBlackboardExtractorNative(String model, String label) {
        return new File(model).isFile() && new File(label).isFile();
    }

    @Implementation
    protected String[] OnvifDiscovery(String ifName) {
        List<String> names = new ArrayList<>();
        synchronized (m_onvifDevices) {
            m_onvifDevices.clear();
            for (String entry : System.getProperty("onvif.cameras", "").split(";")) {
                String[] dev = entry.split("\\|", -1);
                if (dev.length == 4 && reachable(dev[1])) {
                    m_onvifDevices.add(dev);
                    names.add(dev[0]);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    private static boolean reachable(String url) {
        try (Socket s = new Socket()) {
            URI uri = URI.create(url);
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected String OnvifGetRtspUrl(int index, String user, String pwd, int[] err) {
        synchronized (m_onvifDevices) {
            if (index < 0 || index >= m_onvifDevices.size()) {
                err[0] = -1;
                return "";
            }
            String[] dev = m_onvifDevices.get(index);
            if (!dev[2].equals(user) || !dev[3].equals(pwd)) {
                err[0] = -2;
                return "";
            }
            err[0] = 0;
            return dev[1];
        }
    }
}
