package pelbezo.chat;

import android.os.Handler;

import java.io.File;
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
        return WebDAVServerMgr.getInstance().putFile(new File(ChatMgr.getChatImgDir() + "chattemp.jpg"), strRemoteName);
    }
}
