/*
 * A RecyclerView row for one movie in a category list. The constructor finds the row's views and
 * makes the whole card clickable. setMovie fills each field or hides it when its value is missing.
 * onClick opens MovieDetailFragment for the bound movie in the activity's content frame. The
 * fragment passed in supplies both the activity's fragment manager and the lifecycle Glide loads
 * against.
 */
package com.lorsalix.android.queeryme.fragments.movies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Movie;

public class MovieLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Fragment frag;
    private int channel = -1;
    private TextView title;
    private TextView desc;
    private TextView info;
    private TextView time;
    private ImageView icon;
    /**
     * Null until setMovie runs; a click before that does nothing.
     */
    private Movie movie;

    MovieLinkCard(Fragment fragment, View itemView) {
        super(itemView);
        frag = fragment;

        RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
        card.setOnClickListener(this);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        desc = (TextView) itemView.findViewById(R.id.description);
        info = (TextView) itemView.findViewById(R.id.info);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void onClick(View v) {
        if (movie != null) {
            MovieDetailFragment fragment = new MovieDetailFragment();
            Bundle args = new Bundle();
            // These argument keys are the ones MovieDetailFragment.onCreate reads back.
            args.putInt("movie_id", movie.getId());
            args.putString("title", movie.getTitle());

            fragment.setArguments(args);
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // Added to the back stack so Back returns to the list.
            FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    public void setChannel(int channelNumber) {
        channel = channelNumber;
    }

    public void setMovie(Movie item) {
        // A null item leaves the card showing whatever movie it held before, because holders are
        // reused.
        if (item != null) {
            movie = item;

            if (title != null) {
                if (Utils.isValidString(item.getTitle())) {
                    title.setText(item.getTitle());
                    // Visibility is set back to VISIBLE because a reused holder may have been
                    // hidden for an earlier movie.
                    title.setVisibility(View.VISIBLE);
                }
                else {
                    title.setVisibility(View.GONE);
                }
            }

            if (desc != null) {
                // The description line shows the synopsis, not the details text the detail page
                // uses.
                if (Utils.isValidString(item.getSynopsis())) {
                    desc.setText(item.getSynopsis());
                    desc.setVisibility(View.VISIBLE);
                }
                else {
                    desc.setVisibility(View.GONE);
                }
            }

            if (info != null) {
                String s = "";
                // A year of "0000" counts as unknown. For example, year "1999" with country
                // "France" gives "1999 France"; "0000" with "France" gives "France"; with neither,
                // the line is hidden.
                if (Utils.isValidString(item.getYear()) && !item.getYear().equalsIgnoreCase("0000")) {
                    s += item.getYear() + " ";
                }
                if (Utils.isValidString(item.getCountry())) {
                    s += item.getCountry();
                }
                if (s.length() > 0) {
                    info.setText(s);
                    info.setVisibility(View.VISIBLE);
                }
                else {
                    info.setVisibility(View.GONE);
                }
            }

            if (time != null) {
                // For example, 120 minutes shows as "120 " followed by the translated word for
                // minutes; zero or less hides the line.
                if (item.getMinutes() > 0) {
                    time.setText(item.getMinutes() + " " + DataVault.translateString("minutes"));
                    time.setVisibility(View.VISIBLE);
                }
                else {
                    time.setVisibility(View.GONE);
                }
            }

            if (icon != null) {
                if (item.hasImage()) {
                    icon.setVisibility(View.VISIBLE);
                    String url = "http://www.movie-images.example/display/viewimage_movie.php?movieID=" + item.getId()
                            + "&maxwidth=255&applicationID=" + Common.APPLICATION_ID;
                    // Glide is tied to the fragment's lifecycle, so a load still running stops
                    // with the fragment.
                    Glide.with(frag).load(url).into(icon);
                }
                else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
