package pelbezo.imeeting;

import android.app.Activity;
import android.os.Handler;

import pelbezo.chat.ChatViewController;
import pelbezo.docview.DocViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;

/**
 * What the meeting managers ask of the main screen, whichever variant is running.
 */
public interface IMainActivity {
    Activity getActivity();

    // login results: what 0; arg1 1 started, 2 failed, 3 ok
    Handler getLoginResultHandler();

    VideoViewController getVideoViewController();

    ChatViewController getChatViewController();

    DocViewController getDocViewController();

    boolean isUIInVideoMode();

    void setVideoMode(boolean bVideoMode);

    void resetVideoViewSizeIfCornor();

    void onRemoteVideoSizeChanged();

    void onLocalVideoSizeChanged();

    void checkToolViews();

    void checkUserListViewVisible();

    // 3: a user did a meeting action; strNickName is that user
    void showNotify(int nType, String strNickName);

    void onExit();
}
