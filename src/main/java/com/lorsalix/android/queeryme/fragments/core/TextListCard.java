/*
 * Appends strings to a ListView through an ArrayAdapter that starts empty and uses the
 * card_list_textitem row layout.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorsalix.android.queeryme.R;

public class TextListCard {
    private ListView list;
    private ArrayAdapter<String> adapter;

    public TextListCard(View v) {
        list = (ListView) v.findViewById(R.id.list_list);
        adapter= new ArrayAdapter<String>(v.getContext(), R.layout.card_list_textitem);
        list.setAdapter(adapter);
    }

    public void addToList(String item) {
        // Items go on the end, so the list keeps insertion order and keeps duplicates.
        adapter.add(item);
        adapter.notifyDataSetChanged();
    }
}
