/*
 * Base main screen of the meeting client and parent of the pad, TV and teacher screens. onCreate
 * first hands the start to the subclass the app picks, then builds a vertical layout of status,
 * buttons, user list, video and document areas, wires the view controllers and roll-call layer,
 * turns the String extras into start parameters and starts MeetingMgr's login. Login results come
 * back through a Handler that sets the status text, SyncMgr broadcasts redraw the user list and
 * media buttons, and a self-rescheduling runnable ticks MeetingMgr each second until onDestroy
 * stops it and leaves the meeting.
 */
package pelbezo.imeeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Properties;

import pelbezo.av.DesktopCaptureMgr;
import pelbezo.chat.ChatViewController;
import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.docview.DocViewController;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivity;
import pelbezo.imeeting.viewcontroller.RollcallConfirmNewViewController;
import pelbezo.imeeting.viewcontroller.TeacherMainViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;

/**
 * The meeting client's main screen. Its String extras are the start parameters (ServerIP, MeetId,
 * userId, NickName, listenType, ...): they go to MeetingMgr, which then logs in and joins. Without
 * extras MeetingMgr runs in debug mode (Login.txt). The screen shows the login state and the
 * users in the meeting, and drives MeetingMgr's 1 s timer.
 */
public class MainActivity extends BaseActivity implements IMainActivity, SyncMgr.IMsgStation {
    private TextView m_StatusView;
    private TextView m_UserListView;
    private TextView m_CameraView;
    private TextView m_MicView;
    private TextView m_ShareView;
    private VideoViewController m_VideoViewController;
    private ChatViewController m_ChatViewController;
    private DocViewController m_DocViewController;
    private boolean m_bVideoMode = false;

    /**
     * Posted first at the end of onCreate; each run passes the elapsed 1000 ms to
     * MeetingMgr.onTimer and posts itself again, so the tick runs on the main thread until
     * onDestroy removes it.
     */
    private final Handler m_TimerHandler = new Handler();
    private final Runnable m_Timer = new Runnable() {
        @Override
        public void run() {
            MeetingMgr.getInstance().onTimer(1000);
            m_TimerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Only messages with what 0 are handled; arg1 picks the login state, arg2 refines it, and
     * every such message is logged after the status text changes.
     */
    private final Handler m_LoginResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                return;
            }
            switch (msg.arg1) {
                case MeetingMgr.MESSAGE_LOGIN:
                    // For a relogin the reconnecting text shows and VideoMgr is told to reconnect;
                    // any other arg2 shows the plain logging-in text.
                    m_StatusView.setText(msg.arg2 == MeetingMgr.MESSAGE_TYPE_RELOGIN ? "正在重新连接..." : "正在登录...");
                    if (msg.arg2 == MeetingMgr.MESSAGE_TYPE_RELOGIN) {
                        VideoMgr.getInstance().onReconnect();
                    }
                    break;
                case MeetingMgr.MESSAGE_LOGIN_FAILED:
                    // arg2 of 2 means no server address was found; any other value shows the
                    // generic failure.
                    m_StatusView.setText(msg.arg2 == 2 ? "登录失败：没有服务器地址" : "登录失败");
                    break;
                case MeetingMgr.MESSAGE_LOGIN_OK:
                    m_StatusView.setText("已进入会议 " + MeetingMgr.getInstance().meetingName());
                    checkUserListViewVisible();
                    break;
            }
            VPLog.logI("login result %d %d", msg.arg1, msg.arg2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the start hands on, with its extras, to the screen the device and the role call for
        Class<? extends MainActivity> screen = iMeetingApp.getInstance().getMainActivityClass(getIntent());
        // Only the base class redirects, so the subclass it starts never redirects again. The
        // copied Intent keeps every extra, and returning before any setup means this instance
        // never registers as main screen, never joins SyncMgr and never starts the timer. For
        // example, if the app picks MainActivityTeacher, that screen starts and this one finishes.
        if (getClass() == MainActivity.class && screen != MainActivity.class) {
            startActivity(new Intent(getIntent()).setClass(this, screen));
            finish();
            return;
        }
        // onDestroy compares against this reference, so only the screen still registered here
        // tears down the meeting.
        iMeetingApp.getInstance().m_pMainActivity = this;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        m_StatusView = new TextView(this);
        m_UserListView = new TextView(this);
        FrameLayout videoView = new FrameLayout(this);
        FrameLayout docView = new FrameLayout(this);
        root.addView(m_StatusView);
        addButton(root, R.id.main_setting, "设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingMgr.getInstance().saveMeetingInfoForDetailActivity();
                startActivity(new Intent(MainActivity.this, DetailedInfoActivity.class));
            }
        });
        addMediaButtons(root);
        // Only in teacher phone mode: opens the same details page with DetailedType set to the
        // class authority page.
        if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
            addButton(root, R.id.main_authority, "课堂权限", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, DetailedInfoActivity.class)
                            .putExtra("DetailedType", pelbezo.imeeting.viewcontroller.DetailedController.CLASS_AUTHORITY));
                }
            });
        }
        root.addView(m_UserListView);
        // Zero height with weight 1 on both: the video and document areas split equally the height
        // left after the other rows.
        root.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(docView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The roll-call layer is added over the whole content; its controller goes to RollCallMgr,
        // which passes the room's roll-call commands to it, and onDestroy clears it again.
        View rollcallLayer = getLayoutInflater().inflate(R.layout.rollcallconfirm, null);
        addContentView(rollcallLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        RollcallConfirmNewViewController rollcallVC = new RollcallConfirmNewViewController();
        rollcallVC.initOnCreate(this, rollcallLayer);
        RollCallMgr.getInstance().m_RollcallConfirmVC = rollcallVC;

        m_VideoViewController = new VideoViewController(videoView);
        m_ChatViewController = new ChatViewController(this);
        m_ChatViewController.initOnCreate(root);
        m_DocViewController = new DocViewController(docView);
        SyncMgr.getInstance().registerMsgStation(this);

        Properties startParam = null;
        Bundle extras = getIntent().getExtras();
        // Only String extras become start parameters and other types are dropped; with no or empty
        // extras startParam stays null.
        if (extras != null && !extras.isEmpty()) {
            startParam = new Properties();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    startParam.setProperty(key, (String) value);
                }
            }
        }
        MeetingMgr meetingMgr = MeetingMgr.getInstance();
        // The start parameters are set first, then the Intent's login info is checked, state is
        // initialised and the asynchronous login starts; results arrive through
        // m_LoginResultHandler, and the first timer tick comes one second later.
        meetingMgr.setMeetingStartParam(startParam);
        meetingMgr.checkLoginInfo(getIntent());
        meetingMgr.startInital();
        meetingMgr.loginAsync(null);
        m_TimerHandler.postDelayed(m_Timer, 1000);
    }

    // the desktop share's screen capture consent and overlay permission answers; the chat picture
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two desktop-capture request codes go to DesktopCaptureMgr; every other request code
        // goes to the chat controller.
        if (requestCode == DesktopCaptureMgr.DS_MEDIA_PROJECTION_SERVICE_CODE) {
            DesktopCaptureMgr.getInstance().onMediaProjectionServiceResult(this, requestCode, resultCode, data);
        } else if (requestCode == DesktopCaptureMgr.DS_OVERLAY_PERMISSION_CODE) {
            DesktopCaptureMgr.getInstance().onOverlayPermissionResult(this, requestCode, resultCode, data);
        } else {
            m_ChatViewController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is removed first so no tick reaches MeetingMgr after the leave. A screen that
        // only redirected, or one already replaced as the app's main screen, skips the leave, so
        // the newer screen's meeting is not torn down.
        m_TimerHandler.removeCallbacks(m_Timer);
        SyncMgr.getInstance().unRegisterMsgStation(this);
        if (iMeetingApp.getInstance().m_pMainActivity == this) {
            MeetingMgr.getInstance().leaveMeeting();
            RollCallMgr.getInstance().m_RollcallConfirmVC = null;
            iMeetingApp.getInstance().m_pMainActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBroadMessage(int msg, int wParam, long lParam, Object obj) {
        // 1 a user joined, 3 a user left
        if (msg == 1 || msg == 3) {
            checkUserListViewVisible();
        }
        // 13 a user's status changed, 11 a user's role
        if ((msg == 13 || msg == 11) && wParam == MeetingMgr.myUserID()) {
            // Media buttons are redrawn only when the change concerns this client's own user.
            checkMediaButtons();
        }
    }

    @Override
    public void checkUserListViewVisible() {
        StringBuilder sb = new StringBuilder();
        // Lists the nickname of every user UserMgr returns for status 0, one per line, with no
        // leading newline.
        List<Integer> users = UserMgr.getInstance().getUsersWithStatus(0);
        for (Integer uid : users) {
            sb.append(sb.length() > 0 ? "\n" : "").append(UserMgr.getInstance().getUserNickNameByUserID(uid));
        }
        m_UserListView.setText(sb.toString());
        // Shown only while the settings allow the user list and the meeting is not in attendee
        // meeting mode; otherwise it is removed from the layout.
        m_UserListView.setVisibility(GlobalSetting.getInstance().m_bShowUserList && !UserMgr.getInstance().isMeetingModeAttendee()
                ? View.VISIBLE : View.GONE);
    }

    // my camera and microphone buttons, showing my status bits 2 (video) and 1 (speaking); the presenter's desktop share
    private void addMediaButtons(LinearLayout root) {
        // The camera and microphone buttons start without text; checkMediaButtons at the end fills
        // it in from my status.
        m_CameraView = addButton(root, R.id.main_camera, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoMgr.getInstance().onCameraButtonClicked(0);
            }
        });
        m_MicView = addButton(root, R.id.main_mic, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioMgr.getInstance().onMicButtonClicked(0);
            }
        });
        // the desktop share: the user's consent, then the capture (DesktopCaptureMgr)
        m_ShareView = addButton(root, R.id.main_share, "桌面共享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for capture consent; the answer reaches DesktopCaptureMgr through
                // onActivityResult.
                DesktopCaptureMgr.getInstance().startMediaProjectionService(MainActivity.this);
            }
        });
        checkMediaButtons();
    }

    // the presenter's screens (MainActivityTeacher, MainActivityTeacherHD): class over, closing the documents too, the
    // call of the assistant, and the teacher's video list over the screen
    protected void initTeacherViews() {
        // Needs addMediaButtons to have run, since it finds the root through the share button's
        // parent; the new buttons are appended below the document area.
        android.view.ViewGroup root = (android.view.ViewGroup) m_ShareView.getParent();
        addButton(root, R.id.main_class_over, "下课", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingMgr.getInstance().onClassOver(true);
            }
        });
        addButton(root, R.id.main_call_host, "呼叫助教", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingMgr.getInstance().callHost();
            }
        });
        // The controller is built on a new full-screen layer and is not kept here.
        new TeacherMainViewController(addLayer());
    }

    // a layer over the whole screen
    protected FrameLayout addLayer() {
        FrameLayout layer = new FrameLayout(this);
        addContentView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return layer;
    }

    // a button of the screen: a word that clicks
    public static TextView addButton(android.view.ViewGroup parent, int id, String text, View.OnClickListener onClick) {
        TextView button = new TextView(parent.getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(onClick);
        parent.addView(button);
        return button;
    }

    private void checkMediaButtons() {
        m_CameraView.setText(UserStatusMgr.getInstance().hasUserStatus(2) ? "摄像头：已打开" : "摄像头：已关闭");
        m_MicView.setText(UserStatusMgr.getInstance().hasUserStatus(1) ? "麦克风：已打开" : "麦克风：已关闭");
        // The share button shows only when DesktopShareMgr allows capture, which needs the
        // presenter on a device that is not a TV.
        m_ShareView.setVisibility(DesktopShareMgr.getInstance().enableStartDesktopCapture() ? View.VISIBLE : View.GONE);
    }

    // back from the detailed info page
    public void fromDetailedBack() {
        checkToolViews();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getLoginResultHandler() {
        return m_LoginResultHandler;
    }

    @Override
    public VideoViewController getVideoViewController() {
        return m_VideoViewController;
    }

    @Override
    public ChatViewController getChatViewController() {
        return m_ChatViewController;
    }

    @Override
    public DocViewController getDocViewController() {
        return m_DocViewController;
    }

    @Override
    public boolean isUIInVideoMode() {
        return m_bVideoMode;
    }

    @Override
    public void setVideoMode(boolean bVideoMode) {
        m_bVideoMode = bVideoMode;
        checkToolViews();
    }

    @Override
    public void resetVideoViewSizeIfCornor() {
        // All three size callbacks only ask the video controller to recheck how the videos show.
        m_VideoViewController.ensureVideoShowState();
    }

    @Override
    public void onRemoteVideoSizeChanged() {
        m_VideoViewController.ensureVideoShowState();
    }

    @Override
    public void onLocalVideoSizeChanged() {
        m_VideoViewController.ensureVideoShowState();
    }

    @Override
    public void checkToolViews() {
        checkUserListViewVisible();
    }

    @Override
    public void showNotify(int nType, String strNickName) {
        // Only type 3 shows a tip naming the user; other types are ignored.
        if (nType == 3) {
            iMeetingApp.getInstance().showAppTips(strNickName + " 操作了会议");
        }
    }

    @Override
    public void onExit() {
        // Finishing leads to onDestroy, which leaves the meeting if this is still the registered
        // main screen.
        finish();
    }
}
