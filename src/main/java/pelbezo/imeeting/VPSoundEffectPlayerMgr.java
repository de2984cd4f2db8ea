package pelbezo.imeeting;

/**
 * Follows the meeting's lifecycle; it keeps no state of its own on this client.
 */
public class VPSoundEffectPlayerMgr {
    private static VPSoundEffectPlayerMgr _instance = null;

    public static synchronized VPSoundEffectPlayerMgr getInstance() {
        if (_instance == null) {
            _instance = new VPSoundEffectPlayerMgr();
        }
        return _instance;
    }

    public void leaveMeeting() {
    }
}
