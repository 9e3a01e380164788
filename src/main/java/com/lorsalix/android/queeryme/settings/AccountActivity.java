package com.lorsalix.android.queeryme.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.user.PrideUser;
import com.lorsalix.android.queeryme.user.UserManager;

/*
    Base account activity
*/

public class AccountActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView name, handle;              //Text views to display data from user
    private ImageView profileImage;             //Encapsulates the profile image
    private FloatingActionButton fab;           //Edit screen FAB
    private CoordinatorLayout coordinator;      //Coordinator for displaying snackbars
    /**
     * Random value added to the avatar URL so that Glide treats it as a new image and does not
     * show a cached one.
     */
    private double fu;                                  //Force update factor
    static final int EDIT_REQUEST = 1;          //Request code for the edit activity

    /**
     * Called when the activity is created. Hooks up UI elements
     * @param savedInstanceState bundle with saved instance data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        //If we don't already have the force update factor...get it
        Intent intent = getIntent();
        if (intent != null) {
            // Passed on by the caller so this screen and the edit screen ask for the same avatar
            // URL.
            fu = intent.getDoubleExtra("fu",-1.0);
        }


        //If no force update factor is found, we need to create a new one
        if (fu == -1.0) {
            fu = Math.random();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);           //Find the main toolbar
        handle = findViewById(R.id.handle);                   //Find the Handle text view
        name = findViewById(R.id.name);                      //Find the Name text view
        setSupportActionBar(toolbar);                           //Set the toolbar as the app bar

        ActionBar actionBar = getSupportActionBar();            //Get the action bar

        if (actionBar != null) {                                //If not null
            String title = DataVault.translateString("Account");        //Find the translated title
            actionBar.setTitle(title);

            UserManager um = UserManager.getSingleton(this);                  //Get the singleton user manager
            PrideUser pu = um.getUser();                //Fetch the user from the manager

            if (pu != null) {                       //If the user exists
                actionBar.setSubtitle(pu.getHandleOrLogin());       //Set the subtitle to display the login or handle of the user
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }


        coordinator = findViewById(R.id.coordinator);                     //Grab the coordinator for showing snackbars
        profileImage = findViewById(R.id.avatarImage);               //Grab holder for profile image
        fab = findViewById(R.id.fab);                      //Get the FAB object

        fab.setOnClickListener(this);                               //Set the click listener to this activity


    }

    /**
     * Called when activity resumed. Displays updated image with latest user info.
     */
    @Override
    public void onResume() {
        super.onResume();


        UserManager um = UserManager.getSingleton(this);                      //Get the singleton user manager
        PrideUser pu = um.getUser();                    //Get the Pride user
        if (pu != null) {

            //If the profile image is valid and we have a user
            if (profileImage != null) {
                // An ID of 0 means there is no avatar to ask for, so the image view keeps what it
                // has.
                long aid = 0;
                if (pu != null) {                               //And it exists
                    aid = pu.ID;                                //Get the ID for glide to load from the server
                }

                if (aid != 0) {
                    //Use glide to load the image. Image won't be ready until you get the first callback.
                    Glide.with(this)
                            .load("http://www.photos.example/display/viewimage_user_photo.php?id=" + aid + "&maxwidth=200&fu=" + fu)
                            .into(profileImage);

                }
            }

            handle.setText(pu.getHandleOrLogin());                       //Set the user handle
            name.setText(pu.getFullName());                     //Set the user name
        }
    }

    /**
     * Creates the options menu. Call super class if you override.
     * @param menu menu to set up
     * @return state of menu;
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.logout_menu, menu);

        MenuItem mi = menu.findItem(R.id.action_logout);
        if (mi != null) {
            mi.setTitle(DataVault.translateString("Sign Out"));
        }
        return true;
    }

    /**
     * Called to save the current bundle
     * @param outState bundle to save object to
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated screen can use the same value, though onCreate reads it only from
        // the intent.
        outState.putDouble("fu",fu);
        super.onSaveInstanceState(outState);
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
        } else if (item.getItemId() == R.id.action_logout) {
            // The user is cleared from settings and then from the UserManager cache, so no stale
            // user is returned after sign-out.
            PrideUser.clearUserFromSettings(this);                  //Clear out the user
            UserManager um = UserManager.getSingleton(this);
            um.accountChanged(getApplicationContext());                  //Clear the user manager cache

            Intent intent = new Intent();                       //Create an intent to send back
            // The caller checks "action" to tell a sign-out apart from a plain close.
            intent.putExtra("action", "signout");               //Put the signout action in there so the main app knows to kick us back to logged in
            setResult(RESULT_OK, intent);                           //Set the result on the intent
            finish();

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }


    /**
     * Click on the FAB opens the edit screen
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        if (v == fab) {                                  //User hit FAB button, go edit
            Intent in = new Intent(this, AccountEditActivity.class);         //Go to the edit activity
            // The edit screen gets the same value so its avatar URL matches this one.
            in.putExtra("fu", fu);                                    //Pass through the force update factor
            startActivityForResult(in, EDIT_REQUEST);               //Start activity
        }
    }

    /**
     * Respond to return of edit activity
     *
     * @param requestCode code associated with return
     * @param resultCode  code reported back to us about how action went
     * @param data        information associated with the resultCode
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EDIT_REQUEST) {                  //If we got here after clicking fab
            if (resultCode == RESULT_OK) {                  //If successful ....
                // data is not checked for null; the edit screen always sends an intent with
                // RESULT_OK.
                String message = data.getStringExtra("message");        //Get the message
                if (message != null) {                                  //If message exists
                    Snackbar snackbar = Snackbar.make(coordinator, message, Snackbar.LENGTH_LONG); //Make a snackbar init
                    snackbar.show();                                    //Show it
                }
            }
        }
    }
}
