/*
 * Tests DrawerView against AdServer. It covers opening and closing the wall with the handle, the
 * feedback and rate buttons, an item tap that is tracked and followed through redirects to the
 * store, and an empty grid when the wall cannot be loaded. open() is the shared setup, and each
 * test first starts the server with StandIn.serve so the drawer's requests have somewhere to go.
 */
package com.tortaza.sdk.searchbox.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.tortaza.sdk.StandIn;
import com.tortaza.sdk.core.model.AdParametersBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowApplication application = shadowOf(activity.getApplication());
    /**
     * The drawer is built from the app's resource strings, which are the same values that appear
     * in the track query below.
     */
    private final DrawerView drawer = new DrawerView(activity,
            AdParametersBuilder.createTypicalBuilder(activity).build(), true);

    private GridView open() throws Exception {
        activity.setContentView(drawer);
        // The handle click starts the wall load. The grid is awaited until visible, and by then
        // the progress bar must be INVISIBLE rather than GONE.
        StandIn.find(drawer, HandleView.class).performClick();
        GridView grid = StandIn.find(drawer, GridView.class);
        StandIn.waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, StandIn.find(drawer, ProgressBar.class).getVisibility());
        return grid;
    }

    private Button button(String text) {
        // Touchables are searched across the whole window, so a button is found wherever it sits.
        // Its text must match exactly, and a missing button fails with its label as the message.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                return (Button) view;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void handleOpensAndClosesTheWall() throws Exception {
        StandIn.serve(null);
        GridView grid = open();
        // The default wall holds three items.
        assertEquals(3, grid.getAdapter().getCount());
        DrawerContentView content = StandIn.find(drawer, DrawerContentView.class);
        assertEquals(View.VISIBLE, content.getVisibility());
        // While the drawer is open, its background is black at alpha 160.
        assertEquals(Color.argb(160, 0, 0, 0), background());

        StandIn.find(drawer, HandleView.class).performClick();
        // Closing hides the content at once, before the looper is advanced, while the background
        // fades to transparent.
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(Color.argb(0, 0, 0, 0), background());
    }

    private int background() {
        // One second of main-looper time lets the background colour change run to its end before
        // the colour is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((ColorDrawable) drawer.getBackground()).getColor();
    }

    @Test
    public void feedbackAndRateStartTheirIntents() throws Exception {
        StandIn.serve(null);
        open();

        button("FEEDBACK").performClick();
        Intent chooser = application.getNextStartedActivity();
        // Feedback opens a chooser wrapping a SEND intent that has one recipient and uses the
        // app's label as the subject.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"feedback@app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()),
                email.getCharSequenceExtra(Intent.EXTRA_SUBJECT));

        button("RATE US").performClick();
        // Rate opens the store page of the app's own package.
        assertEquals("market://details?id=com.tortaza.sdk", application.getNextStartedActivity().getDataString());
    }

    @Test
    public void itemTapTracksAndOpensTheLastRedirect() throws Exception {
        AdServer server = StandIn.serve(null);
        GridView grid = open();

        // The tap is on position 0. The store launch it leads to arrives only after network calls,
        // hence the wait.
        grid.performItemClick(null, 0, 0);
        StandIn.waitFor(() -> application.peekNextStartedActivity() != null);

        Intent intent = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The started intent carries the final redirect target, not the first URL.
        assertEquals("market://details?id=com.example.blocks", intent.getDataString());
        // The track query lists the typical parameters in a fixed order. False flags and step 0
        // are written out, while unset ones such as campaign are left out. The full request list
        // is the failure message.
        assertTrue(server.requests.toString(), server.requests.contains("/track?event=CLICK&publisherId=example-publisher"
                + "&appKey=example-app-key&placementKey=example-placement&affId=example-aff&size=320x50&debug=false"
                + "&scaleToFit=false&market=google&adType=custom&createdDate=1970-01-01&step=0"));
        // The tap also stores an install entry, keyed by the item's package in this preferences
        // file, whose JSON holds the app key.
        String install = activity.getSharedPreferences("com.tortaza.sdk.install", Context.MODE_PRIVATE)
                .getString("com.example.blocks", "");
        assertTrue(install, install.contains("\"appKey\":\"example-app-key\""));
    }

    @Test
    public void aFailedLoadShowsAnEmptyGrid() throws Exception {
        // Pointing the server at a file that does not exist makes the wall request answer 404. The
        // drawer still opens, but shows an empty grid.
        StandIn.serve(null).setWall(new java.io.File("missing.json"));
        assertEquals(0, open().getAdapter().getCount());
    }
}
