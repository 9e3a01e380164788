/*
 * Shows a photo bitmap handed in from outside, lets the person choose a YouShoot album by name and
 * type a caption, and sends all three to the server when the save menu item is tapped. The bitmap
 * must be set with setBitmap before the view is built, and it is carried across recreation through
 * the saved-state bundle. Saving runs UploadPhotoTask. That task reads the spinner and caption on
 * the main thread and runs a YouShootCreateTask in the background behind a progress dialog.
 * Afterwards it shows either a confirmation dialog, whose dismissal pops this fragment, or an
 * error dialog.
 */
package com.lorsalix.android.queeryme.fragments.youshoot;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.net.YouShootCreateTask;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// This fragment lets the person pick a category and a caption for a photo and upload it.

public class MyPhotoUploadFragment extends CoreFragment implements Utils.OKDialogListener {
    /**
     * Photo to upload. It stays null until setBitmap is called or it is restored in onCreate;
     * while null, the image view stays empty and null is passed to the upload.
     */
    private Bitmap bm;
    private ImageView photoView = null;
    private Spinner spinner = null;
    private EditText caption = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the bitmap stored under the "bitmap" key by onSaveInstanceState, so a
            // rotation keeps the photo.
            bm = savedInstanceState.getParcelable("bitmap");
        }
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_myphoto_options, container, false);
        setUpToolbar(v, false, true);
        photoView = (ImageView) v.findViewById(R.id.image);
        if (bm != null) {
            photoView.setImageBitmap(bm);
        }
        caption = (EditText) v.findViewById(R.id.caption);
        spinner = (Spinner) v.findViewById(R.id.category);
        // Spinner entries are the album names in DataVault order, and the selected text is what
        // the upload sends as its category. An empty album list gives an empty spinner, and the
        // upload then sends an empty string.
        if (spinner != null) {
            List<String> names = new ArrayList<String>();
            List<YouShootAlbum> albums = DataVault.getYouShootAlbumList();
            Iterator <YouShootAlbum> i = albums.iterator();
            while (i.hasNext()) {
                YouShootAlbum ys = i.next();
                names.add(ys.getName());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        }
        return (v);
    }

    @Override
    public void onResume() {
        super.onResume();
        logActivity("YouShoot Upload");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops this fragment, save starts a new upload task for each tap, and any other item
        // goes to the base class.
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getFragmentManager().popBackStackImmediate();
        }
        else if (id == R.id.action_save) {
            new UploadPhotoTask().execute();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return(handled);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Pairs with the read in onCreate, so the key must match there.
        savedInstanceState.putParcelable("bitmap", bm);
    }

    public Bitmap getBitmap() {
        return(this.bm);
    }

    public void setBitmap(Bitmap bm) {
        this.bm = bm;
    }

    /**
     * Hides the keyboard left up by the caption field, then shows the OK dialog with this fragment
     * as its listener, so dismissing it calls okDismissed.
     */
    private void uploadComplete() {
        Utils.hide_keyboard(getActivity());
        Utils.showOKDialog(getActivity(), DataVault.translateString("Photo Submitted!"), DataVault.translateString("Your photo has been submitted. All photos are approved by our staff before they go live."), this);
    }

    @Override
    public void okDismissed() {
        // The upload screen is left only after the person has acknowledged the confirmation.
        getFragmentManager().popBackStackImmediate();
    }

    public class UploadPhotoTask extends AsyncTask<Void, Void, Void> {
        private SimpleProgressDialog progress;
        private YouShootCreateTask mTask;

        /**
         * Category and caption are read here, on the main thread when the task is built, so the
         * background step never touches views. With no selection the category is an empty string.
         */
        public UploadPhotoTask() {
            String s = "";
            if (spinner.getSelectedItem() != null) {
                s = spinner.getSelectedItem().toString();
            }
            mTask = new YouShootCreateTask(getContext(), s, caption.getText().toString(), bm);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The network work runs synchronously on the worker thread, and success is read back
            // from mTask in onPostExecute.
            mTask.run();
            return (null);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before the isAdded check, so the dialog closes even when the fragment is
            // gone.
            progress.dismiss();
            // The screen may have gone (rotated or left) while the photo was being sent.
            if (!isAdded()) {
                return;
            }
            if (mTask.getSuccess() == true) {
                uploadComplete();
            }
            else {
                DialogHelper.showErrorDialog("Error! Check your internet connection and try again.", getActivity());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before doInBackground starts, so it exists by the time
            // onPostExecute dismisses it.
            progress = new SimpleProgressDialog(getContext());
            progress.show();
        }
    };
}
