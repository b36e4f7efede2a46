/*
 * A colour grid whose cells can also carry a label. It keeps the count, items and ids of
 * TextColorAdapter and reads its protected colors and context. Only getView is replaced, so that
 * each swatch is a TextView.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.text;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * The text screen's background colour grid: the text colour grid's swatches, where the
 * transparent entry reads "None".
 */
public final class TextBgColorAdapter extends TextColorAdapter {

    public TextBgColorAdapter(int[] colors, Context context) {
        super(colors, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views from the parent grid may be any View, so only a TextView is reused.
        // Anything else is replaced, which keeps the cast safe.
        TextView swatch = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * context.getResources().getDisplayMetrics().density)));
        swatch.setGravity(Gravity.CENTER);
        swatch.setTextColor(Color.BLACK);
        swatch.setBackgroundColor(colors[position]);
        // Any colour with alpha 0 counts as transparent, whatever its RGB part; 0x00FF0000 also
        // reads "None". Other colours get empty text, which clears a label left on a recycled
        // cell.
        swatch.setText(Color.alpha(colors[position]) == 0 ? "None" : "");
        return swatch;
    }
}
