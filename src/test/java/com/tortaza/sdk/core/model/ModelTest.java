/*
 * Checks the SDK's model types under Robolectric. AdParametersBuilder must copy a built
 * AdParameters value for value, reject incomplete input, and give its typical builder defaults
 * from the app's resources. AdSize must compare by value. InterstitialAd.parse must map a mediator
 * JSON object to fields, enums and fallbacks. Each test builds its own objects, and only
 * mediatorIsParsed touches shared state: it changes the default locale and then restores it.
 */
package com.tortaza.sdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void parametersBuiltByHandAreCopiedBack() {
        AdParameters params = new AdParametersBuilder().setPublisherId("pub").setAppKey("key")
                .setPlacementKey("place").setAffId("aff").setAge(30).setGender(AdParameters.Gender.FEMALE)
                .setLatitude(1.5).setLongitude(-2.5).setSize(AdSize.BANNER_728x90).setDebug(true)
                .setScaleToFit(true).setScreenOrientation(AdParameters.ScreenOrientation.LANDSCAPE)
                .setMarket("amazon").setAdType("banner").setCampaign("spring").setCreatedDate("2026-01-02")
                .setRequestType("wall").setStep(3).build();

        // Building from an existing AdParameters must give an equal value, and comparing toMap()
        // of both covers every field the map exposes.
        AdParameters copy = new AdParametersBuilder(params).build();

        assertEquals(params.toMap(), copy.toMap());
        // The string form pins the map's key names and their order as well as the values. Renaming
        // a key, changing how size prints or reordering entries fails here even when the copy
        // itself is complete.
        assertEquals("{publisherId=pub, appKey=key, placementKey=place, affId=aff, age=30, gender=FEMALE, "
                + "lat=1.5, lon=-2.5, size=728x90, debug=true, scaleToFit=true, orientation=LANDSCAPE, "
                + "market=amazon, adType=banner, campaign=spring, createdDate=2026-01-02, requestType=wall, "
                + "step=3}", copy.toMap().toString());
    }

    @Test
    public void buildRefusesMissingRequiredValues() {
        // Only publisher id, app key and placement key are set, and build() must refuse that with
        // IllegalArgumentException rather than return a partial value.
        assertThrows(IllegalArgumentException.class, () -> new AdParametersBuilder().setPublisherId("pub")
                .setAppKey("key").setPlacementKey("place").build());
    }

    @Test
    public void typicalBuilderReadsTheAppStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // The values come from the Robolectric application's resources. Campaign stays null, the
        // created date is a ten-character string and size defaults to the 320x50 banner.
        AdParameters params = AdParametersBuilder.createTypicalBuilder(context).build();

        assertEquals("example-app-key", params.getAppKey());
        assertEquals("example-placement", params.getPlacementKey());
        assertEquals("example-publisher", params.getPublisherId());
        assertEquals("example-aff", params.getAffId());
        assertEquals("google", params.getMarket());
        assertEquals("custom", params.getAdType());
        assertNull(params.getCampaign());
        assertEquals(10, params.getCreatedDate().length());
        assertEquals(AdSize.BANNER_320x50, params.getSize());
    }

    @Test
    public void adSizesCompareByWidthAndHeight() {
        assertEquals(AdSize.INTERSTITIAL_320x480, new AdSize(320, 480));
        // Width and height are not interchangeable, so 320x480 and 480x320 are different sizes.
        assertFalse(AdSize.INTERSTITIAL_320x480.equals(AdSize.INTERSTITIAL_480x320));
        assertEquals(728, AdSize.BANNER_728x90.width());
        assertEquals(90, AdSize.BANNER_728x90.height());
    }

    @Test
    public void mediatorIsParsed() throws JSONException {
        Locale locale = Locale.getDefault();
        // Under the Turkish default locale, upper-casing "i" gives a dotted capital, so a parse
        // that upper-cased "vast" or "video" with the default locale would miss VAST and VIDEO.
        // The finally block puts the old locale back for later tests.
        Locale.setDefault(new Locale("tr", "TR"));
        InterstitialAd ad;
        try {
            ad = InterstitialAd.parse(new JSONObject(
                    "{name: 'm1', reg: ['a', 'b'], opt: [1.5, 24, 3.0], type: 'vast', adtype: 'video'}"));
        } finally {
            Locale.setDefault(locale);
        }

        assertEquals("m1", ad.getName());
        assertEquals(java.util.Arrays.asList("a", "b"), ad.getRegs());
        // With opt [1.5, 24, 3.0], the hours come from 24 and the max eCPM from the third entry,
        // 3.0.
        assertEquals(24, ad.getHours());
        assertEquals(3.0, ad.getMaxECPM(), 0);
        assertEquals(InterstitialAd.Type.VAST, ad.getType());
        assertEquals(InterstitialAd.AdType.VIDEO, ad.getAdType());
    }

    @Test
    public void mediatorFallbacksAndRefusal() throws JSONException {
        InterstitialAd ad = InterstitialAd.parse(new JSONObject(
                "{name: 'm2', reg: ['a'], opt: [1.5, 24], type: 'other', adtype: 'video'}"));
        // An unknown type falls back to INTERNAL, and with it "video" is read as IMAGE. With only
        // two opt entries, the max eCPM is the first one, 1.5.
        assertEquals(InterstitialAd.Type.INTERNAL, ad.getType());
        assertEquals(InterstitialAd.AdType.IMAGE, ad.getAdType());
        assertEquals(1.5, ad.getMaxECPM(), 0);

        // An empty reg list is refused with JSONException.
        assertThrows(JSONException.class, () -> InterstitialAd.parse(new JSONObject(
                "{name: 'm3', reg: [], opt: [1.5, 24], type: 'sdk', adtype: 'image'}")));
    }
}
