// Stand-in for the vendor's ijkplayer fork (tv.danmaku.ijk.media.vpplayer, native, can't be had):
// the listener interfaces VPPlayerMgr uses.
package tv.danmaku.ijk.media.vpplayer;

public interface IMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
