// Stand-in for the vendor's ijkplayer fork (tv.danmaku.ijk.media.vpplayer.IjkMediaPlayer, native,
// can't be had): only the members VPPlayerMgr calls, and no codecs. It plays a network stream
// (rtsp://host:port/...: the camera must accept a TCP connection within "stimeout"; the stream is
// then a moving test pattern with a tone) or a raw .y4m file, handing I420 frames and S16 PCM to
// the OnMediaDataListener on a thread of its own at "max-fps". Events go to the Looper of the
// thread that made the player, as ijk does.
package tv.danmaku.ijk.media.vpplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Options from either setOption are kept by name as strings and read back as longs by option.
 * prepareAsync then opens the source on its own thread, which sets the frame size, rate, audio
 * flag and y4m frame count, and posts either prepared or error -10000 to the creating thread's
 * handler; start should follow the prepared event, because the pump thread paces frames at
 * 1000/fps ms using those values. The pump posts rendering-start after the first frame and
 * completion when a y4m file runs out. seekTo only records a target frame, which nextFrame reaches
 * by reopening or skipping. release ends the pump and makes pending events do nothing.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public interface OnMediaDataListener {
        void onVideoData(byte[] data, int nWidth, int nHeight, int nRotate);

        void onAudioData(byte[] data, int nSamples, int nSampleRate, int nChannels, float audioVolume);
    }

    private static final int SAMPLE_RATE = 16000;

    public boolean mHasVideo = false;
    public boolean mHasAudio = false;
    public boolean mActualUseMediaCodec = false;

    private final Map<String, String> m_options = new HashMap<>();
    private final Handler m_eventHandler =
            new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private OnInfoListener m_onInfo;
    private OnPreparedListener m_onPrepared;
    private OnCompletionListener m_onCompletion;
    private OnErrorListener m_onError;
    private OnMediaDataListener m_onMediaData;

    private String m_path;
    // there once the player is made, as ijk's; its decoders are named when prepared
    private final MediaInfo m_mediaInfo = new MediaInfo();
    private DataInputStream m_file;
    private int m_width, m_height, m_fps = 15;
    private long m_frameCount, m_frameIndex, m_seekFrame = -1;
    private float m_volume = 1.0f;
    private volatile boolean m_playing, m_released;
    private Thread m_thread;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public void setOption(int category, String name, long value) {
        m_options.put(name, Long.toString(value));
    }

    public void setOption(int category, String name, String value) {
        m_options.put(name, value);
    }

    private long option(String name, long def) {
        String v = m_options.get(name);
        return v == null ? def : Long.parseLong(v);
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty())
            throw new IOException("no data source");
        m_path = path;
    }

    public void prepareAsync() {
        m_fps = (int) Math.max(1, option("max-fps", 15));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    open();
                } catch (IOException e) {
                    post(2, -10000, 0);
                    return;
                }
                mActualUseMediaCodec = option("mediacodec", 0) == 1;
                m_mediaInfo.mVideoDecoder = "rawvideo";
                m_mediaInfo.mAudioDecoder = mHasAudio ? "pcm_s16le" : "";
                post(0, 0, 0);
            }
        }, "ijk-prepare").start();
    }

    // y4m: "YUV4MPEG2 W<w> H<h> F<n>:<d> ...\n" then "FRAME...\n" + w*h*3/2 bytes per frame
    private void open() throws IOException {
        if (m_path.contains("://")) {
            URI uri = URI.create(m_path);
            int port = uri.getPort() > 0 ? uri.getPort() : 554;
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(uri.getHost(), port), (int) (option("stimeout", 5000000) / 1000));
            }
            m_width = 320;
            m_height = 240;
            mHasAudio = option("an", 0) != 1;
        } else {
            m_file = new DataInputStream(new FileInputStream(m_path));
            String line = readLine();
            String[] header = line.split(" ");
            if (!header[0].equals("YUV4MPEG2"))
                throw new IOException("not a y4m file");
            for (String f : header) {
                if (f.startsWith("W")) m_width = Integer.parseInt(f.substring(1));
                if (f.startsWith("H")) m_height = Integer.parseInt(f.substring(1));
                if (f.startsWith("F")) {
                    String[] r = f.substring(1).split(":");
                    m_fps = Math.max(1, Integer.parseInt(r[0]) / Integer.parseInt(r[1]));
                }
            }
            m_frameCount = (new java.io.File(m_path).length() - line.length() - 1) / (m_width * m_height * 3 / 2 + 6);
        }
        mHasVideo = true;
    }

    private String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = m_file.read(); c != '\n'; c = m_file.read()) {
            if (c < 0)
                throw new IOException("end of file");
            sb.append((char) c);
        }
        return sb.toString();
    }

    // what: 0 prepared, 1 info, 2 error, 3 completion
    private void post(final int what, final int arg1, final int arg2) {
        m_eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (m_released)
                    return;
                if (what == 0 && m_onPrepared != null) m_onPrepared.onPrepared(IjkMediaPlayer.this);
                if (what == 1 && m_onInfo != null) m_onInfo.onInfo(IjkMediaPlayer.this, arg1, arg2);
                if (what == 2 && m_onError != null) m_onError.onError(IjkMediaPlayer.this, arg1, arg2);
                if (what == 3 && m_onCompletion != null) m_onCompletion.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    public void start() {
        m_playing = true;
        if (m_thread != null)
            return;
        m_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                pump();
            }
        }, "ijk-play");
        m_thread.setDaemon(true);
        m_thread.start();
    }

    private void pump() {
        int samples = SAMPLE_RATE / m_fps;
        while (!m_released) {
            if (m_playing) {
                byte[] frame = nextFrame();
                if (frame == null) {
                    post(3, 0, 0);
                    return;
                }
                OnMediaDataListener l = m_onMediaData;
                if (l != null) {
                    l.onVideoData(frame, m_width, m_height, 0);
                    if (mHasAudio)
                        l.onAudioData(tone(samples), samples, SAMPLE_RATE, 1, m_volume);
                }
                if (m_frameIndex++ == 0)
                    post(1, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
            try {
                Thread.sleep(1000 / m_fps);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private byte[] nextFrame() {
        int ySize = m_width * m_height;
        byte[] yuv = new byte[ySize * 3 / 2];
        if (m_file == null) {
            // test pattern: a white bar moving across a grey ramp
            int bar = (int) (m_frameIndex * 8 % m_width);
            for (int y = 0; y < m_height; y++)
                for (int x = 0; x < m_width; x++)
                    yuv[y * m_width + x] = (byte) (Math.abs(x - bar) < 8 ? 235 : 16 + y * 200 / m_height);
            java.util.Arrays.fill(yuv, ySize, yuv.length, (byte) 128);
            return yuv;
        }
        try {
            if (m_seekFrame >= 0 && m_seekFrame < m_frameIndex) {
                m_file.close();
                m_file = new DataInputStream(new FileInputStream(m_path));
                readLine();
                m_frameIndex = 0;
            }
            for (; m_seekFrame > m_frameIndex; m_frameIndex++) {
                readLine();
                m_file.skipBytes(yuv.length);
            }
            m_seekFrame = -1;
            readLine();
            m_file.readFully(yuv);
            return yuv;
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] tone(int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            long n = m_frameIndex * samples + i;
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / SAMPLE_RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    public void pause() {
        m_playing = false;
    }

    public void stop() {
        m_playing = false;
    }

    public void release() {
        m_released = true;
        m_playing = false;
        if (m_thread != null)
            m_thread.interrupt();
        try {
            if (m_file != null)
                m_file.close();
        } catch (IOException e) {
        }
    }

    public void seekTo(long msec) {
        m_seekFrame = msec * m_fps / 1000;
    }

    public void setVolume(float left, float right) {
        m_volume = (left + right) / 2;
    }

    public long getDuration() {
        return m_frameCount * 1000 / m_fps;
    }

    public long getCurrentPosition() {
        return m_frameIndex * 1000 / m_fps;
    }

    public int getVideoWidth() {
        return m_width;
    }

    public int getVideoHeight() {
        return m_height;
    }

    public MediaInfo getMediaInfo() {
        return m_mediaInfo;
    }

    // the stand-in has one clarity and one scaler
    public void setVideoClarity(int clarity) {
    }

    public void setScaleQuality(int quality) {
    }

    public void setOnInfoListener(OnInfoListener l) {
        m_onInfo = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        m_onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        m_onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        m_onError = l;
    }

    public void setOnMediaDataListener(OnMediaDataListener l) {
        m_onMediaData = l;
    }
}
