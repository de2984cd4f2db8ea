package pelbezo.chat;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

import pelbezo.common.VPLog;
import pelbezo.imeeting.WebDAVServerMgr;

/**
 * Uploads the chat picture (chattemp.jpg) to the meeting's WebDAV server under the name given,
 * one at a time; tells the handler 1 on success and 2 on failure.
 */
public class ChatFileUploadThread extends Thread {
    private static final String EXIT = "";
    private final Handler m_Handler;
    private final LinkedBlockingQueue<String> m_Queue = new LinkedBlockingQueue<String>();

    public ChatFileUploadThread(Handler handler) {
        m_Handler = handler;
    }

    public void uploadImg(String strRemoteName) {
        m_Queue.add(strRemoteName);
    }

    public void exit() {
        m_Queue.add(EXIT);
    }

    @Override
    public void run() {
        try {
            while (true) {
                String name = m_Queue.take();
                if (name == EXIT) {
                    return;
                }
                m_Handler.sendEmptyMessage(upload(name) ? 1 : 2);
            }
        } catch (InterruptedException e) {
            VPLog.logW("chat upload stopped");
        }
    }

    private boolean upload(String strRemoteName) {
        String strServer = WebDAVServerMgr.getInstance().getServerURL();
        if (!WebDAVServerMgr.getInstance().isServerAvailable()) {
            return false;
        }
        File file = new File(ChatMgr.getChatImgDir() + "chattemp.jpg");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strServer + strRemoteName).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            VPLog.logW("chat upload failed: %s", e.toString());
            return false;
        }
    }
}
