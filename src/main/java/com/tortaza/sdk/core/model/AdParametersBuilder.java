/*
 * Collects the settings for one ad request in mutable fields and turns them into an AdParameters
 * through build(). Fields start with defaults. They can be filled three ways: one by one through
 * setters that return the builder so calls chain, by copying an existing AdParameters through the
 * copy constructor, or from the app's string resources and StringUtils through
 * createTypicalBuilder. Setters may be called in any order and never validate. The only check is
 * checkParams, which build runs before handing every field to AdParameters.getInstance.
 */
package com.tortaza.sdk.core.model;

import android.content.Context;

import com.tortaza.sdk.util.ads.StringUtils;
import com.tortaza.sdk.util.res.ResourceHelper;

/**
 * Builder that allows developers to build {@link AdParameters} objects.
 */
public class AdParametersBuilder {

    /**
     * One of the four keys checkParams requires to be non-null (with appKey, placementKey and
     * affId); all four stay null until a setter, the copy constructor or createTypicalBuilder
     * fills them.
     */
    private String publisherId;
    private String appKey;
    private String placementKey;
    private String affId;
    /**
     * A plain int, so an age that was never set reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int age;
    private AdParameters.Gender gender = AdParameters.Gender.UNKNOWN;
    /**
     * Boxed Double so that null can mean no location; latitude and longitude are set independently
     * and nothing checks that both are present.
     */
    private Double latitude;
    private Double longitude;
    private boolean scaleToFit = false;
    /**
     * Each builder gets its own AdSize(320, 50), which equals AdSize.BANNER_320x50 by value
     * although it is a different instance.
     */
    private AdSize size = new AdSize(320, 50);
    private boolean debug;
    private AdParameters.ScreenOrientation screenOrientation = AdParameters.ScreenOrientation.UNKNOWN;
    /**
     * Defaults used only by builders made with a constructor; createTypicalBuilder overwrites
     * market from a string resource and adType from StringUtils.
     */
    private String market = "default";
    private String adType = "custom";
    private String campaign;
    private String createdDate;
    private String requestType;
    private int step;

    public AdParametersBuilder() {
    }

    /**
     * Copies every field from an existing AdParameters so a variant can be built without touching
     * the original. The size reference is shared rather than copied; AdSize's width and height are
     * final, so sharing it has no side effects.
     */
    public AdParametersBuilder(AdParameters adParameters) {
        this.publisherId = adParameters.getPublisherId();
        this.appKey = adParameters.getAppKey();
        this.placementKey = adParameters.getPlacementKey();
        this.size = adParameters.getSize();
        this.affId = adParameters.getAffId();
        this.age = adParameters.getAge();
        this.gender = adParameters.getGender();
        this.latitude = adParameters.getLatitude();
        this.longitude = adParameters.getLongitude();
        this.debug = adParameters.isDebug();
        this.scaleToFit = adParameters.isScaleToFit();
        this.screenOrientation = adParameters.getScreenOrientation();
        this.market = adParameters.getMarket();
        this.adType = adParameters.getAdType();
        this.campaign = adParameters.getCampaign();
        this.createdDate = adParameters.getCreatedDate();
        this.requestType = adParameters.getRequestType();
        this.step = adParameters.getStep();
    }

    /**
     * Looks up the string resources named "app_key", "placement", "user_id", "aff_id" and "market"
     * through ResourceHelper, reads them with context.getString, and fills createdDate, campaign
     * and adType from StringUtils. Age, gender, location, size, orientation, scaleToFit, debug and
     * requestType keep their field defaults.
     */
    public static AdParametersBuilder createTypicalBuilder(Context context) {
        AdParametersBuilder adParametersBuilder = new AdParametersBuilder();
        adParametersBuilder.setAppKey(context.getString(ResourceHelper.getInstance().getResource("app_key", "string", context)));
        adParametersBuilder.setPlacementKey(context.getString(ResourceHelper.getInstance().getResource("placement", "string", context)));
        adParametersBuilder.setPublisherId(context.getString(ResourceHelper.getInstance().getResource("user_id", "string", context)));
        adParametersBuilder.setAffId(context.getString(ResourceHelper.getInstance().getResource("aff_id", "string", context)));
        adParametersBuilder.setMarket(context.getString(ResourceHelper.getInstance().getResource("market", "string", context)));
        adParametersBuilder.setCreatedDate(StringUtils.getCreatedDateField(context));
        adParametersBuilder.setCampaign(StringUtils.getCampaignField(context));
        adParametersBuilder.setAdType(StringUtils.getAdType(context));

        // Makes the starting step explicit; it equals the field default of 0.
        adParametersBuilder.setStep(0);

        return adParametersBuilder;
    }

    public AdParameters.ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public AdParametersBuilder setScreenOrientation(final AdParameters.ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public AdSize getSize() {
        return size;
    }

    public AdParametersBuilder setSize(AdSize size) {
        this.size = size;
        return this;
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

    public int getStep() {
        return step;
    }

    public String getRequestType() {
        return requestType;
    }

    public AdParameters.Gender getGender() {
        return gender;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public boolean isDebug() {
        return debug;
    }

    public AdParametersBuilder setPublisherId(String publisherId) {
        this.publisherId = publisherId;
        return this;
    }

    public AdParametersBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public AdParametersBuilder setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
        return this;
    }

    public AdParametersBuilder setAffId(String affId) {
        this.affId = affId;
        return this;
    }

    /**
     * Stores any int, including negative values; no range is checked here or in build.
     */
    public AdParametersBuilder setAge(final int age) {
        this.age = age;
        return this;
    }

    public AdParametersBuilder setRequestType(String requestType) {
        this.requestType = requestType;
        return this;
    }

    public AdParametersBuilder setGender(final AdParameters.Gender gender) {
        this.gender = gender;
        return this;
    }

    public AdParametersBuilder setLatitude(final Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public AdParametersBuilder setLongitude(final Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public AdParametersBuilder setDebug(final boolean debug) {
        this.debug = debug;
        return this;
    }

    public AdParametersBuilder setScaleToFit(final boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
        return this;
    }

    /**
     * Stores the value unchecked; createTypicalBuilder starts it at 0.
     */
    public AdParametersBuilder setStep(int step) {
        this.step = step;
        return this;
    }

    /**
     * Check that all the needed fields have been set.
     *
     * @throws IllegalArgumentException thrown when any of {@code appKey}, {@code publisherId},
     *                                  {@code placementKey} or {@code affId} is null.
     */
    public void checkParams() throws IllegalArgumentException {
        // Only null is rejected. Empty strings pass, and every other field, such as campaign or
        // requestType, may still be null when build continues.
        if (getAppKey() == null || getPublisherId() == null || getPlacementKey() == null
                || getAffId() == null) {
            throw new IllegalArgumentException("You must specify publisherId, appKey and placementKey");
        }
    }

    public String getMarket() {
        return market;
    }

    public AdParametersBuilder setMarket(String market) {
        this.market = market;
        return this;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * Returns campaign string or NULL
     *
     * @return campaign string
     */
    public String getCampaign() {
        return campaign;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public AdParametersBuilder setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public AdParametersBuilder setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public AdParametersBuilder setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    /**
     * Build an {@link AdParameters} from the current builder.
     *
     * @return a freezed object filled with current settings.
     */
    public AdParameters build() {
        // Runs first so that getInstance is never reached with a missing key; a failure surfaces
        // as IllegalArgumentException thrown from build.
        checkParams();
        // Arguments are positional and must follow getInstance's parameter order, in which size
        // comes after longitude. Adding a field means changing this call, the copy constructor and
        // the field list together.
        return AdParameters.getInstance(getPublisherId(), getAppKey(), getPlacementKey(), getAffId(), getAge(), getGender(), getLatitude(),
                getLongitude(), getSize(), isDebug(), isScaleToFit(), getScreenOrientation(), getMarket(), getAdType(),
                getCampaign(), getCreatedDate(), getRequestType(), getStep());
    }
}
