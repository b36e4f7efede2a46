/*
 * Keeps the open editor's sticker list and selected index as static state that every screen
 * shares, plus the effect thumbnails and a status-bar colour helper. init sets the status bar and
 * resets both fields; AppPrefs.init and AppPrefs.onVideoSaved call clear.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.app.Activity;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerItem;

import java.util.ArrayList;

/**
 * The stickers placed over the editor that is open, the selected one, and the status-bar colour
 * helper the screens share.
 */
public final class StickerManager {

    /**
     * Each StickerItem pairs a sticker view with its index in this list.
     */
    public static ArrayList<StickerItem> stickers = new ArrayList<>();

    /**
     * -1 means no sticker is selected; init and clear both put it back to -1.
     */
    public static int selectedIndex = -1;

    /**
     * 46 thumbnails, where index i belongs to AppPrefs.effectNames[i].
     */
    public static int[] themeImages = {
            R.drawable.effect_thumb_00, R.drawable.effect_thumb_01, R.drawable.effect_thumb_02, R.drawable.effect_thumb_03,
            R.drawable.effect_thumb_04, R.drawable.effect_thumb_05, R.drawable.effect_thumb_06, R.drawable.effect_thumb_07,
            R.drawable.effect_thumb_08, R.drawable.effect_thumb_09, R.drawable.effect_thumb_10, R.drawable.effect_thumb_11,
            R.drawable.effect_thumb_12, R.drawable.effect_thumb_13, R.drawable.effect_thumb_14, R.drawable.effect_thumb_15,
            R.drawable.effect_thumb_16, R.drawable.effect_thumb_17, R.drawable.effect_thumb_18, R.drawable.effect_thumb_19,
            R.drawable.effect_thumb_20, R.drawable.effect_thumb_21, R.drawable.effect_thumb_22, R.drawable.effect_thumb_23,
            R.drawable.effect_thumb_24, R.drawable.effect_thumb_25, R.drawable.effect_thumb_26, R.drawable.effect_thumb_27,
            R.drawable.effect_thumb_28, R.drawable.effect_thumb_29, R.drawable.effect_thumb_30, R.drawable.effect_thumb_31,
            R.drawable.effect_thumb_32, R.drawable.effect_thumb_33, R.drawable.effect_thumb_34, R.drawable.effect_thumb_35,
            R.drawable.effect_thumb_36, R.drawable.effect_thumb_37, R.drawable.effect_thumb_38, R.drawable.effect_thumb_39,
            R.drawable.effect_thumb_40, R.drawable.effect_thumb_41, R.drawable.effect_thumb_42, R.drawable.effect_thumb_43,
            R.drawable.effect_thumb_44, R.drawable.effect_thumb_45};

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void init(Activity activity, int color) {
        setStatusBarColor(activity, color);
        // This is a new list, not a cleared one: code still holding the old list keeps its
        // stickers, whereas clear empties the one object that every holder shares.
        stickers = new ArrayList<>();
        selectedIndex = -1;
    }

    public static void clear() {
        stickers.clear();
        selectedIndex = -1;
    }
}
