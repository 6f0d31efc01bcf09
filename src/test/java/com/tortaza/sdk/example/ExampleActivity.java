/*
 * Shows the SDK inside a host activity, configured from the app's resource strings. It holds an ad
 * web view whose taps go through AdWebClient, a full-window DrawerView on top of it and the
 * parachute ad. ExampleLauncher starts it under Robolectric.
 */
package com.tortaza.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tortaza.sdk.core.model.AdParameters;
import com.tortaza.sdk.core.model.AdParametersBuilder;
import com.tortaza.sdk.core.model.InterstitialAd;
import com.tortaza.sdk.core.net.AdWebClient;
import com.tortaza.sdk.overlay.widget.ParachuteView;
import com.tortaza.sdk.searchbox.widget.DrawerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A host app's activity: an ad web view, the drawer and the parachute ad.
 */
public class ExampleActivity extends Activity {

    /**
     * This is a fixed mediator whose type is internal and whose adtype is image. Parsing it can
     * only fail if this text is edited, which is why a failure becomes an IllegalStateException.
     */
    private static final String MEDIATOR = "{name: 'internal', reg: ['banner'], opt: [1.2, 24], type: 'internal', adtype: 'image'}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdParameters params = AdParametersBuilder.createTypicalBuilder(this).build();

        WebView adView = new WebView(this);
        try {
            adView.setWebViewClient(new AdWebClient(InterstitialAd.parse(new JSONObject(MEDIATOR))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The only link is a market URL, so a tap on it reaches AdWebClient, which opens the
        // store.
        adView.loadData("<a href='market://details?id=com.example.blocks'>Block Stack</a>", "text/html", "UTF-8");
        setContentView(adView);

        // The drawer is laid over the web view that setContentView just installed, filling the
        // whole window.
        addContentView(new DrawerView(this, params, true), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The parachute attaches itself to this activity's content view, where ParachuteViewTest
        // looks for it.
        ParachuteView.show(this, params);
    }
}
