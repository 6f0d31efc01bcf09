/*
 * An ImageView holding the slider drawable, drawn turned about its centre by the angle passed to
 * setRotate; each call triggers a redraw.
 */
package com.tortaza.sdk.searchbox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.tortaza.sdk.util.res.ResourceHelper;

class HandleView extends ImageView {
    /**
     * Angle in degrees; at the default of 0 the image is drawn unrotated.
     */
    private float rotate = 0;

    public HandleView(Context context) {
        super(context);
        setImageDrawable(ResourceHelper.getInstance().getDrawable("slider_rtl.png", getContext()));
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        invalidate();
    }

    /**
     * Draws the image turned by the rotate angle, in degrees, around its centre.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotate, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
    }
}
