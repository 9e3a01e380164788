/*
 * Local cache of a remote content service, kept in one SQLite database and reached through static
 * methods. Each content area follows the same pattern: a clear method empties its tables, a
 * refresh method decides whether a load is due and hands the work to a feed reader, and getters
 * read rows back into model objects. Getters join in an optional row from a matching translation
 * table whenever the shared languageID is not -1. Freshness is tracked either by rows in the
 * Loaded table, by a loaded flag, by a preference stamp, or simply by whether a table has rows.
 * init must run before any other call, and setLanguage must run after the Language table is filled
 * for translations to take effect.
 */
package com.lorsalix.android.queeryme.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.json.feeds.AppReader;
import com.lorsalix.android.queeryme.json.feeds.BizCategoryReader;
import com.lorsalix.android.queeryme.json.feeds.BizFieldsReader;
import com.lorsalix.android.queeryme.json.feeds.BizReader;
import com.lorsalix.android.queeryme.json.feeds.BlogReader;
import com.lorsalix.android.queeryme.json.feeds.BloggerReader;
import com.lorsalix.android.queeryme.json.feeds.ChannelReader;
import com.lorsalix.android.queeryme.json.feeds.CityReader;
import com.lorsalix.android.queeryme.json.feeds.ConferencePresenterReader;
import com.lorsalix.android.queeryme.json.feeds.ConferenceTrackReader;
import com.lorsalix.android.queeryme.json.feeds.CouponReader;
import com.lorsalix.android.queeryme.json.feeds.EventReader;
import com.lorsalix.android.queeryme.json.feeds.FormReader;
import com.lorsalix.android.queeryme.json.feeds.GeofenceReader;
import com.lorsalix.android.queeryme.json.feeds.GiveawayCategoryReader;
import com.lorsalix.android.queeryme.json.feeds.GiveawayReader;
import com.lorsalix.android.queeryme.json.feeds.GiveawayStatusReader;
import com.lorsalix.android.queeryme.json.feeds.HotelReader;
import com.lorsalix.android.queeryme.json.feeds.LanguageReader;
import com.lorsalix.android.queeryme.json.feeds.MapReader;
import com.lorsalix.android.queeryme.json.feeds.MovieCategoryReader;
import com.lorsalix.android.queeryme.json.feeds.MovieReader;
import com.lorsalix.android.queeryme.json.feeds.NewsReader;
import com.lorsalix.android.queeryme.json.feeds.PhotoAlbumsReader;
import com.lorsalix.android.queeryme.json.feeds.ScreenReader;
import com.lorsalix.android.queeryme.json.feeds.SponsorCategoryReader;
import com.lorsalix.android.queeryme.json.feeds.SponsorReader;
import com.lorsalix.android.queeryme.json.feeds.SystemReader;
import com.lorsalix.android.queeryme.json.feeds.YouShootAlbumReader;
import com.lorsalix.android.queeryme.rss.PublicationListParser;
import com.lorsalix.android.queeryme.user.CityManager;
import com.lorsalix.android.queeryme.user.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Data manager class, handles getting data from the internet, storing it on the
 * local filesystem, and loading it from the same.
 */
public class DataVault {
    /**
     * Callback that the refresh methods and the feed readers receive; the key names the data set
     * that changed, such as "channels", "events", "movies" or "publications", and is passed either
     * right away when a load is skipped or later when a load finishes.
     */
    public interface DataSetNotifier {
        void dataSetChanged(String key);
    }

    /**
     * Shared handle that every method reads through db.mDb; it stays null until init runs, and
     * only getNewsList checks for that.
     */
    private static Database db;

    /**
     * Must be called before any other method here, because all of them dereference db without
     * checking it (getNewsList aside).
     */
    public static void init(Context c) {
        db = Database.getSingleton(c);
    }

    public static Database getDB() {
        return db;
    }

    /**
     * Base path of an app's JSON feeds, built by appending "json/", the id and a trailing slash to
     * Common.APPS_URL; for id 42 the result is Common.APPS_URL + "json/42/".
     */
    private static String getJSONFolder(int id) {
        return Common.APPS_URL + "json/" + id + "/";
    }

    /**
     * Base path of the XML feeds; refreshPublications appends a per-title file name to it.
     */
    private static String getXMLFolder() {
        return Common.APPS_URL + "xml/";
    }

    /**
     * JSON folder of the running app, so most readers fetch feeds for Common.APPLICATION_ID.
     */
    private static String getJSONFolder() {
        return getJSONFolder(Common.APPLICATION_ID);
    }

    /**
     * Clears only the menu, application and notification tables and keeps the System row, so
     * settings stored there, such as last_notify_time, survive.
     */
    public static void softReset() {
        clearSystem(false);
    }

    /**
     * Empties the content areas listed below; languages, channels, cities, businesses, business
     * categories, apps, forms, movie categories and the System row are left as they are.
     * clearMovies here deletes the movies but keeps MovieCategories, only resetting their loaded
     * flags.
     */
    public static void reset() {
        clearEvents();
        clearSponsors();
        clearSponsorCategories();
        clearNews();
        clearPhotoAlbums();
        clearBlogs();
        clearMovies();
        clearPublications();
        clearMaps();
        clearScreens();
        clearGeofences();
        clearGiveawayCategories();
        clearGiveaways();
        clearHotels();
        clearConferenceTracks();
    }

    /**
     * Hands the whole wipe to Database.reset; the Context argument is not used.
     */
    public static void resetAll(Context c) {
        db.reset();
    }

    /**
     * Returns the loaded_at stamp stored for a category, or 0 when no row matches, and callers
     * read 0 as "never loaded". Callers compare it with System.currentTimeMillis(), so it is
     * treated as milliseconds.
     */
    private static long getTimeLoaded(String category, String code) {
        long l = 0;
        String query;
        Cursor c;
        // With a null code any row of the category counts, which is how the "biz", "blogs" and
        // "youshootalbum" checks read a single stamp per category.
        if (code == null) {
            query = "SELECT loaded_at FROM Loaded WHERE category=?";
            c = db.mDb.rawQuery(query, new String[]{category});
        } else {
            query = "SELECT loaded_at FROM Loaded WHERE category=? AND code=?";
            c = db.mDb.rawQuery(query, new String[]{category, code});
        }
        // Only the first matching row is read; when several codes exist under one category, which
        // one comes back is not fixed by an ORDER BY.
        if (c.moveToNext()) {
            l = c.getLong(c.getColumnIndex("loaded_at"));
        }
        c.close();
        return l;
    }

    /**
     * Empties the tables filled by the system feed and leaves System holding at least one row,
     * because the System getters below all read its first row.
     */
    private static void clearSystem(boolean full) {
        db.mDb.execSQL("DELETE FROM TabBarTab");
        db.mDb.execSQL("DELETE FROM TabBarTabTranslation");
        db.mDb.execSQL("DELETE FROM TabBarSubTab");
        db.mDb.execSQL("DELETE FROM TabBarSubTabTranslation");
        db.mDb.execSQL("DELETE FROM Application");
        db.mDb.execSQL("DELETE FROM ApplicationTranslation");
        db.mDb.execSQL("DELETE FROM SystemNotifications");
        // Only a full clear drops the System row itself; softReset passes false so the row and its
        // settings stay.
        if (full) db.mDb.execSQL("DELETE FROM System");
        // After the deletes, a System row is created only if none is left, so repeated calls never
        // add a second row.
        try (Cursor c = db.mDb.query("System", new String[]{"cityID"}, null, null, null, null, null)) {
            if (!c.moveToFirst()) {
                // An insert with no values needs a column that may be set to NULL, so cityID is
                // passed for that purpose; the new row has every column empty.
                db.mDb.insert("System", "cityID", null);
            }
        }
    }

    /**
     * Returns whether the system feed was read; in the background that is known only later, so
     * false.
     */
    public static boolean refreshSystem(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: System");
        // App rows are cleared before the system feed is read, so until the feed fills them again
        // getAppsList returns nothing.
        clearApps();
        SystemReader reader = new SystemReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
        return reader.getSuccess();
    }

    /**
     * Only the notification list is emptied; SystemNotificationsShown is kept, so a notification
     * already shown stays suppressed if the feed brings the same id back.
     */
    public static void clearAppNotifications() {
        db.mDb.execSQL("DELETE FROM SystemNotifications");
    }

    /**
     * Returns at most one unseen notification, or null. It returns null while the last shown
     * notification is less than two hours old, and otherwise picks the first row whose id is not
     * in SystemNotificationsShown and whose timestamp has already passed.
     */
    public static SystemNotification getAppNotification(Context con) {
        String query;
        SharedPreferences prefs = Utils.getPreferences(con);
        // The "notifications_offers" preference defaults to true, so ad notifications are allowed
        // until the user turns them off.
        boolean showAds = prefs.getBoolean("notifications_offers", true);
        Calendar today = new GregorianCalendar();
        long now = today.getTimeInMillis() / 1000L;
        // Time here is in seconds. For example, with now = 100000 the window starts at 100000 -
        // 7200 = 92800, so a last_notify_time of 95000 blocks the notification and one of 90000
        // does not.
        long timeframe = now - 2 * 60 * 60; // 2 hrs
        boolean go = true;
        query = "SELECT last_notify_time FROM System LIMIT 1";
        Cursor c = db.mDb.rawQuery(query, null);
        // If System has no row, go stays true and the time gate is skipped.
        if (c.moveToFirst()) {
            long l = c.getLong(c.getColumnIndex("last_notify_time"));
            if (l > timeframe) {
                go = false;
            }
        }
        c.close();
        if (!go) {
            return null;
        }

        // Both queries skip ids already recorded as shown and filter on device_type; the second
        // also drops rows whose type is 'ad', matching the offers preference.
        if (showAds) {
            query = "SELECT a.* FROM SystemNotifications a LEFT JOIN SystemNotificationsShown b on a.id = b.notify_id WHERE b.notify_id IS NULL AND device_type != 'iOS' AND timestamp < ? LIMIT 1";
        } else {
            query = "SELECT a.* FROM SystemNotifications a LEFT JOIN SystemNotificationsShown b on a.id = b.notify_id WHERE b.notify_id IS NULL AND device_type != 'iOS' AND type != 'ad' AND timestamp < ? LIMIT 1";
        }
        // The same seconds value is bound for timestamp, so only notifications whose timestamp is
        // already before now can be chosen.
        c = db.mDb.rawQuery(query, new String[]{"" + now});
        if (c.moveToFirst()) {
            // SystemNotification is built while the cursor is still positioned on the row; the
            // cursor is closed only after that.
            SystemNotification notification = new SystemNotification(c);
            c.close();
            return notification;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Records that a notification was shown and starts the two-hour quiet period checked by
     * getAppNotification.
     */
    public static void appNotificationShown(int id) {
        String query;
        ContentValues v = new ContentValues();
        v.put("notify_id", id);
        // replace (insert or replace) keeps a second call for the same id from failing, as long as
        // notify_id is the table's key.
        db.mDb.replace("SystemNotificationsShown", null, v);
        Calendar today = new GregorianCalendar();
        long now = today.getTimeInMillis() / 1000L;
        // Stamps every System row with the current time in seconds, the same unit
        // getAppNotification compares against.
        query = "UPDATE System SET last_notify_time=" + now;
        db.mDb.execSQL(query);
    }

    private static void clearLanguages() {
        db.mDb.execSQL("DELETE FROM Language");
    }

    /**
     * Empties Language and loads it again; setLanguage has to run afterwards, because languageID
     * is only looked up there.
     */
    public static void refreshLanguages(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Languages");
        clearLanguages();
        LanguageReader reader = new LanguageReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    /**
     * Translation key shared by every getter; -1 means no matching language was found, and in that
     * case all translation lookups are skipped and base-table text is used.
     */
    private static int languageID = -1;
    /**
     * Display name last read from the device locale; it starts as "English" until setLanguage
     * runs.
     */
    private static String language = "English";

    /**
     * Takes the default locale's display language, which Java gives in that locale's own language,
     * and looks it up in Language by a case-insensitive name match. A hit sets languageID to that
     * row's _id; a miss sets it to -1.
     */
    public static void setLanguage() {
        language = Locale.getDefault().getDisplayLanguage();
        Log.e("DataVault", "Language is " + language);
        try (Cursor c = db.mDb.rawQuery("SELECT * FROM Language WHERE lower(language) = lower(?)", new String[]{language})) {
            if (c.moveToFirst()) {
                languageID = c.getInt(c.getColumnIndex("_id"));
                Log.e("DataVault", "Found the proper language ID for " + language + ":" + languageID);
            } else {
                // Resetting to -1 on a miss matters when the locale changes, because a stale id
                // would keep pulling translations for the old language.
                languageID = -1;
            }
        }
    }

    public static int getLanguageID() {
        return languageID;
    }

    /**
     * Translates a fixed English string through LanguageTranslation; if there is no language, or
     * no row whose english column matches exactly, the input is returned unchanged.
     */
    public static String translateString(String originalString) {
        if (languageID == -1) {
            return originalString;
        }
        try (Cursor c = db.mDb.rawQuery("SELECT * FROM LanguageTranslation WHERE languageID = ? AND english = ?",
                new String[]{"" + languageID, originalString})) {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex("other"));
            } else return originalString;
        }
    }

    /**
     * Returns null when System has no row.
     */
    public static String getTicketURL() {
        String s = null;
        String q = "SELECT ticketingURL FROM System";
        Cursor c = db.mDb.rawQuery(q, null);
        if (c.moveToFirst()) {
            s = c.getString(c.getColumnIndex("ticketingURL"));
        }
        c.close();
        return s;
    }

    /**
     * Starts from aboutPublisher in the first Application row, or "" when there is none, and
     * replaces it with the translated aboutPublisher when a translation row exists for languageID.
     */
    public static String getPublisherInfo() {
        String s = "";
        String q = "SELECT * FROM Application";
        Cursor c = db.mDb.rawQuery(q, new String[]{});
        if (c.moveToFirst()) {
            s = c.getString(c.getColumnIndex("aboutPublisher"));
        }
        c.close();
        if (languageID != -1) {
            q = "SELECT * FROM ApplicationTranslation WHERE languageID = ?";
            c = db.mDb.rawQuery(q, new String[]{"" + languageID});
            if (c.moveToFirst()) {
                s = c.getString(c.getColumnIndex("aboutPublisher"));
            }
            c.close();
        }
        return s;
    }

    /**
     * Ads stay on by default: only an ads value that reads "0" after Utils.cleanupTextField turns
     * them off, and a missing System row leaves them on.
     */
    public static boolean useAds() {
        try (Cursor c = db.mDb.rawQuery("SELECT ads FROM System", new String[]{})) {
            if (c.moveToFirst()) {
                if (Utils.cleanupTextField(c.getString(0)).equals("0"))
                    return false;

            }
        }
        return true;
    }

    /**
     * Same rule as useAds, applied to the ads_stories column.
     */
    public static boolean useStoryAds() {
        try (Cursor c = db.mDb.rawQuery("SELECT ads_stories FROM System", new String[]{})) {
            if (c.moveToFirst()) {
                if (Utils.cleanupTextField(c.getString(0)).equals("0"))
                    return false;

            }
        }
        return true;
    }

    /**
     * Returns 0 when System has no row.
     */
    public static int getAdFrequency() {
        int adFrequency = 0;
        try (Cursor c = db.mDb.rawQuery("SELECT ad_frequency FROM System", new String[]{})) {

            if (c.moveToFirst()) {
                adFrequency = c.getInt(0);
            }
        }
        return adFrequency;
    }

    /**
     * Returns 0 when System has no row; the value is read from gen_timestamp as stored.
     */
    public static long getGenTimestamp() {
        long timestamp = 0;
        try (Cursor c = db.mDb.rawQuery("SELECT gen_timestamp FROM System", new String[]{})) {
            if (c.moveToFirst()) {
                timestamp = c.getLong(0);
            }
        }
        return timestamp;
    }

    /**
     * Joins the two codes into a path of the form "/network/publisher"; for network "123" and
     * publisher "news" the result is "/123/news". It returns null when System has no row.
     */
    public static String getAdCode() {
        String adCode = null;
        try (Cursor c = db.mDb.rawQuery("SELECT dfpNetworkCode, dfpPublisherCode FROM System", new String[]{})) {
            if (c.moveToFirst()) {
                adCode = "/" + c.getString(0) + "/" + c.getString(1);
            }
        }
        return adCode;
    }

    /**
     * Network part of the ad code alone, or null without a System row.
     */
    public static String getAdNetworkCode() {
        String adCode = null;
        try (Cursor c = db.mDb.rawQuery("SELECT dfpNetworkCode FROM System", new String[]{})) {
            if (c.moveToFirst()) {
                adCode = c.getString(0);
            }
        }
        return adCode;
    }

    /**
     * Publisher part of the ad code alone, or null without a System row.
     */
    public static String getAdPublisherCode() {
        String adCode = null;
        try (Cursor c = db.mDb.rawQuery("SELECT dfpPublisherCode FROM System", new String[]{})) {
            if (c.moveToFirst()) {
                adCode = c.getString(0);
            }
        }
        return adCode;
    }

    /**
     * Builds the top-level menu in displayOrder. For each tab, a translation cursor already moved
     * to its row is handed to SmartMenuItem together with the tab row, and it is closed only after
     * the constructor has read it.
     */
    public static List<SmartMenuItem> getSmartMenuItems() {
        Cursor xlate;
        ArrayList<SmartMenuItem> l = new ArrayList<>();
        String queryString = "SELECT * FROM TabBarTab ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            xlate = null;
            // Translation rows are keyed by tabID and languageID; a null xlate tells the
            // constructor to use the base text.
            if (languageID != -1) {
                String s = "SELECT * FROM TabBarTabTranslation WHERE tabID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate = null;
                }
            }
            SmartMenuItem mi = new SmartMenuItem(c, xlate);
            if (xlate != null) xlate.close();
            l.add(mi);
        }
        c.close();
        return l;
    }

    /**
     * Sub-tabs of one parent tab, in displayOrder, each paired with its translation when one
     * exists.
     */
    public static List<SmartMenuSubItem> getSmartMenuSubItems(int parent) {
        Cursor xlate;
        ArrayList<SmartMenuSubItem> l = new ArrayList<>();
        String queryString = "SELECT * FROM TabBarSubTab WHERE tabID = ? ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + parent});
        while (c.moveToNext()) {
            // A sub-tab's translation is keyed by its parent tab and its displayOrder.
            int order = c.getInt(c.getColumnIndex("displayOrder"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM TabBarSubTabTranslation WHERE tabID = ? AND displayOrder = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + parent, "" + order, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate = null;
                }
            }
            SmartMenuSubItem mi = new SmartMenuSubItem(c, xlate);
            if (xlate != null) xlate.close();
            l.add(mi);
        }
        c.close();
        return l;
    }

    /**
     * Single-tab form of getSmartMenuItems; it returns null when no tab has that _id.
     */
    public static SmartMenuItem getSmartMenuItem(int id) {
        Cursor xlate;
        SmartMenuItem mi = null;
        String queryString = "SELECT * FROM TabBarTab WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM TabBarTabTranslation WHERE tabID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            mi = new SmartMenuItem(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return mi;
    }

    /**
     * Id of the welcome component last returned by getNextWelcome, kept so that successive calls
     * step through the components; -1 means none has been shown yet.
     */
    private static int lastWelcomeID = -1;

    /**
     * Counts components attached to screens whose type is 'Home Screen', the same set
     * getNextWelcome cycles through.
     */
    public static int numWelcomes() {
        String queryString = "SELECT ScreenComponents.id FROM Screens, ScreenComponents WHERE Screens.type = 'Home Screen' AND ScreenComponents.screen_id = Screens.id";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Returns Home Screen components one at a time in display_order and wraps around. With ids 5,
     * 7, 9: lastWelcomeID 7 gives 9, 9 wraps back to 5, and -1 or an id that no longer exists
     * gives 5.
     */
    public static Welcome getNextWelcome() {
        Cursor xlate;
        Welcome welcome = null;
        boolean found = false;

        String queryString = "SELECT ScreenComponents.id, ScreenComponents.body, ScreenComponents.title FROM Screens, ScreenComponents WHERE Screens.type = 'Home Screen' AND ScreenComponents.screen_id = Screens.id ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        // No components means null, and lastWelcomeID is left unchanged.
        if (c.getCount() == 0) {
            c.close();
            return welcome;
        }
        // The scan leaves the cursor on the last returned id when it is found; if it is not found,
        // the cursor ends past the last row.
        while (c.moveToNext()) {
            int currentID = c.getInt(c.getColumnIndex("id"));
            if (currentID == lastWelcomeID) {
                found = true;
                break;
            }
        }

        // After a failed scan the cursor is past the end, so it has to be moved back to the first
        // row before any column is read.
        if (!found) {
            c.moveToFirst();
        } else if (!c.moveToNext()) {
            c.moveToFirst();
        }

        int currentID = c.getInt(c.getColumnIndex("id"));
        xlate = null;
        if (languageID != -1) {
            String s = "SELECT * FROM ScreenComponentTranslations WHERE component_id = ? AND language_id = ?";
            xlate = db.mDb.rawQuery(s, new String[]{"" + currentID, "" + languageID});
            if (!xlate.moveToFirst()) {
                xlate.close();
                xlate = null;
            }
        }
        welcome = new Welcome(c, xlate);
        if (xlate != null) xlate.close();

        c.close();
        // Remembered only after a component was actually chosen, so the next call continues from
        // it.
        lastWelcomeID = currentID;
        return welcome;
    }

    /**
     * Empties the channels together with their translations.
     */
    private static void clearChannels() {
        db.mDb.execSQL("DELETE FROM Channels");
        db.mDb.execSQL("DELETE FROM ChannelTranslation");
    }

    /**
     * True when any channel row exists; refreshChannels uses this as its only freshness test.
     */
    public static boolean hasChannels() {
        boolean result;
        String queryString = "SELECT * FROM Channels";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Channels are loaded once: if any rows exist, no network call is made, the notifier gets
     * "channels" right away, and the method returns false. True means a load was started; in
     * background mode it may not have finished yet.
     */
    public static boolean refreshChannels(Context c, DataSetNotifier notifier, boolean background) {
        boolean result;
        if ((hasChannels())) {
            if (notifier != null) notifier.dataSetChanged("channels");
            result = false;
        } else {
            clearChannels();
            Log.e("DataVault", "LOADING :: Channels");
            ChannelReader reader = new ChannelReader(c, db, getJSONFolder(), notifier);
            reader.go(background);
            result = true;
        }
        return result;
    }

    /**
     * Channels in display_order, each with its translation when one exists for languageID.
     */
    public static List<Channel> getChannelList() {
        Cursor xlate;
        ArrayList<Channel> l = new ArrayList<>();
        String queryString = "SELECT * FROM Channels ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM ChannelTranslation WHERE channel_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            Channel channel = new Channel(c, xlate);
            if (xlate != null) xlate.close();
            l.add(channel);
        }
        c.close();
        return l;
    }

    /**
     * Empties Cities; refreshCities calls it just before reloading.
     */
    private static void clearCities() {
        db.mDb.execSQL("DELETE FROM Cities");
    }

    /**
     * Reloads the city list when forced, when it is empty, or when the "last_city_load" preference
     * is more than Common.ONE_DAY old. Both that stamp and now are System.currentTimeMillis()
     * values.
     */
    public static void refreshCities(Context c, DataSetNotifier notifier, boolean force, boolean background) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        long now = System.currentTimeMillis();
        boolean needRefresh = false;
        if (force) {
            needRefresh = true;
        }

        // An empty table forces a load even when the stamp is recent.
        if (getNumCities() == 0) {
            needRefresh = true;
        } else {
            // A missing stamp reads as 0, so any non-empty table without a stamp is counted as
            // stale.
            long then = prefs.getLong("last_city_load", 0);
            if ((now - then) > Common.ONE_DAY) {
                needRefresh = true;
            }
        }
        if (needRefresh) {
            clearCities();
            Log.e("DataVault", "LOADING :: Cities");
            CityReader reader = new CityReader(c, db, getJSONFolder(), notifier);
            reader.go(background);
            // The stamp records when the load was started, right after go() is called, whatever
            // the reader's outcome.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_city_load", now);
            editor.apply();
        }
    }

    /**
     * Matches the name exactly; it returns null when no city has it.
     */
    public static City getCity(String name) {
        City city = null;
        String queryString = "SELECT * FROM Cities WHERE name=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{name});
        if (c.moveToFirst()) {
            city = new City(c);
        }
        c.close();
        return city;
    }

    public static City getCity(int id) {
        City city = null;
        String queryString = "SELECT * FROM Cities WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            city = new City(c);
        }
        c.close();
        return city;
    }

    /**
     * Counts rows through the cursor; refreshCities treats 0 as "must load".
     */
    public static int getNumCities() {
        String queryString = "SELECT * FROM Cities";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    public static List<City> getCities() {
        ArrayList<City> l = new ArrayList<>();
        String queryString = "SELECT * FROM Cities ORDER BY name";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            City city = new City(c);
            l.add(city);
        }
        c.close();
        return l;
    }

    /**
     * Alphabetically first city, or null when the table is empty.
     */
    public static City getFirstCity() {
        City city = null;
        String queryString = "SELECT * FROM Cities ORDER BY name LIMIT 1";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.moveToFirst()) {
            city = new City(c);
        }
        c.close();
        return city;
    }

    /**
     * Empties every business table, categories and their city links included; the Context argument
     * is not used.
     */
    public static void clearBusinesses(Context c) {
        db.mDb.execSQL("DELETE FROM Businesses");
        db.mDb.execSQL("DELETE FROM BusinessCustomFields");
        db.mDb.execSQL("DELETE FROM BusinessFieldTranslations");
        db.mDb.execSQL("DELETE FROM BusinessCustomFieldMatrix");
        db.mDb.execSQL("DELETE FROM BusinessCategoryMap");
        db.mDb.execSQL("DELETE FROM BusinessLocationMap");
        db.mDb.execSQL("DELETE FROM BusinessCategory");
        db.mDb.execSQL("DELETE FROM BusinessCategoryCities");
        db.mDb.execSQL("DELETE FROM BusinessCategoryTranslations");
        // Drops the load stamp together with the tables, so refreshBusinesses loads again.
        db.mDb.execSQL("DELETE FROM Loaded WHERE category='biz'");
    }

    private static int getNumBusinesses() {
        String queryString = "SELECT * FROM Businesses";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Counts map rows joined to businesses for one category. It does not filter on temporary, so
     * it can count businesses that getBusinessList hides.
     */
    private static int getNumBusinesses(int category) {
        String queryString = "SELECT id FROM Businesses, BusinessCategoryMap WHERE category_id = ? AND Businesses.id = business_id";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + category});
        int num = c.getCount();
        c.close();
        return num;
    }

    public static boolean hasBusinesses() {
        return getNumBusinesses() > 0;
    }

    /**
     * Unlike clearBusinesses, this leaves the 'biz' stamp in Loaded alone.
     */
    private static void clearBusinessCategories() {
        db.mDb.execSQL("DELETE FROM BusinessCategory");
        db.mDb.execSQL("DELETE FROM BusinessCategoryCities");
        db.mDb.execSQL("DELETE FROM BusinessCategoryTranslations");
    }

    public static boolean hasBusinessCategories() {
        boolean result;
        String queryString = "SELECT * FROM BusinessCategory";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Categories are loaded once: when rows exist, the notifier gets "biz_cat" right away and
     * nothing is fetched.
     */
    public static void refreshBusinessCategories(Context c, DataSetNotifier notifier, boolean background) {
        if ((hasBusinessCategories())) {
            if (notifier != null) notifier.dataSetChanged("biz_cat");
        } else {
            clearBusinessCategories();
            Log.e("DataVault", "LOADING :: Business Categories");
            BizCategoryReader catReader = new BizCategoryReader(c, db, getJSONFolder(), notifier);
            catReader.go(background);
        }
    }

    /**
     * Stale when the 'biz' stamp is more than Common.ONE_DAY old. A missing stamp reads as 0, so
     * now - 0 is larger than the day length and the answer is true.
     */
    public static boolean needToRefreshBusinesses() {
        long then = getTimeLoaded("biz", null);
        long now = System.currentTimeMillis();
        return (now - then) > Common.ONE_DAY;
    }

    /**
     * When forced or stale, this clears every business table and starts three readers in order:
     * businesses for cityCode, then categories, then custom fields. It returns true when that load
     * was started; the SharedPreferences and now values are not used.
     */
    public static boolean refreshBusinesses(Context c, int cityCode, DataSetNotifier notifier, boolean force, boolean background) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        long now = System.currentTimeMillis();
        boolean needRefresh = false;
        if ((force) || (needToRefreshBusinesses())) {
            needRefresh = true;
        }
        boolean result;
        if (needRefresh) {
            Log.e("DataVault", "LOADING :: Businesses");
            // The clear also drops the 'biz' stamp, so if this load never writes a new one,
            // needToRefreshBusinesses keeps returning true.
            clearBusinesses(c);
            BizReader reader = new BizReader(c, db, getJSONFolder(), notifier, cityCode);
            reader.go(background);
            BizCategoryReader catreader = new BizCategoryReader(c, db, getJSONFolder(), notifier);
            catreader.go(background);
            BizFieldsReader fieldReader = new BizFieldsReader(c, db, getJSONFolder(), notifier);
            fieldReader.go(background);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Exact name match; only the first business with that name is returned, or null when there is
     * none.
     */
    public static Business getBusiness(String name) {
        Cursor xlate;
        Business b = null;
        String queryString = "SELECT * FROM Businesses WHERE name=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{name});
        if (c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM BusinessTranslations WHERE biz_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            b = new Business(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return b;
    }

    /**
     * Lookup by id with an optional translation row; it returns null when no business has that id.
     */
    public static Business getBusiness(int biz_id) {
        Cursor xlate;
        Business b = null;
        String queryString = "SELECT * FROM Businesses WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + biz_id});
        if (c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM BusinessTranslations WHERE biz_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            b = new Business(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return b;
    }

    /**
     * Businesses that are not temporary (temporary = 0), sorted by name ignoring case. A category
     * of 0 means all categories; any other value restricts the list to businesses mapped to that
     * category.
     */
    public static List<Business> getBusinessList(int category) {
        Cursor xlate;
        ArrayList<Business> l = new ArrayList<>();
        String query;
        Cursor c;
        ArrayList<Integer> check = new ArrayList<>();
        // The query joins BusinessCategoryMap even for category 0, so a business mapped to several
        // categories comes back once per mapping, and one with no mapping does not come back at
        // all.
        if (category == 0) {
            query = "SELECT * FROM Businesses,BusinessCategoryMap WHERE id = business_id AND temporary=0 ORDER BY name COLLATE NOCASE ASC";
            c = db.mDb.rawQuery(query, new String[]{});
        } else {
            query = "SELECT * FROM Businesses,BusinessCategoryMap WHERE id = business_id and category_id = ? AND temporary=0 ORDER BY name COLLATE NOCASE ASC";
            c = db.mDb.rawQuery(query, new String[]{"" + category});
        }
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM BusinessTranslations WHERE biz_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            Business b = new Business(c, xlate);
            if (xlate != null) xlate.close();
            // Keeps only the first row of each business id. For example, a business in categories
            // 2 and 5 appears twice when category is 0 but is added once.
            if (!check.contains(b.getId())) {
                l.add(b);
                check.add(b.getId());
            }
        }
        c.close();
        return l;
    }

    private static int getNumBusinessCategories() {
        String queryString = "SELECT * FROM BusinessCategory";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    public static BusinessCategory getBusinessCategory(int cat_id) {
        Cursor xlate;
        BusinessCategory bc = null;
        String query = "SELECT * FROM BusinessCategory WHERE id  = ?";
        Cursor c = db.mDb.rawQuery(query, new String[]{"" + cat_id});
        if (c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM BusinessCategoryTranslations WHERE category_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            bc = new BusinessCategory(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return bc;
    }

    /**
     * Category of a business taken from its first map row, with translation. It returns null when
     * the business has no mapping or the mapped category row is missing.
     */
    public static BusinessCategory getBusinessCategoryOfBusiness(int business_id) {
        Cursor xlate;
        BusinessCategory bc = null;
        int catid = -1;
        String query = "SELECT * FROM BusinessCategoryMap WHERE business_id  = ? LIMIT 1";
        Cursor c = db.mDb.rawQuery(query, new String[]{"" + business_id});
        if (c.moveToFirst()) {
            catid = c.getInt(c.getColumnIndex("category_id"));
        }
        c.close();
        // -1 stays as the marker for "no map row found", so the category query is skipped.
        if (catid == -1) {
            bc = null;
        } else {
            query = "SELECT * FROM BusinessCategory WHERE id  = ? LIMIT 1";
            c = db.mDb.rawQuery(query, new String[]{"" + catid});
            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex("id"));
                xlate = null;
                if (languageID != -1) {
                    String s = "SELECT * FROM BusinessCategoryTranslations WHERE category_id = ? AND language_id = ?";
                    xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                    if (!xlate.moveToFirst()) {
                        xlate.close();
                        xlate = null;
                    }
                }
                bc = new BusinessCategory(c, xlate);
                if (xlate != null) xlate.close();
            }
            c.close();
        }
        return bc;
    }

    /**
     * Categories linked to the user's current city (CityManager.getCityCode) in displayOrder,
     * keeping only those with at least one mapped business.
     */
    public static List<BusinessCategory> getActiveBusinessCategoryList(Context ctx) {
        Cursor xlate;
        ArrayList<BusinessCategory> l = new ArrayList<>();
        String queryString = "SELECT * FROM BusinessCategoryCities,BusinessCategory WHERE id = category_id and city_id = ? ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + CityManager.getCityCode(ctx)});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            // The count comes from getNumBusinesses(id), which ignores the temporary flag, so a
            // category whose only businesses are temporary still appears here.
            if (getNumBusinesses(id) != 0) {
                xlate = null;
                if (languageID != -1) {
                    String s = "SELECT * FROM BusinessCategoryTranslations WHERE category_id = ? AND language_id = ?";
                    xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                    if (!xlate.moveToFirst()) {
                        xlate.close();
                        xlate = null;
                    }
                }
                BusinessCategory cat = new BusinessCategory(c, xlate);
                if (xlate != null) xlate.close();
                l.add(cat);
            }
        }
        c.close();
        return l;
    }

    /**
     * All categories linked to one city in displayOrder, whether or not they have businesses. The
     * column list names id explicitly so the cursor carries BusinessCategory's id rather than the
     * link table's.
     */
    private static List<BusinessCategory> getBusinessCategories(int cityCode) {
        Cursor xlate;
        ArrayList<BusinessCategory> l = new ArrayList<>();
        String query = "SELECT id,category_id,city_id,name,icon,displayOrder FROM BusinessCategoryCities,BusinessCategory WHERE id = category_id and city_id = ? ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(query, new String[]{"" + cityCode});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM BusinessCategoryTranslations WHERE category_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            BusinessCategory b = new BusinessCategory(c, xlate);
            l.add(b);
            if (xlate != null) xlate.close();
        }
        c.close();
        return l;
    }

    /**
     * Same list for the user's current city code.
     */
    public static List<BusinessCategory> getBusinessCategories(Context ctx) {
        return getBusinessCategories(CityManager.getCityCode(ctx));
    }

    /**
     * Custom field definition by id with its translation, or null when the id is unknown.
     */
    public static BusinessCustomField getBusinessCustomField(int fid) {
        Cursor xlate;
        BusinessCustomField bcf = null;
        String query = "SELECT * FROM BusinessCustomFields WHERE id=?";
        Cursor c = db.mDb.rawQuery(query, new String[]{"" + fid});
        if (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM BusinessFieldTranslations WHERE field_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            bcf = new BusinessCustomField(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return bcf;
    }

    private static void clearHotels() {
        db.mDb.execSQL("DELETE FROM Hotels");
        db.mDb.execSQL("DELETE FROM HotelTranslation");
    }

    /**
     * True when any hotel row exists.
     */
    public static boolean hasHotels() {
        boolean result;
        String queryString = "SELECT * FROM Hotels";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Unlike the category refreshes, this always clears and reloads, whatever is already cached.
     */
    public static void refreshHotels(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Hotels");
        clearHotels();
        HotelReader reader = new HotelReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    /**
     * Hotels in ascending display_order, each with its translation when one exists.
     */
    public static List<Hotel> getHotelList() {
        Cursor xlate;
        ArrayList<Hotel> l = new ArrayList<>();
        String queryString = "SELECT * FROM Hotels ORDER BY display_order ASC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM HotelTranslation WHERE hotel_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            Hotel h = new Hotel(c, xlate);
            l.add(h);
            if (xlate != null) xlate.close();
        }
        c.close();
        return l;
    }

    /**
     * Translation lookup uses the id argument directly, since the matched row has the same id.
     */
    public static Hotel getHotel(int id) {
        Cursor xlate;
        Hotel h = null;
        String queryString = "SELECT * FROM Hotels WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM HotelTranslation WHERE hotel_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            h = new Hotel(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return h;
    }

    /**
     * Drops the blogs, their comments, the bloggers and the 'blogs' stamp, so needToRefreshBlogs
     * returns true afterwards.
     */
    private static void clearBlogs() {
        db.mDb.execSQL("DELETE FROM Blogs");
        db.mDb.execSQL("DELETE FROM BlogComments");
        db.mDb.execSQL("DELETE FROM Bloggers");
        db.mDb.execSQL("DELETE FROM BloggerTranslation");
        db.mDb.execSQL("DELETE FROM Loaded WHERE category='blogs'");
    }

    /**
     * Blogs load only once: any 'blogs' stamp, whatever its age, means no reload is needed.
     */
    public static boolean needToRefreshBlogs() {
        long then = getTimeLoaded("blogs", null);
        return (then == 0);
    }

    /**
     * Clears everything blog-related, then starts the bloggers reader followed by the post reader.
     */
    public static void refreshBlogs(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Blogs");
        clearBlogs();
        BloggerReader reader = new BloggerReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
        // The post reader is given the base URL rather than the JSON folder, along with languageID
        // and the arguments 0 and 50.
        BlogReader breader = new BlogReader(c, db, Common.APPS_URL, notifier, languageID, 0, 50);
        breader.go(background);
    }

    public static boolean hasBlogs() {
        boolean result;
        String queryString = "SELECT * FROM Blogs";
        Cursor c = db.mDb.rawQuery(queryString, null);
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Newest first by timestamp; blogs are not translated here.
     */
    public static List<Blog> getBlogList() {
        ArrayList<Blog> l = new ArrayList<>();
        String queryString = "SELECT * FROM Blogs ORDER BY timestamp DESC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            Blog b = new Blog(c);
            l.add(b);
        }
        c.close();
        return l;
    }

    public static Blog getBlog(int id) {
        Blog b = null;
        String queryString = "SELECT * FROM Blogs WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToNext()) b = new Blog(c);
        c.close();
        return b;
    }

    /**
     * Comments on one post, newest first by date.
     */
    public static List<BlogComment> getBlogComments(int blog_id) {
        ArrayList<BlogComment> l = new ArrayList<>();
        String queryString = "SELECT * FROM BlogComments WHERE blog_id = ? ORDER BY date DESC";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + blog_id});
        while (c.moveToNext()) {
            BlogComment a = new BlogComment(c);
            l.add(a);
        }
        c.close();
        return l;
    }

    public static Blogger getBlogger(int id) {
        Blogger b = null;
        String queryString = "SELECT * FROM Bloggers WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) b = new Blogger(c);
        c.close();
        return b;
    }

    /**
     * Blog ids in the same newest-first order as getBlogList, so an index into this array matches
     * a position in that list.
     */
    public static int[] getBlogIDList() {
        List<Blog> al = getBlogList();
        int[] ia = new int[al.size()];
        int i = 0;
        for (Blog b : al) {
            ia[i++] = b.getId();
        }
        return ia;
    }

    /**
     * Drops all articles, their channel links, their comments and every 'news' stamp, so the next
     * refreshNews for any channel loads.
     */
    public static void clearNews() {
        db.mDb.execSQL("DELETE FROM News");
        db.mDb.execSQL("DELETE FROM NewsChannels");
        db.mDb.execSQL("DELETE FROM NewsComments");
        db.mDb.execSQL("DELETE FROM Loaded WHERE category='news'");
    }

    /**
     * Only the channel's links are deleted; the News rows themselves stay, and getNewsList for
     * that channel returns nothing until the links are filled again.
     */
    private static void clearNewsChannel(int id) {
        String s = "DELETE FROM NewsChannels WHERE channel_id = ?";
        db.mDb.execSQL(s, new Object[]{"" + id});
    }

    /**
     * Builds a channel's list with its newest hero article first and then every other linked
     * article, newest first. It returns an empty list when db is not ready.
     */
    public static List<News> getNewsList(int channel) {
        ArrayList<News> l = new ArrayList<>();
        Cursor c;
        String queryString;
        int heroID = -1;
        // hero = 1 with LIMIT 1 picks just the newest hero, even if several articles are flagged.
        queryString = "SELECT * FROM News,NewsChannels WHERE channel_id = ? AND id = news_id AND hero = 1 ORDER BY timestamp DESC LIMIT 1";
        // The only null check on db in this class, so this list can be asked for before init
        // without throwing.
        if (db != null && db.mDb != null) {
            c = db.mDb.rawQuery(queryString, new String[]{"" + channel});
            if (c.moveToFirst()) {
                News a = new News(c);
                l.add(a);
                heroID = a.getId();
            }
            c.close();

            // The hero's id is excluded so it is not listed twice. Without a hero, heroID stays -1
            // and nothing is excluded.
            queryString = "SELECT * FROM News,NewsChannels WHERE channel_id = ? AND id = news_id AND id != ? ORDER BY timestamp DESC";
            c = db.mDb.rawQuery(queryString, new String[]{"" + channel, "" + heroID});
            while (c.moveToNext()) {
                News a = new News(c);
                l.add(a);
            }
            c.close();
        }
        return l;
    }

    public static News getNews(int id) {
        News a = null;
        String queryString = "SELECT * FROM News WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) a = new News(c);
        c.close();
        return a;
    }

    /**
     * Loads the first page of a channel's news unless a load for it happened less than three hours
     * ago; force skips that check. It returns true when a load was started.
     */
    public static boolean refreshNews(Context c, DataSetNotifier notifier, boolean background, boolean force, int channel) {
        boolean mustLoad = true;
        if (!force) {
            String queryString = "SELECT * FROM Loaded WHERE category='news' AND code=?";
            Cursor c2 = db.mDb.rawQuery(queryString, new String[]{"" + channel});
            if (c2.moveToFirst()) {
                long then = c2.getLong(c2.getColumnIndex("loaded_at"));
                Date d = new Date();
                long now = d.getTime();
                // Integer division drops the remainder: 2.9 hours elapsed gives 2 and the load is
                // skipped, while 3.0 hours gives 3 and the load runs. A channel with no 'news'
                // stamp always loads.
                if (((now - then) / Common.ONE_HOUR) < 3) {
                    mustLoad = false;
                }
            }
            c2.close();
        }
        boolean result;
        if (mustLoad) {
            // Only the channel's links are cleared before the reload, so articles shared with
            // other channels stay in place.
            clearNewsChannel(channel);
            Log.e("DataVault", "LOADING :: News");
            // The first page starts at 0 with 20 items; loadMoreNews passes its own start and
            // count in the same positions.
            NewsReader reader = new NewsReader(c, db, Common.APPS_URL, notifier, channel, languageID, 0, 20);
            reader.go(background);
            result = true;
        } else {
            Log.e("DataVault", "Skipping loading news for channel " + channel + ", hasn't been more than 3 hours.");
            result = false;
        }
        return result;
    }

    /**
     * Fetches another page for the channel without clearing anything, so the rows add to what
     * getNewsList already returns.
     */
    public static void loadMoreNews(Context c, DataSetNotifier notifier, boolean background, int channel, int start, int num) {
        NewsReader reader = new NewsReader(c, db, Common.APPS_URL, notifier, channel, languageID, start, num);
        reader.go(background);
    }

    /**
     * Ids in the same order as getNewsList, hero first.
     */
    public static int[] getArticleIDList(int channel) {
        List<News> al = getNewsList(channel);
        int[] ia = new int[al.size()];
        int i = 0;
        for (News a : al) {
            ia[i++] = a.getId();
        }
        return ia;
    }

    /**
     * Comments of one article, newest first by date.
     */
    public static List<NewsComment> getNewsComments(int news_id) {
        ArrayList<NewsComment> l = new ArrayList<>();
        String queryString = "SELECT * FROM NewsComments WHERE news_id = ? ORDER BY date DESC";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + news_id});
        while (c.moveToNext()) {
            NewsComment a = new NewsComment(c);
            l.add(a);
        }
        c.close();
        return l;
    }

    /**
     * Drops all events of every type, app and hub, their side tables and every 'events' stamp, so
     * each event refresh loads again.
     */
    private static void clearEvents() {
        db.mDb.execSQL("DELETE FROM Events");
        db.mDb.execSQL("DELETE FROM Loaded WHERE category='events'");
        db.mDb.execSQL("DELETE FROM EventsCategories");
        db.mDb.execSQL("DELETE FROM EventForms");
        db.mDb.execSQL("DELETE FROM EventTracks");
        db.mDb.execSQL("DELETE FROM EventPresenters");
        db.mDb.execSQL("DELETE FROM EventFiles");
    }

    /**
     * Stale when the 'events' stamp for this code is more than Common.ONE_DAY old, or when it is
     * missing (then it reads as 0).
     */
    private static boolean eventsNeedLoad(String code) {
        long then = getTimeLoaded("events", code);
        long now = System.currentTimeMillis();
        return ((now - then) > Common.ONE_DAY);
    }

    /**
     * Loads this app's regular events. force wipes every event first, which also removes the
     * stamps, so the load always runs. It returns true when a reader was started; otherwise it
     * reports "events" at once.
     */
    public static boolean refreshEvents(Context c, DataSetNotifier notifier, boolean force, boolean background) {
        if (force) {
            clearEvents();
        }
        boolean result;
        // The Loaded code is "events", so the stamp read is category 'events' with code 'events'.
        if (eventsNeedLoad("events")) {
            Log.e("DataVault", "LOADING :: Events");
            // The feed is a server script taking the app, the language and type=event.
            String file = "get_events.php?appID=" + Common.APPLICATION_ID + "&languageID=" + languageID + "&type=event";
            EventReader sreader = new EventReader(c, db, Common.APPS_URL, file, "events", notifier);
            sreader.go(background);
            result = true;
        } else {
            // The notifier is called here without a null check, unlike the category refreshes.
            notifier.dataSetChanged("events");
            result = false;
        }
        return result;

    }

    /**
     * Events of another app are stamped under the code "app:<id>", so each app's freshness is
     * tracked on its own; for app 7 the code is "app:7".
     */
    public static boolean refreshOtherAppEvents(Context c, DataSetNotifier notifier, int appID, boolean force, boolean background) {
        String code = "app:" + appID;
        if (force) {
            // force removes only that app's events and its own stamp, leaving the rest of the
            // cache intact.
            db.mDb.execSQL("DELETE FROM Events WHERE app_id = " + appID);
            db.mDb.execSQL("DELETE FROM Loaded WHERE category = 'events' AND code='" + code + "'");
        }
        boolean result;
        if (eventsNeedLoad(code)) {
            String file = "get_events.php?appID=" + appID + "&languageID=" + languageID + "&type=event";
            EventReader reader = new EventReader(c, db, Common.APPS_URL, file, code, notifier);
            reader.go(background);
            result = true;
        } else {
            notifier.dataSetChanged("events");
            result = false;
        }
        return result;
    }

    /**
     * Hub events are stamped under "hub:<id>". force wipes every event, not just this hub's, and
     * so also drops all other stamps.
     */
    public static boolean refreshHubEvents(Context c, DataSetNotifier notifier, int hubID, boolean force, boolean background) {
        String code = "hub:" + hubID;
        if (force) {
            clearEvents();
        }

        boolean result;
        if (eventsNeedLoad(code)) {
            Log.e("DataVault", "LOADING :: Hub Events");
            // Old rows for this hub are deleted only once a load has been decided, just before the
            // reader is started.
            db.mDb.execSQL("DELETE FROM Events WHERE hub_id = " + hubID);
            String file = "get_hub_events.php?appID=" + Common.APPLICATION_ID + "&languageID=" + languageID + "&hubID=" + hubID;
            EventReader reader = new EventReader(c, db, Common.APPS_URL, file, code, notifier);
            reader.go(background);
            result = true;
        } else {
            notifier.dataSetChanged("events");
            result = false;
        }
        return result;
    }

    /**
     * Film screenings use the Loaded code "screening" but report "screenings" to the notifier when
     * the load is skipped.
     */
    public static boolean refreshScreenings(Context c, DataSetNotifier notifier, boolean force, boolean background) {
        boolean result;
        if (force) {
            clearEvents();
        }

        if (eventsNeedLoad("screening")) {
            Log.e("DataVault", "LOADING :: Screening Events");
            String file = "get_events.php?appID=" + Common.APPLICATION_ID + "&languageID=" + languageID + "&type=screening";
            EventReader sreader = new EventReader(c, db, Common.APPS_URL, file, "screening", notifier);
            sreader.go(background);
            result = true;
        } else {
            notifier.dataSetChanged("screenings");
            result = false;
        }
        return result;
    }

    /**
     * Conference sessions use the code "conference" for both the stamp and the notifier key.
     */
    public static boolean refreshConferenceEvents(Context c, DataSetNotifier notifier, boolean force, boolean background) {
        boolean result;
        if (force) {
            clearEvents();
        }

        if (eventsNeedLoad("conference")) {
            Log.e("DataVault", "LOADING :: Conference Events");
            String file = "get_events.php?appID=" + Common.APPLICATION_ID + "&languageID=" +
                    languageID + "&type=conference";

            EventReader sreader = new EventReader(c, db, Common.APPS_URL, file, "conference", notifier);
            sreader.go(background);
            result = true;
        } else {
            notifier.dataSetChanged("conference");
            result = false;
        }
        return result;
    }

    /**
     * Events of one app, ordered by begin time and then title. With upcoming set, only events
     * whose end_timestamp (epoch seconds) is not yet past are kept.
     */
    public static List<Event> getEventList(int app, String type, int category, boolean upcoming) {
        Cursor c;
        String typeq;
        Calendar today = Calendar.getInstance();
        long now = today.getTime().getTime() / 1000L;
        // A null type means general events, which leaves out the 'Conference Event' and 'Film
        // Screening' types.
        if (type == null) {
            typeq = "type != 'Conference Event' AND type != 'Film Screening'";
        } else {
            // The type is placed in the SQL as a literal, so single quotes are doubled: "Kid's
            // Show" becomes 'Kid''s Show'.
            typeq = "type == '" + type.replace("'", "''") + "'";
        }
        // A category of 0 means no category filter; any other value joins EventsCategories.
        if (category != 0) {
            String queryString = "SELECT * FROM Events,EventsCategories WHERE " + typeq + " AND event_id = id AND category_id = ? AND app_id=?";
            if (upcoming) {
                queryString += " AND end_timestamp >=" + now;
            }
            queryString += " ORDER BY begin_timestamp, title";
            c = db.mDb.rawQuery(queryString, new String[]{"" + category, "" + app});
        } else {
            String queryString = "SELECT * FROM Events WHERE " + typeq + " AND app_id=?";
            if (upcoming) {
                queryString += " AND end_timestamp >= " + now;
            }
            queryString += " ORDER BY begin_timestamp, title";
            c = db.mDb.rawQuery(queryString, new String[]{"" + app});
        }
        return getRawEventList(c);
    }

    /**
     * Events that overlap one calendar day. The day is cut to midnight in its own time zone, and
     * an event is kept when it begins before the next midnight and ends at or after this one; an
     * event running from 22:00 the night before to 01:00 is therefore included.
     */
    public static List<Event> getEventList(int app, String type, int category, DateTime day) {
        Cursor c;
        String typeq;
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis() / 1000L;
        long tomorrow = time.plusDays(1).getMillis() / 1000L;
        if (type == null) {
            typeq = "type != 'Conference Event' AND type != 'Film Screening'";
        } else {
            typeq = "type == '" + type.replace("'", "''") + "'";
        }
        if (category != 0) {
            String queryString = "SELECT * FROM Events,EventsCategories WHERE " + typeq + " AND event_id = id AND category_id = ? AND app_id=?";
            queryString += " AND begin_timestamp < ? AND end_timestamp >= ? ";
            queryString += " ORDER BY begin_timestamp, title";
            c = db.mDb.rawQuery(queryString, new String[]{"" + category, "" + app, "" + tomorrow, "" + today});
        } else {
            String queryString = "SELECT * FROM events WHERE " + typeq;
            queryString += " AND begin_timestamp < ? AND end_timestamp >= ? AND app_id=?";
            queryString += " ORDER BY begin_timestamp, title";
            c = db.mDb.rawQuery(queryString, new String[]{"" + tomorrow, "" + today, "" + app});
        }
        return getRawEventList(c);
    }

    /**
     * General events of the given app, with the same upcoming rule as getEventList but sorted by
     * begin time only.
     */
    public static List<Event> getAppEventList(int appid, boolean upcoming) {
        Cursor c;
        String typeq;
        Calendar today = Calendar.getInstance();
        long now = today.getTime().getTime() / 1000L;
        typeq = "type != 'Conference Event' AND type != 'Film Screening'";
        String queryString = "SELECT * FROM Events WHERE " + typeq + " AND app_id = ?";
        if (upcoming) {
            queryString += " AND end_timestamp >= " + now;
        }
        queryString += " ORDER BY begin_timestamp";
        c = db.mDb.rawQuery(queryString, new String[]{"" + appid});
        return getRawEventList(c);
    }

    /**
     * General events of the given app that overlap the given day, using the same
     * midnight-to-midnight window.
     */
    public static List<Event> getAppEventList(int appid, DateTime day) {
        Cursor c;
        String typeq;
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis() / 1000L;
        long tomorrow = time.plusDays(1).getMillis() / 1000L;
        typeq = "type != 'Conference Event' AND type != 'Film Screening'";
        String queryString = "SELECT * FROM Events WHERE " + typeq + " AND app_id = ? AND begin_timestamp < ? AND end_timestamp >= ? ORDER BY begin_timestamp ASC";
        c = db.mDb.rawQuery(queryString, new String[]{"" + appid, "" + tomorrow, "" + today});
        return getRawEventList(c);
    }


    /**
     * Turns each row into an Event, keeps only those whose title passes Utils.isValidString, and
     * closes the cursor, so callers must not use it afterwards.
     */
    private static List<Event> getRawEventList(Cursor c) {
        ArrayList<Event> l = new ArrayList<>();
        while (c.moveToNext()) {
            Event e = new Event();
            e.parseNormal(c);
            if (Utils.isValidString(e.getTitle())) {
                l.add(e);
            }
        }
        c.close();
        return l;
    }

    /**
     * Hub events of this app, of any type, optionally limited to those not yet ended.
     */
    public static List<Event> getHubEventList(int hubID, boolean upcoming) {
        Cursor c;
        Calendar today = Calendar.getInstance();
        long now = today.getTime().getTime() / 1000L;
        String queryString = "SELECT * FROM Events WHERE app_id = ? AND hub_id=?";
        if (upcoming) {
            queryString += " AND end_timestamp >= " + now;
        }
        queryString += " ORDER BY begin_timestamp";
        c = db.mDb.rawQuery(queryString, new String[]{"" + Common.APPLICATION_ID, "" + hubID});
        return getRawEventList(c);
    }

    /**
     * Hub events overlapping the given day, using the same window as the other day-based lists.
     */
    public static List<Event> getHubEventList(int hubID, DateTime day) {
        Cursor c;
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis() / 1000L;
        long tomorrow = time.plusDays(1).getMillis() / 1000L;
        String queryString = "SELECT * FROM Events WHERE app_id = ? AND hub_id=? AND begin_timestamp < ? AND end_timestamp >= ? ORDER BY begin_timestamp ASC";
        c = db.mDb.rawQuery(queryString, new String[]{"" + Common.APPLICATION_ID, "" + hubID, "" + tomorrow, "" + today});
        return getRawEventList(c);
    }

    /**
     * Returns null when no event has that id.
     */
    private static Event getStandardEvent(int id) {
        Event e = null;
        String queryString = "SELECT * FROM Events WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            e = new Event();
            e.parseNormal(c);
        }
        c.close();
        return e;
    }

    /**
     * Falls back to getConferenceEvent when the standard lookup returns null.
     */
    public static Event getEvent(int id) {
        Event e = getStandardEvent(id);
        if (e == null) {
            e = getConferenceEvent(id);
        }
        return e;
    }

    /**
     * Form links attached to an event; app_id is not read from the table but passed through into
     * each FormLink.
     */
    public static List<FormLink> getEventForms(int id, int app_id) {
        List<FormLink> forms = new ArrayList<>();
        String s = "SELECT * FROM EventForms WHERE event_id = ?";
        Cursor fc = db.mDb.rawQuery(s, new String[]{"" + id});
        while (fc.moveToNext()) {
            int fid = fc.getInt(fc.getColumnIndex("form_id"));
            String title = fc.getString(fc.getColumnIndex("title"));
            String text = fc.getString(fc.getColumnIndex("link_text"));
            forms.add(new FormLink(fid, app_id, title, text));
        }
        fc.close();
        return forms;
    }

    /**
     * Presenters stored with an event, in table order.
     */
    public static List<Presenter> getEventPresenters(int id) {
        List<Presenter> presenters = new ArrayList<>();
        String s = "SELECT * FROM EventPresenters WHERE event_id = ?";
        Cursor c = db.mDb.rawQuery(s, new String[]{"" + id});
        while (c.moveToNext()) {
            Presenter p = new Presenter(c);
            presenters.add(p);
        }
        c.close();
        return presenters;
    }

    /**
     * Events of type 'event' that have a positive fence radius and have user notifications
     * switched on.
     */
    public static List<Event> getEventsWithGeoFences() {
        Cursor xlate;
        ArrayList<Event> l = new ArrayList<>();
        String queryString = "SELECT * FROM Events WHERE type = 'event' AND geo_fence_meters > 0 AND geo_fence_notify_users = 1";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            // The Event is filled from the base row only; the translation cursor found above is
            // closed without being passed to it.
            Event e = new Event();
            e.parseNormal(c);
            l.add(e);
            if (xlate != null) xlate.close();
        }
        c.close();
        return l;
    }


    private static void clearPhotoAlbums() {
        db.mDb.execSQL("DELETE FROM PhotoAlbums");
    }

    public static boolean hasPhotoAlbums() {
        boolean result;
        String queryString = "SELECT * FROM PhotoAlbums";
        Cursor c = db.mDb.rawQuery(queryString, null);
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Always clears and reloads the first page of albums, start 0 and 20 items, in the current
     * language.
     */
    public static void refreshPhotoAlbums(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Photo Albums");
        clearPhotoAlbums();
        PhotoAlbumsReader reader = new PhotoAlbumsReader(c, db, Common.APPS_URL, notifier, getLanguageID(), 0, 20);
        reader.go(background);
    }

    /**
     * Fetches another page without clearing, so new albums add to the cached ones.
     */
    public static void loadMorePhotoAlbums(Context c, DataSetNotifier notifier, boolean background, int start, int num) {
        PhotoAlbumsReader reader = new PhotoAlbumsReader(c, db, Common.APPS_URL, notifier, languageID, start, num);
        reader.go(background);
    }

    /**
     * Albums newest first by timestamp.
     */
    public static List<PhotoAlbum> getPhotoAlbumList() {
        ArrayList<PhotoAlbum> l = new ArrayList<>();
        String queryString = "SELECT * FROM PhotoAlbums ORDER BY timestamp DESC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            PhotoAlbum p = new PhotoAlbum(c);
            l.add(p);
        }
        c.close();
        return l;
    }

    public static PhotoAlbum getPhotoAlbum(int id) {
        PhotoAlbum p = null;
        String queryString = "SELECT * FROM PhotoAlbums WHERE id = " + id;
        Cursor c = db.mDb.rawQuery(queryString, null);
        if (c.moveToNext()) {
            p = new PhotoAlbum(c);
            c.close();
        }
        return p;
    }

    private static void clearYouShootAlbums() {
        db.mDb.execSQL("DELETE FROM YouShootAlbums");
        db.mDb.execSQL("DELETE FROM YouShootAlbumTranslation");
    }

    /**
     * Loads only when there is no 'youshootalbum' stamp at all; its age does not matter.
     */
    public static boolean needToRefreshYouShootAlbums() {
        long then = getTimeLoaded("youshootalbum", null);
        return (then == 0);
    }

    /**
     * Always clears the albums and their translations before the reader runs.
     */
    public static void refreshYouShootAlbums(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: YouShoot Albums");
        clearYouShootAlbums();
        YouShootAlbumReader reader = new YouShootAlbumReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    /**
     * Albums in display_order; a null translation is always passed, so base text is used.
     */
    public static List<YouShootAlbum> getYouShootAlbumList() {
        ArrayList<YouShootAlbum> l = new ArrayList<>();
        String queryString = "SELECT * FROM YouShootAlbums ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            YouShootAlbum p = new YouShootAlbum(c, null);
            l.add(p);
        }
        c.close();
        return l;
    }

    public static YouShootAlbum getYouShootAlbum(int id) {
        YouShootAlbum p;
        String queryString = "SELECT * FROM YouShootAlbums WHERE id = " + id;
        Cursor c = db.mDb.rawQuery(queryString, null);
        if (c.moveToNext()) {
            p = new YouShootAlbum(c, null);
            c.close();
        } else {
            c.close();
            p = null;
        }
        return p;
    }

    /**
     * Drops the sponsors, their translations and their category links; the categories themselves
     * are cleared separately.
     */
    private static void clearSponsors() {
        db.mDb.execSQL("DELETE FROM Sponsors");
        db.mDb.execSQL("DELETE FROM SponsorTranslation");
        db.mDb.execSQL("DELETE FROM SponsorCategoryMap");
    }

    /**
     * Always clears and reloads; needToRefreshSponsors only tells callers whether the table is
     * empty.
     */
    public static void refreshSponsors(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Sponsors");
        clearSponsors();
        SponsorReader reader = new SponsorReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    public static boolean hasSponsors() {
        boolean result;
        String queryString = "SELECT * FROM Sponsors";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    public static boolean needToRefreshSponsors() {
        return (!hasSponsors());
    }

    /**
     * Builds one flat list grouped by category: each category in display_order contributes its
     * mapped sponsors sorted by alpha and then name, ignoring case, and each sponsor is tagged
     * with the category name. Sponsors with no category link come last under the translated
     * "Sponsors" label.
     */
    public static List<Sponsor> getSponsorList() {
        Cursor c2, xlate;
        ArrayList<Sponsor> l = new ArrayList<>();
        String queryString = "SELECT * FROM SponsorCategories ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            // The category name comes from the base row and is replaced by its translation when
            // one exists; it is run through Utils.escapeEdgeHTML either way.
            String catName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
            int catID = c.getInt(c.getColumnIndex("id"));
            if (languageID != -1) {
                String s = "SELECT * FROM SponsorCategoryTranslation WHERE category_id = ? AND language_id = ?";
                Cursor catXlate = db.mDb.rawQuery(s, new String[]{"" + catID, "" + languageID});
                if (catXlate.moveToFirst()) {
                    catName = Utils.escapeEdgeHTML(catXlate.getString(catXlate.getColumnIndex("name")));
                }
                catXlate.close();
            }
            String queryString2 = "SELECT * FROM Sponsors, SponsorCategoryMap WHERE sponsor_id = Sponsors.id AND category_id = ? ORDER BY alpha COLLATE NOCASE ASC, name COLLATE NOCASE ASC";
            c2 = db.mDb.rawQuery(queryString2, new String[]{"" + catID});
            while (c2.moveToNext()) {
                int id = c2.getInt(c2.getColumnIndex("id"));
                xlate = null;
                if (languageID != -1) {
                    String s = "SELECT * FROM SponsorTranslation WHERE sponsor_id = ? AND language_id = ?";
                    xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                    if (!xlate.moveToFirst()) {
                        xlate.close();
                        xlate = null;
                    }
                }
                Sponsor p = new Sponsor(c2, xlate);
                // Each sponsor carries its category's display name, so a sponsor linked to two
                // categories appears twice with different labels.
                p.setCategory(catName);
                l.add(p);
            }
            c2.close();
        }
        c.close();
        // The left join with an IS NULL test keeps only sponsors that have no map row at all.
        String queryString2 = "SELECT a.* FROM Sponsors a LEFT JOIN SponsorCategoryMap b on a.id = b.sponsor_id WHERE b.sponsor_id IS NULL";
        c2 = db.mDb.rawQuery(queryString2, null);
        while (c2.moveToNext()) {
            int id = c2.getInt(c2.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM SponsorTranslation WHERE sponsor_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            Sponsor p = new Sponsor(c2, xlate);
            p.setCategory(translateString("Sponsors"));
            l.add(p);
        }
        c2.close();
        return l;
    }

    public static Sponsor getSponsor(int id) {
        Cursor xlate;
        Sponsor sp = null;
        String queryString = "SELECT * FROM Sponsors WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM SponsorTranslation WHERE sponsor_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            sp = new Sponsor(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return sp;
    }

    /**
     * Counts sponsors in one category; -1 means sponsors with no category link, the same set
     * getSponsorList lists last.
     */
    private static int getNumSponsors(int category) {
        String query;
        Cursor c;
        if (category != -1) {
            query = "SELECT id FROM Sponsors, SponsorCategoryMap WHERE category_id = ? AND Sponsors.id = sponsor_id";
            c = db.mDb.rawQuery(query, new String[]{"" + category});
        } else {
            query = "SELECT a.id FROM Sponsors a LEFT JOIN SponsorCategoryMap b on a.id = b.sponsor_id WHERE b.sponsor_id IS NULL";
            c = db.mDb.rawQuery(query, null);
        }
        int num = c.getCount();
        c.close();
        return num;
    }

    private static void clearSponsorCategories() {
        db.mDb.execSQL("DELETE FROM SponsorCategories");
        db.mDb.execSQL("DELETE FROM SponsorCategoryTranslation");
    }

    private static boolean hasSponsorCategories() {
        boolean result;
        String queryString = "SELECT * FROM SponsorCategories";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Loaded once: if categories exist, the notifier gets "sponsorcat" at once; otherwise the
     * table is refilled from the feed.
     */
    public static void refreshSponsorCategories(Context c, DataSetNotifier notifier, boolean background) {
        if ((hasSponsorCategories())) {
            if (notifier != null) notifier.dataSetChanged("sponsorcat");
        } else {
            clearSponsorCategories();
            Log.e("DataVault", "LOADING :: Sponsor Categories");
            // A placeholder category with id -1, the translated name "Sponsors" and display_order
            // 100 is inserted before the reader runs.
            ContentValues values = new ContentValues();
            values.put("id", -1);
            values.put("name", translateString("Sponsors"));
            values.put("display_order", 100);
            db.mDb.insert("SponsorCategories", null, values);
            SponsorCategoryReader reader = new SponsorCategoryReader(c, db, getJSONFolder(), notifier);
            reader.go(background);
        }
    }

    /**
     * Drops the presenters, their event links and the 'conference'/'presenters' stamp, so
     * needToRefreshConferencePresenters returns true afterwards.
     */
    private static void clearConferencePresenters() {
        db.mDb.execSQL("DELETE FROM ConferencePresenters");
        db.mDb.execSQL("DELETE FROM ConferencePresenterEvents");
        db.mDb.execSQL("DELETE FROM Loaded WHERE category='conference' AND code='presenters'");
    }

    /**
     * Loads only when no 'conference'/'presenters' stamp exists.
     */
    public static boolean needToRefreshConferencePresenters() {
        long then = getTimeLoaded("conference", "presenters");
        return (then == 0);
    }

    public static void refreshConferencePresenters(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Conference Presenters");
        clearConferencePresenters();
        // The reader is given the base URL and the language rather than the JSON folder.
        ConferencePresenterReader reader = new ConferencePresenterReader(c, db, Common.APPS_URL, languageID, notifier);
        reader.go(background);
    }

    /**
     * COLLATE NOCASE binds only to firstname, so lastname is ordered with SQLite's default
     * case-sensitive comparison.
     */
    public static List<Presenter> getConferencePresenterList() {
        ArrayList<Presenter> l = new ArrayList<>();
        String query = "SELECT * FROM ConferencePresenters ORDER BY lastname,firstname COLLATE NOCASE ASC";
        Cursor c = db.mDb.rawQuery(query, new String[]{});
        while (c.moveToNext()) {
            Presenter cp = new Presenter(c);
            l.add(cp);
        }
        c.close();
        return l;
    }

    public static Presenter getConferencePresenter(int id) {
        Presenter cp = null;
        String queryString = "SELECT * FROM ConferencePresenters WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            cp = new Presenter(c);
        }
        c.close();
        return cp;
    }

    /**
     * Sessions of one presenter in begin_timestamp order.
     */
    public static List<PresenterEvent> getPresenterEvents(int presenterID) {
        ArrayList<PresenterEvent> l = new ArrayList<>();
        String queryString = "SELECT * FROM ConferencePresenterEvents WHERE presenter_id=" + presenterID + " ORDER BY begin_timestamp";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            PresenterEvent p = new PresenterEvent(c);
            l.add(p);
        }
        c.close();
        return l;
    }

    private static Event getConferenceEvent(int id) {
        Event ce = null;
        String queryString = "SELECT * FROM Events WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            ce = new Event();
            ce.parseNormal(c);
        }
        c.close();
        return ce;
    }

    /**
     * Conference sessions of this app. A non-zero category takes precedence; otherwise a non-zero
     * track filters through EventTracks; with both 0 every session is listed. upcoming keeps only
     * sessions not yet ended.
     */
    public static List<Event> getConferenceEventList(int category, int track, boolean upcoming) {
        Cursor c;
        String typeq;
        Calendar today = Calendar.getInstance();
        long now = today.getTime().getTime() / 1000L;
        typeq = "type = 'Conference Event'";
        if (category != 0) {
            String queryString = "SELECT * FROM Events,EventsCategories WHERE " + typeq + " AND event_id = id AND category_id = ? AND app_id=?";
            if (upcoming) {
                queryString += " AND end_timestamp >=" + now;
            }
            queryString += " ORDER BY begin_timestamp";
            c = db.mDb.rawQuery(queryString, new String[]{"" + category, "" + Common.APPLICATION_ID});
        } else if (track != 0) {
            String queryString = "SELECT * FROM Events,EventTracks WHERE " + typeq + " AND event_id = id AND track_id = ? AND app_id=?";
            if (upcoming) {
                queryString += " AND end_timestamp >=" + now;
            }
            queryString += " ORDER BY begin_timestamp";
            c = db.mDb.rawQuery(queryString, new String[]{"" + track, "" + Common.APPLICATION_ID});
        } else {
            String queryString = "SELECT * FROM Events WHERE " + typeq + " AND app_id=?";
            if (upcoming) {
                queryString += " AND end_timestamp >= " + now;
            }
            queryString += " ORDER BY begin_timestamp";
            c = db.mDb.rawQuery(queryString, new String[]{"" + Common.APPLICATION_ID});
        }
        return getRawEventList(c);
    }

    /**
     * Day-based form of the conference list, using the same category-then-track precedence and the
     * same midnight window as the other day queries.
     */
    public static List<Event> getConferenceEventList(int category, int track, DateTime day) {
        Cursor c;
        String typeq;
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis() / 1000L;
        long tomorrow = time.plusDays(1).getMillis() / 1000L;
        typeq = "type = 'Conference Event'";
        if (category != 0) {
            String queryString = "SELECT * FROM Events,EventsCategories WHERE " + typeq + " AND event_id = id AND category_id = ? AND app_id=?";
            queryString += " AND begin_timestamp < ? AND end_timestamp >= ? ";
            queryString += " ORDER BY begin_timestamp";
            c = db.mDb.rawQuery(queryString, new String[]{"" + category, "" + Common.APPLICATION_ID, "" + tomorrow, "" + today});
        } else if (track != 0) {
            String queryString = "SELECT * FROM Events,EventTracks WHERE " + typeq + " AND event_id = id AND track_id = ? AND app_id=?";
            queryString += " AND begin_timestamp < ? AND end_timestamp >= ? ";
            queryString += " ORDER BY begin_timestamp";
            c = db.mDb.rawQuery(queryString, new String[]{"" + track, "" + Common.APPLICATION_ID, "" + tomorrow, "" + today});
        } else {
            String queryString = "SELECT * FROM events WHERE " + typeq;
            queryString += " AND begin_timestamp < ? AND end_timestamp >= ? AND app_id=?";
            queryString += " ORDER BY begin_timestamp";
            c = db.mDb.rawQuery(queryString, new String[]{"" + tomorrow, "" + today, "" + Common.APPLICATION_ID});
        }
        return getRawEventList(c);
    }

    /**
     * Drops the tracks, their translations and the 'conference'/'tracks' stamp.
     */
    private static void clearConferenceTracks() {
        db.mDb.execSQL("DELETE FROM ConferenceTracks");
        db.mDb.execSQL("DELETE FROM ConferenceTrackTranslation");
        db.mDb.execSQL("DELETE FROM Loaded WHERE category='conference' AND code='tracks'");
    }

    /**
     * Loads only when no 'conference'/'tracks' stamp exists.
     */
    public static boolean needToRefreshConferenceTracks() {
        long then = getTimeLoaded("conference", "tracks");
        return (then == 0);
    }

    public static void refreshConferenceTracks(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Conference Tracks");
        clearConferenceTracks();
        ConferenceTrackReader reader = new ConferenceTrackReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    /**
     * Tracks in displayOrder, each with its translation when one exists.
     */
    public static List<ConferenceTrack> getConferenceTracks() {
        Cursor xlate;
        ArrayList<ConferenceTrack> l = new ArrayList<>();
        String queryString = "SELECT * FROM ConferenceTracks ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM ConferenceTrackTranslation WHERE trackID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            ConferenceTrack p = new ConferenceTrack(c, xlate);
            l.add(p);
            if (xlate != null) xlate.close();
        }
        c.close();
        return l;
    }

    private static void clearPublications() {
        db.mDb.execSQL("DELETE FROM Publications");
    }

    /**
     * Removes only one title's issues, leaving other titles cached.
     */
    private static void clearPublications(int id) {
        db.mDb.execSQL("DELETE FROM Publications WHERE title_id = " + id);
    }

    /**
     * Clears one title's issues and parses its issue list on an AsyncTask, so this always runs
     * asynchronously and on completion reports "publications" to the notifier on the main thread.
     */
    public static void refreshPublications(DataSetNotifier notifier, int titleID) {
        PublicationListParser parser = new PublicationListParser(titleID);
        parser.setDatabase(db);
        clearPublications(titleID);
        Log.e("DataVault", "LOADING :: Digital Publications List");
        // For app 12 and title 3 the file name is "12_digitalpub_3_issues.xml" under the XML
        // folder.
        String URL = getXMLFolder() + Common.APPLICATION_ID + "_digitalpub_" + titleID + "_issues.xml";
        parser.setUrl(URL);
        // The parser is run as the task's Runnable; the database and URL must be set on it before
        // execute.
        LoadTask task = new LoadTask("publications", parser, notifier);
        task.execute();
    }

    public static Publication getPublication(int id) {
        Publication p = null;
        String queryString = "SELECT * FROM Publications WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            p = new Publication(c, null);
        }
        c.close();
        return p;
    }

    /**
     * True when any issue of the title is cached.
     */
    public static boolean hasPublications(int titleID) {
        boolean result;
        String queryString = "SELECT * FROM Publications where title_id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + titleID});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Issues of one title sorted by datesort as text, descending and ignoring case. Beta testers
     * see every issue; other users only those whose live column is 'yes'.
     */
    public static List<Publication> getPublicationList(Context con, int titleID) {
        ArrayList<Publication> l = new ArrayList<>();
        String queryString = "";
        boolean seeAll = false;
        UserManager um = UserManager.getSingleton(con);
        if (um.getUser().betaTester) {
            seeAll = true;
        }

        if (seeAll) {
            queryString = "SELECT * FROM Publications WHERE title_id = ? ORDER BY datesort COLLATE NOCASE DESC";
        } else {
            queryString = "SELECT * FROM Publications WHERE title_id = ? AND live = 'yes' ORDER BY datesort COLLATE NOCASE DESC";
        }
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + titleID});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            Publication p = new Publication(c, null);
            l.add(p);
        }
        c.close();
        return l;
    }

    /**
     * The Pages table is read as holding one publication: the pub_id of its first row is returned,
     * or -1 when it is empty.
     */
    public static int getLoadedPublicationID() {
        String qs = "SELECT * FROM Pages limit 1";
        Cursor c = db.mDb.rawQuery(qs, new String[]{});
        int i;
        if (c.getCount() == 0) {
            c.close();
            i = -1;
        } else {
            c.moveToNext();
            i = c.getInt(c.getColumnIndex("pub_id"));
            c.close();
        }
        return i;
    }

    /**
     * Empties Pages and PageComponents, after which getLoadedPublicationID returns -1.
     */
    public static void clearPages() {
        db.mDb.execSQL("DELETE FROM Pages");
        db.mDb.execSQL("DELETE FROM PageComponents");
    }

    /**
     * Page count of one publication, counted through the cursor.
     */
    public static int getNumberOfPages(int id) {
        String queryString = "SELECT * FROM Pages WHERE pub_id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        int i = c.getCount();
        c.close();
        return i;
    }

    /**
     * The page number is matched against display_order; it returns null when no page has that
     * number.
     */
    public static Page getPublicationPage(int pub_id, int page) {
        Page p = null;
        String queryString = "SELECT * FROM Pages WHERE pub_id=? AND display_order=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + pub_id, "" + page});
        if (c.moveToFirst()) {
            p = new Page(c);
        }
        c.close();
        return p;
    }

    public static List<PageComponent> getPageComponents(int page_id) {
        ArrayList<PageComponent> l = new ArrayList<>();
        String queryString = "SELECT * FROM PageComponents WHERE page_id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + page_id});
        while (c.moveToNext()) {
            PageComponent p = new PageComponent(c);
            l.add(p);
        }
        c.close();
        return l;
    }

    /**
     * Drops every movie and its form links and sets loaded back to 0 on every category, so the
     * next refreshMovies for any category fetches again.
     */
    private static void clearMovies() {
        db.mDb.execSQL("DELETE FROM Movies");
        db.mDb.execSQL("DELETE FROM MovieForms");
        db.mDb.execSQL("UPDATE MovieCategories SET loaded = 0");
    }

    private static void clearMovieCategories() {
        db.mDb.execSQL("DELETE FROM MovieCategories");
        db.mDb.execSQL("DELETE FROM MovieCategoryTranslation");
        db.mDb.execSQL("DELETE FROM MovieCategoryMap");
    }

    /**
     * Only the category's links are removed; Movie rows stay, so movies shared with other
     * categories keep showing there.
     */
    private static void clearMovies(int category) {
        String s = "DELETE FROM MovieCategoryMap WHERE category_id = ?";
        db.mDb.execSQL(s, new Object[]{"" + category});
    }

    public static boolean hasMovieCategories() {
        boolean result;
        String queryString = "SELECT * FROM MovieCategories";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * True only when the category row exists and its loaded column equals 1; an unknown category
     * counts as not loaded.
     */
    private static boolean isMovieCategoryLoaded(int cat) {
        boolean result;
        String queryString = "SELECT loaded FROM MovieCategories WHERE id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + cat});
        if (c.getCount() > 0) {
            c.moveToNext();
            int loaded = c.getInt(c.getColumnIndex("loaded"));
            if (loaded == 1) {
                c.close();
                result = true;
            } else {
                c.close();
                result = false;
            }
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Loaded once: existing categories make it report "movie_cat" and return false; otherwise it
     * reloads and returns true.
     */
    public static boolean refreshMovieCategories(Context c, DataSetNotifier notifier, boolean background) {
        boolean result;
        if ((hasMovieCategories())) {
            if (notifier != null) notifier.dataSetChanged("movie_cat");
            result = false;
        } else {
            clearMovieCategories();
            Log.e("DataVault", "LOADING :: Movie Categories");
            MovieCategoryReader reader = new MovieCategoryReader(c, db, getJSONFolder(), notifier);
            reader.go(background);
            result = true;
        }
        return result;
    }

    /**
     * Categories sorted by name; only id and name are selected, so MovieCategory gets just those
     * two columns from the base row.
     */
    public static List<MovieCategory> getMovieCategoryList() {
        Cursor xlate;
        ArrayList<MovieCategory> l = new ArrayList<>();
        String query = "SELECT id,name FROM MovieCategories ORDER BY name";
        Cursor c = db.mDb.rawQuery(query, new String[]{});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM MovieCategoryTranslation WHERE category_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            MovieCategory b = new MovieCategory(c, xlate);
            l.add(b);
            if (xlate != null) xlate.close();
        }
        c.close();
        return l;
    }

    /**
     * Skips the fetch and reports "movies" when the category is already flagged loaded and force
     * is off. Otherwise it clears that category's links and loads the first 30 movies, returning
     * true.
     */
    public static boolean refreshMovies(Context c, DataSetNotifier notifier, boolean background, boolean force, int category) {
        boolean result = false;
        if ((!force) && (isMovieCategoryLoaded(category))) {
            notifier.dataSetChanged("movies");
        } else {
            clearMovies(category);
            Log.e("DataVault", "LOADING :: Movies");
            MovieReader reader = new MovieReader(c, db, Common.APPS_URL, notifier, languageID, category, 0, 30);
            reader.go(background);
            result = true;
        }
        return result;
    }

    /**
     * Fetches a further page for the category without clearing anything.
     */
    public static void loadMoreMovies(Context c, DataSetNotifier notifier, boolean background, int cat, int start, int num) {
        MovieReader reader = new MovieReader(c, db, Common.APPS_URL, notifier, languageID, cat, start, num);
        reader.go(background);
    }

    /**
     * Movies in one category sorted by alpha; -1 means movies with no category link.
     */
    public static List<Movie> getMovieList(int category) {
        ArrayList<Movie> l = new ArrayList<>();
        Cursor c;
        String query;
        if (category != -1) {
            query = "SELECT * FROM Movies, MovieCategoryMap WHERE movie_id = Movies.id AND category_id = ? ORDER BY alpha";
            c = db.mDb.rawQuery(query, new String[]{"" + category});
        } else {
            query = "SELECT a.* FROM Movies a LEFT JOIN MovieCategoryMap b on a.id = b.movie_id WHERE b.movie_id IS NULL ORDER BY alpha";
            c = db.mDb.rawQuery(query, null);
        }
        while (c.moveToNext()) {
            Movie m = new Movie(c);
            l.add(m);
        }
        c.close();
        return l;
    }

    /**
     * Returns null when no movie has that id.
     */
    public static Movie getMovie(int id) {
        Movie m = null;
        String queryString = "SELECT * FROM Movies WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            m = new Movie(c);
        }
        c.close();
        return m;
    }

    /**
     * Form links of a movie; as with events, app_id is passed through rather than read.
     */
    public static List<FormLink> getMovieForms(int id, int app_id) {
        List<FormLink> forms = new ArrayList<>();
        String s = "SELECT * FROM MovieForms WHERE movie_id = ?";
        Cursor fc = db.mDb.rawQuery(s, new String[]{"" + id});
        while (fc.moveToNext()) {
            int fid = fc.getInt(fc.getColumnIndex("form_id"));
            String title = fc.getString(fc.getColumnIndex("title"));
            String text = fc.getString(fc.getColumnIndex("link_text"));
            forms.add(new FormLink(fid, app_id, title, text));
        }
        fc.close();
        return forms;
    }

    /**
     * Showtimes of one movie in timestamp order.
     */
    public static List<MovieScreening> getMovieScreenings(int movieID) {
        ArrayList<MovieScreening> l = new ArrayList<>();
        String queryString = "SELECT * FROM MovieScreenings WHERE movie_id=" + movieID + " ORDER BY timestamp";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            MovieScreening p = new MovieScreening(c);
            l.add(p);
        }
        c.close();
        return l;
    }

    private static void clearForms() {
        db.mDb.execSQL("DELETE FROM Forms");
        db.mDb.execSQL("DELETE FROM FormElements");
        db.mDb.execSQL("DELETE FROM FormElementOptions");
    }

    /**
     * Deletes one form, its elements and their options. The options are removed before the
     * elements because they can only be found through the element ids still in FormElements.
     */
    public static void clearForm(int id) {
        db.mDb.execSQL("DELETE FROM Forms WHERE id = " + id);
        String query = "SELECT id FROM FormElements WHERE form_id = " + id;
        Cursor c = db.mDb.rawQuery(query, null);
        while (c.moveToNext()) {
            int eid = c.getInt(c.getColumnIndex("id"));
            db.mDb.execSQL("DELETE FROM FormElementOptions WHERE element_id = " + eid);
        }
        c.close();
        db.mDb.execSQL("DELETE FROM FormElements WHERE form_id = " + id);
    }

    /**
     * Clears the form and fetches it again for the given app in the current language.
     */
    public static void loadForm(Context c, DataSetNotifier notifier, boolean background, int app_id, int id) {
        Log.e("DataVault", "LOADING :: Form");
        clearForm(id);
        FormReader reader = new FormReader(c, db, Common.APPS_URL, notifier, app_id, id, getLanguageID());
        reader.go(background);
    }

    /**
     * Returns null when the form is not cached.
     */
    public static Form getForm(int id) {
        Form f = null;
        String queryString = "SELECT * FROM Forms WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            f = new Form(c);
        }
        c.close();
        return f;
    }

    /**
     * Elements of a form in display_order.
     */
    public static List<Form.FormElement> getFormElements(int id) {
        List<Form.FormElement> elements = new ArrayList<>();
        String s = "SELECT * FROM FormElements WHERE form_id = ? ORDER BY display_order";
        Cursor fc = db.mDb.rawQuery(s, new String[]{"" + id});
        while (fc.moveToNext()) {
            int eid = fc.getInt(fc.getColumnIndex("id"));
            String name = fc.getString(fc.getColumnIndex("name"));
            String type = fc.getString(fc.getColumnIndex("type"));
            String instructions = fc.getString(fc.getColumnIndex("instructions"));
            elements.add(new Form.FormElement(type, eid, name, instructions));
        }
        fc.close();
        return elements;
    }

    /**
     * Options belong to an element, not directly to a form.
     */
    public static List<Form.FormElementOption> getFormElementOptions(int element_id) {
        List<Form.FormElementOption> options = new ArrayList<>();
        String s = "SELECT * FROM FormElementOptions WHERE element_id = ?";
        Cursor fc = db.mDb.rawQuery(s, new String[]{"" + element_id});
        while (fc.moveToNext()) {
            int oid = fc.getInt(fc.getColumnIndex("id"));
            String name = fc.getString(fc.getColumnIndex("name"));
            options.add(new Form.FormElementOption(oid, name));
        }
        fc.close();
        return options;
    }

    private static void clearScreens() {
        db.mDb.execSQL("DELETE FROM Screens");
        db.mDb.execSQL("DELETE FROM ScreenMenuItems");
        db.mDb.execSQL("DELETE FROM ScreenForms");
        db.mDb.execSQL("DELETE FROM ScreenComponents");
    }

    /**
     * Deletes one screen and every row that refers to it through screen_id.
     */
    public static void clearScreen(int id) {
        db.mDb.execSQL("DELETE FROM Screens WHERE id = " + id);
        db.mDb.execSQL("DELETE FROM ScreenMenuItems WHERE screen_id = " + id);
        db.mDb.execSQL("DELETE FROM ScreenForms WHERE screen_id = " + id);
        db.mDb.execSQL("DELETE FROM ScreenComponents WHERE screen_id = " + id);
    }

    /**
     * Clears the screen and fetches it again in the current language.
     */
    public static void loadScreen(Context c, DataSetNotifier notifier, boolean background, int id) {
        Log.e("DataVault", "LOADING :: Screen");
        clearScreen(id);
        ScreenReader reader = new ScreenReader(c, db, Common.APPS_URL, notifier, id, getLanguageID());
        reader.go(background);
    }

    public static Screen getScreen(int id) {
        Screen m = null;
        String queryString = "SELECT * FROM Screens WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            m = new Screen(c);
        }
        c.close();
        return m;
    }

    public static List<FormLink> getScreenForms(int id, int app_id) {
        List<FormLink> forms = new ArrayList<>();
        String s = "SELECT * FROM ScreenForms WHERE screen_id = ?";
        Cursor fc = db.mDb.rawQuery(s, new String[]{"" + id});
        while (fc.moveToNext()) {
            int fid = fc.getInt(fc.getColumnIndex("form_id"));
            String title = fc.getString(fc.getColumnIndex("title"));
            String text = fc.getString(fc.getColumnIndex("link_text"));
            forms.add(new FormLink(fid, app_id, title, text));
        }
        fc.close();
        return forms;
    }

    /**
     * Menu entries of a screen in display_order; link_type and link_value together say what each
     * entry opens.
     */
    public static List<Screen.MenuItem> getScreenMenuItems(int id) {
        List<Screen.MenuItem> items = new ArrayList<>();
        String s = "SELECT * FROM ScreenMenuItems WHERE screen_id = ? ORDER BY display_order";
        Cursor fc = db.mDb.rawQuery(s, new String[]{"" + id});
        while (fc.moveToNext()) {
            int val = fc.getInt(fc.getColumnIndex("link_value"));
            String type = fc.getString(fc.getColumnIndex("link_type"));
            String title = fc.getString(fc.getColumnIndex("title"));
            String text = fc.getString(fc.getColumnIndex("desc"));
            items.add(new Screen.MenuItem(type, val, title, text));
        }
        fc.close();
        return items;
    }


    private static void clearCoupons() {
    }

    /**
     * Starts the coupon reader against the app's JSON folder.
     */
    public static void refreshCoupons(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Coupons");
        clearCoupons();
        CouponReader reader = new CouponReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    /**
     * Returns null when no coupon has that id.
     */
    public static Coupon getCoupon(int id) {
        Coupon p = null;
        String queryString = "SELECT * FROM Coupons WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            p = new Coupon(c);
        }
        c.close();
        return p;
    }

    /**
     * Marks one coupon as redeemed by setting redeemed to 1; an unknown id changes no rows.
     */
    public static void redeemCoupon(int id) {
        String strFilter = "id=" + id;
        ContentValues args = new ContentValues();
        args.put("redeemed", 1);
        db.mDb.update("Coupons", args, strFilter, null);
    }

    /**
     * Defaults to "F" when System has no row.
     */
    public static String getWeatherType() {
        String s = "F";
        String queryString = "SELECT weatherType FROM System";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.moveToFirst()) {
            s = c.getString(0);
        }
        c.close();
        return s;
    }

    public static String getCopyright() {
        String s = "";
        String queryString = "SELECT copyright FROM System";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.moveToFirst()) {
            s = Utils.escapeEdgeHTML(c.getString(0));
        }
        c.close();
        return s;
    }

    /**
     * Drops the maps, their translations and their pins; MapPinTranslation is not cleared here.
     */
    private static void clearMaps() {
        db.mDb.execSQL("DELETE FROM Maps");
        db.mDb.execSQL("DELETE FROM MapTranslation");
        db.mDb.execSQL("DELETE FROM MapPins");
    }

    /**
     * Always clears and reloads the maps.
     */
    public static void refreshMaps(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Maps");
        clearMaps();
        MapReader reader = new MapReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    public static boolean hasMaps() {
        boolean result;
        String queryString = "SELECT * FROM Maps";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Maps in display_order, each with its translation when one exists.
     */
    public static ArrayList<Map> getMapList() {
        Cursor xlate;
        ArrayList<Map> l = new ArrayList<>();
        String queryString = "SELECT * FROM Maps ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM MapTranslation WHERE map_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            Map m = new Map(c, xlate);
            if (xlate != null) xlate.close();
            l.add(m);
        }
        c.close();
        return l;
    }

    /**
     * The translation lookup uses the id argument, the same id the base row matched.
     */
    public static Map getMap(int id) {
        Cursor xlate;
        Map m = null;
        String queryString = "SELECT * FROM Maps WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM MapTranslation WHERE map_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            m = new Map(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return m;
    }

    /**
     * Pins of one map in table order, each with its translation when one exists.
     */
    public static List<MapPin> getMapPinList(int map_id) {
        Cursor xlate;
        ArrayList<MapPin> l = new ArrayList<>();
        String queryString = "SELECT * FROM MapPins WHERE map_id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + map_id});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM MapPinTranslation WHERE pin_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            MapPin p = new MapPin(c, xlate);
            if (xlate != null) xlate.close();
            l.add(p);
        }
        c.close();
        return l;
    }

    /**
     * refreshSystem also calls this before reading the system feed.
     */
    private static void clearApps() {
        db.mDb.execSQL("DELETE FROM App");
    }

    public static void refreshApps(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Apps");
        clearApps();
        AppReader reader = new AppReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    /**
     * Apps sorted by alpha.
     */
    public static List<App> getAppsList() {
        ArrayList<App> l = new ArrayList<>();
        String queryString = "SELECT * FROM App ORDER BY alpha";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            App a = new App(c);
            l.add(a);
        }
        c.close();
        return l;
    }

    public static boolean hasApps() {
        boolean result;
        String queryString = "SELECT * FROM App";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Also clears MyGiveaways, so the user's recorded entries are lost until refreshGiveawayStatus
     * runs.
     */
    private static void clearGiveaways() {
        db.mDb.execSQL("DELETE FROM Giveaway");
        db.mDb.execSQL("DELETE FROM GiveawayCategoryMap");
        db.mDb.execSQL("DELETE FROM MyGiveaways");
    }

    public static void clearMyGiveaways() {
        db.mDb.execSQL("DELETE FROM MyGiveaways");
    }

    /**
     * Giveaways count as needing a load only while the table is empty.
     */
    public static boolean needToRefreshGiveaways() {
        return (!hasGiveaways());
    }

    public static void refreshGiveaways(Context c, DataSetNotifier notifier, boolean background) {
        Log.e("DataVault", "LOADING :: Giveaways");
        clearGiveaways();
        GiveawayReader reader = new GiveawayReader(c, db, getJSONFolder(), notifier);
        reader.go(background);
    }

    /**
     * Replaces the user's entry records: MyGiveaways is emptied first and then filled from the
     * status feed for userid.
     */
    public static void refreshGiveawayStatus(Context c, DataSetNotifier notifier, boolean background, long userid) {
        Log.e("DataVault", "LOADING :: Giveaway Status");
        db.mDb.execSQL("DELETE FROM MyGiveaways");
        GiveawayStatusReader reader = new GiveawayStatusReader(c, db, Common.APPS_URL, notifier, userid);
        reader.go(background);

    }

    /**
     * Counts only the giveaways whose flight window contains today, compared as a date('now')
     * string, which is UTC in SQLite. A category of -1 counts the giveaways without a category.
     */
    private static int getNumGiveaways(int category) {
        String queryString = "SELECT id FROM Giveaway, GiveawayCategoryMap WHERE category_id = ? AND Giveaway.id = giveaway_id AND flight_end >= date('now') AND flight_begin <= date('now')";
        if (category == -1)
            queryString = "SELECT a.id FROM Giveaway a LEFT JOIN GiveawayCategoryMap b on a.id = b.giveaway_id WHERE b.giveaway_id IS NULL AND flight_end >= date('now') AND flight_begin <= date('now')";
        // The -1 query has no placeholder, so it is given null arguments; the number of arguments
        // must match the number of ? marks.
        Cursor c = db.mDb.rawQuery(queryString, category == -1 ? null : new String[]{"" + category});
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Giveaways whose flight window contains today (SQLite date('now'), a UTC 'YYYY-MM-DD'
     * string), newest flight_begin first. -1 lists the giveaways with no category link.
     */
    public static List<Giveaway> getGiveawaysList(int category) {
        ArrayList<Giveaway> l = new ArrayList<>();
        Cursor c;
        String query;
        if (category != -1) {
            query = "SELECT * FROM Giveaway, GiveawayCategoryMap WHERE giveaway_id = Giveaway.id AND category_id = ? AND flight_end >= date('now') AND flight_begin <= date('now') ORDER BY flight_begin DESC";
            c = db.mDb.rawQuery(query, new String[]{"" + category});
        } else {
            query = "SELECT a.* FROM Giveaway a LEFT JOIN GiveawayCategoryMap b on a.id = b.giveaway_id WHERE b.giveaway_id IS NULL AND flight_end >= date('now') AND flight_begin <= date('now') ORDER BY flight_begin DESC";
            c = db.mDb.rawQuery(query, null);
        }
        while (c.moveToNext()) {
            Giveaway g = new Giveaway(c);
            l.add(g);
        }
        c.close();
        return l;
    }

    public static boolean hasGiveaways() {
        boolean result;
        String queryString = "SELECT * FROM Giveaway";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Returns null when no giveaway has that id.
     */
    public static Giveaway getGiveaway(int id) {
        Giveaway g = null;
        String queryString = "SELECT * FROM Giveaway WHERE id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToNext()) g = new Giveaway(c);
        c.close();
        return g;
    }

    /**
     * True when the user has any MyGiveaways row for the id; the winner column is not looked at.
     */
    public static boolean getGiveawayStatus(int id) {
        boolean status = false;
        String queryString = "SELECT id FROM MyGiveaways WHERE id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        int num = c.getCount();
        if (num > 0) {
            status = true;
        }
        c.close();
        return status;
    }

    /**
     * Records the user's entry for a giveaway with status as the winner value.
     */
    public static void setGiveawayStatus(int id, int status) {
        String query = "INSERT INTO MyGiveaways (id, winner) VALUES(" + id + "," + status + ")";
        db.mDb.execSQL(query);
    }

    private static void clearGiveawayCategories() {
        db.mDb.execSQL("DELETE FROM GiveawayCategories");
        db.mDb.execSQL("DELETE FROM GiveawayCategoryTranslation");
    }

    public static boolean hasGiveawayCategories() {
        boolean result;
        String queryString = "SELECT * FROM GiveawayCategories";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        if (c.getCount() > 0) {
            c.close();
            result = true;
        } else {
            c.close();
            result = false;
        }
        return result;
    }

    /**
     * Loaded once. Otherwise it inserts a placeholder category -1 named with the translated
     * "Giveaways" and display_order 100, then starts the reader.
     */
    public static void refreshGiveawayCategories(Context c, DataSetNotifier notifier, boolean background) {
        if ((hasGiveawayCategories())) {
            if (notifier != null) notifier.dataSetChanged("giveawaycat");
        } else {
            clearGiveawayCategories();
            Log.e("DataVault", "LOADING :: Giveaway Categories");
            ContentValues values = new ContentValues();
            values.put("id", -1);
            values.put("name", translateString("Giveaways"));
            values.put("display_order", 100);
            db.mDb.insert("GiveawayCategories", null, values);
            GiveawayCategoryReader reader = new GiveawayCategoryReader(c, db, getJSONFolder(), notifier);
            reader.go(background);
        }
    }

    /**
     * All categories in display_order, placeholder included, with translations.
     */
    public static List<GiveawayCategory> getGiveawayCategoryList() {
        Cursor xlate;
        ArrayList<GiveawayCategory> l = new ArrayList<>();
        String queryString = "SELECT * FROM GiveawayCategories ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM GiveawayCategoryTranslation WHERE category_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            GiveawayCategory cat = new GiveawayCategory(c, xlate);
            if (xlate != null) xlate.close();
            l.add(cat);
        }
        c.close();
        return l;
    }

    /**
     * Same list, but only categories that currently have live giveaways. For the -1 placeholder,
     * getNumGiveaways counts unlinked giveaways, so it shows only when such giveaways are live.
     */
    public static List<GiveawayCategory> getActiveGiveawayCategoryList() {
        Cursor xlate;
        ArrayList<GiveawayCategory> l = new ArrayList<>();
        String queryString = "SELECT * FROM GiveawayCategories ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            if (getNumGiveaways(id) != 0) {
                xlate = null;
                if (languageID != -1) {
                    String s = "SELECT * FROM GiveawayCategoryTranslation WHERE category_id = ? AND language_id = ?";
                    xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                    if (!xlate.moveToFirst()) {
                        xlate.close();
                        xlate = null;
                    }
                }
                GiveawayCategory cat = new GiveawayCategory(c, xlate);
                if (xlate != null) xlate.close();
                l.add(cat);
            }
        }
        c.close();
        return l;
    }

    public static GiveawayCategory getGiveawayCategory(int id) {
        Cursor xlate;
        GiveawayCategory cat = null;
        String queryString = "SELECT * FROM GiveawayCategories WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM GiveawayCategoryTranslation WHERE category_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            cat = new GiveawayCategory(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();
        return cat;
    }

    private static void clearGeofences() {
        db.mDb.execSQL("DELETE FROM Geofences");
    }

    /**
     * Builds the geofence script query from the app id and language and starts the reader; no
     * clear is done first.
     */
    public static void refreshGeofences(Context c, DataSetNotifier notifier, boolean background) {
        String script = "get_geofences.php?appID=" + Common.APPLICATION_ID + "&languageID=" + getLanguageID();
        GeofenceReader reader = new GeofenceReader(c, db, Common.APPS_URL, script, notifier);
        reader.go(background);
    }

    /**
     * Any exception while reading is printed and swallowed, so the caller gets whatever fences
     * were read before the failure, or an empty list.
     */
    public static List<Fence> getFences() {
        ArrayList<Fence> l = new ArrayList<>();
        try {
            // rowid is selected alongside the columns so Fence can read it.
            String queryString = "SELECT rowid,* FROM Geofences";
            Cursor c = db.mDb.rawQuery(queryString, null);
            while (c.moveToNext()) {
                Fence p = new Fence(c);
                l.add(p);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return l;
    }

    /**
     * Fence ids are strings here; it returns null when none matches.
     */
    public static Fence getFence(String id) {
        Fence f = null;
        String queryString = "SELECT * FROM Geofences WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) f = new Fence(c);
        c.close();
        return f;
    }

    /**
     * Opens a plain connection and decodes the response body; BitmapFactory returns null when the
     * data cannot be decoded, and connection errors surface as IOException.
     */
    private static Bitmap bitmapFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        return BitmapFactory.decodeStream(input);
    }

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored and the bytes hold the full
        // bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    /**
     * Downloads and caches the icon of every menu tab that has none yet, keyed by its icon file
     * name. Because it does network I/O it must run off the main thread, and an IOException on one
     * icon stops the rest of the loop.
     */
    public static void loadIcons() throws IOException {
        Log.e("DataVault", "LOADING :: Menu icons");
        List<SmartMenuItem> smi = getSmartMenuItems();
        for (SmartMenuItem mi : smi) {
            // Icons already cached are skipped, so repeated calls only fetch the missing ones.
            if (!hasIcon(mi.getIconFile())) {
                Bitmap b = bitmapFromUrl(mi.getIconURL());
                if (b != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("key", mi.getIconFile());
                    cv.put("icon", getBytes(b));
                    // Stores the PNG bytes under the file-name key that hasIcon and getIcon look
                    // up.
                    db.mDb.insert("Icons", null, cv);
                }
            }
        }
        Log.e("DataVault", "Icons loaded.");
    }

    /**
     * Single-tab form of loadIcons, with the same skip-if-cached rule and the same need to run off
     * the main thread.
     */
    public static void loadIcon(SmartMenuItem mi) throws IOException {
        if (!hasIcon(mi.getIconFile())) {
            Bitmap b = bitmapFromUrl(mi.getIconURL());
            if (b != null) {
                ContentValues cv = new ContentValues();
                cv.put("key", mi.getIconFile());
                cv.put("icon", getBytes(b));
                db.mDb.insert("Icons", null, cv);
            }
        }
    }

    /**
     * SQLite table names ignore case, so "icons" here is the Icons table that loadIcons fills.
     */
    public static boolean hasIcon(String s) {
        boolean result = true;
        String queryString = "SELECT key FROM icons WHERE key=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{s});
        if (!c.moveToFirst()) {
            result = false;
            c.close();
        } else c.close();
        return result;
    }

    /**
     * Decodes the cached PNG bytes into a BitmapDrawable for the context's resources; it returns
     * null when no icon is stored under that key.
     */
    public static Drawable getIcon(Context c, String icon_file) {
        String qu = "SELECT icon from icons where key=?";
        Cursor cur = db.mDb.rawQuery(qu, new String[]{icon_file});
        BitmapDrawable drawable;
        if (cur.moveToFirst()) {
            byte[] imgByte = cur.getBlob(0);
            cur.close();
            Bitmap b = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
            drawable = new BitmapDrawable(c.getResources(), b);
        } else {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            drawable = null;
        }

        return drawable;
    }

    /**
     * Callback that hands a response back as a plain Object, which the receiver has to cast.
     */
    public interface DataRequestNotifier {
        void dataRequestResponse(Object o);
    }

    /**
     * Runs a Runnable on the AsyncTask worker thread and then reports its name to the notifier on
     * the main thread; refreshPublications uses it for the publication parser.
     */
    private static class LoadTask extends AsyncTask<Void, Integer, Boolean> {
        private Runnable runnable;
        private String name;
        private DataSetNotifier notifier;

        LoadTask(String name, Runnable r, DataSetNotifier notifier) {
            this.name = name;
            this.runnable = r;
            this.notifier = notifier;
        }

        /**
         * The result is always TRUE, and onPostExecute does not look at it.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            runnable.run();
            return Boolean.TRUE;
        }

        /**
         * Runs on the main thread once the runnable returns, so the notifier can update views
         * directly.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (notifier != null) {
                notifier.dataSetChanged(name);
            }
        }

    }

}
