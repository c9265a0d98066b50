/*
 * List form of the navigation menu: like the grid version it only supplies the widget, item
 * layout, icon placement and colors, but picks a right-to-left item layout when the app data marks
 * the app as RTL.
 */
package www.conduit.app.views;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import www.conduit.app.ImageDownloader;
import www.conduit.app.R;

public class ListView extends NavigationAdapterView {

    public ListView(View navigationView) {
        super(navigationView);
    }

    @Override
    protected AdapterView<ListAdapter> getAdapterView() {
        return (AdapterView<ListAdapter>) mView.findViewById(R.id.list_view);
    }

    @Override
    protected int getItemLayout() {
        // mAppIsRtl is set in init, which runs before the adapter inflates any row.
        return mAppIsRtl ? R.layout.list_item_view_rtl : R.layout.list_item_view_ltr;
    }

    @Override
    protected int getIconPlacement() {
        return ImageDownloader.LIST_PLACEMENT;
    }

    @Override
    protected Drawable getItemBG() {
        return mAppColors.getListItemBGColor();
    }
    
    @Override
    protected Drawable getBGColor() {
        return mAppColors.getListBGColor();
    }
}
