/*
 * Shows a single-choice list of six text sizes, named through DataVault.translateString, with the
 * current size checked. Tapping one stores it in currentFontSize, hands it to myParent and closes
 * the dialog. The size survives recreation through the saved instance state, which onCreate reads
 * back before onCreateDialog builds the list.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;

/**
 * Lets the user pick the base text size of articles. The choice goes to myParent, which stores
 * it and redraws its pages.
 */
public class TextSizeDialogFragment extends DialogFragment {
    private static final String TAG = "TextSizeDialogFragment";

    /**
     * SIZES and SIZE_NAMES are parallel arrays: index i of one names index i of the other, so both
     * must keep the same length and order.
     */
    private static final int[] SIZES = {12, 14, 16, 18, 20, 24};
    private static final String[] SIZE_NAMES = {"Extra small", "Small", "Normal", "Large", "Extra large", "Huge"};

    /**
     * Set by the caller before show(). It is lost when the dialog is recreated, so it may be null.
     */
    public TextSizeInterface myParent;
    /**
     * Only a value found in SIZES shows as checked; a caller may set it before show().
     */
    public int currentFontSize = 16;

    public TextSizeDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the size written by onSaveInstanceState, keeping the current value when the
            // key is absent.
            currentFontSize = savedInstanceState.getInt("font_size", currentFontSize);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[SIZES.length];
        // -1 leaves no row checked, which happens when currentFontSize is not in SIZES, e.g. 15.
        int checked = -1;
        for (int i = 0; i < SIZES.length; i++) {
            names[i] = DataVault.translateString(SIZE_NAMES[i]);
            if (SIZES[i] == currentFontSize) {
                checked = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(DataVault.translateString("Change text size"));
        builder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index, so it maps straight into SIZES: tapping "Large"
                // at index 3 gives 18.
                int size = SIZES[which];
                currentFontSize = size;
                if (myParent != null) {
                    myParent.changeBaseTextSize(size);
                } else {
                    Log.w(TAG, "No parent to take text size " + size);
                }
                dismiss();
            }
        });
        // Cancel has no listener, so it only closes the dialog and leaves the size as it was.
        builder.setNegativeButton(DataVault.translateString("Cancel"), null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("font_size", currentFontSize);
    }
}
