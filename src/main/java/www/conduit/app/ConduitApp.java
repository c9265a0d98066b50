/*
 * Application subclass that holds the parsed AppData for the whole process and a static reference
 * to itself. This lets getCacheDirStat reach the cache directory without a Context, which requires
 * onCreate to have run.
 */
package www.conduit.app;

import android.app.Application;

import java.io.File;

public class ConduitApp extends Application {
    private AppData m_appData;

    private static ConduitApp s_this = null;

    @Override
    public void onCreate () {
        super.onCreate();
        s_this = this;
    }

    @Override
    public void onTerminate () {
        super.onTerminate();
        s_this = null;
    }

    public AppData getAppData() {
        return m_appData;
    }

    public void setAppData(AppData appData) { m_appData = appData; }

    public static File getCacheDirStat() {
        return s_this.getCacheDir();
    }
}
