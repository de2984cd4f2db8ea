/*
 * Shows a full-screen roll-call overlay on which a user confirms attendance by dragging a slider
 * block across a bar, and reports the result to the meeting room. onStartRollcallConfirm opens the
 * overlay and arms a timeout; touch events on the block drive a state machine of wait, sliding,
 * checking, retry, success and failed, and each state setter stores m_nState and then calls
 * adjustUI to set widget visibility. A long enough slide sends a ReplyNamingPDU carrying the
 * recorded touch trajectory, and onReplyNamingRes moves to success or retry. One Handler carries
 * the timeout, the countdown refresh and the delayed close, so initOnCreate must run before any
 * other call.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import pelbezo.av.AVEngine;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.RollCallMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;

/**
 * Owns the overlay view for one activity; every state change goes through a setStateRollcall
 * method, which updates widgets and then m_nState, and finally calls adjustUI so visibility always
 * matches the stored state.
 */
public class RollcallConfirmNewViewController implements IRollcallConfirmViewController, OnTouchListener
{
    /**
     * Transitions: HIDE to WAIT on start, WAIT or RETRY to SLIDING on press, SLIDING to CHECKING
     * on an accepted release or back to WAIT otherwise, CHECKING to SUCCESS or RETRY on the server
     * reply, and any state to FAILED on timeout.
     */
    private static int STATE_ROLLCALL_HIDE     = 1;
    private static int STATE_ROLLCALL_WAIT     = 2;
    private static int STATE_ROLLCALL_SLIDING  = 3;
    private static int STATE_ROLLCALL_CHECKING = 4;
    private static int STATE_ROLLCALL_RETRY    = 5;   //验证失败
    private static int STATE_ROLLCALL_SUCCESS  = 6;
    private static int STATE_ROLLCALL_FAILED   = 7;
    
    private IMainActivity m_pIMainActivity = null;
    
    private View m_View = null;
    
    /**
     * Set when a roll-call starts; the elapsed time from here, in whole seconds, goes into the
     * reply's bTime field.
     */
    private long m_nLastRollcallStartTime = 0; // 徽章签到请求的发起时间
    /**
     * Start time plus the tick passed to onStartRollcallConfirm; the countdown text counts down to
     * this value.
     */
    private long m_nRollcallEndTime = 0;

    /**
     * Starts at HIDE, which adjustUI draws the same way as WAIT.
     */
    private int m_nState = STATE_ROLLCALL_HIDE;
    
    /**
     * Computed on each press, for example a 600 px bar with a 100 px block gives 500, the largest
     * left margin the block may take.
     */
    private int m_nSlideLen = 0;          // 滑动条长度减去滑块长度
    /**
     * For the same 600 px bar this is 500 - 0.05 * 600 = 470, so the release must be at least 470
     * px right of the press point.
     */
    private int m_nSlideAcceptLen = 0;    // 滑动距离大于该值视为验证成功
    /**
     * Raw screen X of the press; moves and releases are measured from it, not from the block's
     * position.
     */
    private int m_nDownPosX = 0;  // 记录ACTION_DOWN事件的x坐标，用于计算滑块移动距离
    
    private ImageView   m_ArrowImageView;           // 滑块里面的箭头动画
    
    private ImageView   m_SuccessImageView;         // 滑动条中部"签到成功"图片
    
    private RelativeLayout m_RollcallNormalLayout;  // 徽章验证界面
    
    private RelativeLayout m_RollcallSliderblockLayout; // 验证界面，白色小球
    private RelativeLayout m_RollcallSlideLayout;       // 验证界面，验证条
    private ImageView      m_RollcallRunInitImageView;  // 验证界面，奔跑的小人状态（验证条）
    private ImageView      m_RunAnimateImgView;         // 验证界面，奔跑的小人里绚丽跑动（验证条）
    private ImageView      m_JumpAnimateImgView;        // 验证界面，跳跃的小人里绚丽跳动（验证条）
    private TextView       m_RollcallTipsTextView;      // 验证界面，上面的文字
    private TextView       m_RetryTextView;             // 验证界面，重试中文字（验证条）
    
    private RelativeLayout m_RollcallFailLayout;        // 验证失败界面
    private ImageView      m_CryAnimateImageView;       // 验证失败界面，哭泣的小人
    
    /**
     * Created in initOnCreate; methods that may run before it test for null, others assume it
     * exists.
     */
    Handler                   m_pRollcallHandler         = null;
    /**
     * Fires tick milliseconds after a start unless a success, end or leave removes it first; it
     * reports the timeout to the room and switches to the failed screen.
     */
    Runnable                  m_pRollcallTimeoutRunnable = new Runnable() // 无徽章滑动超时
    {
        public void run()
        {
            ReplyNamingPDU pdu = new ReplyNamingPDU();
            pdu.dwUserID = MeetingMgr.myUserID();
            // -1 as the elapsed time marks this reply as a timeout, unlike the seconds count sent
            // on a real slide.
            pdu.bTime = (byte) -1;
            
            MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
            
            setStateRollcallFailed();
            
            // The roll-call round number from RollCallMgr is logged as idindex with value 1 here
            // and 0 on success.
            String strIDIndex = String.format("%d", RollCallMgr.getInstance().m_nTimes);
            Map<String, String> map = new TreeMap<String, String>();
            map.put("idindex", strIDIndex);
            MeetingMgr.getInstance().addVPActionData("vprclr", 1, map);
            
            VPLog.log("rollcall(timeout) send ReplyNamingPDU ok.");
        }
    };
    
    /**
     * Posted 1500 ms after success or failure so the final animation is visible before the overlay
     * is hidden.
     */
    Runnable                  m_pRollcallCloseRunnable = new Runnable()  // 一段时间后关闭界面
    {
        public void run()
        {
            hideLayer();
            m_pRollcallHandler.removeCallbacks(m_pRollcallCloseRunnable);
        }
    };

    /**
     * Rewrites the countdown tip and reposts itself every 200 ms while the user can still slide.
     */
    Runnable                  m_pRollcallInvalidateTimeTextRunnable = new Runnable()
    {
        public void run()
        {
            if (m_View == null)
            {
                return;
            }
            
            TextView txtRolllbackTips     = (TextView) m_View.findViewById(R.id.rollcall_tips);
            // The difference is cast to int before dividing, so for example 12345 ms left gives
            // 12; the result is clamped to 0..255 for display.
            int remainSeconds = (int)(m_nRollcallEndTime - VPUtils.getTickCount()) / 1000;
            if (remainSeconds >= 255)
            {
                remainSeconds = 255;
            }
            
            String strTipsText = String.format("下方右滑签到，还剩%d秒", 
                    remainSeconds > 0 ? remainSeconds : 0);
            txtRolllbackTips.setText(strTipsText);
            
            // 每次刷新都要重启下次刷新，当状态变成非以下状态时，就取消下次刷新
            if (m_nState == STATE_ROLLCALL_WAIT || m_nState == STATE_ROLLCALL_SLIDING
             || m_nState == STATE_ROLLCALL_RETRY)
            {
                // Reposting from inside the run is what keeps the loop going; success and failed
                // states stop it because the state test fails.
                m_pRollcallHandler.postDelayed(m_pRollcallInvalidateTimeTextRunnable, 200);
            }
        }
    };
    
    /**
     * Must be called once before any roll-call event, since it binds the widgets, creates the
     * handler and draws the initial layout.
     */
    public void initOnCreate(IMainActivity pIMainActivity, View parentView)
    {
        m_pIMainActivity = pIMainActivity;
        m_View           = parentView;
        
        initUIMemmbers();
        
        m_View.setVisibility(View.INVISIBLE);
        // The whole overlay consumes every touch so nothing behind it reacts while it is shown.
        m_View.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // 捕捉所有事件，除徽章签到界面，不可以触发其他界面
                return true;
            }
        });
        
        m_pRollcallHandler = new Handler();
        
        // Runs with the state still at HIDE, so the normal layout with the idle slider is drawn.
        adjustUI();
    }
    
    /**
     * Looks up every widget the adjust functions use; if m_View is null they stay null and later
     * adjust calls would fail.
     */
    void initUIMemmbers()
    {
        if (m_View == null)
        {
            return;
        }
        m_RollcallNormalLayout = (RelativeLayout) m_View.findViewById(R.id.rollcall_normal);
        m_RollcallTipsTextView = (TextView) m_View.findViewById(R.id.rollcall_tips);
        m_RollcallRunInitImageView = (ImageView) m_View.findViewById(R.id.rollcall_run_init);
        m_RollcallSlideLayout = (RelativeLayout) m_View.findViewById(R.id.rollcall_slide_layout);
        m_RollcallSliderblockLayout = (RelativeLayout) m_View
                .findViewById(R.id.rollcall_sliderblock_layout);
        
        m_ArrowImageView      = (ImageView) m_View.findViewById(R.id.rollcall_sliderblock_inside_arrow_animate);
        m_SuccessImageView = (ImageView) m_View.findViewById(R.id.rollcall_sliderblock_inside_success);
        m_RunAnimateImgView = (ImageView) m_View.findViewById(R.id.rollcall_sprit_run_animate);
        m_JumpAnimateImgView = (ImageView) m_View.findViewById(R.id.rollcall_sprit_jump_animate);
        
        m_RetryTextView       = (TextView) m_View.findViewById(R.id.rollcall_retry_text);
        
        m_RollcallFailLayout = (RelativeLayout) m_View.findViewById(R.id.rollcall_fail);
        m_CryAnimateImageView = (ImageView) m_View.findViewById(R.id.rollcall_cry_animate);
    }
    
    /**
     * Cancels only the timeout so no reply is sent after leaving; the overlay is hidden at once.
     */
    public void leaveMeeting()
    {
        if (m_pRollcallHandler != null)
        {
            m_pRollcallHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        }

        hideLayer();
    }

    /**
     * tick is the time allowed for the slide in milliseconds, used both for the timeout delay and
     * for the countdown end.
     */
    public void onStartRollcallConfirm(int tick)
    {
        if (m_View == null) return;
        
        int nRole = UserMgr.getInstance().getUserRole(MeetingMgr.myUserID());
        // Only users whose role has the bit with value 2 set get the overlay; others just reach
        // the log call.
        if ((nRole & 2) == 2)
        {
            m_nLastRollcallStartTime = VPUtils.getTickCount();
            m_nRollcallEndTime = m_nLastRollcallStartTime + tick;
            
            setStateRollcallWait();
            
            showLayer();
            
            // Clears runnables left from an earlier roll-call so an old timeout or close cannot
            // hit the new one.
            m_pRollcallHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
            m_pRollcallHandler.removeCallbacks(m_pRollcallCloseRunnable);
            
            m_pRollcallHandler.postDelayed(m_pRollcallTimeoutRunnable, tick);
            
            ViewGroup sliderLayout = (ViewGroup) m_View.findViewById(R.id.rollcall_sliderblock_layout);
            // The touch listener goes on the slider block only, so presses elsewhere in the
            // overlay are swallowed by the parent listener without sliding.
            sliderLayout.setOnTouchListener(this);
        }
        
        VPLog.logI("");
    }

    public void onEndRollcallConfirm()
    {
        // The rollcall is over: no timeout reply for it.
        if (m_pRollcallHandler != null)
        {
            m_pRollcallHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        }

        // Hides the overlay whatever the current state; a pending close runnable may still call
        // hideLayer again later.
        hideLayer();
        
        VPLog.logI("");
    }

    /**
     * Reply from the room to the PDU sent in onActionUp; both branches only take effect from
     * CHECKING because the setters check the state.
     */
    public void onReplyNamingRes(boolean bSuccess)
    {
        VPLog.logI("onReplyNamingRes bSuccess=%d", bSuccess ? 1 : 0);
        
        if (bSuccess)
        {
            setStateRollcallSuccess();
            
            String strIDIndex = String.format("%d", RollCallMgr.getInstance().m_nTimes);
            Map<String, String> map = new TreeMap<String, String>();
            map.put("idindex", strIDIndex);
            MeetingMgr.getInstance().addVPActionData("vprclr", 0, map);
        }
        else
        {
            // A rejected slide returns the block to the start so the user can try again before the
            // timeout.
            setStateRollcallRetry();
        }
    }
    
    /**
     * Visibility of the overlay is handed to MaskViewMgr rather than set on m_View here.
     */
    private void showLayer()
    {
        MaskViewMgr.getInstance().showLayer(m_View);
    }
    
    private void hideLayer()
    {
        MaskViewMgr.getInstance().hideLayer(m_View);
    }
    
    /**
     * Picks one visibility layout per state; a value outside the seven constants changes nothing.
     */
    public void adjustUI()
    {
        if (m_nState == STATE_ROLLCALL_HIDE || m_nState == STATE_ROLLCALL_WAIT)
        {
            adjustUIRollcallHideOrWait();
        }
        else if (m_nState == STATE_ROLLCALL_SLIDING)
        {
            adjustUIRollcallSliding();
        }
        else if (m_nState == STATE_ROLLCALL_CHECKING)
        {
            adjustUIRollcallChecking();
        }
        else if (m_nState == STATE_ROLLCALL_RETRY)
        {
            adjustUIRollcallRetry();
        }
        else if (m_nState == STATE_ROLLCALL_SUCCESS)
        {
            adjustUIRollcallSuccess();
        }
        else if (m_nState == STATE_ROLLCALL_FAILED)
        {
            adjustUIRollcallFail();
        }
    }
    
    /**
     * Loads a single PNG named strImgRes under RollCallMgr's local image path and puts it into
     * imgView, silently leaving the old image on any failure.
     */
    private void setImageViewPic(ImageView imgView, String strImgRes)
    {
        if(imgView == null)
        {
            return;
        }

        Resources res = m_pIMainActivity.getActivity().getResources();
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The files are treated as 320 dpi and scaled to the device density, so on a 480 dpi
        // screen a 100 px wide file decodes 150 px wide.
        o.inDensity = 320;
        o.inTargetDensity = res.getDisplayMetrics().densityDpi; // 确保当前手机的适配正常

        String strImgResPath = String.format("%s%s.png", 
            RollCallMgr.getInstance().m_strLocalImgResPath,
            strImgRes);
        // A missing file leaves the view unchanged instead of throwing.
        if (!VPUtils.isFilePathExists(strImgResPath))
            return;
        
        Bitmap     bmBg = null;
        try{
            bmBg = BitmapFactory.decodeFile(strImgResPath, o);
        }catch(java.lang.OutOfMemoryError oom){
            oom.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        // A null or empty bitmap, including one lost to OutOfMemoryError, is not applied.
        if (bmBg != null && bmBg.getWidth() > 0 && bmBg.getHeight() > 0)
        {
            // 正常加载的资源必为正确图片
            imgView.setImageDrawable(new BitmapDrawable(res, bmBg));
            imgView.invalidate();
        }
    }
    
    /**
     * Builds a looping frame animation from numbered PNGs such as prefix00.png, prefix01.png, each
     * shown for duration milliseconds, and installs it in imgView.
     */
    private void setImageViewAnimation(ImageView imgView, final String strImgsRes, final int duration)
    {
        if(imgView == null)
        {
            return;
        }
        
        Resources res = m_pIMainActivity.getActivity().getResources();
        final AnimationDrawable animDrawable = new AnimationDrawable();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inDensity = 320;
        o.inTargetDensity = res.getDisplayMetrics().densityDpi; // 确保当前手机的适配正常
        
        try
        {
        // At most 100 frames, indexes 00 to 99; the first missing index ends the sequence, so
        // frames must be numbered without gaps.
        for(int i=0; i<100; ++i)
        {
            String strImgResPath = String.format("%s%s%02d.png", 
                RollCallMgr.getInstance().m_strLocalImgResPath,
                strImgsRes,
                i);
            if (!VPUtils.isFilePathExists(strImgResPath))
            {
                break;
            }
            
            Bitmap     bmFrame = null;
            bmFrame = BitmapFactory.decodeFile(strImgResPath, o);
            if (bmFrame == null || bmFrame.getWidth() <= 0 || bmFrame.getHeight() <= 0)
            {
                // Returning here leaves imgView showing whatever it had before, since the drawable
                // is set only after all frames load.
                return; // 一帧失败，就不再继续加载了动画
            }
            // 正常加载的资源必为正确图片
            animDrawable.addFrame(new BitmapDrawable(res, bmFrame), duration);
        }
        }catch(java.lang.OutOfMemoryError oom){
            oom.printStackTrace();
            return;            
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        
        
        // Not one-shot, so the animation repeats until the drawable is replaced.
        animDrawable.setOneShot(false);
        imgView.setImageDrawable(animDrawable);
        
        // A new Handler on the calling thread starts the animation 40 ms after it has been set on
        // the view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() 
        {
            public void run() 
            {
                animDrawable.start();
            }
        }, 40);
        
        imgView.invalidate();
    }
    
    // 实现OnTouchListener接口方法
    public boolean onTouch(View v, MotionEvent event)
    {
        // Routes the block's touch stream to the slide handlers; each handler checks the state
        // itself and ignores events that do not fit it.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away: the block goes back as after a short slide.
                if (m_nState == STATE_ROLLCALL_SLIDING)
                {
                    setStateRollcallWait();
                }
                break;
            default:
                break;
        }
        
        return true;     // 事件已消耗，界面背后按钮不可操作。
    }
    
    /**
     * A press only starts a slide from WAIT or RETRY; it measures the bar, remembers the press
     * point and starts a new trajectory record.
     */
    private void onActionDown(MotionEvent event)
    {
        if (m_nState != STATE_ROLLCALL_WAIT && m_nState != STATE_ROLLCALL_RETRY)
        {
            VPLog.logW("onActionDown return, state=%d", m_nState);
            return;
        }
        
        // 1.计算各个用到的数值
        m_nSlideLen         = m_RollcallSlideLayout.getWidth() - m_RollcallSliderblockLayout.getWidth();
        // Measured at press time because the widths are only known after layout.
        m_nSlideAcceptLen   = (int) (m_nSlideLen - 0.05 * m_RollcallSlideLayout.getWidth());
        m_nDownPosX         = (int) event.getRawX();
        
        // 2.设置状态为滑动中
        setStateRollcallSliding();
        
        // 3.创建徽章验证数据收集类
        if (MeetingMgr.getInstance().m_avEngine != null)
        {
            AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
            // A fresh collector per press, so a retry records only its own trajectory; shrink
            // count and user, web user and meeting IDs are set before any point is inserted.
            avEngine.RollCallCollectorCreate();
            avEngine.RollCallCollectorSetShrinkCount(100);
            avEngine.RollCallCollectorSetIDInfo(MeetingMgr.myUserID(), MeetingMgr.myWebUserID(), MeetingMgr.meetingID());
        }
    }
    
    /**
     * While sliding, moves the block with the finger, within the bar, and feeds each touch point
     * to the collector.
     */
    private void onActionMove(MotionEvent event)
    {
        if (m_nState != STATE_ROLLCALL_SLIDING)
        {
            VPLog.logW("onActionMove return, state=%d", m_nState);
            return;
        }
        
        // 1.滑块移动
        int l = (int) event.getRawX() - m_nDownPosX;
        // Clamping keeps the block inside the bar: with m_nSlideLen 500, a finger 620 px right of
        // the press gives 500 and one left of it gives 0.
        if (l <= 0)
        {
            l = 0;
        }
        if (l >= m_nSlideLen)
        {
            l = m_nSlideLen;
        }
        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) m_RollcallSliderblockLayout.getLayoutParams();
        // The block is positioned by its left margin inside the RelativeLayout, so 0 is the start
        // and m_nSlideLen the end.
        lparam.leftMargin = l;
        m_RollcallSliderblockLayout.setLayoutParams(lparam);
        
        // 2.计算滑动条左边部分透明度
        float fOffset = l;
        float fSlideLen = m_nSlideLen;
        // Fades from 1 at the start to 0 at half the slide length; with 500 the offset 125 gives 1
        // - 125/250 = 0.5.
        float fAlpha = fOffset/(fSlideLen/2);
        fAlpha = 1.0f - fAlpha;
        if (fAlpha <= 0.0f)
        {
            fAlpha = 0.0f;
        }
        if (fAlpha > 1.0f)
        {
            fAlpha = 1.0f;
        }
        
        // 3.鼠标轨迹记录
        if (MeetingMgr.getInstance().m_avEngine != null)
        {
            AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
            // Each point is stored with the current tick and raw screen coordinates, the data
            // later returned by RollCallCollectorGetResultData.
            avEngine.RollCallCollectorInsertMouseData(VPUtils.getTickCount(), (int)event.getRawX(), (int)event.getRawY());
        }
    }
    
    /**
     * A release far enough right sends the trajectory for checking; a short release, or one with
     * no AV engine, sends the block back to WAIT.
     */
    private void onActionUp(MotionEvent event)
    {
        if (m_nState != STATE_ROLLCALL_SLIDING)
        {
            VPLog.logW("onActionUp return, state=%d", m_nState);
            return;
        }
        
        // Not clamped, so a release beyond the bar end still counts as at least the accept length.
        int l = (int) event.getRawX() - m_nDownPosX;
        if (l >= m_nSlideAcceptLen && MeetingMgr.getInstance().m_avEngine != null) // 有效滑动，滑块到达一定位置
        {
            // The state moves to CHECKING before sending so further touches are ignored until the
            // reply arrives.
            setStateRollcallChecking();
            
            AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
            byte[] data = avEngine.RollCallCollectorGetResultData();
            ReplyNamingPDU pdu = new ReplyNamingPDU();
            pdu.dwUserID = MeetingMgr.myUserID();
            // Whole seconds since the start, for example a release 7300 ms after start gives 7.
            pdu.bTime = (byte) ((VPUtils.getTickCount() - m_nLastRollcallStartTime) / 1000);
            // The collected trajectory bytes travel in the PDU's info map under key 2.
            pdu.MemInfoMap.put((byte) 2, data);
            
            VPLog.logI("onActionUp send ReplyNamingPDU");
            
            MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
        }
        else
        {
            // 滑动距离不足，恢复等待状态
            setStateRollcallWait();
        }
    }
    
    /**
     * Has no state check, so it resets the block from any state; it restarts the arrow animation
     * and countdown refresh before storing WAIT.
     */
    public void setStateRollcallWait()
    {
        // 滑块画面
         m_RollcallRunInitImageView.setVisibility(View.VISIBLE);
         m_RunAnimateImgView.setVisibility(View.GONE);
         
        // 移动滑块到初始位置
        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) m_RollcallSliderblockLayout.getLayoutParams();
        lparam.leftMargin = 0;
        m_RollcallSliderblockLayout.setLayoutParams(lparam);
        
        // 滑块里面箭头动画
        setImageViewAnimation(m_ArrowImageView, "arrow/gif_arrow_", 40);
        
        if (m_pRollcallHandler != null)
        {
            m_pRollcallHandler.postDelayed(m_pRollcallInvalidateTimeTextRunnable, 200);
        }
        
        // The state is set before adjustUI because adjustUI reads m_nState to choose the layout.
        m_nState = STATE_ROLLCALL_WAIT;
        adjustUI();
    }
    
    /**
     * Refuses any state other than WAIT or RETRY, which also guards onActionDown's own call.
     */
    public void setStateRollcallSliding()
    {
        if (m_nState != STATE_ROLLCALL_WAIT && m_nState != STATE_ROLLCALL_RETRY)
        {
            VPLog.logW("setStateRollcallSliding return, state=%d", m_nState);
            return;
        }
        
        // Frames are 20 ms each, twice the rate of the other animations.
        setImageViewAnimation(m_RunAnimateImgView, "run/gif_run_", 20);
        
        m_nState = STATE_ROLLCALL_SLIDING;
        adjustUI();
    }
    
    /**
     * Only a slide in progress can move to checking; the block is snapped to the bar end whatever
     * the finger's position.
     */
    public void setStateRollcallChecking()
    {
        if (m_nState != STATE_ROLLCALL_SLIDING)
        {
            VPLog.logW("setStateRollcallChecking return, state=%d", m_nState);
            return;
        }
        
        // 1.滑块到终点
        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) m_RollcallSliderblockLayout.getLayoutParams();
        lparam.leftMargin = m_nSlideLen;
        m_RollcallSliderblockLayout.setLayoutParams(lparam);
        
        m_nState = STATE_ROLLCALL_CHECKING;
        adjustUI();
    }
    
    /**
     * Leaves the countdown and timeout stopped and schedules the close, so after success no
     * timeout reply can be sent.
     */
    public void setStateRollcallSuccess()
    {
        if (m_nState != STATE_ROLLCALL_CHECKING)
        {
            VPLog.logW("setStateRollcallSuccess return, state=%d", m_nState);
            return;
        }
        
        setImageViewAnimation(m_JumpAnimateImgView, "jump/gif_jump_", 40);
        
        if (m_pRollcallHandler != null)
        {
            // 1.关闭定时器
            m_pRollcallHandler.removeCallbacks(m_pRollcallInvalidateTimeTextRunnable);
            m_pRollcallHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        
            // 2.设置一段时间后关闭界面
            m_pRollcallHandler.postDelayed(m_pRollcallCloseRunnable, 1500);
        }
        
        m_nState = STATE_ROLLCALL_SUCCESS;
        
        // Replaces the countdown text; this works because the refresh runnable was removed just
        // above.
        m_RollcallTipsTextView.setText("恭喜，签到成功哦~");
        
        adjustUI();
    }
    
    /**
     * From CHECKING only: puts the block back at the start and restarts the countdown so the user
     * can slide again within the same time limit.
     */
    public void setStateRollcallRetry()
    {
        if (m_nState != STATE_ROLLCALL_CHECKING)
        {
            VPLog.logW("setStateRollcallRetry return, state=%d", m_nState);
            return;
        }
        
        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) m_RollcallSliderblockLayout.getLayoutParams();
        lparam.leftMargin = 0;
        m_RollcallSliderblockLayout.setLayoutParams(lparam);
        
        m_RollcallRunInitImageView.setVisibility(View.VISIBLE);
        
        // 继续刷新剩余时间提示
        if (m_pRollcallHandler != null)
        {
            m_pRollcallHandler.postDelayed(m_pRollcallInvalidateTimeTextRunnable, 200);
        }
        
        m_nState = STATE_ROLLCALL_RETRY;
        adjustUI();
    }
    
    /**
     * Has no state check, so the timeout can fail the roll-call from any state; the countdown
     * stops by itself because FAILED is not in its repost list.
     */
    public void setStateRollcallFailed()
    {
        setImageViewAnimation(m_CryAnimateImageView, "cry/gif_cry_", 40);
        
        if (m_pRollcallHandler != null)
        {
            // 1.关闭定时器
            m_pRollcallHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        
            // 2.设置一段时间后关闭界面
            m_pRollcallHandler.postDelayed(m_pRollcallCloseRunnable, 1500);
        }
        
        m_nState = STATE_ROLLCALL_FAILED;
        adjustUI();
    }

    @Override
    public void onKeyDownCenter()
    {
    }
    
    
    // adjust UI functions
    
    protected void showNormalOrFailLayout(boolean bNormalOrFail)
    {
        // true shows the normal slider layout and hides the failure layout; false does the
        // reverse, skipping either one if it is not found.
        if (m_View == null){
            return;
        }
        
        RelativeLayout rlyNormal  = (RelativeLayout) m_View.findViewById(R.id.rollcall_normal);
        RelativeLayout rlyFail    = (RelativeLayout) m_View.findViewById(R.id.rollcall_fail);
        if (bNormalOrFail)
        {   // 正常验证界面
            if (rlyNormal != null){
                rlyNormal.setVisibility(View.VISIBLE);
            }
            if (rlyFail != null){
                rlyFail.setVisibility(View.INVISIBLE);
            }
        }
        else{
            if (rlyNormal != null){
                rlyNormal.setVisibility(View.INVISIBLE);
            }
            if (rlyFail != null){
                rlyFail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Idle slider: the static runner and arrow show, the running and jump animations and retry
     * text are hidden.
     */
    protected void adjustUIRollcallHideOrWait()
    {
        showNormalOrFailLayout(true);
        m_RollcallTipsTextView.setVisibility(View.VISIBLE);     // 提示文字
        
        m_RollcallRunInitImageView.setVisibility(View.VISIBLE); // 奔跑着的小人
        m_RollcallSlideLayout.setVisibility(View.VISIBLE);      // 滑动条
        m_RollcallSliderblockLayout.setVisibility(View.VISIBLE);// 滑块
        
        m_ArrowImageView.setVisibility(View.VISIBLE);           // 滑块上箭头
        m_RunAnimateImgView.setVisibility(View.GONE);           // 滑块奔跑箭头动画
        m_SuccessImageView.setVisibility(View.GONE);            // 滑动条文字"签到成功"
        m_JumpAnimateImgView.setVisibility(View.GONE);          // 红色跳动的小人
        
        m_RetryTextView.setVisibility(View.GONE);               // 验证重试提示
    }
    
    /**
     * While dragging, the running animation replaces the static runner.
     */
    protected void adjustUIRollcallSliding()
    {
        showNormalOrFailLayout(true);
        m_RollcallTipsTextView.setVisibility(View.VISIBLE);     // 提示文字
        
        m_RollcallRunInitImageView.setVisibility(View.GONE);    // 奔跑着的小人
        m_RollcallSlideLayout.setVisibility(View.VISIBLE);      // 滑动条
        m_RollcallSliderblockLayout.setVisibility(View.VISIBLE);// 滑块
        
        m_ArrowImageView.setVisibility(View.VISIBLE);           // 滑块上箭头
        m_RunAnimateImgView.setVisibility(View.VISIBLE);        // 滑块奔跑箭头动画
        m_SuccessImageView.setVisibility(View.GONE);            // 滑动条中央"签到成功"
        m_JumpAnimateImgView.setVisibility(View.GONE);          // 红色跳动的小人
        
        m_RetryTextView.setVisibility(View.GONE);               // 验证重试提示
    }
    
    /**
     * Same widgets as sliding, so the running animation continues while the reply is awaited.
     */
    protected void adjustUIRollcallChecking()
    {
        showNormalOrFailLayout(true);
        m_RollcallTipsTextView.setVisibility(View.VISIBLE);     // 提示文字
        
        m_RollcallRunInitImageView.setVisibility(View.GONE);    // 奔跑着的小人
        m_RollcallSlideLayout.setVisibility(View.VISIBLE);      // 滑动条
        m_RollcallSliderblockLayout.setVisibility(View.VISIBLE);// 滑块
        
        m_ArrowImageView.setVisibility(View.VISIBLE);           // 滑块上箭头
        m_RunAnimateImgView.setVisibility(View.VISIBLE);        // 滑块奔跑箭头动画
        m_SuccessImageView.setVisibility(View.GONE);            // 滑动条文字"签到成功"
        m_JumpAnimateImgView.setVisibility(View.GONE);          // 红色跳动的小人
        
        m_RetryTextView.setVisibility(View.GONE);               // 验证重试提示
    }
    
    /**
     * Like the idle layout but with the retry text shown.
     */
    protected void adjustUIRollcallRetry()
    {
        showNormalOrFailLayout(true);
        m_RollcallTipsTextView.setVisibility(View.VISIBLE);     // 提示文字
        
        m_RollcallRunInitImageView.setVisibility(View.VISIBLE); // 奔跑着的小人
        m_RollcallSlideLayout.setVisibility(View.VISIBLE);      // 滑动条
        m_RollcallSliderblockLayout.setVisibility(View.VISIBLE);// 滑块
        
        m_ArrowImageView.setVisibility(View.VISIBLE);           // 滑块上箭头
        m_RunAnimateImgView.setVisibility(View.GONE);           // 滑块奔跑箭头动画
        m_SuccessImageView.setVisibility(View.GONE);            // 滑动条文字"签到成功"
        m_JumpAnimateImgView.setVisibility(View.GONE);          // 红色跳动的小人
        
        m_RetryTextView.setVisibility(View.VISIBLE);             // 验证重试提示
    }
    
    /**
     * The arrow and runner go, and the success image and jump animation appear over the bar.
     */
    protected void adjustUIRollcallSuccess()
    {
        showNormalOrFailLayout(true);
        m_RollcallTipsTextView.setVisibility(View.VISIBLE);     // 提示文字
        
        m_RollcallRunInitImageView.setVisibility(View.GONE);    // 奔跑着的小人
        m_RollcallSlideLayout.setVisibility(View.VISIBLE);      // 滑动条
        m_RollcallSliderblockLayout.setVisibility(View.VISIBLE);// 滑块
        
        m_ArrowImageView.setVisibility(View.GONE);              // 滑块上箭头
        m_RunAnimateImgView.setVisibility(View.GONE);           // 滑块奔跑箭头动画
        m_SuccessImageView.setVisibility(View.VISIBLE);         // 滑动条文字"签到成功"
        m_JumpAnimateImgView.setVisibility(View.VISIBLE);       // 红色跳动的小人
        
        m_RetryTextView.setVisibility(View.GONE);               // 验证重试提示
    }
    
    /**
     * Only swaps to the failure layout, where the cry animation started by setStateRollcallFailed
     * plays.
     */
    protected void adjustUIRollcallFail()
    {
        showNormalOrFailLayout(false);                          // 显示验证失败界面
    }
}
