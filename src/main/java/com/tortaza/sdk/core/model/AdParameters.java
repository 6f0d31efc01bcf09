/*
 * Immutable bundle of the values sent with ad requests. Instances come only from the static
 * getInstance factory, since the constructor is private. toMap flattens them into ordered query
 * parameters and drops the values that mean "not set": null references, an age of zero or less,
 * and the UNKNOWN gender or orientation. AdsProvider and Tracking append that map to their request
 * URLs, and Tracking also saves it as JSON.
 */
package com.tortaza.sdk.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The frozen parameters of ad requests, made by {@link AdParametersBuilder}.
 */
public class AdParameters {

    /**
     * UNKNOWN means no gender was given; toMap leaves the gender parameter out for it.
     */
    public enum Gender {UNKNOWN, MALE, FEMALE}

    /**
     * UNKNOWN means no orientation was given; toMap leaves the orientation parameter out for it.
     */
    public enum ScreenOrientation {UNKNOWN, PORTRAIT, LANDSCAPE}

    private final String publisherId;
    private final String appKey;
    private final String placementKey;
    private final String affId;
    /**
     * Only values above 0 are sent; 0 or a negative number counts as not given.
     */
    private final int age;
    private final Gender gender;
    /**
     * Boxed so that null can mean no location; toMap then leaves out lat, and likewise lon.
     */
    private final Double latitude;
    private final Double longitude;
    private final AdSize size;
    private final boolean debug;
    private final boolean scaleToFit;
    private final ScreenOrientation screenOrientation;
    private final String market;
    private final String adType;
    private final String campaign;
    private final String createdDate;
    private final String requestType;
    /**
     * A primitive, so toMap always sends it, even when it is 0.
     */
    private final int step;

    private AdParameters(String publisherId, String appKey, String placementKey, String affId, int age,
                         Gender gender, Double latitude, Double longitude, AdSize size, boolean debug,
                         boolean scaleToFit, ScreenOrientation screenOrientation, String market,
                         String adType, String campaign, String createdDate, String requestType, int step) {
        this.publisherId = publisherId;
        this.appKey = appKey;
        this.placementKey = placementKey;
        this.affId = affId;
        this.age = age;
        this.gender = gender;
        this.latitude = latitude;
        this.longitude = longitude;
        this.size = size;
        this.debug = debug;
        this.scaleToFit = scaleToFit;
        this.screenOrientation = screenOrientation;
        this.market = market;
        this.adType = adType;
        this.campaign = campaign;
        this.createdDate = createdDate;
        this.requestType = requestType;
        this.step = step;
    }

    /**
     * The only way to create an instance. Every argument is passed straight through with no
     * checks.
     */
    public static AdParameters getInstance(String publisherId, String appKey, String placementKey, String affId,
                                           int age, Gender gender, Double latitude, Double longitude, AdSize size,
                                           boolean debug, boolean scaleToFit, ScreenOrientation screenOrientation,
                                           String market, String adType, String campaign, String createdDate,
                                           String requestType, int step) {
        return new AdParameters(publisherId, appKey, placementKey, affId, age, gender, latitude, longitude, size,
                debug, scaleToFit, screenOrientation, market, adType, campaign, createdDate, requestType, step);
    }

    /**
     * @return the values that are set, as strings under their request parameter names.
     */
    public Map<String, String> toMap() {
        // LinkedHashMap keeps insertion order, so the query always begins publisherId, appKey and
        // follows the order of the calls below; the test's prefix check relies on this.
        Map<String, String> map = new LinkedHashMap<String, String>();
        put(map, "publisherId", publisherId);
        put(map, "appKey", appKey);
        put(map, "placementKey", placementKey);
        put(map, "affId", affId);
        // Mapping an age that isn't positive to null makes put skip it: age 25 gives age=25, while
        // age 0 gives no age key at all.
        put(map, "age", age > 0 ? age : null);
        // An enum's toString is its constant name, so a male user is sent as gender=MALE.
        put(map, "gender", gender == Gender.UNKNOWN ? null : gender);
        put(map, "lat", latitude);
        put(map, "lon", longitude);
        // Width and height joined by "x": a size 320 wide and 50 high gives size=320x50.
        put(map, "size", size == null ? null : size.width() + "x" + size.height());
        // debug and scaleToFit are primitives, so they are always present as "true" or "false".
        put(map, "debug", debug);
        put(map, "scaleToFit", scaleToFit);
        put(map, "orientation", screenOrientation == ScreenOrientation.UNKNOWN ? null : screenOrientation);
        put(map, "market", market);
        put(map, "adType", adType);
        put(map, "campaign", campaign);
        put(map, "createdDate", createdDate);
        put(map, "requestType", requestType);
        put(map, "step", step);
        return map;
    }

    /**
     * Shared null filter: each value goes into the map, as its toString, only when it is non-null.
     */
    private static void put(Map<String, String> map, String name, Object value) {
        if (value != null) {
            map.put(name, value.toString());
        }
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public String getAffId() {
        return affId;
    }

    public int getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public AdSize getSize() {
        return size;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public String getMarket() {
        return market;
    }

    public String getAdType() {
        return adType;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getRequestType() {
        return requestType;
    }

    public int getStep() {
        return step;
    }
}
