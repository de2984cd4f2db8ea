/*
 * Lets a player manager report playback events and reach the owner's user, capture, camera,
 * microphone and video-install handling.
 */
package pelbezo.av;

public interface VPPlayerMgrCallback {

	void playerOnPrepared();

	void playerOnPlayFinished(boolean bFailed);

	int playerGetUserID();

	boolean playerHasUserVideoToAllStatus();

	void playerStartVideoCapture();

	AVEngine playeGetCurrAVEngine();

	void playerOnCameraBtn();

	void playerOnMicButtonClicked();

	void playerCheckVideoInstall(boolean bInstall);
}
