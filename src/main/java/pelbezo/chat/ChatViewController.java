package pelbezo.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import java.util.HashMap;
import java.util.Map;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.ChatUploadImageActivity;

/**
 * The main screen's chat part: the emotion pictures and where chat pictures come from; a picture
 * taken or picked goes to chattemp.jpg and the upload screen (ChatUploadImageActivity).
 */
public class ChatViewController {
    public static final int REQUEST_ALBUM = 1003; // 1000, 1001: the desktop share's requests
    public static final int REQUEST_CAMERA = 1002;

    // emotion text -> drawable id
    public Map<String, Integer> m_PicMap = new HashMap<String, Integer>();

    private final Activity m_Activity;

    public ChatViewController(Activity activity) {
        m_Activity = activity;
    }

    // the main screen has no chat input of its own to enable or disable
    public void checkEnableInput(boolean bEnable) {
        pelbezo.common.VPLog.logI("chat input enabled=%b", bEnable);
    }

    public void doIntoAlbum() {
        m_Activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    public void doTakePhoto() {
        m_Activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    // the gallery's or the camera's answer
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA)) {
            return;
        }
        String strFile = ChatMgr.getChatImgDir() + "chattemp.jpg";
        if (requestCode == REQUEST_CAMERA) {
            if (!(data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap)
                    || !VPUtils.saveBitmap((Bitmap) data.getExtras().get("data"), strFile)) {
                return;
            }
        } else {
            try (InputStream in = m_Activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(strFile)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                VPLog.logW("chat picture %s: %s", data.getData(), e.toString());
                return;
            }
        }
        m_Activity.startActivity(new Intent(m_Activity, ChatUploadImageActivity.class)
                .putExtra("AlbumType", requestCode == REQUEST_ALBUM ? 0 : 1).putExtra("ChatToPub", true));
    }
}
