/*
 * Loads a form defined on the server through DataVault, builds one input card per element when the
 * load is reported, and posts the answers when the user saves. onCreate reads the ids,
 * onCreateView shows a spinner and asks for the form, and dataSetChanged fills the cards. submit
 * picks one of two tasks: LoadJSONTask when there is no picture, MultipartPostTask when there is
 * one. Both report to dataReceived under the name "formsubmit", and the confirmation dialog it
 * shows pops the fragment. Picture elements go from selectImage to the camera or gallery, then
 * onActivityResult scales the picture with Glide, with photoInput and outputFileUri carrying state
 * between the request and its result.
 */
package com.lorsalix.android.queeryme.fragments.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.fragments.core.WebViewCard;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.settings.LoginActivity;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.user.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fills in a form defined on the server: its instructions, then one input per element (text,
 * a choice of options, a rating or a picture). Saving posts the answers and shows the form's
 * confirmation, which the user can share.
 */
public class FormFragment extends CoreFragment implements DataVault.DataSetNotifier,
        LoadJSONTask.JSONNotifier, Utils.OKShareDialogListener, View.OnClickListener {
    /**
     * Shared with the static MultipartPostTask, which logs under the same tag.
     */
    private static final String TAG = "FormFragment";
    /**
     * Both submit paths post here, so the server sees the same fields whether or not pictures are
     * sent.
     */
    private static final String SUBMIT_URL = Common.APPS_URL + "submit_form.php";
    /**
     * Request codes let onActivityResult tell a camera result from a gallery result, so the two
     * values only need to differ.
     */
    private static final int REQUEST_CAMERA = 5;
    private static final int SELECT_FILE = 7;
    /**
     * Pictures are scaled to fit this many pixels on their longer side before they are sent.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * Taken from the "form_id" argument, or -1 when it is absent. It is used to load the form, to
     * look it up in DataVault, and it is sent as "formID".
     */
    private int formID = -1;
    /**
     * The form's app: the "Forms" menu entry passes none, and then the form is this app's.
     */
    private int appID = Common.APPLICATION_ID;
    /**
     * -1 when the form was not opened from a screen; it is then not sent.
     */
    private int screenID = -1;

    /**
     * Null until dataSetChanged finds the form, and submit does nothing while it is null.
     * dataReceived and sharePressed can only run after a submit, so form is set by then.
     */
    private Form form;
    /**
     * Kept in the same order as the cards in elementsLayout. Both are cleared and refilled
     * together in dataSetChanged.
     */
    private List<ElementInput> inputs = new ArrayList<>();

    /**
     * Hidden until the form has loaded, so a failed load shows neither instructions nor cards.
     */
    private LinearLayout content;
    private LinearLayout elementsLayout;
    private WebViewCard instructionsCard;
    /**
     * Shows one spinner per operation: the form load or the submit. Each callback dismisses the
     * one that is current.
     */
    private SimpleProgressDialog progressSpinner;

    /**
     * The picture element waiting for the camera or the gallery, and where the camera writes.
     */
    private ElementInput photoInput;
    /**
     * Set by cameraIntent before the camera starts. The camera writes its picture there, so
     * onActivityResult reads the picture from this URI rather than from the returned intent.
     */
    private Uri outputFileUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the three ids keep their defaults (-1, this app, -1), and no title is
        // set here.
        Bundle b = getArguments();
        if (b != null) {
            title = b.getString("title");
            formID = b.getInt("form_id", -1);
            appID = b.getInt("app_id", Common.APPLICATION_ID);
            screenID = b.getInt("screen_id", -1);
            setTitle(title);
        }
        // Adds the save action; onOptionsItemSelected turns it into submit.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_form, container, false);
        setUpToolbar(v, false, true);

        content = (LinearLayout) v.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        elementsLayout = (LinearLayout) v.findViewById(R.id.form_elements);
        // Gets the root view, so the card finds its own views inside this layout.
        instructionsCard = new WebViewCard(v);

        // Loading always fetches the form anew; dataSetChanged builds the inputs.
        progressSpinner = new SimpleProgressDialog(getContext());
        progressSpinner.show();
        // The result comes back through dataSetChanged. The spinner shown just above stays up
        // until then.
        DataVault.loadForm(getContext(), this, true, appID, formID);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        logActivity("Form Page");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up-navigation closes the form at once, without asking, and any answers entered are
            // dropped.
            getFragmentManager().popBackStackImmediate();
        } else if (id == R.id.action_save) {
            submit();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Runs on each load notification. It clears and rebuilds every card, so a repeated
     * notification does not duplicate cards, but it does drop any answers already typed.
     */
    @Override
    public void dataSetChanged(String name) {
        Log.d(TAG, "Form loaded: " + name);
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }

        form = DataVault.getForm(formID);
        if (form == null) {
            Utils.showErrorDialog(getContext(), DataVault.translateString("Unable to load the form from the server."));
            return;
        }

        // A title passed in the arguments wins over the form's own title.
        if (!Utils.isValidString(title)) {
            setTitle(form.getTitle());
        }
        instructionsCard.setHTML(form.getInstructions());

        // Views and inputs are cleared together so their indexes stay parallel.
        elementsLayout.removeAllViews();
        inputs.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Form.FormElement element : DataVault.getFormElements(formID)) {
            // Inflated without attaching so the card gets elementsLayout's layout params, and then
            // it is added explicitly.
            View v = inflater.inflate(R.layout.card_form_element, elementsLayout, false);
            elementsLayout.addView(v);
            inputs.add(new ElementInput(element, v));
        }
        content.setVisibility(View.VISIBLE);

        // A form for signed-in users sends a signed-out user to sign in first.
        if (isLoginRequired() && UserManager.getUserID(getContext()) == -1) {
            // Sign-in is only offered here and the form stays open behind it. submit checks again
            // before posting.
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * The server flag counts as set for "1" or any case of "true". A null or any other value means
     * no sign-in is needed.
     */
    private boolean isLoginRequired() {
        return "1".equals(form.getLogin()) || "true".equalsIgnoreCase(form.getLogin());
    }

    /**
     * Posts every given answer, one field per element; a picture makes the post multipart.
     * Answers left out are for the server to judge.
     */
    private void submit() {
        if (form == null) {
            return;
        }
        // The user may have left the sign-in screen without signing in, so the check is repeated
        // before anything is sent.
        if (isLoginRequired() && UserManager.getUserID(getContext()) == -1) {
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }

        Map<String, String> args = new HashMap<>();
        args.put("appID", "" + appID);
        args.put("formID", "" + formID);
        // Signed-out users on forms that need no sign-in are sent as "-1".
        args.put("userID", "" + UserManager.getUserID(getContext()));
        // The screen id is only sent when the form was opened from a screen.
        if (screenID != -1) {
            args.put("screen_id", "" + screenID);
        }
        Map<String, Bitmap> images = new HashMap<>();
        // Unanswered elements are skipped. Each answer becomes field "element_<id>": element 12
        // rated 3.5 sends element_12 = "3.5", and a choice sends the chosen option's id instead of
        // its label.
        for (ElementInput input : inputs) {
            FormValue value = input.getValue();
            if (value == null) {
                continue;
            }
            String field = "element_" + value.elementID;
            if (value.type.equals("image")) {
                // Pictures are collected apart from the text fields because they can only travel
                // as file parts.
                images.put(field, value.responseImage);
            } else if (value.type.equals("rating")) {
                args.put(field, "" + value.responseFloat);
            } else {
                args.put(field, value.responseText);
            }
        }

        // The keyboard is hidden first so it does not cover the spinner or the reply dialog.
        Utils.hide_keyboard(getActivity());
        progressSpinner = new SimpleProgressDialog(getContext());
        progressSpinner.show();
        // Both branches report under "formsubmit", so dataReceived handles either reply the same
        // way.
        if (images.isEmpty()) {
            new LoadJSONTask("formsubmit", SUBMIT_URL, args, this).execute();
        } else {
            new MultipartPostTask(SUBMIT_URL, args, images, this).execute();
        }
    }

    @Override
    public void dataReceived(String name, JSONObject json) {
        Log.d(TAG, "Got the reply to the form");
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }
        if (json == null) {
            Utils.showErrorDialog(getContext(), DataVault.translateString("Error! Check your internet connection and try again."));
        } else if (!JSONError.handleGenericError(getContext(), json)) {
            // Falls back to a fixed thank-you when the form has no confirmation text. The dialog
            // title prefers the form's title over the one passed in.
            String message = form.getConfirmation();
            if (!Utils.isValidString(message)) {
                message = "Thank you!";
            }
            Utils.showOKShareDialog(getContext(), Utils.isValidString(form.getTitle()) ? form.getTitle() : title, message, this);
        }
    }

    @Override
    public void okPressed() {
        // Closing the confirmation also closes the form.
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * Shares the form's social media text with the form's title as the subject. When no app can
     * take it the error is only logged, and in either case the form is closed afterwards.
     */
    @Override
    public void sharePressed() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, form.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, form.getSocialMediaText());
        try {
            startActivity(Intent.createChooser(sharingIntent, DataVault.translateString("Share with...")));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Nothing can share the form.", e);
        }
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onClick(View v) {
        // Only the picture buttons listen; their tag is their element's input.
        if (v.getTag() instanceof ElementInput) {
            selectImage((ElementInput) v.getTag());
        }
    }

    /**
     * Offers the camera or the gallery for a picture element.
     */
    private void selectImage(final ElementInput input) {
        // The order of the items matters: index 0 is the camera, 1 the gallery, and 2 cancels,
        // matching the checks below.
        final CharSequence[] items = {DataVault.translateString("Take photo"),
                DataVault.translateString("Choose existing photo"),
                DataVault.translateString("Cancel")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        builder.setTitle(DataVault.translateString("Upload photo"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 2) {
                    dialog.dismiss();
                } else if (Utils.checkPermission(getActivity())) {
                    // Remembered before launching, so the result lands on the element that asked.
                    // It is only set once Utils.checkPermission returns true.
                    photoInput = input;
                    if (item == 0) {
                        cameraIntent();
                    } else {
                        galleryIntent();
                    }
                }
            }
        });
        builder.show();
    }

    private void cameraIntent() {
        // Nothing happens when no camera app can take the intent or when external storage gives no
        // directory. mkdirs makes sure the picture folder exists before the file is named in it.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (storageDir != null) {
                storageDir.mkdirs();
                File photoFile = new File(storageDir, Utils.getUniqueImageFilename());
                // The camera app writes into this app's storage through the file provider.
                outputFileUri = FileProvider.getUriForFile(getContext(),
                        Common.PACKAGE_NAME + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        // Any image type can be picked, through a chooser, and the result comes back as the data
        // URI with request code SELECT_FILE.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, DataVault.translateString("Select File")), SELECT_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results with no pending picture element, are ignored.
        if (resultCode == Activity.RESULT_OK && photoInput != null) {
            Uri uri = null;
            if (requestCode == SELECT_FILE && data != null) {
                uri = data.getData();
            } else if (requestCode == REQUEST_CAMERA) {
                uri = outputFileUri;
            }
            if (uri != null) {
                // The element is copied into a local so a later change to photoInput cannot
                // redirect a load still under way.
                final ElementInput input = photoInput;
                // fitCenter into a 1024×1024 target keeps the aspect ratio: a 4000×3000 photo
                // arrives as 1024×768, and that bitmap is what gets compressed and sent.
                Glide.with(this).load(uri).asBitmap().fitCenter()
                        .into(new SimpleTarget<Bitmap>(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                input.setImage(resource);
                            }
                        });
            }
        }
    }

    /**
     * The input shown for one element: only the view for its type is visible. An unknown type
     * is answered as text.
     */
    private class ElementInput {
        private Form.FormElement element;
        private EditText text;
        private RadioGroup choice;
        private RatingBar rating;
        private ImageView photo;
        /**
         * The picked picture, or null until one is chosen. getValue treats null as no answer.
         */
        private Bitmap image;

        ElementInput(Form.FormElement element, View v) {
            // Every card holds all four kinds of input. The element's type decides which one is
            // visible, and the name and instructions rows are hidden when empty.
            this.element = element;

            TextView name = (TextView) v.findViewById(R.id.element_name);
            if (Utils.isValidString(element.name)) {
                name.setText(element.name);
            } else {
                name.setVisibility(View.GONE);
            }
            TextView instructions = (TextView) v.findViewById(R.id.element_instructions);
            if (Utils.isValidString(element.instructions)) {
                instructions.setText(element.instructions);
            } else {
                instructions.setVisibility(View.GONE);
            }

            text = (EditText) v.findViewById(R.id.element_text);
            choice = (RadioGroup) v.findViewById(R.id.element_choice);
            rating = (RatingBar) v.findViewById(R.id.element_rating);
            LinearLayout imageLayout = (LinearLayout) v.findViewById(R.id.element_image);
            photo = (ImageView) v.findViewById(R.id.element_photo);
            Button photoButton = (Button) v.findViewById(R.id.element_photo_button);

            String type = getType();
            text.setVisibility(type.equals("text") ? View.VISIBLE : View.GONE);
            choice.setVisibility(type.equals("choice") ? View.VISIBLE : View.GONE);
            rating.setVisibility(type.equals("rating") ? View.VISIBLE : View.GONE);
            imageLayout.setVisibility(type.equals("image") ? View.VISIBLE : View.GONE);

            if (type.equals("choice")) {
                for (Form.FormElementOption option : DataVault.getFormElementOptions(element.id)) {
                    RadioButton button = new RadioButton(getContext());
                    button.setText(option.name);
                    // The tag carries the option so getValue can read its id. RadioGroup gives
                    // each added button an id, which getCheckedRadioButtonId relies on.
                    button.setTag(option);
                    choice.addView(button);
                }
            } else if (type.equals("image")) {
                photoButton.setText(DataVault.translateString("Add Photo"));
                // The button carries this input so FormFragment.onClick knows which element the
                // picture is for.
                photoButton.setTag(this);
                photoButton.setOnClickListener(FormFragment.this);
            }
        }

        private String getType() {
            // Matched without regard to case, and anything else falls back to text: "Rating"
            // becomes "rating", while null or "date" become "text".
            String type = element.type == null ? "" : element.type.toLowerCase();
            if (type.equals("choice") || type.equals("rating") || type.equals("image")) {
                return type;
            }
            return "text";
        }

        void setImage(Bitmap b) {
            image = b;
            photo.setImageBitmap(b);
        }

        /**
         * The answer given, or null when there is none yet.
         */
        FormValue getValue() {
            // A rating of 0 counts as unanswered. With no option checked the checked id is -1 and
            // findViewById returns null. Text is trimmed, so spaces alone give no answer.
            String type = getType();
            if (type.equals("image")) {
                return image == null ? null : new FormValue(element.id, image);
            } else if (type.equals("rating")) {
                return rating.getRating() == 0 ? null : new FormValue(element.id, rating.getRating());
            } else if (type.equals("choice")) {
                View checked = choice.findViewById(choice.getCheckedRadioButtonId());
                if (checked == null) {
                    return null;
                }
                Form.FormElementOption option = (Form.FormElementOption) checked.getTag();
                // The answer is the option's id as a string, not its label.
                return new FormValue(element.id, "" + option.id, type);
            }
            String s = text.getText().toString().trim();
            return s.length() == 0 ? null : new FormValue(element.id, s, type);
        }
    }

    /**
     * Posts the answers as a multipart form, each picture as a JPEG file part, and hands the
     * JSON reply (or null when there is none) to the notifier.
     */
    private static class MultipartPostTask extends AsyncTask<Void, Void, JSONObject> {
        private String url;
        private Map<String, String> params;
        private Map<String, Bitmap> images;
        private LoadJSONTask.JSONNotifier notify;

        MultipartPostTask(String url, Map<String, String> params, Map<String, Bitmap> images,
                          LoadJSONTask.JSONNotifier notify) {
            this.url = url;
            this.params = params;
            this.images = images;
            this.notify = notify;
        }

        @Override
        protected JSONObject doInBackground(Void... v) {
            try {
                // FORM sets the body type to multipart/form-data, which carries the plain fields
                // and the pictures in one request.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    builder.addFormDataPart(e.getKey(), e.getValue());
                }
                for (Map.Entry<String, Bitmap> e : images.entrySet()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Each picture is compressed to JPEG at quality 90 in memory and named with a
                    // unique file name.
                    e.getValue().compress(Bitmap.CompressFormat.JPEG, 90, out);
                    builder.addFormDataPart(e.getKey(), Utils.getUniqueImageFilename(),
                            RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
                }
                Request request = new Request.Builder().url(url).post(builder.build()).build();
                Response response = new OkHttpClient().newCall(request).execute();
                // A status other than 200, or a missing body, becomes a reply with success "false"
                // and a message. It goes on to JSONError like a server reply rather than to the
                // connection error.
                if (response.code() != 200 || response.body() == null) {
                    return new JSONObject().put("success", "false")
                            .put("msg", "The server could not take the form. Please try again later.");
                }
                return new JSONObject(response.body().string());
            } catch (Exception e) {
                Log.e(TAG, "Error posting the form.", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread with the same name LoadJSONTask uses for a submit.
            notify.dataReceived("formsubmit", result);
        }
    }
}
