/*
 * A BaseAdapter over an array of ARGB colour ints, where each cell is a plain View filled with its
 * colour and sized 40dp tall. getItem returns the colour boxed as an Integer, and the item id is
 * the position. The fields are protected so that TextBgColorAdapter can draw its own labelled
 * swatches from the same array.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The text screen's text colour grid: one swatch per colour.
 */
public class TextColorAdapter extends BaseAdapter {
    protected final int[] colors;
    protected final Context context;

    public TextColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view is reused, since every cell here is a plain View whose only per-row
        // state is its background.
        View swatch = convertView != null ? convertView : new View(context);
        swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * context.getResources().getDisplayMetrics().density)));
        // The colour is set on every bind, so a recycled cell never shows the colour of the row it
        // held before.
        swatch.setBackgroundColor(colors[position]);
        return swatch;
    }
}
