/*
 * Stand-in for PhoneGap's plugin base class (com.phonegap 1.x), which no package registry serves.
 * Written from its callers in this app.
 */
package com.phonegap.api;

import android.content.Intent;

import com.phonegap.DroidGap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Plugin
{
    public DroidGap ctx;

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    public void success(PluginResult result, String callbackId)
    {
        sendJavascript("PhoneGap.callbackSuccess(" + JSONObject.quote(callbackId) + "," + result.getJSONString() + ");");
    }

    public void error(PluginResult result, String callbackId)
    {
        sendJavascript("PhoneGap.callbackError(" + JSONObject.quote(callbackId) + "," + result.getJSONString() + ");");
    }

    public void sendJavascript(String statement)
    {
        ctx.sendJavascript(statement);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    public void onDestroy()
    {
    }
}
