/*
 * Stateless helper shared as one instance. It looks up the host app's resources by name and type,
 * and reads images bundled on the SDK's classpath, turning them into drawables. It also builds the
 * two-state background used by the drawer's buttons.
 */
package com.tortaza.sdk.util.res;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.InputStream;

/**
 * Reads the host app's resources and the images that ship in the SDK's jar.
 */
public class ResourceHelper {

    private static final ResourceHelper instance = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return instance;
    }

    /**
     * @return the id of the app's resource of that name and type, 0 where it has none.
     */
    public int getResource(String name, String type, Context context) {
        // Looking up by name lets the SDK read resources that the host app defines, without
        // compile-time R ids; a missing resource gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return a stream of the file shipped in the jar, or null where there is none.
     */
    public InputStream openJarInputStream(String name) {
        // The leading slash makes the name absolute from the classpath root rather than relative
        // to this class's package.
        return ResourceHelper.class.getResourceAsStream("/" + name);
    }

    /**
     * @return the image shipped in the jar under that name.
     */
    public Drawable getDrawable(String fileName, Context context) {
        // The bitmap is wrapped with the host app's Resources, so the display density of those
        // Resources applies to the drawable.
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(openJarInputStream(fileName)));
    }

    /**
     * Same as getDrawable: despite the name, it reads the image from the jar, not from the app's
     * resources.
     */
    public Drawable getDrawableFromResources(String fileName, Context context) {
        return getDrawable(fileName, context);
    }

    /**
     * @return a new background for the drawer's buttons: darker when pressed, white text readable on both.
     */
    public StateListDrawable getPanelButton(Context context) {
        // StateListDrawable uses the first entry whose states match. The pressed entry must
        // therefore come before the empty state set, which matches every state.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#0d3c44")));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#17606b")));
        return drawable;
    }
}
