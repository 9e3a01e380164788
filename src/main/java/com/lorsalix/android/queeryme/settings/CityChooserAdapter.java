/*
 * Supplies the rows for CityChooserActivity: a translated "All Cities" entry first, then every
 * city name from DataVault in the order given. While building the list it records, for each
 * uppercase first letter, the adapter position of the first city starting with it. It exposes the
 * sorted letters as fast-scroll sections. Each row is a checkbox whose change is forwarded to the
 * activity's cityChosen.
 */
package com.lorsalix.android.queeryme.settings;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CityChooserAdapter extends ArrayAdapter<String> implements SectionIndexer, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CityChooserAdapter";

    private CityChooserActivity parent;
    private String currentCity;
    private List<City> cityList;
    /**
     * Maps a section letter to the adapter position of its first city; positions are one higher
     * than list indexes because the "All Cities" row comes first.
     */
    private HashMap<String, Integer> mapIndex;
    private ArrayList<String> cityNames;
    private String[] sections;

    public CityChooserAdapter(CityChooserActivity parent, String currentCity) {
        super(parent, 0, new ArrayList<String>());
        this.parent = parent;
        this.currentCity = currentCity;
        cityList = DataVault.getCities();

        mapIndex = new LinkedHashMap<>();
        cityNames = new ArrayList<>();
        String acs = DataVault.translateString("All Cities");
        cityNames.add(acs);
        for (int x = 0; x < cityList.size(); x++) {
            City c = cityList.get(x);
            cityNames.add(c.getName());
            // Takes the first character, so each city name must be non-empty. Example: cities
            // [Berlin, Amsterdam, Bonn] give rows [All Cities, Berlin, Amsterdam, Bonn] and map
            // B→1, A→2; Bonn adds nothing because B is already present.
            String ch = c.getName().substring(0, 1);
            ch = ch.toUpperCase(Locale.US);

            if (!mapIndex.containsKey(ch)) {
                mapIndex.put(ch, x+1);
            }
        }

        Set<String> sectionLetters = mapIndex.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        // Sorting makes the sections alphabetical whatever the insertion order, e.g. [A, B] for
        // the example above, so section 0 resolves to A→2.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);

        // The superclass was created with an empty list, so the names are loaded into it here.
        clear();
        addAll(cityNames);
    }

    @Override
    public int getPositionForSection(int section) {
        // The section index must lie within sections; the letter found there is looked up for its
        // stored position.
        return mapIndex.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        String s = getItem(pos);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.list_item_city, parent, false);

        CheckBox tv = (CheckBox) view.findViewById(R.id.cityName);
        tv.setText(s);

        // activate button if we're showing the selected city
        if (s.equalsIgnoreCase(currentCity)) {
            tv.setChecked(true);
        }

        // Attached after the initial setChecked, so pre-checking the current city does not itself
        // call cityChosen and close the screen.
        tv.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckBox cb = (CheckBox) buttonView;
        Log.e(TAG, "Selected "+cb.getText());
        // Runs on any state change, so unchecking the current city selects it too; the row's
        // displayed label, possibly the translated "All Cities" text, becomes the stored city.
        parent.cityChosen(cb.getText().toString());
    }
}
