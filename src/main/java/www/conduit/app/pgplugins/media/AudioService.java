/*
 * A bound service that plays a list of audio tracks through an AudioPlayer and keeps an ongoing
 * notification naming the current track. Clients reach it through LocalBinder, which hands over
 * the track list and forwards play, pause, seek and skip calls. The player's state callback clears
 * notifications whenever playback is not running, moves on to the next track when one stops, and
 * then tells the one registered listener. The index starts at -1 (no track selected). play
 * compares the requested track's URL with mCurrentTrackUrl to decide whether the track is
 * changing.
 */
package www.conduit.app.pgplugins.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import www.conduit.app.ConduitApp;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.R;

public class AudioService extends Service {

    /**
     * The same id is used on every call, so each new notification replaces the one before it.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is fetched before the player is created, because the player's callback uses
        // it.
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // mAudioPlayer is still null here, so initState skips its destroy branch and only resets
        // the track state.
        initState();
        mAudioPlayer = new AudioPlayer(this, new AudioPlayer.PlayerStateListener() {

            @Override
            public void onPlayerState( int state ) {
                // Any state other than running removes every notification this app posted,
                // including the "Now playing" one.
                if ( state != AudioPlayer.MEDIA_RUNNING ) {
                    //TODO: remove only correct notification
                    mNotificationManager.cancelAll();
                }

                //play next track on end of the current one
                if ( state == AudioPlayer.MEDIA_STOPPED ) {
                    // Auto-advance: with three tracks, a stop at index 1 plays index 2, while a
                    // stop at index 2 or with no track selected (-1) plays nothing.
                    if ( mTracks != null && mCurrentTrackIdx < (mTracks.length - 1)  &&
                            mCurrentTrackIdx >= 0 )
                        play( mCurrentTrackIdx + 1 );
                }
                
                // The listener is called after any auto-advance has started, so it sees the new
                // track.
                if( mListener != null )
                    mListener.onAudioEvent();
            }
            
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mAudioPlayer.destroy();
    }

    private void initState() {
        mCurrentTrackIdx = TRACK_IDX_UNSELECTED;
        mCurrentTrackUrl = "";
        mCurrentTrackName = "";
        
        if( mAudioPlayer != null ) {
            mAudioPlayer.destroy();
            mAudioPlayer = null;
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
      
    /**
     * Posts a notification the user cannot clear. Tapping it opens ConduitMainAct, and its title
     * is the app's header label.
     */
    protected void notify( String msg ) {
        Intent notificationIntent = new Intent( this, ConduitMainAct.class );
        PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, notificationIntent, 0 );

        Notification notification = new Notification( R.drawable.icon, msg, System.currentTimeMillis() );
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.setLatestEventInfo( this, 
                ((ConduitApp)getApplication()).getAppData().getHeaderLabel(), msg, pendingIntent);
        
        mNotificationManager.notify(NOTIFICATION_ID, notification );
    }
    
    public static interface AudioEventListener
    {
    	  void onAudioEvent();
    }    
    
    /**
     * Clients in the same process cast the binder from onBind to this class and call the service
     * through it.
     */
    public class LocalBinder extends Binder {
    	
    	public void registerEventListener( AudioEventListener l ) {
    	    // Only one listener is kept; registering another replaces it, and null turns events
    	    // off.
    	    mListener = l;
    	}
    	
        /**
         * Replaces the list without resetting the index or stopping playback.
         */
        public boolean setTracks( Track[] tracks ) {
            AudioService.this.mTracks = tracks;
            return true;
        }

        public boolean play( int idx ) { 
            return AudioService.this.play( idx );
        }

        public boolean resume() {
            return AudioService.this.resume();
        }

        public boolean pause() { 
            // The listener is called only when the player reports that the pause succeeded.
            if( AudioService.this.mAudioPlayer.pausePlaying() ) {
                if( mListener != null )
                    mListener.onAudioEvent(); //TODO: continue watching, starvation
                
                return true;
            }

            return false;
        }

        public int getState() {
            return AudioService.this.mAudioPlayer.getState();
        }

        public String getCurrentTrackName() {
            return AudioService.this.mCurrentTrackName;
        }

        public long getCurrentTrackPosition() {
            return AudioService.this.mAudioPlayer.getCurrentPosition();
        }

        public boolean setCurrentTrackPosition( int posInSec ) {
            // Converts seconds to milliseconds, for example 90 to 90000.
            return AudioService.this.mAudioPlayer.seekToPlaying( posInSec * 1000 );
        }

        public float getCurrentTrackDuration() {
            return AudioService.this.mAudioPlayer.getDuration( null );
        }
    
        public boolean prevTrack() {
            // Returns false at index 0 or with no track selected. Otherwise it returns true even
            // if play fails.
            if( mTracks != null &&  mCurrentTrackIdx > 0 ) {
                play( mCurrentTrackIdx - 1 );
                return true;
            }
    
            return false;
        }
    
        public boolean nextTrack() {
            // Uses the same bounds as the auto-advance in the player callback.
            if( mTracks != null &&  mCurrentTrackIdx >= 0 && mCurrentTrackIdx < mTracks.length - 1 ) {
                play( mCurrentTrackIdx + 1 );
                return true;
            }
    
            return false;
        }
    
        public void stop() {
            AudioService.this.mAudioPlayer.stopPlaying();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Does not restart a track that is already running or starting. Otherwise it starts the
     * selected track's URL, and only if the start succeeds it records the name and URL, posts the
     * notification and tells the listener.
     */
    public boolean resume() {
        boolean result = false;
        
        int state = mAudioPlayer.getState();
        if( state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_STARTING ) {
            //already playing, nothing to resume
            return true;
        }
        
        // No track selected, or the index is past a shorter list that setTracks gave.
        if( mTracks == null || mCurrentTrackIdx < 0 || mCurrentTrackIdx >= mTracks.length )
            return false;
        
        //start playing an audio
        String url = resolveSoundCloudUrl( mTracks[mCurrentTrackIdx].url );
        
        result = mAudioPlayer.startPlaying( url );
        if( result ) {
            mCurrentTrackName = mTracks[mCurrentTrackIdx].name;
            // The URL is recorded only after a successful start, so after a failed start a later
            // play of the same index still counts as a track change.
            mCurrentTrackUrl = mTracks[mCurrentTrackIdx].url;
            
            notify( "Now playing: " + mCurrentTrackName );
            
            if( mListener != null )
                mListener.onAudioEvent();
        }
        
        return result;
    }
    
    //resolve real url for SoundCloud 'transformStream' queries 
    //by reading the redirect target on old Android versions
    private String resolveSoundCloudUrl( String streamUrl ) {
        // The redirect lookup runs only up to Android 2.1; newer versions get the URL unchanged.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 ) {
            
            // Redirects are not followed, so the Location header of the first response is read; if
            // there is no header or an IOException occurs, the original URL is returned.
            if ( streamUrl.contains("soundcloud/transformStream") ) {
                
                try {
                    URL url = new URL(streamUrl);
                    HttpURLConnection ucon = (HttpURLConnection)url.openConnection();
                    ucon.setInstanceFollowRedirects(false);
                    String redirectedUrl = ucon.getHeaderField("Location");
                    ucon.disconnect();
                    
                    if ( redirectedUrl != null ) {
                        streamUrl = redirectedUrl;
                    }
                } catch ( IOException e ) {
                }
            }
        }
        
        return streamUrl;
    }
    
    /**
     * An index outside the list returns false. If the requested track's URL equals the current
     * one, the index is left unchanged and resume either continues or reports true. Otherwise the
     * index moves and any running, starting or paused playback is stopped before resume starts the
     * new URL. For example, play(0) while track 0 is running returns true without a restart.
     */
    public boolean play( int idx ) {
        if( mTracks == null || idx < 0 || idx >= mTracks.length )
            return false;
        
        if( mTracks != null ) {

            //get current player state if any
            int state = mAudioPlayer.getState();
            boolean wasPlaying = ( state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_PAUSED || 
                    state == AudioPlayer.MEDIA_STARTING );
            
            //stop current playing (if any) when changing the track
            if( !mCurrentTrackUrl.equals( mTracks[idx].url ) ) {
                mCurrentTrackIdx = idx;
                
                if( wasPlaying )
                    mAudioPlayer.stopPlaying();
            }
            
            return resume();
        }
        
        return false;
    }
    
    //marker for no selected track
    private static final int TRACK_IDX_UNSELECTED = -1;
    
    //audio playback provider
    private AudioPlayer mAudioPlayer;

    //registered event listener
    private AudioEventListener mListener;
    
    //handle to Notification Manager
    private NotificationManager mNotificationManager;

    //input state
    private Track[] mTracks; 
    /**
     * This is the selected index, while name and URL describe the last track that started
     * successfully, so the two can differ after a failed start.
     */
    private int mCurrentTrackIdx;
    private String mCurrentTrackName;
    private String mCurrentTrackUrl;

    //parsed audio data representation
    public static class Track {
        public String name;
        public String url;
    }

    /**
     * The same binder instance is returned to every client that binds.
     */
    private final IBinder mBinder = new LocalBinder();    

}
