/*
 * Lazily created singleton over the private SharedPreferences file "pwr_preference", with string
 * and boolean getters and setters.
 */
package com.selmelia.android.powersdk.component.util.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地配置存储
 */
public class PwrPreferenceModel {
    private static PwrPreferenceModel instance;
    private final SharedPreferences preferences;

    private PwrPreferenceModel(Context context) {
        // The application context is used so the singleton does not keep an Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("pwr_preference", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized PwrPreferenceModel instance(Context context) {
        if (instance == null) {
            instance = new PwrPreferenceModel(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
