/*
 * Reports ad events to the ad server and records the parameters behind an install. sendEvent
 * builds a /track URL from the configured host, the event name and the given values, issues a
 * blocking GET through the shared mediators client and discards the response. prepareInstallEvent
 * saves the request parameters as JSON in private shared preferences, keyed by package name. There
 * is one instance per process, and it holds the application context.
 */
package com.tortaza.sdk.core.util;

import android.content.Context;
import android.net.Uri;

import com.tortaza.sdk.core.model.AdParameters;
import com.tortaza.sdk.core.net.HttpsClient;
import com.tortaza.sdk.util.ads.D;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Reports the user's actions on ads to the ad server.
 */
public class Tracking {

    public enum EventType {CLICK}

    private static Tracking instance;

    private final Context context;

    private Tracking(Context context) {
        this.context = context;
    }

    public static synchronized Tracking get(Context context) {
        if (instance == null) {
            instance = new Tracking(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sends the event and the values to the ad server; a failure is logged.
     */
    public void sendEvent(EventType type, Map<String, String> values) {
        Uri.Builder uri = Uri.parse("http://" + new AdServerChooser(context).getHost() + "/track").buildUpon()
                .appendQueryParameter("event", type.name());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        try {
            HttpEntity entity = HttpsClient.getInstance(context).getMediatorsClient()
                    .execute(new HttpGet(uri.build().toString())).getEntity();
            // Consuming the entity releases the connection back to the client; the content itself
            // is not used.
            if (entity != null) {
                entity.consumeContent();
            }
        } catch (Exception e) {
            D.e("Tracking", "Cannot send " + type + ": " + e);
        }
    }

    /**
     * Keeps the params for the package, so that its install can be reported later.
     */
    public void prepareInstallEvent(AdParameters params, String packageName) {
        // Saving the same package again overwrites its entry; apply writes to disk asynchronously.
        context.getSharedPreferences("com.tortaza.sdk.install", Context.MODE_PRIVATE).edit()
                .putString(packageName, new JSONObject(params.toMap()).toString()).apply();
    }
}
