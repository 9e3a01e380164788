/*
 * Displays an HTML string passed in the launching intent inside a WebView, under a toolbar titled
 * from the same intent, with an up button that closes the activity. onCreate reads both extras
 * first, then sets up the toolbar, then loads the page; onOptionsItemSelected handles only the
 * home button and passes every other item to the superclass.
 */
package com.lorsalix.android.queeryme.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.ui.ToolbarColorizeHelper;

/**
 * Shows a ready-made HTML page (terms, privacy, about, giveaway rules) under a toolbar with its
 * title. Extras: "title" and "html".
 */
public class BasicWebViewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_webview);

        // Empty defaults mean a missing bundle or a missing extra gives a blank title and a blank
        // page instead of passing null to the toolbar or the WebView.
        String title = "";
        String html = "";
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.getString("title") != null) {
                title = b.getString("title");
            }
            if (b.getString("html") != null) {
                html = b.getString("html");
            }
        }

        // Set up the Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title is also set on the toolbar itself
        // below and shows either way.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(title);
        }
        toolbar.setTitle(title);
        ToolbarColorizeHelper.colorizeToolbar(toolbar, ContextCompat.getColor(this, R.color.toolbarForegroundColor));

        webView = (WebView) findViewById(R.id.webview);
        // loadDataWithBaseURL takes the markup as plain text, so characters such as '#' or '%' in
        // the page need no URL encoding; the null base URL and history URL leave both unset.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to whichever
        // screen started this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
