package pelbezo.chat;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

import pelbezo.common.VPLog;
import pelbezo.imeeting.ChatUploadImageActivity;
import pelbezo.imeeting.WebDAVServerMgr;

/**
 * Uploads the chat photo (ChatMgr.getChatImgDir() + "chattemp.jpg") to the room's WebDAV data server
 * under the name given, one upload at a time; tells the handler what=1 on success, 2 on failure.
 */
public class ChatFileUploadThread extends Thread {

	private Handler m_Handler = null;
	private LinkedBlockingQueue<String> m_UploadQueue = new LinkedBlockingQueue<String>();

	public ChatFileUploadThread(Handler handler) {
		m_Handler = handler;
	}

	public void uploadImg(String strRemoteName) {
		m_UploadQueue.offer(strRemoteName);
	}

	public void exit() {
		m_UploadQueue.offer("");
	}

	@Override
	public void run() {
		try {
			while (true) {
				String strRemoteName = m_UploadQueue.take();
				if (strRemoteName.isEmpty())
					return;
				m_Handler.sendEmptyMessage(upload(strRemoteName) ? 1 : 2);
			}
		} catch (InterruptedException e) {
			VPLog.logW("upload thread interrupted");
		}
	}

	private boolean upload(String strRemoteName) {
		String strServerURL = WebDAVServerMgr.getInstance().getServerURL();
		if (strServerURL == null || strServerURL.isEmpty())
			return false;

		File file = new File(ChatMgr.getChatImgDir() + ChatUploadImageActivity.ChatFileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strServerURL + strRemoteName).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setFixedLengthStreamingMode(file.length());
			conn.setRequestProperty("Content-Type", "image/jpeg");
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			out.close();
			int nCode = conn.getResponseCode();
			VPLog.logI("upload %s code=%d", strRemoteName, nCode);
			return nCode >= 200 && nCode < 300;
		} catch (IOException e) {
			VPLog.logW("upload %s failed: %s", strRemoteName, e.toString());
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
