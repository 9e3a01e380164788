/*
 * A RecyclerView holder that binds one App to a card's title and icon, and opens that app's store
 * page when the card is tapped. The adapter calls setApp for each row, and onClick reads the app
 * stored there, so a tap before any bind does nothing.
 */
package com.lorsalix.android.queeryme.fragments.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.App;
import com.lorsalix.android.queeryme.data.DataVault;

/**
 * Card showing an app's title and icon. Clicking it opens the app's
 * page in the app store.
 */
class AppLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView title;
    private ImageView icon;
    private App app;
    private Context context;

    AppLinkCard(Context c, View itemView) {
        super(itemView);
        context = c;
        // Clicks are taken from the inner card layout, not from the whole item view.
        LinearLayout card = (LinearLayout)itemView.findViewById(R.id.card);
        card.setOnClickListener(this);
        title = (TextView) itemView.findViewById(R.id.title);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void onClick(View v) {
        if (app != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme hands the app's Android ID to whichever store app handles it.
                // If none does, startActivity throws, and the catch shows a translated error
                // dialog instead of crashing.
                intent.setData(Uri.parse("market://details?id=" + app.getAndroidID()));
                context.startActivity(intent);
            }
            catch(Exception e) {
                e.printStackTrace();
                Utils.showErrorDialog(context, DataVault.translateString("Unable to proceed. Your device doesn't seem to have the app store installed."));
            }
        }
    }

    /**
     * Sets the model for the card to display.
     */
    public void setApp(App a) {
        // A null app is ignored, so a reused card keeps whatever it showed before.
        if (a != null) {
            app = a;
            if (title != null) {
                if (Utils.isValidString(a.getTitle())) {
                    title.setText(a.getTitle());
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
            }
            if (icon != null) {
                if (a.hasImage()) {
                    // The icon is requested by the app's server id (getId), not its Android ID,
                    // with a maxwidth of 200. Glide loads it asynchronously into the view.
                    String url = "http://www.appsite.example/display/viewimage_app.php?id=" + a.getId() + "&maxwidth=200";
                    Glide.with(context).load(url).into(icon);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
