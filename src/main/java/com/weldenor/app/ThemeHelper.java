package com.weldenor.app;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Stores the theme ("light" or "dark") in the "AppSettings" preferences and applies it through
 * AppCompat's night mode.
 */
public class ThemeHelper {

    private static final String PREFS_NAME = "AppSettings";

    /**
     * Returns "light" or "dark". Before any choice is stored, the light theme is used.
     */
    public static String getTheme(Context context) {
        String theme = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("theme", "light");
        return "dark".equals(theme) ? "dark" : "light";
    }

    /**
     * Called before super.onCreate. AppCompat only recreates activities when the mode changes.
     */
    public static void applyTheme(String theme) {
        AppCompatDelegate.setDefaultNightMode("dark".equals(theme)
                ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Only stores the choice. SettingsActivity recreates itself afterwards, and its onCreate applies
     * the new theme.
     */
    public static void setTheme(Context context, String theme) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString("theme", theme)
                .apply();
    }
}
