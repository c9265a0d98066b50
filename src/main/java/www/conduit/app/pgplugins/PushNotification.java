/*
 * Sends REGISTER or UNREGISTER intents to the C2DM service package and answers each with
 * NO_RESULT, keeping its callback open. The constructor makes this instance C2DMReceiver's
 * listener, so the receiver's later results arrive through the listener methods, which finish the
 * kept callback with OK or ERROR. Incoming messages belong to no callback and are pushed to the
 * page as a JavaScript call.
 */
package www.conduit.app.pgplugins;

import android.app.PendingIntent;
import android.content.Intent;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import www.conduit.app.C2DMListenerItf;
import www.conduit.app.C2DMReceiver;

/**
 * Registers the application for C2DM push messages and hands the messages to the page. The
 * register and unregister callbacks are kept until C2DMReceiver answers them.
 */
public class PushNotification extends Plugin implements C2DMListenerItf {
	private static final String REGISTER = "register";
	private static final String UNREGISTER = "unregister";
	private static final String C2DM_PACKAGE = "com.google.android.gsf";

	/**
	 * Only one callback is held: a register followed by an unregister before the first answer
	 * sends both answers to the second call's callback.
	 */
	private String mCallbackId;

	public PushNotification() {
		C2DMReceiver.setC2DMListener(this);
	}

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		try {
			if (action.equals(REGISTER)) {
				Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
				// The sender is the first JSON argument; without it getString throws and the catch
				// answers ERROR.
				intent.putExtra("sender", data.getString(0));
				return sendToC2DM(intent, callbackId);
			} else if (action.equals(UNREGISTER)) {
				return sendToC2DM(new Intent("com.google.android.c2dm.intent.UNREGISTER"), callbackId);
			}
		} catch (Exception e) {
		}

		return new PluginResult(Status.ERROR);
	}

	private PluginResult sendToC2DM(Intent intent, String callbackId) {
		mCallbackId = callbackId;
		intent.setPackage(C2DM_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(ctx, 0, new Intent(), 0));
		ctx.startService(intent);

		PluginResult result = new PluginResult(Status.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}

	public void handleNotif(String message) {
		// JSONObject.quote turns the message into a quoted, escaped string literal, so quotes or
		// newlines in it cannot break the statement.
		sendJavascript("navigator.pushNotification.__onNotification(" + JSONObject.quote(message) + ");");
	}

	public void registerSuccess(String registrationId) {
		success(new PluginResult(Status.OK, registrationId), mCallbackId);
	}

	public void registerFail() {
		error(new PluginResult(Status.ERROR), mCallbackId);
	}

	public void unregisterSuccess() {
		success(new PluginResult(Status.OK), mCallbackId);
	}

	public void unregisterFail() {
		error(new PluginResult(Status.ERROR), mCallbackId);
	}
}
