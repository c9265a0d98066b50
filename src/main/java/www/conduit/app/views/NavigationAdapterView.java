/*
 * Shared base for adapter-backed navigation menus. init lets the parent build the item list, then
 * attaches one adapter over that list and paints the container background. Subclasses pick the
 * widget, item layout, colors and icon placement. Rows are recycled through an ItemHolder kept in
 * each row's tag; every bind starts the icon download, shows or hides the label and routes taps to
 * onItemSelected. setVisible does nothing here, and a refresh is reported as needed whenever the
 * view is not visible.
 */
package www.conduit.app.views;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import www.conduit.app.AppData;
import www.conduit.app.ImageDownloader;
import www.conduit.app.R;

public abstract class NavigationAdapterView extends NavigationView {

    protected NavigationAdapter mAdapter;

    public NavigationAdapterView(View navigationView) {
        super(navigationView);
    }

    @Override
    public void init(AppData appData, String callbackId) {
        super.init(appData, callbackId);
        // The adapter reads mItems directly, so it is built only after super.init has filled the
        // list.
        mAdapter = new NavigationAdapter();
        AdapterView<ListAdapter> adapterView = getAdapterView();
        adapterView.setAdapter(mAdapter);
        View mainLayout = mView.findViewById(R.id.color_layout);
        mainLayout.setBackgroundDrawable(getBGColor());
    }
    
    protected abstract Drawable getBGColor();
    
    protected abstract AdapterView<ListAdapter> getAdapterView();

    protected abstract Drawable getItemBG();
    
    protected abstract int getIconPlacement();

    protected abstract int getItemLayout();

    protected class NavigationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemHolder holder;
            // New rows build a holder and view; recycled rows get their holder back from the tag
            // set in createView.
            if (view == null) {
                holder = new ItemHolder();
                view = holder.createView();
            } else {
                holder = (ItemHolder) view.getTag();
            }
            holder.updateView(mItems.get(position));
            return view;
        }

    }

    protected class ItemHolder {
        private ImageView mIconView;
        private TextView mTextView;
        private View mItemView;
        private NavigationItem mNavItem;

        public View createView() {
            // With a null parent the root's XML layout parameters are not applied.
            mItemView = mInflater.inflate(getItemLayout(), null);
            mIconView = (ImageView) mItemView.findViewById(R.id.list_item_img);
            mTextView = (TextView) mItemView.findViewById(R.id.list_item_text);
            mItemView.setBackgroundDrawable(getItemBG());
            mItemView.setTag(this);
            return mItemView;
        }

        public void updateView(NavigationItem item) {
            mNavItem = item;
            ImageDownloader downloader = ImageDownloader.getInstance();
            downloader.download(item.getIconUrl(), mIconView, getIconPlacement());
            // A null or empty label hides the text view instead of showing blank text.
            boolean hasLabel = item.getLabel() != null && item.getLabel().length() > 0;
            if (hasLabel) {
                mTextView.setText(item.getLabel());
            }
            mTextView.setVisibility(hasLabel ? View.VISIBLE : View.GONE);

            // The listener reads the holder from the tag, so a recycled row reports the item bound
            // to it most recently.
            mItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemSelected(((ItemHolder) v.getTag()).mNavItem);
                }
            });
        }

    }

    @Override
    public void setVisible(boolean visible) {
        
    }
    
    @Override
    public boolean isRefreshRequired() {
        // A hidden view reports that it needs a refresh.
        return !isVisible();
    }
}
