/*
 * Downloads the roster on a background thread: the whole response body from the configured URL is
 * copied into roster.txt in the local directory. leaveMeeting interrupts that thread and forgets
 * it.
 */
package pelbezo.imeeting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

/**
 * The class roster for managers: downloaded from the meeting's UserRosterURL into roster.txt.
 */
public class UserRosterMgr {
    /**
     * The thread from the latest startDownload call.
     */
    private Thread m_DownloadThread = null;

    private static UserRosterMgr _instance = null;

    public static synchronized UserRosterMgr getInstance() {
        if (_instance == null) {
            _instance = new UserRosterMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
        if (m_DownloadThread != null) {
            // Interrupt only signals the thread; nothing in run checks the flag.
            m_DownloadThread.interrupt();
            m_DownloadThread = null;
        }
    }

    public void startDownload() {
        final String strURL = GlobalSetting.getInstance().m_strUserRosterURL;
        // An empty URL starts no thread.
        if (strURL.isEmpty()) {
            return;
        }
        m_DownloadThread = new Thread(new Runnable() {
            public void run() {
                File file = new File(VPUtils.getVPLocalDir(""), "roster.txt");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(strURL).openConnection();
                    // Try-with-resources closes both streams, and an existing roster.txt is
                    // truncated first. read returns -1 at the end, which stops the loop.
                    try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    VPLog.logI("roster downloaded: %d bytes", file.length());
                } catch (Exception e) {
                    VPLog.logW("roster download failed: %s", e.toString());
                }
            }
        }, "UserRosterDownload");
        m_DownloadThread.start();
    }
}
