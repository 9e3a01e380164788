/*
 * Shows one album's thumbnails in a grid and opens the swipe view at the photo that was tapped.
 * onCreate reads the album id, title and type from the arguments and fetches the album from
 * DataVault. onCreateView then hands that album to the grid adapter, so it must already be set. A
 * tap builds a PhotoAlbumFragment with the album id, position, type and title and swaps it into
 * the content frame on the back stack.
 */
package com.lorsalix.android.queeryme.fragments.photos;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Album;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;

public class PhotoGalleryFragment extends CoreFragment implements AdapterView.OnItemClickListener {

    private final String TAG = "PhotoGalleryFragment";

    private GridView grid;
    private Album album;
    private String type;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Stays -1 when there are no arguments; the lookup below still runs with it.
        int id = -1;
        Bundle b = getArguments();
        if (b != null) {
            id = b.getInt("albumid");
            title = b.getString("title");
            type = b.getString("type");
            setTitle(title);
        }

        // Only a type equal to "youshoot", ignoring case, uses the other store; a missing type
        // falls back to the photo albums.
        if ( type == null || ! type.equalsIgnoreCase("youshoot") ) {
            album = DataVault.getPhotoAlbum(id);
        } else {
            album = DataVault.getYouShootAlbum(id);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo_gallery, container, false);

        setUpToolbar(v, true, false);

        grid = (GridView)v.findViewById(R.id.gallery_grid);
        grid.setAdapter( new PhotoGalleryAdapter(this, album) );
        grid.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?>parent, View v, int position, long itemId) {

        Log.d(TAG, "Clicked on item "+position);

        PhotoAlbumFragment f = new PhotoAlbumFragment();

        Bundle args = new Bundle();
        args.putInt("albumid", album.getID());
        // The grid position is the same number the adapter sends as photoNUM, so it names the
        // photo to start on.
        args.putInt("start", position);
        // The type comes from the loaded album, not from the argument read in onCreate.
        args.putString("type", album.getType());
        args.putString("title", title);
        f.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Adding to the back stack lets Back return to this grid.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, f)
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();

    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity("Photo Gallery");
    }
}
