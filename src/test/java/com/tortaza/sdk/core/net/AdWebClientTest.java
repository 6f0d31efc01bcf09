/*
 * Tests how AdWebClient handles taps in an ad web view and how InAppBrowserActivity loads its
 * page. The tap helper feeds URLs to shouldOverrideUrlLoading and advances the main looper by
 * hand, so the delayed launch of the browser or store can be timed. The shadow application records
 * every started activity, and the click counter records each onClick callback.
 */
package com.tortaza.sdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.tortaza.sdk.StandIn;
import com.tortaza.sdk.core.app.InAppBrowserActivity;
import com.tortaza.sdk.core.model.InterstitialAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdWebClientTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity, shadow
     * and counter, and started activities and clicks never carry over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowApplication application = shadowOf(activity.getApplication());
    private final AtomicInteger clicks = new AtomicInteger();

    private Intent tap(String... urls) throws Exception {
        InterstitialAd ad = InterstitialAd.parse(new JSONObject(
                "{name: 'm1', reg: ['a'], opt: [1.5, 24], type: 'internal', adtype: 'image'}"));
        AdWebClient client = new AdWebClient(ad);
        client.setOnClick(clicks::incrementAndGet);
        WebView webView = new WebView(activity);
        webView.setWebViewClient(client);
        for (String url : urls) {
            // The client must claim every tapped URL by returning true, so the web view never
            // loads it itself.
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        // Nothing has started 400 ms after the last tap, yet 100 ms more must start one activity,
        // so the launch waits more than 400 and at most 500 ms after the last tap. The earlier of
        // two taps, 800 ms back by then, has launched nothing.
        assertNull(application.peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return application.getNextStartedActivity();
    }

    @Test
    public void lastHttpTapOpensTheInAppBrowser() throws Exception {
        Intent intent = tap("http://localhost:8089/first", "http://localhost:8089/second");

        assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:8089/second", intent.getStringExtra("url"));
        assertEquals("m1", ((InterstitialAd) intent.getSerializableExtra("ad")).getName());
        // The flags must be NEW_TASK and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // Two taps give one click callback and one started activity, because the later tap
        // replaces the pending one.
        assertEquals(1, clicks.get());
        assertNull(application.getNextStartedActivity());
    }

    @Test
    public void marketTapOpensTheStore() throws Exception {
        Intent intent = tap("market://details?id=com.example.blocks");

        // A market URL opens a plain VIEW intent on that URL instead of the in-app browser.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.blocks", intent.getDataString());
    }

    @Test
    public void inAppBrowserShowsItsUrl() {
        Intent intent = new Intent(activity, InAppBrowserActivity.class).putExtra("url", "http://localhost:8089/page");
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();

        // The browser's WebView is found under the content view, and its last loaded URL must
        // equal the "url" extra.
        WebView webView = StandIn.find(browser.findViewById(android.R.id.content), WebView.class);
        assertEquals("http://localhost:8089/page", shadowOf(webView).getLastLoadedUrl());
    }
}
