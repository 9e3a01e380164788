/*
 * Shows one movie's detail page. onCreate reads the movie id and title from the arguments.
 * onCreateView inflates the layout, builds the synopsis card and the screening group card, and
 * starts a MovieRequest for that id, showing a spinner if it is still loading. When the request
 * calls dataRequestResponse with a Movie, each field is filled or hidden, the poster is loaded
 * with Glide, and one card is added per screening and per form link. The spinner is dismissed when
 * the answer arrives or when the view is destroyed, whichever comes first.
 */
package com.lorsalix.android.queeryme.fragments.movies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.FormLink;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.data.MovieRequest;
import com.lorsalix.android.queeryme.data.MovieScreening;
import com.lorsalix.android.queeryme.fragments.core.CoreDetailFragment;
import com.lorsalix.android.queeryme.fragments.core.FormLinkCard;
import com.lorsalix.android.queeryme.fragments.core.GroupCard;
import com.lorsalix.android.queeryme.fragments.core.WebViewCard;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.List;

/**
 * Implements DataRequestNotifier so the MovieRequest made in onCreateView can hand the loaded
 * movie back through dataRequestResponse.
 */
public class MovieDetailFragment extends CoreDetailFragment implements DataVault.DataRequestNotifier {
    private static final String TAG = "MovieDetailFragment";

    private Movie movie = null;
    /**
     * Stays -1 when the fragment has no arguments, and the request is then made with that id.
     */
    private int movieID = -1;

    private TextView titleView;
    private TextView detailsView;
    private ImageView icon;
    private WebViewCard webViewCard;
    private GroupCard groupCard;
    private LinearLayout content;

    private SimpleProgressDialog progressSpinner;
    /**
     * A new request is made each time the view is created, so a rebuilt view fetches the movie
     * again.
     */
    private MovieRequest request = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        if (b != null) {
            // The "movie_id" and "title" keys match the ones MovieLinkCard puts in the arguments;
            // a missing int key reads as 0.
            movieID = b.getInt("movie_id");
            title = b.getString("title");
            this.setTitle(title);
        }

        // The instance is not kept across configuration changes, so it is rebuilt from its
        // arguments and reloads.
        setRetainInstance(false);
    }

    //
    // Creates the different views we need for the fragment
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_movie_detail, parent, false);
        setUpToolbar(v, true, false);

        titleView = (TextView)v.findViewById(R.id.title);
        detailsView = (TextView)v.findViewById(R.id.details);
        icon = (ImageView)v.findViewById(R.id.icon);
        content = (LinearLayout)v.findViewById(R.id.content);

        webViewCard = new WebViewCard(v);
        groupCard = new GroupCard(v);
        groupCard.setTitle(DataVault.translateString("Screening Dates and Times"));

        // Created only after every view field is found, so an answer that comes back at once still
        // has views to fill.
        request = new MovieRequest(getContext(), movieID, this);

        // The spinner appears only while the request has not answered yet.
        if (request.isLoading()) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
        }

        return v;
    }

    //
    // Called when the data for the movie has arrived
    //
    @Override
    public void dataRequestResponse(Object response) {
        // Dismissed before the isAdded check so the dialog closes even when the answer has no page
        // left to fill.
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }
        // An answer that arrives after the user left the page has nothing to fill.
        if (!isAdded()) {
            return;
        }

        // Any other response type is ignored, leaving the page empty apart from its title.
        if (response instanceof Movie) {
            movie = (Movie)response;
            // Each field with no usable value is hidden rather than shown blank.
            if (titleView != null) {
                if (Utils.isValidString(movie.getTitle())) {
                    titleView.setText(movie.getTitle());
                }
                else {
                    titleView.setVisibility(View.GONE);
                }
            }

            if (detailsView != null) {
                if (Utils.isValidString(movie.getDetails())) {
                    detailsView.setText(movie.getDetails());
                }
                else {
                    detailsView.setVisibility(View.GONE);
                }
            }

            if (icon != null) {
                if (movie.hasImage()) {
                    // The poster URL is built from the movie id, a maximum width of 255 and the
                    // application id.
                    String url = "http://www.movie-images.example/display/viewimage_movie.php?movieID=" + movie.getId() +
                            "&maxwidth=255&applicationID=" + Common.APPLICATION_ID;
                    Glide.with(this).load(url).into(icon);
                }
                else {
                    icon.setVisibility(View.GONE);
                }
            }

            // Create the synopsis area
            webViewCard.setHTML(movie.getSynopsis());

            // Create the set of screening links
            List<MovieScreening> screenings = DataVault.getMovieScreenings(movie.getId());
            // Each screening gets its own inflated card inside the group card; content is passed
            // only for layout parameters, since attachToRoot is false.
            if (screenings.size() > 0) {
                for (MovieScreening screening : screenings) {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.card_screening_link, content, false);
                    groupCard.addView(v);
                    ScreeningLinkCard c = new ScreeningLinkCard(this, v);
                    c.setScreening(movie, screening);
                }
            }

            // Form links are added straight to the content layout, below the cards already in it.
            List<FormLink> forms = DataVault.getMovieForms(movie.getId(), Common.APPLICATION_ID);
            for (FormLink form : forms) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.card_form_link, content, false);
                content.addView(v);
                FormLinkCard c = new FormLinkCard(this, v);
                c.setFormLink(form);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The load dialog goes with the page's view, even when the answer has not come yet.
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged each time the page resumes, not only on first display.
        logActivity("Movie Page");
    }
}
