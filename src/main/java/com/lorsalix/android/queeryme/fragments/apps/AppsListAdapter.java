package com.lorsalix.android.queeryme.fragments.apps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.App;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over the apps list; it starts empty until refreshComplete() adopts DataVault's
 * list.
 */
class AppsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<App> apps;

    AppsListAdapter(Context c) {
        context = c;
        apps = new ArrayList<App>();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
    @Override
    public int getItemViewType(int position) {
        return apps != null ? 1 : 0;
    }

    /**
     * Creates an app link card for view type 1; other types get no holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch(viewType) {
            case 1:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_app_link, viewGroup, false);
                vh = new AppLinkCard(context, v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppLinkCard) {
            AppLinkCard c = (AppLinkCard)holder;
            c.setApp(apps.get(position));
        }
    }

    /**
     * Generates the items of the current fragment. If needed, it will make a server
     * call to obtain new data but will otherwise display out of the cache.
     *
     * @param fragment Fragment that wants to be used for UI callback.
     * @return false when items are already loaded; returns true if need to fetch
     * items from server.
     */
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        boolean result = true;
        if (DataVault.hasApps()) {
            // Cached apps are shown at once, and false tells the caller no spinner is needed.
            refreshComplete();
            result = false;
        } else {
            // DataVault reports completion through the fragment's dataSetChanged(), which calls
            // refreshComplete().
            DataVault.refreshApps(context, fragment, true);
        }
        return result;
    }

    /**
     * Force fetch the apps from the server and display them.
     * @param fragment Fragment that wants to be used for UI callback.
     */
    public void refreshItems(DataVault.DataSetNotifier fragment) {
        DataVault.refreshApps(context, fragment, true);
        // Clearing right away empties the grid while the fetch runs; refreshComplete() fills it
        // again.
        apps.clear();
        notifyDataSetChanged();
    }

    public void refreshComplete() {
        // Takes the list DataVault returns in place of the current one, then redraws.
        apps = DataVault.getAppsList();
        notifyDataSetChanged();
    }
}
