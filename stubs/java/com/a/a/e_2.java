// Stand-in for Glide (obfuscated name) and its request builder: placeholder now, the URL fetched and decoded off the
// main thread, then set if the ImageView still wants it; on failure the error image and the listener.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.a.a.d.d.b.b_2;
import com.a.a.h.b.j;
import com.a.a.h.d;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class e_2 {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private static final Map<ImageView, e_2> WANTED = new WeakHashMap<>();

    private String url;
    private int placeholder, error;
    private d<String, b_2> listener;

    public static e_2 b(Context context) {
        return new e_2();
    }

    public e_2 a(String url) { this.url = url; return this; }
    public e_2 a(int placeholder) { this.placeholder = placeholder; return this; }
    public e_2 b(int error) { this.error = error; return this; }
    public e_2 c() { return this; }
    public e_2 a(d<String, b_2> listener) { this.listener = listener; return this; }

    public void a(final ImageView view) {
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
            b_2 drawable = new b_2(view.getResources(), bitmap);
            if (listener == null || !listener.a(drawable, url, (j<b_2>) null, false, true)) view.setImageDrawable(drawable);
        } else if ((listener == null || !listener.a(cause, url, (j<b_2>) null, true)) && error != 0) {
            view.setImageResource(error);
        }
    }
}
