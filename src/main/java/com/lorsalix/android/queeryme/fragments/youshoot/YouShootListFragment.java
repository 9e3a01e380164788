/*
 * Lists YouShoot albums in a grid whose column count depends on orientation, and turns a camera
 * shot or chosen picture into an upload. Loading goes through the adapter and DataVault. onStart
 * asks for items when the list is empty, onRefresh forces a reload, and DataVault's callback
 * dataSetChanged stops the spinner and has the adapter re-read its data. Adding a photo runs
 * selectImage, then cameraIntent or galleryIntent. onActivityResult then decodes the result with
 * loadBitmap before opening MyPhotoUploadFragment. outputFileUri carries the camera's target
 * across that round trip and is kept in the saved state.
 */
package com.lorsalix.android.queeryme.fragments.youshoot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.settings.LoginActivity;
import com.lorsalix.android.queeryme.user.UserManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Grid of the YouShoot albums, with pull-to-refresh. Its "Add photo" action lets a signed-in
 * user take or pick a picture and send it to an album through MyPhotoUploadFragment.
 */
public class YouShootListFragment extends CoreFragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
    private static final String TAG = "YouShootListFragment";
    /**
     * The two request codes only need to differ; onActivityResult uses them to tell a camera
     * result from a gallery result.
     */
    private static final int REQUEST_CAMERA = 5;
    private static final int SELECT_FILE = 7;
    /** Longest side of the picture handed to the upload screen, in pixels. */
    private static final int MAX_PHOTO_SIZE = 1280;

    private YouShootListAdapter adapter;
    protected SwipeRefreshLayout swiper;
    private RecyclerView rv;
    private GridLayoutManager layoutMgr;
    /**
     * Set only by cameraIntent, and read only when a REQUEST_CAMERA result arrives.
     */
    private Uri outputFileUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // title is an inherited field; it and the toolbar title are set only when arguments
            // were given.
            title = b.getString("title");
            setTitle(title);
        }
        // The camera may outlive this screen; the file it writes to is remembered.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("output_uri");
        }
        // Without a retained instance, the fragment is rebuilt after a configuration change. Only
        // what the saved Bundle holds, such as outputFileUri, carries over.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_youshoot_list, parent, false);
        setUpToolbar(v, false, false);
        swiper = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);
        // Each new view gets a fresh, empty adapter, which is why onStart checks the item count
        // before loading.
        adapter = new YouShootListAdapter(this);
        rv = (RecyclerView) v.findViewById(R.id.list);
        rv.setAdapter(adapter);
        // Column counts come from integer resources, one for portrait and one for landscape.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutMgr = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.portrait_grid));
        } else {
            layoutMgr = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.landscape_grid));
        }
        rv.setLayoutManager(layoutMgr);
        initAds((RelativeLayout) v.findViewById(R.id.list_ad));
        return v;
    }

    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        // refreshItems starts the reload and empties the list. dataSetChanged later fills it
        // again.
        adapter.refreshItems(this);
        // Posting defers setRefreshing to the view's message queue, after the current pass.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
    }

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Data set has been changed:" + name);
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });
        adapter.refreshComplete();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.youshoot_menu, menu);
        menu.findItem(R.id.action_add_photo).setTitle(DataVault.translateString("Add photo"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_photo) {
            // Only a signed-in user can send a photo; anyone else is asked to sign in first.
            if (UserManager.getUserID(getContext()) == -1) {
                // Sign-in only opens the login screen. Afterwards the user has to tap Add photo
                // again.
                getActivity().startActivity(new Intent(getContext(), LoginActivity.class));
            } else {
                selectImage();
            }
            return true;
        }
        // Other items still reach the superclass, but this method reports them as not handled.
        super.onOptionsItemSelected(item);
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        int num = adapter.getItemCount();
        if (num == 0) {
            // A true result means a network load was started, so the spinner stays on until
            // dataSetChanged turns it off.
            if (adapter.loadItems(this)) {
                swiper.post(new Runnable() {
                    @Override
                    public void run() {
                        swiper.setRefreshing(true);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logActivity("YouShoot List");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate restores it from.
        outState.putParcelable("output_uri", outputFileUri);
    }

    /**
     * Asks whether to take a new photo or choose an existing one.
     */
    private void selectImage() {
        // The handler identifies the choice by comparing the chosen label with the translated
        // strings again, not by position.
        final CharSequence[] items = {DataVault.translateString("Take photo"),
                DataVault.translateString("Choose existing photo"),
                DataVault.translateString("Cancel")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(DataVault.translateString("Upload photo"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // When the permission check returns false, neither the camera nor the gallery is
                // started.
                boolean result = Utils.checkPermission(getActivity());

                if (items[item].equals(DataVault.translateString("Take photo"))) {
                    if (result)
                        cameraIntent();

                } else if (items[item].equals(DataVault.translateString("Choose existing photo"))) {
                    if (result)
                        galleryIntent();

                } else if (items[item].equals(DataVault.translateString("Cancel"))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Starts the camera, writing the photo to a new file of this app's pictures folder.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app available, nothing happens and outputFileUri keeps its previous
        // value.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The file goes into this app's own pictures folder on external storage. No read or
            // write permission for shared storage is needed there.
            File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File photoFile = new File(storageDir, Utils.getUniqueImageFilename());
            // The authority must match the FileProvider declared for the package. The camera app
            // receives a content URI it can write to, not a file path.
            outputFileUri = FileProvider.getUriForFile(getActivity(),
                    Common.PACKAGE_NAME + ".fileprovider",
                    photoFile);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // The camera writes to EXTRA_OUTPUT, so the result Intent's data is not used for this
            // request.
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Lets the user choose an existing picture.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * A taken or chosen picture opens the upload screen with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            // A gallery result without data, and any other request code, leave uri null, so
            // nothing happens.
            if (requestCode == SELECT_FILE && data != null) {
                uri = data.getData();
            } else if (requestCode == REQUEST_CAMERA) {
                uri = outputFileUri;
            }
            if (uri != null) {
                Bitmap bm = loadBitmap(uri);
                if (bm != null) {
                    MyPhotoUploadFragment fragment = new MyPhotoUploadFragment();
                    // The bitmap is handed over in memory through a setter, not through fragment
                    // arguments.
                    fragment.setBitmap(bm);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                } else {
                    // Shown when loadBitmap returns null, whether because of an I/O failure or a
                    // picture that could not be decoded.
                    Utils.showErrorDialog(getContext(), DataVault.translateString("Unable to read that photo."));
                }
            }
        }
    }

    /**
     * Reads the picture scaled down by a power of two until its longest side is at most
     * MAX_PHOTO_SIZE, e.g. a 4000 x 3000 photo comes in at 1000 x 750. Returns null when the
     * picture cannot be read.
     */
    private Bitmap loadBitmap(Uri uri) {
        ContentResolver resolver = getActivity().getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this pass reads only the dimensions and allocates no
            // pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            int sample = 1;
            // Trace for 4000 x 3000: 4000 / 1 > 1280 gives 2, 4000 / 2 > 1280 gives 4, and 4000 /
            // 4 = 1000 stops the loop. When the size could not be read, BitmapFactory leaves -1 in
            // outWidth, the loop never runs, and the sample stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_PHOTO_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            // decodeStream returns null when the data is not a decodable image; the caller then
            // shows the error dialog.
            Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bm;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Unable to read the picture " + uri, e);
            return null;
        }
    }
}
