/*
 * Side drawer: a narrow handle on the right edge toggles a DrawerContentView that fills the rest
 * of the width. Each tap flips the opened flag and shows or hides the content. On each opening it
 * calls load with the stored parameters, and each tap fades the background between two alpha
 * values. The content is added before the handle, so the handle is drawn on top of it.
 */
package com.tortaza.sdk.searchbox.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tortaza.sdk.core.model.AdParameters;
import com.tortaza.sdk.util.ads.MeasurmentUtils;

/**
 * The drawer that a host app adds: a handle at the right edge whose tap opens the app wall beside
 * it over a darkened background, and whose next tap closes it.
 */
public class DrawerView extends FrameLayout {

    private final AdParameters params;
    private final DrawerContentView content;
    private boolean opened;

    public DrawerView(Context context, AdParameters params, boolean allowMarketCommand) {
        super(context);
        this.params = params;
        // 24 dp converted to pixels. It is also the content's right margin, so the content stops
        // where the handle begins.
        int handleWidth = MeasurmentUtils.dip2pixel(24, context);
        content = new DrawerContentView(context, allowMarketCommand);
        content.setVisibility(GONE);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.rightMargin = handleWidth;
        addView(content, contentParams);

        HandleView handle = new HandleView(context);
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(handle, new LayoutParams(handleWidth, MeasurmentUtils.dip2pixel(96, context),
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    private void toggle() {
        // load is called on every opening, not only the first.
        opened = !opened;
        content.setVisibility(opened ? VISIBLE : GONE);
        if (opened) {
            content.load(params);
        }
        // The start and end values swap with the state: opening animates from 0 to 160 and closing
        // from 160 to 0, both over 300 ms.
        Animation fade = new BackgroundColorAlphaAnimation(this, opened ? 0 : 160, opened ? 160 : 0);
        fade.setDuration(300);
        startAnimation(fade);
    }
}
