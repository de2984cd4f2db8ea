/*
 * Builds the chat area in code and drives it. Send turns the typed text into a chat PDU for
 * ChatMgr and shows it locally, and received PDUs are appended to a single text view. The album
 * and camera buttons start outside pickers with their own request codes. The host activity must
 * forward results to onActivityResult. initOnCreate must run before any other view method, because
 * the views are null until then.
 */
package pelbezo.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import java.util.HashMap;
import java.util.Map;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.ChatUploadImageActivity;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;

/**
 * The main screen's chat part: the messages (sender and text), the input with its send button, the
 * emotion pictures and where chat pictures come from; a picture taken or picked goes to
 * chattemp.jpg and the upload screen (ChatUploadImageActivity).
 */
public class ChatViewController {
    public static final int REQUEST_ALBUM = 1003; // 1000, 1001: the desktop share's requests
    public static final int REQUEST_CAMERA = 1002;

    // emotion text -> drawable id
    public Map<String, Integer> m_PicMap = new HashMap<String, Integer>();

    private final Activity m_Activity;
    private TextView m_MessagesView;
    private EditText m_InputView;
    private TextView m_SendView;

    public ChatViewController(Activity activity) {
        m_Activity = activity;
    }

    // the chat part's views, added to parent
    public void initOnCreate(ViewGroup parent) {
        m_MessagesView = new TextView(m_Activity);
        m_MessagesView.setId(R.id.main_chat_list);
        parent.addView(m_MessagesView);
        m_InputView = new EditText(m_Activity);
        m_InputView.setId(R.id.main_chat_input);
        m_InputView.setHint("聊天");
        parent.addView(m_InputView);
        m_SendView = MainActivity.addButton(parent, R.id.main_chat_send, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        MainActivity.addButton(parent, R.id.main_chat_album, "相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doIntoAlbum();
            }
        });
        MainActivity.addButton(parent, R.id.main_chat_photo, "拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTakePhoto();
            }
        });
    }

    /**
     * Only the input and send button change; the album and camera buttons stay enabled.
     */
    public void checkEnableInput(boolean bEnable) {
        m_InputView.setEnabled(bEnable);
        m_SendView.setEnabled(bEnable);
    }

    // the typed text, public where allowed, else to the presenter (ChatMgr.sendChatInfo decides)
    private void sendText() {
        String strText = m_InputView.getText().toString();
        // Blank or whitespace-only input sends nothing and leaves the field unchanged. Other text
        // is sent untrimmed.
        if (strText.trim().isEmpty()) {
            return;
        }
        ChatPDU pdu = new ChatPDU();
        ChatInfo info = new ChatInfo();
        info.m_content = strText;
        pdu.ChatList.add(info);
        ChatMgr.getInstance().sendChatInfo(pdu, ChatMgr.getInstance().canSendChatPub());
        m_InputView.setText("");
        // The sent PDU is shown at once, through the same path as received ones.
        onReceive(pdu);
    }

    // a message sent or received: its sender and text
    public void onReceive(ChatPDU pdu) {
        StringBuilder sb = new StringBuilder(m_MessagesView.getText());
        // A newline separates entries but is not added before the first, so the view never starts
        // with a blank line. All ChatInfo parts of one PDU are joined with no separator.
        sb.append(sb.length() > 0 ? "\n" : "").append(pdu.getSenderName()).append(": ");
        for (ChatInfo info : pdu.ChatList) {
            sb.append(info.m_content);
        }
        m_MessagesView.setText(sb.toString());
    }

    public void doIntoAlbum() {
        m_Activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    public void doTakePhoto() {
        m_Activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    // the gallery's or the camera's answer
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, missing data and request codes this class did not start are ignored,
        // so the host can forward every result here.
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA)) {
            return;
        }
        String strFile = ChatMgr.getChatImgDir() + "chattemp.jpg";
        if (requestCode == REQUEST_CAMERA) {
            // A camera result is only the Bitmap in the data extra. If there is none, or saving
            // fails, nothing is uploaded.
            if (!(data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap)
                    || !VPUtils.saveBitmap((Bitmap) data.getExtras().get("data"), strFile)) {
                return;
            }
        } else {
            // An album pick is copied from its content URI into the same file. Both streams close
            // on their own, and any failure is logged and ends here.
            try (InputStream in = m_Activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(strFile)) {
                VPUtils.copy(in, out);
            } catch (Exception e) {
                VPLog.logW("chat picture %s: %s", data.getData(), e.toString());
                return;
            }
        }
        // AlbumType is 0 for the album and 1 for the camera; ChatToPub is true in both cases.
        m_Activity.startActivity(new Intent(m_Activity, ChatUploadImageActivity.class)
                .putExtra("AlbumType", requestCode == REQUEST_ALBUM ? 0 : 1).putExtra("ChatToPub", true));
    }
}
