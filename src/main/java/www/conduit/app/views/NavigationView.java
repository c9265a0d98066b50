/*
 * Base for the app's navigation menus. init turns each page in the app data into an item holding
 * its position, icon, label and, for the call-us and mail-us pages, a ready dial or send intent.
 * Selecting an item with an intent launches that activity and logs when none can handle it. Any
 * other item is sent to the JavaScript side through the plugin callback with its page index, and
 * the callback is kept open for later selections.
 */
package www.conduit.app.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.phonegap.api.PluginResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.AppData;
import www.conduit.app.pgplugins.AppManager;

public abstract class NavigationView {
    
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    
    private static final String CALL_US_PAGE = "callUs";
    private static final String EMAIL_US_PAGE = "mailUs";
    
    protected View mView;
    protected LayoutInflater mInflater;
    protected boolean mAppIsRtl;
    protected List<NavigationItem> mItems;
    protected String mCallbackId;
    protected AppData.AppColors mAppColors;

    public NavigationView(View navigationView) {
        mView = navigationView;
        mInflater = LayoutInflater.from(mView.getContext());
    }

    /**
     * Rebuilds the item list on each call; item indexes match page order.
     */
    public void init(AppData appData, String callbackId) {
        mCallbackId = callbackId;
        mAppColors = appData.getColors();
        mAppIsRtl = appData.isRtl();
        mItems = new ArrayList<NavigationView.NavigationItem>();
        AppData.PageData[] allPages = appData.getPages();
        for (int i = 0; i < allPages.length; i++) {
            Intent intent = getNavigationIntent(allPages[i]);
            mItems.add(new NavigationItem(i, intent, allPages[i].getIconUrl(), allPages[i].getLabel()));
        }
    }
    

    public int getHeight() {
        return mView.getHeight();
    }

    /**
     * Returns null for any other page url, so that selection goes to JavaScript. A missing or null
     * phone or email becomes empty, e.g. a dial intent for "tel:" with no number. A JSON error
     * leaves the intent null, which sends that page to JavaScript as well.
     */
    protected Intent getNavigationIntent(AppData.PageData pData) {
        Intent intent = null;
        JSONObject item = pData.getItem();
        try {

            if (pData.getUrl().equals(CALL_US_PAGE)) {
                String phone = "";
                if (item != null && !item.isNull(PHONE)) {
                    phone = item.getString(PHONE);
                } 
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            }

            else if (pData.getUrl().equals(EMAIL_US_PAGE)) { 
                String email = "";
                if (item != null && !item.isNull(EMAIL)) {
                    email = item.getString(EMAIL);
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
                intent.setType("text/plain");
            }
        }  catch (JSONException e) {}
        return intent;
    }
    
    protected void onItemSelected(NavigationItem navItem) {
        Intent intent = navItem.getIntent();
        if (intent != null) {
            try {
                mView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("NavigationView", "No activity for " + intent);
            }
        } else {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, navItem.getIndex());
            // Keeping the callback lets the same callbackId receive every later selection.
            pluginResult.setKeepCallback(true);
            AppManager.getInstance().success(pluginResult, mCallbackId);
        }
    }
    
    public void setVisible(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public abstract boolean isRefreshRequired();
    
    public boolean isVisible() {
        return mView.getVisibility() == View.VISIBLE;
    }

    /**
     * The constructor is private, so items are built only by init.
     */
    public class NavigationItem {

        private Intent mIntent;
        private String mIconUrl;
        private String mLabel;
        private int mIndex;

        private NavigationItem(int index, Intent intent, String iconUrl, String label) {
            mIntent = intent;
            mIconUrl = iconUrl;
            mLabel = label;
            mIndex = index;
        }
        
        protected Intent getIntent() {
            return mIntent;
        }
        
        protected String getIconUrl() {
            return mIconUrl;
        }
        
        protected String getLabel() {
            return mLabel;
        }
        
        protected int getIndex() {
            return mIndex;
        }
        
    }
}
