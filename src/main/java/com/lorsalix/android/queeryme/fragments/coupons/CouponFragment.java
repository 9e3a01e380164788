/*
 * Shows one coupon image, loads its data through a CouponRequest, and lets the user redeem it by
 * typing a code into a dialog. onCreate reads the screen width and the coupon id from the
 * arguments, and onCreateView inflates the layout. onStart starts the request and shows a spinner
 * while it loads. dataRequestResponse fills in the image, the redeemed label and the tap listener,
 * and asks logged-out users to log in when the coupon requires it. Tapping the image opens a PIN
 * dialog, and its OK button, routed back to this fragment, compares the entry with the coupon's
 * redemption code.
 */
package com.lorsalix.android.queeryme.fragments.coupons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Coupon;
import com.lorsalix.android.queeryme.data.CouponRequest;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.settings.LoginActivity;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.user.UserManager;

public class CouponFragment extends CoreFragment implements View.OnClickListener,
        DialogInterface.OnClickListener,
        Utils.OKCancelDialogListener,
        DataVault.DataRequestNotifier {
    protected String TAG = "CouponFragment";

    protected Activity parent;

    /**
     * Stays -1 only when there are no arguments; with arguments but no "coupon_id" key, getInt
     * yields 0.
     */
    protected int couponID = -1;

    protected Coupon coupon;

    protected ImageView imageView;
    protected TextView redeemedText;
    /**
     * Screen width in pixels, sent to the server as the image maxwidth so the image fits the
     * display.
     */
    protected int maxwidth;

    /**
     * Set each time the PIN dialog is built and read by the dialog's OK handler, so it always
     * refers to the latest dialog.
     */
    protected EditText codeEntry;

    private SimpleProgressDialog progressSpinner;
    private CouponRequest request = null;

    public @Override
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parent = getActivity();

        WindowManager wm = (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxwidth = size.x;

        Bundle b = getArguments();
        if (b != null) {
            couponID = b.getInt("coupon_id");

            setTitle(b.getString("title"));
        }
    }

    public @Override
    View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coupon, parent, false);

        setUpToolbar(v, false, false);

        redeemedText = (TextView)v.findViewById(R.id.couponRedeemed);
        imageView = (ImageView) v.findViewById(R.id.coupon);

        return v;
    }

    public @Override
    void onClick(View v) {
        // The image listener is attached only in dataRequestResponse, so coupon is set by the time
        // a tap arrives; redeemed coupons open no dialog.
        if ((v == imageView) && !coupon.isRedeemed()) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(parent);

            builder.setTitle(DataVault.translateString("Coupon Redemption"));

            // Inflated with a null root because the AlertDialog supplies the parent when setView
            // is called.
            View dv = inflater.inflate(R.layout.dialog_coupon_pin, null);

            TextView tv = (TextView) dv.findViewById(R.id.couponInstructions);
            if (tv != null) {
                tv.setText(DataVault.translateString("Enter the coupon redemption code below:"));
            }

            codeEntry = (EditText) dv.findViewById(R.id.couponPin);

            builder.setView(dv);
            // Passing this routes OK to onClick(DialogInterface, int); Cancel has no listener and
            // only dismisses.
            builder.setPositiveButton(DataVault.translateString("OK"), this);
            builder.setNegativeButton(DataVault.translateString("Cancel"), null);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public @Override
    void onResume() {
        super.onResume();

        logActivity("Coupon Page");
    }

    public @Override
    void onClick(DialogInterface dialog, int id) {
        Log.e(TAG, "Check the code");

        // Exact, case-sensitive comparison: an entry of "ab12" does not match a code of "AB12".
        if (codeEntry.getText().toString().equals(coupon.getRedemptionCode())) {
            DataVault.redeemCoupon(coupon.getId());
            // Re-read from DataVault so that isRedeemed reflects the stored redemption and a later
            // tap opens no second dialog.
            coupon = DataVault.getCoupon(coupon.getId());

            // The same red tint applied on load to coupons that are already redeemed (alpha 200 of
            // 255).
            imageView.setColorFilter(Color.argb(200, 100, 0, 0));

            redeemedText.setVisibility(View.VISIBLE);

            Utils.showOKDialog(parent, "Coupon Redemption", "The coupon has been redeemed.", null);
        } else {
            Utils.showOKDialog(parent, "Coupon Redemption", "That coupon redemption code is invalid. Please try again.", null);
        }
    }

    public @Override void onStart() {
        super.onStart();

        // A new request is made on each start, and its result arrives through dataRequestResponse;
        // when the request reports it is not loading, no spinner is created.
        request = new CouponRequest(getContext(), couponID, this);

        if (request.isLoading()) {
            progressSpinner = new SimpleProgressDialog(getContext());

            progressSpinner.show();
        }
    }

    public @Override void dataRequestResponse(Object o) {
        // progressSpinner is null when onStart found the request not loading.
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }

        // Anything that is not a Coupon, including null, is treated as a failed load.
        if (o instanceof Coupon) {
            coupon = (Coupon) o;

            // The label text is set here, and whether it is shown is decided below from
            // isRedeemed.
            redeemedText.setText(DataVault.translateString("Redeemed").toUpperCase());

            if (imageView != null) {
                // The image is requested for this coupon id, scaled to the screen width found in
                // onCreate.
                String url = "http://www.appserver.example/display/viewimage_coupon.php?id=" + coupon.getId() + "&maxwidth=" + maxwidth;

                // The placeholder stays when the image cannot be fetched, so there is a coupon to
                // tap (and to tint once redeemed).
                Glide.with(getActivity())
                        .load(url)
                        .placeholder(R.drawable.coupon_placeholder)
                        .into(imageView);

                // The listener is attached only once data exists, so taps before the response do
                // nothing.
                imageView.setOnClickListener(this);

                if (coupon.isRedeemed()) {
                    imageView.setColorFilter(Color.argb(200, 100, 0, 0));
                }
            }

            if (coupon.isRedeemed()) {
                redeemedText.setVisibility(View.VISIBLE);
            } else {
                redeemedText.setVisibility(View.GONE);
            }

            // The coupon stays loaded behind the dialog; a user id of -1 counts as not logged in.
            if (coupon.requiresLogin()) {
                UserManager um = UserManager.getSingleton(getContext());

                if (um.getUserID() == -1) {
                    Utils.showOKCancelDialog(getActivity(), "Login Required", DataVault.translateString("Please log in or register to view coupons."), this);
                }
            }
        } else {
            Utils.showErrorDialog(getContext(), "Unable to load coupon information from the server.");
        }
    }

    public @Override void okPressed() {
        // OK opens the login screen and leaves this fragment on the stack.
        getActivity().startActivity(new Intent(getContext(), LoginActivity.class));
    }

    public @Override void cancelPressed() {
        // Cancel pops the back stack, leaving the coupon screen.
        getFragmentManager().popBackStackImmediate();
    }
}
