package www.conduit.app.pgplugins.media;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

public class Video extends Plugin {
	public static final String PLAY_ACTION = "play";
	
	private static final String LOG_TAG = "Video";
	/**
	 * Matched anywhere in the URL by contains, not only as the host.
	 */
	private static final String YOUTUBE_HOST = "www.youtube.com/v/";
		
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) 
	{
        try {
        	if ( action.equals(PLAY_ACTION) ) {
        		play(args.getString(0), args.getString(1));
        		return new PluginResult(PluginResult.Status.OK);
        	} 
		} catch (JSONException | ActivityNotFoundException e) {
			e.printStackTrace();
			 Log.d(LOG_TAG, "Video exception: " + e);
		}
		
		// Unknown actions, unreadable arguments and a video that no app can show end as ERROR.
		return new PluginResult(PluginResult.Status.ERROR);
	}

	private void play(String urlStr, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (urlStr.contains(YOUTUBE_HOST)) {
			int start = urlStr.indexOf(YOUTUBE_HOST) +  YOUTUBE_HOST.length();
			int end = urlStr.indexOf('?', start);
			// the video id runs to the end when there is no query part
			if (end < 0) {
				end = urlStr.length();
			}
			String videoId = urlStr.substring(start, end);
			intent.setData(Uri.parse("vnd.youtube:" + videoId));
		} else {
			intent.setDataAndType(Uri.parse(urlStr), "video/*");
		}
		// If no app can handle the intent, this throws ActivityNotFoundException, which execute
		// turns into ERROR.
		ctx.startActivity(intent);
	}
	
}
