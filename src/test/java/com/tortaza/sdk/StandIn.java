/*
 * Helpers for Robolectric tests. serve starts one AdServer per JVM on the port from the app's
 * ad_server_host setting, then swaps in the wall file and clears the request log on every call.
 * waitFor runs the main looper until a condition holds, and find searches a view tree depth-first.
 */
package com.tortaza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tortaza.sdk.core.util.AdServerChooser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import stubs.AdServer;

/**
 * Test helpers: the stand-in ad server on the port of the app's setting, and waits for the SDK's threads.
 */
public class StandIn {

    /**
     * Kept across calls so the port is bound only once; later serve calls reuse the same server.
     */
    private static AdServer server;

    /**
     * @return the stand-in, serving the given app wall JSON (null: the shipped stubs/wall.json). Https
     * connections trust it, as a device trusts the ad server's certificate.
     */
    public static synchronized AdServer serve(String wallJson) throws IOException, GeneralSecurityException {
        // A null argument keeps the shipped file; any other text is written to a new temp file and
        // served instead.
        File wall = new File("stubs/wall.json");
        if (wallJson != null) {
            wall = File.createTempFile("wall", ".json");
            Files.write(wall.toPath(), wallJson.getBytes("UTF-8"));
        }
        if (server == null) {
            String host = new AdServerChooser(RuntimeEnvironment.getApplication()).getHost();
            // Takes the digits after the colon, so "localhost:8089" gives port 8089.
            server = new AdServer(Integer.parseInt(host.substring(host.indexOf(':') + 1)), wall);
            // Set once for the whole JVM, so every later HttpsURLConnection uses the server's TLS
            // context.
            HttpsURLConnection.setDefaultSSLSocketFactory(AdServer.tls().getSocketFactory());
        }
        server.setWall(wall);
        server.requests.clear();
        return server;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds, each with a 20 ms sleep, add up to about 10 s. Idling the looper lets
        // callbacks posted to the main thread, such as ThreadTask's, run.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that became true during the last sleep
        // still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** @return the first view of that class in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, with children in index order, so the first match in that order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
