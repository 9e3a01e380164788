/*
 * Hosts a navigation drawer whose entries are built at runtime from menu records served by
 * DataVault, and swaps a fragment into the content frame when an entry is picked. onCreate wires
 * the drawer header, stores version strings in the default preferences, gets the manager
 * singletons, builds the drawer, adds a home screen fragment on first creation, schedules an
 * hourly alarm broadcast, starts loading an interstitial ad and subscribes to a messaging topic.
 * updateNavigationDrawer fills both the visible Menu and the mainMenu list of DrawerItem objects.
 * Click listeners and launchByID route to selectItem, which maps a record's type string to a
 * fragment and its argument Bundle. Static fields hold a one-slot fragment result and a counter
 * shared across the process.
 */
package com.lorsalix.android.queeryme.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.data.SmartMenuSubItem;
import com.lorsalix.android.queeryme.data.SystemNotification;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.drawer.DrawerItem;
import com.lorsalix.android.queeryme.fragments.apps.AppsListFragment;
import com.lorsalix.android.queeryme.fragments.blogs.BlogListFragment;
import com.lorsalix.android.queeryme.fragments.businesses.BusinessListFragment;
import com.lorsalix.android.queeryme.fragments.conference.ConferenceTrackListFragment;
import com.lorsalix.android.queeryme.fragments.conference.PresenterListFragment;
import com.lorsalix.android.queeryme.fragments.coupons.CouponFragment;
import com.lorsalix.android.queeryme.fragments.events.EventListFragment;
import com.lorsalix.android.queeryme.fragments.forms.FormFragment;
import com.lorsalix.android.queeryme.fragments.giveaways.GiveawayListFragment;
import com.lorsalix.android.queeryme.fragments.hotels.HotelListFragment;
import com.lorsalix.android.queeryme.fragments.maps.MapListFragment;
import com.lorsalix.android.queeryme.fragments.movies.MovieListFragment;
import com.lorsalix.android.queeryme.fragments.news.NewsFragment;
import com.lorsalix.android.queeryme.fragments.photos.PhotoAlbumListFragment;
import com.lorsalix.android.queeryme.fragments.publications.PublicationListFragment;
import com.lorsalix.android.queeryme.fragments.publications.PublicationManager;
import com.lorsalix.android.queeryme.fragments.screens.HomeScreenFragment;
import com.lorsalix.android.queeryme.fragments.screens.ScreenFragment;
import com.lorsalix.android.queeryme.fragments.sponsors.SponsorListFragment;
import com.lorsalix.android.queeryme.fragments.weather.WeatherFragment;
import com.lorsalix.android.queeryme.fragments.youshoot.YouShootListFragment;
import com.lorsalix.android.queeryme.geofence.GeofenceManager;
import com.lorsalix.android.queeryme.permissions.PermissionsManager;
import com.lorsalix.android.queeryme.services.PrideAlarmReceiver;
import com.lorsalix.android.queeryme.settings.SettingsActivity;
import com.lorsalix.android.queeryme.ui.MessageDialog;
import com.lorsalix.android.queeryme.user.CityManager;
import com.lorsalix.android.queeryme.user.UserManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("ResourceType")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
	private static final String TAG = "MainActivity";

	protected Activity main = this;
	/**
	 * Shown as soon as it loads; set to null if loading fails.
	 */
	private InterstitialAd interstitial;
	/**
	 * Obtained from the application context, so it is not bound to this activity's lifetime.
	 */
	protected Database mDb;
	public DrawerLayout drawer;
	/**
	 * The NavigationView's Menu, cached in onCreate; updateNavigationDrawer does nothing while it
	 * is null.
	 */
	private Menu menu;
	private NavigationView navView;
	/**
	 * Flat list of DrawerItem objects built alongside the Menu. Sub entries point to their parent,
	 * and selectItem and launchByID search this list in insertion order.
	 */
	private List<DrawerItem> mainMenu;
	private TextView drawerCity, drawerName;
	private CircleImageView drawerIcon;
	private PublicationManager pubManager;

	private GeofenceManager geoManager;
	/**
	 * Compared by identity in onNavigationItemSelected; both are replaced on every drawer rebuild.
	 */
	private MenuItem settingsMenuItem, feedbackMenuItem;
	private PendingIntent mGeofencePendingIntent = null;
	private UserManager userManager;
	private CityManager cityManager;
	/**
	 * Static and overwritten by each setAlarm call, so they refer to the alarm set by the most
	 * recent call.
	 */
	public static PendingIntent alarmIntent;
	public static AlarmManager alarmMgr;

	/**
	 * A single result slot shared by the whole process; a later setFragmentResult overwrites the
	 * previous one.
	 */
	private static String fragmentResultTarget;
	private static String fragmentResultString;
	private static int uuid=0;

	/**
	 * Post-increment, so the first call returns 0 and the next returns 1. The counter is an int
	 * and wraps to negative after Integer.MAX_VALUE.
	 */
	public static int getUUID() {
		return uuid++;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Publishes the package name in a static field of Common.
		Common.PACKAGE_NAME=getApplicationContext().getPackageName();
		mDb = Database.getSingleton(getApplicationContext());

		// Must exist before updateNavigationDrawer runs, since that method clears and fills it.
		mainMenu = new ArrayList<DrawerItem>();

		// Retrieve the DrawerLayout interface for the navigation drawer
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		navView = (NavigationView) findViewById(R.id.nav_view);
		// Header view at index 0; its clicks go to onClick, which opens the settings screen.
		View header = navView.getHeaderView(0);
		header.setOnClickListener(this);
		drawerName = (TextView) header.findViewById(R.id.avatarName);
		drawerCity = (TextView) header.findViewById(R.id.cityName);
		drawerIcon = (CircleImageView) header.findViewById(R.id.avatarImage);
		navView.setNavigationItemSelectedListener(this);

		// Save version strings in preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("version", Common.LIBRARY_VERSION);
		// Stored as the release string, then ", SDK ", then the API level, for example "9, SDK
		// 28".
		editor.putString("os_version", Build.VERSION.RELEASE+ ", SDK " +Build.VERSION.SDK_INT);
		editor.putString("copyright", DataVault.getCopyright());

		// apply writes the preferences asynchronously and does not wait for the disk.
		editor.apply();
		userManager = UserManager.getSingleton(this);
		geoManager = GeofenceManager.getSingleton(this);
		cityManager = CityManager.getSingleton(this);
		pubManager = PublicationManager.getSingleton(this);

		// Must be assigned before updateNavigationDrawer, which returns without building anything
		// when menu is null.
		menu = navView.getMenu();
		// Update menu items in navigation drawer programmatically
		updateNavigationDrawer();

		final ActionBar ab = getActionBar();
		// Home-button setup is skipped when no framework action bar is present.
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}

		// Only on first creation. On re-creation the FragmentManager restores the previous
		// fragments, and adding here again would put a second home fragment in the frame.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			HomeScreenFragment fragment = new HomeScreenFragment();
			fm.beginTransaction().add(R.id.content_frame, fragment).commit();

			// Launch the first element from our drawer
			if (mainMenu != null && mainMenu.size() > 0)
				selectItem(mainMenu.get(0));
		}

		// Runs on every onCreate. The PendingIntent matches each time, so AlarmManager replaces
		// the existing alarm instead of adding another.
		setAlarm();

		// Create the interstitial and set the adUnitId from the data vault
		interstitial = new InterstitialAd(MainActivity.this);
		interstitial.setAdUnitId(DataVault.getAdCode());

		// The listener must be attached before requestNewInterstitial so that the load callbacks
		// reach it.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Show interstitial only when it is ready
				interstitial.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// After a failed load the ad object is dropped. Nothing in this activity requests
				// another one.
				interstitial=null;
			}

		});

		requestNewInterstitial();

		// Subscribe to news topic on FCM
		FirebaseMessaging.getInstance().subscribeToTopic("news");
	}

	/**
	 * Sends a local broadcast to any interested receivers in the app.
	 */
	public static void localBroadcast(Context c, String intentName) {
		Log.d(TAG, "Broadcasting message");
		Intent intent = new Intent(intentName);
		LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
	}

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the result to the PermissionsManager singleton so that the code that issued the
		// request can act on the outcome.
		PermissionsManager pm = PermissionsManager.getSingleton(this);
		pm.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	protected void onStart() {

		super.onStart();
		// Checked on every onStart, so a pending popup appears whenever the activity becomes
		// visible.
		SystemNotification n = DataVault.getAppNotification(getBaseContext());
		if (n != null) {
			// We have a new information popup to show
			Log.e(MainActivity.TAG, "Showing notification:" + n.getTitle());
			MessageDialog d = new MessageDialog();
			// Create bundle that holds all the strings for the popup
			Bundle args = new Bundle();
			args.putString("title", n.getTitle());
			args.putString("message", n.getText());
			args.putString("button1", n.getButton1());
			args.putString("button2", n.getButton2());
			args.putString("button3", n.getButton3());
			args.putString("link1", n.getButton1Link());
			args.putString("link2", n.getButton2Link());
			args.putString("link3", n.getButton3Link());
			args.putString("button4", n.getButtonCancel());
			d.setArguments(args);

			FragmentManager fm = getSupportFragmentManager();
			d.show(fm, "notification");
			// Reports the notification id to DataVault once the dialog has been queued.
			DataVault.appNotificationShown(n.getId());
		}
	}


	@Override
	protected void onStop() {

		super.onStop();

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		interstitial.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {
		drawer.closeDrawers();

		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}


	public void setAlarm() {
		// Set the alarm here.
		alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, PrideAlarmReceiver.class);
		// Request code 0 with no flags. Repeated calls therefore return a PendingIntent equal to
		// the earlier one, which is what lets the alarm be replaced instead of duplicated.
		alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The first trigger is now, then roughly every hour, and RTC_WAKEUP wakes the device. The
		// repeat is inexact, so the system may shift or batch deliveries.
		alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, alarmIntent);

	}


	/**
	 * Rebuilds the navigation drawer menu from the smart menu items
	 */
	public void updateNavigationDrawer() {
		if (menu != null) {
			// Both lists are cleared so that the rebuild done on every onResume does not append
			// duplicates.
			menu.clear();
			mainMenu.clear();
			// Loop through main menu item and create MenuItems on the fly
			int iconColor= ContextCompat.getColor(this,R.color.drawerIconColor);
			// SRC_ATOP paints drawerIconColor over the icon's opaque pixels and keeps its
			// transparency. This produces a single-colour icon.
			PorterDuff.Mode mode= PorterDuff.Mode.SRC_ATOP;

			List<SmartMenuItem> menuList = DataVault.getSmartMenuItems();
			boolean gotDirectory = false;

			for (SmartMenuItem mi : menuList) {
				String type=mi.getType();
				// Whitelist of supported record types. Each of these 22 strings has a branch in
				// selectItem, so a new type must be added both here and there. Any other type is
				// logged and gets neither a Menu entry nor a DrawerItem.
				if (!type.equals("Directory") && !type.equals("Home") &&
						!type.equals("News") && !type.equals("Screens") &&
						!type.equals("Blogs") && !type.equals("Photos") &&
						!type.equals("Events") && !type.equals("Giveaways") &&
						!type.equals("Sponsors") && !type.equals("Hotels") &&
						!type.equals("Other Apps") && !type.equals("Forms") &&
						!type.equals("Conference Presenters") && !type.equals("Conference Schedule") &&
						!type.equals("Conference Tracks") && !type.equals("Weather") &&
						!type.equals("Movies") && !type.equals("Movie Screenings") &&
						!type.equals("Coupons") && !type.equals("YouShoot") &&
						!type.equals("Maps") && !type.equals("Digital Publications")) {
					Log.w(TAG,"WARNING: Menu type " + type + " is not yet supported.");
				}
				else {
					MenuItem mitem;
					// menuItem is added to mainMenu before the Directory check. It is also the
					// object that sub entries point to as their parent.
					final DrawerItem menuItem = new DrawerItem(mi.getName(), mi.getIcon(), mi.getIconFile(), mi.getId(), mi.getDisplayOrder());
					mainMenu.add(menuItem);

					// If we have a directory/business listing, only put the first item in the menu
					if (type.equals("Directory")) {
						// Only the first Directory record gets a visible entry. Later ones skip
						// the rest of the loop, although their DrawerItem is already in mainMenu.
						if (gotDirectory) {
							continue;
						}
						gotDirectory = true;
					}

					// Giveaways records always get a plain entry, and their sub items are not
					// looked up.
					if (type.equals("Giveaways")) {
							final DrawerItem di = new DrawerItem(mi.getName(), mi.getIcon(), mi.getIconFile(), mi.getId(), mi.getDisplayOrder());
							mainMenu.add(di);

							// The single-argument add places the entry in the default group with
							// order 0, so entries keep their insertion order.
							mitem = menu.add(menuItem.getItemName());

							// The icon is resolved from the record's icon file; when DataVault
							// returns null, the entry has no icon.
							Drawable icon = DataVault.getIcon(this, mi.getIconFile());
							if (icon != null) {
								icon.setColorFilter(iconColor, mode);
								mitem.setIcon(icon);
							}
							mitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									selectItem(di);
									return true;
								}
							});
					}
					else {
						List<SmartMenuSubItem> l = DataVault.getSmartMenuSubItems(mi.getId());
						// News and Directory records never get sub entries here, even when sub
						// items exist; they fall through to the plain-entry branch.
						if (l.size() > 0 && !type.equals("News") && !type.equals("Directory")) {
							// Submenu
							final DrawerItem di = new DrawerItem(mi.getName(), mi.getIcon(), mi.getIconFile(), mi.getId(), mi.getDisplayOrder());
							mainMenu.add(di);

							// The parent entry and its sub entries share group 1.
							mitem = menu.add(1, 0, 0, menuItem.getItemName());
							Drawable icon = DataVault.getIcon(this, mi.getIconFile());
							if (icon != null) {
								icon.setColorFilter(iconColor, mode);
								mitem.setIcon(icon);
							}
							mitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									selectItem(di);
									return true;
								}
							});

							for (SmartMenuSubItem smi : l) {
								// Sub entries have no icon and are indented with four leading
								// spaces. Their parent link lets selectItem map them back to the
								// parent record.
								final DrawerItem submenuItem = new DrawerItem(smi.getName(), null, null, smi.getId(), smi.getDisplayOrder());
								submenuItem.setParent(menuItem);
								mainMenu.add(submenuItem);
								mitem = menu.add(1, 0, 0, "    " + submenuItem.getItemName());
								mitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										selectItem(submenuItem);
										return true;
									}
								});
							}
						} else {
							// No submenu
							final DrawerItem di = new DrawerItem(mi.getName(), mi.getIcon(), mi.getIconFile(), mi.getId(), mi.getDisplayOrder());
							mainMenu.add(di);

							mitem = menu.add(menuItem.getItemName());

							Drawable icon = DataVault.getIcon(this, mi.getIconFile());
							if (icon != null) {
								icon.setColorFilter(iconColor, mode);
								mitem.setIcon(icon);
							}
							mitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									selectItem(di);
									return true;
								}
							});
						}
					}
				}
			}
		
			// Group 199 keeps the two fixed entries after all data-driven entries.
			settingsMenuItem = menu.add(199, 0, 0, DataVault.translateString("Settings"));

			// The resource is looked up by name at runtime. getIdentifier returns 0 when no such
			// drawable exists, and then no icon is set.
			int resid = getApplicationContext().getResources().getIdentifier("ic_action_gear", "drawable", getPackageName());
			if (resid != 0) {
				Drawable icon = getApplicationContext().getResources().getDrawable(resid);
				if (icon != null) {
					icon.setColorFilter(iconColor, mode);
					settingsMenuItem.setIcon(icon);
				}
			}

			feedbackMenuItem = menu.add(199, 0, 0, DataVault.translateString("Send feedback"));

			resid = getApplicationContext().getResources().getIdentifier("ic_announcement_white_24dp", "drawable", getPackageName());
			if (resid != 0) {
				Drawable icon = getApplicationContext().getResources().getDrawable(resid);
				if (icon != null) {
					icon.setColorFilter(iconColor, mode);
					feedbackMenuItem.setIcon(icon);
				}
			}

			// Don't use standard icon coloring, instead we handled the icon tinting ourselves
			navView.setItemIconTintList(null);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs != null) {

				// Fallback order for the displayed name: userhandle, then EdgeAccountLogin, then
				// the translated "Not signed in".
				String user = prefs.getString("userhandle", "");
				if (!Utils.isValidString(user)) {
					// Handle is not set yet, try the account login
					user=prefs.getString("EdgeAccountLogin","");
				}
				if (!Utils.isValidString(user)) {
					user = DataVault.translateString("Not signed in");
				}

				drawerName.setText(user);

				// Display user image
				long uid = UserManager.getSingleton(this).getUserID();
				// The avatar is loaded only for a positive user id. The random query value makes
				// every URL unique, so each rebuild fetches the image instead of reusing a cached
				// copy.
				if (drawerIcon != null && uid > 0) {
					Glide.with(getApplicationContext())
							.load("http://www.photohost.example/display/viewimage_user_photo.php?id=" + uid + "&maxwidth=200&fu=" + Math.random())
							.into(drawerIcon);
				}

				// Set city name
				if (cityManager.getCityCode() == 0) {
					// All cities
					drawerCity.setText(DataVault.translateString("All cities"));
				} else {
					City c = DataVault.getCity(cityManager.getCityCode());
					if (c != null) {
						drawerCity.setText(c.getName());
					} else {
						drawerCity.setText("");
					}
				}
			}

		}
	}


	/**
	 * Linear search of mainMenu in which the first DrawerItem with a matching id wins. If nothing
	 * matches, it does nothing. Top-level records and sub items share this list, so an id used by
	 * both resolves to whichever was added first.
	 */
	public void launchByID(int id) {
		int i=0;
		for (DrawerItem di: mainMenu) {
			if (di.getId() == id) {
				selectItem(di);
				break;
			}
			i++;
		}
	}


	@Override
	public boolean onNavigationItemSelected(MenuItem mi) {
		if (mi==settingsMenuItem) {
			drawer.closeDrawers();
			// Launch settings activity
			Intent intent = new Intent(this, com.lorsalix.android.queeryme.settings.SettingsActivity.class);
			startActivity(intent);
		}
		else if (mi==feedbackMenuItem) {
			drawer.closeDrawers();
			// Launch the feedback form activity
			Intent intent = new Intent(this, com.lorsalix.android.queeryme.activity.FeedbackActivity.class);
			startActivity(intent);
		}
		return true;
	}


	/**
	 * Swaps top-level fragments based on which menu item was selected.
	 * @param di the drawer item that was selected in the navigation drawer
	 */
	@SuppressWarnings("ConstantConditions")
	private void selectItem(DrawerItem di) {
		Utils.hide_keyboard(this);

		drawer.closeDrawers();
		if (di != null) {
			// A parent with children redirects to its first child in mainMenu order, matched by
			// identity of the parent reference. If no child is found, nothing is shown.
			if (di.hasChildren()) {
				// First child becomes selected item by default
				for (DrawerItem child: mainMenu) {
					if (child.getParent() == di) {
						selectItem(child);
						return;
					}
				}
			}
			else {
				FragmentManager fm = getSupportFragmentManager();
				String newTitle = di.getItemName();
				int channel = 0;
				DrawerItem submenu = null;
				// A sub entry is swapped for its parent so that the parent's record drives the
				// fragment choice, while newTitle keeps the sub entry's name. For example, sub
				// entry "Music" under "Events" looks up the Events record and shows the title
				// "Music".
				if (di.getParent() != null) {
					submenu = di;
					di = submenu.getParent();
				}
				SmartMenuItem mi = DataVault.getSmartMenuItem(di.getId());
				// If DataVault has no record for this id, no fragment is shown.
				if (mi != null) {
					if (mi.getType().equals("Home")) {
						HomeScreenFragment fragment = new HomeScreenFragment();
						fragment.setParent(this);
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						args.putString("menuvar1",mi.getVar1());
						args.putString("menuvar2",mi.getVar2());
						args.putString("menuvar3",mi.getVar3());
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_home").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("News")) {
						// For a picked News sub entry, its id becomes the channel and the title
						// reverts to the parent's name. Otherwise the channel stays 0.
						if (submenu != null) {
							channel = submenu.getId();
							newTitle = submenu.getParent().getItemName();
						}
						NewsFragment fragment = new NewsFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						args.putString("type", "news");
						args.putInt("channel", channel);
						args.putString("menuvar1",mi.getVar1());
						args.putString("menuvar2",mi.getVar2());
						args.putString("menuvar3",mi.getVar3());
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Digital Publications")) {
						try {
							PublicationListFragment fragment = new PublicationListFragment();
							Bundle args = new Bundle();
							args.putString("title", mi.getName());
							// A var1 that does not parse as an integer is caught below and only
							// logged, so no fragment is shown.
							int titleID = Integer.parseInt(mi.getVar1());
							args.putInt("title_id", titleID);
							fragment.setArguments(args);
							fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (mi.getType().equals("Maps")) {
						MapListFragment fragment = new MapListFragment();
						Bundle args = new Bundle();
						args.putString("menuvar1",mi.getVar1());
						args.putString("menuvar2",mi.getVar2());
						args.putString("menuvar3",mi.getVar3());
						args.putString("title", mi.getName());
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Screens")) {
						// var1 must be a decimal integer here; a null or non-numeric value throws
						// NumberFormatException out of selectItem.
						int screenID = Integer.parseInt(mi.getVar1());
						ScreenFragment fragment = new ScreenFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						args.putInt("screen_id", screenID);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_screen").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Blogs")) {
						BlogListFragment fragment = new BlogListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_blogs" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Photos")) {
						PhotoAlbumListFragment fragment = new PhotoAlbumListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_photos" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("YouShoot")) {
						YouShootListFragment fragment = new YouShootListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_youshoot" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Events")) {
						int hubID = mi.getHubID();
						// A nonzero hub id selects the hub event listing and ignores var1.
						if (hubID != 0) {
							// Hub events
							Bundle args = new Bundle();
							args.putString("title",newTitle);
							args.putString("type","hubevents");
							args.putInt("hub_id", mi.getHubID());

							EventListFragment fragment = new EventListFragment();
							fragment.setArguments(args);
							fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
						} else {
							// All events; a sub entry gives its own category in its var1
							int category=0;
							// The category comes from the record's var1, or from the var1 of the
							// sub item whose id matches the picked sub entry. If several match,
							// the last one wins. A value that does not parse leaves the category
							// at 0. For example, a sub item var1 of "12" gives category 12.
							String var1 = mi.getVar1();
							if (submenu != null) {
								for (SmartMenuSubItem smi : DataVault.getSmartMenuSubItems(mi.getId())) {
									if (smi.getId() == submenu.getId()) var1 = smi.getVar1();
								}
							}
							if (var1!=null) {
								try	{
									category=Integer.parseInt(var1);
								}
								catch (Exception e) {
									// No category specified, ignore
								}
							}
							Bundle args = new Bundle();
							args.putString("title", newTitle);
							args.putString("type", "events");
							args.putInt("category", category);

							EventListFragment fragment = new EventListFragment();
							fragment.setArguments(args);
							fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
						}
					} else if (mi.getType().equals("Giveaways")) {
						GiveawayListFragment fragment = new GiveawayListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_giveaways" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Sponsors")) {
						SponsorListFragment fragment = new SponsorListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_sponsors" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Hotels")) {
						HotelListFragment fragment = new HotelListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						args.putString("menuvar1",mi.getVar1());
						args.putString("menuvar2",mi.getVar2());
						args.putString("menuvar3",mi.getVar3());
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_giveaways" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Movies")) {
						MovieListFragment fragment = new MovieListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_giveaways" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Movie Screenings")) {
						int category=0;
						// Movie Screenings and Conference Schedule read their category from var3
						// rather than var1; a missing or non-numeric value gives 0.
						if (mi.getVar3()!=null) {
							try	{
								category=Integer.parseInt(mi.getVar3());
							}
							catch (Exception e) {
								// No category specified, ignore
							}
						}
						Bundle args = new Bundle();
						args.putString("title",newTitle);
						args.putString("type","screening");
						args.putInt("category", category);

						EventListFragment fragment = new EventListFragment();
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Conference Schedule")) {
						int category=0;
						if (mi.getVar3()!=null) {
							try	{
								category=Integer.parseInt(mi.getVar3());
							}
							catch (Exception e) {
								// No category specified, ignore
							}
						}
						Bundle args = new Bundle();
						args.putString("title",newTitle);
						args.putString("type","conference");
						args.putInt("category", category);

						EventListFragment fragment = new EventListFragment();
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_conf" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Conference Presenters")) {
						PresenterListFragment fragment = new PresenterListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_presenters").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Conference Tracks")) {
						ConferenceTrackListFragment fragment = new ConferenceTrackListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_tracks").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Other Apps")) {
						AppsListFragment fragment = new AppsListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_apps" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Forms")) {
						FormFragment fragment = new FormFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						// Like Screens, var1 must be a parseable integer, or parseInt throws.
						args.putInt("form_id", Integer.parseInt(mi.getVar1()));
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_form").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Directory")) {
						BusinessListFragment fragment = new BusinessListFragment();
						Bundle args = new Bundle();
						args.putString("title", newTitle);
						// Directory is the only branch that passes the synopsis settings through.
						args.putString("synopsis_display", mi.getSynopsisDisplay());
						args.putInt("synopsis_custom_field",mi.getSynopsisCustomField());
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_directory" + di.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Coupons")) {
						CouponFragment fragment = new CouponFragment();
						Bundle args = new Bundle();
						args.putString("title", mi.getName());
						// var1 must be a parseable integer. This branch uses the back-stack name
						// "menu_home", the same one Home uses.
						args.putInt("coupon_id", Integer.parseInt(mi.getVar1()));
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_home").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					} else if (mi.getType().equals("Weather")) {
						WeatherFragment fragment = new WeatherFragment();
						Bundle args = new Bundle();
						args.putString("title", mi.getName());
						fragment.setArguments(args);
						fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_weather").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					}


				}
			}
		}
	}


	/**
	 * On the first call for a key, it stores and returns true only when newPref equals "1",
	 * ignoring case; any other value stores false. Later calls return the stored boolean and
	 * ignore newPref. For example, a first call with "1" stores true, and a later call with "0"
	 * still returns true. newPref must be non-null when the key is absent.
	 */
	public boolean shouldDisplayCalendar(String name, String newPref) {
		boolean newval;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.contains(name)) {
			newval = prefs.getBoolean(name,false);
		} else {
			newval=false;
			if (newPref.equalsIgnoreCase("1")) {
				newval = true;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(name,newval);
			editor.apply();
		}

		return newval;

	}


	/**
	 * Save instance state
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);
		Log.e(MainActivity.TAG, "**8 SAVING INSTANCE ***");

    }  


	@Override
	protected void onResume() {
		super.onResume();
		// The drawer is rebuilt on every resume, so changes to the menu data, user name, avatar or
		// city show up when returning, for example from SettingsActivity.
		updateNavigationDrawer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void setFragmentResult(String target, String result) {
		fragmentResultTarget=target;
		fragmentResultString=result;
	}

	public static String getFragmentResult(String target) {
		// Match ignoring case against the last stored target. Before any set, the stored target is
		// null, equalsIgnoreCase returns false and the result is null. target must not be null.
		if (target.equalsIgnoreCase(fragmentResultTarget)) {
			return fragmentResultString;
		}
		else return null;
	}

	public static void clearFragmentResult() {
		// Only the target is reset, so lookups by any non-empty target return null afterwards,
		// while the result string stays in its field.
		fragmentResultTarget="";
	}
}
