/*
 * Keeps one shared SQLite connection for the app and reads localized blog and form text from it.
 * getSingleton builds the instance once from the application context, and the constructor opens
 * the writable database through the inner helper. The helper builds the tables on first run and
 * drops and rebuilds them all whenever the schema version changes. translateBlog and translateForm
 * each take the language name saved in the default shared preferences, map it to a Language row id
 * and look for a translation row with that id. If none is found they fall back to the base Blogs
 * or Forms row, returning the text in a map with fixed keys. reset and the upgrade path share the
 * same drop-then-create pair of helper methods.
 */
package com.lorsalix.android.queeryme.data.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so getSingleton is the only way to get an instance and every caller
 * shares the same helper and connection.
 */
public class Database {
	/**
	 * Used as the log tag when the helper logs a schema upgrade.
	 */
	private static final String TAG = "Database";
	/**
	 * Filled lazily by getSingleton and never set back to null, so a later getSingleton call
	 * returns this same instance even after close() has been called on it.
	 */
	private static Database mDatabase = null;
	/**
	 * Public, and reset reaches its private drop and create methods; Java lets an outer class use
	 * the private members of its inner class.
	 */
	public DatabaseHelper helper = null;
	/**
	 * Opened once in the constructor and shared by both translate methods and reset; nothing
	 * reopens it after close().
	 */
	public SQLiteDatabase mDb = null;
	/**
	 * Overwritten at the start of each translate call and read only inside that call, so it holds
	 * no state between calls.
	 */
	private SharedPreferences pref;

	/**
	 * getWritableDatabase runs onCreate or onUpgrade on the caller's thread when the file is new
	 * or its version differs, so the first getSingleton call may do all the schema work.
	 */
	private Database(Context context) {
		helper = new DatabaseHelper(context);
		mDb = helper.getWritableDatabase();
	}

	/**
	 * Closes the shared connection for every holder of the singleton; later queries through mDb on
	 * this instance will fail.
	 */
	public void close() {
		mDb.close();
	}

	// Delete all tables and recreate them all.
	public void reset() {
		helper.deleteAllTables(mDb);
		helper.createAllTables(mDb);
	}

	/**
	 * synchronized so two threads cannot both see null and build two instances. The application
	 * context is kept, not the caller's, so the static field does not hold an Activity alive; the
	 * context argument is ignored once the instance exists.
	 */
	public static synchronized Database getSingleton(Context context) {
		if (mDatabase == null) {
			mDatabase = new Database(context.getApplicationContext());
		}
		return (mDatabase);
	}

	/**
	 * Returns the keys title, summary, body, imageCaption, imageSource and sourceURL, taken from a
	 * translation row when one exists for the saved language, else from the Blogs row. If neither
	 * row exists the map is empty, so get() on it returns null.
	 */
	public Map<String, String> translateBlog(Context context, int blogID) {

		Map<String, String> resultList = new HashMap<String, String>();
		// Set only once a translation row has been copied into the map; it decides whether the
		// Blogs fallback runs.
		Boolean success = false;


			// Read the user's language chosen in Settings
			pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Empty when the user has never chosen a language; the Language lookup then matches
			// only a row whose language is the empty string, and usually the code falls through to
			// the untranslated blog.
			String language = pref.getString("userlanguage", "");


			// Only the first matching row is used, so duplicate language names resolve to
			// whichever row the query returns first.
			Cursor c = mDb.query("Language",
					new String[] {"_id"},
					"language=?", new String[] {language}, null, null, null);
			try {
				// With no Language row the translation lookup is skipped and success stays false.
				if(c.moveToFirst())
				{
					// Read as text and joined into the selection string, so blogID 42 and language
					// id 3 give "blogID=42 AND languageID=3".
					String languageID = c.getString(0);
					// Check if a blog translation for this language exists.
					Cursor c2 = mDb.query("BlogTranslation",
							new String[] {"title", "summary", "body", "imageCaption", "imageSource", "sourceURL"},
							"blogID=" + blogID + " AND languageID=" + languageID, null, null, null, null);
					try {
						// BlogTranslation has no key, so several rows can match; only the first is
						// used.
						if(c2.moveToFirst())
						{
							// These key names are the ones the fallback also fills, so callers
							// read the same keys whichever table the text came from.
							resultList.put("title", c2.getString(0));
							resultList.put("summary", c2.getString(1));
							resultList.put("body", c2.getString(2));
							resultList.put("imageCaption", c2.getString(3));
							resultList.put("imageSource", c2.getString(4));
							resultList.put("sourceURL", c2.getString(5));
							success = true;
						}
					}
					finally {
						// Inner cursor is closed in its own finally so it is released before the
						// outer Language cursor, even if a getString throws.
						c2.close();
					}
				}
			}
			finally {
				c.close();
			}

		// Fallback path; the Blogs column names differ (synopsis, image_caption, image_source,
		// source_url) and are mapped onto the same keys as the translation path.
		if(!success) {
			// No translation was found; fall back to the untranslated blog.
			Cursor c2 = mDb.query("Blogs",
					new String[] {"title", "synopsis", "body", "image_caption", "image_source", "source_url"},
								  "id=?", new String[] {"" + blogID}, null, null, null);
			try {
				// An unknown blogID leaves the map empty rather than throwing.
				if(c2.moveToFirst())
				{
					resultList.put("title", c2.getString(0));
					resultList.put("summary", c2.getString(1));
					resultList.put("body", c2.getString(2));
					resultList.put("imageCaption", c2.getString(3));
					resultList.put("imageSource", c2.getString(4));
					resultList.put("sourceURL", c2.getString(5));
				}
			}
			finally {
				c2.close();
			}
		}

		// One map per call; callers can change it without affecting the database.
		return(resultList);
	}

	/**
	 * Same lookup-then-fallback flow as translateBlog, but returns only the keys title and
	 * instructions. If there is neither a translation nor a Forms row, the map is empty.
	 */
	public Map<String, String> translateForm(Context context, int formID) {

		Map<String, String> resultList = new HashMap<String, String>();
		Boolean success = false;

			// Read the user's language chosen in Settings
			pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Same preference key and empty-string default as translateBlog, so both methods
			// follow one language setting.
			String language = pref.getString("userlanguage", "");


			Cursor c = mDb.query("Language",
					new String[] {"_id"},
					"language=?", new String[] {language}, null, null, null);
			try {
				if(c.moveToFirst())
				{
					// Joined into the selection like the blog case; formID 7 and language id 2
					// give "formID=7 AND languageID=2".
					String languageID = c.getString(0);
					// Check if a form translation for this language exists.
					Cursor c2 = mDb.query("FormTranslation",
							new String[] {"title", "instructions"},
							"formID=" + formID + " AND languageID=" + languageID, null, null, null, null);
					try {
						// Only the first FormTranslation row is used if duplicates exist.
						if(c2.moveToFirst())
						{
							resultList.put("title", c2.getString(0));
							resultList.put("instructions", c2.getString(1));
							success = true;
						}
					}
					finally {
						c2.close();
					}
				}
			}
			finally {
				c.close();
			}
		// Here the id is joined into the selection ("id=7") instead of bound as an argument as in
		// the Blogs fallback; both match the same integer row.
		if(!success) {
			// No form translation was found; fall back to the untranslated form.
			Cursor c2 = mDb.query("Forms",
					new String[] {"title", "instructions"},
					"id="+formID, null, null, null, null);
			try {
				// An unknown formID returns an empty map.
				if(c2.moveToFirst())
				{
					resultList.put("title", c2.getString(0));
					resultList.put("instructions", c2.getString(1));
				}
			}
			finally {
				c2.close();
			}
		}

		return(resultList);
	}

	/**
	 * A non-static inner class, so each helper needs an outer Database instance; it is made only
	 * in the Database constructor.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Changing this value makes SQLiteOpenHelper call onUpgrade on existing installs, which
		 * wipes and rebuilds every table; any schema change in createAllTables needs a new value
		 * to reach installed copies.
		 */
		static final int DB_VERSION = 150;
		/**
		 * File name in the app's database directory; changing it starts a new, empty database
		 * rather than migrating the old one.
		 */
		public static final String DB_NAME = "queeryme.db";

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Called by SQLiteOpenHelper only when the database file has no schema version yet.
			createAllTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The old and new versions are ignored: any upgrade discards all stored rows and
			// starts from the current schema.
			Log.i(TAG, "Upgrading this database.");
			deleteAllTables(db);
			createAllTables(db);
		}

		/**
		 * Drops every user table found in sqlite_master, so tables created elsewhere are dropped
		 * too. Names are collected first and dropped afterwards, so the cursor is not read while
		 * the schema is changing.
		 */
		private void deleteAllTables(SQLiteDatabase db) {
			List<String> tables = new ArrayList<String>();
			Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Column 1 of sqlite_master is the object name.
				String tableName = cursor.getString(1);
				// android_metadata is Android's locale table and sqlite_sequence belongs to SQLite
				// itself; both are left in place.
				if (!tableName.equals("android_metadata") &&
					!tableName.equals("sqlite_sequence")) {
					tables.add(tableName);
				}
				cursor.moveToNext();
			}
			cursor.close();
			// SQLite drops a table's indexes with it, so the CREATE INDEX statements in
			// createAllTables do not collide on rebuild.
			for (String tableName : tables) {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
		}

		/**
		 * Plain CREATE TABLE and CREATE INDEX with no IF NOT EXISTS, so this must run on a
		 * database with none of these tables, as after onCreate's fresh file or deleteAllTables;
		 * otherwise the first statement throws.
		 */
		private void createAllTables(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE System ( cityID INTEGER, gen_timestamp INTEGER, cityName TEXT, languageID INTEGER, ads TEXT, ads_stories TEXT, dfpNetworkCode TEXT, dfpPublisherCode TEXT, ad_allocation INTEGER, ad_frequency INTEGER, weatherType TEXT, copyright TEXT, ticketingURL TEXT, last_notify_time INTEGER);");
			db.execSQL("CREATE TABLE SystemNotifications ( " +
					"id INTEGER, " +
					"device_type TEXT, " +
					"type TEXT, " +
					"timestamp INTEGER, " +
					"title TEXT, " +
					"text TEXT, " +
					"button1 TEXT, " +
					"button1_link TEXT, " +
					"button2 TEXT, " +
					"button2_link TEXT, " +
					"button3 TEXT, " +
					"button3_link TEXT, " +
					"button_cancel TEXT" +
					");");
			db.execSQL("CREATE TABLE SystemNotificationsShown ( notify_id INTEGER PRIMARY KEY);");
			// The composite key means one row per category and code pair; inserting the same pair
			// twice fails.
			db.execSQL("CREATE TABLE Loaded ( category TEXT, code TEXT, loaded_at INTEGER, PRIMARY KEY(category, code));");
			db.execSQL("CREATE TABLE Icons ( key STRING, icon BLOB);");
			// Its _id is the value that the translate methods read and match against the
			// languageID or language_id columns of the translation tables.
			db.execSQL("CREATE TABLE Language ( _id INTEGER PRIMARY KEY, language TEXT);");
			db.execSQL("CREATE TABLE LanguageTranslation ( languageID INTEGER, english TEXT, other TEXT);");
			db.execSQL("CREATE TABLE Application ( aboutPublisher TEXT);");
			db.execSQL("CREATE TABLE ApplicationTranslation ( languageID INTEGER, aboutPublisher TEXT);");
			db.execSQL("CREATE TABLE TabBarTab ( _id INTEGER PRIMARY KEY, displayOrder INTEGER, icon TEXT, icon_file TEXT, name TEXT, summary TEXT, type TEXT, hub_id INTEGER, var1 TEXT, var2 TEXT, var3 TEXT,var4 TEXT,var5 TEXT,synopsis_display TEXT,synopsis_custom_field INTEGER);");
			db.execSQL("CREATE TABLE TabBarTabTranslation ( tabID INTEGER, languageID INTEGER, name TEXT, summary TEXT);");
			db.execSQL("CREATE TABLE TabBarSubTab ( displayOrder INTEGER, name TEXT, var1 TEXT, subTabID INTEGER, tabID INTEGER);");
			db.execSQL("CREATE TABLE TabBarSubTabTranslation ( displayOrder INTEGER, languageID INTEGER, name TEXT, tabID INTEGER);");
			db.execSQL("CREATE TABLE App ( id INTEGER PRIMARY KEY, android_id TEXT, title TEXT, type TEXT, alpha TEXT);");
			db.execSQL("CREATE TABLE Channels ( id INTEGER PRIMARY KEY, name TEXT, display_order INTEGER);");
			db.execSQL("CREATE TABLE ChannelTranslation ( channel_id INTEGER, language_id INTEGER, name TEXT);");
			db.execSQL("CREATE TABLE News ( id INTEGER PRIMARY KEY, title TEXT,synopsis TEXT, author TEXT, source_url TEXT, credential TEXT, footer TEXT, link TEXT, timestamp INTEGER, body TEXT, hero INTEGER, image TEXT, image_caption TEXT, image_source TEXT);");
			// Indexes on timestamp columns here and below back ordering by time; they are dropped
			// along with their tables by deleteAllTables.
			db.execSQL("CREATE INDEX article_sort ON News(timestamp);");
			db.execSQL("CREATE TABLE NewsComments ( id INTEGER PRIMARY KEY, news_id INTEGER, date TEXT, author TEXT, user_id TEXT, body TEXT);");
			db.execSQL("CREATE TABLE NewsChannels ( news_id INTEGER, channel_id INTEGER, PRIMARY KEY(news_id, channel_id));");
			db.execSQL("CREATE TABLE Bloggers ( id INTEGER PRIMARY KEY, bio TEXT, name TEXT);");
			db.execSQL("CREATE TABLE BloggerTranslation ( blogger_id INTEGER, language_id INTEGER, bio TEXT, name TEXT);");
			// translateBlog's fallback reads title, synopsis, body, image_caption, image_source
			// and source_url from this table by id.
			db.execSQL("CREATE TABLE Blogs ( id INTEGER PRIMARY KEY, title TEXT,blogger_id INTEGER, author TEXT, credential TEXT, link TEXT, synopsis TEXT, source_url TEXT, timestamp INTEGER, body TEXT, image TEXT, image_caption TEXT, image_source TEXT);");
			db.execSQL("CREATE INDEX blog_sort ON Blogs(timestamp);");
			// No primary key, so nothing stops two rows for the same blog and language;
			// translateBlog takes the first.
			db.execSQL("CREATE TABLE BlogTranslation ( blogID INTEGER, languageID INTEGER, title TEXT, summary TEXT, body TEXT, imageCaption TEXT, imageSource TEXT, sourceURL TEXT);");
			db.execSQL("CREATE TABLE BlogComments ( id INTEGER PRIMARY KEY, blog_id INTEGER, date TEXT, author TEXT, user_id TEXT, body TEXT);");
			db.execSQL("CREATE TABLE PhotoAlbums ( id INTEGER PRIMARY KEY, num_photos INTEGER, title TEXT,synopsis TEXT, author TEXT, source_url TEXT, credential TEXT, footer TEXT, link TEXT, timestamp INTEGER, image TEXT, image_caption TEXT, image_source TEXT);");
			db.execSQL("CREATE INDEX photoalbum_sort ON PhotoAlbums(timestamp);");
			db.execSQL("CREATE TABLE YouShootAlbums ( id INTEGER PRIMARY KEY, name TEXT, display_order INTEGER, summary TEXT,count INTEGER);");
			db.execSQL("CREATE TABLE YouShootAlbumTranslation ( album_id INTEGER, language_id INTEGER, name TEXT, summary TEXT);");
			db.execSQL("CREATE TABLE MyPhotos ( id INTEGER PRIMARY KEY, caption TEXT, status TEXT, type TEXT,category_id INTEGER);");
			db.execSQL("CREATE TABLE Listings ( _id INTEGER PRIMARY KEY, address1 TEXT, address2 TEXT, alpha TEXT, body TEXT, city INTEGER, email TEXT, latitude TEXT, longitude TEXT, name TEXT, phone TEXT,fragment_photo TEXT,region TEXT,summary TEXT,url TEXT,zip TEXT );");
			db.execSQL("CREATE TABLE ListingTranslation ( listingID INTEGER, languageID INTEGER, summary TEXT, body TEXT);");
			// Several entity tables, here and in Movies and Businesses, carry a temporary column;
			// nothing in this class reads it.
			db.execSQL("CREATE TABLE Events ( id INTEGER PRIMARY KEY, type TEXT, src TEXT, publisher_id INTEGER, publisher_name TEXT, hub_id INTEGER, app_id INTEGER, app_link INTEGER, listing_id INTEGER, movie_id INTEGER, photo TEXT, title TEXT, synopsis TEXT, description TEXT, business_id INTEGER, business_name TEXT, location TEXT, where_at TEXT,latitude REAL, longitude REAL, repeat TEXT, map_id INTEGER, map_pin_id INTEGER, ticket_url TEXT, showclix_id TEXT, facebook_id TEXT, event_url TEXT, begin_timestamp INTEGER, begin_readable TEXT, end_timestamp INTEGER, all_day_event INTEGER, geo_fence_meters REAL, geo_fence_notify_users INTEGER, geo_fence_hello TEXT, geo_fence_goodbye TEXT, temporary INT);");
			db.execSQL("CREATE INDEX event_sort ON Events(begin_timestamp);");
			// Holds only the two ids, so it records which languages an event has, with no
			// translated text.
			db.execSQL("CREATE TABLE EventTranslation ( eventID INTEGER, languageID INTEGER);");
			db.execSQL("CREATE TABLE EventsCategories ( event_id INTEGER, category_id INTEGER, PRIMARY KEY(event_id, category_id));");
			db.execSQL("CREATE TABLE EventForms ( event_id INTEGER, form_id INTEGER, title TEXT, link_text TEXT);");
			db.execSQL("CREATE TABLE EventTracks ( event_id INTEGER, track_id INTEGER, name TEXT, PRIMARY KEY(track_id, event_id));");
			db.execSQL("CREATE TABLE EventPresenters ( event_id INTEGER, presenter_id INTEGER, first_name TEXT, last_name TEXT, has_photo TEXT, PRIMARY KEY(presenter_id, event_id));");
			db.execSQL("CREATE TABLE EventFiles ( event_id INTEGER, file_id INTEGER, name TEXT, PRIMARY KEY(file_id, event_id));");
			db.execSQL("CREATE TABLE ConferencePresenters ( id INTEGER PRIMARY KEY, affiliation TEXT, firstname TEXT, lastname TEXT, bio TEXT, fragment_photo TEXT, title TEXT );");
			db.execSQL("CREATE INDEX conferencepresenters_sort_lastname ON ConferencePresenters(lastname);");
			db.execSQL("CREATE TABLE ConferencePresenterEvents ( presenter_id INTEGER, event_id INTEGER, title TEXT, begin_timestamp INTEGER, end_timestamp INTEGER, PRIMARY KEY(presenter_id, event_id));");
			db.execSQL("CREATE TABLE ConferenceTracks ( id INTEGER PRIMARY KEY, displayOrder INTEGER, name TEXT );");
			db.execSQL("CREATE INDEX conferencetracks_sort_displayOrder ON ConferenceTracks(displayOrder);");
			db.execSQL("CREATE TABLE ConferenceTrackTranslation ( trackID INTEGER, languageID INTEGER, name TEXT );");
			db.execSQL("CREATE TABLE SponsorCategories ( id INTEGER PRIMARY KEY, display_order INTEGER, name TEXT );");
			db.execSQL("CREATE TABLE SponsorCategoryTranslation ( category_id INTEGER, language_id INTEGER, name TEXT);");
			db.execSQL("CREATE TABLE Sponsors ( id INTEGER PRIMARY KEY, alpha TEXT, name TEXT, photo TEXT, summary TEXT, url TEXT );");
			db.execSQL("CREATE TABLE SponsorTranslation ( sponsor_id INTEGER, language_id INTEGER, summary TEXT, name TEXT);");
			db.execSQL("CREATE TABLE SponsorCategoryMap ( sponsor_id INTEGER, category_id INTEGER, PRIMARY KEY(sponsor_id, category_id));");
			db.execSQL("CREATE TABLE Hotels ( id INTEGER PRIMARY KEY, business_id INTEGER, display_order INTEGER, booking_url TEXT, description TEXT, logo TEXT, name TEXT, address1 TEXT, address2 TEXT, city TEXT, region TEXT, zip TEXT, phone TEXT, email TEXT, latitude REAL, longitude REAL, photo TEXT);");
			db.execSQL("CREATE TABLE HotelTranslation ( hotel_id INTEGER, language_id INTEGER, description TEXT);");
			db.execSQL("CREATE INDEX hotels_sort_displayOrder ON Hotels(display_order);");
			db.execSQL("CREATE TABLE Movies ( id INTEGER PRIMARY KEY, body TEXT, categoryID INTEGER, country TEXT, director TEXT, minutes INTEGER, title TEXT, alpha TEXT, trailerURL TEXT, fragment_photo TEXT,temporary INT, year TEXT );");
			db.execSQL("CREATE TABLE MovieCategories ( id INTEGER PRIMARY KEY, name TEXT, loaded INTEGER);");
			db.execSQL("CREATE TABLE MovieCategoryMap ( movie_id INTEGER, category_id INTEGER, PRIMARY KEY(movie_id, category_id));");
			db.execSQL("CREATE TABLE MovieCategoryTranslation ( category_id INTEGER, language_id INTEGER, name TEXT);");
			db.execSQL("CREATE TABLE MovieForms ( movie_id INTEGER, form_id INTEGER, title TEXT, link_text TEXT, PRIMARY KEY(movie_id, form_id));");
			db.execSQL("CREATE TABLE MovieScreenings ( movie_id INTEGER, event_id INTEGER, location TEXT, timestamp INTEGER, PRIMARY KEY(movie_id, event_id));");
			db.execSQL("CREATE TABLE Screens ( id INTEGER PRIMARY KEY, body TEXT, background_color TEXT, title_color TEXT, body_color TEXT, content_background_color TEXT, content_title_color TEXT, content_body_color TEXT, gotPhoto TEXT, photoHeight INTEGER, photoWidth INTEGER, portrait_bg_change_date TEXT, landscape_bg_change_date TEXT, summary TEXT, title TEXT, type TEXT, url TEXT, form_type TEXT, format INTEGER, loaded_at INTEGER);");
			db.execSQL("CREATE TABLE ScreenMenuItems ( screen_id INTEGER, link_type STRING, link_value INTEGER, title STRING, desc STRING, display_order INTEGER);");
			db.execSQL("CREATE TABLE ScreenForms ( screen_id INTEGER, form_id INTEGER, title TEXT, link_text TEXT);");
			db.execSQL("CREATE TABLE ScreenComponents ( id INTEGER PRIMARY KEY," +
					"screen_id INTEGER," +
					"type TEXT," +
					"display_order INTEGER," +
					"title TEXT," +
					"body TEXT," +
					"action_type TEXT," +
					"action_var TEXT," +
					"land_x INTEGER," +
					"land_y INTEGER," +
					"land_width INTEGER," +
					"land_height INTEGER," +
					"land_popup_x INTEGER," +
					"land_popup_y INTEGER," +
					"port_x INTEGER," +
					"port_y INTEGER," +
					"port_width INTEGER," +
					"port_height INTEGER," +
					"port_popup_x INTEGER," +
					"port_popup_y INTEGER" +
					");");
			db.execSQL("CREATE TABLE ScreenComponentTranslations ( component_id INTEGER, language_id INTEGER, title TEXT, body TEXT);");
			db.execSQL("CREATE TABLE Giveaway ( id INTEGER PRIMARY KEY, city_id TEXT, flight_begin TEXT, flight_end TEXT, image_url TEXT, link TEXT, local_offer TEXT, name TEXT, offer TEXT, product_id INTEGER, synopsis TEXT);");
			db.execSQL("CREATE TABLE GiveawayCategories ( id INTEGER PRIMARY KEY, name TEXT, display_order INTEGER);");
			db.execSQL("CREATE TABLE GiveawayCategoryTranslation ( category_id INTEGER, language_id INTEGER, name TEXT);");
			db.execSQL("CREATE TABLE GiveawayCategoryMap ( giveaway_id INTEGER, category_id INTEGER);");
			db.execSQL("CREATE TABLE MyGiveaways ( id INTEGER PRIMARY KEY, winner INTEGER);");
			db.execSQL("CREATE TABLE Cities ( id INTEGER PRIMARY KEY, name TEXT, country_region TEXT, latitude REAL, longitude REAL,map_zoom REAL);");
			db.execSQL("CREATE TABLE BusinessCategory ( id INTEGER PRIMARY KEY, name TEXT, icon TEXT, displayOrder INTEGER);");
			db.execSQL("CREATE TABLE BusinessCategoryTranslations ( category_id INTEGER, language_id INTEGER, name TEXT);");
			db.execSQL("CREATE TABLE BusinessCategoryCities ( category_id INTEGER, city_id INTEGER, PRIMARY KEY(category_id, city_id));");
			db.execSQL("CREATE TABLE Businesses ( id INTEGER PRIMARY KEY, name TEXT, featured TEXT, summary TEXT, alpha TEXT, address1 TEXT, address2 TEXT, city TEXT, region TEXT, zip TEXT, phone TEXT, email TEXT, url TEXT, description TEXT, latitude REAL, longitude REAL, photo TEXT, temporary INT);");
			db.execSQL("CREATE TABLE BusinessTranslations ( biz_id INTEGER, language_id INTEGER, summary TEXT, description TEXT);");
			db.execSQL("CREATE TABLE BusinessCategoryMap ( business_id INTEGER, category_id INTEGER, PRIMARY KEY(business_id, category_id));");
			db.execSQL("CREATE TABLE BusinessLocationMap ( business_id INTEGER, location_id INTEGER, PRIMARY KEY(business_id, location_id));");
                        db.execSQL("CREATE TABLE BusinessCustomFields ( id INTEGER PRIMARY KEY, name TEXT);");
                        db.execSQL("CREATE TABLE BusinessFieldTranslations ( field_id INTEGER, language_id INTEGER, name TEXT);");
                        db.execSQL("CREATE TABLE BusinessCustomFieldMatrix ( business_id INTEGER, field_id INTEGER, value TEXT);");
			// translateForm's fallback reads title and instructions from this table by id.
			db.execSQL("CREATE TABLE Forms ( id INTEGER PRIMARY KEY, app_id INTEGER, instructions TEXT, confirmation TEXT, social_media_text TEXT, link_to_text TEXT, login TEXT, title TEXT, type TEXT);");
			// Keyless like BlogTranslation; translateForm reads the first row for a formID and
			// languageID pair.
			db.execSQL("CREATE TABLE FormTranslation ( formID INTEGER, languageID INTEGER, title TEXT, instructions TEXT);");
			db.execSQL("CREATE TABLE FormElements ( id INTEGER PRIMARY KEY, form_id INTEGER, display_order INTEGER, name TEXT, instructions TEXT, type TEXT);");
			db.execSQL("CREATE TABLE FormElementOptions ( id INTEGER PRIMARY KEY, element_id INTEGER, name TEXT);");
			db.execSQL("CREATE TABLE Coupons ( id INTEGER PRIMARY KEY, name TEXT, require_login INTEGER, redemption_code TEXT, redeemed INT);");
			db.execSQL("CREATE TABLE Publications ( id INTEGER PRIMARY KEY, title_id INTEGER, live TEXT, title TEXT, pages INTEGER, filesize INTEGER, filesize_lores INTEGER, date TEXT, lastupdate TEXT, datesort TEXT);");
			db.execSQL("CREATE TABLE Pages ( id INTEGER PRIMARY KEY, pub_id INTEGER, display_order INTEGER, title TEXT, category TEXT, summary TEXT, landscape_image BLOB, landscape_thumbnail BLOB, portrait_image BLOB, portrait_thumbnail BLOB);");
			db.execSQL("CREATE TABLE PageComponents ( id INTEGER PRIMARY KEY, page_id INTEGER, type TEXT, orientation TEXT, action_type TEXT, action_var TEXT, x INTEGER, y INTEGER, width INTEGER, height INTEGER, scroll_height INTEGER, graphic_type TEXT, image BLOB, tap_image BLOB, pop_image BLOB, pop_image_type TEXT, pop_x INTEGER, pop_y INTEGER, pop_url TEXT);");
			db.execSQL("CREATE TABLE Maps ( id INTEGER PRIMARY KEY, title TEXT, display_order INTEGER, thumbnail_type TEXT, thumbnail BLOB);");
			db.execSQL("CREATE TABLE MapTranslation ( map_id INTEGER, language_id INTEGER, title TEXT);");
			db.execSQL("CREATE TABLE MapPins ( id INTEGER PRIMARY KEY, map_id INTEGER, x INTEGER, y INTEGER, color TEXT, title TEXT, text TEXT);");
			db.execSQL("CREATE TABLE MapPinTranslation ( pin_id INTEGER, language_id INTEGER, title TEXT, text TEXT);");
			// The only table here keyed by a TEXT id instead of an INTEGER one, so its ids need
			// not be numbers.
			db.execSQL("CREATE TABLE Geofences ( id TEXT PRIMARY KEY, name TEXT, begin INTEGER, end INTEGER, meters REAL, lat REAL, lon REAL, hello TEXT, goodbye TEXT, action TEXT, url TEXT);");
		}
	}
}
