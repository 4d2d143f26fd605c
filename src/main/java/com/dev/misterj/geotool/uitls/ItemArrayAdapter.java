/*
 * List adapter that shows rows of String[] pairs, putting element 0 in the name view and element 1
 * in the score view of item_layout. It keeps its own rowList, which getCount and getItem serve,
 * and fills that list through add(String[]). getView reuses recycled rows through a holder kept in
 * the row tag.
 */
package com.dev.misterj.geotool.uitls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dev.misterj.geotool.R;

import java.util.ArrayList;
import java.util.List;

public class ItemArrayAdapter extends ArrayAdapter {
    private List rowList = new ArrayList();

    /**
     * Only this method updates rowList, which getCount and getItem read; items added or removed
     * through other ArrayAdapter methods are not shown.
     */
    public void add(String[] object) {
        rowList.add(object);
        super.add(object);
    }

    public ItemArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public int getCount() {
        return this.rowList.size();
    }

    public String[] getItem(int index) {
        return (String[]) this.rowList.get(index);
    }


    /**
     * Caches the two TextViews in the row's tag so a recycled row skips findViewById.
     */
    static class ItemViewHolder {
        TextView name;
        TextView score;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ItemViewHolder viewHolder;
        // A null row means nothing can be recycled, so the layout is inflated and its holder
        // created once.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_layout, parent, false);
            viewHolder = new ItemViewHolder();
            viewHolder.name = row.findViewById(R.id.name);
            viewHolder.score = row.findViewById(R.id.score);
            row.setTag(viewHolder);
        } else
            viewHolder = (ItemViewHolder) row.getTag();

        // Each item needs at least two elements, or indexing [1] throws
        // ArrayIndexOutOfBoundsException.
        String[] itemStat = getItem(position);
        viewHolder.name.setText(itemStat[0]);
        viewHolder.score.setText(itemStat[1]);

        return row;
    }


}
