/*
 * A RecyclerView row holder that shows translated text in a card and reports taps on that card to
 * a registered listener. The constructor wires the card's clicks to this holder.
 * setOnClickListener also switches whether the card can be clicked. setMeta stores whatever value
 * onClick later hands to the listener, so call both when binding a row.
 */
package com.lorsalix.android.queeryme.fragments.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;

public class AlertCard extends RecyclerView.ViewHolder implements View.OnClickListener{

    public interface OnCardClickedListener {
        public void onCardClicked(Object meta);
    }

    private OnCardClickedListener listener = null;
    private Object meta;

    private LinearLayout card;
    private TextView text;
    private ImageView icon;

    public AlertCard(View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.card);
        card.setOnClickListener(this);

        text = itemView.findViewById(R.id.text);

        icon = itemView.findViewById(R.id.icon);
    }

    /**
     * Passing null makes the card unclickable, so taps are ignored instead of reaching a missing
     * listener.
     */
    public void setOnClickListener(OnCardClickedListener clickListener) {
        listener = clickListener;

        if (listener == null) {
            card.setClickable(false);
        } else {
            card.setClickable(true);
        }
    }

    public void setMeta(Object value) {
        meta = value;
    }

    public void setText(String value) {
        // A null value leaves any earlier text in place, which a recycled row may still be
        // showing.
        if (value != null && text != null) {
            text.setText(DataVault.translateString(value));
        }
    }

    @Override
    public void onClick(View v) {
        if ((v == card) && (listener != null)) {
            listener.onCardClicked(meta);
        }
    }
}
