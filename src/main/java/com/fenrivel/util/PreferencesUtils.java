/*
 * Static wrapper over Android SharedPreferences in which every call opens the file named by
 * PREFERENCE_NAME with mode preferencemode. init sets both values and should run before any get or
 * put, since changing them later sends reads and writes to a different file. Each put writes one
 * key and commits synchronously, returning whether the write succeeded. Each get falls back to a
 * default when the key is missing: one the caller supplies, or a fixed one in the short overloads.
 */
package com.fenrivel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    /**
     * Stays 0, the value of Context.MODE_PRIVATE, if neither init nor setPreferenceMode is called.
     */
    private static int preferencemode;
    /**
     * Public and mutable; assigning it directly has the same effect as setPreferenceName.
     */
    public static String PREFERENCE_NAME = "KEAndroidCommon";
    private PreferencesUtils() {
        // Prevents instantiation, including through reflection, so the class is used only through
        // its static methods.
        throw new AssertionError();
    }
    public static void init(String name, int mode)
    {
        setPreferenceName(name);
        setPreferenceMode(mode);
    }
    public static void setPreferenceName(String strName)
    {
        PREFERENCE_NAME = strName;
    }
    public static String getPreferenceName()
    {
        return PREFERENCE_NAME;
    }
    public static void setPreferenceMode(int mode)
    {
        preferencemode = mode;
    }
    public static int getPreferenceMode()
    {
        return preferencemode;
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the write finishes. The app class's setAnimation
        // and setMessagePull use the returned boolean to decide whether to update their caches.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key gives null here, unlike the three-argument form where the caller picks the
        // default.
        return getString(context, key, null); 
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        return settings.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        // The short getters default to -1 for int, long and float, and to false for boolean.
        return getInt(context, key, -1); 
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        // If the key was stored with another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return settings.getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1); 
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        return settings.getLong(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, -1); 
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        return settings.getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false); 
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, preferencemode);
        return settings.getBoolean(key, defaultValue);
    }

}
