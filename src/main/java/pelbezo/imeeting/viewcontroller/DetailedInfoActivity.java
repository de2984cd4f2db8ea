/*
 * Screen that hosts a DetailedController, picking the pad or phone layout and passing on the
 * DetailedType extra. It records itself in iMeetingApp while it lives and hands the back key to
 * the controller's doExit. On pause it asks VideoMgr to reset the local camera if the controller
 * reports a camera change.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Bundle;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;

/**
 * Host of the settings / class authority page (DetailedController). Extra "DetailedType":
 * DetailedController.CLASS_SETTING (default) or CLASS_AUTHORITY.
 */
public class DetailedInfoActivity extends BaseActivity {

	private DetailedController m_DetailedController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iMeetingApp.getInstance().m_pDetailedInfoActivity = this;
		setContentView(VPUtils.isPadDevice() ? R.layout.detailedinfo_hd : R.layout.detailedinfo);

		m_DetailedController = new DetailedController(this,
				getIntent().getIntExtra("DetailedType", DetailedController.CLASS_SETTING));
		m_DetailedController.initOnCreate(getWindow().getDecorView());
	}

	@Override
	public void onBackPressed() {
		m_DetailedController.doExit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 摄像头参数改变后重启本地采集
		if (m_DetailedController.isCameraChange())
			VideoMgr.getInstance().delayResetLocalCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pointer is cleared only if it still refers to this screen, so a newer instance that
		// has already registered is kept.
		if (iMeetingApp.getInstance().m_pDetailedInfoActivity == this)
			iMeetingApp.getInstance().m_pDetailedInfoActivity = null;
	}
}
