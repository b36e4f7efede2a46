/*
 * Holds process-wide editor data and a private SharedPreferences cache of the store server's
 * theme, music and sticker JSON, each with the time it was fetched. A caller reads the saved time,
 * asks isRefreshDue, and only then fetches and stores a new response and time. Theme and sticker
 * JSON and their times are written by separate calls, while music writes both in one edit. init
 * and onVideoSaved both empty the StickerManager list, so the next editor starts with no stickers.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Session state of the editors, and the cached answers of the store server with their fetch times.
 */
public final class AppPrefs {

    private static final String PREFS = "store_cache";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long REFRESH_PERIOD = 24L * 60 * 60 * 1000;
    /**
     * Index i names FrameRenderer.drawEffect's effect i, with the masks starting at Random mask
     * (19) and Random squares at 32; the 46 entries line up with StickerManager.themeImages.
     */
    public static String[] effectNames = {"Random", "Whole3D_TB", "Whole3D_RL", "Roll2D_TB", "Roll2D_BT", "Roll2D_RL", "Roll2D_LR", "Jalousie_TB", "Jalousie_BT", "Jalousie_RL", "Jalousie_LR", "SepartConbine_TB", "SepartConbine_BT", "SepartConbine_RL", "SepartConbine_LR", "RollInTurn_TB", "RollInTurn_BT", "RollInTurn_RL", "RollInTurn_LR", "Random mask", "Cross", "Leaf", "Circle in", "Circle left bottom", "Circle out", "Circle right bottom", "Diamond out", "Diamond in", "Eclipse", "X bands", "Waist", "Pie", "Random squares", "Skew left", "Skew right", "Rect", "Edges", "Horizontal bars", "Vertical bars", "Circle left top", "Wipe", "Circle right top", "Corners", "Pin wheel", "Triangles left", "Triangles right"};
    public static String[] frameNames = {"Pink", "Blue", "Gold", "Green"};
    public static String[] borderNames = {"Pink", "Blue", "Gold", "Green"};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Starts a process with no stickers left over from an earlier editor.
     */
    public static void init() {
        StickerManager.clear();
    }

    public static String formatTime(int seconds) {
        // Minutes are not wrapped into hours: 125 gives 02:05 and 3725 gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void onVideoSaved() {
        StickerManager.clear();
    }

    public static boolean isRefreshDue(long lastTime) {
        // A time that was never saved reads as 0, so the first check after install is due.
        return System.currentTimeMillis() - lastTime >= REFRESH_PERIOD;
    }

    public static long getLastRefreshTime(Context context) {
        return prefs(context).getLong("theme_time", 0);
    }

    public static void saveRefreshTime(Context context) {
        prefs(context).edit().putLong("theme_time", System.currentTimeMillis()).apply();
    }

    public static String getThemeResponse(Context context) {
        return prefs(context).getString("theme_json", "");
    }

    public static void saveThemeResponse(Context context, String json) {
        prefs(context).edit().putString("theme_json", json).apply();
    }

    public static long getLastFetchTime(Context context) {
        return prefs(context).getLong("music_time", 0);
    }

    public static String getCachedMusicJson(Context context) {
        return prefs(context).getString("music_json", "");
    }

    public static void saveMusicJson(Context context, String json) {
        // Unlike themes and stickers, music stores its JSON and its fetch time in one apply, so
        // this call never saves one without the other.
        prefs(context).edit().putString("music_json", json).putLong("music_time", System.currentTimeMillis()).apply();
    }

    public static void clearMusicCache(Context context) {
        // Removing both keys makes getLastFetchTime read 0 again, so the next refresh check is
        // due.
        prefs(context).edit().remove("music_json").remove("music_time").apply();
    }

    public static long getLastStickerRefreshTime(Context context) {
        return prefs(context).getLong("sticker_time", 0);
    }

    public static void saveStickerRefreshTime(Context context) {
        prefs(context).edit().putLong("sticker_time", System.currentTimeMillis()).apply();
    }

    public static String getStickerResponse(Context context) {
        return prefs(context).getString("sticker_json", "");
    }

    public static void saveStickerResponse(Context context, String json) {
        prefs(context).edit().putString("sticker_json", json).apply();
    }
}
