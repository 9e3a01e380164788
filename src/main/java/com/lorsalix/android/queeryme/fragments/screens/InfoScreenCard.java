/*
 * Header card for info and menu screens. The constructor only looks up the views. setScreen fills
 * them from a Screen: it applies colors where the screen gives them, and hides the title, body or
 * icon when it has none. The body is rendered as HTML in a WebView and the icon is fetched through
 * Glide.
 */
package com.lorsalix.android.queeryme.fragments.screens;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Screen;

class InfoScreenCard extends RecyclerView.ViewHolder {
    private LinearLayout card;
    private ImageView icon;
    private WebView text;
    private TextView title;

    /**
     * Gives Glide the context for the icon load.
     */
    private Fragment frag;

    InfoScreenCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;

        card = (LinearLayout) itemView.findViewById(R.id.card);

        title = (TextView) itemView.findViewById(R.id.title);

        text = (WebView) itemView.findViewById(R.id.html);

        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    public void setScreen(Screen s) {
        if (s != null) {
            // Without a valid color the card keeps the background from its layout.
            if (Utils.isValidString(s.getBackgroundColor())) {
                int color = Utils.processColor(s.getBackgroundColor());
                if (card != null) {
                    card.setBackgroundColor(color);
                }
            }
            if (title != null) {
                if (Utils.isValidString(s.getTitle())) {
                    title.setText(s.getTitle());

                    // The title color is applied only when a title is shown.
                    if (Utils.isValidString(s.getTitleColor())) {
                        int color = Utils.processColor(s.getTitleColor());
                        title.setTextColor(color);
                    }
                } else {
                    title.setVisibility(View.GONE);
                }
            }

            if (text != null) {
                if (Utils.isValidString(s.getBody())) {
                    // The body color is applied by wrapping the prepared HTML in a font tag, with
                    // the color string passed through as given.
                    String st = Utils.prepWebViewHTML(s.getBody());
                    if (Utils.isValidString(s.getBodyColor())) {
                        st = "<font color=\"" + s.getBodyColor() + "\">" + st + "</font>";
                    }
                    // The charset in the MIME type makes the WebView decode the body as UTF-8, so
                    // non-ASCII text shows correctly.
                    text.loadData(st, "text/html; charset=utf-8", null);
                    text.setWebChromeClient(new WebChromeClient());
                    // Transparent, so the card's background color shows behind the HTML.
                    text.setBackgroundColor(Color.TRANSPARENT);
                    WebSettings webSettings = text.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                } else {
                    text.setVisibility(View.GONE);
                }
            }

            if (icon != null) {
                // Get icon
                if (s.hasImage()) {
                    // maxwidth caps the image at 200, and the request also carries the application
                    // ID.
                    String url = "http://www.app-host.example/display/" +
                            "viewimage_screen.php?id=" +
                            s.getId() + "&maxwidth=200&applicationID=" +
                            Common.APPLICATION_ID;

                    Glide.with(frag.getContext()).load(url).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
