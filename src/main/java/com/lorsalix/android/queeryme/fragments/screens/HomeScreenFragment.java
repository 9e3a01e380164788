/*
 * Home page: shows a screen's background color and an orientation-specific background image, and
 * cycles welcome messages through a snackbar. The arguments give an auto-launch ID and the screen
 * ID. onCreateView takes the screen from DataVault when it is already there, or asks DataVault to
 * load it, and dataSetChanged then finishes the setup. setScreen applies the color and loads the
 * image through Glide, skipping the cache when a stored last-changed value differs, and starts the
 * welcome rotation. onResume restarts that rotation and onPause stops it. Tapping the logo asks
 * the parent activity to launch the auto-launch item.
 */
package com.lorsalix.android.queeryme.fragments.screens;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.data.Welcome;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.thread.AdTask;
import com.lorsalix.android.queeryme.ui.MessageDialog;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.Timer;

/**
 * Home screen showing the configured background image and colors,
 * and rotating welcome messages in a snackbar.
 */
public class HomeScreenFragment extends CoreFragment implements
        View.OnClickListener, DataVault.DataSetNotifier {

    protected String TAG = "HomeScreenFragment";

    /**
     * Must be set through setParent before the logo can be tapped, because onClick calls
     * launchByID on it.
     */
    protected MainActivity parent;

    /**
     * Used both as the first delay and as the repeat interval of the welcome timer: 12 s becomes
     * 12000 ms.
     */
    private final int WELCOME_DELAY_SECONDS = 12;

    private ImageView mLogo;
    private LinearLayout background;
    private Screen screen;

    /**
     * Zero means nothing to auto-launch, and the logo then gets no click listener.
     */
    private int autoLaunch = 0;

    /**
     * Keeps its default of 0 when menuvar2 is missing or not a number.
     */
    private int screenID;

    private CoordinatorLayout topLayout;

    private SimpleProgressDialog progressSpinner;

    public HomeScreenFragment() {
        super();
        screen = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Tells us which app we are supposed to auto-launch, if any.
            try {
                // Both values arrive as strings. A missing key gives null, which parseInt rejects,
                // so control lands in the catch.
                autoLaunch = Integer.parseInt(b.getString("menuvar1"));
            } catch (Exception e) {
                autoLaunch = 0;
            }
            try {
                screenID = Integer.parseInt(b.getString("menuvar2"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            title = b.getString("title");
            setTitle(title);
        }
    }

    public void setParent(MainActivity ma) {
        parent = ma;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_home, parent, false);
        setUpToolbar(v, false, false);

        topLayout = (CoordinatorLayout) v.findViewById(R.id.toplayout);
        background = (LinearLayout) v.findViewById(R.id.background);
        // screen is null on a freshly constructed fragment. This color is applied only when the
        // view is rebuilt after setScreen has already run.
        LinearLayout rl = (LinearLayout) v.findViewById(R.id.background);
        if (rl != null && screen != null) {
            try {
                rl.setBackgroundColor(Color.parseColor("#" + screen
                        .getBackgroundColor()));
            } catch (Exception ignore) {
            }
        }
        mLogo = (ImageView) v.findViewById(R.id.logo);

        // A screen already held by DataVault is applied at once. Otherwise a spinner shows, and
        // this fragment is handed to DataVault as the notifier whose dataSetChanged applies the
        // screen.
        Screen s = DataVault.getScreen(screenID);
        if (s == null) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
            DataVault.loadScreen(getContext(), this, true, screenID);
        } else {
            setScreen(s);
        }

        // Tapping the logo auto-launches the configured item
        if (mLogo != null) {
            if (autoLaunch != 0) {
                mLogo.setOnClickListener(this);
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Welcomes do not depend on the screen, so rotation can resume before the screen has
        // loaded.
        startWelcomes();
        logActivity("Home Page");
    }

    private void setScreen(Screen s) {
        screen = s;
        if (screen != null) {
            if (background != null) {
                int color = Utils.processColor(screen.getBackgroundColor());
                background.setBackgroundColor(color);
            }

            // The display size picks the image. If it is wider than tall, the landscape image and
            // its last-changed key are used, otherwise portrait; e.g. 1920x1080 is landscape. The
            // width is also sent as maxwidth.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            String imageURL;
            String imagePref = "portrait_home_date";
            String checkPref = screen.getPortraitLastChanged();
            if (width > height) {
                imageURL = "http://www.app-host.example/display/viewimage_screenBackgroundLandscape.php?id=" +
                        screen.getId() + "&maxwidth=" + width;
                imagePref = "landscape_home_date";
                checkPref = screen.getLandscapeLastChanged();
            } else {
                imageURL = "http://www.app-host.example/display/viewimage_screenBackgroundPortrait.php?id=" +
                        screen.getId() + "&maxwidth=" + width;
            }

            // Check to see if the images have changed, and if so, refresh the cache.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // With nothing stored yet, any non-empty checkPref differs, so the first load also
            // skips the cache.
            String lastChanged = prefs.getString(imagePref, "");
            if (!lastChanged.equalsIgnoreCase(checkPref)) {
                Log.e(TAG, "Looks like the background for the home screen has changed. Refreshing...");
                // A new time-based signature makes Glide skip its cached
                // copy and load a fresh version of the image.
                Glide.with(getContext()).load(imageURL)
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .into(mLogo);
                SharedPreferences.Editor editor = prefs.edit();
                // Recording the value means later loads reuse Glide's cached image until the
                // screen's last-changed value moves again.
                editor.putString(imagePref, checkPref);
                editor.apply();
            } else {
                // Unchanged since the last refresh, so Glide may serve its cached copy.
                Glide.with(getContext()).load(imageURL)
                        .into(mLogo);
            }

            // startWelcomes cancels any running timer first, so calling it here and again in
            // onResume never leaves two timers running.
            startWelcomes();
        }
    }

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Screen loaded" + name);

        progressSpinner.dismiss();

        // The screen is read again from DataVault; the notification name is only logged.
        Screen s = DataVault.getScreen(screenID);
        // A screen left while it loaded has no activity to show it in.
        if (s != null && isAdded()) {
            setScreen(s);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Welcomes rotate only while the home screen shows (a hidden one's would replace the
        // snackbar of the screen over it); onResume starts them again.
        if (mWelcomeTimer != null) {
            mWelcomeTimer.cancel();
            mWelcomeTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Welcome page destroy.");
        super.onDestroy();
        if (mWelcomeTimer != null) {
            mWelcomeTimer.cancel();
        }
    }

    /**
     * Non-null only while at least two welcomes are rotating and the fragment is resumed.
     */
    private Timer mWelcomeTimer = null;

    private void startWelcomes() {
        if (mWelcomeTimer != null) {
            mWelcomeTimer.cancel();
            mWelcomeTimer = null;
        }
        int num = DataVault.numWelcomes();
        // A single welcome is shown once and needs no timer. Two or more rotate, the second
        // appearing 12 s after the first and each later one 12 s after that.
        if (num > 0) {
            nextWelcome();
            if (num > 1) {
                mWelcomeTimer = new Timer();
                // Timer ticks run on a background thread, so they are routed through the
                // loadNextWelcome handler, whose handleMessage calls nextWelcome.
                mWelcomeTimer.schedule(new AdTask(loadNextWelcome), WELCOME_DELAY_SECONDS * 1000, WELCOME_DELAY_SECONDS * 1000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLogo) {
            parent.launchByID(autoLaunch);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the one
     * constructing the fragment.
     */
    private Handler loadNextWelcome = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            nextWelcome();
        }
    };

    private void nextWelcome() {
        // A tick can arrive after the fragment is detached; isAdded keeps it from touching views
        // or the activity then.
        if (isAdded()) {
            final Welcome w = DataVault.getNextWelcome();
            if (w != null) {
                // LENGTH_INDEFINITE keeps each message up until the next snackbar takes its place.
                Snackbar snackbar = Snackbar.make(topLayout, w.getTitle(), Snackbar.LENGTH_INDEFINITE)
                        .setAction("VIEW", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.e(TAG, "Clicked snackbar!");
                                // Create an instance of the dialog fragment and show it
                                MessageDialog d = new MessageDialog();

                                Bundle args = new Bundle();
                                args.putString("title", w.getTitle());
                                args.putString("message", w.getBody());
                                // Only the fourth button gets a label, the translated OK; the
                                // other three are passed empty.
                                args.putString("button1", "");
                                args.putString("button2", "");
                                args.putString("button3", "");
                                args.putString("button4", DataVault.translateString("OK"));
                                d.setArguments(args);

                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                d.show(fm, "welcome_msg");
                            }
                        });
                snackbar.show();
            }
        }
    }
}
