package www.conduit.app.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import www.conduit.app.R;

/**
 * Covers the page with a screenshot of itself while the page changes, then slides back to the web
 * view.
 */
public class PageTransitionManager {

    private static final int WEB_INDEX = 0;
    private static final int SCREENSHOT_INDEX = 1;

    private ViewAnimator mWebAnimator;

    public PageTransitionManager(ViewAnimator webAnimator) {
        mWebAnimator = webAnimator;
    }

    /**
     * Draws the window's content and shows, at once, the rows between the header and the footer.
     */
    public void showScreenshot(int headerHeight, int footerHeight) {
        View content = mWebAnimator.getRootView().findViewById(android.R.id.content);
        // Drawing the whole content captures the page exactly as it is shown now.
        Bitmap window = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(window));
        // Crops off the header and footer. With 800 rows, header 60 and footer 50, rows 60 to 749
        // are kept, 690 high. The height must stay positive.
        Bitmap page = Bitmap.createBitmap(window, 0, headerHeight, window.getWidth(),
                window.getHeight() - headerHeight - footerHeight);

        ((ImageView) mWebAnimator.findViewById(R.id.web_screenshot)).setImageBitmap(page);
        // No animation, so the screenshot replaces the page at once.
        mWebAnimator.setInAnimation(null);
        mWebAnimator.setOutAnimation(null);
        mWebAnimator.setDisplayedChild(SCREENSHOT_INDEX);
    }

    /**
     * Slides the web view in, from the left when going back.
     */
    public void showWeb(boolean goBack) {
        // Slides in from the left when going back, otherwise from the right.
        ViewTransitionManager.setSlide(mWebAnimator, goBack);
        mWebAnimator.setDisplayedChild(WEB_INDEX);
    }
}
