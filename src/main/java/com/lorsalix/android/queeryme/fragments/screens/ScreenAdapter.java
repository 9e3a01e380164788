/*
 * Base for the screen adapters. It keeps the host fragment and the Screen for subclasses, and
 * loads the screen's form links once, keyed by screen ID and application ID.
 */
package com.lorsalix.android.queeryme.fragments.screens;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.FormLink;
import com.lorsalix.android.queeryme.data.Screen;

import java.util.List;

abstract class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Screen screen;
    protected Fragment frag;
    protected List<FormLink> forms;

    /**
     * s must not be null, because its ID is read at once to fetch the forms.
     */
    ScreenAdapter(Fragment f, Screen s) {
        frag = f;
        screen = s;
        forms = DataVault.getScreenForms(screen.getId(), Common.APPLICATION_ID);
    }
}
