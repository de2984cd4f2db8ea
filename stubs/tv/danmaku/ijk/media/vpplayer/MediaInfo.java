// Stand-in for the vendor's ijkplayer fork (tv.danmaku.ijk.media.vpplayer): the decoder names
// VPPlayerMgr reports.
package tv.danmaku.ijk.media.vpplayer;

public class MediaInfo {
    public String mVideoDecoder;
    public String mAudioDecoder;
}
