/*
 * Shows one screen, chosen by ID, as a list. onCreateView takes the screen from DataVault or
 * starts loading it behind a spinner, and dataSetChanged finishes once the screen arrives.
 * setScreen picks the list content by the screen's type. Info and menu screens get their adapters.
 * A web view screen opens its URL through an ACTION_VIEW intent and pops the back stack. Any other
 * type leaves the list without an adapter.
 */
package com.lorsalix.android.queeryme.fragments.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

public class ScreenFragment extends CoreFragment implements DataVault.DataSetNotifier {

    private static final String TAG = "ScreenFragment";

    private RecyclerView rv;

    private ScreenAdapter adapter = null;
    private Screen screen = null;

    /**
     * Stays 0 when the argument is absent, since Bundle.getInt returns 0 for missing keys.
     */
    private int screenID;

    private SimpleProgressDialog progressSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            title = b.getString("title");

            screenID = b.getInt("screen_id");

            setTitle(title);
        }
        // The instance is retained across configuration changes, so its fields survive while
        // onCreateView rebuilds the view and the list.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_screen, parent, false);
        setUpToolbar(v, false, false);

        rv = (RecyclerView) v.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());

        // The same load-or-notify path as the home screen: dataSetChanged calls setScreen once
        // DataVault has the screen.
        Screen s = DataVault.getScreen(screenID);
        if (s == null) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
            DataVault.loadScreen(getContext(), this, true, screenID);
        } else {
            setScreen(s);
        }

        initAds((RelativeLayout) v.findViewById(R.id.list_ad));

        return v;
    }

    private void setScreen(Screen s) {
        screen = s;
        if (screen != null) {
            // Type names are compared case-insensitively, and getType must not return null.
            if (screen.getType().equalsIgnoreCase("Info Screen")) {
                adapter = new InfoScreenAdapter(this, screen);
                rv.setAdapter(adapter);
            } else if (screen.getType().equalsIgnoreCase(
                    "Web View")) {
                Uri uri = Uri.parse(screen.getURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // ACTION_VIEW lets the system choose an app able to open the URL.
                getContext().startActivity(intent);
                // Popping the back stack drops this list, which has no adapter for this type.
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (screen.getType().equalsIgnoreCase("Menu Screen")) {
                adapter = new MenuScreenAdapter(this, screen);
                rv.setAdapter(adapter);
            }
        }
    }

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Screen loaded" + name);

        progressSpinner.dismiss();

        Screen s = DataVault.getScreen(screenID);
        // setScreen also handles null, but the check avoids clearing screen when loading produced
        // nothing.
        if (s != null) {
            setScreen(s);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logActivity("Screen Page");
    }
}
