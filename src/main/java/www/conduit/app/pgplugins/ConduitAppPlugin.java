/*
 * Answers the closeApp action with OK and hands the close to ConduitMainAct through the activity's
 * runOnUiThread; any other action name answers ERROR, and the JSON data is never read.
 */
package www.conduit.app.pgplugins;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

import www.conduit.app.ConduitMainAct;

/**
 * Lets the page close the application.
 */
public class ConduitAppPlugin extends Plugin {
	private static final String CLOSE_APP = "closeApp";

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		if (action.equals(CLOSE_APP)) {
			// runOnUiThread runs the close at once when execute is already on the UI thread, and
			// otherwise posts it.
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ConduitMainAct.closeApp();
				}
			});

			return new PluginResult(Status.OK);
		}

		return new PluginResult(Status.ERROR);
	}
}
