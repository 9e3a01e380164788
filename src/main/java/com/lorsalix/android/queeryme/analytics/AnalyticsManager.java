package com.lorsalix.android.queeryme.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics support class. Logs screen views to Firebase Analytics.
 */

public class AnalyticsManager {

    //	Application Context
    private Context context;

    //Singleton Instance
    private static AnalyticsManager manager = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Shortcut that logs a screen view through the shared instance, so callers need no reference
     * to the manager.
     */
    public static void logActivity(final Context c, final String s){
        AnalyticsManager.getSingleton(c).sendViewItemAnalytics(s, null);
    }

    public AnalyticsManager(Context c) {
        context = c;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
    }

    /**
     * Lazily creates one instance per process. Only the first caller's context is kept, and later
     * contexts are ignored.
     */
    public static synchronized AnalyticsManager getSingleton(Context c) {
        if (manager == null) {
            manager = new AnalyticsManager(c);
        }
        return manager;
    }

    /**
     * Logs the viewed item as a screen view.
     *
     * @param itemId Unique ID of the item being viewed
     * @param category Unused
     */
    public void sendViewItemAnalytics(String itemId, String category) {
        sendScreenViewAnalytics(itemId);
    }

    /**
     * Logs the viewed item list as a screen view.
     *
     * @param listId Unique ID of the list being viewed
     */
    public void sendViewItemListAnalytics(String listId) {
        sendScreenViewAnalytics(listId);
    }

    /**
     * Every view, item or list, is logged as the same "screenview" event, with the id in its
     * "screen_name" parameter.
     */
    public void sendScreenViewAnalytics(String screenId) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenId);
        mFirebaseAnalytics.logEvent("screenview", bundle);
    }
}
