/*
 * Runs the IP camera screen: it inflates the layout held in m_layout, builds an IPCameraController
 * that wires up the views, and adds a custom action bar whose back control closes the screen. It
 * stores itself in the app singleton while alive, so results that come in later can reach it. The
 * public setters and onPlay pass those results on to the controller. Subclasses pick their own
 * layout by setting m_layout before this onCreate runs.
 */
package pelbezo.imeeting.viewcontroller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class IPCameraActivity extends BaseActivity
{
    protected IPCameraController m_IPCameraController = null;
    protected CustomActionbar m_actionbar = null;
    /**
     * The layout to inflate. Subclasses assign it before calling super.onCreate. The controller
     * reads it back through getLayout to decide whether to use the TV wiring.
     */
    protected int m_layout = R.layout.ipcamera;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VPLog.logI(" Start");
        // Registered before the controller is built, because building it can start a discovery
        // right away and its results are delivered through this reference.
        iMeetingApp.getInstance().m_pIPCameraActivity = this;

        // Must come before the controller is created, since the controller finds every view by id
        // in this content.
        setContentView(m_layout);

        m_IPCameraController = new IPCameraController(this);

        m_actionbar = new CustomActionbar(this, MainActivity.class, R.id.layout_actionBarContainer,
                                          3, "网络摄像头");
        m_actionbar.setActionbar(1);
        m_actionbar.setBackCtrlListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
                // Called after finish so that the slide-out animation replaces the default close
                // transition.
                overridePendingTransition(R.anim.vp_push_right_out, R.anim.vp_push_right_in);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        VPLog.logI(" Resume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        VPLog.logI(" Pause");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        VPLog.logI(" Destroy");
        // Clears the singleton reference only if it still points at this instance, so a newer
        // instance that registered itself is not unregistered.
        if (iMeetingApp.getInstance().m_pIPCameraActivity == this)
            iMeetingApp.getInstance().m_pIPCameraActivity = null;
    }

    public void setDeviceList(ArrayList<String> list)
    {
        m_IPCameraController.setDeviceList(list);
    }

    public void setDeviceUrl(String deviceUrl)
    {
        m_IPCameraController.setDeviceUrl(deviceUrl);
    }

    public void setMessage(String msg)
    {
        setMessage(msg, false);
    }

    /**
     * Writes the message into the label. Errors are shown in red and everything else in blue.
     * Passing an empty string clears the label.
     */
    public void setMessage(String msg, boolean isError)
    {
        TextView tvText = (TextView) findViewById(R.id.label_msg);
        tvText.setText(msg);
        tvText.setTextColor(isError ? Color.RED : Color.BLUE);
    }

    /**
     * Result of a play request. The controller uses it to unlock the controls and update the
     * switch label.
     */
    public void onPlay(boolean success)
    {
        m_IPCameraController.onPlay(success);
    }

    public int getLayout()
    {
        return m_layout;
    }

}
