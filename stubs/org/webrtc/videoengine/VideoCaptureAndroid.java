// Stand-in for the vendor's org.webrtc.videoengine.VideoCaptureAndroid, the Java side of
// libAVEngineJni's camera capture (which can't be had): only the members the meeting client calls.
// The engine stand-in (standin.AVEngineJni) sends no camera frames while capture is paused.
package org.webrtc.videoengine;

import android.hardware.Camera;

public class VideoCaptureAndroid {

    private static Camera.ErrorCallback g_errorCallback = null;
    public static volatile boolean g_paused = false;

    public static void SetCameraErrorCallback(Camera.ErrorCallback callback) {
        g_errorCallback = callback;
    }

    public static void pauseCapture() {
        g_paused = true;
    }

    public static void resumeCapture() {
        g_paused = false;
    }
}
