/*
 * Answers every action with a null result and does no work.
 */
package www.conduit.app.pgplugins;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;

public class UiManager extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		return null;
	}

}
