/*
 * An ArrayAdapter that shows each String of the given list as the text of one
 * android.R.layout.simple_list_item_1 row.
 */
package com.lanrono.g4xstream;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each name as one row. It keeps the caller's list, so the caller fills that list and calls
 * notifyDataSetChanged().
 */
public class ChannelAdapter extends ArrayAdapter<String> {
    public ChannelAdapter(Context context, ArrayList<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
