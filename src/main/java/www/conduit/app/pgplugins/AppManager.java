/*
 * Maps script action strings onto UI operations of the main activity: the header info bar and its
 * buttons, the navigation bar, the experience panel, page transitions, the refresh button and
 * building the application. Most actions post a runnable to the UI thread and return NO_RESULT
 * with the callback kept open, and the runnable later answers through success or error on the same
 * callbackId. The two visibility queries answer at once on the calling thread. Any exception while
 * dispatching is logged and returned as ERROR.
 */
package www.conduit.app.pgplugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.views.HeaderView;
import www.conduit.app.views.NavigationView;

public class AppManager extends Plugin
{

	/**
	 * Each constructor call overwrites this, so it holds the most recently built plugin and stays
	 * null until one exists; getDensityDpi depends on it.
	 */
	private static AppManager s_instance;
	private static SharedPreferences sPreferences = null;
	/**
	 * A value of 0 means the density has not been read yet; after the first read it is cached for
	 * the whole process.
	 */
	private static int sScreenDensity = 0;
	
	private static final String ON_APPLICATION_DONE = "onApplicationDone";
	private static final String PREPARE_TRANSITION = "prepareTransition";
	private static final String SHOW_NAV_BAR = "showNavigationBar";
	private static final String HIDE_NAV_BAR = "hideNavigationBar";
	private static final String TOGGLE_NAV_BAR = "toggleNavigationBar";
	private static final String IS_NAV_BAR_VISIBLE = "isNavigationBarVisable";
	private static final String SHOW_INFO_BAR = "showInfoBar";
	private static final String HIDE_INFO_BAR = "hideInfoBar";
	private static final String TOGGLE_INFO_BAR = "toggleInfoBar";
	private static final String IS_INFO_BAR_VISIBLE = "isInfoBarVisable";
	private static final String ADD_INFO_BAR_BUTTON = "addInfoBarButton";
	private static final String CREATE_APP = "createApp";
	private static final String RENDER_NAVIGATION = "renderNavigation";
	private static final String RENDER_HEADER = "renderHeader";
	private static final String SHOW_EXPERIENCE = "showExperience";
	private static final String HIDE_EXPERIENCE = "hideExperience";
	private static final String DO_TRANSITION = "doTransition";
	private static final String ADD_REFRESH_BUTTON = "addRefreshButton";
	private static final String REMOVE_REFRESH_BUTTON = "removeRefreshButton";
	private static final String REMOVE_INFO_BAR_BUTTON = "removeInfoBarButton";
	private static final String REMOVE_ALL_INFO_BAR_BUTTONS = "removeAllInfoBarButtons";

	private static final String PREFS_NAME = "ConduitPreferences";
	private static final String PAGE_READY = "pageReady";
	
	public AppManager()
	{
		s_instance = this;	
	}
	
	public static AppManager getInstance()
	{
		return s_instance;
	}
	
	/**
	 * keepCallback leaves the script's callback registered, so a runnable can deliver the real OK
	 * or ERROR later on the same callbackId.
	 */
	private PluginResult noResult()
	{
		PluginResult toReturn = new PluginResult(PluginResult.Status.NO_RESULT);
		toReturn.setKeepCallback(true);
		
		return toReturn;
	}
	
	private PluginResult resultOk()
	{
		return new PluginResult(PluginResult.Status.OK);
	}
	
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId)
	{
	    try
	    {
		    // Arguments are read by position from data before any UI work. A missing index or a
		    // wrong type throws JSONException, which the catch below turns into ERROR.
		    if (action.equals(CREATE_APP))
			{
				createApp(data.getJSONObject(0), callbackId);
				return noResult();
			}
		    else if (action.equals(ADD_INFO_BAR_BUTTON))
			{
				// Expects [id as int, imgUrl as string, alignRight as boolean], and the callbackId
				// is also handed to the header view.
				addInfoBarButton(data.getInt(0), data.getString(1), data.getBoolean(2), callbackId);
				return noResult();
			}
		    else if (action.equals(REMOVE_INFO_BAR_BUTTON))
			{
		    	removeInfoBarButton(data.getInt(0), callbackId);
				return noResult();
			}
		    else if (action.equals(REMOVE_ALL_INFO_BAR_BUTTONS))
		    {
		    	removeAllInfoBarButtons(callbackId);
		    	return noResult();
		    }
		    else if (action.equals(HIDE_INFO_BAR))
			{
				showInfoBar(callbackId, false);
				return noResult();
			}
			else if (action.equals(SHOW_INFO_BAR))
			{
				showInfoBar(callbackId, true);
				return noResult();
			}
			else if (action.equals(TOGGLE_INFO_BAR))
			{
				toggleInfoBar(callbackId);
				return noResult();
			}
			else if (action.equals(IS_INFO_BAR_VISIBLE))
			{
				// The visibility queries return their answer directly rather than through the kept
				// callback.
				return isInfoBarVisible();
			}
		    else if (action.equals(HIDE_NAV_BAR))
			{
				showNavigationBar(callbackId, false);			
				return noResult();
			}
			else if (action.equals(SHOW_NAV_BAR))
			{
				showNavigationBar(callbackId, true);
				return noResult();
			}
			else if (action.equals(TOGGLE_NAV_BAR))
			{
				toggleNavigationBar(callbackId);
				return noResult();
			}
		    else if (action.equals(IS_NAV_BAR_VISIBLE))
			{
				return isNavigationBarVisible();
			}
		    else if (action.equals(SHOW_EXPERIENCE))
		    {
		    	// showRevu and renderNavigation pass the callbackId to the activity and never call
		    	// success here, so any reply must come from the activity.
		    	showRevu(callbackId);
		    	return noResult();
		    }
		    else if (action.equals(HIDE_EXPERIENCE))
		    {
		    	// hideRevu, renderHeader, pageReady, onApplicationDone and removeRefreshButton
		    	// return OK at once, before their UI work has run.
		    	hideRevu();
		    	return resultOk();
		    }
		    else if (action.equals(RENDER_HEADER))
			{
				renderHeader();
				return resultOk();
			}
		    else if (action.equals(RENDER_NAVIGATION))
			{
				renderNavigation(callbackId);
				return noResult();
			}
		    else if (action.equals(PAGE_READY))
			{			
				pageReady();
				return resultOk();
			}
		    else if (action.equals(ON_APPLICATION_DONE))
			{			
				onApplicationDone();
				return resultOk();
			}
		    else if (action.equals(PREPARE_TRANSITION))
			{			
		    	prepareTransition(callbackId);
				return noResult();
			}					
		    else if (action.equals(DO_TRANSITION))
			{			
				doTransition(data.getBoolean(0));
				return noResult();
			}
		    else if (action.equals(ADD_REFRESH_BUTTON))
			{			
		    	addRefreshButton(callbackId, data.getString(0));
				return noResult();
			}	
		    else if (action.equals(REMOVE_REFRESH_BUTTON))
			{			
		    	removeRefreshButton();
				return resultOk();
			}	
		}
	    catch (Exception e)
	    {
	    	Log.e("ShellApp", "Exception on " + action + ": " + e.toString());
	    }
	    
	    // Reached both after a caught exception and for any action string that none of the
	    // branches above matched.
	    return new PluginResult(PluginResult.Status.ERROR);
	}

	
	/**
	 * Runs on the calling thread, not posted, and passes null for both the callback id and the
	 * message that addRefreshButton supplies.
	 */
	private void removeRefreshButton()
	{
		((ConduitMainAct)ctx).setRefreshButtonParams(null, null);		
	}

	private void addRefreshButton(String callbackId, String message)
	{
		((ConduitMainAct)ctx).setRefreshButtonParams(callbackId, message);
	}

	private void onApplicationDone()
	{
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).onApplicationDone();
			}
		});
	}
	
	private void pageReady()
	{
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).onPageReady();
			}
		});
	}

	private void prepareTransition(final String callback)
	{
		// Captured as a final local so the anonymous runnable can call success on this plugin.
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable()
		{
			public void run()
			{
				((ConduitMainAct)ctx).prepareTransition();
				// OK is sent only after the activity's prepareTransition has returned on the UI
				// thread, so the script can wait for it before requesting doTransition.
				manager.success(new PluginResult(PluginResult.Status.OK), callback);
			}
		});
	}
	
	private void doTransition(final boolean isBack)
	{
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).doTransition(isBack);
			}
		});
	}

	private void toggleNavigationBar(final String callback)
	{
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				NavigationView nav = ((ConduitMainAct)ctx).getNavigationView();
				// Reading and inverting inside the same UI-thread runnable means the flip is based
				// on the state at the moment it runs.
				boolean isVisible = nav.isVisible();
				
				nav.setVisible(!isVisible);
				
				manager.success(new PluginResult(PluginResult.Status.OK), callback);
			}
		});
	}

	private PluginResult isNavigationBarVisible()
	{
		// This is not posted to the UI thread; it reads the view's visibility from whichever
		// thread called execute.
		boolean isVisible = ((ConduitMainAct)ctx).getNavigationView().isVisible();		
		return new PluginResult(PluginResult.Status.OK, isVisible);
	}
	
	private void showNavigationBar(final String callback, final boolean show)
	{
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).getNavigationView().setVisible(show);
				manager.success(new PluginResult(PluginResult.Status.OK), callback);
			}
		});
	}
	
	public void removeAllInfoBarButtons(final String callback)
	{
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable()
		{
			public void run()
			{
				((ConduitMainAct)ctx).getHeaderView().removeAllButtons();
				// A null callback lets Java callers clear the buttons without answering any
				// script; execute always passes a callbackId.
				if (callback != null)
				{
					manager.success(new PluginResult(PluginResult.Status.OK), callback);
				}
			}
		}); 		
	}
	
	private void removeInfoBarButton(final int id, final String callback)
	{
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// A failed removal is swallowed, so the script receives OK even when removeButton
				// threw.
				try
				{
					((ConduitMainAct)ctx).getHeaderView().removeButton(id);
				}
				catch(Exception e){}
				
				manager.success(new PluginResult(PluginResult.Status.OK), callback);
			}
		});
	}
	
	private void addInfoBarButton(final int id, final String imgUrl, final boolean alignRight, final String callback) throws Exception
	{
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				try
				{
					((ConduitMainAct)ctx).getHeaderView().addInfoBarButton(id, imgUrl, alignRight, callback);
					// On success the button id is echoed back to the script, and any exception
					// from the header view becomes ERROR on the same callback.
					manager.success(new PluginResult(PluginResult.Status.OK,id), callback);
				}
				catch (Exception e)
				{
					manager.error(new PluginResult(PluginResult.Status.ERROR), callback);
				}
			}
		});
	}
	
	private PluginResult isInfoBarVisible()
	{
		boolean isVisible = ((ConduitMainAct)ctx).getHeaderView().isVisible();		
		return new PluginResult(PluginResult.Status.OK, isVisible);
	}
	
	private void toggleInfoBar(final String callback)
	{
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				HeaderView header = ((ConduitMainAct)ctx).getHeaderView();
				boolean isVisible = header.isVisible();
				
				((ConduitMainAct)ctx).getHeaderView().setVisible(!isVisible);
				manager.success(new PluginResult(PluginResult.Status.OK), callback);
			}
		});
	}
	
	private void showInfoBar(final String callback, final boolean show)
	{
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).getHeaderView().setVisible(show);
				manager.success(new PluginResult(PluginResult.Status.OK), callback);
			}
		});
	}

	
	private void showRevu(final String callback)
	{
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).showRevu(callback);
			}
		});		
	}
	
	private void hideRevu()
	{
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).hideRevu();
			}
		});		
	}
	

	private void renderHeader()
	{
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).renderHeader();
			}
		});
	}

	private void renderNavigation(final String callback)
	{
		ctx.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				((ConduitMainAct)ctx).renderNavigation(callback);
			}
		});
	}
	
	private void createApp(final JSONObject appDataObj, final String callback) throws JSONException 
	{		
		final AppManager manager = this;
		ctx.runOnUiThread(new Runnable() 
		{

			public void run() 
			{
				((ConduitMainAct)ctx).showApplication(appDataObj);
				manager.success(new PluginResult(PluginResult.Status.OK), callback);
			}
		});
	}

	
	/**
	 * The preferences object is static and made only once, so it is shared by all instances.
	 */
	public SharedPreferences getSharedPreferences()
	{
		// Created lazily on the first call, so ctx must already be set on whichever instance calls
		// first.
		if (sPreferences == null)
		{
			sPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);			
		}
		
		return sPreferences;
	}

	
	public void resetExperience()
	{
		// Calls the page's Experience.reset() in the web view without waiting for a result.
		this.sendJavascript("Experience.reset();");
	}
	
	public static int getDensityDpi()
	{
		if (sScreenDensity == 0)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			// Goes through the static instance, so an AppManager with ctx set must exist before
			// the first call or this throws a NullPointerException.
			getInstance().ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			sScreenDensity = metrics.densityDpi;
		}
		
		return sScreenDensity;
	}
	
}
