/*
 * Drives two AVEngine instances under Robolectric and reads the counters of the shadow AVEngineJni
 * that Shadow.extract returns for an engine. The first test captures audio and video on one
 * engine, collects the packets its callback hands up, feeds them into a second engine and checks
 * what that engine reports and renders. The second test checks that stopping renders releases
 * their hardware decoders before new renders start.
 */
package pelbezo.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.AVEngineJni;

@RunWith(RobolectricTestRunner.class)
public class AVEngineTest {

    /** What the engine hands up, where Room.AVSender would send it on. */
    static class Sink implements AVEngineCallback {
        /**
         * Synchronized lists, because the test polls their sizes while capture is running and
         * copies them after it stops.
         */
        final List<byte[]> video = Collections.synchronizedList(new ArrayList<byte[]>());
        final List<byte[]> audio = Collections.synchronizedList(new ArrayList<byte[]>());
        volatile String cameraSize, videoSize;

        /**
         * Arrays.copyOf keeps only the first length bytes, so each stored packet has exactly the
         * length the engine passed.
         */
        public void OnVideoDataSend(byte[] data, int length) { video.add(Arrays.copyOf(data, length)); }
        public void OnAudioDataSend(byte[] data, int length) { audio.add(Arrays.copyOf(data, length)); }
        public void OnAudioDataPlayVolume(int volume) {}
        public void OnAudioDataRecVolume(int volume) {}
        public void OnVideoSize(int userID, int width, int height) { videoSize = userID + ":" + width + "x" + height; }
        public void OnOpenCamera(int cameraIndex) {}
        public void OnCameraError(int error) {}
        public void OnCameraSize(int width, int height) { cameraSize = width + "x" + height; }
        public void OnSendDesktopCaptureData(byte[] data, int length) {}
    }

    @Test
    public void captureWithTransmitReachesTheCallbackAndTheOtherEngineRendersIt() throws Exception {
        Sink sender = new Sink();
        AVEngine a = new AVEngine(null);
        a.SetAVEngineCallback(sender);
        a.SetMeetingInfo(1, 100, 7, 0);
        a.SetAudioTransmit(true);
        a.SetVideoTransmit(true);
        a.StartAudioCapture();
        a.StartVideoCaptureExt(-1, 90, true, 1, false, false, false);
        // Polls at most 100 times 20 ms, about 2 s, until at least three packets of each kind have
        // arrived.
        for (int i = 0; i < 100 && (sender.video.size() < 3 || sender.audio.size() < 3); i++)
            Thread.sleep(20);
        a.StopAudioCapture();
        a.StopVideoCapture();
        assertEquals("480x640", sender.cameraSize);

        Sink receiver = new Sink();
        AVEngine b = new AVEngine(null);
        b.SetAVEngineCallback(receiver);
        b.UseLoadingTextImage();
        b.StartAudioRender();
        b.StartVideoRenderExt(false, 7, null);
        // Snapshots the packets so that the counts compared below stay fixed.
        List<byte[]> video = new ArrayList<>(sender.video), audio = new ArrayList<>(sender.audio);
        for (byte[] p : video)
            b.IncomingVideoDataExt(p, p.length);
        for (byte[] p : audio)
            b.IncomingAudioData(p, p.length);
        // OnVideoSize formats userID:widthxheight, so user 7 at the captured 480x640 gives
        // "7:480x640".
        assertEquals("7:480x640", receiver.videoSize);
        AVEngineJni jni = Shadow.extract(b);
        // Every packet fed for user 7 is counted as rendered.
        assertEquals(video.size(), (int) jni.m_videoRendered.get(7));
        assertEquals(audio.size(), jni.m_nAudioPlayed);
        assertTrue(jni.m_nStartImageWidth > 0);

        b.StopVideoRenderExt(7);
        b.IncomingVideoDataExt(video.get(0), video.get(0).length);
        // After StopVideoRenderExt(7), a further packet for user 7 is not counted, so the count
        // stays at video.size().
        assertEquals(video.size(), (int) jni.m_videoRendered.get(7));
    }

    @Test
    public void stoppedRendersGiveUpTheirHardwareDecoders() {
        AVEngine engine = new AVEngine(null);
        assertEquals(0, engine.GetBigVideoCount()); // before any render
        engine.m_nNumCores = 2; // one hardware decoder at a time
        engine.StartVideoRenderExt(true, 7, null);
        engine.StopAllVideoRender();
        engine.StartVideoRenderExt(true, 8, null);
        // StopAllVideoRender released user 7's decoder, so only user 8's is counted.
        assertEquals(1, engine.GetDecoderJniCount());
        engine.StopVideoRenderExceptUsers(new HashSet<Integer>());
        engine.StartVideoRenderExt(true, 9, null);
        // An empty exception set stops every render, including user 8's, so user 9 again leaves a
        // count of one.
        assertEquals(1, engine.GetDecoderJniCount());
    }
}
