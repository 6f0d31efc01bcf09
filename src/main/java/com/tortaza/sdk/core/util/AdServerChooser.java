/*
 * Reads the ad server's host from the host app's ad_server_host string resource, looked up by name
 * on each call. AdsProvider, Tracking and the tests build their URLs from it.
 */
package com.tortaza.sdk.core.util;

import android.content.Context;

import com.tortaza.sdk.util.res.ResourceHelper;

/**
 * Tells where the ad server is: the app's "ad_server_host" setting.
 */
public class AdServerChooser {

    private final Context context;

    public AdServerChooser(Context context) {
        this.context = context;
    }

    /**
     * @return the ad server's host and port, such as "localhost:8089".
     */
    public String getHost() {
        return context.getString(ResourceHelper.getInstance().getResource("ad_server_host", "string", context));
    }
}
