/*
 * Static helpers shared across the app: a runtime check for the external storage read permission,
 * preference access, string and color sanitizing, modal dialogs whose texts pass through
 * DataVault.translateString, keyboard hiding, screen size queries, and conversion between a
 * dash-delimited escape form of HTML and plain text or WebView markup. The only state is a
 * two-thread pool and a request code. prepWebDisplay wraps prepWebViewHTML, which runs
 * prepEdgeHTML and then turns newlines into breaks. unescapeEdgeHTML and escapeEdgeHTML convert
 * between plain text and the encoded form in opposite directions.
 */
package com.lorsalix.android.queeryme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lorsalix.android.queeryme.data.DataVault;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Utils
{

    /**
     * Fixed pool of two worker threads, created when the class loads; tasks submitted while both
     * threads are busy wait in its queue. The field is public and not final, so any caller can
     * replace it.
     */
    public static ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it back, so the result can be matched to this request.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * Returns true when the storage permission is already granted, or when the device runs below
     * API 23, where permissions are granted at install. Otherwise it starts a request and returns
     * false at once without waiting. If the system says a rationale is due, it first shows an
     * explanation dialog. The answer arrives later through the activity's result callback. The
     * context must be an Activity, because it is cast to Activity both for the rationale check and
     * for the request.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context)
    {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        boolean permissionGranted = true;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // The rationale flag is true after the user has denied the permission once without
                // asking not to be asked again. In that case the request is made only when the
                // user taps the positive button.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                }
                else
                {
                    // request permission
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // Reached on both branches: the request is asynchronous, so for this call the
                // permission counts as missing.
                permissionGranted = false;
            }
        }
        return permissionGranted;
    }

    /**
     * Returns the default preferences file of the context's package, shared by every caller in the
     * app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Rejects null, empty and whitespace-only strings, and the literal text null in any letter
     * case. The null comparison uses the untrimmed string, so "Null" is rejected but " null "
     * passes.
     */
    public static boolean isValidString(String s) {
        return ((s != null) && (s.trim().length() != 0) && !s.equalsIgnoreCase("null"));
    }

    /**
     * Accepts hex with or without a leading hash: "ff0000" and "#ff0000" both parse to red. Null,
     * empty or unparsable input yields white and logs an error. Because a hash is always
     * prepended, color names such as red fail to parse and also fall back to white.
     */
    public static final int processColor(String s) {
        int result = Color.WHITE;
        if ((s != null) && (s.length() != 0)) {
            if (s.startsWith("#")) {
                s = s.substring(1);
            }
            try {
                result = Color.parseColor("#" + s);
            } catch (Exception e) {
                Log.e("Utils", "Error converting color " + s + ", using white.");
            }
        }
        return result;
    }

    /**
     * Generate an image filename based on the current time.
     * @return the image filename
     */
    public static String getUniqueImageFilename() {
        // The name comes from the current time in milliseconds, so two calls within the same
        // millisecond return the same name.
        return "img_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Shows a non-cancelable alert with a single translated OK button. Back and outside taps do
     * not close it, so tapping OK is the only way out, and the listener, when not null, hears
     * about it. The method returns right after show(); the callback comes later.
     */
    public static void showOKDialog(Context context, String title, String message, final OKDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DataVault.translateString(title)).setMessage(DataVault.translateString(message)).setCancelable(false);
        builder.setPositiveButton(DataVault.translateString("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.okDismissed();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Callback for showOKDialog, invoked when OK is tapped.
     */
    public interface OKDialogListener {
        void okDismissed();
    }

    /**
     * This dialog is cancelable, so the user can also close it with back or an outside tap. No
     * cancel listener is set, so such a close calls neither okPressed nor cancelPressed.
     */
    public static void showOKCancelDialog(Context context, String title, String message, final OKCancelDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DataVault.translateString(title)).setMessage(DataVault.translateString(message)).setCancelable(true);
        builder.setPositiveButton(DataVault.translateString("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.okPressed();
                }
            }
        });
        builder.setNegativeButton(DataVault.translateString("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.cancelPressed();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Callback for showOKCancelDialog; one method per button.
     */
    public interface OKCancelDialogListener {
        void okPressed();
        void cancelPressed();
    }

    /**
     * Share sits in the neutral slot, and both buttons close the dialog. Because the dialog is
     * non-cancelable, it closes only through one of these two buttons.
     */
    public static void showOKShareDialog(Context context, String title, String message, final OKShareDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DataVault.translateString(title)).setMessage(DataVault.translateString(message)).setCancelable(false);
        builder.setPositiveButton(DataVault.translateString("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.okPressed();
                }
            }
        });
        builder.setNeutralButton(DataVault.translateString("Share"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.sharePressed();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Callback for showOKShareDialog; one method per button.
     */
    public interface OKShareDialogListener {
        void okPressed();
        void sharePressed();
    }



    /**
     * Unlike the other dialogs, the message is shown untranslated, and the button label comes from
     * the R.string.ok resource rather than DataVault. Tapping the button only closes the dialog.
     */
    public static void showErrorDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DataVault.translateString("Error")).setMessage(message).setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Manually hide the keyboard from the screen.
     *
     * @param activity
     */
    public static void hide_keyboard (final Activity activity) {
        // A null activity makes this a no-op.
        if (activity != null) {
            InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With nothing focused, a fresh View gives getWindowToken an object to be called on.
            // That view is not attached to a window, so its token is null.
            if (view == null) {
                view = new View(activity);
            }
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Return the smallest screen width in dp.
     *
     * @param context
     * @return Integer value of the smallest screen width in dp.
     */
    public static int getSmallestScreenWidthDp(Context context) {

        Resources resources = context.getResources();
        int result;
        try {
            // Reads Configuration.smallestScreenWidthDp by reflection, so the code still runs
            // where that field does not exist. Any failure, such as NoSuchFieldException, drops
            // through to the estimate below.
            Field smallestScreenWidthDpField = Configuration.class.getDeclaredField("smallestScreenWidthDp");
            result = (Integer) smallestScreenWidthDpField.get(resources.getConfiguration());
        } catch (Exception ignored) {
            // fall back to old method.
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Uses the shorter side in pixels divided by density. For example, 720 by 1280 px at
            // density 2.0 gives round(720 / 2.0) = 360 dp. The division is int by float, so
            // nothing is truncated before rounding.
            int widthPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
            result = Math.round(widthPixels / metrics.density);
        }
        return result;
    }


    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        int x;
        // API 13 and newer use Display.getSize; older releases use the deprecated getWidth. The
        // value is in pixels, and it is read afresh on each call, so it reflects the current
        // orientation.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(size);
            x = size.x;
        } else {
            Display display = wm.getDefaultDisplay();
            x = display.getWidth();
        }
        return x;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        int y;
        // Same version split as getScreenWidth, reading the vertical size in pixels.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(size);
            y = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            y = display.getHeight();
        }
        return y;
    }

    /**
     * Wraps the converted text in an HTML page whose body font size is fontSize points; fontSize
     * 14, for example, yields body {font-size:14pt;}. A null input gives a page with an empty
     * body.
     */
    public static String prepWebDisplay(String in, int fontSize) {
        String output = "<html>\n" +
                "<style type='text/css'>\n" +
                "body {font-size:" + fontSize + "pt;}\n" +
                "</style>" +
                "<body>";
        output += prepWebViewHTML(in);
        output += "</body>\n" +
                "</html>";

        return output;
    }

    /**
     * Prepare Edge HTML string to display in WebView.
     *
     * @param in raw Edge HTML formatted string
     * @return modified String to handle special elements
     */
    public static String prepWebViewHTML(String in) {
        // Decoding runs first, so markup spelled with -lt- and -gt- becomes real tags before
        // newlines are turned into breaks.
        String output = prepEdgeHTML(in);

        // replace newlines with HTML line breaks
        output = output.replace("\n", "<br />");

        return output;
    }
    /**
     * Turns the dash escapes back into quote, ampersand and angle-bracket characters; for example,
     * -lt-b-gt-bold-lt-/b-gt- becomes <b>bold</b>. Null input yields an empty string.
     */
    public static String prepEdgeHTML(String in) {
        String output = "";
        if (in != null) {
            output = in;

            // Decode basic signs.
            output = output.replace("-quote-", "\"");
            output = output.replace("-amp-", "&");
            output = output.replace("-lt-", "<");
            output = output.replace("-gt-", ">");
        }

        return output;
    }

    /**
     * Ampersands are encoded first so the entities added later, like &copy;, keep their own '&'.
     */
    public static String unescapeEdgeHTML(String in) {
        String output = "";
        if (in != null) {
            output = in;

            // The same order means an input "&copy;" becomes "-amp-copy;", not "©".
            output = output.replace("&", "-amp-");
            output = output.replace("<", "-lt-");
            output = output.replace(">", "-gt-");
            output = output.replace("©", "&copy;");
            output = output.replace("®", "&reg;");
            // Apostrophes and double quotes become entities rather than dash escapes; for example,
            // it's becomes it&rsquo;s. escapeEdgeHTML maps both entities back.
            output = output.replace("'", "&rsquo;");
            output = output.replace("\"", "&quot;");
            // A <br> that was already in the input was turned into -lt-br-gt- above, so only real
            // newlines produce <br> here. escapeEdgeHTML turns <br> back into a newline.
            output = output.replace("\n", "<br>");
        }

        return output;
    }

    /**
     * Converts the encoded form back to plain display text in three stages: dash escapes first,
     * then named and numeric entities to characters, then a few tags are stripped and <br> becomes
     * a newline. Null input yields an empty string. Because -amp- is decoded before the entity
     * rules, -amp-copy; also ends as ©. As a round trip, a<b goes to a-lt-b through
     * unescapeEdgeHTML and comes back here as a<b.
     */
    public static String escapeEdgeHTML(String in) {
        String output = "";
        if (in != null) {
            output = in;

            // Decode basic signs.
            output = output.replace("-quote-", "\"");
            output = output.replace("-amp-", "&");
            output = output.replace("-lt-", "<");
            output = output.replace("-gt-", ">");

            // Decode non-basic signs.
            output = output.replace("&copy;", "©");
            output = output.replace("&reg;", "®");
            // Several entities map to one character: &rsquo;, &apos;, &#039; and &#8217; all
            // become an apostrophe. For that reason unescapeEdgeHTML cannot restore which spelling
            // was used.
            output = output.replace("&rsquo;", "'");
            output = output.replace("&apos;", "'");
            output = output.replace("&#039;", "'");
            output = output.replace("&#8217;", "'");
            output = output.replace("&quot;", "\"");
            output = output.replace("&#8220;", "\"");
            output = output.replace("&#8221;", "\"");
            output = output.replace("&#45;", "-");
            // Both &mdash; and &ndash; become a plain hyphen, &#8230; becomes three dots, and
            // &nbsp; becomes an ordinary space.
            output = output.replace("&mdash;", "-");
            output = output.replace("&nbsp;", " ");

            output = output.replace("&ldquo;", "\"");
            output = output.replace("&rdquo;", "\"");
            output = output.replace("&ndash;", "-");
            output = output.replace("&#8230;", "...");

            // Accented alphabet characters.
            output = output.replace("&aacute;", "á");
            output = output.replace("&Aacute;", "Á");
            output = output.replace("&agrave;", "à");
            output = output.replace("&Agrave;", "À");
            output = output.replace("&acirc;", "â");
            output = output.replace("&Acirc;", "Â");
            output = output.replace("&aring;", "å");
            output = output.replace("&Aring;", "Å");
            output = output.replace("&atilde;", "ã");
            output = output.replace("&Atilde;", "Ã");
            output = output.replace("&auml;", "ä");
            output = output.replace("&Auml;", "Ä");
            output = output.replace("&aelig;", "æ");
            output = output.replace("&AElig;", "Æ");

            output = output.replace("&ccedil;", "ç");
            output = output.replace("&Ccedil;", "Ç");

            output = output.replace("&eacute;", "é");
            output = output.replace("&Eacute;", "É");
            output = output.replace("&egrave;", "è");
            output = output.replace("&Egrave;", "È");
            output = output.replace("&ecirc;", "ê");
            output = output.replace("&Ecirc;", "Ê");
            output = output.replace("&euml;", "ë");
            output = output.replace("&Euml;", "Ë");

            output = output.replace("&iacute;", "í");
            output = output.replace("&Iacute;", "Í");
            output = output.replace("&igrave;", "ì");
            output = output.replace("&Igrave;", "Ì");
            output = output.replace("&icirc;", "î");
            output = output.replace("&Icirc;", "Î");
            output = output.replace("&iuml;", "ï");
            output = output.replace("&Iuml;", "Ï");

            output = output.replace("&ntilde;", "ñ");
            output = output.replace("&Ntilde;", "Ñ");

            output = output.replace("&oacute;", "ó");
            output = output.replace("&Oacute;", "Ó");
            output = output.replace("&ograve;", "ò");
            output = output.replace("&Ograve;", "Ò");
            output = output.replace("&ocirc;", "ô");
            output = output.replace("&Ocirc;", "Ô");
            output = output.replace("&oslash;", "ø");
            output = output.replace("&Oslash;", "Ø");
            output = output.replace("&otilde;", "õ");
            output = output.replace("&Otilde;", "Õ");
            output = output.replace("&ouml;", "ö");
            output = output.replace("&Ouml;", "Ö");

            output = output.replace("&szlig;", "ß");

            output = output.replace("&uacute;", "ú");
            output = output.replace("&Uacute;", "Ú");
            output = output.replace("&ugrave;", "ù");
            output = output.replace("&Ugrave;", "Ù");
            output = output.replace("&ucirc;", "û");
            output = output.replace("&Ucirc;", "Û");
            output = output.replace("&uuml;", "ü");
            output = output.replace("&Uuml;", "Ü");

            output = output.replace("&yuml;", "ÿ");

            output = output.replace("&laquo;", "«");
            output = output.replace("&raquo;", "»");

            // Removing these tags drops only the markers and keeps their text, so <i>word</i>
            // becomes word. Other tags, such as <b>, stay in the output.
            output = output.replace("<slug>", "");
            output = output.replace("</slug>", "");

            output = output.replace("<italic>", "");
            output = output.replace("</italic>", "");

            output = output.replace("<i>", "");
            output = output.replace("</i>", "");

            // Only the exact form <br> is matched; <br /> and <BR> are left unchanged.
            output = output.replace("<br>", "\n");
        }

        return output;
    }

    /**
     * Trims the input and maps null, or the exact lowercase text null after trimming, to an empty
     * string. "  null " therefore gives "", while "NULL" is returned as NULL.
     */
    public static String cleanupTextField(String in) {
        String result;
        if (in == null) {
            result = "";
        } else {
            result = in.trim();
            if (result.equals("null")) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Reads a raw resource line by line and appends \n after every line, including the last. A
     * file without a trailing newline therefore gains one, and \r\n endings become \n. The reader
     * uses the default charset, which on Android is UTF-8. A read error returns null; an unknown
     * resource id makes openRawResource throw before any reading starts.
     */
    public static String readTextFile(Context ctx, int resId)
    {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader and the resource
                // stream, on both the success and the error path.
                buffreader.close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }
        return text.toString();
    }
}
