/*
 * Static helpers that show HTML in a WebView inside an AlertDialog and hand links, phone numbers,
 * email addresses, share text, map locations, calendar events and page ids to other apps through
 * implicit intents. Most launch helpers catch and log exceptions, so a missing app or bad input
 * does not propagate to the caller. launchFacebook instead reacts to a failure by opening the
 * matching web page. Two dialog helpers show their dialog straight away with an OK button, while
 * the asset variant returns the builder for the caller to finish.
 */
package com.lorsalix.android.queeryme.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.lorsalix.android.queeryme.StringUtil;

import java.io.IOException;
import java.util.Date;

public class UIUtils {
    private static final String TAG = "UIUtils";

    /**
     * Any failure while loading the raw resource leaves before show, so no dialog appears and the
     * exception reaches the caller.
     */
    public static void createHTMLDialog(Context context, String title, int resourceId) throws IOException {
        AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);
        WebView wv = new WebView(context);
        String htmlString = StringUtil.loadRawResourceString(context.getResources(), resourceId);
        // With a null base URL, relative links and images in the HTML have nothing to resolve
        // against.
        wv.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        dbuilder.setView(wv);
        dbuilder.setTitle(title);
        // A null listener still lets the button dismiss the dialog, which is AlertDialog's default
        // behaviour.
        dbuilder.setPositiveButton("OK", null);
        dbuilder.show();
    }

    public static void createHTMLDialog(Context context, String title, String htmlString) throws IOException {
        AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);
        WebView wv = new WebView(context);
        wv.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        dbuilder.setView(wv);
        dbuilder.setTitle(title);
        dbuilder.setPositiveButton("OK", null);
        dbuilder.show();
    }

    /**
     * Returns the builder unshown, without a title or buttons, so the caller adds those and calls
     * show; the asset name is resolved under the app's assets folder.
     */
    public static AlertDialog.Builder createHTMLDialog(Context context, String assetName) {
        AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);
        WebView wv = new WebView(context);
        wv.loadUrl("file:///android_asset/" + assetName);
        dbuilder.setView(wv);
        return dbuilder;
    }

    public static void launchURL(Context context, String url) {
        String finalUrl = url;
        if (url.indexOf(':') == -1) {
            //Add the http protocol if needed
            finalUrl = "http://" + url;
        }
        try {
            Uri uri = Uri.parse(finalUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error trying to launch the website.", e);
        }
    }

    public static void launchPhone(Context context, String phoneNumber) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Uri uri = Uri.parse("tel:" + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error trying to launch the phone app.", e);
        }
    }

    public static void launchEmail(Context context, String address) {
        try {
            // A chooser lets the user pick among mail apps, with the address as the mailto
            // recipient.
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)), "Send email..."));
        } catch (Exception e) {
            Log.e(TAG, "Error trying to launch the email app.", e);
        }
    }

    public static void launchShare(Context context, String subject, String body) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
            // A missing share target is swallowed here without logging; any other failure reaches
            // the outer catch and is logged.
            try {
                context.startActivity(Intent.createChooser(i, "Share with..."));
            } catch (ActivityNotFoundException ex) {
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying to launch the share app.", e);
        }
    }

    public static void launchMap(Context context, String name, String lat, String lon) {
        // Empty coordinates skip the launch silently; the name is appended as the geo query so the
        // map app labels or searches it.
        if (!"".equals(lat) && !"".equals(lon)) {
            try {
                Uri uri = Uri.parse("geo:" + lat + "," + lon + "?q=" + name);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Error trying to launch the map app.", e);
            }
        }
    }

    public static void launchMap(Context context, String name, String address) {
        if (!"".equals(address)) {
            try {
                // Coordinates 0,0 with a query make the map app search for the address instead of
                // centring on a point.
                Uri uri = Uri.parse("geo:0,0?q=" + address);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Error trying to launch the map app.", e);
            }
        }
    }

    /**
     * Times go into the extras as milliseconds since the epoch; allDay takes precedence, so end is
     * ignored for all-day events, and a null begin throws inside the try and is only logged.
     */
    public static void launchCalendar(Context context, String title, String desc, Date begin, Date end, boolean allDay) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("title", title);
            intent.putExtra("description", desc);
            intent.putExtra("beginTime", begin.getTime());
            if (allDay) {
                intent.putExtra("allDay", true);
            } else if (end != null) {
                intent.putExtra("endTime", end.getTime());
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error trying to launch the calendar app.", e);
        }
    }

    public static void launchFacebook(Context context, String id) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
            context.startActivity(intent);
        }
    }
}
