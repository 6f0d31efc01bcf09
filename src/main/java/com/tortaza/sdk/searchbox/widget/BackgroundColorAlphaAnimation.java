/*
 * Fades a view's black background by setting an ARGB colour with alpha 0 to 255 on each animation
 * frame.
 */
package com.tortaza.sdk.searchbox.widget;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BackgroundColorAlphaAnimation extends Animation {
    private final int alphaFrom;
    private final View view;
    private final int alphaTo;

    public BackgroundColorAlphaAnimation(View view, int alphaFrom, int alphaTo) {
        this.view = view;
        this.alphaFrom = alphaFrom;
        this.alphaTo = alphaTo;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend; for example, from 0 to 200 at interpolatedTime 0.5 gives alpha 100.
        int alpha = (int) (alphaFrom + (alphaTo - alphaFrom) * interpolatedTime);
        int color = Color.argb(alpha, 0, 0, 0);
        view.setBackgroundColor(color);
    }
}
