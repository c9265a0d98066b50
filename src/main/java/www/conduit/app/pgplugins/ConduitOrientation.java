/*
 * Takes the orientation from the first JSON argument and passes it unchecked to ConduitMainAct on
 * the UI thread, answering OK; an unknown action, or a first argument that is missing or not a
 * number, answers ERROR.
 */
package www.conduit.app.pgplugins;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

import www.conduit.app.ConduitMainAct;

/**
 * Sets the requested orientation of the main activity, given as an
 * ActivityInfo.SCREEN_ORIENTATION_* value.
 */
public class ConduitOrientation extends Plugin {
	private static final String SET_ORIENTATION = "setOrientation";

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		try {
			if (action.equals(SET_ORIENTATION)) {
				// getInt throws on a missing or non-numeric element, and the empty catch below
				// turns that into ERROR.
				final int orientation = data.getInt(0);
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ConduitMainAct.setRequestedOrientationStat(orientation);
					}
				});

				return new PluginResult(Status.OK);
			}
		} catch (Exception e) {
		}

		// The same ERROR comes back for an unknown action and for bad arguments, so the page
		// cannot tell them apart.
		return new PluginResult(Status.ERROR);
	}
}
