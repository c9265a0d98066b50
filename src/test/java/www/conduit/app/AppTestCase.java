package www.conduit.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import www.conduit.app.views.AudioUIBinder;

/**
 * Starts the app as the start command does and drives it through the PhoneGap bridge as the page
 * does. A local HTTP server serves icon.png under any path that ends in .png.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Status numbers the bridge puts in an answer's "status" field; only these three are asserted
     * on.
     */
    static final int NO_RESULT = 0, OK = 1, ERROR = 3;
    /**
     * Request counts per path. The server thread writes them and tests read them, hence the
     * concurrent map. Counts are never reset, so a path that is counted must be used by one test
     * only.
     */
    static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    static String server;

    ConduitMainAct act;
    final List<String> sent = new ArrayList<>();

    @BeforeClass
    public static void serve() throws Exception {
        // @BeforeClass runs for every subclass. This guard keeps the first server and its port.
        if (server != null) {
            return;
        }
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        // Port 0 lets the system choose a free port. Backlog 0 takes the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counted before answering, so 404s are counted too.
            hits.merge(path, 1, Integer::sum);
            boolean found = path.endsWith(".png");
            // A length of -1 means no body, which matches the empty write on a 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            exchange.getResponseBody().write(found ? png : new byte[0]);
            exchange.close();
        });
        http.start();
        // Base URL without a trailing slash; tests append "/name.png".
        server = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Before
    public void start() {
        act = Launch.start();
    }

    /** The process would keep the audio binder; each test has an application of its own. */
    @After
    public void unbindAudio() {
        AudioUIBinder.getInstance().unbindService();
    }

    /**
     * Runs the main-looper tasks already due. Delayed tasks wait for idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, for about five seconds. The idle between polls
        // lets work posted from other threads reach the main looper. On timeout, the assert below
        // fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The model of example/app.txt: list layout, text header, three pages, every colour. */
    static JSONObject model() throws Exception {
        for (String line : Files.readAllLines(Paths.get("example/app.txt"))) {
            if (line.startsWith("AppManager createApp ")) {
                // The prefix "AppManager createApp " is 21 characters, so the rest of the line is
                // the argument array; its first element is the model.
                return new JSONArray(line.substring(21)).getJSONObject(0);
            }
        }
        throw new AssertionError("no model");
    }

    /** Runs the action with the action's name as callback id; null for an empty answer. */
    JSONObject exec(String service, String action, Object... args) throws Exception {
        // The callback id equals the action name, so result(action) finds the answer.
        String answer = act.exec(service, action, action, new JSONArray(Arrays.asList(args)).toString());
        idle();
        return answer.isEmpty() ? null : new JSONObject(answer);
    }

    /** Everything sent to the page so far. */
    List<String> page() {
        // nextJavascript hands each statement out once. Keeping them in sent lets later calls
        // still see earlier ones; a test clears sent to look at new output only.
        for (String statement = act.nextJavascript(); statement != null; statement = act.nextJavascript()) {
            sent.add(statement);
        }
        return sent;
    }

    /** The last result sent on the callback, or null when none was. */
    JSONObject result(String callbackId) throws Exception {
        List<String> all = page();
        // Searches from the end, so the latest result on the callback wins.
        for (int i = all.size() - 1; i >= 0; i--) {
            String statement = all.get(i);
            if (statement.contains("(\"" + callbackId + "\",")) {
                // Expects statements shaped like f("id",{...}); the JSON lies between the first
                // comma and the closing two characters.
                return new JSONObject(statement.substring(statement.indexOf(',') + 1, statement.length() - 2));
            }
        }
        return null;
    }

    JSONObject createApp(JSONObject model) throws Exception {
        exec("AppManager", "createApp", model);
        return result("createApp");
    }
}
