/*
 * Holds process-wide client state in a lazily created singleton: the current, main and other
 * activity pointers that screens set on themselves, the work mode, a count of started activities
 * and the dialogs it has shown. Toasts and dialogs go through runOnUi, so callers may be on any
 * thread. Dialogs attach to the current activity, or else to the main one, and are kept so that
 * endAllDialogs can dismiss them. kickout and forceExit2 leave the meeting through MeetingMgr and
 * then finish the main activity. It also wraps preferences, a date/time receiver and the cleanup
 * of temporary files.
 */
package pelbezo.imeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelbezo.av.AVEngine;
import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

/**
 * The meeting client's process-wide state: its activities, work mode, preferences, tips and
 * dialogs. The app's Application is the host's, so this is a plain singleton on its context.
 */
public class iMeetingApp {
    public enum ENUM_CLIENT_WORK_MODE {
        CWM_IMEETING, CWM_ASSISTANT
    }

    public BaseActivity m_pCurrentActivity = null;
    public Activity m_pMainActivity = null;
    public Activity m_pDetailedInfoActivity = null;
    public Activity m_pIPCameraActivity = null;

    private ENUM_CLIENT_WORK_MODE m_ClientWorkMode = ENUM_CLIENT_WORK_MODE.CWM_IMEETING;
    private boolean m_bIsInMeeting = false;
    private int m_nStartedActivities = 0;
    private final List<Dialog> m_Dialogs = new ArrayList<Dialog>();
    private BroadcastReceiver m_DateTimeChangedReceiver = null;
    private Context m_DateTimeChangedContext = null;

    private static iMeetingApp _instance = null;

    public static synchronized iMeetingApp getInstance() {
        if (_instance == null) {
            _instance = new iMeetingApp();
        }
        return _instance;
    }

    /**
     * Each helper here that needs resources or preferences reaches them through this Application
     * context.
     */
    public Context getContext() {
        return VPUtils.getApplication();
    }

    public int getColor(int id) {
        return getContext().getResources().getColor(id);
    }

    /**
     * Density is truncated to an int with a minimum of 1: 2.75 gives 2, and 0.75 gives 1.
     */
    public int getDPX() {
        return Math.max(1, (int) getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Unchecked cast: a main activity of another type throws ClassCastException, and no main
     * activity returns null.
     */
    public BaseActivity getMainActivity() {
        return (BaseActivity) m_pMainActivity;
    }

    public IMainActivity getIMainActivity() {
        return (IMainActivity) m_pMainActivity;
    }

    public AVEngine getCurrAVEngine() {
        return MeetingMgr.getInstance().m_avEngine;
    }

    public void setClientWorkMode(ENUM_CLIENT_WORK_MODE mode) {
        m_ClientWorkMode = mode;
    }

    public boolean isAssistantMode() {
        return m_ClientWorkMode == ENUM_CLIENT_WORK_MODE.CWM_ASSISTANT;
    }

    public boolean isIMeetingMode() {
        return m_ClientWorkMode == ENUM_CLIENT_WORK_MODE.CWM_IMEETING;
    }

    // no work mode of this client plays recordings
    public boolean isWrfPlayerMode() {
        return false;
    }

    /**
     * The mode comes from the main activity's class, so it is false while no main activity is set.
     */
    public boolean isTeacherPhoneMode() {
        return m_pMainActivity instanceof MainActivityTeacher;
    }

    public boolean isTeacherPadMode() {
        return m_pMainActivity instanceof MainActivityTeacherHD;
    }

    public boolean isTeacherUseCase() {
        return isTeacherPhoneMode() || isTeacherPadMode();
    }

    // the main screen a start calls for: a TV's, else a pad's or a phone's, the teacher's for the presenter
    // (listenType -2 that is not the remote control pad's CallType rcp, as MeetingMgr maps it to role 4)
    public Class<? extends MainActivity> getMainActivityClass(Intent intent) {
        // Example: listenType -2 with CallType rcp is not the teacher case, while listenType -2
        // with no CallType extra is.
        boolean teacher = "-2".equals(intent.getStringExtra("listenType")) && !"rcp".equals(intent.getStringExtra("CallType"));
        // The TV check comes first, so a TV always gets its own screen, teacher or not.
        if (VPUtils.isTVDevice()) {
            return MainActivityTVScreen.class;
        }
        if (VPUtils.isPadDevice()) {
            return teacher ? MainActivityTeacherHD.class : MainActivityHD.class;
        }
        return teacher ? MainActivityTeacher.class : MainActivity.class;
    }

    public boolean isCanLowFlow() {
        return !GlobalSetting.getInstance().m_bDisableLowFlow;
    }

    public void setIsInMeeting(boolean bIsInMeeting) {
        m_bIsInMeeting = bIsInMeeting;
    }

    // from BaseActivity.onStart/onStop
    public void onActivityStarted(boolean bStarted) {
        // Started minus stopped: each onStart must be paired with an onStop, or the count drifts.
        // Two starts and one stop leave 1, so the app still counts as active.
        m_nStartedActivities += bStarted ? 1 : -1;
    }

    public boolean isAppActive() {
        return m_nStartedActivities > 0;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("iMeeting", Context.MODE_PRIVATE);
    }

    public int getpreint(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void setpre(String key, int value) {
        // All preferences share one private file named iMeeting; apply writes to disk
        // asynchronously.
        prefs().edit().putInt(key, value).apply();
    }

    private void runOnUi(Runnable r) {
        // Runs at once on the main thread; from any other thread the work is posted to the main
        // looper, so toasts and dialogs are always created there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public void showAppTips(final String tips) {
        VPLog.logI("tips: %s", tips);
        runOnUi(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void alertWarning(String msg) {
        dialogBox(msg);
    }

    public void dialogBox(String msg) {
        dialogBox(msg, "", "确定", null, null, null, null, null);
    }

    /**
     * A null button text leaves that button out; dialogBox(msg) gives an empty title and a single
     * positive button.
     */
    public void dialogBox(final String msg, final String title, final String btn1, final DialogInterface.OnClickListener l1,
                          final String btn2, final DialogInterface.OnClickListener l2,
                          final String btn3, final DialogInterface.OnClickListener l3) {
        VPLog.logI("dialog: %s", msg);
        runOnUi(new Runnable() {
            public void run() {
                // With no usable activity, or one that is finishing, the dialog is dropped and
                // only the log line remains.
                Activity act = m_pCurrentActivity != null ? m_pCurrentActivity : m_pMainActivity;
                if (act == null || act.isFinishing()) {
                    return;
                }
                AlertDialog.Builder b = new AlertDialog.Builder(act).setMessage(msg).setTitle(title);
                if (btn1 != null) {
                    b.setPositiveButton(btn1, l1);
                }
                if (btn2 != null) {
                    b.setNegativeButton(btn2, l2);
                }
                if (btn3 != null) {
                    b.setNeutralButton(btn3, l3);
                }
                // Each shown dialog stays in the list until endAllDialogs clears it.
                m_Dialogs.add(b.show());
            }
        });
    }

    public void cancelAllDialogBox() {
        endAllDialogs();
    }

    public void endAllDialogs() {
        // Only dialogs still showing are dismissed, but the whole list is cleared, including
        // dialogs the user already closed.
        for (Dialog d : m_Dialogs) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        m_Dialogs.clear();
    }

    public void endAllDialogsVirtualBg() {
        endAllDialogs();
    }

    // 1 kicked out by the host, 4 meeting time over, 5 meeting ended
    public void kickout(int nReason) {
        // Indexed by reason, and an empty string means no tip: reason 4 shows the time-over tip,
        // reason 2 or 9 shows none, and every reason still ends in forceExit2.
        String[] reasons = {"", "你已被请出会议", "", "", "会议时间已到", "会议已结束"};
        VPLog.logW("kickout reason=%d", nReason);
        if (nReason > 0 && nReason < reasons.length && !reasons[nReason].isEmpty()) {
            showAppTips(reasons[nReason]);
        }
        forceExit2();
    }

    public void forceExit2() {
        // The meeting is left before the main screen is finished.
        MeetingMgr.getInstance().leaveMeeting();
        if (m_pMainActivity != null) {
            m_pMainActivity.finish();
        }
    }

    public void registerDateTimeChangedReceiver() {
        // Only one receiver is registered; further calls are ignored until it is unregistered.
        if (m_DateTimeChangedReceiver != null) {
            return;
        }
        m_DateTimeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // the meeting's times follow the server clock; a local change is only noted
                VPLog.logW("local date/time changed: %s", intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // The context is kept so that unregistering uses the same context the receiver was
        // registered on.
        m_DateTimeChangedContext = getContext();
        m_DateTimeChangedContext.registerReceiver(m_DateTimeChangedReceiver, filter);
    }

    public void unRegisterDateTimeChangedReceiver() {
        if (m_DateTimeChangedReceiver != null) {
            m_DateTimeChangedContext.unregisterReceiver(m_DateTimeChangedReceiver);
            m_DateTimeChangedReceiver = null;
        }
    }

    public void checkAvailableDiskSize() {
        long[] sizes = VPUtils.getSDCardMemory();
        // Warns when the second value from getSDCardMemory is below 200 MiB (209715200 bytes).
        if (sizes[1] < 200L * 1024 * 1024) {
            showAppTips("存储空间不足，请清理后再使用");
        }
    }

    /**
     * Deletes depth first, so each directory is emptied before its own delete. Every removed file
     * and directory is counted, and the top directory itself stays. A null from listFiles counts
     * as 0.
     */
    private int deleteFiles(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    n += deleteFiles(f);
                }
                if (f.delete()) {
                    n++;
                }
            }
        }
        return n;
    }

    // deletes the temporary files (downloads, chat pictures); returns how many went
    public int cleanAllTmpFiles() {
        // Example: 3 files in tmp plus 2 chat images returns 5.
        return deleteFiles(new File(VPUtils.getVPLocalDir("tmp"))) + deleteFiles(new File(pelbezo.chat.ChatMgr.getChatImgDir()));
    }

    public void cleanAllTmpFilesPost() {
        // Runs on a new thread so the caller is not blocked by disk work; the count is only
        // logged.
        new Thread(new Runnable() {
            public void run() {
                VPLog.logI("cleanAllTmpFiles %d", cleanAllTmpFiles());
            }
        }).start();
    }

    public void cleanTmpFilesOnTV() {
        if (VPUtils.isTVDevice()) {
            cleanAllTmpFilesPost();
        }
    }
}
