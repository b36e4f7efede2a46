package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.app.Activity;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerItem;

import java.util.ArrayList;

/**
 * The stickers placed over the editor that is open, the selected one, and the status-bar colour
 * helper the screens share.
 */
public final class StickerManager {

    public static ArrayList<StickerItem> stickers = new ArrayList<>();

    public static int selectedIndex = -1;

    public static int[] themeImages = {
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_00, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_01, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_02, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_03,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_04, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_05, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_06, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_07,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_08, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_09, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_10, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_11,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_12, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_13, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_14, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_15,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_16, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_17, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_18, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_19,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_20, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_21, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_22, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_23,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_24, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_25, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_26, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_27,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_28, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_29, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_30, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_31,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_32, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_33, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_34, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_35,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_36, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_37, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_38, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_39,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_40, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_41, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_42, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_43,
            com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_44, com.hearteffectvideomaker.heartphotoeffectvideomaker.R.drawable.effect_thumb_45};

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void init(Activity activity, int color) {
        setStatusBarColor(activity, color);
        stickers = new ArrayList<>();
        selectedIndex = -1;
    }

    public static void clear() {
        stickers.clear();
        selectedIndex = -1;
    }
}
