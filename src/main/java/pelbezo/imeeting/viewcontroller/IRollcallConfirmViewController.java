package pelbezo.imeeting.viewcontroller;

import android.view.View;

import pelbezo.imeeting.IMainActivity;

/**
 * The roll-call sign-in layer as the main screen and RollCallMgr drive it.
 */
public interface IRollcallConfirmViewController {
	void initOnCreate(IMainActivity pIMainActivity, View parentView);

	void leaveMeeting();

	void onStartRollcallConfirm(int tick);

	void onEndRollcallConfirm();

	void onReplyNamingRes(boolean bSuccess);

	void adjustUI();

	void onKeyDownCenter();
}
