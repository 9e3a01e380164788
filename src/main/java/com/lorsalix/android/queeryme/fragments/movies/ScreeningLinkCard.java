/*
 * A card for one screening of a movie, added to the detail page's group card. setScreening stores
 * the screening and the movie's title, shows the location or hides it when missing, and prints the
 * screening's date and time. onClick opens EventDetailFragment for the screening's event id,
 * titled with the movie's name.
 */
package com.lorsalix.android.queeryme.fragments.movies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.data.MovieScreening;
import com.lorsalix.android.queeryme.fragments.events.EventDetailFragment;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScreeningLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Fragment frag;
    private TextView time;
    private TextView location;
    private MovieScreening screening;
    /**
     * The movie title kept at bind time, used as the event page's title.
     */
    private String title;

    public ScreeningLinkCard(Fragment fragment, View itemView) {
        super(itemView);
        frag = fragment;

        LinearLayout card = (LinearLayout) itemView.findViewById(R.id.card);
        card.setOnClickListener(this);
        time = (TextView) itemView.findViewById(R.id.time);
        location = (TextView) itemView.findViewById(R.id.location);
    }

    //
    // This creates a new event page with the selected event in it
    //
    @Override
    public void onClick(View v) {
        // Does nothing until setScreening has stored a screening.
        if (screening != null) {
            EventDetailFragment fragment = new EventDetailFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putInt("event_id", screening.getEventID());

            fragment.setArguments(args);
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // Added to the back stack under the name "form", so Back returns to the movie page.
            FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("form");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    public void setScreening(Movie movie, MovieScreening item) {
        // A null item leaves the card unfilled, and clicks on it do nothing.
        if (item != null) {
            screening = item;
            // The movie must not be null here, because its title is read without a check.
            title = movie.getTitle();

            if (location != null) {
                if (Utils.isValidString(item.getLocation())) {
                    location.setText(item.getLocation());
                    location.setVisibility(View.VISIBLE);
                }
                else {
                    location.setVisibility(View.GONE);
                }
            }

            if (time != null) {
                // The date shows the full month name, the day without a leading zero and a
                // four-digit year; the time is on a 12-hour clock with an AM/PM marker. The two
                // are joined by the translated word for "at".
                DateTimeFormatter dateFormat = DateTimeFormat.forPattern("MMMM d, yyyy");
                DateTimeFormatter timeFormat = DateTimeFormat.forPattern("h:mma");
                String s = dateFormat.print(item.getTimestamp()) + " " + DataVault.translateString("at") +
                        " " + timeFormat.print(item.getTimestamp());
                time.setText(s);
            }
        }
    }
}
