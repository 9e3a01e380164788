package com.lorsalix.android.queeryme.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.user.PrideUser;
import com.lorsalix.android.queeryme.user.UserManager;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the user's new profile photo as a JPEG in a multipart form. It runs on whatever thread
 * calls run(), and the network call is blocking, so it must not run on the main thread.
 */
class ProfileImageUploadTask implements Runnable {

    /**
     * Built once when the class loads, so a later change to Common.APPS_URL does not reach this
     * task.
     */
    private static final String PHOTO_URL = Common.APPS_URL + "adduserprofilephoto.php";

    private static final String TAG = "ProfileImageUploadTask";

    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    private Context context;
    private Bitmap bitmap;
    /**
     * Written on the thread that runs run(). Read it through getSuccess() only after run() has
     * returned.
     */
    private boolean mSuccess = false;

    public ProfileImageUploadTask(Context c, Bitmap b) {
        context = c;
        bitmap = b;
    }

    /**
     * Only true after run() has finished with an HTTP 200 reply; it stays false for an
     * unregistered user, a non-200 reply or any exception.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    @Override
    public void run() {
        try {

            // The user is looked up inside the try. A failure here is logged like any other, and
            // success stays false.
            PrideUser user = UserManager.getUser(context);
            // Nothing is sent for a user not yet registered; success stays false.
            if (user.ID != -1) {

                // Each upload builds its own client. Nothing is shared between uploads.
                OkHttpClient client = new OkHttpClient();

                //Compress the photo to JPEG
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Quality 90 of 100. The whole JPEG is held in memory before the request is built.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                //Build the multipart form with the application and user parameters and the photo
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("appID", "" + Common.APPLICATION_ID)
                        .addFormDataPart("userID", "" + user.ID)
                        .addFormDataPart("photo", Utils.getUniqueImageFilename(),
                                RequestBody.create(MEDIA_TYPE_JPEG, out.toByteArray()))
                        .build();

                //Let's create a request
                Request request = new Request.Builder()
                        .url(PHOTO_URL)
                        .post(requestBody)
                        .build();

                //Let's execute our call
                Response response = client.newCall(request).execute();

                if (response.code() == 200) {
                    //It was successfully uploaded
                    mSuccess = true;
                }
                // Only the status code is used. The body is never read, and closing releases the
                // connection.
                response.close();
            }
        }
        catch (Exception e) {
            // Errors are only logged. Callers learn of them only through getSuccess() returning
            // false.
            Log.e(TAG, "Error uploading profile photo.", e);
        }
    }
}
