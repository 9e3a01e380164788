/*
 * ImageButton with a public data field for attaching an arbitrary object.
 */
package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.widget.ImageButton;

public class DataImageButton extends ImageButton {

    public Object data;

    public DataImageButton(Context context) {
        super(context);
    }

}
