/*
 * Keeps the callback of the latest watch call, then on the UI thread attaches a gesture detector
 * to the touch stream of the web view under R.id.webRoot. watch answers NO_RESULT with the
 * callback kept open, and each fling that qualifies later sends an OK result on that same
 * callback, again kept open. A second watch replaces both the stored callback and the view's touch
 * listener.
 */
package www.conduit.app.pgplugins;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

import www.conduit.app.R;

/**
 * Watches the page's web view and reports each horizontal fling, "left" or "right", on the kept
 * callback of watch.
 */
public class Gestures extends Plugin {
	private static final String WATCH = "watch";

	/**
	 * Set by execute and read in onFling; a later watch overwrites it, so flings are reported only
	 * to the newest caller.
	 */
	private String mCallbackId;

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		if (action.equals(WATCH)) {
			mCallbackId = callbackId;
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					watch();
				}
			});

			PluginResult result = new PluginResult(Status.NO_RESULT);
			result.setKeepCallback(true);
			return result;
		}

		return new PluginResult(Status.ERROR);
	}

	private void watch() {
		final GestureDetector detector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only flings faster sideways than vertically count: velocityX -1200 with
				// velocityY 300 reports left, while 200 with -900 reports nothing.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					PluginResult result = new PluginResult(Status.OK, velocityX < 0 ? "left" : "right");
					result.setKeepCallback(true);
					success(result, mCallbackId);
				}
				return false;
			}
		});

		// the web view is the only child of the page's root
		View webView = ((ViewGroup) ctx.findViewById(R.id.webRoot)).getChildAt(0);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false lets the web view handle every touch as usual, so scrolling and
				// taps keep working while gestures are watched.
				return false;
			}
		});
	}
}
