// Stand-in for Glide 3 and its request builder: placeholder now, the URL fetched and decoded off the main thread, then
// set if the ImageView still wants it; on failure the error image and the listener. The served Glide 3.7.0 jar can't
// run here: at run time it needs the support library's FragmentActivity, which this build has no class for.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    /**
     * Nothing is cached, unlike Glide: each into() downloads again and decodes at full size, not
     * scaled to the view.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private static final Map<ImageView, Glide> WANTED = new WeakHashMap<>();

    private String url;
    private int placeholder, error;
    private RequestListener<String, GlideDrawable> listener;

    /**
     * The context is ignored, so loads are not paused or cleared with the activity, as Glide's
     * are.
     */
    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) { this.url = url; return this; }
    public Glide placeholder(int placeholder) { this.placeholder = placeholder; return this; }
    public Glide error(int error) { this.error = error; return this; }
    public Glide c() { return this; }
    public Glide listener(RequestListener<String, GlideDrawable> listener) { this.listener = listener; return this; }

    /**
     * No main-thread check here; Glide throws when into() runs off the main thread.
     */
    public void into(final ImageView view) {
        WANTED.put(view, this);
        if (placeholder != 0) view.setImageResource(placeholder);
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap == null) throw new IOException("not an image: " + url);
            } catch (Exception e) {
                failure = e;
            }
            final Bitmap loaded = bitmap;
            final Exception cause = failure;
            main.post(() -> done(view, loaded, cause));
        });
    }

    private void done(ImageView view, Bitmap bitmap, Exception cause) {
        if (WANTED.get(view) != this) return;
        WANTED.remove(view);
        if (bitmap != null) {
            GlideDrawable drawable = new GlideDrawable(view.getResources(), bitmap);
            if (listener == null || !listener.onResourceReady(drawable, url, null, false, true)) view.setImageDrawable(drawable);
        } else if ((listener == null || !listener.onException(cause, url, null, true)) && error != 0) {
            view.setImageResource(error);
        }
    }
}
