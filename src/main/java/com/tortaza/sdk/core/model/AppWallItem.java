/*
 * Holds the fields of one app wall offer: payout, texts, package name, tracking pixel URLs, type,
 * icon and link. All are set once in the constructor and exposed through getters.
 */
package com.tortaza.sdk.core.model;

import java.io.Serializable;

/**
 * Class containing all the information about a single app wall item offer.
 */
public class AppWallItem implements Serializable {

    private static final long serialVersionUID = 8725820971063777502L;

    private final double payout;
    private final String description;
    private final String title;
    private final String packageName;
    /**
     * The array is stored and returned as the same instance, so anyone holding it through the
     * constructor or getTrackingPixels can change its elements.
     */
    private final String[] trackingPixels;
    private final String type;
    private final String icon;
    private final String link;

    /**
     * All eight values are stored as given with no null or range checks; nulls pass straight
     * through to the getters.
     */
    public AppWallItem(double payout, String description, String title,
                       String packageName, String[] trackingPixels,
                       String type, String icon, String link) {
        this.payout = payout;
        this.description = description;
        this.title = title;
        this.packageName = packageName;
        this.trackingPixels = trackingPixels;
        this.type = type;
        this.icon = icon;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returned exactly as passed to the constructor; this class applies no rounding or currency
     * handling.
     */
    public double getPayout() {
        return payout;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String[] getTrackingPixels() {
        return trackingPixels;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }
}
