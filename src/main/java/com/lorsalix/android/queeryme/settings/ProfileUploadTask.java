/*
 * Uploads the stored user's profile as a form POST to adduserprofile.php and records whether the
 * server answered with status 200. run() loads the user through UserManager, turns the profile
 * into a map, adds appID and userID, and blocks on the OkHttp call, so it has to run off the main
 * thread. Callers read getSuccess() only after run() has returned.
 */
package com.lorsalix.android.queeryme.settings;

import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.user.PrideUser;
import com.lorsalix.android.queeryme.user.UserManager;

import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ProfileUploadTask implements Runnable {

    private static final String PROFILE_URL = Common.APPS_URL + "adduserprofile.php";

    private static final String TAG = "ProfileUploadTask";

    private Context context;
    /**
     * Stays false when the user's ID is -1, when any step throws, or when the status is anything
     * but exactly 200, so even a 201 counts as not uploaded.
     */
    private boolean mSuccess = false;

    public ProfileUploadTask(Context c) {
        context = c;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    @Override
    public void run() {
        try {

            PrideUser user = UserManager.getUser(context);
            // A user whose ID is -1 is skipped entirely: no request is made and mSuccess stays
            // false.
            if (user.ID!= -1) {

                OkHttpClient client = new OkHttpClient();

                //Get user's profile parameters in form
                Map<String, String> params = user.toMap();

                //Add application parameters
                params.put("appID", "" + Common.APPLICATION_ID);
                params.put("userID", "" + user.ID);

                FormBody.Builder b = new FormBody.Builder();

                Set<String> set = params.keySet();

                for (String key : set) {
                    // Entries with a null value are left out of the form rather than sent as empty
                    // fields.
                    if (params.get(key)!=null) {
                        b.add(key, params.get(key));
                    }
                }

                //Now build the form body
                FormBody formBody = b.build();

                //Let's create a request
                Request request = new Request.Builder()
                        .url(PROFILE_URL)
                        .post(formBody)
                        .build();

                //Let's execute our call
                Response response = client.newCall(request).execute();

                if (response.code()==200) {
                    //It was successfully uploaded
                    mSuccess = true;
                }
            }
        }
        catch (Exception e) {
            // Network errors and profile errors both end here, so to a caller a failed upload
            // looks the same as a skipped one.
            Log.e(TAG, "Error uploading profile from form.", e);
        }
    }
}
