/*
 * Converts density-independent pixels to device pixels for sizing views.
 */
package com.tortaza.sdk.util.ads;

import android.content.Context;

public class MeasurmentUtils {

    /**
     * @return the given density-independent pixels in pixels of the context's display.
     */
    public static int dip2pixel(int dip, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus
        // 0.5 gives 8.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
