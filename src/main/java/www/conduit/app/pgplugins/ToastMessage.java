/*
 * For the "showToastMessage" action, shows the first argument as a short toast posted to the UI
 * thread and returns OK without waiting; any other action or a missing argument returns ERROR.
 */
package www.conduit.app.pgplugins;

import android.widget.Toast;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

public class ToastMessage extends Plugin {
	private static final String SHOW_TOAST_MESSAGE = "showToastMessage";

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		try {
			if (action.equals(SHOW_TOAST_MESSAGE)) {
				// The message is read before posting and is final so the runnable can use it after
				// execute returns.
				final String message = data.getString(0);
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				});

				return new PluginResult(Status.OK);
			}
		} catch (Exception e) {
		}

		return new PluginResult(Status.ERROR);
	}
}
