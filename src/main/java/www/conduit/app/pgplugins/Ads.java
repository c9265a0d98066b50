/*
 * Passes ad requests from the page's script to the main activity. execute handles only
 * "displayAd": it reads the first argument's displayType and, for text or image ads, posts the
 * matching activity call to the UI thread. Type 0 returns OK and shows nothing.
 */
package www.conduit.app.pgplugins;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;

public class Ads extends Plugin {

	
	/**
	 * These are the "displayType" values; any other number still returns OK but shows no ad.
	 */
	private static final int DISPLAY_TYPE_NONE = 0;
	private static final int DISPLAY_TYPE_TEXT = 1;
	private static final int DISPLAY_TYPE_IMG = 2;

	private static final String TEXT_ATTR = "text";
	private static final String IMAGE_URL_ATTR = "imageUrl";


	private static final String DISPLAY_AD = "displayAd";
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId)
	{
		try
		{
			if (action.equals(DISPLAY_AD))
			{
				// Only the first array element is read, and a missing or non-object element throws
				// and falls through to ERROR.
				return displayAd(data.getJSONObject(0), callbackId);
			}
		}
		catch (Exception e)
	    {
	    }

	    return new PluginResult(Status.ERROR);
	}

	private PluginResult displayAd(final JSONObject adInfo, String callbackId)
	{
	    try
		{
		    // getInt throws when the field is absent or not numeric, and the outer catch turns
		    // that into ERROR.
		    final int adType = adInfo.getInt("displayType");
		    
		    if (adType == DISPLAY_TYPE_NONE)
		    {
		    	return new PluginResult(Status.OK);
		    }

		    // The runnable is posted, so OK is returned before the ad is shown. Failures inside
		    // the runnable are only printed and never reach the script.
		    ctx.runOnUiThread(new Runnable()
		    {
				
				@Override
				public void run() {
					try
					{
					
						if (adType == DISPLAY_TYPE_TEXT)
						{
							// A null or absent text value skips the call without reporting
							// anything.
							if (!adInfo.isNull(TEXT_ATTR))
							{
								((ConduitMainAct)ctx).showTextAd(adInfo.getString(TEXT_ATTR));
							}
						}
						else if (adType == DISPLAY_TYPE_IMG)
						{
							if (!adInfo.isNull(IMAGE_URL_ATTR))
							{
								((ConduitMainAct)ctx).showImageAd(adInfo.getString(IMAGE_URL_ATTR));
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			});
		}
	    catch (Exception e)
    	{
	    	return new PluginResult(Status.ERROR);
    	}
	    
		return new PluginResult(Status.OK);
	}
}
