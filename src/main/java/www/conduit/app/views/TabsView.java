/*
 * init runs the base class's init first, then rebuilds the tabs container from mItems: one
 * inflated tab per item, with its icon downloaded, its label and colours applied, and an equal
 * share of the width. A click marks the clicked tab alone as selected and passes its item to
 * onItemSelected. The first tab starts out selected.
 */
package www.conduit.app.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.conduit.app.AppData;
import www.conduit.app.ImageDownloader;
import www.conduit.app.R;

/**
 * Tabs presentation of the navigation pages, one tab per page in the view's tabs container; the
 * tapped tab alone is selected.
 */
public class TabsView extends NavigationView {

    public TabsView(View navigationView) {
        super(navigationView);
    }

    @Override
    public void init(AppData appData, String callbackId) {
        super.init(appData, callbackId);
        final LinearLayout container = (LinearLayout) mView.findViewById(R.id.tabs_container);
        // Clearing first keeps a repeated init from appending a second set of tabs next to the old
        // ones.
        container.removeAllViews();
        for (final NavigationItem item : mItems) {
            View tab = mInflater.inflate(R.layout.tab_view, container, false);
            tab.setBackgroundDrawable(mAppColors.getTabBGColor());
            // NO_PLACEMENT keeps the icon at its downloaded size, and a null or empty icon url
            // leaves the icon view empty.
            ImageDownloader.getInstance().download(item.getIconUrl(), (ImageView) tab.findViewById(R.id.tabsIcon), ImageDownloader.NO_PLACEMENT);
            TextView text = (TextView) tab.findViewById(R.id.tabsText);
            // A null or empty label hides the text view with GONE rather than showing a blank
            // line.
            boolean hasLabel = item.getLabel() != null && item.getLabel().length() > 0;
            text.setText(item.getLabel());
            text.setTextColor(mAppColors.getTabTextColor());
            text.setVisibility(hasLabel ? View.VISIBLE : View.GONE);
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On each click, selection is reset across every child rather than tracked, so
                    // only the clicked tab ends up selected.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        container.getChildAt(i).setSelected(container.getChildAt(i) == v);
                    }
                    onItemSelected(item);
                }
            });
            // Width 0 with weight 1 splits the container's width equally; with four tabs, each
            // gets a quarter.
            container.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Guards the empty case: with no items there is no first tab to select.
        if (container.getChildCount() > 0) {
            container.getChildAt(0).setSelected(true);
        }
    }

    /**
     * Tabs stay beside the page, so the page can always be refreshed.
     */
    @Override
    public boolean isRefreshRequired() {
        return true;
    }
}
