/*
 * Keeps downloaded files in the app's cache directory under a given name. getFile maps a name to
 * its path there, and exists checks for that file. loadFile copies a URL into that path on a new
 * thread, then calls the FileLoaderCallback. It calls onSuccess with the url, or deletes the
 * partial file and calls onFailed with the exception text.
 */
package com.tortaza.sdk.util.ads;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Files kept in the app's cache directory.
 */
public class FileCacheUtils {

    public interface FileLoaderCallback {
        void onSuccess(String url);

        void onFailed(String failReason);
    }

    public static File getFile(String name, Context context) {
        return new File(context.getCacheDir(), name);
    }

    public static boolean exists(String name, Context context) {
        return getFile(name, context).exists();
    }

    /**
     * Downloads the url into the cached file of that name on a background thread, then tells the callback.
     */
    public static void loadFile(final String name, final String url, final Context context,
                                final FileLoaderCallback callback) {
        new Thread() {
            @Override
            public void run() {
                File file = getFile(name, context);
                // try-with-resources closes both streams before either callback runs; a file
                // already there under the same name is overwritten.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    D.e("FileCacheUtils", "Download of " + url + " failed: " + e);
                    // Deleting the partial file stops a half-written copy from passing exists()
                    // later.
                    file.delete();
                    // Both callbacks run on the download thread, not on the main thread.
                    callback.onFailed(e.toString());
                    return;
                }
                callback.onSuccess(url);
            }
        }.start();
    }
}
