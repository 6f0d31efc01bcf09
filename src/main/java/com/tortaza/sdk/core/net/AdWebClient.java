/*
 * Handles link navigation inside an ad WebView by turning it into a click. Each intercepted URL is
 * remembered together with the WebView's context, and a single Runnable is posted to the main
 * thread after a delay. URLs starting with "market" are opened with ACTION_VIEW; any other URL
 * opens InAppBrowserActivity with the URL and the ad. After a successful start the optional
 * onClick callback runs.
 */
package com.tortaza.sdk.core.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortaza.sdk.core.app.InAppBrowserActivity;
import com.tortaza.sdk.core.model.Ad;
import com.tortaza.sdk.util.ads.D;

public class AdWebClient extends WebViewClient {

    /**
     * A single Runnable instance, so that removeCallbacks can cancel the one still pending.
     */
    private final Runnable clickRunnable;
    private final Handler handler;
    /**
     * Written by shouldOverrideUrlLoading and read by the Runnable; both are reset after a click
     * so that a later run with no new URL does nothing.
     */
    private String clickUrl = null;
    private Context context;
    private Runnable onClick;

    public AdWebClient(final Ad ad) {
        clickRunnable = new Runnable() {
            @Override
            public void run() {
                if (context != null && clickUrl != null) {
                    try {
                        if (clickUrl.startsWith("market")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(clickUrl));
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, InAppBrowserActivity.class);
                            intent.putExtra("url", clickUrl);
                            // Passing the ad as an extra requires Ad to be Serializable or
                            // Parcelable, as putExtra has no other overload for it.
                            intent.putExtra("ad", ad);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        // Runs only after startActivity returned without throwing, because it is
                        // inside the same try block.
                        if (null != onClick)
                            onClick.run();
                    } catch (Exception e) {
                        D.e("AdWebClient", Log.getStackTraceString(e));
                    }
                    // Reached on both success and exception, so a failed click is not retried and
                    // the context is not held on to.
                    context = null;
                    clickUrl = null;
                }
            }
        };
        // Bound to the main looper, so startActivity and onClick always run on the UI thread,
        // whichever thread called shouldOverrideUrlLoading.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setOnClick(Runnable runnable) {
        this.onClick = runnable;
    }

    public Runnable getOnClick() {
        return onClick;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        clickUrl = url;
        context = webView.getContext();

        // Debounce clicks: only the last URL within the delay is opened
        handler.removeCallbacks(clickRunnable);
        // Example: if two URLs arrive 300 ms apart, the first pending run is removed and only the
        // second opens, 500 ms after it arrived. Returning true keeps the WebView from loading the
        // URL itself.
        handler.postDelayed(clickRunnable, 500L);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        D.d("AdWebClient", "onPageFinished() " + url);
    }
}
