/*
 * An immutable width/height pair that describes a banner or interstitial size, compared by value
 * through equals and hashCode. It serves the Rectangle interface through width() and height(),
 * which delegate to the getters. The static constants name the common sizes.
 */
package com.tortaza.sdk.core.model;

import com.tortaza.sdk.core.util.Rectangle;

import java.io.Serializable;

/**
 * Class that hold the information about the supported banner sizes that it is possible to retrieve
 * from the ad servers.
 */
public class AdSize implements Rectangle, Serializable {

    private static final long serialVersionUID = 4350797724206147295L;

    /**
     * Nothing validates the dimensions, so negative values such as the ones in DEFAULT and
     * SMART_BANNER are accepted. Compare sizes with equals, not ==, because any new AdSize with
     * the same numbers equals the constant.
     */
    public static AdSize DEFAULT = new AdSize(-1, -1);

    public static AdSize SMART_BANNER = new AdSize(1, -1);

    public static AdSize BANNER_320x50 = new AdSize(320, 50);
    public static AdSize BANNER_300x50 = new AdSize(300, 50);

    public static AdSize BANNER_468x60 = new AdSize(468, 60);

    public static AdSize BANNER_728x90 = new AdSize(728, 90);

    public static AdSize INTERSTITIAL_320x480 = new AdSize(320, 480);
    public static AdSize INTERSTITIAL_480x320 = new AdSize(480, 320);
    public static AdSize INTERSTITIAL_768x1024 = new AdSize(768, 1024);
    public static AdSize INTERSTITIAL_1024x768 = new AdSize(1024, 768);

    /**
     * Final and set only in the constructor, which is what lets builders share instances freely.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if (obj instanceof AdSize) {
            AdSize size = (AdSize) obj;
            res = size.getWidth() == this.getWidth()
                    && size.getHeight() == this.getHeight();
        }
        return res;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it uses only width and height; for 320x50 it gives 31 *
        // 320 + 50 = 9970.
        return 31 * getWidth() + getHeight();
    }

    @Override
    public int height() {
        return getHeight();
    }

    @Override
    public int width() {
        return getWidth();
    }
}
