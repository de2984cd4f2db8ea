/*
 * Wraps a native audio/video engine behind a Java class: most capture, render, audio and
 * desktop-share methods are native, and Java wrappers add bookkeeping around them. Video rendering
 * is tracked per user in a map of packed frame sizes, with a set of users on hardware decode, all
 * guarded by the instance monitor. Inbound video packets are parsed for user and size, recorded,
 * and forwarded natively only for registered users, with size changes reported through the
 * callback. Native code calls back into the On* methods, which mostly relay to the callback.
 * Helpers also render a text bitmap, apply GPU image filters and prepare blackboard-extractor
 * model files.
 */
package pelbezo.av;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

import pelbezo.chat.ChatMgr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.VirtualBackgroundMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.integrationevent.AssetsDataMgr;
import pelbezo.vpagent.VPAgentMeetingMgr;

/**
 * Implements the camera error callback so native capture can report camera failures; it is
 * registered only once SetAVEngineCallback is called.
 */
public class AVEngine implements Camera.ErrorCallback {

    public static final int AVENGINE_CAMERA_ROTATE_0 = 0;
    public static final int AVENGINE_CAMERA_ROTATE_90 = 90;
    public static final int AVENGINE_CAMERA_ROTATE_180 = 180;
    public static final int AVENGINE_CAMERA_ROTATE_270 = 270;
    public static final int AVENGINE_CAMERA_HDMODE_LOW = 0;
    public static final int AVENGINE_CAMERA_HDMODE_LOW2 = 1;
    public static final int AVENGINE_CAMERA_HDMODE_HIGH = 2;
    public static final int AVENGINE_CAMERA_HDMODE_HIGH2 = 3;

    public static final int AVENGINE_AUIDO_CODEC_TYPE_OPUS = 0;
    public static final int AVENGINE_AUIDO_CODEC_TYPE_SPEEX = 1;

    public static final int AVENGINE_END_PLAY_CHAT_VMG = 1;

    /**
     * Minimum Android SDK level from which useOpenGLES2 can default to true.
     */
    public static final int AVENGINE_OpenGLES2_AndroidVer = 28;

    /**
     * Receives size changes, camera errors, outgoing data and volume levels; every use is
     * null-checked, so the engine runs without one.
     */
    private AVEngineCallback _avEngineCallback = null;
    // value packs width in the low 16 bits and height in the high 16 bits
    private HashMap<Integer,Integer> m_videoSizeMap = null;
    /**
     * User ids whose render was started with hardware H.264 decode; its size caps how many more
     * may use hardware in StartVideoRenderExt.
     */
    private HashSet<Integer> m_videohwSet = null;
    /**
     * Size last seen in an outgoing video packet, updated by OnSendVideoData.
     */
    private int m_iCameraWidth = 0;
    private int m_iCameraHeight = 0;
    /**
     * Non-null only while the one-second delayed-delete timer is running, which also keeps
     * StartDelayDelete from starting a second timer.
     */
    private Timer m_deleteTimer = null;

    public static final int AVENGINE_TYPE_MAIN = 0;
    public static final int AVENGINE_TYPE_ICAMERA_1 = 1;
    public static final int AVENGINE_TYPE_ICAMERA_2 = 2;
    public static final int AVENGINE_TYPE_ICAMERA_3 = 3;
    public static final int AVENGINE_TYPE_DESKTOP_SHARE = 99;
    /**
     * Evaluates to 11; the next constant evaluates to 12.
     */
    public static final int AVENGINE_TYPE_ICAMERA_11 = 101-90;
    public static final int AVENGINE_TYPE_ICAMERA_12 = 102-90;
    private int m_iAVEngineType = 0;
    private int m_nCameraLowFlowBitmapWidth = 0;
    private int m_nCameraLowFlowBitmapHeight = 0;
    /**
     * Cached CPU core count, filled lazily on the first StartVideoRenderExt; -1 means not read
     * yet.
     */
    public int m_nNumCores = -1;
    /**
     * Holds the view rendering the local user's own stream in iMeeting mode; set and cleared by
     * the render start and stop wrappers.
     */
    public SurfaceView m_LocalRenderView = null;

    /**
     * Cached result of GetBigVideoCount and the tick of its last refresh; volatile so readers
     * outside the monitor see the latest values.
     */
    private volatile int m_nBigVideoCount = 0;
    private volatile long m_ullLastCheckBigVideoCountTime = 0;
    /**
     * Tick of the last screen-size push to native, shared by both inbound video paths so the push
     * happens at most every ten seconds.
     */
    public long m_nCheckScreenSizeTime = 0;

    static{
        // The vpsh library is loaded before AVEngineJni and only when virtual background is
        // supported; AVEngineJni loads on every class initialization.
        if(VirtualBackgroundMgr.isSupport())
            System.loadLibrary("vpsh");
        System.loadLibrary("AVEngineJni");
    }

    AVEngine(){
        this._avEngineCallback = null;
    }

    /**
     * Stores the callback but clears the camera error callback; camera errors are routed here only
     * after SetAVEngineCallback.
     */
    public AVEngine(AVEngineCallback callback){
        this._avEngineCallback = callback;
        VideoCaptureAndroid.SetCameraErrorCallback(null);
    }

    @Override
    public void onError(int error, Camera camera) {
        if(this._avEngineCallback != null){
            // Only server-died, evicted and unknown errors are forwarded; any other code is
            // ignored.
            if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED || error == android.hardware.Camera.CAMERA_ERROR_EVICTED
                    || error == android.hardware.Camera.CAMERA_ERROR_UNKNOWN) {
                this._avEngineCallback.OnCameraError(error);
            }
        }
    }

    public native boolean InitHumanSegRes(AssetManager mgr, boolean use_opengpu);
    public native void SetDermabrasionLevel(int dLevle);
    public native int Init(Context context, SurfaceView localRenderView, SurfaceView remoteRenderView);
    public native int Reset();

    public native void DelayDelete(boolean bMustDelete);
    public native void StartCountAVLostPackets(int scoreInterval);
    public native void StopCountAVLostPackets();
    public native void ResetAVLostPackets();
    public native int GetAVLostPacketsCount();
    public native int GetAVTotalPacketsCount();
    /**
     * Reads totals from native and returns lost/total, for example 5 lost of 200 gives 0.025; zero
     * lost or zero total returns 0, which also avoids dividing by zero.
     */
    public double GetAVLostPacketsRate(){
        int nTotal = GetAVTotalPacketsCount();
        int nLost = GetAVLostPacketsCount();
        if(nLost == 0 || nTotal == 0)
            return 0;
        return (double)nLost/(double)nTotal;
    }

    public native int StartAudioCapture();
    public native int StartAudioRender();
    public native int StopAudioCapture();
    public native int StopAudioRender();

    private native int StartVideoCapture(int iDeviceId, int iRotation, boolean bFrontCamera, int nHDMode,
            boolean bCameraLED, boolean bH264Hw, boolean bH265);
    public int StartVideoCaptureExt(int iDeviceId, int iRotation, boolean bFrontCamera, int nHDMode,
            boolean bCameraLED, boolean bH264Hw, boolean bH265){
        return StartVideoCapture(iDeviceId, iRotation, bFrontCamera, nHDMode, bCameraLED, bH264Hw, bH265);
    }

    public native int StopVideoCapture();
    public native void DeleteStartImage();
    private native void SetStartImage(byte[] img, int imgLen, int w, int h);
    /**
     * Renders a fixed text into a bitmap and hands its pixels to native as the start image;
     * nothing is set if rendering failed or gave an empty size.
     */
    public void UseLoadingTextImage(){
        TextImageInfo info = GetTextImage("\u52a0\u8f7d\u4e2d...");
        if(info != null && info.buffer != null && info.iWidth > 0 && info.iHeight > 0){
            ((Buffer) info.buffer).flip();
            SetStartImage(info.buffer.array(), info.buffer.remaining(), info.iWidth, info.iHeight);
        }
    }
    public native void Set169VideoFirst(boolean bFlag);
    public void SetAVEngineCallback(AVEngineCallback callback){
        this._avEngineCallback = callback;
        // Registers this object with the capture layer so onError can relay camera errors to the
        // new callback.
        VideoCaptureAndroid.SetCameraErrorCallback(this);
    }
    public void SetAVEngineType(int iAVEngineType){
        this.m_iAVEngineType = iAVEngineType;
    }

    /**
     * Calls DelayDelete(false) once a second until StopDelayDelete; the call is ignored while a
     * timer already runs.
     */
    public void StartDelayDelete(){
        if(this.m_deleteTimer != null)
            return;
        this.m_deleteTimer = new Timer();
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, and DelayDelete runs on that thread rather than on the Timer
        // thread.
        Handler timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 11) {
                    DelayDelete(false);
                }
            }
        };

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 11;
                timerHandler.sendMessage(message);
            }
        };

        this.m_deleteTimer.schedule(timerTask, 0, 1000);
    }
    /**
     * Cancels the periodic timer, then calls DelayDelete(true) once, even when no timer was
     * running.
     */
    public void StopDelayDelete(){
        if(this.m_deleteTimer != null){
            this.m_deleteTimer.cancel();
            this.m_deleteTimer = null;
        }
        DelayDelete(true);
    }
    public static boolean useOpenGLES2(){
        return useOpenGLES2(false);
    }
    /**
     * Returns true when SDK is at least 28, preview is false and the "useOpenGLES2" preference is
     * 1 (its default); otherwise true only for iMeeting mode with the original-camera option or
     * for a rockchip pad. For example, SDK 30, preview false, preference 1 gives true regardless
     * of device.
     */
    public static boolean useOpenGLES2(boolean preview){
        boolean ret = false;

        if(iMeetingApp.getInstance().isIMeetingMode() && VPAgentMeetingMgr.getInstance().isiVPVideoOriCamera()){
            ret = true;
        }
        if (VPUtils.isPadDevice() && Build.MANUFACTURER.equalsIgnoreCase("rockchip")){
            ret = true;
        }
        if(Build.VERSION.SDK_INT < AVENGINE_OpenGLES2_AndroidVer
                || preview
                || iMeetingApp.getInstance().getpreint("useOpenGLES2", 1) != 1) {
            return ret;
        }
        else{
            return true;
        }
    }
    public static SurfaceView CreateRendererView(Context context){
        return CreateRendererView(context, useOpenGLES2());
    }
    public static SurfaceView CreateRendererView(Context context,boolean useOpenGLES2) {
        VPLog.log("CreateRendererView useOpenGLES2=%b", useOpenGLES2);
        return ViERenderer.CreateRenderer(context, useOpenGLES2);
    }
    public static SurfaceView CreateCaptureView(Context context){
        return ViERenderer.CreateLocalRenderer(context);
    }

    public native int VpmgToJpeg(String strFilePath, String strJpegFileName, int nFormat, boolean bupload, int[] wh);
    public native int RestartVideoCaptureNeeded();

    private native int StartVideoRender(boolean bH264Hw, int iVideoUserID, SurfaceView RenderView);
    /**
     * Registers the user with size 0 so inbound packets for it are accepted, decides hardware or
     * software decode, then starts the native renderer outside the monitor.
     */
    public int StartVideoRenderExt(boolean bH264Hw, int iVideoUserID, SurfaceView RenderView){
        synchronized (this){
            if(this.m_videoSizeMap == null)
                this.m_videoSizeMap = new HashMap<Integer,Integer>();
            if(this.m_videohwSet == null)
                this.m_videohwSet = new HashSet<Integer>();
            int hwCount = 0;
            if(this.m_videohwSet != null)
                hwCount = this.m_videohwSet.size();

            // Core count is read once and reused by later calls.
            if(this.m_nNumCores == -1){
                this.m_nNumCores = VPUtils.getNumCores();
            }
            // On non-rockchip devices hardware decoders are capped at half the cores: with 8
            // cores, a fifth hardware request while 4 are active falls back to software. With one
            // core the cap is 0, which disables the check.
            if (!Build.MANUFACTURER.equalsIgnoreCase("rockchip")) {
                int maxHW264Count = this.m_nNumCores/2;

                if (bH264Hw && maxHW264Count > 0 && hwCount >= maxHW264Count) {
                    bH264Hw = false;
                }
            }
            VPLog.logI("StartVideoRenderExt Count=%d(%d_%d) iVideoUserID=%d bH264Hw=%b",
                    this.m_videoSizeMap.size(), hwCount, this.GetDecoderJniCount(), iVideoUserID, bH264Hw);
            // Any earlier size for this user is reset to 0, so the next inbound frame always
            // counts as a size change and fires OnVideoSize.
            this.m_videoSizeMap.put(iVideoUserID, 0);
            if(bH264Hw){
                this.m_videohwSet.add(iVideoUserID);
            }
        }

        // Remembers the view only when the render is for the local user in iMeeting mode.
        if(iMeetingApp.getInstance().isIMeetingMode() && iVideoUserID == MeetingMgr.myUserID()){
            this.m_LocalRenderView = RenderView;
        }
        return StartVideoRender(bH264Hw, iVideoUserID, RenderView);
    }
    private native int StopVideoRender(int iUserID);
    /**
     * Removes the user from both maps under the monitor, then stops the native renderer outside
     * it; the hardware count logged is the value before removal.
     */
    public int StopVideoRenderExt(int iUserID){
        synchronized (this){
            int hwCount = 0;
            if(this.m_videohwSet != null){
                hwCount = this.m_videohwSet.size();
                this.m_videohwSet.remove(iUserID);
            }
            if(this.m_videoSizeMap != null){
                VPLog.logI("StopVideoRenderExt Count=%d(%d_%d) iVideoUserID=%d",
                        this.m_videoSizeMap.size(), hwCount, this.GetDecoderJniCount(),iUserID);
                this.m_videoSizeMap.remove(iUserID);
            }
        }
        if(iMeetingApp.getInstance().isIMeetingMode() && iUserID == MeetingMgr.myUserID()){
            this.m_LocalRenderView = null;
        }
        return StopVideoRender(iUserID);
    }

    /**
     * Copies and clears the registered ids under the monitor, then stops each native renderer
     * without holding the lock; always returns 0.
     */
    public int StopAllVideoRender(){
        Set<Integer> usersID = null;
        synchronized (this){
            if(this.m_videoSizeMap != null && this.m_videoSizeMap.size() > 0){
                usersID = new HashSet<>(this.m_videoSizeMap.keySet());
                this.m_videoSizeMap.clear();
                this.m_videohwSet.clear();
            }
        }
        if(usersID != null){
            for(Integer nUserID : usersID){
                if(iMeetingApp.getInstance().isIMeetingMode() && nUserID == MeetingMgr.myUserID()){
                    this.m_LocalRenderView = null;
                }
                StopVideoRender(nUserID);
            }
        }
        return 0;
    }

    /**
     * Returns a copy of the registered user ids, or a new empty set when none, never null.
     */
    public Set<Integer> GetVideoUsersID(){
        Set<Integer> usersID = null;
        synchronized (this){
            if(this.m_videoSizeMap != null && this.m_videoSizeMap.size() > 0){
                usersID = new HashSet<>(this.m_videoSizeMap.keySet());
            }
        }
        if(usersID == null)
            return new HashSet<>();
        return usersID;
    }

    /**
     * Stops every registered user not in dontStopIds, which must be non-null when any user is
     * registered. Native renderers are stopped first and the map entries removed afterwards in a
     * second locked block.
     */
    public void StopVideoRenderExceptUsers(Set<Integer> dontStopIds)
    {
        Set<Integer> usersID = null;
        synchronized (this){
            if(this.m_videoSizeMap != null && this.m_videoSizeMap.size() > 0){
                usersID = new HashSet<>(this.m_videoSizeMap.keySet());
            }
        }
        Set<Integer> m_StopIDs = new HashSet<>();
        if(usersID != null && usersID.size() > 0){
            for(Integer nUserID : usersID){
                if(!dontStopIds.contains(nUserID)){
                    m_StopIDs.add(nUserID);
                }
            }
        }
        if(m_StopIDs.size() > 0)
        {
            for(Integer nUserID : m_StopIDs)
            {
                VPLog.logI("StopVideoRenderExceptUsers Count=%d iVideoUserID=%d",
                        this.m_videoSizeMap.size(), nUserID);
                if(iMeetingApp.getInstance().isIMeetingMode() && nUserID == MeetingMgr.myUserID()){
                    this.m_LocalRenderView = null;
                }
                StopVideoRender(nUserID);
            }
        }
        synchronized (this){
            if(m_StopIDs.size() > 0){
                for(Integer nUserID : m_StopIDs){
                    this.m_videoSizeMap.remove(nUserID);
                    this.m_videohwSet.remove(nUserID);
                }
            }
        }
    }

    /**
     * Returns the low 16 bits of the packed size, for example 640 from a stored 640 | (480 << 16);
     * 0 when the user is not registered.
     */
    public int GetShowVideoWidth(int userID){
        synchronized (this){
            if(this.m_videoSizeMap != null && this.m_videoSizeMap.containsKey(userID)){
                int wh = this.m_videoSizeMap.get(userID);
                return (short) ((wh) & 0x0000FFFF);
            }
        }
        return 0;
    }
    /**
     * Returns the high 16 bits of the packed size, 480 in the same example; 0 when the user is not
     * registered.
     */
    public int GetShowVideoHeight(int userID){
        synchronized (this){
            if(this.m_videoSizeMap != null && this.m_videoSizeMap.containsKey(userID)){
                int wh = this.m_videoSizeMap.get(userID);
                return (short) ((wh & 0xFFFF0000) >> 16);
            }
        }
        return 0;
    }
    public native int GetSpeakerUsers(int[] userIDs);
    public native int GetDecoderJniCount();
    private native void SetScreenSize(int nWidth, int nHeight);
    private native void SetCameraLowFlowImg(byte[] img, int imgLen, int w, int h);
    public Point GetCameraLowFlowBitmapSize(){
        return new Point(this.m_nCameraLowFlowBitmapWidth,this.m_nCameraLowFlowBitmapHeight);
    }
    /**
     * Records the bitmap size, which GetCameraLowFlowBitmapSize reports, and passes its raw pixel
     * bytes to native; a null bitmap changes nothing.
     */
    public void SetCameraLowFlowBitmap(Bitmap bmp){
        if(bmp == null)
            return;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        this.m_nCameraLowFlowBitmapWidth = w;
        this.m_nCameraLowFlowBitmapHeight = h;
        int nByteCount = bmp.getByteCount();
        int nRowBytes = bmp.getRowBytes();
        ByteBuffer byteBuffer = ByteBuffer.allocate(nByteCount);
        bmp.copyPixelsToBuffer(byteBuffer);
        byte[] bytes = byteBuffer.array();
        SetCameraLowFlowImg(bytes, nByteCount,w,h);
    }
    public native void EnableCameraLowFlow(boolean bEnable);
    public native boolean CameraLowFlowIsEnabled();

    public native void SetMediaInfo(boolean bEnableMic, boolean bEnableVideo);
    public native boolean GetVideoTransmit();
    public native void SetVideoTransmit(boolean bVideoTransmit);
    public native boolean IsCaptureMicAudioEnabled();
    public native void SetAudioTransmit(boolean bAudioTransmit);
    public native boolean GetNeedDesktopCaptureAudio();
    public native void SetNeedDesktopCaptureAudio(boolean bNeed);
    public native boolean IsCaptureVoteAudioEnabled();
    public native void EnableCaptureVoteAudio(boolean bEnable, boolean bRemove);
    public native boolean IsPlayVoteAudioEnabled();
    public native void EnablePlayVoteAudio(boolean bEnable);
    public native void SetPlaySpeed(int nSpeed);
    public native int GetPlaySpeed();
    public native void SetAudioPreprocessUse(int nUse);
    public native int SetAudioDenoiseStatus(int nStatus);
    public native int GetAudioDenoiseStatus();
    public native int SetAudioAGCStatus(int nStatus);
    public native int GetAudioAGCStatus();
    public native int GetAudioDataRemainMS();
    public native int GetAudioRecordingSampleRate();
    public native int GetAudioPlayoutSampleRate();
    public native int GetAudioDataPlayTimeStamp(int nVoiceUserID);

    public native void SetVideoUseage(int nUseage);
    public native void SetPresenterID(int nID);
    public native void SetBrightnessScale(int nScale);
    public native void SetVideoFps(int nFps);
    public native void SetVideoVerifyInterval(int nVerifyInterval);
    public native void SetMeetingInfo(int nPDUVersion, int nMeetingID, int nUserID, int nRoleRight);
    public native void IncomingAudioData(byte[] inputAudioBuffer, int audioBufferLen);

    public native void OnPlayerVideoData(byte[] videoBuffer, int videoBufferLen, int nWidth, int nHeight, int nStride, int nUserID);
    public native void OnPlayerAudioData(byte[] audioBuffer, int audioBufferLen, int sampleRate, int channels, int nUserID);
    public native void VoteDeviceAudioIncoming(int nDataSrc,int nVDeviceType,int nDataFreq,byte[] voteVoiceData,int nVoiceDataLen);

    private native boolean InitBlackboardExtractorNative(String modelDir,String labelDir);
    public native void EnableBlackboardExtractor(int nMaxExtractors);
    public native void SetBlackboardExtractorDebug(boolean bDebug);
    public native boolean IsBlackboardExtractorDebug();
    public native int StartDesktopCaptureNative(int nMode, boolean bUseJpegCompressor, boolean needAudio);
    public native int StopDesktopCaptureNative();
    public native void SetDesktopCapHDMode(int nJustHDMode);
    public native int GetDesktopCapHDMode();

    public native void OnDesktopCaptureData(byte[] rgbData, int length, int width, int height);
    public native void OnDesktopCaptureAudioData(byte[] audioData, int length, int sampleFreq, int nChannels);

    public native void RollCallCollectorCreate();
    public native void RollCallCollectorInsertMouseData(int nTickCount, int nMouseX, int nMouseY);
    public native void RollCallCollectorSetIDInfo(int nFriendsID, long nMobileID,int mobileFlag);
    public native void RollCallCollectorSetShrinkCount(int nShrinkCount);
    public native byte[] RollCallCollectorGetResultData();

    public native void SetVirtualBackground(byte[] videoBuffer,int width,int height, int stride);
    public native void SetVirtualBackgroundBlurred(boolean bBlurred);
    public native void CleanOldAVData();
    public native String[] OnvifDiscovery(String ifName);
    public native String OnvifGetRtspUrl(int index,String username,String password,int[] nChannelAndType);
    public native void SetHumansegUseGPU(boolean use);

    public static class TextImageInfo {
        public int iWidth = 0;
        public int iHeight = 0;
        public ByteBuffer buffer = null;
    }

    public int GetCameraWidth(){
        return this.m_iCameraWidth;
    }
    public int GetCameraHeight(){
        return this.m_iCameraHeight;
    }

    /**
     * Recounts at most once a second; between refreshes the cached count is returned. A stream
     * counts as big when width times height exceeds 1152*960 = 1105920, so 1920x1080 (2073600)
     * counts and 1280x720 (921600) does not.
     */
    public int GetBigVideoCount(){
        if(this.m_ullLastCheckBigVideoCountTime == 0
                || (Math.abs(VPUtils.getTickCount64() - this.m_ullLastCheckBigVideoCountTime) > 1000)){
            // The timestamp is updated before the map is checked, so a null map returns 0 and
            // suppresses recounting for the next second.
            this.m_ullLastCheckBigVideoCountTime = VPUtils.getTickCount64();

            int nCount = 0;
            synchronized (this){
                if(this.m_videoSizeMap == null)
                    return 0;
                for(HashMap.Entry<Integer, Integer> entry : this.m_videoSizeMap.entrySet()){
                    Integer data = entry.getValue();
                    if(data != null){
                        int nWidth = (short) (data & 0x0000FFFF);
                        int nHeight = (short) ((data & 0xFFFF0000) >> 16);
                        if(nWidth*nHeight > 1152*960){
                            nCount ++;
                        }
                    }
                }
                this.m_nBigVideoCount = nCount;
            }
        }
        return this.m_nBigVideoCount;
    }
    /**
     * Reads the user id from the packet header, records a changed frame size, reports it through
     * OnVideoSize outside the monitor, and forwards the packet to native; packets for users not
     * registered by StartVideoRenderExt are dropped.
     */
    public void IncomingVideoDataExt(byte[] data, int Len)
    {
        boolean needCallback = false;
        int outWidth = 0;
        int outHeight = 0;
        int oldWidth = 0;
        int oldHeight = 0;
        int userID = GetVideoUserID(data, Len);
        synchronized (this){
            // Pushes the current screen size to native at most once every ten seconds, the first
            // time on the first packet.
            if(this.m_nCheckScreenSizeTime == 0
                    || (VPUtils.getTickCount64() - this.m_nCheckScreenSizeTime) > 10*1000)
            {
                this.m_nCheckScreenSizeTime = VPUtils.getTickCount64();
                int[] screenSize = VPUtils.getScreenSize2(VPUtils.getApplication());
                SetScreenSize(screenSize[0], screenSize[1]);
            }

            if(this.m_videoSizeMap != null){
                if(this.m_videoSizeMap.containsKey(userID)){
                    needCallback = true;
                    int wh = this.m_videoSizeMap.get(userID);
                    oldWidth = (short) ((wh) & 0x0000FFFF);
                    oldHeight = (short) ((wh & 0xFFFF0000) >> 16);

                    outWidth = (short) GetVideoWidth(data, Len);
                    outHeight = (short) GetVideoHeight(data, Len);
                    if(outWidth != oldWidth || outHeight != oldHeight){
                        // Repacks width into the low half and height into the high half, e.g.
                        // 1280x720 stores 1280 | (720 << 16).
                        wh = outWidth | (outHeight << 16);
                        this.m_videoSizeMap.put(userID, wh);
                    }
                }
            }
        }
        if(needCallback){
            if(outWidth != oldWidth || outHeight != oldHeight){
                if(this._avEngineCallback != null)
                    this._avEngineCallback.OnVideoSize(userID, outWidth, outHeight);
            }
            IncomingVideoData(data, Len);
        }
    }
    private native void IncomingVideoData(byte[] data, int Len);

    /**
     * Same size bookkeeping as IncomingVideoDataExt but with width and height given directly and
     * no packet forwarded; unregistered users are ignored.
     */
    public void IncomingVideoParams(int userID,int nWidth,int nHeight)
    {
        boolean needCallback = false;
        int oldWidth = 0;
        int oldHeight = 0;
        synchronized (this){
            if(this.m_nCheckScreenSizeTime == 0
                    || (VPUtils.getTickCount64() - this.m_nCheckScreenSizeTime) > 10*1000)
            {
                this.m_nCheckScreenSizeTime = VPUtils.getTickCount64();
                int[] screenSize = VPUtils.getScreenSize2(VPUtils.getApplication());
                SetScreenSize(screenSize[0], screenSize[1]);
            }

            if(this.m_videoSizeMap != null && this.m_videoSizeMap.containsKey(userID)){
                needCallback = true;
                int wh = this.m_videoSizeMap.get(userID);
                oldWidth = (short) ((wh) & 0x0000FFFF);
                oldHeight = (short) ((wh & 0xFFFF0000) >> 16);
                if(nWidth != oldWidth || nHeight != oldHeight){
                    wh = nWidth | (nHeight << 16);
                    this.m_videoSizeMap.put(userID, wh);
                }
            }
        }
        if(needCallback && (nWidth != oldWidth || nHeight != oldHeight)){
            if(this._avEngineCallback != null)
                this._avEngineCallback.OnVideoSize(userID, nWidth, nHeight);
        }
    }

    private native void SetVideoUserID(int nUserID);
    /**
     * Reads bytes 8 to 11 of the header as a little-endian 32-bit user id; data must be at least
     * 12 bytes long.
     */
    private int GetVideoUserID(byte[] data, int Len){
        return (data[8]&0xFF)|((data[9]<<8) &0xFF00)|((data[10]<<16) &0xFF0000)|((data[11]<<24) &0xFF000000);
    }
    /**
     * Width is little-endian in header bytes 16 and 17, height in bytes 18 and 19; data must be at
     * least 20 bytes long.
     */
    private int GetVideoWidth(byte[] data, int Len){
        return (data[16]&0xFF)|((data[17]<<8) &0xFF00);
    }
    private int GetVideoHeight(byte[] data, int Len){
        return (data[18]&0xFF)|((data[19]<<8) &0xFF00);
    }
    /**
     * Treats a packet as video when the low four bits of byte 0 equal 2.
     */
    private boolean IsVideoPacket(byte[] data, int Len){
        int ver = (data[0] & 0x0F);
        if(ver == 2)
            return true;
        return false;
    }

    /**
     * Posts AVENGINE_END_PLAY_CHAT_VMG to the chat receive handler, if one is set, to signal that
     * voice message playback ended.
     */
    public void OnEndPlayVoiceMsg(){
        Handler handler = ChatMgr.getInstance().m_ReceiveChatVmgHandler;
        if(handler != null){
            Message msg = handler.obtainMessage();
            msg.what = AVENGINE_END_PLAY_CHAT_VMG;
            handler.sendMessage(msg);
        }
    }

    public native boolean StartPlayVoiceMsg(String file);
    public native boolean EndPlayVoiceMsg();

    public void OnSendAudioData(byte[] audioData, int length){
        if(this._avEngineCallback != null){
            this._avEngineCallback.OnAudioDataSend(audioData, length);
        }
    }

    public void OnAudioDataRecVolume(int volume){
        if(this._avEngineCallback != null){
            this._avEngineCallback.OnAudioDataRecVolume(volume);
        }
    }
    public void OnAudioDataPlayVolume(int volume){
        if(this._avEngineCallback != null){
            this._avEngineCallback.OnAudioDataPlayVolume(volume);
        }
    }

    /**
     * Only packets recognised by IsVideoPacket update the camera size and fire OnCameraSize on a
     * change; every packet, video or not, is then passed to OnVideoDataSend.
     */
    public void OnSendVideoData(byte[] videoData, int length){
        if(IsVideoPacket(videoData, length)){
            int nWidth = GetVideoWidth(videoData, length);
            int nHeight = GetVideoHeight(videoData, length);
            if(nWidth != this.m_iCameraWidth || nHeight != this.m_iCameraHeight){
                this.m_iCameraWidth = nWidth;
                this.m_iCameraHeight = nHeight;
                if(this._avEngineCallback != null){
                    this._avEngineCallback.OnCameraSize(nWidth, nHeight);
                }
            }
        }
        if(this._avEngineCallback != null){
            this._avEngineCallback.OnVideoDataSend(videoData, length);
        }
    }

    public void OnSendDesktopCaptureData(byte[] videoData, int length){
        if(this._avEngineCallback != null){
            this._avEngineCallback.OnSendDesktopCaptureData(videoData, length);
        }
    }

    public void OnOpenCamera(int num) {
        if(this._avEngineCallback != null){
            this._avEngineCallback.OnOpenCamera(num);
        }
    }

    /**
     * Applies bilateral blur and brightness to an ARGB_8888 frame, so byteArray must hold at least
     * width*height*4 bytes. The input array is returned unchanged when both levels are 0, no main
     * activity exists, OpenGL ES 2 is unsupported, or any exception or OutOfMemoryError occurs.
     */
    public byte[] OnGPUImageFilter(byte[] byteArray, int iWidth, int iHeight, int iBlurLevel, int iBrightLevel){
        if (iBlurLevel == 0 && iBrightLevel == 0) {
            return byteArray;
        }

        if(iMeetingApp.getInstance().getMainActivity()== null)
            return byteArray;

        try{
            Context context = iMeetingApp.getInstance().getMainActivity().getApplicationContext();
            if (!VPUtils.supportsOpenGLES2(context))
            {
                return byteArray;
            }

            List<GPUImageFilter> filters = new ArrayList<>();
            filters.clear();
            Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(byteArray));
            if (bitmap != null)
            {
                GPUImage gpuImage = new GPUImage(iMeetingApp.getInstance().getMainActivity().getApplicationContext());
                gpuImage.setImage(bitmap);

                if(iBlurLevel != 0) {
                    // Higher blur levels give a smaller filter value: level 4 gives 11 - 2 = 9.0,
                    // level 20 gives 1.0.
                    float fLevel = (11.0f - iBlurLevel * 0.5f);
                    filters.add(new GPUImageBilateralBlurFilter(fLevel));
                }

                if(iBrightLevel != 0){
                    // Positive levels are divided by 20 and negative ones by 10, so level 10 gives
                    // 0.5 and level -5 gives -0.5.
                    float fLevel = iBrightLevel >= 0 ? (float)iBrightLevel/(float)20 : (float)iBrightLevel/10f;
                    filters.add(new GPUImageBrightnessFilter(fLevel));
                }

                gpuImage.setFilter(new GPUImageFilterGroup(filters));
                // Both active filters run in one group pass; the output pixels are copied into a
                // newly allocated array.
                Bitmap bitmapOutput = gpuImage.getBitmapWithFilterApplied();
                ByteBuffer bytebuffer = ByteBuffer.allocate(bitmapOutput.getByteCount());
                bitmapOutput.copyPixelsToBuffer(bytebuffer);
                return bytebuffer.array();
            }
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    public boolean IsDesktopCapture(){
        return DesktopCaptureMgr.getInstance().isStartCapture();
    }

    private static String m_strBlackboardExtractorResPath = "";
    private static final String BLACKBOARD_EXTRACTOR_ZIP_NAME = "BlackboardExtractor.zip";
    private static final String BLACKBOARD_EXTRACTOR_DIR_NAME = "BlackboardExtractor";
    private static final String BLACKBOARD_EXTRACTOR_MODEL_NAME = "best.rknn";
    private static final String BLACKBOARD_EXTRACTOR_LABEL_NAME = "coco_80_labels_list.txt";
    /**
     * Unpacks the resource zip once per process, caching the directory in a static field, and
     * starts native initialisation with the model and label paths; returns false when preparation
     * yields an empty path.
     */
    public boolean InitBlackboardExtractor(){
        if(m_strBlackboardExtractorResPath.length() == 0){
            m_strBlackboardExtractorResPath = AssetsDataMgr.getInstance().prepareAssets(BLACKBOARD_EXTRACTOR_ZIP_NAME, BLACKBOARD_EXTRACTOR_DIR_NAME);
        }
        if(m_strBlackboardExtractorResPath.length() > 0){
            // File names are appended with no separator, so the prepared path must already end
            // with one.
            String strModelPath = m_strBlackboardExtractorResPath + BLACKBOARD_EXTRACTOR_MODEL_NAME;
            String strLabelPath = m_strBlackboardExtractorResPath + BLACKBOARD_EXTRACTOR_LABEL_NAME;
            return InitBlackboardExtractorNative(strModelPath,strLabelPath);
        }
        return false;
    }

    /**
     * Draws white centred text on the video background colour and returns its pixels with the
     * bitmap size; on failure the returned info keeps whatever size was reached and a null buffer.
     */
    private TextImageInfo GetTextImage(String showText) {
        TextImageInfo info = new TextImageInfo();
        ByteBuffer buffer = null;
        Bitmap bitmap = null;
        int iWidth = 0;
        int iHeight = 0;
        try {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(VPUtils.dip2px(14.0f));
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline;
            String text = showText;
            float fontheight = fm.bottom - fm.top;
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            iWidth = bounds.width();
            iWidth += 16;
            // Adding 16 then rounding down to a multiple of 16 always gives a size larger than the
            // text: a 70-pixel width becomes 86, then 80.
            iWidth = (iWidth / 16) * 16;
            iHeight = (int) fontheight;
            iHeight += 16;
            iHeight = (iHeight / 16) * 16;
            bitmap = Bitmap.createBitmap(iWidth, iHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_video));

            float intervalHeight = iHeight - fontheight;
            // Centres the font box vertically: half the spare height sits below the text, and
            // subtracting fm.bottom moves from the box bottom to the baseline.
            baseline = iHeight - intervalHeight / 2 - fm.bottom;

            canvas.drawText(text, iWidth / 2, baseline, paint);
            buffer = ByteBuffer.allocate(bitmap.getRowBytes()
                    * bitmap.getHeight());
            bitmap.copyPixelsToBuffer(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e1){
            e1.printStackTrace();
        }
        info.iWidth = iWidth;
        info.iHeight = iHeight;
        info.buffer = buffer;
        return info;
    }

}
