package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the device's screen capture (MediaProjection and the screen it mirrors), which a
 * JVM has not: Robolectric shadows named in robolectric.properties. The user's consent is an
 * Activity result: getMediaProjection gives a projection for RESULT_OK with its data, else null.
 * A projection's virtual display mirrors the screen into the ImageReader whose surface it was
 * given; that reader's acquireLatestImage then returns the screen as one RGBA_8888 plane (a grey
 * screen with a bright band that moves one row a frame) until the reader closes or the
 * projection stops, which calls the projection's stop callback. Nothing else draws into a
 * reader here: other readers have no image.
 */
public class ScreenCapture {
    private static final Set<Surface> s_mirrored = Collections.synchronizedSet(new HashSet<Surface>());

    @Implements(MediaProjectionManager.class)
    public static class ShadowManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // the platform gives it the system's token, which is not here; its calls are shadowed below
            return resultCode == Activity.RESULT_OK && resultData != null ? new MediaProjection(null, null, null) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        private MediaProjection.Callback m_callback;
        private Surface m_surface;

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
            m_callback = callback;
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            m_surface = surface;
            s_mirrored.add(surface);
            return null;
        }

        @Implementation
        protected void stop() {
            s_mirrored.remove(m_surface);
            if (m_callback != null) {
                m_callback.onStop();
            }
        }
    }

    @Implements(ImageReader.class)
    public static class ShadowReader {
        @RealObject
        private ImageReader m_reader;
        private final Surface m_surface = new Surface();
        private int m_frame;

        @Implementation
        protected Surface getSurface() {
            return m_surface;
        }

        @Implementation
        protected Image acquireLatestImage() {
            if (!s_mirrored.contains(m_surface)) {
                return null;
            }
            int w = m_reader.getWidth(), h = m_reader.getHeight();
            ByteBuffer rgba = ByteBuffer.allocate(w * h * 4);
            int band = m_frame++ % h;
            for (int y = 0; y < h; y++) {
                byte v = (byte) (Math.abs(y - band) < 8 ? 0xF0 : 0x60);
                for (int x = 0; x < w; x++) {
                    rgba.put(v).put(v).put(v).put((byte) 0xFF);
                }
            }
            rgba.flip();
            return new ScreenImage(w, h, rgba);
        }

        @Implementation
        protected void close() {
            s_mirrored.remove(m_surface);
        }
    }

    static class ScreenImage extends Image {
        private final int m_width, m_height;
        private final Plane[] m_planes;

        ScreenImage(int width, int height, final ByteBuffer rgba) {
            m_width = width;
            m_height = height;
            m_planes = new Plane[]{new Plane() {
                public int getRowStride() {
                    return m_width * 4;
                }

                public int getPixelStride() {
                    return 4;
                }

                public ByteBuffer getBuffer() {
                    return rgba;
                }
            }};
        }

        public int getFormat() {
            return android.graphics.PixelFormat.RGBA_8888;
        }

        public int getWidth() {
            return m_width;
        }

        public int getHeight() {
            return m_height;
        }

        public long getTimestamp() {
            return System.nanoTime();
        }

        public Plane[] getPlanes() {
            return m_planes;
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        public void close() {
        }
    }
}
