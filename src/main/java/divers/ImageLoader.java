/*
 * DisplayImage shows a bitmap from the memory cache at once, else shows the logo and queues the
 * URL. A worker reads the file cache or downloads into it, keeps the bitmap in memory and posts
 * back to the main thread. imageViews holds each view's latest URL, so a late result for a reused
 * row is dropped.
 */
package divers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dk.selbevio.R;

/**
 * Loads list images in the background, with a memory and a file cache. A recycled row only gets
 * the image of the URL it asked for last; rows without an image show the app logo. The memory
 * cache and the download threads are shared by all loaders, as each list adapter makes its own.
 */
public class ImageLoader {

    private static final BitmapLruCache memoryCache = new BitmapLruCache();
    private final File cacheDir;
    /**
     * Weak keys, so a view dropped by its list is not held here.
     */
    private final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Static, so at most three downloads run at once across all loaders.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        if (url == null || url.equals("null") || url.length() == 0) {
            // Removing the entry stops a pending load from filling this row later.
            imageViews.remove(imageView);
            imageView.setImageResource(R.drawable.mo_logo);
            return;
        }
        // Recorded first, so a load still running for an older URL sees the change.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.getBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.drawable.mo_logo);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = getBitmap(url);
                if (b != null)
                    memoryCache.putBitmap(url, b);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the row now has another URL or none, the bitmap is not set on it but
                        // stays in the memory cache.
                        if (b != null && url.equals(imageViews.get(imageView)))
                            imageView.setImageBitmap(b);
                    }
                });
            }
        });
    }

    // From the file cache, else downloaded into it; null when it cannot be had
    private Bitmap getBitmap(String url) {
        // The cache file is named by the URL's hashCode.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        // Null when the file is missing or does not decode, which falls through to the download.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null)
            return bitmap;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // Any status but 200 gives null before a file is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
            bitmap = BitmapFactory.decodeFile(file.getPath());
            // A body that does not decode is removed, so the next call downloads again.
            if (bitmap == null)
                file.delete();
            return bitmap;
        } catch (Exception e) {
            Log.w("ImageLoader", "Error while retrieving bitmap from " + url);
            // Removes a partly written file after a failed transfer.
            file.delete();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
