/*
 * Shows a swinging parachute ad: a parachute image, a framed 64dp target icon and a Download
 * button, all drawn from one of three randomly chosen skins so their images match. The constructor
 * builds the views and starts a LoadTask that fetches an app wall and picks a random item. When
 * the task completes, setItem stores the item and loads its icon. Clicks on the icon or the button
 * open the item's link, but only once an item has been set. show() wraps a new instance in a
 * full-screen RelativeLayout laid over the activity's content, then drops that wrapper down the
 * screen while the parachute itself keeps swinging.
 */
package com.tortaza.sdk.overlay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortaza.sdk.core.mediation.AdsProvider;
import com.tortaza.sdk.core.model.AdParameters;
import com.tortaza.sdk.core.model.AppWall;
import com.tortaza.sdk.core.model.AppWallItem;
import com.tortaza.sdk.core.net.ServerCommunicationException;
import com.tortaza.sdk.core.util.ThreadTask;
import com.tortaza.sdk.core.widget.AsyncImageView;
import com.tortaza.sdk.util.ads.MeasurmentUtils;
import com.tortaza.sdk.util.res.ResourceHelper;

import java.util.Random;

public class ParachuteView extends LinearLayout {

    private AsyncImageView targetImageView;

    private AdParameters params;

    /**
     * Shared by the skin choice in the constructor and by the random item pick in LoadTask.
     */
    private Random rand = new Random();

    /**
     * Holds the running loader and is set back to null when the load ends, whether it succeeds or
     * fails.
     */
    private LoadTask task;

    /**
     * Null until LoadTask completes; the click listener ignores taps while it is null.
     */
    private AppWallItem item;

    /**
     * One listener is attached to both the icon and the Download button, so both open the same
     * link.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(
                        item.getLink()));
                // show() builds this view with the application context, not an activity, and
                // starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ParachuteView.this.getContext().startActivity(intent);
            }
        }
    };

    public ParachuteView(Context context, AdParameters params) {
        super(context);
        this.params = params;
        this.setOrientation(VERTICAL);
        // nextInt(3) returns 0 to 2, so skin is 1 to 3; with skin 2 the drawables loaded are
        // "bg_parashut2.png", "bg_target_prill2.png" and so on.
        int skin = rand.nextInt(3) + 1;

        ImageView parachute = new ImageView(context);
        parachute.setImageDrawable(ResourceHelper.getInstance().getDrawableFromResources("bg_parashut" + skin + ".png", context));
        addView(parachute, new LayoutParams(MeasurmentUtils.dip2pixel(200, context), MeasurmentUtils.dip2pixel(220, context)));

        FrameLayout targetFrame = new FrameLayout(context);
        targetFrame.setBackgroundDrawable(
                ResourceHelper.getInstance().getDrawableFromResources("bg_target_prill" + skin + ".png", context));
        LayoutParams layoutParams = new LayoutParams(MeasurmentUtils.dip2pixel(64, context), MeasurmentUtils.dip2pixel(64, context));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        targetImageView = new AsyncImageView(context);
        targetImageView.setOnClickListener(clickListener);
        targetFrame.addView(targetImageView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(targetFrame, layoutParams);
        // Lets the children draw outside their own bounds instead of being clipped.
        setClipChildren(false);

        Button download = new Button(context);
        download.setOnClickListener(clickListener);
        // A StateListDrawable uses the first state that matches, and the empty state set matches
        // every state, so the pressed image has to be added before it.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ResourceHelper.getInstance().getDrawableFromResources("btn_download_push" + skin + ".png", context));
        stateListDrawable.addState(new int[]{}, ResourceHelper.getInstance().getDrawableFromResources("btn_download" + skin + ".png", context));
        download.setBackgroundDrawable(stateListDrawable);
        download.setText("Download");
        download.setGravity(Gravity.CENTER);
        download.setPadding(0, 0, 0, MeasurmentUtils.dip2pixel(8, context));
        RelativeLayout.LayoutParams downloadLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        downloadLayoutParams.topMargin = MeasurmentUtils.dip2pixel(16, context);
        downloadLayoutParams.addRule(RelativeLayout.BELOW, 88888);
        downloadLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(download, downloadLayoutParams);

        // Loading starts as soon as the view is built, and the icon stays empty until onCompleted
        // calls setItem.
        task = new LoadTask();
        task.start();

        // Swings from -10 to 10 degrees about a pivot at 100dp by 30dp; 100dp is half the 200dp
        // parachute width, so the pivot is centred horizontally near the top. REVERSE with
        // INFINITE repeats turns this into an endless two-second back-and-forth swing.
        RotateAnimation rotateAnimation = new RotateAnimation(-10, 10, MeasurmentUtils.dip2pixel(100, context), MeasurmentUtils.dip2pixel(30, context));
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatMode(RotateAnimation.REVERSE);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        setAnimation(rotateAnimation);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(MeasurmentUtils.dip2pixel(200, context), LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Called only from LoadTask.onCompleted; the item's icon string becomes the single URI shown
     * in the target frame.
     */
    private void setItem(AppWallItem item) {
        this.item = item;
        targetImageView.setImageUris(new Uri[]{Uri.parse(item.getIcon())});
    }

    /**
     * Create a new ad and add it to the activity
     */
    public static void show(Activity activity, AdParameters params) {
        // The 200dp width matches the parachute image, so the horizontal-centre rule centres the
        // parachute itself.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MeasurmentUtils.dip2pixel(200, activity),
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Built with the application context, which is why the click handler needs
        // FLAG_ACTIVITY_NEW_TASK.
        ParachuteView parachuteView = new ParachuteView(activity.getApplicationContext(), params);

        RelativeLayout parent = new RelativeLayout(activity);
        parent.addView(parachuteView, lp);
        activity.addContentView(parent, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Target y offset in pixels. The view is measured first, as it has not been laid out yet.
        parachuteView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The drop ends at the screen height minus twice the measured height; for example, 1920 px
        // minus 2 × 700 px gives y = 520 px.
        float y = getScreenHeight(activity) - parachuteView.getMeasuredHeight() * 2;


        // TranslateAnimation takes absolute pixel deltas. The layout rule already centres the view
        // horizontally, so x stays 0, and y moves from -200 to y over one second. The drop runs on
        // the parent, so that the parachute keeps its swing.
        Animation animation = new TranslateAnimation(
                0, 0,
                -200, y);

        animation.setDuration(1000);

        parent.startAnimation(animation);
    }

    /**
     * Returns the display height in pixels, taken from the context's resources.
     */
    private static float getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    private static float getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Loads the app wall with the view's params and picks one item at random, which is handed to
     * setItem.
     */
    private class LoadTask extends ThreadTask<AppWallItem> {

        protected AppWallItem doInBackground() throws Exception {
            Bundle extras = AdsProvider.get(ParachuteView.this.getContext()).loadAppWallSync(ParachuteView.this.params, false).getExtras();
            AppWall appWall = (AppWall) extras.get(AdsProvider.EXTRA_AD);
            // A null item list becomes a ServerCommunicationException, so the failure path runs.
            // An empty list gets past this check, but nextInt(0) then throws
            // IllegalArgumentException.
            if (appWall.getItems() == null) {
                throw new ServerCommunicationException(ServerCommunicationException.ERROR_NO_CONTENT);
            }
            // nextInt(size) gives an index from 0 to size - 1, so any item can be picked.
            return appWall.getItems().get(rand.nextInt(appWall.getItems().size()));
        }

        @Override
        protected void onCompleted(AppWallItem appWallItem) {
            task = null;
            ParachuteView.this.setItem(appWallItem);
        }

        @Override
        protected void onFailed(Exception e) {
            // After a failure, item stays null: the icon remains empty and clicks do nothing.
            task = null;
        }
    }

}
