/*
 * Builds the app's settings screen as a header list, then the notification and about sub-screens
 * that those headers open. onBuildHeaders loads the header layout from XML, then overwrites
 * titles, summaries and target intents by list position using sign-in state, the chosen city and
 * translated strings. onResume rebuilds the headers, so returning from the login, account or city
 * screens shows fresh summaries. The two fragments fill in their preferences with translated
 * titles and link summaries to stored values through one shared static listener. The about
 * fragment also opens terms, privacy and about pages as HTML in a web view.
 */
package com.lorsalix.android.queeryme.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.activity.BasicWebViewActivity;
import com.lorsalix.android.queeryme.activity.ClearDataActivity;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.user.CityManager;
import com.lorsalix.android.queeryme.user.PrideUser;
import com.lorsalix.android.queeryme.user.UserManager;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {
    /**
     * One stateless listener shared by every bound preference, which makes it safe to keep static
     * across activity and fragment instances; it turns the new value into a display summary and
     * always returns true so the change is stored.
     */
    private static Preference.OnPreferenceChangeListener
            sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if(preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // Maps the stored value back to its visible label; for example, values ["a","b"]
                // with entries ["Alpha","Beta"] and value "b" give index 1 and summary "Beta",
                // while an unknown value gives -1 and clears the summary.
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else if(preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using ringToneManager.
                if(TextUtils.isEmpty(stringValue))
                    preference.setSummary(R.string.pref_ringtone_silent);
                else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(),
                            Uri.parse(stringValue));

                    // getRingtone gives null when the URI cannot be resolved, so the summary is
                    // cleared rather than showing a raw URI.
                    if(ringtone == null)
                        preference.setSummary(null);
                    else
                        preference.setSummary(ringtone.getTitle(preference.getContext()));
                }
            } else if(preference instanceof SwitchPreference) {
                // Switch preferences keep their own summary
            } else {
                // Any other preference type shows its value's toString as written, including an
                // empty string.
                preference.setSummary(stringValue);
            }

            return true;
        }
    };
    protected SettingsActivity parent = this;

    /**
     * Keeps only the screen-size bits of screenLayout and treats XLARGE or anything above it as a
     * large tablet.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Registers the shared listener and fires it once with the currently stored value, so the
     * summary is correct as soon as the screen is built, not only after the first change.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        if(preference instanceof SwitchPreference) {
            // Switches are read as booleans, with the widget's current checked state as the
            // default. A string read here would throw if the key holds a boolean.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), ((SwitchPreference) preference).isChecked()));
        } else {
            // Every other type is read as a string with "" as the default; for a ringtone, ""
            // becomes the silent summary.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onBuildHeaders to run again, so summaries set from sign-in or city state reflect
        // changes made in screens opened from these headers.
        invalidateHeaders();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Walks up three levels from the framework's list view to reach the container that holds
        // the whole screen. This depends on PreferenceActivity's own view nesting, and the cast
        // fails if that ancestor is not a LinearLayout.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        AppBarLayout bar = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Index 0 puts the inflated app bar above the list, not below it.
        root.addView(bar, 0); // insert at top

        Toolbar tb = (Toolbar) bar.findViewById(R.id.toolbar);
        if (tb != null) {
            tb.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the activity instead of going up to a parent activity.
                    finish();
                }
            });
        }
    }


    @Override
    public boolean onIsMultiPane() {
        // Shows headers and content side by side only on extra-large screens; smaller screens open
        // each header on its own.
        return isXLargeTablet(this);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three fragment classes may be opened by name through this activity; any other
        // name is refused.
        if(PreferenceFragment.class.getName().equals(fragmentName)
                || AboutPreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName)) {
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);

        // Headers are addressed by position, so this method needs at least five entries in
        // pref_headers in the order account, location, notifications, about, reset, or get()
        // throws.
        Header h = target.get(0);
        h.title = DataVault.translateString("Account");
        PrideUser pu = UserManager.getUser(getApplicationContext());
        // A user whose ID is -1 is treated the same as no stored user: the header says not signed
        // in and opens the login screen.
        if(pu != null && pu.ID != -1) {
            // The handle is preferred for display, and the account value is used when no valid
            // handle is set.
            if(Utils.isValidString(pu.handle)) {
                h.summary = DataVault.translateString("Signed in as") + " " + pu.handle;
            } else {
                h.summary = DataVault.translateString("Signed in as") + " " + pu.account;
            }

            h.intent = new Intent(getApplicationContext(), AccountActivity.class);
        } else {
            h.summary = DataVault.translateString("Not signed in");
            h.intent = new Intent(getApplicationContext(), LoginActivity.class);
        }


        h = target.get(1);
        h.title = DataVault.translateString("Location");
        h.intent = new Intent(getApplicationContext(), CityChooserActivity.class);
        int cityCode = CityManager.getCityCode(getApplicationContext());
        // City code 0 means no city filter. A non-zero code that DataVault cannot resolve shows
        // "?" instead of leaving a stale name.
        if(cityCode == 0) {
            h.summary = DataVault.translateString("All cities");
        } else {
            City c = DataVault.getCity(cityCode);
            if(c != null) {
                h.summary = c.getName();
            } else {
                h.summary =  "?";
            }
        }

        // Notifications entry
        Header nh = target.get(2);
        nh.title = DataVault.translateString("Notifications");
        // The notifications header keeps its XML target and only gets a translated title and an
        // empty summary.
        nh.summary = "";

        // The reset header at index 4 is set before the about header at index 3; each is reached
        // directly by index, so this order has no effect.
        Header clh = target.get(4);
        clh.title = DataVault.translateString("Reset App");
        clh.summary = DataVault.translateString("Remove all stored data and get fresh information from the server.");
        clh.intent = new Intent(getApplicationContext(), ClearDataActivity.class);

        h = target.get(3);
        h.title = DataVault.translateString("About this app");
        h.summary = DataVault.translateString("Version") + " " + Common.LIBRARY_VERSION;
    }

    /**
     * This fragment contains the notifications preferences screen
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be inflated before any findPreference call below, or every lookup
            // returns null.
            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);

            // Each notification switch gets its translated title and a fixed description. Because
            // the listener leaves switch summaries alone, that description stays when the switch
            // is toggled.
            Preference p = findPreference("notifications_news");
            if(p != null) {
                p.setTitle(DataVault.translateString("Top stories"));
                p.setSummary(DataVault.translateString("Major news, events and topics"));
                bindPreferenceSummaryToValue(p);
            }

            p = findPreference("notifications_geofence");
            if(p != null) {
                p.setTitle(DataVault.translateString("Nearby events"));
                p.setSummary(DataVault.translateString("Information and offers related to events in your immediate area."));
                bindPreferenceSummaryToValue(p);
            }

            p = findPreference("notifications_offers");
            if(p != null) {
                p.setTitle(DataVault.translateString("Deals and offers"));
                p.setSummary(DataVault.translateString("Promotions that you may be interested in."));
                bindPreferenceSummaryToValue(p);
            }

            bindPreferenceSummaryToValue(findPreference("notifications_news"));
            bindPreferenceSummaryToValue(findPreference("notifications_geofence"));
            bindPreferenceSummaryToValue(findPreference("notifications_offers"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if(id == android.R.id.home) {
                // Home starts a new SettingsActivity rather than finishing this one, so the header
                // list is built again with current values.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AboutPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_info);
            setHasOptionsMenu(true);

            Preference p = findPreference("aboutApp");
            if(p != null) {
                p.setTitle(DataVault.translateString("About this App"));
            }

            p = findPreference("terms");
            if(p != null) {
                p.setTitle(DataVault.translateString("Terms of Service"));
            }

            p = findPreference("privacy");
            if(p != null) {
                p.setTitle(DataVault.translateString("Privacy Policy"));
            }

            p = findPreference("version");
            if(p != null) {
                p.setTitle(DataVault.translateString("Version"));
            }

            p = findPreference("os_version");
            if(p != null) {
                p.setTitle(DataVault.translateString("OS Version"));
            }

            p = findPreference("copyright");
            if(p != null) {
                p.setTitle(DataVault.translateString("Copyright"));
            }


            // "?" remains the version summary if the package lookup throws.
            String versionName = "?";
            try {
                versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch(Exception e) {
                e.printStackTrace();
            }
            p = findPreference("version");
            if(p != null) {
                p.setTitle(DataVault.translateString("Version"));
                p.setSummary(versionName);
            }

            p = findPreference("lib_version");
            if(p != null) {
                p.setTitle(DataVault.translateString("Library Version"));
                p.setSummary(Common.LIBRARY_VERSION);
            }

            p = findPreference("os_version");
            if(p != null) {
                p.setTitle(DataVault.translateString("Android Version"));
                String release = Build.VERSION.RELEASE;
                int sdkVersion = Build.VERSION.SDK_INT;
                // Shows the release name with its API level, for example "8.1.0 (SDK 27)".
                p.setSummary(release + " (SDK " + sdkVersion + ")");
            }

            p = findPreference("copyright");
            if(p != null) {
                p.setTitle(DataVault.translateString("Copyright"));
                bindPreferenceSummaryToValue(p);
            }
        }



        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if(id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }


        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Each known key loads a raw HTML template, fills in its placeholders and opens it in
            // the web view with a translated title; returning true marks the click as handled.
            if(preference.getKey().equals("terms")) {
                String contents = Utils.readTextFile(getActivity(), R.raw.termsofservice);
                // A missing or unreadable file becomes an empty page instead of a null passed to
                // replace.
                if(contents == null) {
                    contents = "";
                }

                // Font sizes come from the stored body size: with the default 16, titles become
                // 24, headers 18 and body text 16.
                int fontSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getInt("font_size", 16);
                contents = contents.replace("__PARTNER__", Common.PUBLISHER + "");
                contents = contents.replace("__APPLICATION__", Common.APPLICATION + "");
                contents = contents.replace("__TITLE_FONT_SIZE__", (fontSize + 8) + "");
                contents = contents.replace("__BODY_FONT_SIZE__", (fontSize) + "");
                contents = contents.replace("__HEADER_FONT_SIZE__", (fontSize + 2) + "");
                Intent intent = new Intent(getActivity(), BasicWebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("title", DataVault.translateString("Terms of Service"));
                b.putString("html", contents);
                intent.putExtras(b);

                startActivity(intent);
            } else if(preference.getKey().equals("privacy")) {
                String contents = Utils.readTextFile(getActivity(), R.raw.privacy);
                if(contents == null) {
                    contents = "";
                }

                int fontSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getInt("font_size", 16);
                contents = contents.replace("__PARTNER__", Common.PUBLISHER + "");
                contents = contents.replace("__APPLICATION__", Common.APPLICATION + "");
                contents = contents.replace("__TITLE_FONT_SIZE__", (fontSize + 8) + "");
                contents = contents.replace("__BODY_FONT_SIZE__", (fontSize) + "");
                contents = contents.replace("__HEADER_FONT_SIZE__", (fontSize + 2) + "");
                Intent intent = new Intent(getActivity(), BasicWebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("title", DataVault.translateString("Privacy Policy"));
                b.putString("html", contents);
                intent.putExtras(b);

                startActivity(intent);
            } else if(preference.getKey().equals("aboutApp")) {
                try {
                    // The package info is fetched twice, once for the version name and once for
                    // the version code.
                    String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                    int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;

                    String contents = Utils.readTextFile(getActivity(), R.raw.about_app);
                    if(contents == null) {
                        contents = "";
                    }

                    String features = "";
                    // Builds one list item per smart menu item, for example "<li>Events</li>" when
                    // the summary is empty and "<li>Events :: Local</li>" when it is not.
                    List<SmartMenuItem> l = DataVault.getSmartMenuItems();
                    for(SmartMenuItem item : l) {
                        if(item.getSummary().equals(""))
                            features += "<li>" + item.getName() + "</li>";
                        else
                            features += "<li>" + item.getName() + " :: " + item.getSummary() + "</li>";
                    }

                    int fontSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getInt("font_size", 16);
                    contents = contents.replace("[VERSION_NAME]", versionName);
                    contents = contents.replace("[VERSION_CODE]", versionCode + "");
                    contents = contents.replace("[PUBLISHER_URL]", Common.PUBLISHER_URL + "");
                    contents = contents.replace("[PUBLISHER]", Common.PUBLISHER + "");
                    contents = contents.replace("[APPLICATION]", Common.APPLICATION + "");
                    contents = contents.replace("[FEATURES]", features + "");
                    contents = contents.replace("__TITLE_FONT_SIZE__", (fontSize + 8) + "");
                    contents = contents.replace("__BODY_FONT_SIZE__", (fontSize) + "");
                    contents = contents.replace("__HEADER_FONT_SIZE__", (fontSize + 2) + "");

                    Intent intent = new Intent(getActivity(), BasicWebViewActivity.class);
                    Bundle b = new Bundle();
                    b.putString("title", DataVault.translateString("About this App"));
                    b.putString("html", contents);
                    intent.putExtras(b);

                    startActivity(intent);
                }catch(Exception e){
                    // Any failure in building this page is only logged, and no screen opens.
                    Log.e("GifHeaderParser", "", e);
                }
            } else if(preference.getKey().equals("aboutPartner")) {
                String contents = Utils.readTextFile(getActivity(), R.raw.about_partner);
                if(contents == null) {
                    contents = "";
                }

                int fontSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getInt("font_size", 16);

                // Unlike the other pages, this one fills only the publisher text and the font
                // sizes into its template.
                String partnerDetails = DataVault.getPublisherInfo();
                contents = contents.replace("[ABOUT_PUBLISHER]", partnerDetails);
                contents = contents.replace("__TITLE_FONT_SIZE__", (fontSize + 8) + "");
                contents = contents.replace("__BODY_FONT_SIZE__", (fontSize) + "");
                contents = contents.replace("__HEADER_FONT_SIZE__", (fontSize + 2) + "");
                Intent intent = new Intent(getActivity(), BasicWebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("title", DataVault.translateString("About This Publisher"));
                b.putString("html", contents);
                intent.putExtras(b);

                startActivity(intent);
            } else {
                // Keys without their own page go to the framework's default click handling.
                return super.onPreferenceTreeClick(preferenceScreen, preference);
            }

            // All four custom branches reach here, telling the framework the click was handled.
            return true;
        }


    }
}
