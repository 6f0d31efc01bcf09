/*
 * Tests ParachuteView.show against AdServer. It checks that show adds a rotating parachute with a
 * button whose drop animation ends on screen. It also checks that the single wall item's icon
 * loads and opens its link on tap, and that an empty wall leaves the tap doing nothing. show() is
 * the shared setup and returns the image view that the tests wait on and tap.
 */
package com.tortaza.sdk.overlay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;

import com.tortaza.sdk.StandIn;
import com.tortaza.sdk.core.model.AdParametersBuilder;
import com.tortaza.sdk.core.widget.AsyncImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ParachuteViewTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private AsyncImageView show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParachuteView.show(activity, AdParametersBuilder.createTypicalBuilder(activity).build());
        ParachuteView parachute = StandIn.find(activity.findViewById(android.R.id.content), ParachuteView.class);
        // The parachute itself must carry a RotateAnimation and contain a Button.
        assertTrue(parachute.getAnimation() instanceof RotateAnimation && StandIn.find(parachute, Button.class) != null);

        // The drop ends inside the screen, not shifted across.
        Animation drop = ((View) parachute.getParent()).getAnimation();
        // An Animation must be initialized before getTransformation is called. Time 1000 from a
        // start of 0 is read as the end of the drop.
        drop.initialize(0, 0, 0, 0);
        drop.setStartTime(0);
        Transformation end = new Transformation();
        drop.getTransformation(1000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // Zero horizontal shift, plus a vertical shift that stays above the screen height even
        // after adding the parachute's height, means the whole view ends on screen.
        assertEquals(0, values[Matrix.MTRANS_X], 0);
        assertTrue(values[Matrix.MTRANS_Y] + parachute.getMeasuredHeight()
                < activity.getResources().getDisplayMetrics().heightPixels);
        return StandIn.find(parachute, AsyncImageView.class);
    }

    @Test
    public void showLoadsAnItemAndATapOpensItsLink() throws Exception {
        StandIn.serve("{title: 'one', items: [{title: 'Only', package: 'com.example.only',"
                + " icon: 'http://localhost:8089/icon.png', link: 'market://details?id=com.example.only'}]}");
        AsyncImageView target = show();

        // The icon loads off the main thread, so the test polls until a drawable appears. It then
        // requires the drawable's bitmap to be 48 pixels wide.
        StandIn.waitFor(() -> target.getDrawable() != null);
        assertEquals(48, ((BitmapDrawable) target.getDrawable()).getBitmap().getWidth());
        target.performClick();

        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.only", intent.getDataString());
        // The item's link opens as a VIEW intent with only NEW_TASK set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void anEmptyWallLeavesTapsDoingNothing() throws Exception {
        AdServer server = StandIn.serve("{title: 'none', items: []}");
        AsyncImageView target = show();

        // One recorded request means the wall was fetched. The sleep and the idle give its empty
        // answer time to reach the view before the tap.
        StandIn.waitFor(() -> server.requests.size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        target.performClick();

        // With no items, the tap starts no activity.
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
