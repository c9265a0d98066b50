/*
 * Checks edge rules of the app's parsing, plugins, receivers and view helpers: defaults for absent
 * or odd model values, error answers for bad calls, and refusals at the ends of ranges. Tests
 * either change a copy of the example model or call a class directly, mostly without going through
 * the bridge.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import www.conduit.app.pgplugins.exbrowse.FullScrExternalBrowser;
import www.conduit.app.pgplugins.media.AudioService;
import www.conduit.app.views.ViewTransitionManager;

public class RulesTest extends AppTestCase {

    /**
     * Replaces only the header of the example model, so each header type is parsed alongside
     * otherwise valid data.
     */
    private static AppData withHeader(JSONObject header) throws Exception {
        return new AppData(model().put("header", header));
    }

    @Test
    public void appDataAndColorsParse() throws Exception {
        AppData text = new AppData(model());
        assertEquals("Shell App", text.getHeaderLabel());
        assertNull(text.getHeaderIconUrl());
        // Type 1 takes its icon from content and has no label; type 2 takes the label from text
        // and the icon from imageUrl.
        AppData image = withHeader(new JSONObject().put("type", 1).put("content", "logo.png"));
        assertNull(image.getHeaderLabel());
        assertEquals("logo.png", image.getHeaderIconUrl());
        AppData both = withHeader(new JSONObject().put("type", 2).put("text", "Title").put("imageUrl", "logo.png"));
        assertEquals("Title", both.getHeaderLabel());
        assertEquals("logo.png", both.getHeaderIconUrl());

        JSONObject model = model();
        // A missing isRtl reads as false, and a JSON null page label reads as an empty string.
        model.remove("isRtl");
        model.getJSONArray("pages").getJSONObject(0).put("label", JSONObject.NULL);
        model.getJSONObject("colors").put("app_background", new JSONObject(
                "{type:'background',meta:{type:'gradient',color:[{color:'#000000',location:0},{color:'#FFFFFF',location:1}]}}"));
        model.getJSONObject("colors").put("infobar_title", new JSONObject("{type:'text',meta:{color:'no colour'}}"));
        AppData data = new AppData(model);
        assertFalse(data.isRtl());
        assertEquals("", data.getPages()[0].getLabel());
        // The unparseable infobar_title colour leaves the header text colour at 0.
        assertEquals(0, data.getColors().getHeaderTextColor().getColor());
        assertEquals(0xFF1565C0, data.getColors().getHeaderBGColor().getColor());
        assertEquals(0xFF1565C0, ((ColorDrawable) data.getColors().getHeaderBGColor().getDrawable()).getColor());
        // A gradient background has no single colour, so it reports 0 and draws with a drawable
        // that is not a ColorDrawable.
        assertEquals(0, data.getColors().getAppBGColor().getColor());
        assertFalse(data.getColors().getAppBGColor().getDrawable() instanceof ColorDrawable);
        // A background with empty meta gives a null colour instead of 0.
        assertNull(new AppColor(new JSONObject("{type:'background',meta:{}}")).getColor());
    }

    @Test
    public void unknownActionsAndMissingArgumentsAnswerError() throws Exception {
        String[][] calls = {{"AppManager", "createApp"}, {"Ads", "displayAd"}, {"ExternalBrowser", "openLink"},
            {"ConduitMedia", "play"}};
        for (String[] call : calls) {
            // Each listed service answers ERROR both for an unknown action and for a known action
            // called with no arguments.
            assertEquals(call[0], ERROR, exec(call[0], "bogus").getInt("status"));
            assertEquals(call[0], ERROR, exec(call[0], call[1]).getInt("status"));
        }
        // The audio plugin was never initialised, so it has no connection to unbind.
        act.onDestroy();
        assertTrue(shadowOf(act.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void externalBrowserKeepsToOneOpenLink() throws Exception {
        assertEquals("Link not open", exec("ExternalBrowser", "closeLink").getString("message"));
        JSONObject link = new JSONObject().put("url", server + "/page.html");
        exec("ExternalBrowser", "openLink", link);
        // The browser activity is built so the plugin sees the link as open.
        Robolectric.buildActivity(FullScrExternalBrowser.class, shadowOf(act).getNextStartedActivity()).setup();
        assertEquals("Link already open", exec("ExternalBrowser", "openLink", link).getString("message"));
        // setRect fails while the open link is shown in the full-screen browser rather than the
        // modal one.
        assertEquals("Illegal state", exec("ExternalBrowser", "setRect", new JSONObject()).getString("message"));
    }

    @Test
    public void audioRefusesTracksItCannotPlay() throws Exception {
        // setTracks is refused before init, and after init a track with no stream is refused too.
        assertEquals(ERROR, exec("ConduitMedia", "setTracks", "[]").getInt("status"));
        exec("ConduitMedia", "init");
        assertEquals(ERROR, exec("ConduitMedia", "setTracks", "[{\"title\":\"No stream\"}]").getInt("status"));

        // The binder is taken from a service built directly, so the track rules run without the
        // bridge.
        AudioService.LocalBinder audio = (AudioService.LocalBinder) Robolectric.buildService(AudioService.class).create().get().onBind(null);
        AudioService.Track[] tracks = {new AudioService.Track(), new AudioService.Track()};
        tracks[0].url = "first.mp3";
        tracks[1].url = "second.mp3";
        audio.setTracks(tracks);
        // With two tracks, index 2 is out of range; prevTrack fails on the first track and
        // nextTrack on the last.
        assertFalse(audio.play(2));
        audio.play(0);
        assertFalse(audio.prevTrack());
        audio.play(1);
        assertFalse(audio.nextTrack());
    }

    @Test
    public void c2dmReceiverTellsTheListenerWhatHappened() {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy stands in for the listener and records the name of each method called on
        // it.
        C2DMReceiver.setC2DMListener((C2DMListenerItf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {C2DMListenerItf.class}, (proxy, method, args) -> calls.add(method.getName())));
        String registration = "com.google.android.c2dm.intent.REGISTRATION";
        C2DMReceiver receiver = new C2DMReceiver();
        // An error alone means registration failed; an error together with "unregistered" means
        // unregistering failed; "unregistered" alone means it succeeded.
        receiver.onReceive(act, new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        receiver.onReceive(act, new Intent(registration).putExtra("error", "x").putExtra("unregistered", "app"));
        receiver.onReceive(act, new Intent(registration).putExtra("unregistered", "app"));
        // With the listener cleared, the registration id is handled without anything being
        // recorded, so only three calls appear.
        C2DMReceiver.setC2DMListener(null);
        receiver.onReceive(act, new Intent(registration).putExtra("registration_id", "reg"));
        assertEquals(Arrays.asList("registerFail", "unregisterFail", "unregisterSuccess"), calls);
    }

    @Test
    public void imageDownloaderReusesItsCacheFile() throws Exception {
        ImageView first = new ImageView(act);
        ImageView second = new ImageView(act);
        String url = server + "/cached.png";
        ImageDownloader.getInstance().download(url, first, ImageDownloader.NO_PLACEMENT);
        waitFor(() -> first.getDrawable() != null);
        ImageDownloader.getInstance().download(url, second, ImageDownloader.LIST_PLACEMENT);
        waitFor(() -> second.getDrawable() != null);
        // The server saw the image only once, so the second view was filled from the cache file.
        // The path is used by no other test, because hits is shared across tests.
        assertEquals(1, (int) hits.get("/cached.png"));
    }

    @Test
    public void viewTransitionPopKeepsTheLastView() {
        ViewAnimator animator = new ViewAnimator(act);
        animator.addView(new View(act));
        animator.addView(new View(act));
        ViewTransitionManager transitions = new ViewTransitionManager(animator);
        // Pop answers false both before and after a single push, and the animator stays on child
        // 1.
        assertFalse(transitions.transitionPop());
        transitions.transitionPush(1, false, false);
        assertFalse(transitions.transitionPop());
        assertEquals(1, transitions.getTopViewIndex());
        assertEquals(1, animator.getDisplayedChild());
    }
}
