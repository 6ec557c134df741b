/*
 * Static get and put overloads over one private preferences file named by PREF_FILE, and each call
 * opens the file again. Writes go through apply, so they reach memory at once and disk
 * asynchronously. Doubles are stored as floats and dates as epoch milliseconds. resetSetting wipes
 * every key in the file.
 */
package com.velrato.yammypremium.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * SharedPreferences helper class
 */

public class SharedPreferencesHelper {
    private static final String PREF_FILE = "PREF";

    /**
     * Every put overload writes one key through apply and returns without waiting for the disk
     * write.
     */
    public static void put(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Narrows to float, so precision beyond about seven significant digits is lost; read the value
     * back with the double get, since it is stored as a float entry.
     */
    public static void put(Context context, String key, double value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, (float) value);
        editor.apply();
    }

    /**
     * Each getter returns the default when the key is missing; reading a key stored under another
     * type throws ClassCastException.
     */
    public static String get(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    /**
     * Removes all keys in this file, including the language that LocaleManager stores here.
     */
    public static void resetSetting(Context c) {
        c.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static float get(Context context, String key, float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    /**
     * Reads the float written by the double put and widens it, so 0.1 comes back as
     * 0.10000000149011612.
     */
    public static double get(Context context, String key, double defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return settings.getFloat(key, (float) defaultValue);
    }

    /**
     * A null date is stored as 0, which getDate treats the same as a missing key.
     */
    public static void putDate(Context context, String key, Date time) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, time != null ? time.getTime() : 0);
        editor.apply();
    }

    /**
     * Returns null both for an absent key and for a stored 0, so the epoch instant itself cannot
     * round-trip.
     */
    public static Date getDate(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        long time = settings.getLong(key, 0);
        if (time == 0) return null;
        return new Date(time);
    }
}
