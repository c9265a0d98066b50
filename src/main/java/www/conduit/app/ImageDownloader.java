package www.conduit.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import www.conduit.app.pgplugins.AppManager;

/**
 * Downloads images into image views off the main thread. Each image is kept as a file in the
 * application's cache directory, so a second download of the same url reads that file.
 */
public class ImageDownloader {
    public static final int NO_PLACEMENT = 0;
    public static final int LIST_PLACEMENT = 1;
    public static final int GRID_PLACEMENT = 2;

    private static final String LOG_TAG = "ImageDownloader";
    /**
     * List and grid icons are made for this density and scaled to the screen's.
     */
    private static final float ICON_DENSITY = 160;

    private static ImageDownloader sInstance;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The url each view was last given; read and written on the main thread only.
     */
    private Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

    /**
     * Created on the first call and shared from then on.
     */
    public static ImageDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloader();
        }
        return sInstance;
    }

    /**
     * A null or empty url clears the view. The image is set only if the view has not been given
     * another url meanwhile.
     */
    public void download(final String url, final ImageView view, int placement) {
        // Recorded before the empty check, so clearing a view also makes a load still running for
        // it drop its image.
        mViewUrls.put(view, url);
        if (url == null || url.length() == 0) {
            view.setImageDrawable(null);
            return;
        }
        // Placed icons scale by screen density over 160: at 240 dpi the scale is 1.5, so a
        // 48-pixel icon becomes 72.
        final float scale = (placement == NO_PLACEMENT) ? 1 : AppManager.getDensityDpi() / ICON_DENSITY;
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url, scale);
                mHandler.post(new Runnable() {
                    public void run() {
                        // A view given another url meanwhile keeps the newer one. A failed load
                        // leaves the view unchanged.
                        if (bitmap != null && url.equals(mViewUrls.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String url, float scale) {
        File file = new File(ConduitApp.getCacheDirStat(), "img" + Integer.toHexString(url.hashCode()));
        try {
            // An existing file is used without going to the network, so a cached image is never
            // refreshed here.
            if (!file.exists()) {
                fetch(url, file);
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "Cannot download " + url + ": " + e);
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null && scale != 1) {
            // Sizes are rounded: 25 pixels at scale 1.5 gives 37.5, which becomes 38.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    /**
     * Writes to a part file first, so that a failed download leaves no file behind.
     */
    private void fetch(String url, File file) throws IOException {
        File part = new File(file.getPath() + ".part");
        InputStream in = new URL(url).openStream();
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // Only a fully written part file gets the name that load looks for.
        part.renameTo(file);
    }
}
