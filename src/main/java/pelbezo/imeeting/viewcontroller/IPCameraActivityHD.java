/*
 * HD variant of the IP camera screen. It swaps in the HD layout, makes the close button finish
 * with the base activity's close animations, and refreshes the action bar buttons once the base
 * setup has run.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Bundle;
import android.view.View;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.imeeting.R;

public class IPCameraActivityHD extends IPCameraActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must be set before super.onCreate, which inflates m_layout and builds the controller
        // against it.
        m_layout = R.layout.ipcamera_hd;

        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(BaseActivity.m_activityCloseExitAnimation, BaseActivity.m_activityCloseEnterAnimation);
            }
        });

        // Only valid after super.onCreate, because that is where m_actionbar is created.
        m_actionbar.updateButtons(1);

        VPLog.logI(" Start");
    }
}
