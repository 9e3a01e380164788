/*
 * One ad page inside an album's pager. onCreateView puts a medium-rectangle ad for the app's DFP
 * ad unit into the page's slot and requests it. onResume, onPause and onDestroyView then resume,
 * pause and destroy that ad view along with the fragment. When DataVault has no ad code, only the
 * label shows and each lifecycle step skips the ad.
 */
package com.lorsalix.android.queeryme.fragments.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;

/**
 * An ad page between an album's photos: one DFP ad, loaded when the page is made.
 */
public class PhotoAlbumAdFragment extends Fragment {

    private static final String TAG = "PhotoAlbumAdFragment";

    /**
     * Null when there was no ad code, and again after the view is destroyed. Each lifecycle method
     * checks it before use.
     */
    private PublisherAdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_album_ad, container, false);

        TextView label = (TextView) v.findViewById(R.id.ad_label);
        label.setText(DataVault.translateString("ADVERTISEMENT"));

        RelativeLayout adSlot = (RelativeLayout) v.findViewById(R.id.ad_slot);
        String adCode = DataVault.getAdCode();
        if (adCode == null) {
            Log.e(TAG, "ERROR: Request for ads but the adCode is null.");
        } else {
            adView = new PublisherAdView(getActivity());
            adView.setAdUnitId(adCode);
            // MEDIUM_RECTANGLE is the 300 by 250 ad size.
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            adSlot.addView(adView);
            adView.loadAd(new PublisherAdRequest.Builder().build());
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Paused before super.onPause, so the ad stops while the fragment still counts as
            // resumed.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            // Destroyed before super.onDestroyView, while its parent views still exist.
            adView.destroy();
            // Cleared so that later resume or pause calls skip the destroyed view.
            adView = null;
        }
        super.onDestroyView();
    }
}
