// Stand-in for the ijkplayer engine (not on any registry here): the player-event interface the
// project's BasePlayerView implements. Called members only.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface PlayerEventListener {
        void onCompletion();

        void onError();

        void onInfo(int what, int extra);

        void onPrepared();

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);
    }
}
