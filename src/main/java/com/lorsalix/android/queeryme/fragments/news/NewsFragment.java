/*
 * Top news screen: one tab per channel, backed by NewsPagerAdapter, below a collapsing cover image
 * that shows the selected channel's hero article. onCreate takes the channel list from DataVault
 * and adds a single "News" channel with id 0 when the list is empty. onStart asks DataVault to
 * refresh the channels with this fragment as notifier and shows a spinner if a refresh starts.
 * dataSetChanged then reloads the channels, rebuilds the pages, renames the tabs and reloads the
 * hero. loadHero runs on tab selection, resume, data change and tabRefreshComplete, and tapping
 * the cover opens NewsArticlePagerFragment on the hero within its channel's ids.
 */
package com.lorsalix.android.queeryme.fragments.news;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Channel;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.News;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.List;

public class NewsFragment extends CoreFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener, DataVault.DataSetNotifier {

    private static final String TAG = "NewsFragment";
    /**
     * Set only by loadHero; while null the cover is hidden and clicks on it do nothing.
     */
    private News heroNews = null;

    private CollapsingToolbarLayout collapse;
    private TabLayout tabLayout;
    private NewsPagerAdapter adapter;
    private ViewPager viewPager;
    private int channel;
    private ImageView coverImage;
    private SimpleProgressDialog progressSpinner;

    private int numLoaded = 0;

    private FloatingActionButton upFAB;

    private List<Channel> channels = null;
    private boolean startup = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bun = getArguments();
        if (bun != null)
        {
            title = bun.getString("title");
            setTitle(title);
            channel = bun.getInt("channel");
        }

        channels = DataVault.getChannelList();
        // A single fallback channel keeps the pager and tab lists non-empty before any channel
        // data exists.
        if (channels.size() == 0)
        {
            channels.add(new Channel(0, DataVault.translateString("News")));
        }

        // This fragment is handed on to each NewsTab the adapter creates.
        adapter = new NewsPagerAdapter(getChildFragmentManager(), channels, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_news, container, false);

        setUpToolbar(root, false, false);

        coverImage = (ImageView) root.findViewById(R.id.coverImage);
        coverImage.setClickable(true);
        coverImage.setOnClickListener(this);
        collapse = (CollapsingToolbarLayout) root.findViewById(R.id.collapsing_toolbar);

        upFAB = (FloatingActionButton) root.findViewById(R.id.fab);
        // Starts hidden; showFAB and hideFAB are public so other code can toggle it.
        hideFAB();

        //Configure the main viewpager
        viewPager = (ViewPager)root.findViewById(R.id.tab_view);
        viewPager.setAdapter(adapter);

        //Configure the main tab buttons
        tabLayout = (TabLayout) root.findViewById(R.id.tabs);
        // Creates one tab per adapter page; the listener is added afterwards so selections drive
        // loadHero.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        //Layout the cover image properly whatever the screen size.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Cover height is a share of screen width: 20% in landscape, 75% in portrait, e.g. 1080 px
        // wide portrait gives 810 px and 1920 px landscape gives 384 px.
        int width = displaymetrics.widthPixels;
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int height = (int)(width * 0.2);
            FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(width, height);
            coverImage.setLayoutParams(layoutParams);
        }
        else {
            int height = (int)(width * 0.75);
            FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(width, height);
            coverImage.setLayoutParams(layoutParams);
        }

        initAds((RelativeLayout) root.findViewById(R.id.ad_box));

        return root;
    }

    public void hideFAB()
    {
        upFAB.setVisibility(View.GONE);
    }

    public void showFAB()
    {
        upFAB.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.news_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        // Returning false leaves every menu item unconsumed here.
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        numLoaded = 0;
        // The spinner appears only when refreshChannels returns true, and dataSetChanged dismisses
        // it.
        if (DataVault.refreshChannels(getContext(), this, true))
        {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
        }
    }

    @Override
    public void dataSetChanged(String type) {
        if (progressSpinner != null)
            progressSpinner.dismiss();

        // The adapter fetches the list again in dataChanged, and both apply the same fallback, so
        // tab positions match indexes here.
        channels = DataVault.getChannelList();
        // Same single fallback channel as in onCreate, so updateTabs always has a channel for the
        // hero.
        if (channels.size() == 0)
            channels.add(new Channel(0, DataVault.translateString("News")));
        adapter.dataChanged();
        // Redraws the tab strip after the adapter rebuilt its pages.
        tabLayout.invalidate();

        updateTabs();
    }

    private void updateTabs()
    {
        // Tab text comes from the adapter's channel list; missing tabs are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setText(adapter.getChannels().get(i).getName());
        }

        //Obtain a hero article to use, for the selected tab's channel.
        TabLayout.Tab activeTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        // Falls back to the first channel when no tab is selected.
        loadHero(channels.get(activeTab != null ? activeTab.getPosition() : 0));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //Record the active tab
        int tabID = tabLayout.getSelectedTabPosition();
        TabLayout.Tab activeTab = tabLayout.getTabAt(tabID);

        // The hero is reloaded on each resume, since the channel's news list may have changed
        // while away.
        Channel channel = channels.get(activeTab.getPosition());
        loadHero(channel);

        logActivity("News List");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Channel channel = channels.get(tab.getPosition());
        loadHero(channel);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v)
    {
        // Cover taps act only while a hero article is loaded.
        if (v == coverImage && heroNews != null)
        {
            //User clicked on the cover, launch the news article.
            //Launch a news article fragment.
            NewsArticlePagerFragment fragment = new NewsArticlePagerFragment();

            Bundle args = new Bundle();
            args.putInt("article_id", heroNews.getId());

            //See if there is a channel involved.
            int position = tabLayout.getSelectedTabPosition();
            TabLayout.Tab activeTab = tabLayout.getTabAt(position);

            // The channel's article ids go along so the pager can swipe through the whole channel,
            // starting at the hero.
            Channel channel = channels.get(activeTab.getPosition());
            if (channel != null) {
                int[] articles = DataVault.getArticleIDList(channel.getId());
                args.putIntArray("articles", articles);
            }
            fragment.setArguments(args);

            //Configure the fragment to replace the current fragment in the frame.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Uses the activity's fragment manager, replacing the whole content frame; the back
            // stack entry returns to this screen.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

        }
    }

    /**
     * Takes the first article of the channel's cached news list and uses it only if flagged as
     * hero. Otherwise the cover is cleared and hidden and the collapsing title is turned off.
     */
    private void loadHero(Channel channel)
    {
        Log.e(TAG, "Putting in hero..." + channel.getName());
        heroNews = null;

        boolean foundHero = false;
        if (channel != null)
        {
            List<News> newsList = DataVault.getNewsList(channel.getId());

            //See if there is a hero image and load that into the img.
            if (newsList != null && newsList.size() > 0) {
                //Check that the article is a hero article as well.
                News article = newsList.get(0);
                if (article != null && article.isHero()) {
                    foundHero = true;
                    heroNews = article;
                    collapse.setTitleEnabled(true);
                    coverImage.setVisibility(View.VISIBLE);

                    // The image load is skipped while no activity is attached, though the hero and
                    // its visibility are still set.
                    if (getActivity() != null)
                    {
                    String imageURL;
                    // Landscape and portrait fetch different image variants of the same story,
                    // chosen by article id.
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        imageURL = "http://www.media-host.example/display/viewimage_story_A1.php?id=" + article.getId();
                    } else {
                        imageURL = "http://www.media-host.example/display/viewimage_story_M1.php?id=" + article.getId();
                    }

                    Glide.with(getContext()).load(imageURL).into(coverImage);
                }
                }
            }
        }

        if (!foundHero) {
            coverImage.setImageResource(android.R.color.transparent);
            coverImage.setVisibility(View.GONE);
            collapse.setTitleEnabled(false);
        }

        Log.e(TAG, "Putting in hero...");
    }

    /**
     * Reloads the hero for the selected tab after a tab finishes refreshing; nothing happens if no
     * tab is selected.
     */
    public void tabRefreshComplete(int id)
    {
        //Record the active tab
        int tabID = tabLayout.getSelectedTabPosition();
        TabLayout.Tab activeTab = tabLayout.getTabAt(tabID);

        if (activeTab != null) {
            Channel channel = channels.get(activeTab.getPosition());
            loadHero(channel);
        }
    }


}
