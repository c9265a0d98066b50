/*
 * A PhoneGap plugin that maps JavaScript actions onto AudioService through its LocalBinder. "init"
 * binds to the service and keeps its callback open; when the connection arrives, OK is sent on the
 * saved callback id. "setTracks" parses a JSON track list and hands it to the binder, and "play"
 * starts a track by index. Any other action, or any exception, returns ERROR. The connection is
 * unbound when the plugin is destroyed.
 */
package www.conduit.app.pgplugins.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.pgplugins.media.AudioService.LocalBinder;
import www.conduit.app.pgplugins.media.AudioService.Track;

public class ConduitAudio extends Plugin {
    private static final String LOG_TAG = "Conduit Audio";

	/**
	 * Set on connect and cleared on disconnect. setTracks and play use it without a check, so
	 * before init has connected they throw a NullPointerException, which execute catches and turns
	 * into ERROR.
	 */
	LocalBinder mBinder;
    private String mInitCallbackID;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mBinder = (LocalBinder) binder;
			// Completes the callback that init left pending with NO_RESULT.
			success( new PluginResult( Status.OK ), mInitCallbackID );
		}

		public void onServiceDisconnected(ComponentName className) {
			mBinder = null;
		}
	};

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) 
	{
		// Remains ERROR for an unknown action or when an exception is caught below.
		PluginResult.Status status = PluginResult.Status.ERROR;
		
        try {
        	if ( action.equals("play") ) {
				// The index arrives as a string, for example "2" becomes 2; a non-number throws
				// NumberFormatException, which the second catch turns into ERROR.
				status = play ( Integer.parseInt( args.getString( 0 ) ));
			} else if ( action.equals("setTracks")) { 
				status = setTracks( parseTracks( args.getString( 0 ) ) );
			} else if ( action.equals("init")) {
				status = init(callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			 Log.d(LOG_TAG, "CunduitAudio exception: " + e);
		} catch ( Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "CunduitAudio exception: " + e);
		}
		
		PluginResult result = new PluginResult( status );

        // Keeping the callback lets onServiceConnected send its later OK to the same JavaScript
        // callback.
        if ( status == PluginResult.Status.NO_RESULT )
            result.setKeepCallback(true);

		return result;
	}

	private PluginResult.Status setTracks( Track[] tracks ) {
		PluginResult.Status status = PluginResult.Status.ERROR;
		
		if( mBinder.setTracks( tracks ) ) {
			status = PluginResult.Status.OK;
		}

		return status;
	}

	private PluginResult.Status play(int idx) {
		PluginResult.Status status = PluginResult.Status.ERROR;
		
		if( mBinder.play( idx ) ) {
			status = PluginResult.Status.OK;
		}
		
		return status;
	}
	
	/**
	 * Expects an array of objects, each with "title" and a "stream" object holding "url". For
	 * example, [{"title":"A","stream":{"url":"u"}}] gives one Track named A with URL u. A missing
	 * key throws before setTracks runs, so the service's list is left unchanged.
	 */
	private Track[] parseTracks( String tracksJSON ) throws JSONException
	{
            JSONArray jsonArr = new JSONArray(tracksJSON);
            Track[] tracks = new Track[jsonArr.length()];

            for( int i = 0; i < tracks.length; i++ ) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    tracks[i] = new Track();
                    tracks[i].name = jsonObj.getString("title");
                    JSONObject streamObject = jsonObj.getJSONObject("stream");
                    tracks[i].url = streamObject.getString("url");
            }
            return tracks;
	}
	
	/**
	 * When already bound it returns OK at once. Otherwise it saves the callback id and binds with
	 * auto-create: NO_RESULT means the bind started, and ERROR means it was refused.
	 */
	private PluginResult.Status init(String callbackId) {
		PluginResult.Status status = PluginResult.Status.OK;

		if( mBinder == null ) {
			mInitCallbackID = callbackId;

			Intent intent = new Intent( ctx, AudioService.class );
			if ( ctx.bindService( intent, mConnection, Context.BIND_AUTO_CREATE ) )
                            status = PluginResult.Status.NO_RESULT;
                        else
                            status = PluginResult.Status.ERROR;
		}
		
		return status;
	}

	private void unbindService() {
		// Only a connection that init bound is unbound.
		if (mConnection != null && mInitCallbackID != null) {
			ctx.unbindService(mConnection);
			// Nulling the connection keeps a second onDestroy from unbinding again.
			mConnection = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unbindService();
	}
}
