/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every write goes
 * through edit() and apply(), which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a write already sees the new value. Doubles are stored as
 * longs through their raw bits. getString turns a missing key into "", so callers never receive
 * null.
 */
package com.zalmenix.Sailor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. Every instance works on the same named SharedPreferences file, so a
 * value written through one instance is read back through any other, whatever Context of the app
 * it was made from. Per-club files ("Clubid_<id>") are separate and not handled here.
 */
public class Preferences {

    /**
     * The file every instance opens; renaming it would leave settings already saved under this
     * name unread.
     */
    private static final String PREFERENCES_NAME = "sailor_preferences";

    private final SharedPreferences sharedPreferences;

    /**
     * Any Context of the app gives the same file; the application context is used when there is
     * one, so the instance does not hold on to an activity.
     */
    public Preferences(Context context) {
        // Taking the application context keeps a long-lived instance from holding on to a finished
        // activity; if getApplicationContext gives null, the given Context is used instead.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        sharedPreferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored int, or defaultValue when the key is absent.
     */
    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns the stored text, or "" when the key is absent, so callers can call length(),
     * isEmpty() or equals on the result without a null check.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * Stores the text. A null value removes the key, so a later getString gives "".
     */
    public void putString(String key, String value) {
        if (value == null) {
            // Removing instead of storing null keeps getString's rule that the result is never
            // null.
            remove(key);
        } else {
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    /**
     * Returns the stored double, or defaultValue when the key is absent. Doubles are kept as the
     * long holding their bits, since SharedPreferences has no double type.
     */
    public double getDouble(String key, double defaultValue) {
        // Checked first so that an absent key returns defaultValue exactly as given; the getLong
        // default below is then never actually used.
        if (!sharedPreferences.contains(key)) {
            return defaultValue;
        }
        // E.g. putDouble(key, -25.2744) stores the 64 bits of that double as a long, and this line
        // turns them back into exactly -25.2744.
        return Double.longBitsToDouble(sharedPreferences.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public void putDouble(String key, double value) {
        // Raw bits round-trip every double exactly, NaN and -0.0 included, which a float or a
        // string could not promise.
        sharedPreferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /**
     * Returns the stored float, or defaultValue when the key is absent.
     */
    public float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * Removes the key whatever type it holds; removing an absent key does nothing.
     */
    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
