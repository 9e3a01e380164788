/*
 * Holds the movies of one category for a tab's RecyclerView and rereads them from DataVault.
 * loadItems, refreshItems and expandList ask DataVault to fetch and pass on the notifier DataVault
 * reports back to. The tab then calls refreshComplete or dataUpdated, which replace the list with
 * DataVault's current one for the category and redraw it.
 */
package com.lorsalix.android.queeryme.fragments.movies;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Movie;

import java.util.ArrayList;
import java.util.List;

class MovieListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int category;
    private List<Movie> movies;
    private Fragment frag;

    MovieListAdapter(Fragment f, int category) {
        this.category = category;
        this.frag = f;
        movies = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the only type onCreateViewHolder builds a card for; any other type yields a
        // null holder.
        return (movies != null ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder card = null;

        switch (viewType) {
            case 1:
                // The view that describes a single movie
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_movie_link, viewGroup, false);
                card = new MovieLinkCard(frag, v);
                break;
            default:
                break;
        }

        return card;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MovieLinkCard) {
            MovieLinkCard card = (MovieLinkCard)holder;
            card.setMovie(movies.get(position));
        }
    }

    //
    // Asks the main data store for the list of movies in the category
    //
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        boolean loaded = true;
        // When refreshMovies returns false, the notifier is told at once with the name "news" so
        // its spinner stops, and the false return tells the caller not to start one.
        if (!DataVault.refreshMovies(frag.getContext(), fragment, true, false, category)) {
            fragment.dataSetChanged("news");
            loaded = false;
        }
        return loaded;
    }

    //
    // Dispatches a request to refresh the movie list
    //
    public void refreshItems(DataVault.DataSetNotifier fragment) {
        DataVault.refreshMovies(frag.getContext(), fragment, true, true, category);
        // Cleared at once so old entries are not shown while the refresh runs.
        movies.clear();
        notifyDataSetChanged();
    }

    //
    // Copies the current list of movies from the data vault into the fragment's list
    //
    public void refreshComplete() {
        // Replaces the field with whatever list DataVault returns for the category rather than
        // merging into the old one.
        movies = DataVault.getMovieList(category);
        notifyDataSetChanged();
    }

    public boolean expandList(DataVault.DataSetNotifier fragment, int start) {
        // Asks for up to 25 more movies from the given index; with 50 movies shown, start is 50.
        DataVault.loadMoreMovies(frag.getContext(), fragment, true,  category, start, 25);
        // Always true, so callers always show the refresh spinner after asking.
        return true;
    }

    void dataUpdated() {
        movies = DataVault.getMovieList(category);
        notifyDataSetChanged();
    }

    public Movie getMovieAt(int position) {
        // Only emptiness is checked; an out-of-range position in a non-empty list still throws.
        return (movies != null && movies.size() > 0 ? movies.get(position) : null);
    }
}
