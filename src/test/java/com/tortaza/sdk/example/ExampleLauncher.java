/*
 * Runs ExampleActivity end to end against AdServer as a demo rather than a check. It routes
 * Robolectric's log to standard output, waits until the parachute image has loaded and the
 * drawer's grid has items, then lets trailing work finish. Nothing is asserted, so it fails only
 * if a call throws.
 */
package com.tortaza.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tortaza.sdk.StandIn;
import com.tortaza.sdk.core.widget.AsyncImageView;
import com.tortaza.sdk.overlay.widget.ParachuteView;
import com.tortaza.sdk.searchbox.widget.DrawerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example under Robolectric with the stand-in ad server, for `mvn -B test -Pexample`:
 * it prints the SDK's log lines and the stand-in's requests, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Null is what DrawerViewTest also passes to get its three-item wall.
        StandIn.serve(null);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        AsyncImageView target = StandIn.find(StandIn.find(content, ParachuteView.class), AsyncImageView.class);
        StandIn.waitFor(() -> target.getDrawable() != null);

        DrawerView drawer = StandIn.find(content, DrawerView.class);
        // Pressing the drawer's second child opens it, and the grid is then polled until it has
        // items.
        drawer.getChildAt(1).performClick();
        GridView grid = StandIn.find(drawer, GridView.class);
        StandIn.waitFor(() -> grid.getAdapter().getCount() > 0);
        // The sleep and the idle let late responses and main-looper tasks run, so their log lines
        // print before the test ends.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
