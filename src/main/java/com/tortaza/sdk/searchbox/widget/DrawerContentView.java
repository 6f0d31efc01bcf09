/*
 * Drawer panel with a gradient layer underneath and, on top of it, a vertical column: an optional
 * rate button, a feedback button, a title, and a three-column grid of app wall items with a
 * progress bar over it. load stores the parameters and calls reload, which cancels any pending
 * AsyncTask and starts a new one. Its result is handed to the adapter, and the grid is shown again
 * in place of the spinner. Tapping an item starts a thread that sends click tracking, resolves the
 * link's final redirect and opens it. The click thread reads params, so load must run before the
 * first tap.
 */
package com.tortaza.sdk.searchbox.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortaza.sdk.core.mediation.AdsProvider;
import com.tortaza.sdk.core.model.AdParameters;
import com.tortaza.sdk.core.model.AppWall;
import com.tortaza.sdk.core.model.AppWallItem;
import com.tortaza.sdk.core.net.ServerCommunicationException;
import com.tortaza.sdk.core.net.ServerGateway;
import com.tortaza.sdk.core.util.Tracking;
import com.tortaza.sdk.core.widget.AsyncImageView;
import com.tortaza.sdk.util.ads.Log;
import com.tortaza.sdk.util.ads.MeasurmentUtils;
import com.tortaza.sdk.util.res.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DrawerContentView extends FrameLayout {

    private final GridView gridview;
    private AdParameters params;
    private final GridViewAdapter adapter;
    private final ProgressBar progressBar;
    /**
     * The load currently in flight; reload cancels it before starting another, and onPostExecute
     * clears it.
     */
    private AsyncTask<AdParameters, Void, Object> appWallTask;

    /**
     * Turns the AppWall items into grid cells. The count is 0 until setAppWall supplies a wall.
     */
    private static class GridViewAdapter extends BaseAdapter {

        private AppWall appWall;

        private final Context context;

        private GridViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A non-null wall must have a non-null item list, because size() is called on it.
            return appWall == null ? 0 : appWall.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return appWall.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppWallItem appWallItem = appWall.getItems().get(position);

            LinearLayout ll = new LinearLayout(context);
            // Each cell is a square one third of the grid's width; for example, a 720 px grid
            // gives 240 × 240 px cells.
            ll.setLayoutParams(new AbsListView.LayoutParams(
                    parent.getWidth() / 3,
                    parent.getWidth() / 3));
            int p = MeasurmentUtils.dip2pixel(10, context);
            ll.setPadding(p, p, p, p);
            ll.setOrientation(LinearLayout.VERTICAL);
            AsyncImageView iconImage = new AsyncImageView(context);
            // Zero height with weight 1 lets the icon take whatever height the two-line title
            // leaves.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            iconImage.setLayoutParams(lp);

            // Any tracking pixel URIs come first and the icon URI is always last, and all of them
            // go to setImageUris together.
            List<Uri> urlList = new ArrayList<Uri>();
            if (appWallItem.getTrackingPixels() != null) {
                for (String url : appWallItem.getTrackingPixels()) {
                    urlList.add(Uri.parse(url));
                }
            }
            urlList.add(Uri.parse(appWallItem.getIcon()));
            iconImage.setImageUris(urlList.toArray(new Uri[urlList.size()]));

            ll.addView(iconImage);

            TextView text = new TextView(context);
            text.setText(appWallItem.getTitle());
            text.setTextColor(Color.WHITE);
            text.setLayoutParams(new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(10);
            // A fixed two lines keeps cells the same height, whatever the title length.
            text.setLines(2);
            ll.addView(text);
            return ll;
        }

        public void setAppWall(AppWall appWall) {
            this.appWall = appWall;
            this.notifyDataSetChanged();
        }

        public AppWall getAppWall() {
            return appWall;
        }
    }

    /**
     * allowMarketCommand adds a rate button above the feedback button.
     */
    public DrawerContentView(Context context, boolean allowMarketCommand) {
        super(context);
        LinearLayout ll = new LinearLayout(context);
        Button feedbackButton = new Button(context);
        feedbackButton.setText("FEEDBACK");
        feedbackButton.setBackgroundDrawable(ResourceHelper.getInstance().getPanelButton(context));
        feedbackButton.setTypeface(Typeface.DEFAULT_BOLD);
        feedbackButton.setTextColor(Color.WHITE);
        feedbackButton.setPadding(0, 0, 0, 0);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser for an email send intent, with the app's label as the subject.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"feedback@app.example"});

                ApplicationInfo applicationInfo = getContext().getApplicationInfo();
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getContext().getPackageManager().getApplicationLabel(applicationInfo));

                getContext().startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });
        // The rate button is added before the feedback button, so it appears on top.
        if (allowMarketCommand) {
            Button marketButton = new Button(context);
            marketButton.setText("RATE US");
            marketButton.setBackgroundDrawable(ResourceHelper.getInstance().getPanelButton(context));
            marketButton.setTypeface(Typeface.DEFAULT_BOLD);
            marketButton.setTextColor(Color.WHITE);
            marketButton.setPadding(0, 0, 0, 0);
            marketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Points to the store page for this app's own package name.
                    intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                    getContext().startActivity(intent);
                }
            });
            LinearLayout.LayoutParams marketLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    MeasurmentUtils.dip2pixel(40, context));
            marketLayoutParams.bottomMargin = MeasurmentUtils.dip2pixel(8, context);
            ll.addView(marketButton, marketLayoutParams);
        }

        // 12dp padding around the column; the title gets half of it above and below.
        int padding = MeasurmentUtils.dip2pixel(12, context);
        ll.setPadding(padding, padding, padding, padding);
        ll.addView(feedbackButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                MeasurmentUtils.dip2pixel(40, context)));
        TextView titleText = new TextView(getContext());
        titleText.setPadding(0, padding / 2, 0, padding / 2);
        titleText.setText("YOU MIGHT ALSO LIKE");
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(16);
        ll.addView(titleText,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        // The progress bar and the grid share one frame, and reload toggles which of the two is
        // visible.
        progressBar = new ProgressBar(context);

        FrameLayout gridFrame = new FrameLayout(context);

        adapter = new GridViewAdapter(context);

        gridview = new GridView(context);
        gridview.setNumColumns(3);
        gridview.setColumnWidth(-1);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                final AppWallItem appWallItem = (AppWallItem) parent.getItemAtPosition(position);

                // Redirect resolution is network work, so the whole click handling runs on a new
                // thread rather than the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        Map<String,String> paramsMap = DrawerContentView.this.params.toMap();
                        Log.d("DrawerContentView", paramsMap.toString());
                        Tracking.get(context).sendEvent(Tracking.EventType.CLICK,
                                paramsMap);
                        Tracking.get(context).prepareInstallEvent(params, appWallItem.getPackageName());
                        // If resolving the redirect throws, the item's original link is opened
                        // instead.
                        String redirectedLink = appWallItem.getLink();
                        try {
                            redirectedLink = ServerGateway.getInstance(getContext())
                                    .getLastRedirect(appWallItem.getLink(), ServerGateway
                                            .getSystemUserAgent(getContext()));
                        } catch (ServerCommunicationException e) {
                            Log.d("DrawerContentView", e.getMessage());
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(redirectedLink));
                        getContext().startActivity(intent);
                    }
                }.start();
            }
        });
        gridFrame.addView(gridview,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLayoutParams.gravity = Gravity.CENTER;
        gridFrame.addView(progressBar, progressLayoutParams);
        // Zero height with weight 1 gives the grid frame all the height the buttons and title
        // leave.
        LinearLayout.LayoutParams gridFrameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        gridFrameParams.weight = 1;
        ll.addView(gridFrame, gridFrameParams);
        // Any failure here, such as a missing resource or a drawable that is not a BitmapDrawable,
        // is logged, and the panel keeps no tiled background.
        try {
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
                    ResourceHelper.getInstance().getResource("sandpaper", "drawable", context));
            if (drawable != null) {
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            setBackgroundDrawable(drawable);
        } catch (Exception e) {
            Log.d("DrawerContentView", e.getMessage());
        }

        ll.setOrientation(LinearLayout.VERTICAL);

        FrameLayout view = new FrameLayout(context);
        // The gradient layer is added before the column, so it is drawn underneath it.
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.parseColor("#1e7b89"), Color.parseColor("#589fb4")});
        view.setBackgroundDrawable(gradientDrawable);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void load(AdParameters params) {
        this.params = params;
        reload();
    }

    private void reload() {
        progressBar.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.INVISIBLE);
        // cancel(true) keeps the older task's onPostExecute from running, so an earlier result
        // cannot overwrite the new one.
        if (appWallTask != null) {
            appWallTask.cancel(true);
        }
        final Context fContext = getContext().getApplicationContext();
        appWallTask = new AsyncTask<AdParameters, Void, Object>() {
            @Override
            protected Object doInBackground(AdParameters... params) {
                try {
                    Bundle bundle = AdsProvider.get(fContext).loadAppWallSync(params[0], false)
                            .getExtras();
                    return bundle.get(AdsProvider.EXTRA_AD);
                } catch (ServerCommunicationException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object appWall) {
                // Cleared so that the next reload does not cancel a task that has already
                // finished.
                DrawerContentView.this.appWallTask = null;
                if (appWall instanceof AppWall) {
                    adapter.setAppWall((AppWall) appWall);
                }
                gridview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        };
        // The parameters stored by load reach doInBackground as params[0].
        appWallTask.execute(params);
    }
}
