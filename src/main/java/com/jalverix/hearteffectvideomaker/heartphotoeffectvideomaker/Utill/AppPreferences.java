/*
 * Wraps the app's default SharedPreferences under fixed key names. The string getters return an
 * empty string when a key was never stored, and the two setters write synchronously with commit().
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {
    private String apiTokenKey = "api_truee";
    private String appIdKey = "app_id";
    private String gcmKey = "gcm";
    private String androidIdKey = "android_id";
    public String idKey = "id";
    private String message2Key = "message2";
    private String message3Key = "message3";
    /**
     * Public, so other code can read or edit the same default preferences file directly, under
     * these keys or other keys.
     */
    public SharedPreferences preferences;
    public String statusKey = "status";
    public String urlKey = "url";
    public String versionCodeKey = "version_code";
    public String newAppUpdateKey = "PRE_newappupdate";
    public String message1Key = "message1";

    public AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final String getApiToken() {
        return this.preferences.getString(this.apiTokenKey, "");
    }

    public final void setApiToken(String value) {
        this.preferences.edit().putString(this.apiTokenKey, value).commit();
    }


    public final void setNewAppUpdate(boolean value) {
        this.preferences.edit().putBoolean(this.newAppUpdateKey, value).commit();
    }

    public final String getMessage1() {
        return this.preferences.getString(this.message1Key, "");
    }

    public final String getUrl() {
        return this.preferences.getString(this.urlKey, "");
    }

    /**
     * Read with getString, so the value under this key must have been stored as a string;
     * SharedPreferences throws ClassCastException for any other stored type.
     */
    public final String getVersionCode() {
        return this.preferences.getString(this.versionCodeKey, "");
    }
}
