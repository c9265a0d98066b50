/*
 * Drives the app's header bar. init shows the layout and fills it with either a styled text title
 * or a downloaded image, depending on the header type, then applies the header background. Info
 * bar buttons are image views added to the left or right container. Their icons are downloaded or
 * read from bundled assets, and a tap reports the button's id to the page's JavaScript. Buttons
 * can be hidden one at a time by id or all detached at once.
 */
package www.conduit.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import www.conduit.app.AppData;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.ImageDownloader;
import www.conduit.app.R;

public class HeaderView {
    
    /**
     * Button size in pixels, as LinearLayout.LayoutParams takes raw pixel values.
     */
    private static final int INFOBAR_BTN_WIDTH = 50;
    private static final int INFOBAR_BTN_HEIGHT = 50;
    /**
     * TextView.setTextSize(float) reads this as scaled pixels.
     */
    private static final float HEADER_TEXT_SIZE = 20;
    private LinearLayout mLayout;
    
    public HeaderView(LinearLayout headerLayout) {
        mLayout = headerLayout;
    }
    
    public void init(AppData appData) {
        
        mLayout.setVisibility(View.VISIBLE);
        TextView title = (TextView) mLayout.findViewById(R.id.header_text);
        ImageView headerImage = (ImageView) mLayout.findViewById(R.id.header_img);
        
        // Any other header type leaves both views as the layout defines them and still applies
        // the background.
        switch (appData.getHeaderType()) {
            case AppData.HEADER_TYPE_TEXT:
                headerImage.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setText(appData.getHeaderLabel());
                title.setTextSize(HEADER_TEXT_SIZE);
                title.setTextColor(appData.getColors().getHeaderTextColor().getColor());    
                break;
            case AppData.HEADER_TYPE_IMAGE:
                headerImage.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                ImageDownloader.getInstance().download(appData.getHeaderIconUrl(), headerImage, ImageDownloader.NO_PLACEMENT);
                break;
        }

        mLayout.setBackgroundDrawable(appData.getColors().getHeaderBGColor().getDrawable());
    }
    
    public void setVisible(boolean visible) {
        mLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public boolean isVisible() {
        return mLayout.getVisibility() == View.VISIBLE;
    }
    
    
    /**
     * An http or https icon is downloaded; anything else is a path under the www assets folder.
     * For example "icons/../img/a.png" becomes "www/icons/../img/a.png" and normalizes to
     * "www/img/a.png". An unparseable path throws URISyntaxException and a missing asset throws
     * IOException, and in both cases no button is added.
     */
    public void addInfoBarButton(final int id, String iconUrl, boolean hasRightAlignment, final String callbackId) throws URISyntaxException, IOException {

        final Context ctx = mLayout.getContext();
        ImageView buttonImageView = new ImageView(ctx);
        
        if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
            ImageDownloader.getInstance().download(iconUrl, buttonImageView, ImageDownloader.NO_PLACEMENT);
        } else {
            //load icon from the www assets folder
            iconUrl = "www/" + iconUrl;
            URI uri = new URI(iconUrl);
            iconUrl = uri.normalize().getPath();
            Bitmap iconBmp;
            // The asset is read and decoded on the calling thread before the stream is closed.
            InputStream iconStream = ctx.getAssets().open(iconUrl);
                iconBmp = BitmapFactory.decodeStream(iconStream);
            iconStream.close();
            buttonImageView.setImageBitmap(iconBmp);
        }       
        
        buttonImageView.setId(id);
        buttonImageView.setLayoutParams(new LinearLayout.LayoutParams(INFOBAR_BTN_WIDTH, INFOBAR_BTN_HEIGHT));
        // The context must be the main activity; a tap runs the JavaScript infoBarBtnClicked
        // handler with this button's numeric id.
        buttonImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((ConduitMainAct)ctx).sendJavascript("conduitApi.__BCAPI.app.infoBarBtnClicked(" + id + ")");
            }
        });
        
        LinearLayout buttonsLayout = (LinearLayout) mLayout.findViewById(hasRightAlignment ? R.id.header_right_layout : R.id.header_left_layout);
        buttonsLayout.addView(buttonImageView);
    }
    
    
    /**
     * Only hides the button; it stays in its container and keeps its id until removeAllButtons.
     */
    public void removeButton(int id) {
        mLayout.findViewById(id).setVisibility(View.GONE);
    }
    
    /**
     * Detaches every child from both containers, including buttons hidden by removeButton.
     */
    public void removeAllButtons() {
        LinearLayout llRight = (LinearLayout) mLayout.findViewById(R.id.header_right_layout);
        llRight.removeAllViews();
        
        LinearLayout llLeft = (LinearLayout) mLayout.findViewById(R.id.header_left_layout);
        llLeft.removeAllViews();
    }
}
