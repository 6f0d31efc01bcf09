/*
 * ImageView that fetches a series of URIs on a background thread and shows only the last one's
 * decoded bitmap. setImageUris downloads the URIs in order, so the earlier ones are requested only
 * for the effect of the request. It then posts the final result to the main thread, where
 * setImageBitmap has to run.
 */
package com.tortaza.sdk.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tortaza.sdk.util.ads.D;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that fetches its URIs off the main thread and shows the last one's image: the ones
 * before it, such as tracking pixels, are only fetched.
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public void setImageUris(final Uri[] uris) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // An empty array leaves bitmap null, which clears the view.
                for (Uri uri : uris) {
                    try (InputStream in = new URL(uri.toString()).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        D.e("AsyncImageView", "Cannot fetch " + uri + ": " + e);
                        // Reset on failure so an earlier image never takes the place of a failed
                        // last one; when the last fetch fails, the view is cleared.
                        bitmap = null;
                    }
                }
                final Bitmap image = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(image);
                    }
                });
            }
        }.start();
    }
}
