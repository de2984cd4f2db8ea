package pelbezo.chat;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen's chat part: the emotion pictures and where chat pictures come from.
 */
public class ChatViewController {
    public static final int REQUEST_ALBUM = 1001;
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
}
