/*
 * A BaseAdapter for a grid that shows one cell per font path, each a TextView that draws "Abc" in
 * that font; getItem returns the path string itself. getView reuses a recycled TextView but sets
 * every property again, because a recycled cell still carries the size and typeface of whatever
 * row it showed last.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The text screen's font grid: one sample per font file in the assets, drawn in that font.
 */
public final class FontAdapter extends BaseAdapter {
    private final String[] fontPaths;
    private final Context context;

    public FontAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView is reused; anything else gets a fresh TextView, so the cast never fails.
        TextView sample = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Each row is 48dp tall and as wide as its grid cell.
        sample.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * context.getResources().getDisplayMetrics().density)));
        sample.setGravity(Gravity.CENTER);
        sample.setTextColor(Color.BLACK);
        sample.setTextSize(18);
        sample.setText("Abc");
        // The Typeface is loaded from the asset file again on every bind; nothing is cached
        // between calls.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        return sample;
    }
}
