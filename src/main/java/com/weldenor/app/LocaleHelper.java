package com.weldenor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Reads the language that LanguageSelectionActivity stores in the "AppSettings" preferences and
 * applies it to a context's resources.
 */
public class LocaleHelper {

    private static final String PREFS_NAME = "AppSettings";

    /**
     * Applies the stored language. Activities call this before super.onCreate, so the layout they
     * inflate uses it.
     */
    public static void applyLanguage(Context context) {
        setLocale(context, getLanguage(context));
    }

    /**
     * Returns "ar" or "en". Before any choice is stored, Arabic is the default.
     */
    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return "en".equals(prefs.getString("language", "ar")) ? "en" : "ar";
    }

    public static boolean isLanguageSelected(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("language_selected", false);
    }

    /**
     * Sets the locale (and with it the layout direction) on the context's resources. It does not
     * store the language; LanguageSelectionActivity writes the preference itself.
     */
    public static void setLocale(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
