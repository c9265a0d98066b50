/*
 * Drives the started ConduitMainAct through the PhoneGap bridge the way the page does, and checks
 * the views, intents and page statements that each AppManager action leaves behind. A test first
 * builds an app from a JSON model with createApp, then calls actions with exec. Answers come
 * either from exec's return value or, when sent later on a kept callback, from result, and
 * statements queued for the page are searched through page(). Image urls point at the test's
 * server and are awaited with waitFor, because ImageDownloader sets bitmaps from a worker thread
 * by way of the main looper.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import www.conduit.app.views.GridView;
import www.conduit.app.views.ListView;
import www.conduit.app.views.TabsView;

/**
 * act, exec, createApp, model, result, page, waitFor, server, OK and NO_RESULT are inherited from
 * AppTestCase.
 */
public class AppManagerTest extends AppTestCase {

    /**
     * Returns the index of the child a ViewAnimator shows, which is how the tests tell which
     * layout or page is in front.
     */
    private int displayed(int animatorId) {
        return ((ViewAnimator) act.findViewById(animatorId)).getDisplayedChild();
    }

    private int visibility(int id) {
        return act.findViewById(id).getVisibility();
    }

    private JSONObject withLayout(int layoutType) throws Exception {
        return model().put("layoutType", layoutType);
    }

    @Test
    public void startLoadsThePageAndEveryService() throws Exception {
        assertNotNull(act.findViewById(R.id.main_view));
        WebView appView = (WebView) ((ViewGroup) act.findViewById(R.id.webRoot)).getChildAt(0);
        assertEquals("file:///android_asset/www/index.html", shadowOf(appView).getLastLoadedUrl());
        for (String service : new String[] {"ExDeviceInfo", "ConduitApp", "Gestures", "PushNotification",
                "ExternalBrowser", "ConduitOrientation", "AppManager", "Ads", "ConduitMedia", "Video",
                "ToastMessage", "InAppPurchase"}) {
            // Each service is sent an action it does not know; the assertion only rules out status
            // 2, whatever else the service answers.
            assertNotEquals(service, 2, exec(service, "noSuchAction").getInt("status"));
        }
    }

    @Test
    public void uiManagerLoadsAndGivesAnEmptyAnswer() throws Exception {
        // UiManager gives no answer object at all, so exec returns null.
        assertNull(exec("UiManager", "anything"));
    }

    @Test
    public void createAppShowsEachNavigationLayout() throws Exception {
        // Layout 0 gives a TabsView with bottom_tabs shown and child 2 of view_animator displayed;
        // the background colour is taken from the model.
        assertEquals(OK, createApp(withLayout(0)).getInt("status"));
        assertTrue(act.getNavigationView() instanceof TabsView);
        assertEquals(View.VISIBLE, visibility(R.id.bottom_tabs));
        assertEquals(View.VISIBLE, visibility(R.id.application));
        assertEquals(2, displayed(R.id.view_animator));
        int appBackground = ((ColorDrawable) act.findViewById(R.id.background_color).getBackground()).getColor();
        assertEquals(0xFFFAFAFA, appBackground);

        // Layout 1 swaps the bottom tabs for the top ones.
        createApp(withLayout(1));
        assertEquals(View.GONE, visibility(R.id.bottom_tabs));
        assertEquals(View.VISIBLE, visibility(R.id.top_tabs));

        // Layouts 2 and 3 bring the list and grid navigation forward, as children 0 and 1 of
        // view_animator.
        createApp(withLayout(2));
        assertTrue(act.getNavigationView() instanceof ListView);
        assertEquals(0, displayed(R.id.view_animator));

        createApp(withLayout(3));
        assertTrue(act.getNavigationView() instanceof GridView);
        assertEquals(1, displayed(R.id.view_animator));
    }

    @Test
    public void renderHeaderShowsTextOrImage() throws Exception {
        createApp(model());
        assertEquals(OK, exec("AppManager", "renderHeader").getInt("status"));
        TextView title = (TextView) act.findViewById(R.id.header_text);
        assertEquals("Shell App", title.getText().toString());
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(0xFF1565C0, ((ColorDrawable) act.findViewById(R.id.headerLayout).getBackground()).getColor());

        // A header of type 1 takes its content as an image url and hides the text title.
        JSONObject imageHeader = new JSONObject().put("type", 1).put("content", server + "/header.png");
        createApp(model().put("header", imageHeader));
        exec("AppManager", "renderHeader");
        ImageView image = (ImageView) act.findViewById(R.id.header_img);
        assertEquals(View.GONE, title.getVisibility());
        // The bitmap is set later on the main looper by ImageDownloader, so the test polls for it
        // instead of asserting at once.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void renderNavigationListsThePagesAndReportsTaps() throws Exception {
        JSONObject model = model();
        // The first page gets an icon to load, and the second becomes a mailUs page, whose tap
        // starts a mail intent instead of reporting to the page.
        model.getJSONArray("pages").getJSONObject(0).put("icon", server + "/news.png");
        model.getJSONArray("pages").getJSONObject(1)
                .put("pageFolder", "mailUs").put("item", new JSONObject().put("email", "us@example.com"));
        createApp(model);
        assertEquals(NO_RESULT, exec("AppManager", "renderNavigation").getInt("status"));
        android.widget.ListView list = (android.widget.ListView) act.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        View news = adapter.getView(0, null, list);
        assertEquals("News", ((TextView) news.findViewById(R.id.list_item_text)).getText().toString());
        waitFor(() -> ((ImageView) news.findViewById(R.id.list_item_img)).getDrawable() != null);

        news.performClick();
        // A tap on an ordinary page answers renderNavigation's kept callback with the tapped
        // index, 0 here, and keeps the callback open for the next tap.
        JSONObject tapped = result("renderNavigation");
        assertEquals(0, tapped.getInt("message"));
        assertTrue(tapped.getBoolean("keepCallback"));

        adapter.getView(1, null, list).performClick();
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("us@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("text/plain", mail.getType());
        adapter.getView(2, null, list).performClick();
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        // A device with no dialer: the tap is dropped and the app goes on.
        shadowOf(act.getApplication()).checkActivities(true);
        adapter.getView(2, null, list).performClick();
        assertFalse(act.isFinishing());
    }

    @Test
    public void infoBarButtonsAreAddedClickedAndRemoved() throws Exception {
        createApp(model());
        exec("AppManager", "renderHeader");
        // The arguments are the button id, its image url, and whether it goes on the right; each
        // add answers with its id.
        exec("AppManager", "addInfoBarButton", 7, server + "/left.png", false);
        assertEquals(7, result("addInfoBarButton").getInt("message"));
        exec("AppManager", "addInfoBarButton", 8, server + "/right.png", true);
        // An https url is accepted as well, which leaves right with two children against left's
        // one.
        exec("AppManager", "addInfoBarButton", 9, server.replace("http:", "https:") + "/secure.png", true);
        assertEquals(9, result("addInfoBarButton").getInt("message"));
        LinearLayout left = (LinearLayout) act.findViewById(R.id.header_left_layout);
        LinearLayout right = (LinearLayout) act.findViewById(R.id.header_right_layout);
        assertEquals(1, left.getChildCount());
        assertEquals(2, right.getChildCount());
        waitFor(() -> ((ImageView) right.getChildAt(0)).getDrawable() != null);

        left.getChildAt(0).performClick();
        // A click reaches the page as a JavaScript statement carrying the button id, not as an
        // answer on the add callback.
        assertTrue(page().contains("conduitApi.__BCAPI.app.infoBarBtnClicked(7)"));

        exec("AppManager", "removeInfoBarButton", 7);
        // Removing one button only hides it with GONE; the view stays in place until
        // removeAllInfoBarButtons drops every child.
        assertEquals(View.GONE, left.getChildAt(0).getVisibility());
        exec("AppManager", "removeAllInfoBarButtons");
        assertEquals(0, left.getChildCount() + right.getChildCount());
        assertEquals(OK, result("removeAllInfoBarButtons").getInt("status"));
    }

    /** Shows, hides and toggles a bar, checking the view and the bar's visibility query. */
    private void checkBar(String name, String query, int viewId) throws Exception {
        assertTrue(exec("AppManager", query).getBoolean("message"));
        exec("AppManager", "hide" + name);
        assertEquals(View.GONE, visibility(viewId));
        assertFalse(exec("AppManager", query).getBoolean("message"));
        // The two toggles run hidden, then visible, then hidden again, so show is checked from the
        // hidden state.
        exec("AppManager", "toggle" + name);
        assertEquals(View.VISIBLE, visibility(viewId));
        exec("AppManager", "toggle" + name);
        exec("AppManager", "show" + name);
        assertEquals(View.VISIBLE, visibility(viewId));
        assertEquals(OK, result("show" + name).getInt("status"));
    }

    @Test
    public void infoBarShowsHidesAndToggles() throws Exception {
        createApp(model());
        exec("AppManager", "renderHeader");
        checkBar("InfoBar", "isInfoBarVisable", R.id.headerLayout);
    }

    @Test
    public void navigationBarShowsHidesAndToggles() throws Exception {
        createApp(withLayout(0));
        // Layout 0 is used because its navigation bar is bottom_tabs, the view checkBar watches.
        checkBar("NavigationBar", "isNavigationBarVisable", R.id.bottom_tabs);
    }

    @Test
    public void backAndDonePopToTheListThenClose() throws Exception {
        createApp(model());
        exec("AppManager", "pageReady");
        // pageReady leaves child 2 of view_animator displayed.
        assertEquals(2, displayed(R.id.view_animator));
        // The back key is passed on to the page as a backButtonPressed statement.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page().contains("navigator.appManager.backButtonPressed();"));

        // The first onApplicationDone goes back to child 0, and the second finishes the activity.
        exec("AppManager", "onApplicationDone");
        assertEquals(0, displayed(R.id.view_animator));
        exec("AppManager", "onApplicationDone");
        assertTrue(act.isFinishing());
    }

    @Test
    public void experienceScreenReportsEmailAndCode() throws Exception {
        // app_mode 1 turns on the experience screen, which changes what onApplicationDone does at
        // the end of this test.
        createApp(withLayout(0).put("app_mode", 1));
        exec("AppManager", "showExperience");
        assertEquals(View.VISIBLE, visibility(R.id.revu_layout));
        ((EditText) act.findViewById(R.id.emailEdit)).setText("me@example.com");
        // The code field is still empty, so this click sends nothing and result has no answer yet.
        act.findViewById(R.id.startButton).performClick();
        assertNull(result("showExperience"));
        ((EditText) act.findViewById(R.id.codeEdit)).setText("1234");
        act.findViewById(R.id.startButton).performClick();
        JSONObject started = result("showExperience").getJSONObject("message");
        assertEquals("me@example.com", started.getString("email"));
        assertEquals("1234", started.getString("code"));
        exec("AppManager", "hideExperience");
        assertEquals(View.GONE, visibility(R.id.revu_layout));

        // In this mode, onApplicationDone resets the page's Experience object and returns to the
        // revu screen instead of finishing.
        exec("AppManager", "onApplicationDone");
        assertTrue(page().contains("Experience.reset();"));
        assertEquals(View.GONE, visibility(R.id.application));
        assertEquals(View.VISIBLE, visibility(R.id.revu_layout));
        assertFalse(act.isFinishing());
    }

    @Test
    public void pageTransitionShowsTheScreenshotThenTheWeb() throws Exception {
        createApp(withLayout(1));
        // A display-type-1 ad is shown first so that its position below the web animator can be
        // checked.
        exec("Ads", "displayAd", new JSONObject().put("displayType", 1).put("text", "Sale"));
        int[] ad = new int[2], web = new int[2];
        act.findViewById(R.id.ad_container).getLocationInWindow(ad);
        View webAnimator = act.findViewById(R.id.web_animator);
        webAnimator.getLocationInWindow(web);
        // The ad must start at or below the web animator's bottom edge, so the two never overlap.
        assertTrue(ad[1] >= web[1] + webAnimator.getHeight());
        for (boolean goBack : new boolean[] {false, true}) {
            // prepareTransition shows the screenshot child at once, returns NO_RESULT, and then
            // answers OK on its kept callback.
            assertEquals(NO_RESULT, exec("AppManager", "prepareTransition").getInt("status"));
            assertEquals(1, displayed(R.id.web_animator));
            assertNotNull(((ImageView) act.findViewById(R.id.web_screenshot)).getDrawable());
            assertEquals(OK, result("prepareTransition").getInt("status"));
            // doTransition goes back to the web view, child 0, both when going back and when going
            // forward.
            exec("AppManager", "doTransition", goBack);
            assertEquals(0, displayed(R.id.web_animator));
        }
    }

    @Test
    public void refreshButtonIsInTheMenuUntilRemoved() throws Exception {
        createApp(withLayout(0));
        // The argument becomes the menu item's title.
        exec("AppManager", "addRefreshButton", "Reload");
        RoboMenu menu = new RoboMenu(act);
        act.onPrepareOptionsMenu(menu);
        assertEquals("Reload", menu.getItem(0).getTitle().toString());
        ((RoboMenuItem) menu.getItem(0)).click();
        assertTrue(result("addRefreshButton").getBoolean("keepCallback"));

        exec("AppManager", "removeRefreshButton");
        // The same menu comes out empty, so onPrepareOptionsMenu removes the item as well as
        // adding it.
        act.onPrepareOptionsMenu(menu);
        assertEquals(0, menu.size());
    }
}
