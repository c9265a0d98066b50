/*
 * Stand-in for PhoneGap's DroidGap (com.phonegap 1.x), which no package registry serves. It is
 * written from its callers in this app: the activity that holds the page's web view and the
 * native plugins the page calls through the bridge.
 */
package com.phonegap;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DroidGap extends Activity
{
    protected LinearLayout root;
    protected WebView appView;

    private final Map<String, String> mServices = new HashMap<String, String>();
    private final Map<String, Plugin> mPlugins = new HashMap<String, Plugin>();
    private final LinkedList<String> mStatements = new LinkedList<String>();
    private Plugin mActivityResultPlugin;

    public void loadUrl(String url)
    {
        if (appView == null)
        {
            appView = new WebView(this);
            appView.getSettings().setJavaScriptEnabled(true);
            root.addView(appView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            appView.addJavascriptInterface(this, "PhoneGap");
        }
        appView.loadUrl(url);
    }

    public void addService(String service, String className)
    {
        mServices.put(service, className);
    }

    /**
     * The bridge call of the page: runs the action of the service's plugin and answers the
     * result's JSON, empty when the plugin gives no result.
     */
    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String jsonArgs) throws JSONException
    {
        Plugin plugin = mPlugins.get(service);
        if (plugin == null)
        {
            try
            {
                plugin = (Plugin) Class.forName(mServices.get(service)).newInstance();
            }
            catch (Exception e)
            {
                return new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION).getJSONString();
            }
            plugin.ctx = this;
            mPlugins.put(service, plugin);
        }
        PluginResult result = plugin.execute(action, new JSONArray(jsonArgs), callbackId);
        return result == null ? "" : result.getJSONString();
    }

    /**
     * The bridge's second call: the next statement queued for the page, or null when none is.
     */
    @JavascriptInterface
    public synchronized String nextJavascript()
    {
        return mStatements.poll();
    }

    public synchronized void sendJavascript(String statement)
    {
        mStatements.add(statement);
    }

    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode)
    {
        mActivityResultPlugin = plugin;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (mActivityResultPlugin != null)
        {
            mActivityResultPlugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        for (Plugin plugin : mPlugins.values())
        {
            plugin.onDestroy();
        }
    }
}
