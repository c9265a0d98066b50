/*
 * Drives each PhoneGap plugin through the bridge and checks what it does on the Android side and
 * what it sends back to the page. Results come either as the direct answer of exec or as a later
 * statement found by result() under the action's callback id. Activities the plugins start are
 * read from the shadow of the main activity and, where needed, built with Robolectric. Several
 * tests load the example model with createApp first, because the views they touch belong to the
 * rendered app.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ValnoMex.PayCore.BillingManager;

import java.io.IOException;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import www.conduit.app.pgplugins.exbrowse.FullScrExternalBrowser;
import www.conduit.app.pgplugins.exbrowse.ModalExternalBrowser;
import www.conduit.app.views.AudioUIBinder;

public class PluginsTest extends AppTestCase {

    @Test
    public void adsShowTextOrImageAndReportClicks() throws Exception {
        // The container is looked up before createApp and kept, so every later check reads this
        // same view.
        View ads = act.findViewById(R.id.ad_container);
        createApp(model());
        // Display type 0 hides the ad, type 1 shows text, and type 2 loads an image.
        exec("Ads", "displayAd", new JSONObject().put("displayType", 0));
        assertEquals(View.GONE, ads.getVisibility());

        exec("Ads", "displayAd", new JSONObject().put("displayType", 1).put("text", "Sale"));
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("Sale", ((TextView) ads.findViewById(R.id.textAdText)).getText().toString());

        // The image URL ends in .png, so the local server answers it with the icon.
        exec("Ads", "displayAd", new JSONObject().put("displayType", 2).put("imageUrl", server + "/ad.png"));
        ImageView image = (ImageView) ads.findViewById(R.id.imageAd);
        assertEquals(View.GONE, ads.findViewById(R.id.textAdLayout).getVisibility());
        // The image loads off the main thread; waitFor polls for up to 500 rounds of 10 ms, idling
        // the looper each time.
        waitFor(() -> image.getDrawable() != null);
        ads.performClick();
        // A tap anywhere on the container is reported to the page as one fixed statement.
        assertTrue(page().contains("AdsAndroidPlugin.adClicked();"));
    }

    @Test
    public void toastShowsTheMessage() throws Exception {
        exec("ToastMessage", "showToastMessage", "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the next activity started for a result, checks that it is the expected browser class,
     * and builds it with that same intent. setup() runs it through create, start and resume, so
     * its title, dialog and web view exist afterwards.
     */
    private ActivityController<? extends Activity> openBrowser(Class<? extends Activity> type) {
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void inAppBrowserOpensReportsAndCloses() throws Exception {
        String url = server + "/page.html";
        exec("ExternalBrowser", "openLink", new JSONObject().put("url", url).put("title", "Title").put("activityText", "Wait"));
        ActivityController<? extends Activity> controller = openBrowser(FullScrExternalBrowser.class);
        Activity browser = controller.get();
        assertEquals("Title", browser.getTitle().toString());
        // The activityText of the link becomes the message of the progress dialog.
        assertEquals("Wait", shadowOf((android.app.ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage().toString());
        WebView web = (WebView) browser.findViewById(R.id.webview_ext_browser);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A page start inside the browser is passed to the page with the URL JSON-quoted.
        shadowOf(web).getWebViewClient().onPageStarted(web, url + "#2", null);
        assertTrue(page().contains("navigator.webBrowser.__onURLChangedEvent(" + JSONObject.quote(url + "#2") + ");"));
        exec("ExternalBrowser", "closeLink");
        assertTrue(browser.isFinishing());
        // The link-closed event only appears after the finishing browser is paused.
        controller.pause();
        assertTrue(page().contains("navigator.webBrowser.__onLinkClosed('null');"));

        JSONObject rect = new JSONObject().put("left", 10).put("top", 96).put("width", 160).put("height", 240);
        exec("ExternalBrowser", "openLink", new JSONObject().put("url", url).put("isModal", true).put("rect", rect));
        controller = openBrowser(ModalExternalBrowser.class);
        Activity modal = controller.get();
        WindowManager.LayoutParams window = modal.getWindow().getAttributes();
        // The window's right edge, 170, is left 10 plus width 160.
        assertEquals(new Rect(10, 94, 170, 329), new Rect(window.x, window.y, window.x + window.width, window.y + window.height));
        exec("ExternalBrowser", "setRect", rect.put("left", 0).put("top", 0));
        idle();
        assertEquals(0, modal.getWindow().getAttributes().y);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The rotated 470 by 320 display changes the size the same rect produces, from the
        // asserted values to 157 by 240.
        display.setRotation(Surface.ROTATION_90);
        display.setWidth(470);
        display.setHeight(320);
        exec("ExternalBrowser", "setRect", rect);
        idle();
        assertEquals(157, modal.getWindow().getAttributes().width);
        assertEquals(240, modal.getWindow().getAttributes().height);
        modal.finish();
        controller.pause();

        // A YouTube address and a link flagged useExternalBrowser both leave the in-app browser
        // and go to a plain ACTION_VIEW of the URL.
        for (JSONObject link : new JSONObject[] {new JSONObject().put("url", "http://www.youtube.com/watch?v=1"),
                new JSONObject().put("url", url).put("useExternalBrowser", true)}) {
            // Clearing the collected statements keeps the close event from the earlier browser
            // from satisfying this round's check.
            sent.clear();
            exec("ExternalBrowser", "openLink", link);
            Intent view = shadowOf(act).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link.getString("url"), view.getDataString());
            // Delivering the viewer's result is what makes the plugin report the link as closed.
            shadowOf(act).receiveResult(view, Activity.RESULT_OK, null);
            assertTrue(page().contains("navigator.webBrowser.__onLinkClosed('null');"));
        }
    }

    @Test
    public void audioPlaysPausesSkipsSeeksAndShowsErrors() throws Exception {
        JSONArray tracks = new JSONArray();
        for (int i = 0; i < 3; i++) {
            String url = server + "/track" + i + ".mp3";
            tracks.put(new JSONObject().put("title", "Track " + i).put("stream", new JSONObject().put("url", url)));
            if (i < 2) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            } else {
                ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
            }
        }
        createApp(model());
        exec("AppManager", "renderHeader");
        // init answers NO_RESULT at once and later sends OK on the init callback, presumably once
        // the audio service connects.
        assertEquals(NO_RESULT, exec("ConduitMedia", "init").getInt("status"));
        assertEquals(OK, result("init").getInt("status"));
        assertEquals(OK, exec("ConduitMedia", "setTracks", tracks.toString()).getInt("status"));
        assertEquals(OK, exec("ConduitMedia", "play", "0").getInt("status"));
        idle();
        TextView name = (TextView) act.findViewById(R.id.track_name);
        assertEquals(View.VISIBLE, act.findViewById(R.id.music_info).getVisibility());
        assertEquals("Track 0", name.getText().toString());
        NotificationManager notifications = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // Playing posts a notification whose ticker names the current track.
        assertEquals("Now playing: Track 0", shadowOf(notifications).getAllNotifications().get(0).tickerText);

        View play = act.findViewById(R.id.action_play);
        // The first tap pauses and removes the notification; the second resumes and posts it
        // again.
        play.performClick();
        assertEquals(0, shadowOf(notifications).size());
        play.performClick();
        idle();
        assertEquals(1, shadowOf(notifications).size());
        act.findViewById(R.id.action_forward).performClick();
        idle();
        assertEquals("Track 1", name.getText().toString());
        act.findViewById(R.id.action_back).performClick();
        idle();
        assertEquals("Track 0", name.getText().toString());

        SeekBar seek = (SeekBar) act.findViewById(R.id.action_seek);
        // The 60000 ms duration is shown as a seek bar maximum of 60, one step per second.
        assertEquals(60, seek.getMax());
        // Seeking to 30 s as a user change and idling one second shows 00:30. Idling another 30
        // seconds runs track 0 to its end, and the player moves on to Track 1.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:30", ((TextView) act.findViewById(R.id.track_position)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Track 1", name.getText().toString());

        exec("ConduitMedia", "play", "2");
        // The failing track shows the error image and replaces the track name with an error text.
        assertEquals(View.VISIBLE, act.findViewById(R.id.error_image).getVisibility());
        assertEquals("error loading audio track", name.getText().toString());

        // A shorter list leaves the index past its end, and an unbound player ignores taps.
        exec("ConduitMedia", "setTracks", new JSONArray().put(tracks.get(0)).toString());
        // This tap comes after the one-track list and before unbinding; the tap after the unbind
        // must have no effect.
        play.performClick();
        AudioUIBinder.getInstance().unbindService();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds later the music info bar is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.music_info).getVisibility());
    }

    @Test
    public void videoViewsTheUrlOrTheYouTubeId() throws Exception {
        exec("Video", "play", "http://media.example/clip.mp4", "mp4");
        Intent video = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("http://media.example/clip.mp4", video.getDataString());
        exec("Video", "play", "http://www.youtube.com/v/abc123?hl=en", "");
        // For a YouTube /v/ URL only the id is kept, without the ?hl=en query, under the
        // vnd.youtube scheme.
        assertEquals("vnd.youtube:abc123", shadowOf(act).getNextStartedActivity().getDataString());
        // With checkActivities on, Robolectric fails to start an intent that no activity resolves,
        // and the plugin answers that failure with ERROR.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(ERROR, exec("Video", "play", "http://www.youtube.com/v/abc123", "").getInt("status"));
    }

    /**
     * Starts a purchase, taps the given button of the confirmation dialog, and returns what was
     * sent on the purchase callback.
     */
    private JSONObject purchase(int button) throws Exception {
        exec("InAppPurchase", "purchase", "gold");
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return result("purchase");
    }

    @Test
    public void purchaseAnswersByTheBuyersChoiceAndThePayment() throws Exception {
        // Before init, a purchase fails on the callback without showing any dialog to tap.
        exec("InAppPurchase", "purchase", "gold");
        assertEquals(ERROR, result("purchase").getInt("status"));
        assertEquals(OK, exec("InAppPurchase", "init", "sp", "secret", "app").getInt("status"));
        assertEquals(ERROR, purchase(AlertDialog.BUTTON_NEGATIVE).getInt("status"));
        // Confirming is not enough; without a paid answer from the billing manager the purchase
        // still fails.
        assertEquals(ERROR, purchase(AlertDialog.BUTTON_POSITIVE).getInt("status"));
        // The next billing answer is made a paid one, so only the following purchase succeeds,
        // with a non-empty message and the dialog closed.
        BillingManager.setNextAnswerPaid(true);
        JSONObject paid = purchase(AlertDialog.BUTTON_POSITIVE);
        assertEquals(OK, paid.getInt("status"));
        assertTrue(paid.getString("message").length() > 0);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pushRegistersAndHandsMessagesToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // register keeps its callback open with NO_RESULT; the id comes later from the
        // registration broadcast.
        assertEquals(NO_RESULT, exec("PushNotification", "register", "sender@example.com").getInt("status"));
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());
        assertEquals("sender@example.com", register.getStringExtra("sender"));
        // The registration service intent carries the sender and a PendingIntent under "app".
        assertNotNull((PendingIntent) register.getParcelableExtra("app"));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        idle();
        assertEquals("reg-1", result("register").getString("message"));
        // The single quotes in the message test that it reaches the page as a JSON string, not a
        // quoted literal.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hi 'you'"));
        idle();
        assertTrue(page().contains("navigator.pushNotification.__onNotification(\"Hi 'you'\");"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Got Notification", shadowOf(notifications).getAllNotifications().get(0).tickerText);
    }

    @Test
    public void orientationDeviceInfoGesturesAndClose() throws Exception {
        exec("ConduitOrientation", "setOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());

        // The device info message mirrors the activity's display metrics.
        JSONObject info = exec("ExDeviceInfo", "getDeviceInfo").getJSONObject("message");
        assertEquals(act.getResources().getDisplayMetrics().densityDpi, info.getInt("densityDpi"));
        assertEquals(act.getResources().getDisplayMetrics().widthPixels, info.getInt("width"));

        exec("Gestures", "watch");
        // Touches go to the first child of the web root, the view that the gestures watcher
        // observes.
        View web = ((ViewGroup) act.findViewById(R.id.webRoot)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Four events 10 ms apart move from x 300 to 60 in steps of 80 at a fixed y of 100: one
        // down, two moves and one up. That horizontal swipe is reported as "left".
        int[] xs = {300, 220, 140, 60};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            web.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, xs[i], 100, 0));
        }
        assertEquals("left", result("watch").getString("message"));

        exec("ConduitApp", "closeApp");
        assertTrue(act.isFinishing());
    }
}
