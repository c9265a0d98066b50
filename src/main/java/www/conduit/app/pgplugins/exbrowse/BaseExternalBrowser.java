/*
 * An abstract activity that shows a web page in a WebView and reports what happens to it to the
 * ExternalBrowser singleton. A subclass calls init, which reads the URL, title and spinner text
 * from the launching intent, registers this activity with the singleton and starts loading. Every
 * page start is passed to the singleton's onURLLoad, and the spinner stays up until the WebView
 * draws its first picture. When the activity finishes, onPause reports the closing and says
 * whether the page closed its own window; onDestroy then unregisters the activity.
 */
package www.conduit.app.pgplugins.exbrowse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.PictureListener;
import android.webkit.WebViewClient;

import www.conduit.app.R;
import www.conduit.app.pgplugins.ExternalBrowser;

//The ExternalBrowser base class
public abstract class BaseExternalBrowser extends Activity {
	/**
	 * Passed to onLinkClosed only when the page closed its own window; otherwise null is passed.
	 */
	private static final String WINDOW_CLOSE_STR = "window_close";
	/**
	 * Set only by EBWebChromeClient.onCloseWindow and read in onPause once the activity is
	 * finishing.
	 */
	private boolean m_isWindowClose = false;
    private WebView m_webView;
    /**
     * Shown by init and set back to null by the first onNewPicture call, so a later dismiss is
     * skipped.
     */
    private ProgressDialog m_activityIndicator; 

    //Callback that sets the new rectangle of the browser
    public abstract void setRectangle(Rect rect);
    
    //handles the loaded url
    private class EBWebViewClient extends WebViewClient {
    	/**
    	 * Each started page load is forwarded to the singleton; if no ExternalBrowser instance
    	 * exists, the URL is dropped.
    	 */
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		ExternalBrowser exBrowser = ExternalBrowser.getInstance();
    		if (null != exBrowser) {
    			exBrowser.onURLLoad(url);
    		}
    	}
	}

    /**
     * Only the first picture dismisses the spinner, because the field is nulled right after.
     */
    private class EBPictureListener implements PictureListener {

    	@Override	
    	public void onNewPicture(WebView view, Picture picture) {
    		//dismiss the spinning dialog, after first picture drawn
    		if (null != m_activityIndicator) {
    			m_activityIndicator.dismiss();
    			m_activityIndicator = null;
    		}
    	}
    }
   
    //handles the window close call
    private class EBWebChromeClient extends WebChromeClient {
    	/**
    	 * The flag tells onPause to report WINDOW_CLOSE_STR instead of null for this closing.
    	 */
    	public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            BaseExternalBrowser.this.finish();
            m_isWindowClose = true;
    	}
    }    

    //Base init method, here regular webview creates and initialized
	protected void init() {
            // The fourth argument makes the spinner indeterminate and the fifth lets the user
            // cancel it.
            m_activityIndicator = ProgressDialog.show(this, "", getIntent().getStringExtra("activityText"), true, true);

    	// Gives the singleton a reference to this activity until onDestroy clears it.
    	ExternalBrowser.getInstance().setExternalBrowserActivity(this);
    	// The result code is set before the layout loads, so the caller gets it even when init
    	// returns early.
    	setResult(RESULT_FIRST_USER);
        // If the layout cannot be set, init returns before any page loads, but the result code set
        // above still stands.
        try {
        	setContentView(R.layout.external_browser);
        } catch (Exception ex) {
        	return;
        }

        Intent in = getIntent();
        String url = in.getStringExtra("url");
        setTitle(in.getStringExtra("title"));
        
        try {
        	m_webView = (WebView) findViewById(R.id.webview_ext_browser);
        } catch (Exception ex) {
        	return;
        }
        // All three handlers are attached before loadUrl, so the first page start and the first
        // picture are not missed.
        m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        m_webView.setWebViewClient(new EBWebViewClient());
        m_webView.setWebChromeClient(new EBWebChromeClient());
        m_webView.setPictureListener(new EBPictureListener());

        WebSettings webSettings = m_webView.getSettings();
        // A page's window.close() call needs JavaScript, and that call is what reaches
        // onCloseWindow.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        
        m_webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	
        // isFinishing separates a real close from the activity only going to the background, so
        // the singleton hears of the closing once.
        if (isFinishing()) {
        	ExternalBrowser.getInstance().onLinkClosed(m_isWindowClose ? WINDOW_CLOSE_STR : null, false);
        }    	
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

        // Cleared so the singleton does not keep a reference to a destroyed activity.
        ExternalBrowser.getInstance().setExternalBrowserActivity(null);
        // Covers a spinner still showing because no picture was drawn before destruction.
        if (null != m_activityIndicator) {
        	m_activityIndicator.dismiss();
        }
    }       
}
