/*
 * List adapter for a menu screen. Position 0 is the InfoScreenCard header, and each later position
 * is a DeepLinkCard for one menu item DataVault holds for the screen. Binding a link card gives it
 * the item's target, a label and the screen's content colors. After that the card handles its own
 * taps.
 */
package com.lorsalix.android.queeryme.fragments.screens;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Screen;

import java.util.List;

class MenuScreenAdapter extends ScreenAdapter {

    /**
     * Read once in the constructor; getItemCount reports its size plus one for the header.
     */
    private List<Screen.MenuItem> menuItems;

    MenuScreenAdapter(Fragment f, Screen s) {
        super(f, s);
        // s must not be null, since its ID is read here and in the superclass constructor.
        menuItems = DataVault.getScreenMenuItems(s.getId());
    }

    @Override
    public int getItemCount() {
        return menuItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_info_screen, viewGroup, false);
                holder = new InfoScreenCard(frag, v);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_deep_link, viewGroup, false);
                holder = new DeepLinkCard(frag, v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InfoScreenCard) {
            InfoScreenCard c = (InfoScreenCard) holder;
            c.setScreen(screen);
        } else if (holder instanceof DeepLinkCard) {
            DeepLinkCard c = (DeepLinkCard) holder;
            // Shifted by one for the header, so position 1 binds menuItems.get(0).
            Screen.MenuItem mi = menuItems.get(position - 1);
            c.setDeepLink(mi.linkType, mi.linkValue);
            // The label falls back from text to title, and then to ??. A card whose item has
            // neither still gets a label rather than keeping one from an earlier bind.
            if (Utils.isValidString(mi.text)) {
                c.setText(mi.text);
            } else if (Utils.isValidString(mi.title)) {
                c.setText(mi.title);
            } else {
                c.setText("??");
            }
            // Colors are set only when the screen defines them; otherwise the card keeps the
            // colors it already has.
            if (Utils.isValidString(screen.getContentBackgroundColor())) {
                int color = Utils.processColor(screen.getContentBackgroundColor());
                c.setBackgroundColor(color);
            }
            if (Utils.isValidString(screen.getContentTitleColor())) {
                int color = Utils.processColor(screen.getContentTitleColor());
                // The foreground color tints both the label and the icon.
                c.setForegroundColor(color);
            }
        }
    }
}
