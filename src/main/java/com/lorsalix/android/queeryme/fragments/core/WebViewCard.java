/*
 * Binds a card layout holding a WebView and shows either an HTML snippet or a remote page in it.
 * The constructor finds the card, turns off clicks on its inner layout and keeps the WebView.
 * setHTML hides the view for text that Utils.isValidString rejects, and otherwise loads the
 * prepared HTML. setURL loads the address directly. Both loaders give the view a WebChromeClient,
 * a transparent background and JavaScript.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;

public class WebViewCard extends RecyclerView.ViewHolder {
    private CardView cv;
    private WebView webView;

    public WebViewCard(View itemView) {
        super(itemView);

        cv = (CardView) itemView.findViewById(R.id.cv);

        // Don't listen to card clicks
        LinearLayout v = (LinearLayout) itemView.findViewById(R.id.webview_card);

        v.setClickable(false);

        webView = (WebView) itemView.findViewById(R.id.webview_html);
    }

    public void setHTML(String text) {
        // webView is null when the layout lacks R.id.webview_html, and then both setters do
        // nothing.
        if (webView != null) {
            if (!Utils.isValidString(text)) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
                String s = Utils.prepWebViewHTML(text);

                // A null encoding means the data is not base64, and the charset is carried in the
                // MIME type.
                webView.loadData(s, "text/html; charset=utf-8", null);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.getSettings().setJavaScriptEnabled(true);
            }
        }
    }

    public void setURL(String url) {
        // setURL neither checks the url nor touches visibility, so a view hidden by an earlier
        // setHTML call with empty text stays hidden.
        if (webView != null) {
            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }
}
