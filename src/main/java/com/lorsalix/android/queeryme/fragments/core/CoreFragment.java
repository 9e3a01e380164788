package com.lorsalix.android.queeryme.fragments.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.analytics.AnalyticsManager;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.thread.AdTask;
import com.lorsalix.android.queeryme.ui.ToolbarColorizeHelper;

import java.util.Timer;

/**
 * This fragment class is the base fragment for all screens, results, etc.
 */
public class CoreFragment extends Fragment {
    private static final String TAG = "CoreFragment";

    // State attributes
    protected Toolbar toolbar;
    protected CollapsingToolbarLayout toolbarLayout;
    protected String title = "Pride Labs";

    // Ad attributes
    private PublisherAdView adView;
    private AdHandler handler;
    private RelativeLayout adLayout;
    private final int AD_DELAY_SECONDS = 12;
    private Boolean ads = true;
    private Timer adTimer = null;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Called to do initial creation of the fragment.
     *
     * @param savedInstanceState any persisted state information
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    /**
     * Sets up the toolbar, sets up a listener to deal with the nav drawer.
     *
     * @param v the inflated view after onCreateView
     */
    public void setUpToolbar(View v, boolean back, boolean cancel) {
        // Both toolbar views may be absent from a layout; setTitle and onResume check them for
        // null.
        toolbar = v.findViewById(R.id.toolbar);
        toolbarLayout = v.findViewById(R.id.collapsing_toolbar);
        MainActivity activity = (MainActivity) getActivity();

        activity.setSupportActionBar(toolbar);

        // back takes precedence over cancel; with neither, the toolbar toggles the activity's nav
        // drawer.
        if (back) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (cancel) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        } else {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    activity, activity.drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            activity.drawer.addDrawerListener(toggle);
            toggle.syncState();
            drawerToggle = toggle;
        }

        // Reapplies the title now that the toolbar exists, since onCreate may have set it earlier.
        setTitle(title);

        // Inflate the menu
        setHasOptionsMenu(true);

        int color = ContextCompat.getColor(getContext(), R.color.toolbarForegroundColor);
        ToolbarColorizeHelper.colorizeToolbar(toolbar, color);
    }

    /**
     * Creates the options menu for the fragment
     *
     * @param menu     the menu to be populated
     * @param inflater the inflater for the menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears entries from any previously shown fragment before inflating the shared menu.
        menu.clear();
        inflater.inflate(R.menu.default_menu, menu);

        String ts = DataVault.getTicketURL();
        // The ticket item is hidden when no usable ticket URL is configured.
        if (!Utils.isValidString(ts)) {
            menu.findItem(R.id.action_ticket).setVisible(false);
        }
    }

    /**
     * Handles a menu selection.
     *
     * @param item the selection
     * @return flag whether the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home pops the back stack.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStackImmediate();
            handled = true;
        } else if (item.getItemId() == R.id.action_ticket) {
            try {
                // If the ticket URL is invalid, don't crash.
                Uri uri = Uri.parse(DataVault.getTicketURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch(Exception e) {
                Log.e(TAG, "Invalid URL for ticketing.", e);
            }

        }

        // Short-circuits so the superclass sees the item only when this class did not handle it.
        handled = handled || super.onOptionsItemSelected(item);

        return handled;
    }

    public void broadcast(String message, int screenID) {

    }

    /**
     * Set the title (toolbar) in a non-specific, generic way.
     *
     * @param newTitle the title for the toolbar
     */
    public void setTitle(String newTitle) {
        title = newTitle;
        Log.d(TAG, "Setting title to " + newTitle);
        if (toolbarLayout != null) {
            toolbarLayout.setTitle(newTitle);
        }
        if (toolbar != null) {
            toolbar.setTitle(newTitle);
        }
    }

    /**
     * This overwrites the main title field and changes no view.
     */
    public void setSubTitle(String subTitle) {
        title = subTitle;
    }


    /**
     * Manage the ads - turn them off as the fragment pauses
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAds();
    }

    /**
     * The drawer's toggle goes with the toolbar it drives, so a view made again adds no more of them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (drawerToggle != null) {
            ((MainActivity) getActivity()).drawer.removeDrawerListener(drawerToggle);
            drawerToggle = null;
        }
    }

    @Override
    public void onDestroy() {
        // adView is created only by initAds, so screens without an ad slot skip this; a failed ad
        // turned ads off but its view is still destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Manage the ads - turn them on as the fragment resumes
     */
    @Override
    public void onResume() {
        super.onResume();

        if (toolbarLayout != null) {
            toolbarLayout.setTitle(title);
        }
        if (toolbar != null) {
            toolbar.setTitle(title);
        }

        // Ads restart on every resume and stop on every pause, so the refresh timer never runs
        // while the fragment is hidden.
        startAds();
    }

    /**
     * Log an action
     *
     * @param name the name of the action
     */
    protected void logActivity(String name) {
        AnalyticsManager.getSingleton(getContext()).sendViewItemAnalytics(name, null);
    }

    /**
     * Ad/AdView Methods
     */

    protected void initAds(RelativeLayout adSlot) {
        if(DataVault.useAds()) {
            if(adSlot == null) {
                Log.e(TAG, "ERROR: adSlot is null!");
            } else {
                String adCode = DataVault.getAdCode();
                if(adCode == null) {
                    Log.e(TAG, "ERROR: Request for ads but the adCode is null.");
                } else {
                    // The listener reports failures through the adFailed handler, which runs on
                    // the main thread.
                    handler = new AdHandler(adFailed);
                    ads = DataVault.useAds();
                    if(ads) {
                        adView = new PublisherAdView(getActivity());
                        adView.setAdUnitId(adCode);
                        adView.setAdSizes(AdSize.BANNER);
                        adView.setAdListener(handler);

                        adLayout = adSlot;
                        adLayout.addView(adView);
                    }
                }
            }
        }

    }

    private void startAds() {
        if (ads && (adView != null)) {
            adView.resume();
            // Cancels any earlier timer so only one refresh schedule runs at a time.
            if (adTimer != null) {
                adTimer.cancel();
            }
            adTimer = new Timer();
            // First load is immediate, then every 12 * 1000 = 12000 ms.
            adTimer.schedule(new AdTask(loadNewAd), 0, AD_DELAY_SECONDS * 1000);
        }
    }

    private void stopAds() {
        if (ads && (adView != null)) {
            adView.pause();
            if (adTimer != null) {
                adTimer.cancel();
            }
            adTimer = null;
        }
    }

    /**
     * The timer task fires on a background thread; loading through this main-thread handler keeps
     * adView calls on the UI thread.
     */
    private Handler loadNewAd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adView.loadAd(new PublisherAdRequest.Builder().build());
        }
    };

    /**
     * One failure turns ads off for this fragment's life: the view is removed and the refresh
     * timer stops, and since ads is false later resumes do not restart it.
     */
    private Handler adFailed = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Ad load failed.");
            adLayout.removeView(adView);
            ads = false;
            if (adTimer != null) {
                adTimer.cancel();
            }
            adTimer = null;
        }
    };

}
