/*
 * Answers getDeviceInfo with a JSON object of the default display's densityDpi, width and height
 * in pixels, measured on every call; any other action answers ERROR.
 */
package www.conduit.app.pgplugins;

import android.util.DisplayMetrics;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the screen's density and size in pixels.
 */
public class DeviceInfoEx extends Plugin {
	private static final String GET_DEVICE_INFO = "getDeviceInfo";

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		try {
			if (action.equals(GET_DEVICE_INFO)) {
				DisplayMetrics metrics = new DisplayMetrics();
				// The metrics are measured fresh on each call and not cached, so a rotation
				// between two calls gives different width and height.
				ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				JSONObject info = new JSONObject();
				info.put("densityDpi", metrics.densityDpi);
				info.put("width", metrics.widthPixels);
				info.put("height", metrics.heightPixels);

				return new PluginResult(Status.OK, info);
			}
		} catch (JSONException e) {
		}

		// A JSONException from any of the puts falls through to this same ERROR answer.
		return new PluginResult(Status.ERROR);
	}
}
