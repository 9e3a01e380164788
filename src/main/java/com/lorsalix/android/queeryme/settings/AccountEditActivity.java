package com.lorsalix.android.queeryme.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.user.PrideUser;
import com.lorsalix.android.queeryme.user.UserManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
    Activity for editing user info
 */

public class AccountEditActivity extends AppCompatActivity implements View.OnClickListener, Utils.OKDialogListener, TextWatcher {

    private ImageView profileImage;                                         //Profile image for getting the avatar

    private CoordinatorLayout coordinator;                                  //Encapsulates the view hierarchy for showing snack bars

    private EditText handle, firstName, lastName;                           //Set up variables for handle, first and last name for the user
    private static final int REQUEST_CAMERA = 5;                            //Request code for taking a photo with the camera
    private static final int SELECT_FILE = 7;                               //Select file from list
    private Uri outputFileUri;                                              //Holds the output name for the camera
    /**
     * Save sends anything to the server only when this is set; otherwise the screen just closes.
     */
    private boolean changed = false;                                        //Flag to indicate that items changed and are worth saving
    private boolean photoChanged = false;                                   //Flag that indicates we edited a photo
    /**
     * Random value added to the avatar URL so Glide does not show a cached copy of an old photo.
     */
    private double fu;                                                      //Used to force the system to refresh the displayed image, need to condition it because of glide caching


    /**
     * Called when the activity is created. Hooks up UI elements
     *
     * @param savedInstanceState bundle with saved instance data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            fu = intent.getDoubleExtra("fu", -1.0);
        }


        // -1.0 means no value was passed in; Math.random() is always below 1, so it never produces
        // -1.0.
        if (fu == -1.0) {
            fu = Math.random();
        }
        // The camera's output file is kept over a recreation while the camera app is open.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }


        setContentView(R.layout.activity_account_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);           //Find the main toolbar
        setSupportActionBar(toolbar);                           //Set the toolbar as the app bar
        ActionBar actionBar = getSupportActionBar();            //Get the action bar

        PrideUser pu = UserManager.getUser(getBaseContext());         //Get the current user
        if (actionBar != null) {                                //If not null
            String title = DataVault.translateString("Account");        //Find the translated title
            actionBar.setTitle(title);
            if (pu != null) {                       //If the user exists
                actionBar.setSubtitle(pu.getHandleOrLogin());       //Set the subtitle to display the login or handle of the user
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_white_24dp, getTheme());
            actionBar.setHomeAsUpIndicator(drawable);
        }

        coordinator = findViewById(R.id.coordinator);
        if (pu != null) {
            // The avatar view is looked up only when there is a user, so with no user it stays
            // null and taps do nothing.
            profileImage = findViewById(R.id.avatarImage);                  //Connect the profile image
        }
        if (profileImage != null) {                          //If connect exists
            profileImage.setOnClickListener(this);             //Connect the image to the click listener

            long aid = 0;                                       //Initially there's no sign of avatar
            if (pu != null) {                                   //If the user exists
                aid = pu.ID;                                    //Get the user ID
            }


            if (aid != 0) {                                     //If the user has a valid ID
                //Load the current profile image from the server
                Glide.with(this)
                        .load("http://www.photos.example/display/viewimage_user_photo.php?id=" + aid + "&maxwidth=200&fu=" + fu)
                        .into(profileImage);

            }

        }


        //Handle data members
        handle = findViewById(R.id.handle);
        handle.setHint(DataVault.translateString("Handle"));
        if (pu != null) {
            if (Utils.isValidString(pu.handle)) {
                handle.setText(pu.handle);
            } else {
                handle.setText("");
            }
        } else {
            handle.setText("");
        }
        // The listener is added after the text is filled in, so loading the stored values does not
        // mark the form changed.
        handle.addTextChangedListener(this);                                  //Add text change listener for handle

        firstName = findViewById(R.id.fname);
        firstName.setHint(DataVault.translateString("First Name"));
        if (pu != null) {
            if (Utils.isValidString(pu.firstName)) {
                firstName.setText(pu.firstName);
            } else {
                firstName.setText("");
            }
        } else {
            firstName.setText("");
        }
        firstName.addTextChangedListener(this);                               //Add text key listener for the first and last name

        lastName = findViewById(R.id.lname);
        lastName.setHint(DataVault.translateString("Last Name"));
        if (pu != null) {
            if (Utils.isValidString(pu.lastName)) {
                lastName.setText(pu.lastName);
            } else {
                lastName.setText("");
            }
        } else {
            lastName.setText("");
        }
        lastName.addTextChangedListener(this);
    }


    /**
     * Creates the options menu. Call super class if you override.
     *
     * @param menu menu to set up
     * @return state of menu;
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        return true;
    }

    /**
     * User selected an option....take the appropriate action. Call super class if you override.
     *
     * @param item menu option selected
     * @return success of operation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        if (item.getItemId() == android.R.id.home) { //User hit the home action button, go back to the main activity
            finish();
        } else if (item.getItemId() == R.id.action_save) {                   //Hit save button
            Utils.hide_keyboard(this);                          //Hide the keyboard so we can see what's going on in the app
            if (changed) {                             // If something was changed

                UserManager um = UserManager.getSingleton(getBaseContext());      // Get the current user and set the data
                PrideUser u = um.getUser();
                // getUser is assumed not null here, since a change could only be made on a screen
                // opened by a signed-in user.
                u.handle = handle.getText().toString();
                u.firstName = firstName.getText().toString();
                u.lastName = lastName.getText().toString();
                // The user is stored locally before the upload, so local edits stay even if the
                // server call fails.
                um.setUser(this, u);            // Store the user


                //Stage #2: We now have user info, we need to start an async task that will push the text/profile photo fields
                // to the server, and will wait for a response
                new SubmitProfileTask(this).execute();


            } else {
                finish();
            }

        } else {
            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }


    /**
     * Called to save the current bundle
     *
     * @param outState bundle to save object to
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("fu", fu);
        outState.putParcelable("outputFileUri", outputFileUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Click action to hook up the image selection process
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        if (v == profileImage) {                                         //User clicked the option to upload a photo
            selectImage();
        }
    }


    /**
     * Called when OK button dismissed
     */
    @Override
    public void okDismissed() {
        Utils.hide_keyboard(this);
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }

    }

    /**
     * Helper function to select image from camera or gallery options which then pops up dialog to select
     */
    private void selectImage() {
        final CharSequence[] items = {DataVault.translateString("Take photo"),
                DataVault.translateString("Choose existing photo"),
                DataVault.translateString("Cancel")};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(DataVault.translateString("Upload photo"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Utils.checkPermission(AccountEditActivity.this);

                // The tapped item is found by its translated text, so these labels must match the
                // ones used to build items.
                if (items[item].equals(DataVault.translateString("Take photo"))) {
                    // If permission is not granted, the dialog closes and nothing starts.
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


    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Helper function to activate the camera
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A FileProvider content URI is needed to let the camera app write into this app's
                // storage; the authority must match the provider set up under this package.
                outputFileUri = FileProvider.getUriForFile(this,
                        Common.PACKAGE_NAME + ".fileprovider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Helper function to activate the gallery
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Process the selected file
     *
     * @param requestCode reason intent was fired
     * @param resultCode  code indicating things went well or shcnikes
     * @param data        returned intent with information (if any)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks change nothing, so the form is marked changed only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);

            changed = true;                                 //User changed a photo
            photoChanged = true;
        }
    }

    /**
     * Load the image picked from the gallery into the profile image
     *
     * @param data given intent (may be null)
     */
    private void onSelectFromGalleryResult(Intent data) {
        try {
            if (data != null) {
                // The camera writes to outputFileUri and returns no data, while the gallery
                // returns the chosen URI in data.
                Uri selectedImageUri = (data == null ? null : data.getData());

                if (selectedImageUri!=null) {
                    Glide.with(this)
                            .load(selectedImageUri)
                            .fitCenter()
                            .into(profileImage);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load the image taken with the camera into the profile image
     *
     * @param data unused
     */
    private void onCaptureImageResult(Intent data) {

        // outputFileUri is kept in the saved state, so it survives a recreation while the camera
        // is open.
        Glide.with(this).load(outputFileUri).fitCenter().into(profileImage);

    }

    /**
     * Callback for TextWatcher implementation on editable text fields
     *
     * @param s      input string
     * @param start  character start position
     * @param before length of the replaced text
     * @param count  number of new characters
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, even one typed back to the old value, marks the form as changed.
        changed = true;
    }

    /**
     * Unused TextWatcher clbk
     *
     * @param s     input string
     * @param start character start position
     * @param count number of chars being replaced
     * @param after length of the new text
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    /**
     * Another required callback from the EditText watcher
     *
     * @param s string being changed
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Something saved with no real errors along the way
     */
    private void saveComplete() {
        Intent intent = new Intent();
        // A photo upload gets its own message because photos are approved before they go live.
        if (photoChanged) {
            intent.putExtra("message", DataVault.translateString("Your photo has been submitted. All photos are approved by our staff before they go live."));
        } else {
            intent.putExtra("message", DataVault.translateString("Your changes have been submitted."));
        }
        photoChanged = false;
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Task to push user image and profile data to the server. Performed asynchronously,
     * and can wait for response
     */
    private class SubmitProfileTask extends AsyncTask<Void, Void, Void> {
        private Context context;                                                //Context to use
        private ProfileUploadTask mTask;                                        //Item for interfacing with back end
        private ProfileImageUploadTask mImageTask;                              //Item that sends image to back end
        private SimpleProgressDialog progress;


        public SubmitProfileTask(Context c) {
            context = c;
            mTask = new ProfileUploadTask(c);
            if (photoChanged) {
                // The bitmap Glide put in after a gallery or camera pick is taken on the UI thread
                // before the background work runs. With none (the pick did not load), no photo is sent.
                Drawable drawable = profileImage.getDrawable();
                if (drawable instanceof GlideBitmapDrawable) {
                    mImageTask = new ProfileImageUploadTask(context, ((GlideBitmapDrawable) drawable).getBitmap());
                } else {
                    photoChanged = false;
                }
            }
        }

        /**
         * Function to happen in separate thread
         *
         * @param params unused
         * @return null
         */
        @Override
        protected Void doInBackground(Void... params) {
            // The profile text is sent before the image; both uploads run one after another on
            // this background thread.
            mTask.run();
            if (photoChanged) {
                mImageTask.run();
            }
            return null;
        }

        /**
         * Function performed in UI thread after execution completed
         *
         * @param result function result
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progress.dismiss();

            // Only the text upload's result decides success; the image upload's result is not
            // checked.
            if (mTask.getSuccess()) {
                saveComplete();
            } else {
                Snackbar snackbar = Snackbar.make(coordinator, "Error! Check your internet connection and try again.", Snackbar.LENGTH_LONG);
                snackbar.show();

            }
        }

        /**
         * UI thread function...just fires off notification window (waiting...)
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new SimpleProgressDialog(context);

            progress.show();


        }
    }
}
