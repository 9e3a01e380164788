package com.lorsalix.android.queeryme.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.user.UserManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the signed-in user's photo to a YouShoot album, with its caption, as a multipart form
 * with the picture as a JPEG. It runs on whatever thread calls run(), and the network call is
 * blocking, so it must not run on the main thread.
 */
public class YouShootCreateTask implements Runnable {

    private static final String UPLOAD_URL = Common.APPS_URL + "addyoushootphoto.php";

    private static final String TAG = "YouShootCreateTask";

    private Context context;
    private String category;
    private String caption;
    private Bitmap bitmap;
    private boolean mSuccess = false;

    /**
     * @param category the name of the YouShoot album the photo goes to
     */
    public YouShootCreateTask(Context c, String category, String caption, Bitmap bm) {
        context = c;
        this.category = category;
        this.caption = caption;
        bitmap = bm;
    }

    /**
     * Only true after run() has finished with an HTTP 200 reply that the server did not refuse;
     * it stays false for a signed-out user, a missing photo, a refusal or any exception.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    @Override
    public void run() {
        try {
            // A userID of -1 means nobody is signed in; then nothing is sent and success stays
            // false.
            long userID = UserManager.getUserID(context);
            if (userID != -1 && bitmap != null) {

                // The album is chosen by name; the server knows it by id. An unknown name sends
                // -1, which the server refuses.
                int categoryID = -1;
                // The first album whose name matches exactly, with case counting, wins.
                for (YouShootAlbum album : DataVault.getYouShootAlbumList()) {
                    if (album.getName().equals(category)) {
                        categoryID = album.getId();
                        break;
                    }
                }

                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // The whole JPEG, at quality 90 of 100, is held in memory before sending.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

                MultipartBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("appID", "" + Common.APPLICATION_ID)
                        .addFormDataPart("userID", "" + userID)
                        .addFormDataPart("categoryID", "" + categoryID)
                        .addFormDataPart("caption", caption == null ? "" : caption)
                        .addFormDataPart("photo", Utils.getUniqueImageFilename(),
                                RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                        .build();

                Request request = new Request.Builder()
                        .url(UPLOAD_URL)
                        .post(body)
                        .build();

                OkHttpClient client = new OkHttpClient();
                // execute() blocks until the reply arrives or the call throws. A new client is
                // built for every upload.
                Response response = client.newCall(request).execute();

                // A reply other than 200 leaves success false without a log line.
                if (response.code() == 200) {
                    // A refusal also comes with 200, as {"success":"false","msg":...}.
                    String reply = response.body() != null ? response.body().string() : "";
                    // An empty body, or a success value other than "false" (including none),
                    // counts as accepted. A body that is not JSON throws, and success stays false.
                    if (reply.length() == 0 || !new JSONObject(reply).optString("success").equalsIgnoreCase("false")) {
                        mSuccess = true;
                    } else {
                        Log.e(TAG, "Photo refused: " + reply);
                    }
                }
                response.close();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Error uploading YouShoot photo.", e);
        }
    }
}
