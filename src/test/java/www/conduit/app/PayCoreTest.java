/*
 * Checks two PayCore helpers against the local image server and the Robolectric main looper. One
 * test fetches two images through the shared fetch manager and checks the date formatter. The
 * other holds a thread in the web view's wait until the client reports a finished page.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.ValnoMex.PayCore.utils.ImageFetchManager;
import com.ValnoMex.PayCore.views.ProgressedWebView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayCoreTest extends AppTestCase {

    @Test
    public void imageFetchManagerFetchesEachImage() {
        List<String> urls = Arrays.asList(server + "/fetch1.png", server + "/fetch2.png");
        // The URL list is handed over once through getInstance(urls); the later getInstance()
        // calls with no argument reach the same manager.
        ImageFetchManager.getInstance(urls).fetch();
        for (String url : urls) {
            assertNotNull(ImageFetchManager.getInstance().getAndWait(url));
        }
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        // The result is today's date with each slash written as %2F, so 2024/05/01 would come back
        // as 2024%2F05%2F01.
        assertEquals(today.replace("/", "%2F"), ImageFetchManager.getNowDateByFormat(-1, "yyyy/MM/dd", 24));
    }

    @Test
    public void progressedWebViewShowsProgressUntilThePageFinishes() throws Exception {
        ProgressedWebView view = new ProgressedWebView(act);
        view.showPorgress();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // waitUntilFinishLoading blocks, so it runs on its own thread while the test drives the
        // web view client from this one.
        Thread waiter = new Thread(view::waitUntilFinishLoading);
        waiter.start();
        waiter.join(100);
        assertTrue(waiter.isAlive());
        // A URL override alone must not release the waiter, which is still alive 100 ms later.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "about:blank#next");
        waiter.join(100);
        assertTrue(waiter.isAlive());

        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        // The generous join gives the released waiter time to end before the assertions.
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertFalse(progress.isShowing());
        // A second wait after the page finished must return at once; if it blocked, the test would
        // hang here.
        view.waitUntilFinishLoading();
    }
}
