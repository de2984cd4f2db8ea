/*
 * Receives audio/video engine events: video, audio and desktop-capture buffers to send with their
 * lengths, playback and recording volumes, video and camera sizes, camera errors.
 */
package pelbezo.av;

public interface AVEngineCallback {
	void OnVideoDataSend(byte[] data, int length);

	void OnAudioDataSend(byte[] data, int length);

	void OnAudioDataPlayVolume(int volume);

	void OnAudioDataRecVolume(int volume);

	void OnVideoSize(int userID, int width, int height);

	void OnOpenCamera(int cameraIndex);

	void OnCameraError(int error);

	void OnCameraSize(int width, int height);

	void OnSendDesktopCaptureData(byte[] data, int length);
}
