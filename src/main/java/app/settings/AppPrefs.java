/*
 * Wraps one private SharedPreferences file named after the app_name string. The instance and the
 * preferences are both static, so every caller shares them, and getInstance builds a new object
 * when either is null. Each getter supplies its own default: true for booleans, 8 for longs,
 * "light_blue" for the theme and false for the purchase flag. Setters write with apply, so reads
 * see the value at once while the disk write happens in the background.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

public class AppPrefs {
    public static AppPrefs instance;
    public static SharedPreferences preferences;

    /**
     * The constructor replaces the shared static preferences, so any direct construction affects
     * every other holder.
     */
    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null || preferences == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public boolean isPurchased() {
        return preferences.getBoolean("AppPurchased", false);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, true);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 8);
    }

    public String getThemeName() {
        return preferences.getString("ThemeName", "light_blue");
    }

    public void setPurchased(boolean bool) {
        preferences.edit().putBoolean("AppPurchased", bool).apply();
    }

    public void setBoolean(boolean bool, String key) {
        preferences.edit().putBoolean(key, bool).apply();
    }

    public void setLong(long val, String key) {
        preferences.edit().putLong(key, val).apply();
    }

    public void setThemeName(String name) {
        preferences.edit().putString("ThemeName", name).apply();
    }
}
