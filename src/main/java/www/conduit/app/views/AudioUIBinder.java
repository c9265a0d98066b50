/*
 * Keeps one shared bridge between the audio playback service and the on-screen mini player.
 * attachUI wires the current activity's player views and button handlers. It then either binds to
 * the service, which is started first and bound through the application context, or, if a binder
 * already exists, redraws straight away. Once the connection hands over the binder, this object
 * registers as the service's event listener. Each event is moved onto the UI thread, where it
 * starts or cancels a once-per-second position ticker and redraws the player. When the player is
 * visible but neither running nor loading, a delayed task stops playback and hides it.
 */
package www.conduit.app.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import www.conduit.app.AppColor;
import www.conduit.app.ConduitApp;
import www.conduit.app.R;
import www.conduit.app.pgplugins.media.AudioPlayer;
import www.conduit.app.pgplugins.media.AudioService;

/**
 * Singleton, so a newly attached activity reuses the existing binder and the open/closed state
 * instead of binding again.
 */
public class AudioUIBinder implements AudioService.AudioEventListener {
    
    /**
     * Delay before an idle player (paused, stopped or failed) is stopped and hidden; posted by
     * updateUI whenever the visible player is idle.
     */
    private static final long CLOSE_PLAYER_TIMEOUT = 10*1000; //10 seconds
    private static final long POS_UPDATE_INTERVAL = 1000; //one second
    /**
     * Created lazily by getInstance with no locking.
     */
    private static AudioUIBinder sInstance;

    /**
     * Null until onServiceConnected runs and again after unbind or disconnect; every handler below
     * checks it before calling the service.
     */
    private AudioService.LocalBinder mBinder;
    private Activity mActivity;
    /**
     * Application context is used for both bind and unbind, so the binding does not depend on the
     * lifetime of any one activity.
     */
    private Context mAppContext;
    private View mMusicLayout;
    private View mMusicControl;
    private View mMusicInfo;
    private View mLoadingProgress;
    private ImageView mPlayButton;
    private ImageView mBackButton;
    private ImageView mForwardButton;
    private ImageView mOpenCloseImage;
    private View mPlayingImage;
    private View mErrorImage;
    private AnimationDrawable mEqualizerAnim;
    private SeekBar mSeekBar;
    private TextView mTrackName;
    private TextView mTrackPosition;
    /**
     * Whether the controls row is expanded; toggled by the arrow image and kept across activities
     * because the singleton keeps it.
     */
    private boolean mShowControls = true;
    /**
     * Created with the looper of the thread that constructs the singleton; runs both the position
     * ticker and the close task.
     */
    private Handler mHandler = new Handler();
    /**
     * Self-reposting ticker: each run refreshes the position and schedules itself one second
     * later, so it keeps going until onAudioEvent removes it.
     */
    private Runnable mUpdatePosition = new Runnable() {

        @Override
        public void run() {
           updatePosition();
           mHandler.postDelayed(mUpdatePosition, POS_UPDATE_INTERVAL);
        }
    };
    
    /**
     * Runs after the idle timeout: stops playback through the binder and hides the info and
     * control rows, while the outer layout stays.
     */
    private Runnable mClosePlayer = new Runnable() {

        @Override
        public void run() {
            if (mBinder != null) {
                mBinder.stop();
            }
            mMusicInfo.setVisibility(View.GONE);
            mMusicControl.setVisibility(View.GONE);
        }
    };
    
    /**
     * Both backgrounds are loaded in attachUI and chosen in updateUI according to mShowControls.
     */
    AppColor.BaseColor mExpandedBg;
    AppColor.BaseColor mCollapsedBg;



    private AudioUIBinder() {
        
    }
    
    public static AudioUIBinder getInstance() {
        if (sInstance == null) {
            sInstance = new AudioUIBinder();
        }
        return sInstance;
    }
    
    /**
     * Does nothing once a binder exists. startService before bindService keeps the service running
     * after it is unbound, and BIND_AUTO_CREATE creates it if needed. The binder arrives later
     * through mConnection, not from this call.
     */
    public void bindService(Context ctx) {
        if (mBinder == null) {
            Intent audioIntent = new Intent(ctx, AudioService.class);
            ctx.startService(audioIntent);
            mAppContext = ctx.getApplicationContext();
            mAppContext.bindService(audioIntent, mConnection, Context.BIND_AUTO_CREATE);
        }     
    }
    
    /**
     * Only drops the binding; because the service was also started, it can keep playing after
     * this.
     */
    public void unbindService() {
        if (mBinder != null) {
            mAppContext.unbindService(mConnection);
            mBinder = null;
        }
    }
    
    /**
     * Needs the activity's content to already contain every player view, since each lookup result
     * is used without a null check. Points all view fields at this activity, replacing those of
     * any earlier one.
     */
    public void attachUI(Activity activity) {
        mActivity = activity;
        ConduitApp app = (ConduitApp) mActivity.getApplication();
        mCollapsedBg = app.getAppData().getColors().getAudioPlayerBGCollapsedColor();
        mExpandedBg = app.getAppData().getColors().getAudioPlayerBGExpandedColor();
        mMusicLayout = activity.findViewById(R.id.music_layout);
        mMusicControl = activity.findViewById(R.id.music_control);
        mOpenCloseImage = (ImageView) activity.findViewById(R.id.open_close_player_image);
        mOpenCloseImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only the controls row and arrow change here; the layout background follows on
                // the next updateUI.
                mShowControls = !mShowControls;
                mMusicControl.setVisibility(mShowControls ? View.VISIBLE : View.GONE);
                mOpenCloseImage.setImageResource(mShowControls ? R.drawable.player_arrow_up : R.drawable.player_arrow_down);
            }
        });
        
        mMusicInfo = activity.findViewById(R.id.music_info);
        mPlayButton = (ImageView) activity.findViewById(R.id.action_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mBinder == null) {
                    return;
                }
                // Running pauses; paused, stopped and error all resume; starting and none ignore
                // the tap.
                int state = mBinder.getState();
                if (state == AudioPlayer.MEDIA_RUNNING) {
                    mBinder.pause();
                } else if (state == AudioPlayer.MEDIA_PAUSED || state == AudioPlayer.MEDIA_STOPPED || state == AudioPlayer.MEDIA_ERROR) {
                    mBinder.resume();
                }
            }
        });
        mBackButton = (ImageView) activity.findViewById(R.id.action_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mBinder != null) {
                    mBinder.prevTrack();
                }
            }
        });
        
        mForwardButton = (ImageView) activity.findViewById(R.id.action_forward);
        mForwardButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mBinder != null) {
                    mBinder.nextTrack();
                }
            }
        });
        
        mSeekBar = (SeekBar) activity.findViewById(R.id.action_seek);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps updatePosition's own setProgress calls from seeking the
                // service; the label is refreshed only when the service accepts the new position.
                if (fromUser && mBinder != null) {
                    if (mBinder.setCurrentTrackPosition(progress)) {
                        updatePosition();
                    }
                }
            }
        });
        
        mTrackName = (TextView) activity.findViewById(R.id.track_name);
        mTrackPosition = (TextView) activity.findViewById(R.id.track_position);
        AppColor.BaseColor audioPlayerTextColor = app.getAppData().getColors().getAudioPlayerTextColor();
        AppColor.BaseColor audioPlayerTitleColor = app.getAppData().getColors().getAudioPlayerTitleColor();
        mTrackPosition.setTextColor(audioPlayerTextColor.getColor());
        mTrackName.setTextColor(audioPlayerTitleColor.getColor());
        mLoadingProgress = activity.findViewById(R.id.loading_progress);
        mPlayingImage = activity.findViewById(R.id.playing_image);
        mErrorImage = activity.findViewById(R.id.error_image);
        // The playing image's background must be an AnimationDrawable, or this cast throws.
        mEqualizerAnim = (AnimationDrawable) mPlayingImage.getBackground();
        
        //if service Exists skip rebind, and update UI
        if (mBinder == null) {
            // First attachment: the UI is drawn later, from onServiceConnected.
            bindService(mActivity);
        } else {
            // Already connected, so no connect callback will come; draw the current state now.
            updateUI();
        }
    }
    
    /**
     * Maps the service state onto the views; MEDIA_NONE counts as stopped. Active states (running,
     * starting, paused) show the player and refresh title and seek range, while stopped and error
     * only reset the button, animation, spinner and error icon. It then refreshes the position and
     * arms or cancels the close timer.
     */
    private void updateUI() {
        if (mBinder != null) {
            int state = mBinder.getState();
            boolean isPlaying = state == AudioPlayer.MEDIA_RUNNING;
            boolean isLoading = state == AudioPlayer.MEDIA_STARTING;
            boolean isPaused = state == AudioPlayer.MEDIA_PAUSED;
            boolean isStopped = state == AudioPlayer.MEDIA_STOPPED || state == AudioPlayer.MEDIA_NONE;
            boolean isError = state == AudioPlayer.MEDIA_ERROR;
                
            mMusicLayout.setBackgroundDrawable(mShowControls ? mExpandedBg.getDrawable() : mCollapsedBg.getDrawable());
            
            if (isPlaying || isLoading || isPaused ) {   
                mMusicInfo.setVisibility(View.VISIBLE);
                mMusicControl.setVisibility(mShowControls ? View.VISIBLE : View.GONE);
                mErrorImage.setVisibility(View.INVISIBLE);
                
                // While starting, the spinner replaces the equalizer and any running animation is
                // stopped.
                if (isLoading) {
                    mPlayingImage.setVisibility(View.GONE);
                    mLoadingProgress.setVisibility(View.VISIBLE);
                    if (mEqualizerAnim.isRunning()) {
                        mEqualizerAnim.stop();
                    }
                } else {
                    mPlayingImage.setVisibility(View.VISIBLE);
                    mLoadingProgress.setVisibility(View.GONE);
                    // The equalizer animates only while running; when paused it stays visible but
                    // frozen.
                    if (isPlaying && !mEqualizerAnim.isRunning()) {
                        mEqualizerAnim.start();
                    } else if (!isPlaying && mEqualizerAnim.isRunning()){
                        mEqualizerAnim.stop();
                    }
                }
                mPlayingImage.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                mLoadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                
                
                mPlayButton.setImageResource(isPlaying ? R.drawable.pause_selector : R.drawable.play_selector);
                mTrackName.setText(mBinder.getCurrentTrackName());
                // The track duration is cut to int to serve as the seek bar maximum.
                int trackDuration = (int)mBinder.getCurrentTrackDuration();
                mSeekBar.setMax(trackDuration);
                
            } else if (isStopped || isError) {
                mPlayButton.setImageResource(R.drawable.play_selector);
                mEqualizerAnim.stop();
                mLoadingProgress.setVisibility(View.GONE);
                mErrorImage.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
                if (isError) {
                    mTrackName.setText("error loading audio track");
                }
            }
            
            updatePosition();
            
            // Only a visible player gets the close timer. Running or loading cancels any pending
            // close; paused, stopped or error posts a new one, so a pause left alone stops and
            // hides the player ten seconds later.
            if (mMusicInfo.getVisibility() == View.VISIBLE) {
                if (isPlaying || isLoading ) {
                    mHandler.removeCallbacks(mClosePlayer);    
                } else {
                    mHandler.postDelayed(mClosePlayer, CLOSE_PLAYER_TIMEOUT);
                }
            }
        }
    }
    
    /**
     * A position of zero or below shows "00:00" and rewinds the seek bar.
     */
    private void updatePosition() {
        if (mBinder != null) {
            long timeMS = mBinder.getCurrentTrackPosition();
            if (timeMS <= 0) {
                mTrackPosition.setText("00:00");
                mSeekBar.setProgress(0);
            } else {
                // Worked example: 3725000 ms becomes 3725 s, giving hours 1, minutes 62 % 60 = 2
                // and seconds 5, so "01:02:05"; 65000 ms gives "01:05".
                timeMS = timeMS/1000;
                long hours = (timeMS / 3600) % 60;
                long minutes = (timeMS / 60) % 60;
                long seconds = timeMS % 60;
                String newPos = "";
                
                // The hour field appears only when it is non-zero.
                newPos += (hours > 0 ? String.format("%02d:", hours) : "");
                newPos += String.format("%02d:%02d", minutes, seconds);
                mTrackPosition.setText(newPos);
                // Progress is set in seconds, e.g. 3725 for the example above.
                mSeekBar.setProgress((int) timeMS);
            }
        }
    }

    
    /**
     * Android delivers these callbacks on the main thread, so updateUI can touch views directly
     * here.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                IBinder service) {
            mBinder = (AudioService.LocalBinder) service;
            // Registering here means each later service event reaches onAudioEvent.
            mBinder.registerEventListener(AudioUIBinder.this);
            updateUI();
        }

        // The views are left as they are; the null binder turns later taps, ticks and events into
        // no-ops.
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }
    };
    
    @Override
    public void onAudioEvent() {
        Runnable updateUI = new Runnable() {
            
            @Override
            public void run() {
                if (mBinder != null) {
                    int state = mBinder.getState();
                    if (state == AudioPlayer.MEDIA_RUNNING) {
                        mHandler.removeCallbacks(mUpdatePosition);
                        mHandler.post(mUpdatePosition);
                    } else {
                        mHandler.removeCallbacks(mUpdatePosition);
                    }
                    updateUI();
                }
            }
        };
        mActivity.runOnUiThread(updateUI);
        
    }
    
    

}
