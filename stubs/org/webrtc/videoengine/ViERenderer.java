// Stand-in for the vendor's org.webrtc.videoengine.ViERenderer, the Java side of libAVEngineJni's
// renderer (which can't be had): only the members the meeting client calls. The engine stand-in
// (standin.AVEngineJni) keeps the views handed to it.
package org.webrtc.videoengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

public class ViERenderer {

    private static SurfaceView g_localRenderer = null;

    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        return useOpenGLES2 ? new GLSurfaceView(context) : new SurfaceView(context);
    }

    public static SurfaceView CreateLocalRenderer(Context context) {
        g_localRenderer = new SurfaceView(context);
        return g_localRenderer;
    }

    public static SurfaceView GetLocalView() {
        return g_localRenderer;
    }
}
