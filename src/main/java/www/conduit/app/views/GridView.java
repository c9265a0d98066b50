/*
 * Grid form of the navigation menu: supplies the grid widget, the grid item layout, grid icon
 * placement and grid colors to NavigationAdapterView, which does all item binding and tap
 * handling.
 */
package www.conduit.app.views;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import www.conduit.app.ImageDownloader;
import www.conduit.app.R;

public class GridView extends NavigationAdapterView {

    public GridView(View navigationView) {
        super(navigationView);
    }

    @Override
    protected AdapterView<ListAdapter> getAdapterView() {
        // Unchecked cast; the view with this id must be an AdapterView.
        return (AdapterView<ListAdapter>) mView.findViewById(R.id.grid_view);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.grid_item_view;
    }

    @Override
    protected int getIconPlacement() {
        return ImageDownloader.GRID_PLACEMENT;
    }

    @Override
    protected Drawable getItemBG() {
        return mAppColors.getGridButtonBGColor();
    }

    @Override
    protected Drawable getBGColor() {
        return mAppColors.getGridBGColor();
    }
}
