/*
 * Picks a language, stores it in shared preferences under LANGUAGE_KEY and applies it both as the
 * JVM default locale and to the context's resource configuration. setLocale applies the device
 * language, and setNewLocale applies any given code. setSysLocale reapplies the stored choice
 * through getLocale, which falls back to the device language and then to English. Stored names
 * "English" and "Russian" are mapped to codes.
 */
package com.velrato.yammypremium.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

public class LocaleManager {

    public static final String LANGUAGE_KEY = "language";
    public static final String LANGUAGES_KEY = "languages";
    private static final String LOG_TAG = "LANG_CHANGE";


    /**
     * Overwrites any stored choice with the current device language.
     */
    public static void setLocale(Context c) {
        setNewLocale(c, getSystemLanguage(c), "setLocale");
    }

    public static void setSysLocale(Context c) {
        updateResources(c, getLocale(c));
    }

    public static void setNewLocale(Context c, String language, String from) {
        Log.w(LOG_TAG, "setNewLocale: " + language + " " + from);
        persistLanguage(c, language);
        updateResources(c, language);
    }

    /**
     * Reads the system-wide configuration rather than the context's, so an in-app override does
     * not change the result; returns null when no locale is found.
     */
    public static String getSystemLanguage(Context c) {
        String lang = null;
        if (ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0) != null) {
            lang = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
            Log.v(LOG_TAG, ": log_tag OS language=" + lang);
        } else if (Resources.getSystem().getConfiguration().locale != null) {
            lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        } else {
            Log.e(LOG_TAG, " getSystemLanguage : Undefined Device Locale");
        }
        return lang;
    }

    private static void persistLanguage(Context c, String language) {
        SharedPreferencesHelper.put(c, LANGUAGE_KEY, language);
    }

    private static void updateResources(Context context, String language) {
        updateResources(context, new Locale(language));
    }


    /**
     * Copies the configuration before editing it, then pushes it through updateConfiguration so
     * that resources looked up from this context afterwards use the new locale.
     */
    private static void updateResources(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
            configuration.locale = locale;
            Log.d(LOG_TAG, "updateResources:" + configuration.locale.getLanguage());
            res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    /**
     * Lookup order is stored value, then device language, then "en"; for example a stored
     * "Russian" becomes Locale "ru", and a stored "de" passes through unchanged.
     */
    public static Locale getLocale(Context baseContext) {
        String language = SharedPreferencesHelper.get(baseContext, LANGUAGE_KEY, "");
        if (language.equals("")) {
            language = getSystemLanguage(baseContext);
        }

        if (language.equals("")) {
            Log.w(LOG_TAG, "getLocale: Cannot detect Locale.");
            language = "en";
        }

        switch (language) {
            case "English":
                language = "en";
                break;
            case "Russian":
                language = "ru";
                break;
        }
        return new Locale(language);
    }

    /**
     * Takes the first two characters in lower case, so "English" gives "en"; input shorter than
     * two characters throws.
     */
    public static String getLangCodeFrom(String language) {
        return language.substring(0, 2).toLowerCase();
    }
}
