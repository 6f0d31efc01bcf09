/*
 * Describes one interstitial ad source, adding to Ad a delivery Type and a creative AdType. The
 * static parse method builds it from a mediator JSON object by reading the "reg" array, "name",
 * the positional "opt" array, and the "type" and "adtype" strings. Unknown enum names fall back to
 * defaults, but missing keys fail the whole parse.
 */
package com.tortaza.sdk.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd extends Ad implements Serializable {

    private static final long serialVersionUID = 6846456719463689056L;

    /**
     * Parse matches these names after upper-casing the JSON value, so only the exact constant
     * names, in any letter case, are recognised.
     */
    public enum Type {SDK, INTERNAL, VAST}

    public enum AdType {IMAGE, APPWALL, INCENTAPPWALL, VIDEO, AUDIO, DIALOG}

    private final Type type;

    private final AdType adType;

    public InterstitialAd(String name, List<String> regs, double eCPM,
                          double maxECPM, int hours, Type type, AdType adType) {
        super(name, regs, eCPM, maxECPM, hours);
        this.type = type;
        this.adType = adType;
    }

    /**
     * Build an {@link InterstitialAd} from a JSON representation.
     *
     * @param jsonObject the JSON representation of the mediator.
     * @return a new instance of {@link InterstitialAd}
     * @throws JSONException thrown when Strings cannot be read from the JSON objects.
     */
    public static InterstitialAd parse(final JSONObject jsonObject) throws JSONException {
        // Read 'reg' array
        final JSONArray regArray = jsonObject.getJSONArray("reg");
        // An empty "reg" array is rejected with a JSONException, so every parsed ad has at least
        // one entry.
        if (regArray.length() == 0) {
            throw new JSONException("Regs array must contain at least one item");
        }

        // Presized to the array length. Adding index 0 and then looping from 1 reads every entry
        // in array order.
        final List<String> reg = new ArrayList<String>(regArray.length());
        reg.add(regArray.getString(0));
        for (int i = 1; i < regArray.length(); i++) {
            reg.add(regArray.getString(i));
        }

        // All other simple fields
        final String name = jsonObject.getString("name");

        // Read by position: index 0 is eCPM, index 1 is hours, and index 2 is an optional maxECPM.
        // For example, [1.5, 24] gives eCPM 1.5, hours 24 and maxECPM 1.5, while a missing index 0
        // or 1 throws JSONException.
        final JSONArray optional = jsonObject.getJSONArray("opt");

        final int hours = optional.getInt(1);

        final double eCPM = optional.getDouble(0);
        final double maxECPM = optional.optDouble(2, eCPM);

        Type type = Type.INTERNAL;
        AdType adType = AdType.IMAGE;
        try {
            // Locale.ROOT keeps the upper-casing independent of the device locale, so "vast"
            // always becomes "VAST". A missing "type" or "adtype" key throws JSONException, which
            // this catch does not handle.
            type = Type.valueOf(jsonObject.getString("type").toUpperCase(Locale.ROOT));
            adType = AdType.valueOf(jsonObject.getString("adtype").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // An unknown type leaves both at INTERNAL and IMAGE; an unknown ad type leaves only the ad type.
        }

        return new InterstitialAd(name, reg, eCPM, maxECPM, hours, type, adType);
    }

    public AdType getAdType() {
        return adType;
    }

    public Type getType() {
        return type;
    }
}
