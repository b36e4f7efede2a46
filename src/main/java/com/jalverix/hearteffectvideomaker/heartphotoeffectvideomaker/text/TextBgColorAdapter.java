package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.text;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The text screen's background colour grid: one swatch per colour; the transparent entry reads
 * "None".
 */
public final class TextBgColorAdapter extends BaseAdapter {
    private final int[] colors;
    private final Context context;

    public TextBgColorAdapter(int[] colors, Context context) {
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
        TextView swatch = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * context.getResources().getDisplayMetrics().density)));
        swatch.setGravity(Gravity.CENTER);
        swatch.setTextColor(Color.BLACK);
        swatch.setBackgroundColor(colors[position]);
        swatch.setText(Color.alpha(colors[position]) == 0 ? "None" : "");
        return swatch;
    }
}
