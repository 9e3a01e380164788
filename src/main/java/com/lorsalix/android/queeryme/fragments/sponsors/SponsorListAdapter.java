/*
 * Feeds the sponsor RecyclerView from one flat list that mixes category headers and sponsors.
 * refreshComplete builds that list from DataVault.getSponsorList. getItemViewType maps each
 * element's class to a view type, and onCreateViewHolder and onBindViewHolder create and fill the
 * matching card. loadItems and refreshItems start DataVault downloads with the fragment as
 * notifier, and the fragment calls refreshComplete once they report back.
 */
package com.lorsalix.android.queeryme.fragments.sponsors;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Sponsor;
import com.lorsalix.android.queeryme.fragments.core.SectionHeaderCard;

import java.util.ArrayList;
import java.util.List;

class SponsorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Sponsor and SponsorCategory objects in display order; its size is the item count.
     */
    private List<Object> sponsors;
    private Fragment frag;

    /**
     * Wrapper that lets header entries be told apart from sponsors with instanceof.
     */
    private class SponsorCategory {
        public String name;
        public  SponsorCategory(String s)
        {
            name = s;
        }
    }

    SponsorListAdapter(Fragment f) {
        frag = f;
        sponsors = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return sponsors.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (sponsors != null) {
            Object o = sponsors.get(position);
            // 1 means a sponsor row and 2 a section header; any other element gives 0.
            if (o instanceof Sponsor) return 1;
            if (o instanceof SponsorCategory) return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 1: {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_sponsor_link, viewGroup, false);
                holder = new SponsorLinkCard(frag, v);
                break;
            }
            case 2: {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_section, viewGroup, false);
                holder = new SectionHeaderCard(v);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // Casting relies on the element at this position being the type that getItemViewType
        // reported for it.
        if (holder instanceof SponsorLinkCard) {
            SponsorLinkCard c = (SponsorLinkCard)holder;
            c.setSponsor((Sponsor)sponsors.get(position));

        } else
        if (holder instanceof SectionHeaderCard) {
            SectionHeaderCard c = (SectionHeaderCard)holder;
            SponsorCategory cat = ((SponsorCategory)sponsors.get(position));
            c.setText(cat.name);
        }
    }

    /**
     * Returns true only when downloads were started. If DataVault already has sponsors, the list
     * is built at once and false is returned.
     */
    public boolean loadItems(DataVault.DataSetNotifier fragment)
    {
        boolean startedDownloads = false;
        if (DataVault.hasSponsors()) {
            refreshComplete();
        }
        else {
            refreshItems(fragment);
            startedDownloads = true;
        }
        return startedDownloads;
    }

    public void refreshItems(DataVault.DataSetNotifier fragment)
    {
        // Two data sets are requested, categories and sponsors, so the notifier is called once for
        // each.
        DataVault.refreshSponsorCategories(frag.getContext(), fragment, true);
        DataVault.refreshSponsors(frag.getContext(), fragment, true);
        // The list stays empty until refreshComplete rebuilds it.
        sponsors.clear();
        notifyDataSetChanged();
    }


    /**
     * Builds the list anew, so late callbacks of downloads started before a refresh show each row
     * once.
     */
    public void refreshComplete()
    {
        sponsors.clear();
        List<Sponsor> ls = DataVault.getSponsorList();
        String lastCat = "";
        for (Sponsor s:ls) {
            // A header is added whenever the category differs, ignoring case, from the previous
            // sponsor's. Categories Gold, Gold, Silver give Gold header, two sponsors, Silver
            // header, one sponsor. A category that appears in two separate runs gets a header for
            // each run.
            if (!s.getCategory().equalsIgnoreCase(lastCat)) {
                sponsors.add(new SponsorCategory(s.getCategory()));
                lastCat = s.getCategory();
            }
            sponsors.add(s);
        }
        notifyDataSetChanged();
    }
}
