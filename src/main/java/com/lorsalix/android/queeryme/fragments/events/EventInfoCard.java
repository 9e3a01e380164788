/*
 * Drives a card of action buttons for an event: schedule, movie, business, hub, website and
 * Facebook. The constructor finds each button, hides it and listens to it. Each setter stores the
 * data its button needs, shows the button and sets its label. onClick dispatches by button. The
 * schedule button opens a calendar insert. The business, movie and hub buttons replace the content
 * frame with a detail or list fragment on the back stack. The website and Facebook buttons hand
 * off to UIUtils. Buttons whose setter is never called stay hidden.
 */
package com.lorsalix.android.queeryme.fragments.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.businesses.BusinessDetailFragment;
import com.lorsalix.android.queeryme.fragments.movies.MovieDetailFragment;
import com.lorsalix.android.queeryme.ui.UIUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventInfoCard implements View.OnClickListener {
    private Button scheduleButton;
    private Button movieButton;
    private Button businessButton;
    private Button hubButton;
    private Button websiteButton;
    private Button facebookButton;

    private DateTime begin;
    private DateTime end;
    private String scheduleTitle;
    private String scheduleDesc;
    /**
     * -1 means no business: onClick ignores business taps until setBusiness stores an id.
     */
    private int businessID = -1;
    private String business = null;
    /**
     * -1 means no movie: onClick ignores movie taps until setMovie stores an id.
     */
    private int movieID = -1;
    private String movieName;
    private String webURL;
    private String facebookID;
    private int hubID;
    private String hubName;

    /**
     * Supplies the context and the activity's fragment manager, so it must be attached when a
     * button is tapped.
     */
    private Fragment frag;

    public EventInfoCard(Fragment f, View v) {
        frag = f;

        // Don't listen to card clicks
        LinearLayout l = (LinearLayout) v.findViewById(R.id.map_card);

        l.setClickable(false);

        scheduleButton = (Button) v.findViewById(R.id.schedule);

        // The constructor tolerates missing buttons, but the setters use their button without a
        // null check, so each setter needs its button in the layout.
        if (scheduleButton != null) {
            scheduleButton.setVisibility(View.GONE);
            scheduleButton.setOnClickListener(this);
        }

        movieButton = (Button) v.findViewById(R.id.movie);

        if (movieButton != null) {
            movieButton.setVisibility(View.GONE);
            movieButton.setOnClickListener(this);
        }

        businessButton = (Button) v.findViewById(R.id.business);

        if (businessButton != null) {
            businessButton.setVisibility(View.GONE);

            businessButton.setOnClickListener(this);
        }

        hubButton = (Button) v.findViewById(R.id.hub);

        if (hubButton != null) {
            hubButton.setVisibility(View.GONE);

            hubButton.setOnClickListener(this);
        }

        websiteButton = (Button) v.findViewById(R.id.website);

        if (websiteButton != null) {
            websiteButton.setVisibility(View.GONE);
            websiteButton.setOnClickListener(this);
        }

        facebookButton= (Button) v.findViewById(R.id.facebook);

        if (facebookButton != null) {
            facebookButton.setVisibility(View.GONE);
            facebookButton.setOnClickListener(this);
        }
    }

    /**
     * A null end marks an all-day event; both values are kept for the calendar intent in onClick.
     */
    public void setSchedule(DateTime begin, DateTime end, String title, String desc) {
        this.begin = begin;
        this.end = end;
        scheduleTitle = title;
        scheduleDesc = desc;

        scheduleButton.setVisibility(View.VISIBLE);

        if (end == null) {
            scheduleButton.setText(DataVault.translateString("All Day Event"));
        } else {
            // Same local date: one date line, then a time range, e.g. 19:30 to 22:00 prints the
            // date, a newline, then 7:30PM-10:00PM.
            if (begin.toLocalDate().equals(end.toLocalDate())) {
                DateTimeFormatter sdf;

                sdf = DateTimeFormat.forPattern("MMMM d, yyyy");

                String s = sdf.print(begin.getMillis());

                sdf = DateTimeFormat.forPattern("h:mma");

                s += "\n" + sdf.print(begin.getMillis()) + "-" + sdf.print(end.getMillis());

                scheduleButton.setText(s);
            } else {
                // The times fall on different dates, so each side gets its own date and time, e.g.
                // 22:00 to 01:00 the next day gives two full date-time lines joined by " - " and a
                // newline.
                DateTimeFormatter dateFormat = DateTimeFormat.forPattern("MMMM d, yyyy");
                DateTimeFormatter timeFormat = DateTimeFormat.forPattern("h:mma");
                String s = dateFormat.print(begin.getMillis()) + " " + timeFormat.print(begin.getMillis());

                s += " - \n" + dateFormat.print(end.getMillis()) + " " + timeFormat.print(end.getMillis());

                scheduleButton.setText(s);
            }
        }
    }

    public void setMovie(String name, int id) {
        movieName = name;
        movieID = id;

        movieButton.setVisibility(View.VISIBLE);
        movieButton.setText(DataVault.translateString("View movie details"));
    }

    public void setBusiness(String name, int id) {
        // An invalid name is ignored: the button stays hidden and businessID stays -1.
        if (Utils.isValidString(name)) {
            business = name;

            businessButton.setVisibility(View.VISIBLE);
            businessButton.setText(DataVault.translateString("At") + " " + name);
            businessID = id;
        }
    }

    public void setHub(String name, int id) {
        hubID = id;
        hubName = name;

        hubButton.setVisibility(View.VISIBLE);
        // The button shows a fixed label; hubName is used only as the title of the opened list.
        hubButton.setText(DataVault.translateString("View Events"));
    }

    public void setWebsite(String url) {
        webURL = url;

        websiteButton.setVisibility(View.VISIBLE);
        // The raw URL is the button label.
        websiteButton.setText(url);
    }

    public void setFacebook(String id) {
        facebookID = id;

        facebookButton.setVisibility(View.VISIBLE);
        facebookButton.setText(DataVault.translateString("Visit our facebook page"));
    }

    public void onClick(View v) {
        FragmentManager fragmentManager;
        Bundle args;

        if (v == scheduleButton) {
            // begin is null only before setSchedule, when this button is still hidden.
            if (begin != null) {
                // Launch an intent to add the event to the calendar
                if (end == null) {
                    UIUtils.launchCalendar(frag.getContext(), scheduleTitle, scheduleDesc, begin.toDate(), null, true);
                } else {
                    UIUtils.launchCalendar(frag.getContext(), scheduleTitle, scheduleDesc, begin.toDate(), end.toDate(), false);
                }
            }
        } else if ((v == businessButton) && (businessID != -1)) {
            // Replaces whatever fills R.id.content_frame and adds the transaction to the back
            // stack, so Back returns to the event.
            BusinessDetailFragment fragment = new BusinessDetailFragment();

            args = new Bundle();
            args.putString("title", business);
            args.putInt("biz_id", businessID);
            fragment.setArguments(args);

            // Insert the fragment into the layout
            fragmentManager = frag.getActivity().getSupportFragmentManager();
            // The business, movie and hub transactions all use the back stack name "biz".
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("biz").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else if ((v == movieButton) && (movieID != -1)) {
            MovieDetailFragment fragment = new MovieDetailFragment();

            args = new Bundle();
            args.putString("title", movieName);
            args.putInt("movie_id", movieID);
            fragment.setArguments(args);

            // Insert the fragment into the layout
            fragmentManager = frag.getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("biz").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else if ((v == hubButton) && (hubID != -1)) {
            EventListFragment fragment = new EventListFragment();

            args = new Bundle();
            args.putString("title", hubName);
            // The list is opened in "appevents" mode for the stored hub id.
            args.putString("type", "appevents");
            args.putInt("app_id", hubID);
            fragment.setArguments(args);

            // Insert the fragment into the layout
            fragmentManager = frag.getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("biz").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else if (v == websiteButton) {
            UIUtils.launchURL(frag.getContext(), webURL);
        } else if (v == facebookButton) {
            UIUtils.launchFacebook(frag.getContext(), facebookID);
        }
    }
}
