/*
 * Plugin entry point handling two actions: init passes the first three string arguments to
 * BillingManager.init, and purchase starts an asynchronous purchase whose result is delivered
 * later through the callback.
 */
package com.zalnovio.app.pgplugins.purchase;

import com.ValnoMex.PayCore.BillingManager;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

public class InAppPurchase extends Plugin {
	private static final String INIT = "init";
	private static final String PURCHASE = "purchase";
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// Actions other than init and purchase fall through and receive this plain OK.
		PluginResult result = new PluginResult(PluginResult.Status.OK);
		try {
			if (action.equals(INIT)) {
				result = init(data.getString(0), data.getString(1), data.getString(2));
			}
			else if (action.equals(PURCHASE)) {
				result = purchase(data.getString(0), callbackId);
			}
		}
		catch (JSONException je) {
			// Raised when a required argument is missing or cannot be read as a string.
			result = new PluginResult(PluginResult.Status.ERROR);
		}
		return result;
	}
	private PluginResult purchase(String itemId, String callbackId) {
		ConduitSinglePurchase singlePurchase = new ConduitSinglePurchase(this, callbackId);
		singlePurchase.purchase(itemId);
		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		// Keeps the callback open so the later success or error sent by ConduitSinglePurchase can
		// still reach it.
		pluginResult.setKeepCallback(true);
		return pluginResult;
	}
	
	private PluginResult init(String spid, String spPassword, String appId) {
		BillingManager.init(ctx, spid, spPassword, appId);
		return new PluginResult(PluginResult.Status.OK);
	}

}
