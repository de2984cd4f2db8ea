/*
 * Holds the WebDAV server described by a "key=value&..." string and uploads files to it by HTTP
 * PUT. setWebDAVPara fills the id, the URL and the enabled flag, and enbleWebDAVServer and
 * leaveMeeting can turn the flag off. The flag can only be switched on while a URL is known.
 * putFile and pushLogFileZipToNet both check isServerAvailable before any network work. The log
 * push zips the requested files on a new thread, sends the zip through putFile and then deletes
 * it.
 */
package pelbezo.imeeting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.mtmgr.PDU.LogFilePDU;

/**
 * The meeting's WebDAV data server as the login server describes it ("sid=1&url=http://..."),
 * where documents and log packages go.
 */
public class WebDAVServerMgr {
    private int m_dwServerID = 0;
    private String m_strServerURL = "";
    private boolean m_bEnabled = false;

    private static WebDAVServerMgr _instance = null;

    public static synchronized WebDAVServerMgr getInstance() {
        if (_instance == null) {
            _instance = new WebDAVServerMgr();
        }
        return _instance;
    }

    public void startInital() {
    }

    public void leaveMeeting() {
        m_bEnabled = false;
    }

    public synchronized void setWebDAVPara(String strPara) {
        Map<String, String> map = new HashMap<String, String>();
        if (strPara != null) {
            for (String pair : strPara.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        // Each call replaces all three fields, so a string without url leaves the server disabled
        // even if it was enabled before.
        m_dwServerID = (int) pelbezo.common.VPUtils.atolong(map.get("sid"));
        m_strServerURL = map.containsKey("url") ? map.get("url") : "";
        m_bEnabled = !m_strServerURL.isEmpty();
        VPLog.logI("WebDAV server id=%d url=%s", m_dwServerID, m_strServerURL);
    }

    // ends in "/"
    public synchronized String getServerURL() {
        return m_strServerURL.endsWith("/") ? m_strServerURL : m_strServerURL + "/";
    }

    public synchronized int getServerID() {
        return m_dwServerID;
    }

    public synchronized void enbleWebDAVServer(boolean bEnable) {
        // A URL is required, so enabling before setWebDAVPara has supplied one leaves the server
        // off.
        m_bEnabled = bEnable && !m_strServerURL.isEmpty();
    }

    public synchronized boolean isServerAvailable() {
        return m_bEnabled;
    }

    // PUTs the file to the server under strRemoteName; true when the server took it
    public boolean putFile(File file, String strRemoteName) {
        String strServer = getServerURL();
        if (!isServerAvailable()) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strServer + strRemoteName).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                VPUtils.copy(in, out);
            }
            // Any 2xx status counts as success: 201 / 100 is 2, while 404 / 100 is 4.
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            VPLog.logW("upload of %s failed: %s", strRemoteName, e.toString());
            return false;
        }
    }

    // the files the request names ("log\a.log" from the log folder, dir 1 from the dump folder) go up
    // in one zip, log_<web user id>_<transaction>.zip; without a server the request is dropped
    public void pushLogFileZipToNet(final LogFilePDU pdu) {
        // Checked before a thread is started, so no zip is built while the server is unavailable.
        if (!isServerAvailable()) {
            VPLog.logW("no WebDAV server for the log files of user %d", pdu.m_dwSourceUserID);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: web user 7 and transaction 3 give log_7_3.zip in the local VP folder.
                String strName = "log_" + MeetingMgr.myWebUserID() + "_" + pdu.m_wTransactionID + ".zip";
                File zip = new File(VPUtils.getVPLocalDir("") + strName);
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    for (LogFilePDU.LogInfo info : pdu.m_LogFile) {
                        // Only the part after the last backslash locates the file: "log\a.log"
                        // gives "a.log". With no backslash, lastIndexOf returns -1, so the whole
                        // name is kept.
                        String strFile = info.strLogFileName.substring(info.strLogFileName.lastIndexOf('\\') + 1);
                        // Dir 0 selects the log folder; any other value selects the dump folder.
                        File file = new File(VPUtils.getVPLocalDir(info.byLogFileDir == 0 ? "log" : "dump") + strFile);
                        // A missing file is skipped, and the zip is still sent with the remaining
                        // entries.
                        if (!file.isFile()) {
                            VPLog.logW("no log file %s", info.strLogFileName);
                            continue;
                        }
                        // The entry keeps the requested path with forward slashes, e.g.
                        // "log/a.log".
                        out.putNextEntry(new ZipEntry(info.strLogFileName.replace('\\', '/')));
                        try (InputStream in = new FileInputStream(file)) {
                            VPUtils.copy(in, out);
                        }
                        out.closeEntry();
                    }
                } catch (Exception e) {
                    VPLog.logW("log zip failed: %s", e.toString());
                    zip.delete();
                    return;
                }
                VPLog.logI("log files of user %d: %s %s", pdu.m_dwSourceUserID, strName, putFile(zip, strName) ? "sent" : "not sent");
                // The zip is deleted whether or not the upload succeeded.
                zip.delete();
            }
        }).start();
    }
}
