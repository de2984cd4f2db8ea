/*
 * Plays a media file or IP-camera stream through an IjkMediaPlayer and feeds its decoded frames to
 * the AV engine that the callback supplies. openAndPlay builds and prepares the native player. The
 * prepared listener then calls play(), whose first call from the prepared state makes the media
 * source the stored camera choice and starts one consumer thread for each stream present. Decoder
 * callbacks copy frames into two small ring buffers, each guarded by its list's lock, and the
 * audio and video threads drain them at a fixed pace into the engine. Player events post their
 * follow-up work, including stop(), to the main activity's UI thread. stop2 releases the player,
 * restores the earlier camera choice and ends the threads, and resetStatus returns the shared
 * state to none before each new open.
 */
package pelbezo.av;

import java.io.IOException;
import java.util.ArrayList;

import tv.danmaku.ijk.media.vpplayer.IMediaPlayer;
import tv.danmaku.ijk.media.vpplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.vpplayer.MediaInfo;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.vpagent.VPAgentMeetingMgr;

/**
 * One instance owns at most one native player; opening a new item always stops and releases the
 * previous one first.
 */
public class VPPlayerMgr {
    static class VPPlayerControlView {
    }

    /**
     * Holds one decoded YUV 4:2:0 picture with its size, rotation and timestamp; the byte buffer
     * is sized from the dimensions and reused while that size stays the same.
     */
    static class VPPlayerVideoFrame {
        public int m_iFormat = 0;
        public int m_nWidth = 0;
        public int m_nHeight = 0;
        public int m_nTimeStamp = 0;
        public int m_nRotate = 0;
        private byte[] m_data = null;
        /**
         * Resets only the metadata; the byte buffer is kept so the next getData can reuse it when
         * the new dimensions need the same size.
         */
        public void clear() {
            m_iFormat = 0;
            m_nWidth = 0;
            m_nHeight = 0;
            m_nTimeStamp = 0;
            m_nRotate = 0;
        }
        /**
         * Returns a buffer sized for the current dimensions: a luma plane of width*height bytes
         * plus two chroma planes of ceil(width/2)*ceil(height/2) each. For 640x480 that is 307200
         * + 320*480 = 460800 bytes; for 5x3 it is 15 + 3*4 = 27. A buffer of any other size is
         * dropped and reallocated.
         */
        public byte[] getData() {
            if (m_data != null) {
                // With no valid dimensions the current buffer is returned whatever its size, so
                // clear() followed by getData() still yields the old bytes.
                if (m_nWidth <= 0 || m_nHeight <= 0)
                    return m_data;
                // check data size
                final int dataSize = m_data.length;
                if (dataSize != (m_nWidth * m_nHeight +
                        ((m_nWidth + 1) / 2) * ((m_nHeight + 1) / 2 * 2)))
                    m_data = null;
                else
                    return m_data;
            }
            // new data
            m_data = new byte[m_nWidth * m_nHeight + ((m_nWidth + 1) / 2) * ((m_nHeight + 1) / 2 * 2)];

            return m_data;
        }
        /**
         * Copies into the buffer sized by the current dimensions, so those fields must be set
         * first. A null source, or one shorter than that size, leaves the buffer unchanged; a
         * longer one is cut to the expected size.
         */
        public void putData(byte[] data) {
            byte []bufferData = getData();
            if (bufferData != null && data != null && data.length >= bufferData.length) {
                System.arraycopy(data, 0, bufferData, 0, bufferData.length);
            }
        }
        /**
         * Copies the metadata, then either shares input's array (shallow) or copies its bytes into
         * this frame's own buffer, reallocated if the size changed. The deep path calls
         * input.getData(), which can itself reallocate input's buffer when it does not match
         * input's dimensions.
         */
        public void clone(VPPlayerVideoFrame input, boolean isShallowCopy) {
            clear();

            m_iFormat = input.m_iFormat;
            m_nWidth = input.m_nWidth;
            m_nHeight = input.m_nHeight;
            m_nTimeStamp = input.m_nTimeStamp;
            m_nRotate = input.m_nRotate;
            if (isShallowCopy) {
                input.m_data = m_data = input.m_data;
            }
            else {
                putData(input.getData());
            }
        }
        /**
         * The video thread uses this to keep resending the last frame while no new one has
         * arrived.
         */
        public boolean isEnabled() {
            return m_nWidth > 0 && m_nHeight > 0 && m_data.length > 0;
        }
    }
    /**
     * Holds one block of 16-bit samples, sized as samples times channels times two bytes, with its
     * rate, timestamp and volume.
     */
    static class VPPlayerAudioFrame {
        public int m_iFormat = 0;
        public int m_nSamples = 0;
        public int m_nSampleRate = 0;
        public int m_nChannels = 0;
        public int m_nTimeStamp = 0;
        public float m_audioVolume = 0;
        private byte[] m_data = null;
        public void clear() {
            m_iFormat = 0;
            m_nSamples = 0;
            m_nSampleRate = 0;
            m_nChannels = 0;
            m_nTimeStamp = 0;
            m_audioVolume = 0f;
        }
        /**
         * A wrong-sized buffer is replaced here, and an existing one is kept as it is while
         * samples or channels are zero. For 1024 samples in 2 channels the buffer is 1024*2*2 =
         * 4096 bytes.
         */
        public byte[] getData() {
            if (m_data != null) {
                if (m_nSamples > 0 && m_nChannels > 0) {
                    // check data size
                    final int dataSize = m_data.length;
                    if (dataSize != m_nSamples * m_nChannels * 2)
                        m_data = new byte[m_nSamples * m_nChannels * 2];
                }
            }
            else{
                // new data
                m_data = new byte[m_nSamples * m_nChannels * 2];
            }
            return m_data;
        }
        /**
         * Same rule as the video frame: the source must be at least the expected size, or nothing
         * is copied.
         */
        public void putData(byte[] data) {
            byte []bufferData = getData();
            if (bufferData != null && data != null && data.length >= bufferData.length) {
                System.arraycopy(data, 0, bufferData, 0, bufferData.length);
            }
        }
        /**
         * Always a deep copy; the metadata comes first because putData sizes the buffer from
         * m_nSamples and m_nChannels.
         */
        public void clone(VPPlayerAudioFrame input) {
            clear();

            m_iFormat = input.m_iFormat;
            m_nSamples = input.m_nSamples;
            m_nSampleRate = input.m_nSampleRate;
            m_nChannels = input.m_nChannels;
            m_nTimeStamp = input.m_nTimeStamp;
            m_audioVolume = input.m_audioVolume;

            putData(input.getData());
        }
    }

    /**
     * Format codes written into frames; the engine calls pass data, sizes and timestamps only, so
     * these codes stay inside this class.
     */
    private static int VP_PIX_FMT_YUV420P = 0;
    private static int VP_SAMPLE_FMT_S16 = 0;
    private static int VP_SAMPLE_FMT_FLTP = 1;

    /**
     * Passed as the player's max-fps option when a player is created and read on each video-thread
     * pass to set the pacing period, so a later change only alters the pacing of an open player.
     * Volatile so the video thread sees writes made on other threads.
     */
    public volatile int m_fps = 15;
    /**
     * Capacities of the audio and video rings; once a ring is full, older slots are overwritten in
     * place.
     */
    private static int MAX_AUDIO_FRAME_COUNT = 50;
    private static int MAX_VIDEO_FRAME_COUNT = 2;

    /**
     * Values held in m_playerState and returned by getPlayerState.
     */
    public static int VPPlayerStateNone = 0;
    public static int VPPlayerStatePrepared = 1;
    public static int VPPlayerStatePlaying = 3;
    public static int VPPlayerStatePause = 4;
    public static int VPPlayerStateFailed = 5;
    public static int VPPlayerStateFinished = 6;
    public static int VPPlayerStateStopped = 7;

    /**
     * Stored camera index that was chosen before the media source replaced it; -1 means none was
     * saved. closeMediaCameraIfNeed restores it only while m_isLastRealCameraOpen is also true.
     */
    public int m_lastRealCameraIndex = -1;
    public boolean m_isLastRealCameraOpen = false;

    public int m_currentTime = 0;
    public int m_totalTime = 0;

    /**
     * Last requested volume, kept even when no player exists.
     */
    private float m_audioVolume = 1;

    /**
     * HD mode and scale quality are kept so openAndPlay can apply them to each newly created
     * player.
     */
    private int m_nHDMode = 0;
    private boolean m_bScaleQualityHigh = false;

    private int m_playerState = VPPlayerStateNone;
    /**
     * Stream presence reported by the prepared player; it decides which consumer threads start and
     * whether the camera and mic callbacks run.
     */
    private boolean m_hasVideo = false;
    private boolean m_hasAudio = false;
    private VPPlayerControlView m_playerControlView = null;
    private VPPlayerMgrCallback m_callback = null;
    /**
     * Set by openAndPlay; the prepared listener acts only while it is true, and it is cleared once
     * play() has run after preparing.
     */
    private boolean m_playAfterPrepared = false;
    // IjkMediaPlayer
    //
    private IjkMediaPlayer m_player = null;
    /**
     * Item being played. It is kept after a media item stops so play() can reopen it, but cleared
     * when an IP-camera item stops.
     */
    private VPPlayerItem m_currentItem = null;
    //
    // Audio
    //
    private Thread m_audioThread = null;
    /**
     * Loop flag of the audio thread. The decoder callback checks it under the list lock, so frames
     * are queued only while a thread drains them.
     */
    private boolean m_isAudioProcessing = false;
    private ArrayList<VPPlayerAudioFrame> m_audioFramesArray = new ArrayList<>();
    private VPPlayerAudioFrame m_processAudioFrame = new VPPlayerAudioFrame();
    /**
     * Ring read index and index of the slot written last. The reader takes slot begin only while
     * begin differs from end, so the slot just written is read once the next write moves end on.
     */
    private int m_audioFrameIndexBegin = 0;
    private int m_audioFrameIndexEnd = 0;
    //
    // Video
    //
    private Thread m_videoThread = null;
    private boolean m_isVideoProcessing = false;
    private ArrayList<VPPlayerVideoFrame> m_videoFramesArray = new ArrayList<>();
    private VPPlayerVideoFrame m_processVideoFrame = new VPPlayerVideoFrame();
    /**
     * Same read and write index pair, for the video ring.
     */
    private int m_videoFrameIndexBegin = 0;
    private int m_videoFrameIndexEnd = 0;

    /**
     * Set when a reconnect paused a playing item, so onLoginOK knows to resume it; resetStatus
     * clears it.
     */
    private boolean m_needConnectPlay = false;
    /**
     * Camera ID of the current item; it selects the key under which the camera choice is stored.
     */
    private int m_nCameraID=0;

    public VPPlayerMgr() {
        init();
    }

    /**
     * Loads the native libraries before any player is created, then resets the state to none.
     */
    private void init(){
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libvpplayer.so");

        resetStatus();
    }

    public void startInital(){

    }

    public void setCallback(VPPlayerMgrCallback callback){
        m_callback = callback;
        // Resetting here pushes the no-media flags to the new callback's engine through
        // setMediaInfo.
        resetStatus();
    }

    /**
     * Resumes only a non-IP-camera item paused by onReconnect; for an IP camera, which was left
     * running, only the flag is cleared.
     */
    public void onLoginOK(){
        if(m_player!=null && m_needConnectPlay){
            m_needConnectPlay = false;
            boolean isIPCamera = isIPCamera();
            if (isIPCamera) {
            }
            else {
                play();
            }
        }
    }

    public void onReconnect() {
        // Only a playing player is handled: a media item is paused until onLoginOK, while an
        // IP-camera stream keeps running but is still marked.
        if (m_player != null && m_playerState == VPPlayerStatePlaying) {
            m_needConnectPlay = true;
            boolean isIPCamera = isIPCamera();
            if (isIPCamera) {
            }
            else {
                pause();
            }
        }
    }

    public void leaveMeeting() {
        close();
    }

    public void dismissPlayerMoreView(boolean b) {
    }

    public void dismissPlayerVolumeView(boolean b) {
    }

    public void setControlView(VPPlayerControlView controlView){
        m_playerControlView = controlView;
    }

    private int getUserID(){
        if(m_callback!=null){
            return m_callback.playerGetUserID();
        }
        // 0 when no callback is set.
        return 0;
    }

    /**
     * Opens the stream only to check that it prepares: the prepared listener sees
     * m_inEnableIPCamera, broadcasts the result and closes the player instead of playing. The work
     * runs on the UI thread.
     */
    public void enableIPCamera(final String strUrl, final boolean bUseAudio){
        final VPPlayerMgr netPlayerMgr = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPPlayerItem playerItem = new VPPlayerItem();
                playerItem.m_path = strUrl;
                playerItem.m_isIPCamera = true;
                playerItem.m_inEnableIPCamera = true;
                playerItem.m_bUseAudio = bUseAudio;

                netPlayerMgr.openAndPlay(playerItem);
            }
        });
    }

    /**
     * Stops a playing stream; otherwise only reports the video source as not installed.
     */
    public void disableIPCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_playerState == VPPlayerStatePlaying) {
                    stop();
                }
                else {
                    checkVideoInstall(false);
                }
            }
        });
    }

    /**
     * Opens and plays an IP-camera stream on the UI thread, with its own decoder choice and a
     * camera ID that also picks the stored-camera key.
     */
    public void openIPCamera(final String strUrl, final boolean bUseAudio, final boolean bUseMediaCodec, final int nCameraID){
        final VPPlayerMgr netPlayerMgr = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPPlayerItem playerItem = new VPPlayerItem();
                playerItem.m_path = strUrl;
                playerItem.m_isIPCamera = true;
                playerItem.m_inEnableIPCamera = false;
                playerItem.m_bUseAudio = bUseAudio;
                playerItem.m_bUseMediaCodec = bUseMediaCodec;
                playerItem.m_nCameraID = nCameraID;

                netPlayerMgr.openAndPlay(playerItem);
            }
        });
    }

    /**
     * Empty string when nothing is loaded; getCurrentMediaName below follows the same rule.
     */
    public String getCurrentMediaUrl(){
        String mediaUrl = "";
        if(m_currentItem!=null){
            mediaUrl = m_currentItem.m_path;
        }
        return mediaUrl;
    }

    public String getCurrentMediaName(){
        String mediaName = "";
        if(m_currentItem!=null){
            mediaName = m_currentItem.getName();
        }
        return mediaName;
    }

    /**
     * Duration in whole seconds, truncated from milliseconds: 90500 ms gives 90. Returns 0 with no
     * player.
     */
    public int getTotalTime(){
        int totalTime = 0;
        if(m_player!=null){
            totalTime = (int)(m_player.getDuration()/1000);
        }
        return totalTime;
    }

    /**
     * Position in whole seconds, truncated the same way.
     */
    public int getCurrentTime(){
        int currentTime = 0;
        if(m_player!=null){
            currentTime = (int)(m_player.getCurrentPosition()/1000);
        }
        return currentTime;
    }

    public boolean isMediaHasAudio(){
        return m_hasAudio;
    }

    public boolean isUseAudio(){
        if(m_currentItem!=null){
            return m_currentItem.m_bUseAudio;
        }
        return false;
    }

    public boolean isUseMediaCodec(){
        if(m_currentItem!=null){
            return m_currentItem.m_bUseMediaCodec;
        }
        return false;
    }

    public boolean isMediaHasVideo(){
        return m_hasVideo;
    }

    public boolean needConnectPlay(){
        return m_needConnectPlay;
    }

    public boolean isIPCamera(){
        if(m_currentItem!=null){
            return m_currentItem.m_isIPCamera;
        }
        return false;
    }

    public boolean isInEnableCamera(){
        if(m_currentItem!=null){
            return m_currentItem.m_inEnableIPCamera;
        }
        return false;
    }

    public int getPlayerState(){
        return m_playerState;
    }

    /**
     * Stores the stream flags and forwards them to the current AV engine when the callback
     * supplies one.
     */
    private void setMediaInfo(boolean hasVideo, boolean hasAudio){
        m_hasVideo = hasVideo;
        m_hasAudio = hasAudio;
        if(m_callback!=null) {
            if(m_callback.playeGetCurrAVEngine()!=null)
                m_callback.playeGetCurrAVEngine().SetMediaInfo(hasVideo, hasAudio);
        }
    }

    /**
     * Replaces any existing player, so only the newest item is open. With a null item or an empty
     * path the old player is still released and the state reset, but nothing new is opened.
     */
    public void openAndPlay(VPPlayerItem playerItem){
        if(m_player!=null){
            m_player.stop();
            m_player.release();
            m_player = null;
        }

        // Clears the state, including m_playAfterPrepared, which is set right after so the
        // prepared listener plays this item.
        resetStatus();

        m_playAfterPrepared = true;

        if(playerItem!=null && playerItem.m_path!=null && playerItem.m_path.length()>0){
            // The item must be current before the options are set, because initPlayerOptions reads
            // its audio and decoder flags through isUseAudio and isUseMediaCodec.
            m_currentItem = playerItem;
            m_nCameraID = m_currentItem.m_nCameraID;
            try {
                m_player = new IjkMediaPlayer();
                initPlayerOptions(m_player);
                initPlayerListeners(m_player);

                // These setters reach only a non-null player, so the saved values are applied now
                // that one exists.
                setIsHDMode(m_nHDMode);
                setScaleQualityHigh(m_bScaleQualityHigh);

                m_player.setDataSource(playerItem.m_path);
                // Preparing runs in the background; playback starts from the prepared listener,
                // not here.
                m_player.prepareAsync();
            }catch (IOException ex){
                ex.printStackTrace();
                // A source that can't be set fails as a failed prepare does.
                onPlayFinished(0, 0, true);
            }
        }
    }

    /**
     * Returns false on every path. From the prepared state it first broadcasts, switches the
     * camera to the media source and starts the consumer threads; from any other state with a
     * player it only resumes.
     */
    public boolean play(){
        if(m_player!=null){
            if (m_playerState == VPPlayerStatePrepared) {
                SyncMgr.getInstance().broadMessage(601, getUserID(), 0L, null);
                checkOpenDevice();

                startProcessProc();
            }
            m_player.start();
            m_playerState = VPPlayerStatePlaying;
        }
        else{
            // With no player, reopens the current item; playback then starts once it is prepared.
            if(m_currentItem!=null){
                openAndPlay(m_currentItem);
            }
        }
        return false;
    }

    /**
     * No thread is stopped, so the consumers keep running and the video thread resends its last
     * frame while paused.
     */
    public void pause(){
        if(m_player!=null){
            m_playerState = VPPlayerStatePause;
            m_player.pause();
        }
    }

    public void seek(int seconds){
        if(m_player!=null){
            // Takes seconds; the player is given milliseconds.
            m_player.seekTo(seconds*1000);
        }
    }

    public void stop(){
        stop2(true);
    }

    /**
     * bCloseCamera lets a caller keep the media source selected; stop() passes true.
     */
    public void stop2(boolean bCloseCamera){
        if(m_player!=null){
            m_player.stop();
            m_player.release();
            m_player = null;

            // A prepare-only probe never switched the camera, so it never closes it.
            boolean closeCamera = !isInEnableCamera() && bCloseCamera;
            // In the agent's original-camera mode, a stop after failure or completion keeps the
            // camera. The state is read here, before resetStatus sets it back to none.
            if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()) {
                if (m_playerState == VPPlayerStateFailed ||
                    m_playerState == VPPlayerStateFinished)
                    closeCamera = false;
            }

            resetStatus();
            if (closeCamera)
                closeMediaCameraIfNeed();
            // Waits up to 3 s for each consumer thread, then empties the rings.
            stopProcessProc();
        }

        // Runs even with no player, so an IP-camera item is always dropped and play() cannot
        // reopen it.
        if(isIPCamera()){
            m_currentItem = null;
        }

        // Stopped is set last, replacing the none state that resetStatus left.
        m_playerState = VPPlayerStateStopped;
    }

    public void close(){
        stop();
        // Broadcasts after stopping, so listeners see the player already released.
        SyncMgr.getInstance().broadMessage(602, getUserID(), 0L, null);
    }

    public void setAudioVolume(float volume){
        if(m_player!=null){
            m_player.setVolume(volume,volume);
        }
        m_audioVolume = volume;
    }

    public float getAudioVolume(){
        return m_audioVolume;
    }

    public void setIsHDMode(int isHDMode){
        if(m_player!=null){
            // Only values 0 to 3 reach the player, but any value is stored.
            if(isHDMode == 0)
                m_player.setVideoClarity(0);
            else if(isHDMode ==1)
                m_player.setVideoClarity(1);
            else if(isHDMode ==2)
                m_player.setVideoClarity(2);
            else if(isHDMode ==3)
                m_player.setVideoClarity(3);
        }
        m_nHDMode = isHDMode;
    }

    public void setScaleQualityHigh(boolean isHigh){
        if(m_player!=null){
            // Maps true to scale quality 1 and false to 0.
            if(isHigh)
                m_player.setScaleQuality(1);
            else
                m_player.setScaleQuality(0);
        }
        m_bScaleQualityHigh = isHigh;
    }

    private void onCameraBtn(){
        if(m_callback!=null){
            m_callback.playerOnCameraBtn();
        }
    }

    private void onMicButtonClicked(){
        if(m_callback!=null){
            m_callback.playerOnMicButtonClicked();
        }
    }

    private void checkVideoInstall(boolean bInstalled){
        if(m_callback!=null){
            m_callback.playerCheckVideoInstall(bInstalled);
        }
    }

    private String getPreferCameraIndexKey() {
        // Each camera ID above zero gets its own key: ID 3 gives preferCameraIndex_3, while 0 or a
        // negative ID uses the plain key.
        if (m_nCameraID > 0)
            return String.format("%s_%d", "preferCameraIndex", m_nCameraID);
        else
            return "preferCameraIndex";
    }

    /**
     * Runs once per prepared item from play(). With video, the stored camera index is saved as the
     * real one unless the media source is already chosen, then the media index is stored. If
     * playerHasUserVideoToAllStatus() is true, capture restarts on the new source; otherwise the
     * source is marked installed and the camera-button callback runs. Without video, an earlier
     * media selection is undone. Audio only triggers the mic callback.
     */
    private void checkOpenDevice(){
        if(m_callback==null)
            return;

        boolean bCurrentSelectMediaCamera = false;
        if(m_hasVideo){
            if(!isCurrentSelectMediaCamera()) {
                bCurrentSelectMediaCamera = true;
                m_lastRealCameraIndex = iMeetingApp.getInstance().getpreint(getPreferCameraIndexKey(), -1);
            }

            // 9999 marks the media player as the selected camera
            iMeetingApp.getInstance().setpre(getPreferCameraIndexKey(), LocalVideoEngine.VP_MEDIA_CAMERA_INDEX);

            if(m_callback.playerHasUserVideoToAllStatus()){
                // Only a switch made in this call counts as a real camera that was open and must
                // be restored later.
                if (bCurrentSelectMediaCamera)
                    m_isLastRealCameraOpen = true;
                m_callback.playerStartVideoCapture();
            }
            else {
                // Video was off, so closing must not restart a real camera.
                m_isLastRealCameraOpen = false;
                checkVideoInstall(true);
                onCameraBtn();
            }
        }
        else {
            closeMediaCameraIfNeed();
        }

        if(m_hasAudio){
            m_callback.playerOnMicButtonClicked();
        }
    }

    /**
     * Clears and refills the four builders as out parameters; with no player they keep their
     * contents.
     */
    public void getResolutionAndCodec(StringBuilder destWidth, StringBuilder destHeight, StringBuilder videoCodec, StringBuilder audioCodec) {
        if (m_player == null)
            return;

        destWidth.delete(0, destWidth.length());
        destWidth.append(m_player.getVideoWidth());
        destHeight.delete(0, destHeight.length());
        destHeight.append(m_player.getVideoHeight());

        MediaInfo mediaInfo = m_player.getMediaInfo();
        videoCodec.delete(0, videoCodec.length());
        videoCodec.append(mediaInfo.mVideoDecoder);
        audioCodec.delete(0, audioCodec.length());
        audioCodec.append(mediaInfo.mAudioDecoder);
    }


    private boolean isCurrentSelectMediaCamera(){
        // True when the index stored under this camera's key is the media-source index.
        int useCameraIndex = iMeetingApp.getInstance().getpreint(getPreferCameraIndexKey(), -1);
        return useCameraIndex == LocalVideoEngine.VP_MEDIA_CAMERA_INDEX;
    }

    /**
     * Undoes checkOpenDevice. While the media source is still chosen and
     * playerHasUserVideoToAllStatus() is true, an IP camera, or a media item without a saved open
     * real camera, runs the camera-button callback and marks the source not installed; otherwise
     * the saved real index is stored back and capture restarts on it. When that status is false,
     * the source is only marked not installed.
     */
    private void closeMediaCameraIfNeed(){
        if (m_callback == null)
            return;

        if (m_callback.playerHasUserVideoToAllStatus()) {
            if (isCurrentSelectMediaCamera()) {
                if (isIPCamera()) {
                    onCameraBtn();
                    checkVideoInstall(false);
                } else {
                    if (m_isLastRealCameraOpen && m_lastRealCameraIndex >= 0) {
                        iMeetingApp.getInstance().setpre(getPreferCameraIndexKey(), m_lastRealCameraIndex);
                        m_callback.playerStartVideoCapture();
                        // Cleared so the same camera is restored only once.
                        m_isLastRealCameraOpen = false;
                    } else {
                        onCameraBtn();
                        checkVideoInstall(false);
                    }
                }
            }
        }
        else {
            checkVideoInstall(false);
        }
    }

    /**
     * Runs on the audio thread. Each pass takes at most one frame under the lock, sends it outside
     * the lock, then sleeps out the rest of a 10 ms period: a pass that took 4 ticks sleeps 6 ms,
     * and one over 10 does not sleep.
     */
    private void audioProcessProc(){
        while (m_isAudioProcessing){
            boolean bHasData = false;

            int currTS = VPUtils.getTickCount();

            synchronized (m_audioFramesArray){
                // Requiring begin below size keeps the reader off slots not yet added.
                if(m_audioFrameIndexBegin!=m_audioFrameIndexEnd && m_audioFrameIndexBegin < m_audioFramesArray.size()){
                    m_processAudioFrame.clear();
                    VPPlayerAudioFrame audioFrame = m_audioFramesArray.get(m_audioFrameIndexBegin);
                    // The copy into m_processAudioFrame happens under the lock so the callback
                    // cannot overwrite the slot mid-copy; the metadata is set before putData
                    // because it sizes the buffer.
                    m_processAudioFrame.m_iFormat = VP_SAMPLE_FMT_S16;
                    m_processAudioFrame.m_nSamples = audioFrame.m_nSamples;
                    m_processAudioFrame.m_nSampleRate = audioFrame.m_nSampleRate;
                    m_processAudioFrame.m_nChannels = audioFrame.m_nChannels;
                    m_processAudioFrame.m_nTimeStamp = audioFrame.m_nTimeStamp;
                    m_processAudioFrame.m_audioVolume = audioFrame.m_audioVolume;
                    m_processAudioFrame.putData(audioFrame.getData());

                    m_audioFrameIndexBegin = (m_audioFrameIndexBegin+1)%MAX_AUDIO_FRAME_COUNT;
                    bHasData = true;
                }
            }

            // Only newly taken frames are sent; unlike video, audio is never repeated.
            if(bHasData){
                byte[] data = m_processAudioFrame.getData();
                if(data!=null && m_callback!=null && m_callback.playeGetCurrAVEngine()!=null){
                    m_callback.playeGetCurrAVEngine().OnPlayerAudioData(data,
                            data.length,
                            m_processAudioFrame.m_nSampleRate,
                            m_processAudioFrame.m_nChannels,
                            m_processAudioFrame.m_nTimeStamp);
                }
            }

            currTS = VPUtils.getTickCount() - currTS;
            int sleepTime = 10 - currTS;
            if(sleepTime>0){
                try {
                    Thread.sleep(sleepTime);
                }catch (InterruptedException ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the video thread, one pass per 1000/m_fps ms, which is 66 ms at 15 fps. It takes at
     * most one frame per pass and otherwise resends the last one.
     */
    private void videoProcessProc(){
        while (m_isVideoProcessing){
            boolean bHasData = false;
            int videoSleepTimeMS = 1000/m_fps;
            int currTS = VPUtils.getTickCount();
            synchronized (m_videoFramesArray){
                if(m_videoFrameIndexBegin!=m_videoFrameIndexEnd && m_videoFrameIndexBegin < m_videoFramesArray.size()){
                    VPPlayerVideoFrame videoFrame = m_videoFramesArray.get(m_videoFrameIndexBegin);
                    // The video frame is deep-copied while the lock is held, as the audio frame
                    // is: the engine call below runs outside the lock, while the decoder callback
                    // may write into the ring's slots.
                    m_processVideoFrame.clone(videoFrame, false);

                    m_videoFrameIndexBegin = (m_videoFrameIndexBegin+1)%MAX_VIDEO_FRAME_COUNT;
                    bHasData = true;
                }
            }

            // With no new frame, the previous one is sent again while it holds data, so the engine
            // keeps receiving video at the paced rate.
            if(bHasData || m_processVideoFrame.isEnabled()){
                byte[] data = m_processVideoFrame.getData();
                if(data!=null && m_callback!=null && m_callback.playeGetCurrAVEngine()!=null){
                    m_callback.playeGetCurrAVEngine().OnPlayerVideoData(data,
                            data.length,
                            m_processVideoFrame.m_nWidth,
                            m_processVideoFrame.m_nHeight,
                            m_processVideoFrame.m_nRotate,
                            m_processVideoFrame.m_nTimeStamp);
                }
            }

            currTS = VPUtils.getTickCount() - currTS;
            int sleepTime = videoSleepTimeMS - currTS;
            if(sleepTime>0){
                try {
                    Thread.sleep(sleepTime);
                }catch (InterruptedException ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops any running threads first, then starts a consumer only for each stream the prepared
     * player reported.
     */
    private void startProcessProc(){
        stopProcessProc();
        if(m_hasAudio && !m_isAudioProcessing){
            m_isAudioProcessing = true;
            m_audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    audioProcessProc();
                }
            });
            m_audioThread.start();
        }
        if(m_hasVideo && !m_isVideoProcessing){
            m_isVideoProcessing = true;
            m_videoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    videoProcessProc();
                }
            });
            m_videoThread.start();
        }
    }

    /**
     * The loop flag is cleared first so the thread leaves its loop; join waits up to 3 s and
     * interrupt wakes a thread still sleeping. The ring is emptied afterwards under the lock, and
     * the decoder callback returns early on the cleared flag, so nothing new is queued.
     */
    private void stopProcessProc(){
        if(m_isAudioProcessing){
            m_isAudioProcessing = false;
            if(m_audioThread!=null) {
                try{
                    m_audioThread.join(3000);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                m_audioThread.interrupt();
                m_audioThread = null;
            }
            synchronized (m_audioFramesArray){
                m_audioFramesArray.clear();
                m_processAudioFrame.clear();
                m_audioFrameIndexBegin = 0;
                m_audioFrameIndexEnd = 0;
            }
        }

        if(m_isVideoProcessing){
            m_isVideoProcessing = false;
            if(m_videoThread!=null) {
                try{
                    m_videoThread.join(3000);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                m_videoThread.interrupt();
                m_videoThread = null;
            }
            synchronized (m_videoFramesArray){
                m_videoFramesArray.clear();
                m_processVideoFrame.clear();
                m_videoFrameIndexBegin = 0;
                m_videoFrameIndexEnd = 0;
            }
        }
    }

    /**
     * Returns to the none state, clears the play-after-prepare and resume flags, and tells the
     * engine no media is present.
     */
    private void resetStatus(){
        m_playerState = VPPlayerStateNone;
        m_playAfterPrepared = false;

        setMediaInfo(false,false);
        m_needConnectPlay = false;
    }

    private void initPlayerOptions(IjkMediaPlayer ijkPlayer)
    {
        // The options must be set before setDataSource and prepareAsync, which openAndPlay calls
        // after this.
        if (ijkPlayer == null)
            return;

        // option categories: 1 = format, 2 = codec, 4 = player
        ijkPlayer.setOption(4, "overlay-format", 842094169L); // YV12
        ijkPlayer.setOption(4, //MediaCodec use
                "mediacodec", isUseMediaCodec()?1L:0L);
        ijkPlayer.setOption(4,
                "mediacodec-hevc", isUseMediaCodec()?1L:0L);
        // A prepared stream does not start by itself; playback begins when play() calls start().
        ijkPlayer.setOption(4, "start-on-prepared", 0L);
        // RTSP is carried over TCP.
        ijkPlayer.setOption(1, "rtsp_transport", "tcp");
        ijkPlayer.setOption(4, "framedrop", 30L);
        // Uses the rate current at open time; later m_fps changes do not reach this player.
        ijkPlayer.setOption(4, "max-fps",m_fps);
        ijkPlayer.setOption(2, "skip_loop_filter", 48L);
        ijkPlayer.setOption(4, "packet-buffering", 0L);//关闭缓存
        ijkPlayer.setOption(1, "fflags", "nobuffer");
        ijkPlayer.setOption(1, "max-buffer-size",1024L);//最大缓存数量
        ijkPlayer.setOption(4, "min-frames",10L);//最小缓存数量


        ijkPlayer.setOption(1,"probesize","4096");//分析的流长度
        ijkPlayer.setOption(1,"analyzeduration","2000000");//这影响了第一次显示的速度。
        ijkPlayer.setOption(1, "stimeout", "5000000");

        // Items that do not use audio turn off the audio stream in the player.
        if(!isUseAudio()){
            ijkPlayer.setOption(4, "an", 1L);//不需要音频流
        }
    }

    /**
     * Handles the end of playback or a failure, from the player's listeners or from openAndPlay.
     * The state is set at once; the stop and the callback notice are posted to the UI thread in
     * that order.
     */
    private void onPlayFinished(int what, int extra, final boolean bFailed){
        String path = "";
        if (m_currentItem != null && m_currentItem.m_path != null) {
            path = m_currentItem.m_path;
            isIPCamera();
        }

        if (bFailed) {
            VPLog.logE("play media failed! path=%s what=%d extra=%d",
                    path, what, extra);
            // The state is set here, on the player's callback thread or openAndPlay's, before stop()
            // is posted. stop2 reads it to decide whether to close the camera.
            m_playerState = VPPlayerStateFailed;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A prepare-only probe broadcasts its failure; other items show a tip, and a
                    // media item also broadcasts 603.
                    if (isIPCamera() && isInEnableCamera()) {
                        SyncMgr.getInstance().broadMessage(612, getUserID(), 0L, m_currentItem);
                    } else {
                        if (isIPCamera())
                            iMeetingApp.getInstance().showAppTips("网络摄像头打开失败");
                        else {
                            iMeetingApp.getInstance().showAppTips("媒体打开失败");
                            SyncMgr.getInstance().broadMessage(603, getUserID(), 0L, m_currentItem);
                        }
                    }
                    stop();
                }
            });
        } else {
            VPLog.logI("play media finished! path=%s", path);
            m_playerState = VPPlayerStateFinished;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }

        // Posted for both outcomes, after the stop above.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_callback!=null){
                    m_callback.playerOnPlayFinished(bFailed);
                }
            }
        });
    }

    /**
     * Wires the player's events to this manager: rendering start, prepared, completion, error and
     * decoded data.
     */
    private void initPlayerListeners(IjkMediaPlayer ijkPlayer){
        if (ijkPlayer == null)
            return;

        ijkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // video rendering started
                if(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SyncMgr.getInstance().broadMessage(604, getUserID(), 0L, m_currentItem);
                        }
                    });
                }
                // Every info event is reported as handled.
                return true;
            }
        });

        ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Ignored unless openAndPlay set the flag for this item.
                if (m_playAfterPrepared) {
                    m_playerState = VPPlayerStatePrepared;
                    // In the agent's original-camera mode audio is reported absent, so no audio
                    // thread starts and the mic callback does not run.
                    if (VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera())
                        setMediaInfo(m_player.mHasVideo, false);
                    else
                        setMediaInfo(m_player.mHasVideo, m_player.mHasAudio);

                    VPLog.logI("OnPreparedListener() actual use mediacodec = %d", m_player.mActualUseMediaCodec ? 1 : 0);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (m_callback != null)
                                m_callback.playerOnPrepared();
                            // A prepare-only probe marks the source installed, broadcasts and
                            // closes without playing.
                            if (isIPCamera() && isInEnableCamera()) {
                                checkVideoInstall(true);
                                SyncMgr.getInstance().broadMessage(611, getUserID(), 0L, m_currentItem);
                                close();
                            } else {
                                // play() sees the prepared state and does its first-time setup;
                                // the flag is cleared afterwards.
                                play();
                                m_playAfterPrepared = false;
                            }
                        }
                    });
                }
            }
        });

        ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                onPlayFinished(0, 0, false);
            }
        });

        ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                onPlayFinished(what, extra, true);
                // Returning true marks the error as handled.
                return true;
            }
        });

        ijkPlayer.setOnMediaDataListener(new IjkMediaPlayer.OnMediaDataListener() {
            @Override
            public void onVideoData(byte[] data, int nWidth, int nHeight, int nRotate) {
                // Empty frames are dropped before the lock is taken.
                if (data == null || nWidth == 0 || nHeight == 0)
                    return;

                synchronized (m_videoFramesArray) {
                    VPPlayerVideoFrame videoFrame = null;
                    // Frames that arrive before play() starts the video thread, or after it stops,
                    // are discarded.
                    if (!m_isVideoProcessing)
                        return;
                    // With a capacity of two, a full ring with begin 0 and end 1 writes slot 0
                    // next; end then meets begin, so begin moves to 1 and the unread frame in slot
                    // 0 is replaced.
                    if (m_videoFramesArray.size() == MAX_VIDEO_FRAME_COUNT) {
                        m_videoFrameIndexEnd = (m_videoFrameIndexEnd + 1) % MAX_VIDEO_FRAME_COUNT;
                        if (m_videoFrameIndexEnd == m_videoFrameIndexBegin)
                            m_videoFrameIndexBegin = (m_videoFrameIndexBegin + 1) % MAX_VIDEO_FRAME_COUNT;
                        videoFrame = m_videoFramesArray.get(m_videoFrameIndexEnd);
                        videoFrame.clear();
                    } else {
                        videoFrame = new VPPlayerVideoFrame();
                        m_videoFramesArray.add(videoFrame);

                        // Until the ring is full, slots are appended and end points at the newest.
                        m_videoFrameIndexEnd = m_videoFramesArray.size() - 1;
                    }
                    // The dimensions are set before putData because they size the buffer; the
                    // timestamp is taken on arrival.
                    videoFrame.m_iFormat = VP_PIX_FMT_YUV420P;
                    videoFrame.m_nWidth = nWidth;
                    videoFrame.m_nHeight = nHeight;
                    videoFrame.m_nRotate = nRotate;
                    videoFrame.m_nTimeStamp = VPUtils.timeGetTime();
                    videoFrame.putData(data);

                }
            }

            @Override
            public void onAudioData(final byte[] data, final int nSamples, final int nSampleRate, final int nChannels, final float audioVolume) {
                // Incomplete blocks are dropped before the lock is taken.
                if (data == null || nSamples == 0 || nSampleRate == 0 || nChannels == 0)
                    return;

                synchronized (m_audioFramesArray) {
                    VPPlayerAudioFrame audioFrame = null;
                    // Dropped while the audio thread is not running.
                    if (!m_isAudioProcessing)
                        return;
                    // The ring holds up to MAX_AUDIO_FRAME_COUNT slots. Once it is full, the write
                    // index wraps and overwrites slots in place, and when it catches up with the
                    // read index, the oldest unread frame is skipped, as in the video ring.
                    if (m_audioFramesArray.size() == MAX_AUDIO_FRAME_COUNT) {
                        m_audioFrameIndexEnd = (m_audioFrameIndexEnd + 1) % MAX_AUDIO_FRAME_COUNT;
                        if (m_audioFrameIndexEnd == m_audioFrameIndexBegin)
                            m_audioFrameIndexBegin = (m_audioFrameIndexBegin + 1) % MAX_AUDIO_FRAME_COUNT;
                        audioFrame = m_audioFramesArray.get(m_audioFrameIndexEnd);
                        audioFrame.clear();
                    } else {
                        audioFrame = new VPPlayerAudioFrame();
                        m_audioFramesArray.add(audioFrame);

                        m_audioFrameIndexEnd = m_audioFramesArray.size() - 1;
                    }
                    audioFrame.m_iFormat = VP_SAMPLE_FMT_S16;
                    audioFrame.m_nSamples = nSamples;
                    audioFrame.m_nSampleRate = nSampleRate;
                    audioFrame.m_nChannels = nChannels;

                    // Stamped on arrival with the same tick clock the audio thread uses for
                    // pacing.
                    audioFrame.m_nTimeStamp = VPUtils.getTickCount();
                    audioFrame.m_audioVolume = audioVolume;
                    audioFrame.putData(data);
                }
            }
        });
    }

    /**
     * Posts to the main activity's UI thread, or runs at once when already on it; with no main
     * activity the runnable is dropped, so posted stops and notices do not happen.
     */
    private void runOnUiThread(Runnable runnable) {
        if (iMeetingApp.getInstance().getMainActivity() != null) {
            iMeetingApp.getInstance().getMainActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Describes what to open: the path or stream address plus flags for audio use, IP camera,
     * prepare-only probing, MediaCodec decoding, and the camera ID.
     */
    public static class VPPlayerItem {
        public String m_path = "";
        public String m_name = "";
        public boolean m_bUseAudio = true;
        public boolean m_isIPCamera = false;
        public boolean m_inEnableIPCamera = false;
        public boolean m_bUseMediaCodec = false;
        public int m_nCameraID = 0;

        /**
         * Prefers the explicit name, then the part of the path after the last '/': videos/clip.mp4
         * gives clip.mp4, a path without '/' is returned whole, and one ending in '/' gives an
         * empty name.
         */
        public String getName() {
            if (m_name != null && m_name.length() > 0)
                return m_name;
            if (m_path != null && m_path.length() > 0) {
                int index = m_path.lastIndexOf('/');
                if (index != -1)
                    return m_path.substring(index + 1);
                return m_path;
            }
            return "";
        }
    }
}
