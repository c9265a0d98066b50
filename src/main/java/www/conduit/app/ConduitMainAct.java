package www.conduit.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.phonegap.DroidGap;
import com.phonegap.api.PluginResult;

import org.json.JSONObject;

import www.conduit.app.pgplugins.AppManager;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListener;
import www.conduit.app.views.AudioUIBinder;
import www.conduit.app.views.GridView;
import www.conduit.app.views.HeaderView;
import www.conduit.app.views.ListView;
import www.conduit.app.views.NavigationView;
import www.conduit.app.views.PageTransitionManager;
import www.conduit.app.views.RevuView;
import www.conduit.app.views.TabsView;
import www.conduit.app.views.ViewTransitionManager;

/**
 * The Activity for a conduit application
 */
public class ConduitMainAct extends DroidGap
{   
	// static member variables
	
    private static final String INDEX_HTML = "file:///android_asset/www/index.html";

    private static final String EXTERNAL_BROWSER_PLUGIN = "ExternalBrowser";
    private static final String EXTERNAL_BROWSER_PLUGIN_CLASS = "www.conduit.app.pgplugins.ExternalBrowser";

    private static final String ORIENTATION_PLUGIN = "ConduitOrientation";
    private static final String ORIENTATION_PLUGIN_CLASS = "www.conduit.app.pgplugins.ConduitOrientation";
    
    private static final String PUSH_NOTIFICATION_PLUGIN = "PushNotification";
    private static final String PUSH_NOTIFICATION_PLUGIN_CLASS = "www.conduit.app.pgplugins.PushNotification";

    private static final String DEVICE_INFO_PLUGIN = "ExDeviceInfo";
    private static final String DEVICE_INFO_PLUGIN_CLASS = "www.conduit.app.pgplugins.DeviceInfoEx";

    private static final String APP_PLUGIN = "ConduitApp";
    private static final String APP_PLUGIN_CLASS = "www.conduit.app.pgplugins.ConduitAppPlugin";
    
    private static final String GESTURES_PLUGIN = "Gestures";
    private static final String GESTURES_PLUGIN_CLASS = "www.conduit.app.pgplugins.Gestures";

    private static final String APP_CREATOR_PLUGIN = "AppManager";
    private static final String APP_CREATOR_PLUGIN_CLASS = "www.conduit.app.pgplugins.AppManager";

    private static final String ADS_PLUGIN = "Ads";
    private static final String ADS_PLUGIN_CLASS = "www.conduit.app.pgplugins.Ads";
    
    private static final String AUDIO_PLUGIN = "ConduitMedia";
    private static final String AUDIO_PLUGIN_CLASS = "www.conduit.app.pgplugins.media.ConduitAudio";
    
    private static final String VIDEO_PLUGIN = "Video";
    private static final String VIDEO_PLUGIN_CLASS = "www.conduit.app.pgplugins.media.Video";
    
    private static final String TOAST_PLUGIN = "ToastMessage";
    private static final String TOAST_PLUGIN_CLASS = "www.conduit.app.pgplugins.ToastMessage";
    
    private static final String IN_APP_PURCHASE_PLUGIN = "InAppPurchase";
    private static final String IN_APP_PURCHASE_PLUGIN_CLASS = "com.zalnovio.app.pgplugins.purchase.InAppPurchase";
    
    private static final String UI_MANAGER_PLUGIN = "UiManager";
    private static final String UI_MANAGER_PLUGIN_CLASS = "www.conduit.app.pgplugins.UiManager";
    
    private static ConduitMainAct s_thisActivity = null;
    
    // member variables
    
    private ConduitApp              mApp;
    private AppData                 mAppData;
    
    private HeaderView              mHeaderView;
    private NavigationView          mNavigationView;
    private RevuView                mRevuView;
    private ViewTransitionManager   mViewTransition;
    
    private FrameLayout             mAdContainer;
    private View                    mApplicationView;
    
    private ExternalBrowserListener mExBrowserListener;
    private PageTransitionManager   mPageTransition;
    
    private String                  mRefreshCallbackId;
    private CharSequence            mRefreshTitle;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The static reference is set before super.onCreate so that static helpers such as
    	// setRequestedOrientationStat can reach this activity as early as possible.
    	s_thisActivity = this;
        super.onCreate(savedInstanceState);
        
        // set content view
        setContentView(R.layout.main);
        
        // root is the container the DroidGap base class uses for the web view, so it must be set
        // before loadUrl.
        root = (LinearLayout) findViewById(R.id.webRoot);
        
        // load the index page
        super.loadUrl(INDEX_HTML);
        
        // set the scroll bar style and make the background transparent.
        appView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        appView.setBackgroundColor(Color.TRANSPARENT);
        appView.setVerticalScrollBarEnabled(true);

        // Add plugins 
        super.addService(DEVICE_INFO_PLUGIN, DEVICE_INFO_PLUGIN_CLASS);
        super.addService(APP_PLUGIN, APP_PLUGIN_CLASS);
        super.addService(GESTURES_PLUGIN, GESTURES_PLUGIN_CLASS);
        super.addService(PUSH_NOTIFICATION_PLUGIN, PUSH_NOTIFICATION_PLUGIN_CLASS);
        super.addService(EXTERNAL_BROWSER_PLUGIN, EXTERNAL_BROWSER_PLUGIN_CLASS);
        super.addService(ORIENTATION_PLUGIN, ORIENTATION_PLUGIN_CLASS);
        super.addService(APP_CREATOR_PLUGIN, APP_CREATOR_PLUGIN_CLASS);
        super.addService(ADS_PLUGIN, ADS_PLUGIN_CLASS);
        super.addService(AUDIO_PLUGIN, AUDIO_PLUGIN_CLASS);
        super.addService(VIDEO_PLUGIN, VIDEO_PLUGIN_CLASS);
        super.addService(TOAST_PLUGIN, TOAST_PLUGIN_CLASS);
        super.addService(IN_APP_PURCHASE_PLUGIN, IN_APP_PURCHASE_PLUGIN_CLASS);
        super.addService(UI_MANAGER_PLUGIN, UI_MANAGER_PLUGIN_CLASS);
        
        mApp = (ConduitApp) getApplication();
        
        mHeaderView = new HeaderView((LinearLayout) findViewById(R.id.headerLayout));
        mViewTransition = new ViewTransitionManager((ViewAnimator) findViewById(R.id.view_animator));
        mPageTransition = new PageTransitionManager((ViewAnimator) findViewById(R.id.web_animator));
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// notify the external browser listener that the link was closed
    	if (mExBrowserListener != null)
		{
    		// onResume also runs when returning from an external browser, so the listener is told
    		// the link was closed; it stays registered and is called on every later resume.
    		mExBrowserListener.onLinkClosed(null, true);
		}
    }
    
    public void setExternalBrowserListener(ExternalBrowserListener listener)
    {
    	mExBrowserListener = listener;
    }
    
    public static void closeApp()
    {
    	if (s_thisActivity != null)
    	{
    		s_thisActivity.finish();
    	}
    	// Clearing the reference after finish makes a second closeApp call do nothing.
    	s_thisActivity = null;
    }
    
    public static void setRequestedOrientationStat(int screenOrientation)
    {
    	// This dereferences s_thisActivity without a check, so it must only be called between
    	// onCreate and onDestroy or closeApp.
    	s_thisActivity.setRequestedOrientation(screenOrientation);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Clearing the static reference here keeps the destroyed activity from being reached
    	// through closeApp or setRequestedOrientationStat.
    	s_thisActivity = null;
    }
    
    /**
     * Show application from json model
     * 
     * @param jsonModel  Application json model
     */
    public void showApplication(JSONObject jsonModel)
    {
    	mAppData = new AppData(jsonModel);
    	mApp.setAppData(mAppData);

    	boolean animate = true;
    	// Defaults to 2, the page view, which the tab layouts use as their first push; list and
    	// grid push their own wrapper instead.
    	int navigationWrapperIndex = 2;
        int navType = mAppData.getNavType();
        
        // stop visibility of the already running navigation view (e.g. top tabs)
        if (mNavigationView != null)
        {
        	mNavigationView.setVisible(false);
        }
        
        // Any other navType leaves mNavigationView and mAdContainer unchanged, or null on the
        // first call.
        switch (navType)
        {
        case AppData.NAV_TAB: // bottom tabs
        	mNavigationView = new TabsView(findViewById(R.id.bottom_tabs));
        	mAdContainer = (FrameLayout) findViewById(R.id.bottom_tabs_ad_container);
        	
        	// do not animate
        	animate = false;
        	break;
        case AppData.NAV_TOP_TAB: // top tabs
        	mNavigationView = new TabsView(findViewById(R.id.top_tabs));
        	// Top tabs use the shared ad container; only bottom tabs get their own, below the
        	// tabs.
        	mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
        	
        	// do not animate
        	animate = false;
        	break;
        case AppData.NAV_LIST:
        	mNavigationView = new ListView(findViewById(R.id.list_layout));
        	mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
        	navigationWrapperIndex = 0;
        	break;
        case AppData.NAV_GRID:
        	mNavigationView = new GridView(findViewById(R.id.grid_layout));
        	mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
        	navigationWrapperIndex = 1;
        	break;
        }
        
        // The background depends on mAppData, so it is drawn after the model is stored above.
        setBackground();
        
        // prepare the application layer
        mApplicationView = findViewById(R.id.application);
        mApplicationView.setVisibility(View.VISIBLE);
        
        // render the navigation view
        mNavigationView.setVisible(true);
        
        // do initial push
        mViewTransition.transitionPush(navigationWrapperIndex, animate, mAppData.isRtl());
        
        // attach the audio UI
        AudioUIBinder.getInstance().attachUI(this);
    }
    
    /**
     * Notify view transition manager that the page is ready to be shown.
     */
    public void onPageReady()
    {
    	// Index 2 is the page view in the view animator; index 0 is the list wrapper and index 1
    	// the grid wrapper, as set in showApplication.
    	if (mViewTransition.getTopViewIndex() != 2)
    	{
    		// if the page view is not on top yet, show it in animated transition 
    		mViewTransition.transitionPush(2, true, mAppData.isRtl());
    	}
    }
    
    /**
     * Render the header of the application view
     */
    public void renderHeader()
    {
    	mHeaderView.init(mAppData);
    }
    
    /**
     * Render the navigation portion of the application view
     */
    public void renderNavigation(String callbackId)
    {
    	mNavigationView.init(mAppData, callbackId);
    }
    
    /**
     * @return    the navigation view instance
     */
    public NavigationView getNavigationView()
    {
    	return mNavigationView;
    }
    
    /**
     * Set application background
     */
    private void setBackground()
    {
    	ImageView bgView = (ImageView) findViewById(R.id.background_img);
    	
    	ImageDownloader.getInstance().download(mAppData.getBgImgUrl(), bgView, ImageDownloader.NO_PLACEMENT);
    	
    	View colorLayout = findViewById(R.id.background_color);
    	colorLayout.setBackgroundDrawable(mAppData.getColors().getAppBGColor().getDrawable());
    }    
    
    /**
	 * Override key down pressed, we need to use it to know when the user presses the back button.
	 * 
	 * @param        int keyCode, the key code of the button pressed
	 * @return       boolean, true if the event was handled.
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// check for back button
		boolean res = true;
		switch (keyCode)
		{
		// Back on the page view is handed to JS, which decides how to go back; on any other view
		// it pops a view, shows revu or closes the app.
		case KeyEvent.KEYCODE_BACK:
			// check top view
			if (mViewTransition.getTopViewIndex() == 2)
			{
				// let the JS handle the back press
				sendJavascript("navigator.appManager.backButtonPressed();");
			}
			else
			{
				// pop the view or close the application
				onApplicationDone();
			}
			break;
		default:
			// pass the rest to the OS
			res = super.onKeyDown(keyCode, event);
		}
		
		return res;
	}
    
    /**
     * Top tabs sit under the header, so their height counts toward the header; for example a 50px
     * header plus 40px tabs gives 90.
     */
    private int getHeaderHeight()
    {
    	int headerHeight = findViewById(R.id.headerLayout).getHeight();
    	
    	// top tabs
    	if (mAppData.getNavType() == AppData.NAV_TOP_TAB)
    	{
    		headerHeight += mNavigationView.getHeight(); 
    	}
    	
    	return headerHeight;
    }
    
    /**
     * Bottom tabs sit above the bottom edge with the ad, so their height counts toward the footer;
     * for example a 50px ad plus 40px tabs gives 90.
     */
    private int getFooterHeight()
    {
    	int footerHeight = mAdContainer.getHeight();
    	
    	// bottom tabs
    	if (mAppData.getNavType() == AppData.NAV_TAB)
    	{
    		footerHeight += mNavigationView.getHeight();
    	}
    	
    	return footerHeight;
    }
        
    /**
     * Show the revu screen
     * 
     * @param callbackId  id of the JS callback
     */
    public void showRevu(String callbackId)
    {
    	findViewById(R.id.revu_layout).setVisibility(View.VISIBLE);
    	
    	// RevuView is built once and reused; later calls only update its callback id.
    	if (mRevuView == null)
    	{
    		mRevuView = new RevuView(findViewById(R.id.revu_layout));
    	}
    	
    	mRevuView.setCallbackId(callbackId);
    	mRevuView.show(); 
    }
    
    /**
     * Hide the revu view
     */
    public void hideRevu()
    {
    	// Only valid after showRevu has created mRevuView.
    	mRevuView.hide();
    }
    
    public HeaderView getHeaderView()
    {
    	return mHeaderView;
    }
    
    /**
     * Get the ad view from the container and render it accordingly
     */
    private void prepareAdView()
    {
    	mAdContainer.setVisibility(View.VISIBLE);
    	mAdContainer.setBackgroundDrawable(mAppData.getColors().getAdBGColor().getDrawable());
    	
    	// The listener is set again on every ad shown; the new one replaces the old, so only one
    	// click notice goes to JS.
    	mAdContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
				// notify JS that the ad was clicked
				sendJavascript("AdsAndroidPlugin.adClicked();");
			}
		});
    }
    
    /**
     * Show image ad
     * 
     * @param imageUrl   the image url
     */
    public void showImageAd(String imageUrl)
    {
    	prepareAdView();
    	
    	ImageView imageView = (ImageView)mAdContainer.findViewById(R.id.imageAd);
    	ImageDownloader.getInstance().download(imageUrl, imageView, ImageDownloader.NO_PLACEMENT);
    	imageView.setVisibility(View.VISIBLE);
    	
    	// hide text ad layout
    	mAdContainer.findViewById(R.id.textAdLayout).setVisibility(View.GONE);
    }
    
    /**
     * Show text ad
     * 
     * @param textAd    the ad text
     */
    public void showTextAd(String textAd)
    {
    	prepareAdView();
    	
    	// hide the image
    	mAdContainer.findViewById(R.id.imageAd).setVisibility(View.GONE);
    	
    	LinearLayout textAdLayout = (LinearLayout)mAdContainer.findViewById(R.id.textAdLayout);
    	TextView textView = (TextView)textAdLayout.findViewById(R.id.textAdText);
    	
    	textView.setText(textAd);
    	
    	textAdLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handle application done: pop the top view, or if there is nothing to pop,
     * show the revu screen or close the application.
     */
    public void onApplicationDone()
    {
		// transitionPop returns false when there is nothing left to pop, and only then is revu or
		// closing considered.
		if (mViewTransition.transitionPop() == false)
		{
			// mRevuView is created only in showRevu, so this branch needs showRevu to have run
			// once before when isRevu is true.
			if (mAppData != null && mAppData.isRevu() && !mRevuView.isShowing())
			{
				// remove application view
				mApplicationView.setVisibility(View.GONE);
				// The experience is reset before revu is shown, so a later showApplication starts
				// over from a fresh model.
				AppManager.getInstance().resetExperience();
				mRevuView.show();
			}
			else
			{
				closeApp();
			}
		}
    }
    
    /**
     * Call this method just before elements are added to page. Shows a screenshot
     * of the page, given the header and footer heights.
     */
    public void prepareTransition()
    {
    	// The screenshot covers the page area between header and footer, so it must be taken after
    	// showApplication has set mAdContainer and mNavigationView.
    	mPageTransition.showScreenshot(getHeaderHeight(), getFooterHeight());
    }
    
    /**
     * Starts the actual transition from screenshot to webview.
     * 
     * @param goBack  whether the transition goes back.
     */
    public void doTransition(boolean goBack)
    {
    	mPageTransition.showWeb(goBack);
    }
    
    public void setRefreshButtonParams(String callbackId, CharSequence title)
    {
    	mRefreshTitle = title;
    	mRefreshCallbackId = callbackId;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// The menu is rebuilt each time it opens, so the refresh item appears only while a
    	// callback is set and the navigation view asks for a refresh.
    	menu.clear();
    	boolean res = true;
    	
    	if (mRefreshCallbackId != null && mNavigationView.isRefreshRequired())
    	{
    	    MenuInflater inflater = getMenuInflater();
    	    inflater.inflate(R.menu.refresh_menu, menu);

    	    // refresh_menu is expected to hold the refresh item at index 0.
    	    menu.getItem(0).setTitle(mRefreshTitle).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                	PluginResult pr = new PluginResult(PluginResult.Status.OK);
                	// The callback is kept alive so the same JS callback id can be called on every
                	// refresh tap.
                	pr.setKeepCallback(true);
                	AppManager.getInstance().success(pr, mRefreshCallbackId);
                	
                	return true;
				}   
            }); 
    	}
    	else
    	{
    		res = super.onPrepareOptionsMenu(menu);
    	}
    	
    	return res;
    }
}
