/*
 * Parses the app's JSON configuration into getters for mode, activity text, header, navigation
 * layout, text direction, background image, colors and pages. The constructor reads keys in a
 * fixed order inside one try block. The first missing or mistyped key stops parsing and leaves
 * every later field at its default. AppColors wraps each color entry in an AppColor and builds
 * state-aware drawables and text colors for tabs, list items and grid buttons. PageData holds one
 * page's folder, id, icon, label and optional item object.
 */
package www.conduit.app;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppData {
    /**
     * Values compared with the layoutType key through getNavType.
     */
    public static final int NAV_TAB  = 0;
    public static final int NAV_TOP_TAB  = 1;
    public static final int NAV_LIST = 2;
    public static final int NAV_GRID = 3;

    /**
     * Values of the header's type key; they decide which header fields are read.
     */
    public static final int HEADER_TYPE_TEXT = 0;
    public static final int HEADER_TYPE_IMAGE = 1;
    public static final int HEADER_TYPE_TEXT_IMAGE = 2;
    
    /**
     * The app mode that isRevu checks for.
     */
    private static final int EXPERIENCE_MODE = 1;

    private static final String KEY_BACKGROUND_IMAGE_URL = "background_image_url";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_APP_MODE = "app_mode";
    private static final String KEY_PAGES = "pages";
    private static final String KEY_ACTIVITY_TEXT = "activityText";
    private static final String KEY_HEADER = "header";
    private static final String KEY_HEADER_TYPE = "type";
    private static final String KEY_HEADER_CONTENT = "content";
    private static final String KEY_HEADER_TEXT = "text";
    private static final String KEY_HEADER_IMAGE = "imageUrl";
    private static final String KEY_LAYOUT_TYPE = "layoutType";
    private static final String KEY_IS_RTL = "isRtl";

    private String m_activityText;
    private String m_bgImgUrl;
    private String m_headerLabel;
    private String m_headerIconUrl;
    private int m_headerType;
    private int m_appMode;
    private int m_navigationType;
    private AppColors m_appColors;
    private PageData[] m_pages;
    private boolean m_isRtl;

    public AppData(JSONObject appDataObj) {
        try {
            m_appMode = appDataObj.getInt(KEY_APP_MODE);
            m_activityText =  appDataObj.getString(KEY_ACTIVITY_TEXT);
            
            JSONObject header = appDataObj.getJSONObject(KEY_HEADER);
            m_headerType = header.getInt(KEY_HEADER_TYPE);

            // The text and image types each read the single content key, while the combined type
            // reads separate text and imageUrl keys. Any other number leaves both label and icon
            // null.
            switch (m_headerType) 
            {
				case HEADER_TYPE_TEXT:
					m_headerLabel =  header.getString(KEY_HEADER_CONTENT);
					break;
					
				case HEADER_TYPE_IMAGE:
					m_headerIconUrl =  header.getString(KEY_HEADER_CONTENT);
					break;
					
				case HEADER_TYPE_TEXT_IMAGE:
					m_headerLabel =  header.getString(KEY_HEADER_TEXT);
					m_headerIconUrl =  header.getString(KEY_HEADER_IMAGE);
					break;
			}

            m_navigationType = appDataObj.getInt(KEY_LAYOUT_TYPE);
            // Optional: a missing isRtl means left-to-right, unlike the required keys around it.
            m_isRtl = appDataObj.optBoolean(KEY_IS_RTL, false);
            m_bgImgUrl = appDataObj.getString(KEY_BACKGROUND_IMAGE_URL);
            m_appColors = new AppColors(appDataObj.getJSONObject(KEY_COLORS));

            JSONArray pages = appDataObj.getJSONArray(KEY_PAGES);
            int length = pages.length();
            m_pages = new PageData[length];
            // PageData catches its own errors, so a bad field leaves that page partly null without
            // stopping this loop. An element that is not an object still throws here, which ends
            // the loop and leaves the remaining array slots null.
            for(int i = 0; i < length; i++) {
                m_pages[i] = new PageData(pages.getJSONObject(i));
            }

        } catch (Exception e) {
	        // The catch is broad, so a partly filled object still reaches the caller.
	        Log.w("Conduit", e.toString());
        }
    }

    public AppColors getColors() {
        return m_appColors;
    }

    public int getAppMode() {
        return m_appMode;
    }

    /**
     * True when the app mode is EXPERIENCE_MODE.
     */
    public boolean isRevu() {
        return (getAppMode() == (EXPERIENCE_MODE));
    }

    public PageData[] getPages() {
        return m_pages;
    }

    public String getBgImgUrl() {
        return m_bgImgUrl;
    }

    /**
     * True when navigation uses the tab or top-tab layout.
     */
    public boolean getPageCheckRevu() {
        return (getNavType() == NAV_TAB || getNavType() == NAV_TOP_TAB);
    }

    public int getHeaderType() {
        return m_headerType;
    }

    public CharSequence getHeaderLabel() {
        return m_headerLabel;
    }

    public String getHeaderIconUrl() {
        return m_headerIconUrl;
    }

    public int getNavType() {
        return m_navigationType;
    }

    public String getActivityText() {
        return m_activityText;
    }
    
    public boolean isRtl()
    {
    	return m_isRtl;
    }

    public static class AppColors {
		/**
		 * A negative attribute id means the state must be absent. The unselected set needs none of
		 * selected, focused or pressed; the selected set needs selected only; the pressed set
		 * needs pressed without selected.
		 */
		private int[] mUnselectedState = new int[] {-android.R.attr.state_selected, -android.R.attr.state_focused, -android.R.attr.state_pressed};
		private int[] mSelectedState = new int[] {android.R.attr.state_selected, -android.R.attr.state_focused, -android.R.attr.state_pressed};
		private int[] mPressedState = new int[] {-android.R.attr.state_selected, -android.R.attr.state_focused, android.R.attr.state_pressed};
		
		private AppColor mHeaderBackground;
		private AppColor mHeaderText;
		
		private AppColor mTabBackground;
		private AppColor mTabBackgroundSelected;
		private AppColor mTabTitle;
		private AppColor mTabTitleSelected;
		
		private AppColor mAdBackground;
		private AppColor mAdText;
		
		private AppColor mAudioPlayerBackgroundExpanded;
		private AppColor mAudioPlayerBackgroundCollapsed;
		private AppColor mAudioPlayerText;
		private AppColor mAudioPlayerTitle;
		
		private AppColor mAppBackground;

		private AppColor mListBackground;
		private AppColor mListItemBackground;
		private AppColor mListItemBackgroundSelected;
	
		private AppColor mGridBackground;
		private AppColor mGridButtonBackground;
		private AppColor mGridButtonBackgroundSelected;

        /**
         * Keys are read in order; a missing key throws, and every AppColor after it stays null.
         */
        public AppColors(JSONObject colors) {
            try {
			mHeaderBackground = new AppColor(colors.getJSONObject("infobar_background"));
			mHeaderText = new AppColor(colors.getJSONObject("infobar_title"));

			mTabBackground = new AppColor(colors.getJSONObject("navbar_item_background"));
			mTabBackgroundSelected = new AppColor(colors.getJSONObject("navbar_item_background_selected"));
			mTabTitle = new AppColor(colors.getJSONObject("navbar_item_title"));
			mTabTitleSelected = new AppColor(colors.getJSONObject("navbar_item_title_selected"));

			mAdBackground = new AppColor(colors.getJSONObject("item_b_background"));
			mAdText = new AppColor(colors.getJSONObject("item_b_title"));

			mAudioPlayerBackgroundExpanded = new AppColor(colors.getJSONObject("audio_player_background"));
			mAudioPlayerBackgroundCollapsed = new AppColor(colors.getJSONObject("audio_player_background_minimize"));
			mAudioPlayerText = new AppColor(colors.getJSONObject("audio_player_text"));
			mAudioPlayerTitle = new AppColor(colors.getJSONObject("audio_player_title"));

			mAppBackground = new AppColor(colors.getJSONObject("app_background"));

			mListBackground = new AppColor(colors.getJSONObject("navlist_background"));
			mListItemBackground = new AppColor(colors.getJSONObject("navlist_item_background"));
			mListItemBackgroundSelected = new AppColor(colors.getJSONObject("navlist_item_background_selected"));
		
			mGridBackground = new AppColor(colors.getJSONObject("navgrid_background"));
			mGridButtonBackground = new AppColor(colors.getJSONObject("navgrid_button_background"));
			mGridButtonBackgroundSelected = new AppColor(colors.getJSONObject("navgrid_button_background_selected"));
            } catch (JSONException e) {
                Log.w("Conduit", e.toString());
            }
        }

        /**
         * StateListDrawable uses the first added set that matches. The three sets never overlap,
         * and pressed and selected both show the selected drawable. A focused state, or selected
         * and pressed together, matches none of them.
         */
        private StateListDrawable getColorStateDrawable(Drawable unselected, Drawable selected)
		{
			StateListDrawable stl = new StateListDrawable();
			stl.addState(mUnselectedState, unselected);
			stl.addState(mSelectedState, selected);
			stl.addState(mPressedState, selected);

			return stl;
		}
		
		/**
		 * Only the unselected and selected sets are mapped, so unlike the drawables there is no
		 * pressed entry for text.
		 */
		private ColorStateList getColorStateList(int unselected, int selected)
		{
			ColorStateList csl = new ColorStateList(new int[][] {mUnselectedState, mSelectedState}, new int[] {unselected, selected});
			return csl;
		}
		
		/**
		 * Each getter returns the parsed BaseColor for one screen element, so callers choose
		 * between getDrawable and getColor.
		 */
		public AppColor.BaseColor getAppBGColor()
		{
			return mAppBackground.getColor();
		}
		
		public AppColor.BaseColor getHeaderBGColor()
		{
			return mHeaderBackground.getColor();
		}
		
		public AppColor.BaseColor getHeaderTextColor()
		{
			return mHeaderText.getColor();
		}
		
		public AppColor.BaseColor getAudioPlayerBGExpandedColor()
		{
			return mAudioPlayerBackgroundExpanded.getColor();
		}
		
		public AppColor.BaseColor getAudioPlayerBGCollapsedColor()
		{
			return mAudioPlayerBackgroundCollapsed.getColor();
		}
		
		public AppColor.BaseColor getAudioPlayerTextColor()
		{
			return mAudioPlayerText.getColor();
		}
		
		public AppColor.BaseColor getAudioPlayerTitleColor()
		{
			return mAudioPlayerTitle.getColor();
		}

		public AppColor.BaseColor getAdBGColor()
		{
			return mAdBackground.getColor();
		}

		public AppColor.BaseColor getAdTextColor()
		{
			return mAdText.getColor();
		}
	
		public Drawable getTabBGColor()
		{
			// Both colors build fresh drawables, so each call yields a new StateListDrawable.
			return getColorStateDrawable(mTabBackground.getColor().getDrawable(), mTabBackgroundSelected.getColor().getDrawable());
		}
		
		public ColorStateList getTabTextColor()
		{
			// Uses the int form, so a gradient title color contributes 0.
			return getColorStateList(mTabTitle.getColor().getColor(), mTabTitleSelected.getColor().getColor());
		}

		/**
		 * A plain drawable with no state handling, unlike list items.
		 */
		public Drawable getListBGColor()
		{
			return mListBackground.getColor().getDrawable();
		}
		
		public Drawable getListItemBGColor()
		{
			return getColorStateDrawable(mListItemBackground.getColor().getDrawable(), mListItemBackgroundSelected.getColor().getDrawable());
		}
		
		public Drawable getGridBGColor()
		{
			return mGridBackground.getColor().getDrawable();
		}
		
		public Drawable getGridButtonBGColor()
		{
			return getColorStateDrawable(mGridButtonBackground.getColor().getDrawable(), mGridButtonBackgroundSelected.getColor().getDrawable());
		}
	}


    /**
     * One page entry; only pageId is read with getString, and the rest are optional.
     */
    public static class PageData {
        private static final String KEY_PAGE_URL = "pageFolder";
        private static final String KEY_PAGE_ID = "pageId";
        private static final String KEY_PAGE_ICON = "icon";
        private static final String KEY_PAGE_LABEL = "label";
        private static final String KEY_PAGE_ITEM = "item";

        private String m_url;
        private String m_id;
        private String m_label;
        private String m_iconUrl;
        private JSONObject mItem;

        public PageData(JSONObject pageDataObj) {
            try {
                // optString gives an empty string for a missing folder, icon or label.
                m_url = pageDataObj.optString(KEY_PAGE_URL);
                // A missing pageId throws, which leaves id, icon, label and item unset while the
                // folder is already stored.
                m_id = pageDataObj.getString(KEY_PAGE_ID);
                m_iconUrl = pageDataObj.optString(KEY_PAGE_ICON);
                m_label = pageDataObj.optString(KEY_PAGE_LABEL);
                // optString turns a JSON null into the text null, so that value, or the literal
                // text null, becomes an empty label.
                if (m_label.equals(JSONObject.NULL.toString()))
                    m_label = "";
                // Null when the item key is absent or does not hold an object.
                mItem = pageDataObj.optJSONObject(KEY_PAGE_ITEM);
            } catch (Exception e) {
            }
        }

        public String getUrl() {
            return m_url;
        }

        public String getId() {
            return m_id;
        }
        
        public JSONObject getItem() {
            return mItem;
        }

        public String getIconUrl() {
            return m_iconUrl;
        }

        public String getLabel() {
            return m_label;
        }
    }

}
