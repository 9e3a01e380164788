/*
 * Gives the channel tabs one NewsTab page per channel, each built from its Channel and the owning
 * NewsFragment. dataChanged reloads the list with the same "News" fallback as NewsFragment, and
 * getItemPosition makes the pager drop and rebuild every page after each change.
 */
package com.lorsalix.android.queeryme.fragments.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.lorsalix.android.queeryme.data.Channel;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

class NewsPagerAdapter extends FragmentPagerAdapter
{
    private List<Channel> channels;
    private NewsFragment parent;


    public NewsPagerAdapter(FragmentManager fm, List<Channel> channels, NewsFragment newsFragment)
    {
        super(fm);
        this.channels = channels;
        parent = newsFragment;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        // A page belongs to a view only when it is that fragment's own root view.
        return ((Fragment)object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE for every page makes notifyDataSetChanged rebuild all tabs instead of
        // keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position)
    {
        NewsTab frag = null;
        // Out-of-range positions yield null rather than throwing.
        if (position >= 0 && position < channels.size()){
            Channel channel = channels.get(position);
            frag = NewsTab.newInstance(channel, parent);
        }
        return frag;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    void dataChanged()
    {
        channels = DataVault.getChannelList();
        // Keeps at least one tab when DataVault has no channels.
        if (channels.size() == 0)
            channels.add(new Channel(0, DataVault.translateString("News")));
        notifyDataSetChanged();
    }

    public Channel getChannel(int i) {
        return channels.get(i);
    }
}
