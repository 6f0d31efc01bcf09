/*
 * Supplies request fields taken from the host app. The first install date comes from
 * PackageManager. The optional campaign and ad_type strings are looked up by resource name, with a
 * fallback when the app defines no such resource.
 */
package com.tortaza.sdk.util.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tortaza.sdk.util.res.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fields of the ad parameters that come from the host app.
 */
public class StringUtils {

    /**
     * @return the date the app was first installed, as yyyy-MM-dd, or null when it can't be read.
     */
    public static String getCreatedDateField(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Locale.US keeps the digits ASCII whatever the device's locale is; the date is
            // formatted in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(installed));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the app's "campaign" string, or null when it has none.
     */
    public static String getCampaignField(Context context) {
        return getString(context, "campaign", null);
    }

    /**
     * @return the app's "ad_type" string, or "custom" when it has none.
     */
    public static String getAdType(Context context) {
        return getString(context, "ad_type", "custom");
    }

    private static String getString(Context context, String name, String fallback) {
        int id = ResourceHelper.getInstance().getResource(name, "string", context);
        // getIdentifier returns 0 for a missing name, so 0 selects the fallback instead of calling
        // getString with an invalid id.
        return id == 0 ? fallback : context.getString(id);
    }
}
