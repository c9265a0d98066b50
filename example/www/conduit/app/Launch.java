/*
 * The start command's host part: Robolectric stands in for the device. It starts ConduitMainAct
 * as Android would, binding a real AudioService, then runs each line "Service action [JSON args]"
 * of the script (-Dscript, default example/app.txt) through the PhoneGap bridge as the page would,
 * and prints the answer and every statement queued for the page.
 */
package www.conduit.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import www.conduit.app.pgplugins.media.AudioService;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Starts the app through its whole start, with the AudioService bound as Android binds it.
     */
    public static ConduitMainAct start() {
        Application app = RuntimeEnvironment.getApplication();
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        // Gives a bindService for AudioService this service's binder, so the activity's binding
        // connects to a real AudioService as it would on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        ConduitMainAct activity = Robolectric.buildActivity(ConduitMainAct.class).setup().get();
        // Runs what the start posted to the main thread, so the first script line finds the page
        // ready.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void run() throws Exception {
        ConduitMainAct activity = start();
        // Counts across the whole script, so every call gets its own callback, e.g. "Gestures1"
        // and then "DeviceInfo2".
        int callbackId = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/app.txt")))) {
            // At most three parts, so JSON args keep their inner spaces: "Svc act [1, 2]" gives
            // "Svc", "act" and "[1, 2]".
            String[] call = line.trim().split("\\s+", 3);
            // A blank line splits into one part and is skipped, as is a line starting with #.
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            String callback = call[0] + (++callbackId);
            String answer = activity.exec(call[0], call[1], callback, call.length > 2 ? call[2] : "[]");
            // Lets work that plugins post with runOnUiThread finish before the answer and
            // statements are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(call[0] + "." + call[1] + " (" + callback + ") answers: " + answer);
            for (String statement = activity.nextJavascript(); statement != null; statement = activity.nextJavascript()) {
                System.out.println("  to the page: " + statement);
            }
        }
    }
}
