package com.tortaza.sdk.searchbox.widget;

import android.content.Context;
import android.widget.ImageView;

import com.tortaza.sdk.util.res.ResourceHelper;

/**
 * Drawer handle that shows the "slider_rtl.png" image, loaded through ResourceHelper.
 */
class HandleView extends ImageView {
    private float rotate = 0;

    public HandleView(Context context) {
        super(context);
        setImageDrawable(ResourceHelper.getInstance().getDrawable("slider_rtl.png", getContext()));
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        invalidate();
    }
}
