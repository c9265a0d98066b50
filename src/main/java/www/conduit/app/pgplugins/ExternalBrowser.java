/*
 * Opens links that the page's script requests and reports their closing back to the page. openLink
 * sends YouTube URLs and useExternalBrowser requests to ACTION_VIEW intents, and all other URLs to
 * a modal or full-screen in-app browser activity. setExternalBrowserActivity stores that browser,
 * which closeLink and setRect then act on. URL changes and closing are reported to the page
 * through sendJavascript. m_externalBrowserAct and m_isModal persist between calls, and openLink
 * refuses while a browser is stored.
 */
package www.conduit.app.pgplugins;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;
import android.view.Surface;
import android.webkit.CookieManager;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.pgplugins.exbrowse.BaseExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListener;
import www.conduit.app.pgplugins.exbrowse.FullScrExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ModalExternalBrowser;

public class ExternalBrowser extends Plugin implements ExternalBrowserListener {

	private static final String SET_RECT = "setRect";
	private static final String CLOSE_LINK = "closeLink";
	private static final String OPEN_LINK = "openLink";
	/**
	 * These request codes go to startActivityForResult. onActivityResult treats codes 2 and 3 as a
	 * closed link and ignores code 1.
	 */
	private static final int ACTIVITY_START_REQUEST_CODE = 1;
	private static final int YOUTUBE_ACTIVITY_REQUEST_CODE = 2;
	private static final int EXTERNAL_BROWSER_REQUEST_CODE = 3;

	private static final String YOUTUBE_PREFIX = "http://www.youtube.com";

	/**
	 * These are the layout dimensions that the script's rectangles are measured in; parseRectangle
	 * scales from them.
	 */
	private static final int SCR_WIDTH = 320;
	private static final int SCR_HEIGHT = 480;

	private static ExternalBrowser s_instance;

	/**
	 * Set through setExternalBrowserActivity and cleared in onLinkClosed. openLink refuses while
	 * it is set, and closeLink and setRect require it.
	 */
	private BaseExternalBrowser m_externalBrowserAct = null;

	/**
	 * Set from "isModal" on each openLink call; setRect works only when the stored browser was
	 * opened as modal.
	 */
	private boolean m_isModal = false;

	public ExternalBrowser() {
		s_instance = this;
	}

	public static ExternalBrowser getInstance() {
		return s_instance;
	}

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		try {
			if (action.equals(OPEN_LINK)) {
				return openLink(data.getJSONObject(0));
			} else if (action.equals(CLOSE_LINK)) {
				return closeLink();
			} else if (action.equals(SET_RECT)) {
				return setRect(data.getJSONObject(0));
			}

		} catch (JSONException e) {
		}

		// Also reached for unknown actions. Only JSONException is caught, so other exceptions
		// propagate out of execute.
		return new PluginResult(Status.ERROR);
	}
	
	/**
	 * Scales a rectangle from a 320x480 page layout to real screen pixels; the landscape rotations
	 * swap to 480x320. For example, on a 480-pixel-wide screen left 100 becomes 150.
	 * Returns null on null input or a missing field.
	 */
	private Rect parseRectangle(JSONObject rect)
	{
		Rect toReturn = null;
		
		if (rect != null)
		{
			try
			{
				Display display = ctx.getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();

				int htmlScreenWidth = SCR_WIDTH;
				int htmlScreenHeight = SCR_HEIGHT;
				int rotation = display.getOrientation();
				if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				{
					htmlScreenWidth = SCR_HEIGHT;
					htmlScreenHeight = SCR_WIDTH;
				}

				float scaleX = (float) screenWidth / htmlScreenWidth;
				float scaleY = (float) screenHeight / htmlScreenHeight;
				int left = Math.round(rect.getInt("left") * scaleX);
				int top = Math.round(rect.getInt("top") * scaleY);
				int width = Math.round(rect.getInt("width") * scaleX);
				int height = Math.round(rect.getInt("height") * scaleY);
				

				// Rect takes right and bottom edges, so width and height are added to left and
				// top; for example, left 150 and width 300 give right 450.
				toReturn = new Rect(left, top, left + width, top + height);
			}
			catch(JSONException e){}
			

		}
		
		return toReturn;
	}

	private PluginResult setRect(JSONObject rectObj) {

		PluginResult retVal;

		// Both checks are needed: setRect fails when no browser is stored and when the stored one
		// was opened full-screen.
		if ((m_externalBrowserAct == null) || (!m_isModal)) {
			retVal = new PluginResult(Status.ERROR, "Illegal state");
		} else {

			Rect  rect = parseRectangle(rectObj);
			
			if (rect == null)
			{
				retVal = new PluginResult(Status.ERROR, "Illegal arguments");				
			}
			else
			{
				m_externalBrowserAct.setRectangle(rect);
				retVal = new PluginResult(Status.OK);
			}
		}

		return retVal;
	}

	private PluginResult closeLink() {
		PluginResult retVal;
		if (m_externalBrowserAct == null) {
			retVal = new PluginResult(Status.ERROR, "Link not open");
		} else {
			// The reference is not cleared here; it becomes null only when onLinkClosed runs.
			m_externalBrowserAct.finish();
			retVal = new PluginResult(Status.OK);
		}
		return retVal;
	}

	private PluginResult openLink(JSONObject args) {
		PluginResult retVal;
		if (m_externalBrowserAct != null) {
			retVal = new PluginResult(Status.ERROR, "Link already open");
		} else {
			// Reset first so that a YouTube link, an external link or a failed request never keeps
			// the previous modal flag.
			m_isModal = false;
			String sUrl, sActivityText, sTitle;
			Rect rect = null;
			try {
				sUrl = args.getString("url");
				
				// Opening exactly this URL removes all web view cookies before the link is
				// handled.
				if (sUrl.equals("http://social.example/Logout.aspx")) 
				{
					// Clear cookies
					CookieManager cm = CookieManager.getInstance();
					cm.removeAllCookie();
				}
				
				// Prefix match only. Registering as the activity's listener lets the main activity
				// report the link's closing back through this plugin.
				if (sUrl.startsWith(YOUTUBE_PREFIX)) {
					// call an activity (just a plain intent) that will handle
					// the youtube url
					Intent videoIntent = new Intent(Intent.ACTION_VIEW);
					videoIntent.setData(Uri.parse(sUrl));
					ctx.startActivityForResult(this, videoIntent, YOUTUBE_ACTIVITY_REQUEST_CODE);
					((ConduitMainAct)ctx).setExternalBrowserListener(this);
					retVal = new PluginResult(Status.OK);
					return retVal;
				}

				// optBoolean yields false when the key is absent, so such URLs go to the in-app
				// browser.
				boolean isExternal = args.optBoolean("useExternalBrowser");

				if (isExternal) {
					Intent newIntent = new Intent(Intent.ACTION_VIEW);
					newIntent.setData(Uri.parse(sUrl));
					ctx.startActivityForResult(this, newIntent, EXTERNAL_BROWSER_REQUEST_CODE);
					retVal = new PluginResult(Status.OK);
					return retVal;
				}
				// optString yields an empty string when the key is absent, so the title and
				// activityText extras are never null.
				sActivityText = args.optString("activityText");
				sTitle = args.optString("title");
				m_isModal = args.optBoolean("isModal");
				if (m_isModal) {
					// Only a modal browser gets a rectangle. A missing or malformed one leaves
					// rect null, and the activity starts without the "rectangle" extra.
					rect = parseRectangle(args.optJSONObject("rect"));
				}
			} catch (JSONException e) {
				retVal = new PluginResult(Status.ERROR);
				return retVal;
			}

			Intent intent = new Intent();

			if (m_isModal) {
				intent.setClass(ctx, ModalExternalBrowser.class);
				if (rect != null) {
					intent.putExtra("rectangle", rect);
				}
			} else {
				intent.setClass(ctx, FullScrExternalBrowser.class);
			}

			intent.putExtra("url", sUrl);
			intent.putExtra("title", sTitle);
			intent.putExtra("activityText", sActivityText);

			// OK is returned once the activity has started; its closing is reported later through
			// onLinkClosed.
			ctx.startActivityForResult(this, intent, ACTIVITY_START_REQUEST_CODE);
			retVal = new PluginResult(Status.OK);
		}
		return retVal;
	}

	@Override
	public void onURLLoad(String sNewUrl) {
		// Quote the URL as a JS string literal so it cannot break out of the call
		String js = "navigator.webBrowser.__onURLChangedEvent(" + JSONObject.quote(sNewUrl)
				+ ");";
		sendJavascript(js);
	}

	public void setExternalBrowserActivity(BaseExternalBrowser externalBrowser) {
		m_externalBrowserAct = externalBrowser;
	}

	@Override
	public void onLinkClosed(String param, boolean openedExternalActivity) {
		// Returns early when no browser is stored and the call does not come from an external
		// activity, so a repeated close notice for the same in-app browser sends nothing to the
		// page.
		if ((!openedExternalActivity) && (m_externalBrowserAct == null)) {
			return;
		}

		m_externalBrowserAct = null;
		((ConduitMainAct)ctx).setExternalBrowserListener(null);
		// Returns from YouTube and the external browser pass null as param.
		sendJavascript("navigator.webBrowser.__onLinkClosed('" + param + "');");
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		if (request == YOUTUBE_ACTIVITY_REQUEST_CODE || request == EXTERNAL_BROWSER_REQUEST_CODE) {
			onLinkClosed(null, true);
		}
	}

}
