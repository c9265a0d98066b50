package www.conduit.app.pgplugins.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one audio url at a time over MediaPlayer and tells its listener of every state change.
 * MEDIA_STOPPED means the track came to its end; stopPlaying leaves MEDIA_NONE, so that a stop is
 * not taken for the end of a track.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String LOG_TAG = "AudioPlayer";

    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_STARTING = 1;
    public static final int MEDIA_RUNNING = 2;
    public static final int MEDIA_PAUSED = 3;
    public static final int MEDIA_STOPPED = 4;
    public static final int MEDIA_ERROR = 5;

    public static interface PlayerStateListener {
        void onPlayerState(int state);
    }

    private PlayerStateListener mListener;
    private MediaPlayer mPlayer;
    private int mState = MEDIA_NONE;
    /**
     * -1 means the duration is unknown. It is reset on every release.
     */
    private float mDuration = -1;

    public AudioPlayer(Context context, PlayerStateListener listener) {
        mListener = listener;
    }

    /**
     * Resumes a paused track, or starts preparing the url; it plays once prepared.
     */
    public boolean startPlaying(String url) {
        if (mState == MEDIA_PAUSED) {
            // Resuming keeps the same player, so playback continues from the paused position.
            mPlayer.start();
            setState(MEDIA_RUNNING);
            return true;
        }
        // Any earlier player is released first, so only one track plays at a time.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(url);
            // Returns at once. onPrepared starts playback later, and until then seek and position
            // are refused.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.d(LOG_TAG, "Cannot play " + url + ": " + e);
            setState(MEDIA_ERROR);
            return false;
        }
        // Reached only when preparing began. Otherwise the listener heard MEDIA_ERROR instead.
        setState(MEDIA_STARTING);
        return true;
    }

    public boolean pausePlaying() {
        if (mState != MEDIA_RUNNING) {
            return false;
        }
        mPlayer.pause();
        setState(MEDIA_PAUSED);
        return true;
    }

    public void stopPlaying() {
        if (mPlayer != null) {
            release();
            // Reported only when a player existed, so a repeated stop notifies nothing.
            setState(MEDIA_NONE);
        }
    }

    public boolean seekToPlaying(int milliseconds) {
        if (!isPrepared()) {
            return false;
        }
        mPlayer.seekTo(milliseconds);
        return true;
    }

    /**
     * @return the position in milliseconds, 0 while nothing is prepared
     */
    public long getCurrentPosition() {
        // The state check also covers a released player, which is null.
        return isPrepared() ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * @return the current track's duration in seconds, -1 before it is known
     */
    public float getDuration(String file) {
        return mDuration;
    }

    public int getState() {
        return mState;
    }

    public void destroy() {
        release();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // MediaPlayer gives milliseconds: 185500 becomes 185.5 seconds.
        mDuration = player.getDuration() / 1000f;
        player.start();
        setState(MEDIA_RUNNING);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        setState(MEDIA_STOPPED);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.d(LOG_TAG, "Player error " + what + ", " + extra);
        // Released before MEDIA_ERROR is reported, so the next startPlaying builds a new player.
        release();
        setState(MEDIA_ERROR);
        // Returning true marks the error as handled, so onCompletion is not called afterwards.
        return true;
    }

    private boolean isPrepared() {
        return mState == MEDIA_RUNNING || mState == MEDIA_PAUSED;
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mDuration = -1;
    }

    private void setState(int state) {
        mState = state;
        mListener.onPlayerState(state);
    }
}
