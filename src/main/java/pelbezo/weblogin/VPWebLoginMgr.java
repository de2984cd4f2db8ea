package pelbezo.weblogin;

import java.util.Date;

import pelbezo.imeeting.MeetingMgr;

/**
 * What the web login gave: its server's time and the call type of the start ("rcp" for the
 * remote control pad). The start parameters carry the call type as "CallType"; the web and the
 * room server keep one clock, so the time is the room server's.
 */
public class VPWebLoginMgr {
    private static VPWebLoginMgr _instance = null;

    public static synchronized VPWebLoginMgr getInstance() {
        if (_instance == null) {
            _instance = new VPWebLoginMgr();
        }
        return _instance;
    }

    public Date getWebServerTime() {
        return MeetingMgr.getInstance().m_Room.getServerTime();
    }

    public String getMiscInfoCallType() {
        return MeetingMgr.getInstance().getStartParam("CallType", "");
    }
}
