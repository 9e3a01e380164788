package com.lorsalix.android.queeryme.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal, untitled dialog holding only an indeterminate spinner over the dimmed screen. Back
 * cancels it; touches outside do not.
 */
public class SimpleProgressDialog extends Dialog {
    private static final String TAG = "SimpleProgressDialog";

    public SimpleProgressDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Must come before setContentView; Android throws when a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setIndeterminate(true);
        setContentView(spinner);

        Window w = getWindow();
        if (w != null) {
            // A transparent background removes the dialog frame, so only the spinner shows.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Does nothing when the dialog is not showing, and survives a window that is already gone
     * (the activity finished while loading).
     */
    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        try {
            // Only reached while showing, so the catch covers just a window torn down under it.
            super.dismiss();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Dialog window already detached", e);
        }
    }
}
