/*
 * Runs screen sharing as a bound service. startCapture turns a MediaProjection grant into a
 * virtual display that feeds an ImageReader, and a reader thread polls it at m_iFPS and hands RGBA
 * frames to the desktop-share engine. On API 29 and above, an AudioRecord thread can also capture
 * playback audio for the meeting engine. A 200 ms Timer drives periodic work: orientation checks
 * that rebuild the capture, audio on/off sync with DesktopShareMgr, auto-collapse of the overlay
 * controls and the online count. Two overlay windows are added through one WindowManager: a
 * draggable control bar and, on pad devices, a chat window whose adapter shares m_ChatFloatList
 * with onReceive, onDelete and clearPublicAll. Callers bind, then call startCapture with the
 * projection result; onDestroy runs releaseCapture to undo it all.
 */
package pelbezo.av;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.DSMeetingMgr;
import pelbezo.imeeting.DesktopShareMgr;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;

/**
 * Holds all capture and overlay state. The fields are touched from the UI thread, the Timer
 * thread, the image reader thread and the audio thread, and the two loop flags are volatile so
 * each worker loop sees a cleared flag.
 */
public class DesktopCaptureService extends Service
{
    private MediaProjectionManager m_MediaProjectionManager = null;
    private MediaProjection m_MediaProjection = null;
    private DisplayMetrics m_DisplayMetrics = null;
    private VirtualDisplay m_VirtualDisplay = null;
    private ImageReader m_ImageReader = null;
    Thread m_ImageReaderThread = null;
    /**
     * The reader loop runs while this is true. releaseCapture and startCapture2 clear it and then
     * join the thread for up to 3 s.
     */
    volatile boolean m_bImageReading = false;
    private AudioRecord m_AudioRecord = null;
    /**
     * Read by the audio thread on every pass. stopAudioRecord clears it before joining that
     * thread.
     */
    private volatile Boolean m_bAudioRecording = false;
    private Thread m_AudioRecordingThread = null;
    /**
     * True on API 29 and above, where AudioPlaybackCaptureConfiguration exists. When false, start
     * and stop of audio return at once and the audio option in the control bar is hidden.
     */
    private final Boolean m_bDeviceSupportCaptureAudio = Build.VERSION.SDK_INT >= 29;
    /**
     * Set after startAudioRecord asks AudioMgr to open the mic. On the next pass, startAudioRecord
     * either builds the recorder or gives up.
     */
    private Boolean m_bOpeningMic = false;  //Flag after click open mic button;
    private Timer m_timer = null;
    private TimerTask m_timerTask = null;
    /**
     * Counts 200 ms ticks. Checks gated by m_timerCounter % 5 == 0 therefore run once a second.
     */
    private int m_timerCounter = 0;
    // image data
    int m_iVideoWidth = 0;
    int m_iVideoHeight = 0;
    /**
     * The copy of the last frame, reused between frames. It is reallocated only when the plane
     * size changes, and it is sent again when the reader has no new image.
     */
    private byte[] m_pVideoDataBuffer = null;
    private int m_nVideoBufferLength = 0;
    /**
     * Target frame rate. The reader loop sleeps so each pass lasts about (long)(1000.0 / 15) = 66
     * ms.
     */
    private int m_iFPS = 15;
    // float tips view;
    private View m_floatView = null;
    private View m_ChatFloatView = null;
    private ChatFloatAdapter m_ChatFloatAdapter = null;
    /**
     * Passed by reference to ChatFloatAdapter, so any change made here shows in the list after
     * notifyDataSetChanged.
     */
    private List<ChatPDU> m_ChatFloatList = new ArrayList<>();
    protected WindowManager m_WindowManager = null;

    /**
     * Control bar states. EXPAND_* show the expanded panel plus one arrow, and REDUCE_* show a
     * single arrow. updateFloatViewToStatus maps each state to view visibilities.
     */
    private final int FLOAT_VIEW_STATUS_NULL = 0;
    private final int FLOAT_VIEW_STATUS_EXPAND_LEFT = 1;
    private final int FLOAT_VIEW_STATUS_EXPAND_RIGHT = 2;
    private final int FLOAT_VIEW_STATUS_REDUCE_LEFT = 3;
    private final int FLOAT_VIEW_STATUS_REDUCE_RIGHT = 4;
    private int m_iFloatViewStatus = FLOAT_VIEW_STATUS_NULL;
    /**
     * Tick of the last touch release or auto-collapse. checkFloatViewStatus collapses the bar 4000
     * ms after it while no finger is down.
     */
    private int m_iLastActionUpTick = 0;
    /**
     * Tick when the chat buttons were last shown. autoHideChatFloatBtnView hides them 5000 ms
     * later.
     */
    private int m_iChatFloatBtnShowTick = 0;
    /**
     * Debounce tick for control bar taps; a tap is accepted only more than 500 ms after the
     * previous accepted one.
     */
    private int m_iLastClickTick = 0;
    /**
     * Debounce tick shared by the chat window root and its list, so a tap on either blocks the
     * other for 500 ms.
     */
    private int m_iLastClickTick2 = 0;
    private boolean m_bTouchDown = false;

    private boolean m_bChatFloatExpand = false;
    private boolean m_bChatFloatBtnMask = false;

    /**
     * Control bar window layout. It uses TYPE_APPLICATION_OVERLAY from API 26 and
     * TYPE_SYSTEM_ALERT before that, and FLAG_NOT_FOCUSABLE leaves key input with the window
     * below. Its x and y hold the live window position that drags and edge snapping change.
     */
    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT);
    /**
     * Chat window layout. createChatFloatView gives it BOTTOM|RIGHT gravity, so its x and y are
     * measured from the right and bottom edges.
     */
    final WindowManager.LayoutParams ChatFloatParams = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT);

    /**
     * Set at the end of startCapture. A second startCapture returns true without redoing setup,
     * and the timer checks do nothing until this is set.
     */
    private boolean m_bStarted = false;
    private Activity m_Activity = null;

    /**
     * Audio is captured as 32 kHz, 16-bit stereo. One read is DC_AUDIO_FRAMESIZE *
     * DC_AUDIO_BYTES_PER_SAMPLE = 2560 bytes, which is 640 four-byte stereo frames, or 20 ms.
     */
    private final int DC_AUDIO_SAMPLERATE = 32000;
    private final int DC_AUDIO_CHANNELS = AudioFormat.CHANNEL_OUT_STEREO;
    private final int DC_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private final int DC_AUDIO_FRAMESIZE = 1280;
    private final int DC_AUDIO_BYTES_PER_SAMPLE = 2;

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not running. The connection
     * then receives a DesktopCaptureBinder.
     */
    public static void bindService(Context context, ServiceConnection serviceConnection)
    {
        Intent intent = new Intent(context, DesktopCaptureService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    public static void unbindService(Context context, ServiceConnection serviceConnection)
    {
        context.unbindService(serviceConnection);
    }

    /**
     * Each bind returns a new local binder. Its getService hands back this instance directly,
     * which works for callers in the same process.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return new DesktopCaptureBinder();
    }
    public class DesktopCaptureBinder extends Binder
    {
        public DesktopCaptureService getService()
        {
            return DesktopCaptureService.this;
        }
    }

    /**
     * Tears down capture, overlays, timer and audio before the service goes away.
     */
    @Override
    public void onDestroy()
    {
        releaseCapture();
        super.onDestroy();
    }

    /**
     * Channel id used on API 26 and above, and the id passed to startForeground. stopForeground in
     * releaseCapture removes the notification again.
     */
    private final static String DC_CHANNEL_ID = "1000";
    private final static int DC_NOTIFICATION_ID = 1000;

    /**
     * Undoes startCapture in dependency order. The reader thread is stopped before the reader it
     * polls is closed; then the projection and virtual display, the timer, the overlays, the
     * activity callback and audio are released. Each step checks for null, so this can run when
     * capture never started.
     */
    private void releaseCapture()
    {
        // release image reader
        m_bImageReading = false;
        if(m_ImageReaderThread != null)
        {
            try
            {
                // The flag was cleared first so the loop exits at its next check. Joining for up
                // to 3 s keeps the thread from still calling acquireLatestImage when the reader is
                // closed below.
                m_ImageReaderThread.join(3000);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // If the join timed out while the thread slept, interrupt wakes it from Thread.sleep.
            m_ImageReaderThread.interrupt();
            m_ImageReaderThread = null;
        }
        if(m_MediaProjection != null)
        {
            m_MediaProjection.stop();
            m_MediaProjection = null;
        }
        if(m_VirtualDisplay != null)
        {
            m_VirtualDisplay.release();
            m_VirtualDisplay = null;
        }
        if(m_ImageReader != null)
        {
            m_ImageReader.close();
            m_ImageReader = null;
        }
        if(m_MediaProjectionManager != null)
        {
            m_MediaProjectionManager = null;
        }
        m_iVideoWidth = 0;
        m_iVideoHeight = 0;
        m_pVideoDataBuffer = null;
        m_nVideoBufferLength = 0;
        m_DisplayMetrics = null;

        if(m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
        m_timerCounter = 0;

        // Both overlays were added through this one manager, so both are removed before the
        // reference is dropped.
        if(m_WindowManager != null)
        {
            if(m_floatView != null)
            {
                m_WindowManager.removeView(m_floatView);
                m_floatView = null;
            }
            if(m_ChatFloatView != null)
            {
                m_WindowManager.removeView(m_ChatFloatView);
                m_ChatFloatView = null;
            }
            m_WindowManager = null;
        }

        // Drops the callback installed by switchForeOrBackShow, so activity start and stop no
        // longer toggle the chat window.
        BaseActivity.setBaseActivityCallback(null);
        m_iLastActionUpTick = 0;
        m_bTouchDown = false;
        m_iLastClickTick = 0;
        m_iLastClickTick2 = 0;
        m_bChatFloatExpand = false;
        m_bChatFloatBtnMask = false;
        m_ChatFloatList.clear();

        // release audio recording
        stopAudioRecord();
        m_bOpeningMic = false;

        // Leaves the foreground state and removes the notification posted by setForeground.
        stopForeground(true);
        m_bStarted = false;
        m_Activity = null;

    }

    /**
     * Puts the service in the foreground with an ongoing notification; tapping it opens the app's
     * launch intent. startCapture calls this before getMediaProjection, because Android 10 and
     * later require media projection to run from a foreground service.
     */
    private void setForeground(Activity activity)
    {
        String title = "屏幕共享中";
        String message = "点击回到课堂";
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = null;
        builder.setSmallIcon(R.drawable.icon_statuesbar);
        builder.setContentTitle(title);
        builder.setContentText(message);
        if(activity != null)
        {
            nfIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            // Make it reopen when click it
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE));
        }

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel. Creating a channel again with the same id
        // does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(DC_CHANNEL_ID, "DesktopCapture", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder.setChannelId(DC_CHANNEL_ID);
        }
        Notification notification = builder.build();
        if(notification != null)
        {
            startForeground(DC_NOTIFICATION_ID, notification);
        }
    }

    public boolean createChatFloatViewSuccess()
    {
        // True once the chat overlay has been inflated and added to the window manager.
        return m_ChatFloatView != null ? true : false;
    }
    /**
     * Without overlay permission nothing is added and only the warning tip is shown. Otherwise the
     * control bar is created once, starts expanded on the left, and its idle tick is stamped so
     * the 4 s auto-collapse counts from now. The chat overlay is created only on pad devices.
     */
    public void initFloatView(Activity activity)
    {
        if(Settings.canDrawOverlays(activity))
        {
            if(m_floatView == null)
            {
                m_floatView = createFloatView(R.layout.desktop_capture_float_view, R.id.float_root);
                updateFloatViewToStatus(FLOAT_VIEW_STATUS_EXPAND_LEFT);
                m_iLastActionUpTick = VPUtils.getTickCount();
            }

            if(VPUtils.isPadDevice())
            {
                createChatFloatView();
            }
        }
        showFloatViewTips(activity);
    }
    /**
     * Posts the tip through a Handler on the calling thread's looper. The chat tip needs all
     * three: a pad device, the chatFloatShow preference at 1 (the default), and a created chat
     * view.
     */
    private void showFloatViewTips(Activity activity)
    {
        // float permission，show tips
        if(Settings.canDrawOverlays(activity))
        {
            int showChatFloat = iMeetingApp.getInstance().getpreint("chatFloatShow", 1);
            if(VPUtils.isPadDevice() && showChatFloat == 1 && createChatFloatViewSuccess())
                new Handler().post(new Runnable()
                 {
                     public void run()
                    {
                        iMeetingApp.getInstance().showAppTips("聊天浮窗已开启");
                    }
                });
        }
        else
        {
            new Handler().post(new Runnable()
                    {
                        public void run()
                        {
                            iMeetingApp.getInstance().showAppTips("悬浮窗权限未授权");
                        }
                    });
        }
    }

    /**
     * Entry point after the user grants screen capture; resultCode and data are that grant's
     * activity result. The order is: record orientation, go foreground, get the projection,
     * register the stop callback, build the pipeline, start the timer, add the overlays, mark
     * started. If the manager or the projection is unavailable, it stops the service and returns
     * false.
     */
    public boolean startCapture(Activity activity, int resultCode, Intent data)
    {
        if(m_bStarted)
        {
            return true;
        }

        // Recorded before startCapture2 so getScreenSize picks landscape or portrait dimensions.
        // onTimer compares later readings against this value.
        m_nScreenLand = isScreenLand(activity) ? 1 : 0;
        setForeground(activity);

        m_MediaProjectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
        if(m_MediaProjectionManager == null)
        {
            stopSelf();
            return false;
        }

        m_MediaProjection = m_MediaProjectionManager.getMediaProjection(resultCode, data);
        if(m_MediaProjection == null)
        {
            stopSelf();
            return false;
        }
        // Runs when the projection stops. The overlays are hidden and DesktopShareMgr is told to
        // stop only if it still reports an active desktop capture.
        m_MediaProjection.registerCallback(new MediaProjection.Callback()
        {
            @Override
            public void onStop()
            {
                if(DesktopShareMgr.getInstance().isDesktopCapture())
                {
                    if(m_floatView != null)
                    {
                        m_floatView.setVisibility(View.GONE);
                    }
                    showOrHideChatFloatView(false);
                    // Give Back Desktop Permission
                    DesktopShareMgr.getInstance().stopDesktopCapture();
                }
                super.onStop();
            }
        }, null);

        m_Activity = activity;
        startCapture2();

        // The timer fires at once and then every 200 ms on its own thread. onTimer therefore posts
        // all view work to the activity's UI thread.
        m_timer = new Timer();
        m_timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                onTimer();
            }
        };
        m_timer.schedule(m_timerTask, 0, 200);

        initFloatView(activity);
        m_bStarted = true;
        return true;
    }
    /**
     * Rebuilds the capture pipeline for the current orientation and reuses the existing
     * projection. It tears down any previous thread, virtual display and reader, then reads real
     * display metrics and creates an RGBA_8888 reader at the oriented size. It mirrors the default
     * display into the reader and starts the polling loop. It does nothing without both m_Activity
     * and m_MediaProjection.
     */
    private void startCapture2()
    {
        if(m_Activity == null)
        {
            return;
        }
        if(m_MediaProjection == null)
        {
            return;
        }
        if(m_ImageReader != null)
        {
            // stop and release the previous reader before recreating it
            m_bImageReading = false;
            if(m_ImageReaderThread != null)
            {
                try
                {
                    m_ImageReaderThread.join(3000);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                m_ImageReaderThread.interrupt();
                m_ImageReaderThread = null;
            }
            if(m_VirtualDisplay != null)
            {
                m_VirtualDisplay.release();
                m_VirtualDisplay = null;
            }
            if(m_ImageReader != null)
            {
                m_ImageReader.close();
                m_ImageReader = null;
            }
        }

        // set video size and density
        // Warning: m_DisplayMetrics.widthPixels/heightPixels are affected by orientation,
        // while DisplayMetrics.xdpi/ydpi are not affected by orientation;
        m_DisplayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full panel size, including system bar areas.
        m_Activity.getWindowManager().getDefaultDisplay().getRealMetrics(m_DisplayMetrics);

        // Width and height follow m_nScreenLand: metrics of 1080x2340 give 2340x1080 in landscape
        // and 1080x2340 in portrait.
        Size screenSize = getScreenSize();
        int width = screenSize.getWidth();
        int height = screenSize.getHeight();
        int resolution = m_DisplayMetrics.densityDpi;

        // Two buffers let acquireLatestImage drop older frames and keep only the newest.
        m_ImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

        //start capture reader
        m_VirtualDisplay = m_MediaProjection.createVirtualDisplay("DesktopCapture", width, height, resolution, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, m_ImageReader.getSurface(), null, null);

        // Each pass takes the newest frame (null if none arrived), sends it, closes it and then
        // sleeps for the rest of the frame period. Example: the period is 66 ms, so a pass that
        // took 10 ms sleeps 56 ms, and one that took 70 ms does not sleep.
        m_ImageReaderThread = new Thread(new Runnable()
        {
            public void run()
            {
                while(m_bImageReading && m_ImageReader != null)
                {
                    Image image = m_ImageReader.acquireLatestImage();
                    int iBeforeTick = VPUtils.getTickCount();
                    onCapturedImage(image);
                    if(image != null)
                    {
                        // Closing returns the buffer to the reader. Without it, the reader runs
                        // out of its two images.
                        image.close();
                    }
                    int iAfterTick = VPUtils.getTickCount();
                    long lSleep = (long)(1000.0 / m_iFPS) - (iAfterTick - iBeforeTick);
                    if(lSleep > 0)
                    {
                        try
                        {
                            Thread.sleep(lSleep);
                        }
                        catch(InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "Image Reader Thread");
        // The flag is set before start so the loop condition holds on the first check.
        m_bImageReading = true;
        m_ImageReaderThread.start();
    }
    /**
     * Reached from onTimer after a rotation. It rebuilds the capture at the new size, then
     * collapses the control bar and snaps it to the nearer edge of the new screen width.
     */
    public void onConfigurationChanged()
    {
        if(m_bStarted && m_ImageReader != null && m_Activity != null)
        {
            startCapture2();
            expandFloatView(false);
        }
    }


    private int m_nScreenLand = -1;
    /**
     * Returns true for 90 and 270 degree rotations. If reading the rotation throws, it returns
     * false.
     */
    public boolean isScreenLand(Activity a)
    {
        boolean bRet = false;
        try
        {
            int rotation = a.getWindowManager().getDefaultDisplay().getRotation();
            bRet = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Takes the larger side as width when m_nScreenLand is 1 and the smaller side otherwise, so
     * the result follows the recorded orientation rather than how the metrics were taken. Before
     * metrics exist it returns 0x0.
     */
    Size getScreenSize()
    {
        int w = 0, h = 0;
        if(m_DisplayMetrics != null)
        {
            if(m_nScreenLand == 1)  // landscape
            {
                w = Math.max(m_DisplayMetrics.widthPixels, m_DisplayMetrics.heightPixels);
                h = Math.min(m_DisplayMetrics.widthPixels, m_DisplayMetrics.heightPixels);
            }
            else
            {
                w = Math.min(m_DisplayMetrics.widthPixels, m_DisplayMetrics.heightPixels);
                h = Math.max(m_DisplayMetrics.widthPixels, m_DisplayMetrics.heightPixels);
            }
        }
        return new Size(w, h);
    }
    /**
     * Runs on the Timer thread every 200 ms. Once a second it checks orientation, audio state and
     * the online count; on every tick it runs the control bar idle check and the chat button
     * auto-hide.
     */
    private void onTimer()
    {
        m_timerCounter ++;
        if(m_bStarted && m_timerCounter % 5 == 0 && m_Activity != null)
        {
            // check orientation
            int nScreenLand = isScreenLand(m_Activity) ? 1 : 0;
            if(nScreenLand != m_nScreenLand)
            {
                m_nScreenLand = nScreenLand;
                // Moves to the UI thread, then defers onConfigurationChanged by 10 ms, because
                // that method touches views and the activity's display.
                m_Activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onConfigurationChanged();
                            }
                        }, 10);
                    }
                });

            }
        }
        // Posted even before capture starts; checkCaptureAudioStatus returns early until
        // m_bStarted is set.
        if(m_bDeviceSupportCaptureAudio && m_timerCounter % 5 == 0 && m_Activity != null)
        {
            m_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkCaptureAudioStatus();
                }
            });
        }

        if(m_Activity != null)
        {
            m_Activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    checkFloatViewStatus();
                    autoHideChatFloatBtnView();
                }
            });
        }

        // The online count is refreshed only while the chat overlay is visible. The early return
        // ends this tick because nothing follows it.
        if(m_bStarted && m_timerCounter % 5 == 0 && m_Activity != null)
        {
            if(m_ChatFloatView == null || m_ChatFloatView.getVisibility() != View.VISIBLE)
                return;
            m_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onlinePeopleRefresh();
                }
            });
        }
    }

    /**
     * Each second, brings the recorder in line with DesktopShareMgr's wanted state and refreshes
     * the audio icon and label. startAudioRecord can return without recording while it waits for
     * the mic, so a later pass retries.
     */
    private void checkCaptureAudioStatus()
    {
        if(!m_bStarted)
        {
            return;
        }
        if(!m_bDeviceSupportCaptureAudio)
        {
            return;
        }
        if(DesktopShareMgr.getInstance().GetNeedDesktopCaptureAudio())
        {
            if(!m_bAudioRecording)
            {
                startAudioRecord();
            }
        }
        else
        {
            if(m_bAudioRecording)
            {
                stopAudioRecord();
            }
        }

        // The label shows whether recording is actually running, not the wanted flag. It stays off
        // while the mic request is pending.
        if(m_floatView != null)
        {
            View audioView = m_floatView.findViewById(R.id.desktop_capture_audio);
            if(audioView.getVisibility() == View.VISIBLE)
            {
                ImageView m_audio_img = (ImageView) m_floatView.findViewById(R.id.desktop_capture_audio_img);
                TextView m_audio_text = (TextView) m_floatView.findViewById(R.id.desktop_capture_audio_text);
                if(m_bAudioRecording)
                {
                    m_audio_img.setImageResource(R.drawable.img_desktopshare_audio_open);
                    m_audio_text.setText("共享音频:开");
                }
                else
                {
                    m_audio_img.setImageResource(R.drawable.img_desktopshare_audio_close);
                    m_audio_text.setText("共享音频:关");
                }
            }
        }
    }
    /**
     * The first call only stamps the tick. Example: a release at t=10000 leaves the bar expanded
     * until a tick at or after 14000 collapses it and re-stamps the time.
     */
    private void checkFloatViewStatus()
    {
        if(!m_bStarted)
        {
            return;
        }
        int nCurTickCount = VPUtils.getTickCount();

        if(m_iLastActionUpTick == 0)
        {
            m_iLastActionUpTick = nCurTickCount;
        }
        else
        {
            if(nCurTickCount - m_iLastActionUpTick >= 4000 && !m_bTouchDown)
            {
                if(m_iFloatViewStatus == FLOAT_VIEW_STATUS_EXPAND_LEFT || m_iFloatViewStatus == FLOAT_VIEW_STATUS_EXPAND_RIGHT)
                {
                    expandFloatView(false);
                    m_iLastActionUpTick = nCurTickCount;
                }
            }
        }
    }

    /**
     * Branches on the user's status 1. If it is not set and no request is pending, this asks
     * AudioMgr via onMicButtonClicked(0), marks the request pending and returns. If it is still
     * not set on the next call, it clears the wanted flag so checkCaptureAudioStatus stops
     * retrying. If it is set, it builds a recorder for media, game and unknown usage playback and
     * starts the read thread.
     */
    private void startAudioRecord()
    {
        if(!m_bDeviceSupportCaptureAudio)
        {
            return;
        }
        // Any running recorder and thread are stopped first, so the code below starts from a clean
        // state.
        if(m_bAudioRecording)
        {
            stopAudioRecord();
        }

        if(!m_bOpeningMic && !UserStatusMgr.getInstance().hasUserStatus(MeetingMgr.myUserID(), 1))
        {
            AudioMgr.getInstance().onMicButtonClicked(0);
            m_bOpeningMic = true;
            return;
        }
        else if(m_bOpeningMic && !UserStatusMgr.getInstance().hasUserStatus(MeetingMgr.myUserID(), 1))
        {
            DesktopShareMgr.getInstance().SetNeedDesktopCaptureAudio(false);
            m_bOpeningMic = false;
            return;
        }
        else if(UserStatusMgr.getInstance().hasUserStatus(MeetingMgr.myUserID(), 1))
        {
            // The flag is set only once the record is built. If the builder throws, the flag stays
            // false, and checkCaptureAudioStatus calls this method again on its next pass.
            if(m_AudioRecord == null && m_MediaProjection != null)
            {
                try
                {
                    AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(m_MediaProjection)
                            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                            .addMatchingUsage(AudioAttributes.USAGE_GAME)
                            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                            .build();
                    AudioFormat format = new AudioFormat.Builder()
                            .setEncoding(DC_AUDIO_ENCODING)
                            .setSampleRate(DC_AUDIO_SAMPLERATE)
                            .setChannelMask(DC_AUDIO_CHANNELS)
                            .build();
                    // The internal buffer is sized to exactly one 2560-byte read.
                    m_AudioRecord = new AudioRecord.Builder()
                            .setAudioFormat(format)
                            .setBufferSizeInBytes(DC_AUDIO_FRAMESIZE * DC_AUDIO_BYTES_PER_SAMPLE)
                            .setAudioPlaybackCaptureConfig(config)
                            .build();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            if(m_AudioRecord != null)
            {
                // The flag is set before the thread starts so its loop runs.
                m_bAudioRecording = true;
                m_AudioRecord.startRecording();
                m_AudioRecordingThread = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Each pass reads into a new array. Only full 2560-byte reads reach the
                        // engine; short reads and negative error codes are dropped.
                        while(m_bAudioRecording)
                        {
                            byte[] audioData = new byte[DC_AUDIO_FRAMESIZE * DC_AUDIO_BYTES_PER_SAMPLE];
                            int nRead = m_AudioRecord.read(audioData, 0, audioData.length);
                            if(nRead == audioData.length)
                            {
                               MeetingMgr.getInstance().m_avEngine.OnDesktopCaptureAudioData(audioData, audioData.length, DC_AUDIO_SAMPLERATE, DC_AUDIO_BYTES_PER_SAMPLE);
                            }
                        }
                    }
                }, "DesktopCaptureService Audio Capture");
                m_AudioRecordingThread.start();
                iMeetingApp.getInstance().showAppTips("您正在共享设备音频，某些应用可能不支持");
            }
            // The pending mic request is cleared whether or not the recorder could be built.
            m_bOpeningMic = false;
        }
    }
    /**
     * Clears the flag, then joins up to 3 s, so the thread has left read before the recorder is
     * stopped and released.
     */
    private void stopAudioRecord()
    {
        if(!m_bDeviceSupportCaptureAudio)
        {
            return;
        }
        m_bAudioRecording = false;
        if(m_AudioRecordingThread != null)
        {
            try
            {
                m_AudioRecordingThread.join(3000);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            m_AudioRecordingThread.interrupt();
            m_AudioRecordingThread = null;
        }
        if(m_AudioRecord != null)
        {
            m_AudioRecord.stop();
            m_AudioRecord.release();
            m_AudioRecord = null;
        }
    }

    /**
     * Copies plane 0 of an RGBA frame into the shared buffer and hands it, with its size, to the
     * DSMeetingMgr engine; any exception skips that frame. A null image means no new frame, and
     * the last copy is sent again. This keeps the engine fed at the loop rate on a static screen.
     * Example: 1080x2340 at 4 bytes per pixel is 10,108,800 bytes.
     */
    public void onCapturedImage(Image image)
    {
        if(image != null)
        {
            try
            {
                int nWidth = image.getWidth();
                int nHeight = image.getHeight();
                // get data buffer
                ByteBuffer pPlaneBuffer = image.getPlanes()[0].getBuffer();
                if(pPlaneBuffer != null)
                {
                    // The length comes from the plane buffer, not width*height*4, so any row
                    // padding from the row stride is kept in the copy.
                    int nLength = pPlaneBuffer.remaining();
                    if(m_pVideoDataBuffer == null || nLength != m_nVideoBufferLength)
                    {
                        m_pVideoDataBuffer = new byte[nLength];
                        m_nVideoBufferLength = nLength;
                    }
                    if(m_pVideoDataBuffer != null && m_nVideoBufferLength > 0)
                    {
                        pPlaneBuffer.get(m_pVideoDataBuffer);
                        // save image size
                        m_iVideoWidth = nWidth;
                        m_iVideoHeight = nHeight;
                        // callback image data
                        DSMeetingMgr.getInstance().m_avEngine.OnDesktopCaptureData(m_pVideoDataBuffer, m_nVideoBufferLength, nWidth, nHeight);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // image is null, send last data if exist
            if(m_pVideoDataBuffer != null && m_nVideoBufferLength > 0 && m_iVideoWidth > 0 && m_iVideoHeight > 0)
            {
                DSMeetingMgr.getInstance().m_avEngine.OnDesktopCaptureData(m_pVideoDataBuffer, m_nVideoBufferLength, m_iVideoWidth, m_iVideoHeight);
            }
        }
    }

    // Desktop share float view;
    private View createFloatView(int layoutResId, int rootViewId)
    {
        View view = LayoutInflater.from(this).inflate(layoutResId, null);
        m_WindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int nTopMenuBottom = VPUtils.dip2px(80);
        if(m_Activity instanceof MainActivityTeacherHD)
        {
            nTopMenuBottom = ((MainActivityTeacherHD) m_Activity).getTapbarBottom() + VPUtils.dip2px(12);
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = nTopMenuBottom;

        m_WindowManager.addView(view, params);

        // if not support audio, share audio option invisible;
        View audioView = view.findViewById(R.id.desktop_capture_audio);
        if(audioView != null)
        {
            audioView.setVisibility(m_bDeviceSupportCaptureAudio ? View.VISIBLE : View.GONE);
        }

        View touchView = view.findViewById(rootViewId);
        // A move counts as a drag only after three MOVE events, each at least 3 px from the
        // previous point; from then on every delta shifts the window. An UP without a drag is a
        // tap, debounced by 500 ms and hit-tested with the DOWN point. Returning isMove lets taps
        // fall through unconsumed.
        touchView.setOnTouchListener(new View.OnTouchListener()
        {
            private float mTouchStartX;
            private float mTouchStartY;
            private float mTouchCurrentX;
            private float mTouchCurrentY;

            private int mStartX;
            private int mStartY;
            private int mStopX;
            private int mStopY;

            private boolean isMove;
            private int iMaybeMoveCount;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touches are ignored once releaseCapture has cleared this state.
                if(m_DisplayMetrics == null || m_WindowManager == null || m_floatView == null || m_Activity == null)
                {
                    return false;
                }
                int action = event.getAction();
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        isMove = false;
                        iMaybeMoveCount = 0;
                        mTouchStartX = event.getRawX();
                        mTouchStartY = event.getRawY();
                        mStartX = (int) event.getX();
                        mStartY = (int) event.getY();
                        m_bTouchDown = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        mTouchCurrentX = event.getRawX();
                        mTouchCurrentY = event.getRawY();

                        if(Math.abs(mTouchCurrentX - mTouchStartX) >= 3 || Math.abs(mTouchCurrentY - mTouchStartY) >= 3)
                        {
                            // It is not really moving, only when getting three times to take effect
                            iMaybeMoveCount += 1;
                            if(iMaybeMoveCount >= 3)
                            {
                                isMove = true;
                            }
                        }

                        if(isMove)
                        {
                            // With TOP|LEFT gravity, adding the raw deltas moves the window with
                            // the finger.
                            params.x += (mTouchCurrentX - mTouchStartX);
                            params.y += (mTouchCurrentY - mTouchStartY);
                            m_WindowManager.updateViewLayout(m_floatView, params);
                        }

                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        mStopX = (int) event.getX();
                        mStopY = (int) event.getY();
                        int iTouchUpTick = VPUtils.getTickCount();
                        if(!isMove)
                        {
                            // Click Move, to prevent frequent opening
                            if(iTouchUpTick - m_iLastClickTick > 500)
                            {
                                // Rectangles are built only for visible views, so hidden controls
                                // never match. The expanded panel's stop and audio controls count
                                // only while that panel is shown.
                                View m_expand = m_floatView.findViewById(R.id.desktop_capture_expand_view);
                                Rect m_stopRect = null;
                                Rect m_audioRect = null;
                                if(m_expand != null && m_expand.getVisibility() == View.VISIBLE)
                                {
                                    View m_stop = m_floatView.findViewById(R.id.desktop_capture_stop);
                                    if(m_stop != null && m_stop.getVisibility() == View.VISIBLE)
                                    {
                                        m_stopRect = new Rect(m_stop.getLeft(), m_stop.getTop(), m_stop.getRight(), m_stop.getBottom());
                                    }
                                    View m_audio = m_floatView.findViewById(R.id.desktop_capture_audio);
                                    if(m_audio != null && m_audio.getVisibility() == View.VISIBLE)
                                    {
                                        m_audioRect = new Rect(m_audio.getLeft(), m_audio.getTop(), m_audio.getRight(), m_audio.getBottom());
                                    }
                                }
                                Rect m_rightRect = null;
                                View m_right = m_floatView.findViewById(R.id.desktop_capture_right_arrow);
                                if(m_right != null && m_right.getVisibility() == View.VISIBLE)
                                {
                                    m_rightRect = new Rect(m_right.getLeft(), m_right.getTop(), m_right.getRight(), m_right.getBottom());
                                }

                                Rect m_leftRect = null;
                                View m_left = m_floatView.findViewById(R.id.desktop_capture_left_arrow);
                                if(m_left != null && m_left.getVisibility() == View.VISIBLE)
                                {
                                    m_leftRect = new Rect(m_left.getLeft(), m_left.getTop(), m_left.getRight(), m_left.getBottom());
                                }

                                // Stop brings the app to the front, then ends the share through
                                // DesktopShareMgr.
                                if(m_stopRect != null && m_stopRect.contains(mStartX, mStartY))
                                {
                                    if(m_Activity != null)
                                    {
                                        Intent intent = m_Activity.getPackageManager().getLaunchIntentForPackage(m_Activity.getPackageName());
                                        if(intent != null)
                                        {
                                            m_Activity.startActivity(intent);
                                        }
                                    }

                                    // Give Back Desktop Permission
                                    DesktopShareMgr.getInstance().stopDesktopCapture();
                                }
                                else if(m_audioRect != null && m_audioRect.contains(mStartX, mStartY))
                                {
                                    // Only the wanted flag is flipped; checkCaptureAudioStatus
                                    // starts or stops the recorder within a second.
                                    boolean bNeedCaptureAudio = DesktopShareMgr.getInstance().GetNeedDesktopCaptureAudio();
                                    DesktopShareMgr.getInstance().SetNeedDesktopCaptureAudio(!bNeedCaptureAudio);
                                }
                                else if(m_rightRect != null && m_rightRect.contains(mStartX, mStartY))
                                {
                                    onArrowViewClick();
                                }
                                else if(m_leftRect != null && m_leftRect.contains(mStartX, mStartY))
                                {
                                    onArrowViewClick();
                                }
                                m_iLastClickTick = iTouchUpTick;
                            }
                        }
                        else
                        {
                            // A drag ending while collapsed keeps the bar collapsed and snaps it
                            // to the nearer edge.
                            if(m_iFloatViewStatus == FLOAT_VIEW_STATUS_REDUCE_LEFT || m_iFloatViewStatus == FLOAT_VIEW_STATUS_REDUCE_RIGHT)
                            {
                                expandFloatView(false);
                            }
                        }
                        m_bTouchDown = false;
                        m_iLastActionUpTick = iTouchUpTick;
                        break;
                    }
                }
                return isMove;
            }
        });

        return view;
    }

    /**
     * Created once. It is placed 15 dp from the right and 60 dp from the bottom, then its touch
     * and button handlers, the activity callback and the list adapter are wired up. It starts
     * hidden.
     */
    private void createChatFloatView()
    {
        if(m_ChatFloatView != null)
            return;

        m_ChatFloatView = LayoutInflater.from(this).inflate(R.layout.desktop_chat_float_view, null);
        if(m_ChatFloatView == null)
            return;

        if(m_WindowManager == null)
            m_WindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        ChatFloatParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        ChatFloatParams.x = VPUtils.dip2px(15);
        ChatFloatParams.y = VPUtils.dip2px(60);

        m_WindowManager.addView(m_ChatFloatView, ChatFloatParams);

        chatFloatViewMoveClick();
        chatFloatMaskViewBtnClick();
        switchForeOrBackShow();
        addChatFloatList();

        // create view to default hide;
        showOrHideChatFloatView(false);
    }

    void onArrowViewClick()
    {
        // toggle the float view between expanded and reduced state
        if(m_iFloatViewStatus == FLOAT_VIEW_STATUS_EXPAND_LEFT || m_iFloatViewStatus == FLOAT_VIEW_STATUS_EXPAND_RIGHT)
        {
            expandFloatView(false);
        }
        else if(m_iFloatViewStatus == FLOAT_VIEW_STATUS_REDUCE_LEFT || m_iFloatViewStatus == FLOAT_VIEW_STATUS_REDUCE_RIGHT)
        {
            expandFloatView(true);
        }
    }
    /**
     * Picks a side from the bar's centre relative to the screen centre, then snaps there after 50
     * ms. Example: screen width 1080, bar at x=100 with width 200 gives centre 200 < 540, so
     * expand selects EXPAND_LEFT, collapse selects REDUCE_RIGHT, and the bar moves to x=0.
     */
    void expandFloatView(boolean bExpand)
    {
        if(m_DisplayMetrics == null || m_WindowManager == null || m_floatView == null || m_Activity == null)
        {
            return;
        }

        int nScreenWidth = getScreenSize().getWidth();
        int[] m_floatViewLocation = new int[2];
        m_floatView.getLocationOnScreen(m_floatViewLocation);
        // if switch bExpand, it`ll move some distance, that is reduce/expand button width.
        if((m_floatViewLocation[0] + (m_floatViewLocation[0] + m_floatView.getWidth())) / 2 < nScreenWidth / 2)
        {
            updateFloatViewToStatus(bExpand ? FLOAT_VIEW_STATUS_EXPAND_LEFT : FLOAT_VIEW_STATUS_REDUCE_RIGHT);
            floatViewMoveToEdgeDelay(true, 50);
        }
        else
        {
            updateFloatViewToStatus(bExpand ? FLOAT_VIEW_STATUS_EXPAND_RIGHT : FLOAT_VIEW_STATUS_REDUCE_LEFT);
            floatViewMoveToEdgeDelay(false, 50);
        }
    }
    /**
     * Sets arrow and panel visibility and rounded backgrounds for the state. An unknown value
     * changes no views but is still stored. The three child views are used without null checks.
     */
    void updateFloatViewToStatus(int iFloatViewStatus)
    {
        if(m_floatView == null)
        {
            return;
        }
        View m_right = m_floatView.findViewById(R.id.desktop_capture_right_arrow);
        View m_left = m_floatView.findViewById(R.id.desktop_capture_left_arrow);
        View m_expand = m_floatView.findViewById(R.id.desktop_capture_expand_view);

        switch(iFloatViewStatus)
        {
            case FLOAT_VIEW_STATUS_EXPAND_LEFT:
            {
                m_right.setVisibility(View.GONE);
                m_expand.setVisibility(View.VISIBLE);
                m_expand.setBackgroundResource(R.drawable.desktop_capture_expand_bg_left_round);
                m_left.setVisibility(View.VISIBLE);
                m_left.setBackgroundResource(R.drawable.desktop_capture_arrow_bg_right_round);
            }
            break;
            case FLOAT_VIEW_STATUS_EXPAND_RIGHT:
            {
                m_right.setVisibility(View.VISIBLE);
                m_right.setBackgroundResource(R.drawable.desktop_capture_arrow_bg_left_round);
                m_expand.setVisibility(View.VISIBLE);
                m_expand.setBackgroundResource(R.drawable.desktop_capture_expand_bg_right_round);
                m_left.setVisibility(View.GONE);
            }
            break;
            case FLOAT_VIEW_STATUS_REDUCE_LEFT:
            {
                m_right.setVisibility(View.GONE);
                m_expand.setVisibility(View.GONE);
                m_left.setVisibility(View.VISIBLE);
                m_left.setBackgroundResource(R.drawable.desktop_capture_arrow_bg_left_round);
            }
            break;
            case FLOAT_VIEW_STATUS_REDUCE_RIGHT:
            {
                m_right.setVisibility(View.VISIBLE);
                m_right.setBackgroundResource(R.drawable.desktop_capture_arrow_bg_right_round);
                m_expand.setVisibility(View.GONE);
                m_left.setVisibility(View.GONE);
            }
            break;
        }

        m_iFloatViewStatus = iFloatViewStatus;
    }
    /**
     * The delay gives the layout pass time to apply the new visibilities, so floatViewMoveToEdge
     * reads the resized width.
     */
    void floatViewMoveToEdgeDelay(boolean bLeft, int iDelayMs)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                floatViewMoveToEdge(bLeft);
            }
        }, iDelayMs);
    }
    /**
     * Left snaps to x=0. Right snaps to screenWidth - viewWidth; with a 1080 px screen and a 120
     * px bar, that is x=960.
     */
    void floatViewMoveToEdge(boolean bLeft)
    {
        if(m_DisplayMetrics == null || m_WindowManager == null || m_floatView == null || m_Activity == null)
        {
            return;
        }
        int nScreenWidth = getScreenSize().getWidth();
        int nViewWidth = m_floatView.getWidth();
        int[] m_floatViewLocation = new int[2];
        m_floatView.getLocationOnScreen(m_floatViewLocation);
        int nViewLeftLoc = m_floatViewLocation[0];
        int nViewRightLoc = m_floatViewLocation[0] + nViewWidth;

        // already touching a screen edge, nothing to move
        if(nViewLeftLoc == 0 || nViewRightLoc == nScreenWidth)
            return;

        if(bLeft)
        {
            if(nViewLeftLoc != 0)
            {
                params.x = 0;
                m_WindowManager.updateViewLayout(m_floatView, params);
            }
        }
        else
        {
            if(nViewRightLoc != nScreenWidth)
            {
                params.x = nScreenWidth - nViewWidth;
                m_WindowManager.updateViewLayout(m_floatView, params);
            }
        }
    }

    /**
     * Uses the same three-move drag rule as the control bar, and the first real drag hides the
     * button layer. A tap on the expand icon toggles the height while the button layer is hidden;
     * any other tap shows the button layer. Taps are debounced with m_iLastClickTick2.
     */
    private void chatFloatViewMoveClick()
    {
        if(m_ChatFloatView == null)
        {
            return;
        }

        RelativeLayout ChatFloatLayout = m_ChatFloatView.findViewById(R.id.chat_float_root);
        if(ChatFloatLayout != null)
        {
            ChatFloatLayout.setOnTouchListener(new View.OnTouchListener()
            {
                private float mTouchStartX;
                private float mTouchStartY;
                private float mTouchCurrentX;
                private float mTouchCurrentY;

                private int mStartX;
                private int mStartY;

                private boolean isMove;
                private int iMaybeMoveCount;

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    int action = event.getAction();
                    switch(action)
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            isMove = false;
                            iMaybeMoveCount = 0;
                            mTouchStartX = event.getRawX();
                            mTouchStartY = event.getRawY();
                            mStartX = (int) event.getX();
                            mStartY = (int) event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                        {
                            mTouchCurrentX = event.getRawX();
                            mTouchCurrentY = event.getRawY();

                            if(Math.abs(mTouchCurrentX - mTouchStartX) >= 3 || Math.abs(mTouchCurrentY - mTouchStartY) >= 3)
                            {
                                // It is not really moving, only when getting three times to take effect
                                iMaybeMoveCount += 1;
                                if(iMaybeMoveCount >= 3)
                                {
                                    isMove = true;
                                    if(m_bChatFloatBtnMask)
                                    {
                                        showOrHideChatFloatBtnMask(false);
                                    }
                                }
                            }

                            if(isMove)
                            {
                                // BOTTOM|RIGHT gravity makes x and y distances from the right and
                                // bottom edges. A finger moving right or down must shrink them, so
                                // start minus current is added.
                                ChatFloatParams.x += (mTouchStartX - mTouchCurrentX);
                                ChatFloatParams.y += (mTouchStartY - mTouchCurrentY);
                                m_WindowManager.updateViewLayout(m_ChatFloatView, ChatFloatParams);
                            }

                            mTouchStartX = mTouchCurrentX;
                            mTouchStartY = mTouchCurrentY;
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            int iTouchUpTick = VPUtils.getTickCount();
                            if(!isMove)
                            {
                                // Click Move, to prevent frequent opening
                                if(iTouchUpTick - m_iLastClickTick2 > 500)
                                {
                                    Rect expandRect = null;
                                    View m_expand = m_ChatFloatView.findViewById(R.id.chat_float_expand_shrink);
                                    if(m_expand != null && m_expand.getVisibility() == View.VISIBLE && !m_bChatFloatBtnMask)
                                    {
                                        expandRect = new Rect(m_expand.getLeft(), m_expand.getTop(), m_expand.getRight(), m_expand.getBottom());
                                    }
                                    if(expandRect != null && expandRect.contains(mStartX, mStartY))
                                    {
                                        // click expand or shrink view, open click float;
                                        showOrHideChatFloatExpandView(!m_bChatFloatExpand);
                                    }
                                    else
                                    {
                                        showOrHideChatFloatBtnMask(true);
                                    }
                                    m_iLastClickTick2 = iTouchUpTick;
                                }
                            }
                            break;
                        }
                    }
                    return isMove;
                }
            });
        }
    }
    /**
     * The button-layer tap hides it, return opens the app's launch intent, and close stores
     * chatFloatShow 0 and hides the window. showOrHideChatFloatView keeps the window hidden while
     * that preference is 0.
     */
    private void chatFloatMaskViewBtnClick()
    {
        if(m_ChatFloatView == null)
        {
            return;
        }
        LinearLayout ChatFloatBtnLayout = m_ChatFloatView.findViewById(R.id.chat_float_btn_layout);
        LinearLayout ChatFloatReturn = m_ChatFloatView.findViewById(R.id.chat_float_return);
        LinearLayout ChatFloatClose = m_ChatFloatView.findViewById(R.id.chat_float_close);
        if(ChatFloatBtnLayout == null || ChatFloatReturn == null || ChatFloatClose == null)
        {
            return;
        }
        ChatFloatBtnLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showOrHideChatFloatBtnMask(false);
            }
        });
        ChatFloatReturn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // bring the app back to the front
                if(m_Activity != null)
                {
                    Intent intent = m_Activity.getPackageManager().getLaunchIntentForPackage(m_Activity.getPackageName());
                    m_Activity.startActivity(intent);
                }
            }
        });
        ChatFloatClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // close chat_float_show; update Setting info.
                iMeetingApp.getInstance().setpre("chatFloatShow", 0);
                showOrHideChatFloatView(false);
            }
        });
    }

    /**
     * Hooks BaseActivity lifecycle: while desktop capture is active, the chat window is hidden
     * when an app activity is about to start and shown when one is about to stop.
     */
    private void switchForeOrBackShow()
    {
        BaseActivity.setBaseActivityCallback(new BaseActivity.BaseActivityCallback()
        {
            @Override
            public void onStartBefore()
            {
                if(DesktopShareMgr.getInstance().isDesktopCapture())
                    showOrHideChatFloatView(false);
            }
            @Override
            public void onStopBefore()
            {
                if(DesktopShareMgr.getInstance().isDesktopCapture())
                    showOrHideChatFloatView(true);
            }
        });
    }

    /**
     * The adapter wraps the shared list. ALWAYS_SCROLL keeps the newest message in view while
     * collapsed; showOrHideChatFloatExpandView switches to NORMAL when expanded.
     */
    private void addChatFloatList()
    {
        if(m_ChatFloatView == null)
        {
            return;
        }

        ListView m_ListView = m_ChatFloatView.findViewById(R.id.chat_float_listView);
        if(m_ListView == null)  return;

        m_ChatFloatAdapter = new ChatFloatAdapter(iMeetingApp.getInstance().getMainActivity(), m_ChatFloatList);
        m_ListView.setAdapter(m_ChatFloatAdapter);
        m_ChatFloatAdapter.notifyDataSetChanged();

        m_ListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // prevent message moving when click view;
        m_ListView.setOnTouchListener(new View.OnTouchListener()
        {
            private float mTouchStartX;
            private float mTouchStartY;
            private float mTouchCurrentX;
            private float mTouchCurrentY;

            private boolean isMove;
            private int iMaybeMoveCount;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                switch(action)   {
                    case MotionEvent.ACTION_DOWN:   {
                        isMove = false;
                        iMaybeMoveCount = 0;
                        mTouchStartX = event.getRawX();
                        mTouchStartY = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        mTouchCurrentX = event.getRawX();
                        mTouchCurrentY = event.getRawY();

                        if(Math.abs(mTouchCurrentX - mTouchStartX) >= 3 || Math.abs(mTouchCurrentY - mTouchStartY) >= 3) {
                            // It is not really moving, only when getting three times to take effect
                            iMaybeMoveCount += 1;
                            if(iMaybeMoveCount >= 3)
                                isMove = true;
                        }
                        // consume move events while collapsed
                        if(!m_bChatFloatExpand)
                            return true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        int iTouchUpTick = VPUtils.getTickCount();
                        if(!isMove && iTouchUpTick - m_iLastClickTick2 > 500)
                        {
                            // return shrink or expand bg view;
                            showOrHideChatFloatBtnMask(true);
                            m_iLastClickTick2 = iTouchUpTick;
                        }
                        break;
                    }
                }
                return !isMove;
            }
        });
    }
    private void onlinePeopleRefresh()
    {
        if(m_ChatFloatView == null) return;

        TextView m_Text = m_ChatFloatView.findViewById(R.id.chat_float_online_people);
        if(m_Text == null) return;

        // Shows the server user count from UserMgr in the header text.
        m_Text.setText(String.format("聊天·%d人在线", UserMgr.getInstance().getServerUserCountForShow()));
    }

    /**
     * Hides the chat buttons 5000 ms after showOrHideChatFloatBtnMask last showed them. The first
     * call only stamps the tick.
     */
    private void autoHideChatFloatBtnView()
    {
        if(!m_bStarted)
            return;
        // auto hide the chat float buttons after 5 seconds
        int iCurrentTick = VPUtils.getTickCount();
        if(m_iChatFloatBtnShowTick == 0)
        {
            m_iChatFloatBtnShowTick = iCurrentTick;
        }
        else
        {
            if(iCurrentTick - m_iChatFloatBtnShowTick >= 5000 && m_bChatFloatBtnMask)
            {
                showOrHideChatFloatBtnMask(false);
            }
        }

    }
    /**
     * Hides the buttons, returns to the collapsed height and empties the message list.
     */
    private void chatFloatResetView()
    {
        if(m_bChatFloatBtnMask){
            showOrHideChatFloatBtnMask(false);
        }
        if(m_bChatFloatExpand){
            showOrHideChatFloatExpandView(false);
        }
        if(m_ChatFloatList == null) return;
        m_ChatFloatList.clear();
        if(m_ChatFloatAdapter == null) return;
        m_ChatFloatAdapter.notifyDataSetChanged();
    }

    /**
     * A chatFloatShow preference of 0 overrides any request to show. Going from hidden to visible
     * refreshes the count and clears old messages, so the window lists only messages that arrive
     * after it appears.
     */
    public void showOrHideChatFloatView(boolean bShow)
    {
        if(m_ChatFloatView == null)
            return;
        // check chat float show/hide
        int showChatFloat = iMeetingApp.getInstance().getpreint("chatFloatShow", 1);
        if(showChatFloat == 0)
        {
            m_ChatFloatView.setVisibility(View.GONE);
            return;
        }
        if(m_ChatFloatView.getVisibility() != View.VISIBLE && bShow)
        {
            // reset chat data on show
            onlinePeopleRefresh();
            chatFloatResetView();
        }

        m_ChatFloatView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
    /**
     * Expanded is 204 dp high with the shrink icon; collapsed is 84 dp with the expand icon. The
     * transcript mode is switched along with the height.
     */
    private void showOrHideChatFloatExpandView(boolean bExpand)
    {
        if(m_ChatFloatView == null)  return;

        RelativeLayout ChatViewM = m_ChatFloatView.findViewById(R.id.chat_float_view_layout);
        ImageView ChatExpand = m_ChatFloatView.findViewById(R.id.chat_float_expand_shrink);
        ListView ChatListView = m_ChatFloatView.findViewById(R.id.chat_float_listView);
        if(ChatViewM == null && ChatExpand == null && ChatListView == null)
            return;
        ViewGroup.LayoutParams ChatLayoutParams = ChatViewM.getLayoutParams();
        ChatLayoutParams.height = VPUtils.dip2px(bExpand ? 204 : 84);

        ChatExpand.setImageResource(bExpand ? R.drawable.icon_floatingpanel_shrink : R.drawable.icon_floatingpanel_expand);
        ChatViewM.setLayoutParams(ChatLayoutParams);
        ChatListView.setTranscriptMode( bExpand ? ListView.TRANSCRIPT_MODE_NORMAL : ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        m_bChatFloatExpand = bExpand;
    }
    /**
     * Showing the buttons restarts the 5 s auto-hide count.
     */
    private void showOrHideChatFloatBtnMask(boolean show)
    {
        if(m_ChatFloatView == null)  return;
        LinearLayout ChatFloatBtnLayout = m_ChatFloatView.findViewById(R.id.chat_float_btn_layout);
        if(ChatFloatBtnLayout == null)
           return;
        ChatFloatBtnLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        m_bChatFloatBtnMask = show;
        // restart the auto-hide timer when the buttons are shown
        if(show)
        {
            m_iChatFloatBtnShowTick = VPUtils.getTickCount();
        }
    }

    /**
     * Messages are kept only once the chat view exists. The list is refreshed when the adapter has
     * been attached.
     */
    public void onReceive(ChatPDU chatPDU)
    {
        if(m_ChatFloatView == null) return;

        if(m_ChatFloatList != null)
        {
            m_ChatFloatList.add(chatPDU);
            if(m_ChatFloatAdapter == null)
            {
                return;
            }
            else
            {
                m_ChatFloatAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Scans from the end and removes only the newest entry whose chat index matches.
     */
    public void onDelete(ChatPDU pdu)
    {
        if(m_ChatFloatView == null)  return;

        if(m_ChatFloatList != null)
        {
            for(int i = m_ChatFloatList.size() - 1; i >= 0; --i)
            {
                if(m_ChatFloatList.get(i).getChatIndex() == pdu.getChatIndex())
                {
                    m_ChatFloatList.remove(i);
                    if(m_ChatFloatAdapter == null)
                    {
                        return;
                    }
                    else
                    {
                        m_ChatFloatAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }
    /**
     * endID 0 removes every public message; otherwise it removes public messages whose index is
     * above 0 and below endID. The i-- after each removal re-checks the same slot: removing P1
     * from [P1,P2,X] at i=0 leaves i=0 pointing at P2.
     */
    public void clearPublicAll(int endID)
    {
        boolean bChanged = false;
        if(endID == 0) // clear all public messages
        {
            for(int i = 0; i < m_ChatFloatList.size(); i++)
            {
                if(m_ChatFloatList.get(i).bMessageType == ChatPDU.MSG_TYPE_PUBLIC)
                {
                    m_ChatFloatList.remove(i);
                    i--;
                    bChanged = true;
                }
            }
        }
        else
        {
            for(int i = 0; i < m_ChatFloatList.size(); i++)
            {
                ChatPDU temppdu = m_ChatFloatList.get(i);
                if(temppdu.bMessageType == ChatPDU.MSG_TYPE_PUBLIC
                        && temppdu.getChatIndex() > 0
                        && temppdu.getChatIndex() < endID)
                {
                    m_ChatFloatList.remove(i);
                    i--;
                    bChanged = true;
                }
            }
        }

        if(m_ChatFloatAdapter != null && bChanged)
        {
            m_ChatFloatAdapter.notifyDataSetChanged();
        }
    }

    //数据对象中Item布局需要显示不同文本颜色
    private ForegroundColorSpan getSpanWhite()
    {
        // A new span object is made on each call, because setting the same span object again moves
        // it instead of adding a second range.
        return new ForegroundColorSpan(Color.rgb(255, 255, 255));
    }
    private ForegroundColorSpan getSpanBlue()
    {
        return new ForegroundColorSpan(Color.rgb(95, 184, 245));
    }
    private ForegroundColorSpan getSpanOrange()
    {
        return new ForegroundColorSpan(Color.rgb(237, 151, 40));
    }
    /**
     * Builds one coloured line: a prefix chosen by sender and recipient, then the content pieces.
     * Quotes are skipped, images and voice become bracketed placeholders, emoticons become
     * ImageSpans, and text has line breaks turned to spaces. Gift-marked messages get no prefix.
     * Returns null when the sender name is missing.
     */
    private SpannableStringBuilder checkChatData(ChatPDU pdu)
    {
        SpannableStringBuilder str = new SpannableStringBuilder();

        // A web user id of 0 never matches, so neither self nor "to me" applies when the id is
        // unknown.
        final boolean isMe = pdu.getSenderWebID() == MeetingMgr.myWebUserID() && MeetingMgr.myWebUserID() != 0;
        final boolean isTo = pdu.getSendToWebID() == MeetingMgr.myWebUserID() && MeetingMgr.myWebUserID() != 0;

        String SenderName = pdu.getSenderNameWithRole();
        if(iMeetingApp.getInstance().isWrfPlayerMode())
            SenderName = pdu.getSenderName();

        String DestName = pdu.PropMap.get(ChatPDU.DESTUSERNAME);

        if(SenderName == null)
            return null;
        boolean bShare = false;
        boolean bPrivate = pdu.bMessageType != ChatPDU.MSG_TYPE_PUBLIC;

        if(pdu.PropMap.containsKey(ChatPDU.GIFTMSG) && pdu.PropMap.get(ChatPDU.GIFTMSG).equals(ChatPDU.GIFTMSG_V))
            bShare = true;

        if(!bShare)
        {
            if(isMe)
            {
                if(bPrivate)
                {
                    str.append("我对老师说：");
                }
                else
                {
                    str.append("我：");
                    // The two appended characters are coloured separately: the first orange, the
                    // trailing colon white.
                    str.setSpan(getSpanOrange(), str.length() - 2, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(getSpanWhite(), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            else if(isTo)
            {
                final String temp = String.format("%s对我说：", SenderName);
                str.append(temp);
                // The last four characters are fixed text. For a three-character name (length 7):
                // name blue 0-3, white 3-4, orange 4-5, white 5-7.
                str.setSpan(getSpanBlue(), str.length() - temp.length(), str.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(getSpanWhite(), str.length() - 4, str.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(getSpanOrange(), str.length() - 3, str.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(getSpanWhite(), str.length() - 2, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else
            {
                if(bPrivate)
                {
                    if(DestName != null && !DestName.isEmpty())
                    {
                        final String temp = String.format("%s对%s说：", SenderName, DestName);
                        str.append(temp);
                        // Offsets come from the sender name length: the name is blue, the next
                        // character white, the destination orange up to the last two characters,
                        // and those two white.
                        str.setSpan(getSpanBlue(), str.length() - temp.length(), str.length() - temp.length() + SenderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        str.setSpan(getSpanWhite(), str.length() - temp.length() + SenderName.length(), str.length() - temp.length() + SenderName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        str.setSpan(getSpanOrange(), str.length() - temp.length() + SenderName.length() + 1, str.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        str.setSpan(getSpanWhite(), str.length() - 2, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else
                    {
                        final String temp = String.format("%s：", SenderName);
                        str.append(temp);
                        str.setSpan(getSpanBlue(), str.length() - temp.length(), str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        str.setSpan(getSpanWhite(), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                else
                {
                    final String temp = String.format("%s：", SenderName);
                    str.append(temp);
                    str.setSpan(getSpanBlue(), str.length() - temp.length(), str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(getSpanWhite(), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        for(ChatInfo info : pdu.ChatList)
        {
            String quote = info.PropMap.get(ChatPDU.CONQUOTE);
            String image = info.PropMap.get(ChatPDU.CONIMAGE);
            String emotion = info.PropMap.get(ChatPDU.CONEMOTION);
            String voice = info.PropMap.get(ChatPDU.CONVOICEMSG);
            String voiceLength = info.PropMap.get(ChatPDU.CONVOICEMSGLEN);

            if(quote != null && (quote.compareTo(ChatPDU.CONQUOTE_NICKNAME) == 0 || quote.compareTo(ChatPDU.CONQUOTE_CONTENT) == 0))
            {
                //暂不支持显示回复的内容
            }
            else if(image != null && image.equals("1"))
            {
                str.append("[图片]");
                // The placeholder is four characters long, so the span covers exactly it.
                str.setSpan(getSpanWhite(), str.length() - 4, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if(voice != null && voice.equals("1"))
            {
                str.append("[语音]");
                str.setSpan(getSpanWhite(), str.length() - 4, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if(emotion != null && emotion.equals("1"))
            {
                String smile = info.m_content;
                Map<String, Integer> PicMap = null;
                if(iMeetingApp.getInstance().getIMainActivity() != null && iMeetingApp.getInstance().getIMainActivity().getChatViewController() != null)
                {
                    PicMap = iMeetingApp.getInstance().getIMainActivity().getChatViewController().m_PicMap;
                }
                if(PicMap != null && PicMap.containsKey(smile))
                {
                    int i = PicMap.get(smile);
                    Drawable drawable = ((Context) iMeetingApp.getInstance().getIMainActivity()).getResources().getDrawable(i);
                    // Emoticons are scaled to 20*getDPX px high, with width kept in proportion.
                    // Example: intrinsic 64x48 and DPX 2 give 40 px high and 64*40/48 = 53 px
                    // wide.
                    int iSize = 20 * iMeetingApp.getInstance().getDPX();
                    int iMHeight = iSize;
                    iSize = drawable.getIntrinsicWidth() * iMHeight / drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, iSize, iMHeight);
                    str.append(smile);
                    str.setSpan(new ImageSpan(drawable, smile, ImageSpan.ALIGN_BOTTOM), str.length() - smile.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            else
            {
                if(!info.m_content.isEmpty())
                {
                    // Line breaks become spaces so a collapsed one-line row still shows the text.
                    final String temp = info.m_content.replaceAll("\r\n", " ").replaceAll("\n", " ").replaceAll("\r", " ").trim();
                    str.append(temp);
                    str.setSpan(getSpanWhite(), str.length() - temp.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return str;
    }

    /**
     * Adapter over the service's shared list. Each time a row is bound it reads m_bChatFloatExpand
     * to pick spacing and line limit.
     */
    class ChatFloatAdapter extends BaseAdapter
    {
        private List<ChatPDU> m_chatList = null;
        private LayoutInflater m_listContainer = null;

        public ChatFloatAdapter(Context context, List<ChatPDU> data)
        {
            this.m_listContainer = LayoutInflater.from(context);
            this.m_chatList = data;
        }

        @Override
        public int getCount() {
            return m_chatList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Out-of-range positions return null instead of throwing.
            if(position < m_chatList.size())
                return m_chatList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Holds the row's views in the tag, so recycled rows skip findViewById.
         */
        public final class ListItemView
        {                  //自定义控件集合
            public TextView textView;
            public RelativeLayout lastBlank;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;
            if(convertView == null)
            {
                listItemView = new ListItemView();
                //获取list_item布局文件的视图
                convertView = m_listContainer.inflate(R.layout.desktop_chat_float_listitem, null);
                //获取控件对象
                listItemView.textView = (TextView)convertView.findViewById(R.id.chat_float_listitem_text);
                listItemView.lastBlank = (RelativeLayout) convertView.findViewById(R.id.chat_float_blank_space);
                //设置控件集到convertView
                convertView.setTag(listItemView);
            }
            else
            {
                listItemView = (ListItemView)convertView.getTag();
            }

            // The spacer is 4 dp when expanded and 20 dp when collapsed. It is hidden under the
            // last row and in a list with at most one item.
            ViewGroup.LayoutParams LayoutParams = listItemView.lastBlank.getLayoutParams();
            LayoutParams.height = VPUtils.dip2px(m_bChatFloatExpand ? 4 : 20);
            listItemView.lastBlank.setLayoutParams(LayoutParams);

            if(m_chatList.size() <= 1 || position >= m_chatList.size() - 1)
                listItemView.lastBlank.setVisibility(View.GONE);
            else
                listItemView.lastBlank.setVisibility(View.VISIBLE);

            // Collapsed rows are limited to one line; expanded rows have no limit.
            listItemView.textView.setMaxLines(m_bChatFloatExpand? Integer.MAX_VALUE:1);

            // get data and set view;
            if(position < m_chatList.size())
            {
                ChatPDU pdu = m_chatList.get(position);

                SpannableStringBuilder ssb = checkChatData(pdu);
                // Text is set only when the built line is non-null and non-empty.
                if(ssb != null && !ssb.toString().isEmpty()){
                    listItemView.textView.setText(ssb);
                }
            }

            //返回一个封装了list_item的视图
            return convertView;
        }
    }
}
