/*
 * Fetches an app wall from the ad server and returns it packed in an Intent. loadAppWallSync
 * builds the /appwall URL from the configured host, the request parameters and the incent flag,
 * then runs a blocking GET through the shared mediators client. It maps the status and any I/O or
 * JSON failure to a ServerCommunicationException code, and parseAppWall turns a good body into an
 * AppWall. The one process-wide instance holds only the application context; because the call
 * blocks, it belongs on a background thread.
 */
package com.tortaza.sdk.core.mediation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortaza.sdk.core.model.AdParameters;
import com.tortaza.sdk.core.model.AppWall;
import com.tortaza.sdk.core.model.AppWallItem;
import com.tortaza.sdk.core.net.HttpsClient;
import com.tortaza.sdk.core.net.ServerCommunicationException;
import com.tortaza.sdk.core.util.AdServerChooser;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads ads from the ad server.
 */
public class AdsProvider {

    public static final String EXTRA_AD = "AdsProvider.EXTRA_AD";

    /**
     * Created lazily on the first get call; get is synchronized so two threads can't each build an
     * instance.
     */
    private static AdsProvider instance;

    private final Context context;

    private AdsProvider(Context context) {
        this.context = context;
    }

    public static synchronized AdsProvider get(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton never
            // holds an Activity for the life of the process.
            instance = new AdsProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asks the ad server for an app wall.
     *
     * @return an Intent whose extra {@link #EXTRA_AD} is the {@link AppWall}.
     */
    public Intent loadAppWallSync(AdParameters params, boolean incent) throws ServerCommunicationException {
        Uri.Builder uri = Uri.parse("http://" + new AdServerChooser(context).getHost() + "/appwall").buildUpon();
        // toMap leaves out unset values, so only set parameters appear, in toMap's insertion
        // order; Uri.Builder encodes each key and value.
        for (Map.Entry<String, String> entry : params.toMap().entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // Appended last, so the query always ends with &incent=true or &incent=false; toMap always
        // supplies debug, scaleToFit and step, so a separator always comes before it.
        uri.appendQueryParameter("incent", String.valueOf(incent));
        try {
            HttpResponse response = HttpsClient.getInstance(context).getMediatorsClient()
                    .execute(new HttpGet(uri.build().toString()));
            HttpEntity entity = response.getEntity();
            // The body is read before the status is checked, so the entity is consumed on error
            // responses too; a response with no entity is treated as having an empty body.
            String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            int status = response.getStatusLine().getStatusCode();
            // No-content is tested before the general non-200 test so that it keeps its own code
            // instead of becoming a protocol error with a sub-code.
            if (status == ServerCommunicationException.ERROR_NO_CONTENT) {
                throw new ServerCommunicationException(ServerCommunicationException.ERROR_NO_CONTENT);
            }
            if (status != 200) {
                throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_HTTP_PROTOCOL_ERROR, status);
            }
            return new Intent().putExtra(EXTRA_AD, parseAppWall(new JSONObject(body), incent));
        } catch (InterruptedIOException e) {
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_NETWORK_TIMEOUT, e);
        } catch (IOException e) {
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_INTERNET, e);
        } catch (JSONException e) {
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_JSON_PARSE, e);
        }
    }

    /**
     * Keys read with get (items, title, package, icon, link) throw JSONException when missing,
     * which fails the whole wall. Keys read with opt fall back instead: payout to 0, and
     * description, type and the wall title to optString's default.
     */
    private static AppWall parseAppWall(JSONObject json, boolean incent) throws JSONException {
        JSONArray array = json.getJSONArray("items");
        List<AppWallItem> items = new ArrayList<AppWallItem>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONArray pixelArray = item.optJSONArray("pixels");
            // A missing "pixels" array yields a zero-length array rather than null, so code that
            // loops over an item's pixels needs no null check.
            String[] pixels = new String[pixelArray == null ? 0 : pixelArray.length()];
            for (int j = 0; j < pixels.length; j++) {
                pixels[j] = pixelArray.getString(j);
            }
            items.add(new AppWallItem(item.optDouble("payout", 0), item.optString("description"),
                    item.getString("title"), item.getString("package"), pixels, item.optString("type"),
                    item.getString("icon"), item.getString("link")));
        }
        return new AppWall(incent, json.optString("title"), items);
    }
}
