/*
 * Recycler view holder for a section header that shows one line of text.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;

public class SectionHeaderCard extends RecyclerView.ViewHolder {
    private String text;
    private TextView tv;

    public SectionHeaderCard(View v) {
        super(v);

        tv = v.findViewById(R.id.text);
    }

    public void setText(final String newText) {
        this.text = newText;

        // Text that fails the check is kept in the field but leaves the TextView showing its
        // earlier text.
        if(Utils.isValidString(newText)) {
            tv.setText(text);
        }
    }

}
