/*
 * Binds a list of Entity items to list_row views, one row per item, setting only the icon and the
 * title; getView never shows the path field.
 */
package com.dev.misterj.geotool.uitls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.misterj.geotool.R;

import java.util.ArrayList;

/**
 * One row per saved file: its icon, and its name in txtTitle, which SavedLocations reads back on a
 * click.
 */
public class Adapter extends ArrayAdapter<Entity> {

    public Adapter(Context context, ArrayList<Entity> items) {
        super(context, R.layout.list_row, items);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // A recycled row already holds the child views, so inflation happens only when the
            // list has none to reuse; attachToRoot is false because the ListView adds the row
            // itself.
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
        }
        Entity item = getItem(position);
        ((ImageView) row.findViewById(R.id.imgIcon)).setImageResource(item.icon);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(item.title);
        return row;
    }
}
