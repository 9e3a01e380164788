/*
 * Downloads movies from the get_movies.php service and writes each one, with its forms and
 * screenings, into the Movies, MovieCategoryMap, MovieForms and MovieScreenings tables within a
 * single transaction. The constructor chosen sets the mode: the paged one fills category and
 * leaves single false, while the other sets single and keeps category at 0. dataReceived then
 * branches on single for the temporary flag, the category map and the loaded flag. Any exception
 * rolls back the whole page, and "movies" listeners are notified afterwards either way.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of a movie category, or a single movie, with its forms and screenings. A
 * category page maps the movies to the category and marks it loaded; a single movie is temporary.
 */
public class MovieReader extends JSONReader
{
    private static String TAG = "MovieReader";

    /**
     * Category the page belongs to. It stays 0 for a single-movie load, so such a movie is stored
     * with categoryID 0.
     */
    private int category = 0;
    private boolean single = false;

    /**
     * Builds the paged request. For example, languageID 2, category 5, start 40 and num 20 give
     * get_movies.php?appID=…&languageID=2&categoryID=5&start=40&num=20.
     */
    public MovieReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int languageID, int category, int start, int num)
    {
        super(c, db, folder, notify);
        this.category = category;
        setFilename("get_movies.php?appID=" + Common.APPLICATION_ID + "&languageID=" + languageID + "&categoryID=" + category + "&start=" + start + "&num=" + num);
        Log.d(TAG, "Reading:" + getFilename());
    }

    /**
     * Builds a request for one movie by id, so category and paging are left out of the URL.
     */
    public MovieReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int languageID, int movieID)
    {
        super(c, db, folder, notify);
        single = true;
        setFilename("get_movies.php?appID=" + Common.APPLICATION_ID + "&movieID=" + movieID + "&languageID=" + languageID);
        Log.d(TAG, "Reading:" + getFilename());
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Movies read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonMovies = json.getJSONArray("movies");

                for (int i = 0; i < jsonMovies.length(); i++)
                {
                    JSONObject jsonMovie = jsonMovies.getJSONObject(i);

                    if (!jsonMovie.has("id"))
                    {
                        continue;
                    }
                    int id = jsonMovie.getInt("id");

                    ContentValues movie = new ContentValues();
                    movie.put("id", id);
                    movie.put("categoryID", category);
                    movie.put("title", jsonMovie.optString("title"));
                    // When alpha is absent the title doubles as the sort key, so a movie titled
                    // Zorro with no alpha is stored with alpha Zorro.
                    movie.put("alpha", jsonMovie.optString("alpha", jsonMovie.optString("title")));
                    movie.put("body", jsonMovie.optString("synopsis"));
                    movie.put("director", jsonMovie.optString("director"));
                    movie.put("country", jsonMovie.optString("country"));
                    // A missing year becomes the string "0000", and missing minutes become 0
                    // through optInt.
                    movie.put("year", jsonMovie.optString("year", "0000"));
                    movie.put("minutes", jsonMovie.optInt("minutes"));
                    movie.put("trailerURL", jsonMovie.optString("trailer_url"));
                    movie.put("fragment_photo", jsonMovie.optString("photo"));
                    movie.put("temporary", single ? 1 : 0);

                    // Replace, as Movies is not cleared before a load.
                    db.mDb.replace("Movies", null, movie);

                    // Mapped to the requested category, whose map rows refreshMovies has just cleared.
                    if (!single)
                    {
                        ContentValues map = new ContentValues();
                        map.put("movie_id", id);
                        map.put("category_id", category);
                        db.mDb.replace("MovieCategoryMap", null, map);
                    }

                    JSONArray jsonForms = jsonMovie.optJSONArray("forms");
                    if (jsonForms != null)
                    {
                        for (int j = 0; j < jsonForms.length(); j++)
                        {
                            JSONObject jsonForm = jsonForms.getJSONObject(j);
                            ContentValues form = new ContentValues();
                            form.put("movie_id", id);
                            // getInt throws if a form lacks an id. That sends control to the catch
                            // block and rolls back the entire page, not just this movie.
                            form.put("form_id", jsonForm.getInt("id"));
                            form.put("title", jsonForm.optString("title"));
                            form.put("link_text", jsonForm.optString("link_text"));
                            db.mDb.replace("MovieForms", null, form);
                        }
                    }

                    JSONArray jsonScreenings = jsonMovie.optJSONArray("screenings");
                    if (jsonScreenings != null)
                    {
                        for (int j = 0; j < jsonScreenings.length(); j++)
                        {
                            JSONObject jsonScreening = jsonScreenings.getJSONObject(j);
                            ContentValues screening = new ContentValues();
                            screening.put("movie_id", id);
                            // As with forms, a screening without an event_id aborts the loop and
                            // rolls back the whole page.
                            screening.put("event_id", jsonScreening.getInt("event_id"));
                            screening.put("location", jsonScreening.optString("location"));
                            // Unix seconds.
                            screening.put("timestamp", jsonScreening.optLong("timestamp"));
                            db.mDb.replace("MovieScreenings", null, screening);
                        }
                    }
                }

                // Set before the UPDATE below. If that statement throws, the catch resets success
                // to false and the loaded flag is never committed.
                success = true;

                if (!single)
                {
                    // Sets the flag that MovieCategoryReader resets to 0. It runs inside the same
                    // transaction as the movies, so loaded = 1 is never committed without them.
                    db.mDb.execSQL("UPDATE MovieCategories SET loaded = 1 WHERE id = ?", new Object[]{category});
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            success = false;
        }
        finally
        {
            // The commit depends on success. The notification after it is sent whether the
            // transaction committed or rolled back.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("movies");
            }
        }
    }
}
