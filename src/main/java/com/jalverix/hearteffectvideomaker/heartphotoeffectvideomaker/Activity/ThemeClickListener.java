/*
 * Forwards a click to MultipleActivity.selectTheme together with the themes list, item list, index
 * and image captured at construction. Each instance therefore carries its own fixed index into
 * that call, plus the view that was clicked.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public final class ThemeClickListener implements View.OnClickListener {
    private final MultipleActivity activity;
    private final List themes;
    private final ArrayList items;
    private final int index;
    private final ImageView image;

    public ThemeClickListener(MultipleActivity activity, List themes, ArrayList items, int index, ImageView image) {
        this.activity = activity;
        this.themes = themes;
        this.items = items;
        this.index = index;
        this.image = image;
    }

    @Override
    public final void onClick(View view) {
        activity.selectTheme(themes, items, index, image, view);
    }
}
