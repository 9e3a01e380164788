/*
 * Signs the user in with an email and password, a Facebook account or a Google account, all ending
 * in the same server call. Credentials come from onClick, from the Facebook callbacks (onSuccess,
 * then the Graph request's onCompleted), or from onActivityResult after the Google sign-in intent.
 * login, facebookLogin or googleLogin then posts to login.php behind a spinner. dataReceived
 * dismisses it, saves or clears the stored user and notifies UserManager; on success, dismissing
 * the confirmation dialog calls okDismissed, which closes the activity. Registration and password
 * recovery are opened for a result.
 */
package com.lorsalix.android.queeryme.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.user.PrideUser;
import com.lorsalix.android.queeryme.user.UserManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements
        View.OnClickListener, Utils.OKDialogListener,
        FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback,
        LoadJSONTask.JSONNotifier, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final static String TAG = "LoginActivity";

    private SharedPreferences prefs;
    private CoordinatorLayout coordinator;
    private SimpleProgressDialog progressSpinner;

    private Button loginButton, registerButton, forgotButton;
    private EditText usernameField;
    private EditText passwordField;

    private Button facebookButton;
    /**
     * Facebook SDK login button; the styled facebookButton forwards its clicks here with
     * performClick, so the permissions and callbacks registered on this button drive the login.
     */
    private LoginButton facebookHack;

    private Button googleButton;

    /**
     * Carries activity results from the Facebook login flow back to the callbacks registered on
     * facebookHack; it is fed from onActivityResult.
     */
    private CallbackManager callbackManager;

    private GoogleApiClient apiClient;
    private static int RC_SIGN_IN = 1;

    private static int RC_REGISTER = 2;

    private static int RC_FORGOT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView because the layout contains the SDK LoginButton, which needs
        // an initialised SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_login);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = DataVault.translateString("Sign in");
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);

        loginButton = (Button) findViewById(R.id.sign_in_button);
        loginButton.setText(DataVault.translateString("Sign in").toUpperCase());
        loginButton.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setText(DataVault.translateString("Register"));
        registerButton.setOnClickListener(this);

        forgotButton = (Button) findViewById(R.id.forgot_password_button);
        forgotButton.setText(DataVault.translateString("Forgot Password"));
        forgotButton.setOnClickListener(this);

        facebookButton = (Button) findViewById(R.id.facebook_login);
        facebookButton.setText(DataVault.translateString("Sign in with Facebook"));
        facebookButton.setOnClickListener(this);

        googleButton = (Button) findViewById(R.id.google_login);
        googleButton.setText(DataVault.translateString("Sign in with Google"));
        googleButton.setOnClickListener(this);

        callbackManager = CallbackManager.Factory.create();
        facebookHack = (LoginButton)findViewById(R.id.facebook_button);
        // Requests the profile and email permissions so that the later Graph request can read the
        // email field.
        facebookHack.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Successful, cancelled and failed Facebook logins come back to this activity's onSuccess,
        // onCancel and onError.
        facebookHack.registerCallback(callbackManager, this);

        TextView tv = (TextView) findViewById(R.id.messageText);
        if (tv != null) {
            tv.setText(DataVault.translateString("Sign in with your account on the Edge Network")+":");
        }

        TextView orText = (TextView) findViewById(R.id.orText);
        if (orText != null) {
            orText.setText(DataVault.translateString("or").toUpperCase());
        }

        usernameField = (EditText) findViewById(R.id.username);
        if (usernameField != null) {
            usernameField.clearFocus();
            usernameField.setHint(DataVault.translateString("Email"));
        }

        passwordField = (EditText) findViewById(R.id.password);
        if (passwordField != null) {
            passwordField.setHint(DataVault.translateString("Password"));
        }

        // Built last; googleButton clicks are ignored while apiClient is still null.
        buildGoogleApiClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /************************************************************************
     *  Facebook
     ************************************************************************/

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.e(TAG, "Facebook login successful.");
        // Asks the Graph API for the signed-in user's id, name and email; the answer arrives
        // asynchronously in onCompleted.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(), this);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        Log.e(TAG, "Facebook login cancelled.");
    }

    @Override
    public void onError(FacebookException e) {
        Log.e(TAG, "Facebook login error.");
        // Clears any stored user and notifies listeners so the app shows a signed-out state; the
        // null dialog listener keeps this screen open.
        PrideUser.clearUserFromSettings(this);
        sendAccountChangedBroadcast();
        Utils.showOKDialog(this, "Login Error", "Facebook login failed.", null);
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // getString throws when a field is absent, for instance when email permission was
        // declined, and a null object also ends up in the catch; either way the failure is only
        // logged and no server login is made.
        try {
            String fbid = object.getString("id");
            String name = object.getString("name");
            String email = object.getString("email");
            facebookLogin(fbid, name, email);
        } catch (Exception e) {
            Log.e(TAG, "Request for Facebook user information failed.");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            boolean valid = true;

            // All three checks run even after one fails, so every bad field gets its error at
            // once; an empty email fails both email checks and gets the same message.
            String email = usernameField.getText().toString();
            if (email.length() == 0) {
                valid = false;
                usernameField.setError(DataVault.translateString("Please provide a valid email address."));
            }

            // check if the email address is valid
            Pattern pattern = Pattern.compile("^.+@.+\\..+$");
            Matcher matcher = pattern.matcher(email);
            if (!matcher.matches()) {
                valid = false;
                usernameField.setError(DataVault.translateString("Please provide a valid email address."));
            }

            String password = passwordField.getText().toString();
            if (password.length() == 0) {
                passwordField.setError(DataVault.translateString("Please fill out the login form entirely."));
                valid = false;
            }

            if (valid)
                login(email, password);
        } else if (v == registerButton) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivityForResult(intent, RC_REGISTER);
        } else if (v == forgotButton) {
            Intent intent = new Intent(this, PasswordRecoveryActivity.class);
            startActivityForResult(intent, RC_FORGOT);
        } else if (v == facebookButton) {
            // Starts the SDK login flow through the Facebook button.
            facebookHack.performClick();
        } else if (v == googleButton && apiClient != null) {
            // Opens Google's sign-in UI; the result returns to onActivityResult under RC_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /************************************************************************
     * Google
     ************************************************************************/

    private synchronized void buildGoogleApiClient() {
        // The web client id is sent with the ID token request; requestEmail makes getEmail
        // available on the returned account.
        String cid = getString(R.string.default_web_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(cid)
                .requestEmail()
                .build();

        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away after a suspension.
        apiClient.connect();
    }

    /************************************************************************
     *  Rest API calls and responses
     ************************************************************************/

    private void login(String email, String password) {
        Map<String,String> params = new HashMap<>();
        // All three login methods post to the same endpoint under the same "login" tag, so
        // dataReceived handles them alike; they differ only in the credential sent: password, fbID
        // or googleID.
        params.put("appID", Common.APPLICATION_ID+"");
        params.put("username", email);
        params.put("password", password);
        params.put("format", "json");
        String url = Common.APPS_URL + "login.php";
        LoadJSONTask task = new LoadJSONTask("login", url, params, this);
        task.execute();

        // Created after the request starts; dataReceived dismisses whichever spinner is stored
        // here last.
        progressSpinner = new SimpleProgressDialog(this);
        progressSpinner.show();
    }

    private void facebookLogin(String fbid, String name, String email) {
        Map<String,String> params = new HashMap<>();
        params.put("appID", Common.APPLICATION_ID+"");
        params.put("username", email);
        params.put("fbID", fbid);
        params.put("format", "json");
        String url = Common.APPS_URL + "login.php";
        LoadJSONTask task = new LoadJSONTask("login", url, params, this);
        task.execute();

        progressSpinner = new SimpleProgressDialog(this);
        progressSpinner.show();
    }

    private void googleLogin(String id, String name, String email) {
        Map<String,String> params = new HashMap<>();
        params.put("appID", Common.APPLICATION_ID+"");
        params.put("username", email);
        params.put("googleID", id);
        params.put("format", "json");
        String url = Common.APPS_URL + "login.php";
        LoadJSONTask task = new LoadJSONTask("login", url, params, this);
        task.execute();

        progressSpinner = new SimpleProgressDialog(this);
        progressSpinner.show();
    }

    @Override
    public void dataReceived(String func, JSONObject file) {
        Log.e(TAG, "Got the data for login");

        if (progressSpinner != null)
            progressSpinner.dismiss();

        try {
            // handleGenericError returns true when the response reports an error.
            boolean error = JSONError.handleGenericError(this, file);
            if (error) {
                // login failed
                PrideUser.clearUserFromSettings(this);

                // Sent after the stored user is cleared, so listeners see the signed-out state.
                sendAccountChangedBroadcast();
            } else {
                PrideUser user = new PrideUser(file);
                // An invalid user is neither saved nor reported, which leaves this screen open
                // with no dialog.
                if (user.valid) {
                    user.saveUserToSettings(this);

                    // The user is saved before the notification, so the new account is already
                    // stored when listeners are told.
                    sendAccountChangedBroadcast();

                    // Passing this as the listener makes tapping OK run okDismissed and close the
                    // screen.
                    Utils.showOKDialog(this, "Login Successful", "You are now signed in.", this);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void okDismissed() {
        // Hides the soft keyboard before finishing.
        Utils.hide_keyboard(this);
        finish();
    }

    public void sendAccountChangedBroadcast() {
        // Send a broadcast indicating the account has changed
        UserManager um = UserManager.getSingleton(getApplicationContext());
        // Uses the application context for both the singleton lookup and the notification.
        um.accountChanged(getApplicationContext());
    }

    /************************************************************************
     *  Activity callbacks
     ************************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else if (requestCode == RC_REGISTER) {
            if (data != null) {
                // This screen closes only when the result carries registered=true; a missing
                // intent or extra leaves it open.
                boolean result = data.getBooleanExtra("registered", false);
                if (result) {
                    finish();
                }
            }
        } else {
            // Every other request code, RC_FORGOT included, goes to the Facebook callback manager,
            // which also expects the SDK login's own result here.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // Any exception while reading the account ends in the same error dialog instead of a
            // server login.
            try {
                String id = acct.getId();
                String name = acct.getDisplayName();
                String email = acct.getEmail();
                googleLogin(id, name, email);
            } catch (Exception e) {
                Utils.showOKDialog(this, "Login Error", "Google login failed.", null);
                Log.e(TAG, "Request for Google user information failed.");
            }
        } else {
            // Failure is handled the same way as Facebook's onError: an error dialog, a cleared
            // stored user and an account-changed notification.
            Utils.showOKDialog(this, "Login Error", "Google login failed.", null);
            PrideUser.clearUserFromSettings(this);
            sendAccountChangedBroadcast();
        }
    }

}
