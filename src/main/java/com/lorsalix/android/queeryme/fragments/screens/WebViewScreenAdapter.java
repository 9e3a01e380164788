/*
 * Adapter for a screen shown as a web page. Position 0 is a WebViewCard given the screen's URL,
 * and each later position is a FormLinkCard for one of the screen's forms. That gives forms.size()
 * + 1 rows.
 */
package com.lorsalix.android.queeryme.fragments.screens;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.fragments.core.FormLinkCard;
import com.lorsalix.android.queeryme.fragments.core.WebViewCard;

public class WebViewScreenAdapter extends ScreenAdapter {

    public WebViewScreenAdapter(Fragment f, Screen s) {
        super(f, s);
    }

    @Override
    public int getItemCount() {
        return forms.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the web view header and type 2 a form link.
        return (position == 0) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                      int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_webview, viewGroup, false);
                holder = new WebViewCard(v);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_form_link, viewGroup, false);
                holder = new FormLinkCard(frag, v);
                break;
        }
        // Only types 1 and 2 come from getItemViewType, so holder is always set.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof WebViewCard) {
            WebViewCard c = (WebViewCard) holder;
            c.setURL(screen.getURL());
        } else if (holder instanceof FormLinkCard) {
            FormLinkCard c = (FormLinkCard) holder;
            // Shifted by one for the header, so position 1 binds forms.get(0). Unlike
            // InfoScreenAdapter, no screen ID is passed to the card.
            c.setFormLink(forms.get(position - 1));
        }
    }
}
