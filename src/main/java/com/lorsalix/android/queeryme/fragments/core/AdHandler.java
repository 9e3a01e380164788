/*
 * Passes ad-load failures on to a Handler by sending it an empty message with what 0;
 * CoreFragment's handler then removes the ad view.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;

public class AdHandler extends AdListener {
    private static final String TAG = "AdListener";
    private Handler screen;

    public AdHandler(Handler screen) {
        this.screen = screen;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        screen.sendEmptyMessage(0);
    }
}
