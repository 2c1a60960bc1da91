/* Stand-in for an image-loading library (outside library that cannot be had): downloads an image over HTTP and hands it to a target on the main thread. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.r.j.g_2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image loading: {@code b.t(context).q(url).q0(target)} downloads the URL on a background thread,
 * decodes it and calls {@code target.b(drawable, null)}, or {@code target.d(null)} on failure, on
 * the main thread.
 */
public final class b {

    private b() {
    }

    /** A loader bound to the context. */
    public static RequestManager t(Context context) {
        return new RequestManager(context);
    }

    /**
     * Starts loads for one context.
     */
    public static final class RequestManager {

        private final Context context;

        RequestManager(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** A load of the image at {@code url}. */
        public RequestBuilder q(String url) {
            return new RequestBuilder(context, url);
        }
    }

    /**
     * One image load.
     */
    public static final class RequestBuilder {

        private final Context context;
        private final String url;

        RequestBuilder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        /** Starts the download and returns the target. */
        public <Y extends g_2<BitmapDrawable>> Y q0(Y target) {
            Thread worker = new Thread(() -> {
                Bitmap bitmap = download(url);
                Handler main = new Handler(Looper.getMainLooper());
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    main.post(() -> target.b(drawable, null));
                } else {
                    main.post(() -> target.d(null));
                }
            }, "image-load");
            worker.setDaemon(true);
            worker.start();
            return target;
        }

        private static Bitmap download(String url) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
