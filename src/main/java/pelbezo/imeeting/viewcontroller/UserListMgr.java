package pelbezo.imeeting.viewcontroller;

/**
 * Per-meeting lifecycle of the user list screen part; it keeps no state of its own between meetings.
 */
public class UserListMgr {

	private static UserListMgr _instance = new UserListMgr();

	public static UserListMgr getInstance() {
		return _instance;
	}

	public void startInital() {
	}

	public void leaveMeeting() {
	}
}
