/*
 * Shows one publication as swipeable pages in a ViewPager, with a SeekBar and first/last page
 * labels for jumping, in immersive fullscreen. onCreate looks up the publication from the
 * "publication" argument and builds the adapter, which onCreateView then needs for the pager,
 * labels and bar range. Page changes move the bar and update the title, and user drags on the bar
 * move the pager. When the system bars reappear, the toolbar is shown and a main-thread Handler
 * re-enters fullscreen after 5 seconds.
 */
package com.lorsalix.android.queeryme.fragments.publications;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.analytics.AnalyticsManager;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.ui.TapListener;

public class PublicationFragment extends CoreFragment implements ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener, TapListener, View.OnSystemUiVisibilityChangeListener {

	private ViewPager mPager;
	private PublicationSlideAdapter mPagerAdapter;
	private SeekBar bar;
    private TextView firstPage, lastPage;

    private RelativeLayout designView;
	private boolean fullScreen = true;
    private Publication pub;
    private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Instantiate the PagerAdapter.

        int pubid = this.getArguments().getInt("publication");
        // pub is null when no publication matches the id; the adapter still receives it, and each
        // title update checks for null.
        pub = DataVault.getPublication(pubid);

		mPagerAdapter = new PublicationSlideAdapter(pub, this.getFragmentManager(), this);

        if(pub != null)
            setTitle(pub.getTitle());

        setHasOptionsMenu(true);

        // The Handler runs on the main looper, so the delayed fullscreen runnable can change view
        // flags safely on the UI thread.
        handler = new Handler(getActivity().getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.fragment_publication, container, false);

        setUpToolbar(v,true, false);

        designView = (RelativeLayout) v.findViewById(R.id.designView);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);

        // hide the tool bars again, and listen for if they show up....
        mPager.setOnSystemUiVisibilityChangeListener(this);

        firstPage = (TextView)v.findViewById(R.id.startPage);
        lastPage = (TextView)v.findViewById(R.id.endPage);

        firstPage.setText("1");
        // The last-page label and the bar maximum both equal the adapter's page count, so bar
        // progress maps straight to a 1-based page number.
        lastPage.setText(""+mPagerAdapter.getCount());

        bar = (SeekBar) v.findViewById(R.id.pageBar);
        bar.setOnSeekBarChangeListener(this);
        bar.setMax(mPagerAdapter.getCount());

        mPager.setOnPageChangeListener(this);

        // Called by hand so the bar and title show page 1 before any swipe.
        onPageSelected(0);

        // Immersive flags hide the status and navigation bars, and the layout flags keep the
        // content from resizing when they reappear; the toolbar is hidden to match.
        designView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		toolbar.setVisibility(View.GONE);

		return v;
	}

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getSingleton(getContext()).sendViewItemAnalytics("Publication Page",null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // update the slider at the bottom
        bar.setProgress(pos+1);

        if(pub != null)
            setTitle(pub.getTitle() + " \u2022 page " + (pos+1));
    }

    /**
     * page is 1-based, so it is shifted down to the pager's 0-based index.
     */
    public void skipToPage(int page) {
        mPager.setCurrentItem(page-1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags move the pager, because onPageSelected sets the progress itself and
        // would otherwise trigger this again.
        if (fromUser) {
            skipToPage(seekBar.getProgress());

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void singleTap() {

    }

    @Override
    public void touched() {

    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // A cleared FULLSCREEN flag means the system bars became visible, for example after a
        // swipe from the screen edge.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // uh oh, we have non-fullscreen
            toolbar.setVisibility(View.VISIBLE);

            // then set it to go back to fullscreen after 5 seconds
            handler.removeCallbacksAndMessages(null);
            // Removing pending callbacks first restarts the 5-second timer, so repeated reveals
            // never queue several runnables.
            handler.postDelayed(new GoFullscreenRunner(), 5000);
        } else {
            // we have fullscreen, hide the toolbar
            toolbar.setVisibility(View.GONE);
            fullScreen = true;
        }
    }

    private class GoFullscreenRunner implements Runnable {
        @Override
        public void run() {
            // Setting FULLSCREEN again makes the listener take its else branch, which hides the
            // toolbar.
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    };

}
