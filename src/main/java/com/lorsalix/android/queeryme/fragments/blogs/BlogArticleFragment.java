/*
 * Renders one blog article as HTML in a WebView. onCreate looks the article up in DataVault by the
 * blog_id argument. onCreateView fills a raw HTML template through createHtml, which substitutes
 * font sizes from the font_size preference, the image, text fields, date, comments from
 * loadComments, and ads only when a network is connected. Link taps are routed to the email or URL
 * launchers, and a JavaScript bridge lets the page open a zoom dialog for the article picture.
 */
package com.lorsalix.android.queeryme.fragments.blogs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.analytics.AnalyticsManager;
import com.lorsalix.android.queeryme.data.Blog;
import com.lorsalix.android.queeryme.data.BlogComment;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.ui.ImageZoomDialog;
import com.lorsalix.android.queeryme.ui.UIUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class BlogArticleFragment extends Fragment {
    private static final String TAG = "BlogArticleFragmentOLD";
    private Handler mHandler = new Handler();

    public Blog article;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist and carry blog_id. If DataVault has no such blog, article is
        // null, createHtml returns an empty string, and the page is blank.
        int aID = getArguments().getInt("blog_id");
        article = DataVault.getBlog(aID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_blog_article, parent, false);

        WebView wv = (WebView)v.findViewById(R.id.html);
        if (wv != null) {
            try {
                String s = createHtml();
                // Any exception from createHtml or the WebView setup is caught and printed, so the
                // fragment still returns its view.
                wv.loadDataWithBaseURL(null, s, "text/html; charset=utf-8", null, "about:blank");
                WebViewClient mWebClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation from the page is taken over by returning true. mailto
                        // links open the email launcher with the parsed recipient, and all others
                        // go to the URL launcher, so the WebView itself never navigates away.
                        if (url.startsWith("mailto:")) {
                            MailTo mt = MailTo.parse(url);
                            UIUtils.launchEmail(getContext(), mt.getTo());
                        } else {
                            UIUtils.launchURL(getContext(), url);
                        }
                        return true;
                    }
                };
                wv.setWebViewClient(mWebClient);
                // JavaScript must be on for the page to call onPicClick; the bridge is exposed to
                // scripts as a global object named interface.
                wv.getSettings().setJavaScriptEnabled(true);
                MyJavascriptInterface mJSInterface = new MyJavascriptInterface();
                wv.addJavascriptInterface(mJSInterface, "interface");
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.getSettings().setDisplayZoomControls(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.logActivity(getContext(), "Blog Article");
    }

    /**
     * This JavascriptInterface allows the fullsize image view that is
     * invoked when clicking on the article picture.
     */
    private final class MyJavascriptInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onPicClick() {
            // Bridge methods are called on a WebView background thread, so the dialog is built and
            // shown through mHandler, the Handler created with the fragment.
            mHandler.post(new Runnable() {
                public void run() {
                    ImageZoomDialog dialog = new ImageZoomDialog(getContext());
                    // Extra parameters are appended with an ampersand, which relies on getImage
                    // already returning a URL with a query string.
                    String url = article.getImage() + "&maxwidth=640&maxheight=640";
                    dialog.setImageURL(url);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Returns a single HTML string which contains all of the defining
     * details of a blog article. Advertisements, if connected, will also
     * be included.
     *
     * @return String of HTML.
     */
    private String createHtml() throws Exception {
        String s = "";
        if (article != null) {
            int fontSize = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("font_size", 16);
            String author = article.getAuthor();
            // author must be non-null. A non-empty name becomes the translated word "by", a space,
            // and the name; an empty one stays empty.
            if (author.length() > 0) {
                author = DataVault.translateString("by") + " " + author;
            }
            String htmltemplate = StringUtil.loadRawResourceString(getResources(), R.raw.viewblogtemplate);
            // Load the font size replacing already-set point sizes.
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__HEADLINE-PT__", "" + (fontSize + 8));
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__CREDENTIALS-PT__", "" + (fontSize - 4));
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODY-PT__", ""+fontSize);
            // Screens at least 600dp wide get an image maxwidth of 300. Smaller ones get 200, and
            // their br-smallscreen markers are renamed to br.
            if (Utils.getSmallestScreenWidthDp(getContext()) >= 600) {
                htmltemplate = StringUtil.replaceAll(htmltemplate, "__IMAGE__", article.getImage() + "&maxwidth=300");
            } else {
                htmltemplate = StringUtil.replaceAll(htmltemplate, "__IMAGE__", article.getImage() + "&maxwidth=200");
                htmltemplate = StringUtil.replaceAll(htmltemplate, "br-smallscreen", "br");
            }
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__LINKCOLOR__", Common.ACCENT_COLOR_HEX);
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLE__", article.getTitle());
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__AUTHOR__", "" + author);
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__CREDENTIAL__", article.getCredential());
            // This pattern formats with the default locale, unlike the card list, which fixes
            // Locale.US.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy - h:mm a");
            String date = sdf.format(article.getTimestamp());
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__PUBDATE__", date);
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODY__", article.getBody());
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__ADDCOMMENT__", DataVault.translateString("Add comment"));
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__COMMENTS__", loadComments());
            // escapeEdgeHTML runs on the filled template before the ad markup is inserted, so the
            // ads are not passed through it.
            htmltemplate = Utils.escapeEdgeHTML(htmltemplate);
            // Both ads use the same iframe. The inline one adds a translated "story continues"
            // slug before it.
            String INLINE_AD = "<br/><br/><div class='adslug'>`[" + DataVault.translateString("Story continues after break") + "]</div>" +
                    "<div class='ad'>" +
                    "<div class='adslug'>" + DataVault.translateString("ADVERTISEMENT") + "</div>" +
                    "<iframe src='" + Common.APPS_URL + "mobile_ad.php?appID=" + Common.APPLICATION_ID + "&dfpNetworkCode=" + DataVault.getAdNetworkCode() + "&dfpPublisherCode=" + DataVault.getAdPublisherCode() + "' width='300' height='250' border='0'></iframe>" +
                    "</div>";
            String END_AD = "<br/><br/>" +
                    "<div class='ad'>" +
                    "<div class='adslug'>" + DataVault.translateString("ADVERTISEMENT") + "</div>" +
                    "<iframe src='" + Common.APPS_URL + "mobile_ad.php?appID=" + Common.APPLICATION_ID + "&dfpNetworkCode=" + DataVault.getAdNetworkCode() + "&dfpPublisherCode=" + DataVault.getAdPublisherCode() + "' width='300' height='250' border='0'></iframe>" +
                    "</div>";
            ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // The ad markers are filled only when an active network is connected. Offline, both
            // markers are replaced with empty strings.
            if ((info != null) && info.isConnected()) {
                htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement>", INLINE_AD);
                htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement\\-bottom>", END_AD);
            } else {
                htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement>", "");
                htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement\\-bottom>", "");
            }
            s = htmltemplate;
        }
        return s;
    }

    /**
     * Loads the template for each comment from a HTML resource file. This
     * template is setup with predefined locations which reserve space for
     * the author, comment body, date and author photo.
     *
     * @return the assembled comments that will be displayed with the article.
     */
    private String loadComments() {
        String s = "";
        try {
            // An IOException while reading the comment template yields an empty comments section
            // rather than failing the whole article.
            String htmltemplate = StringUtil.loadRawResourceString(getContext().getResources(), R.raw.commenttemplate);
            StringBuilder buf = new StringBuilder();
            List<BlogComment> comments = DataVault.getBlogComments(article.getId());
            // Each comment fills a fresh copy of the template. Author, date and body are
            // HTML-encoded, and the photo URL is built from the commenter's user ID with a
            // maxwidth of 50.
            for (BlogComment bc: comments) {
                String html = StringUtil.replaceAll(htmltemplate, "__AUTHOR__", htmlText(bc.getAuthor()));
                html = StringUtil.replaceAll(html, "__DATE__", htmlText(bc.getDate()));
                html = StringUtil.replaceAll(html, "__BODY__", htmlText(bc.getBody()));
                html = StringUtil.replaceAll(html, "__PHOTO_URL__", Common.DISPLAY_IMAGES_URL + "viewimage_user_photo.php?id="+bc.getUserID()+"&maxwidth=50");
                buf.append(html);
            }
            s = buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static String htmlText(String text) {
        // A null input returns null rather than an empty string.
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
