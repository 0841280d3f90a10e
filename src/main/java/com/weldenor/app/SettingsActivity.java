/*
 * Settings screen that shows the current language, theme and total cache size, with buttons to
 * change the first two and to clear the cache. The static handle… methods each take the activity
 * as a parameter and carry out the back, language, theme and cache actions. Picking a theme stores
 * it and recreates the activity, so onCreate applies it again. Confirming a cache clear empties
 * the internal and external cache directories, then recomputes the size shown.
 */
package com.weldenor.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Kept as a field because clearCache refreshes it long after onCreate has finished.
     */
    private TextView cacheSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);

        SystemBarHelper.setSystemBarColors(this);
        setContentView(R.layout.activity_settings);

        ImageButton backButton = findViewById(R.id.back_button);
        TextView currentLanguage = findViewById(R.id.current_language);
        TextView currentTheme = findViewById(R.id.current_theme);
        cacheSize = findViewById(R.id.cache_size);

        MaterialButton btnChangeLanguage = findViewById(R.id.btn_change_language);
        MaterialButton btnChangeTheme = findViewById(R.id.btn_change_theme);
        MaterialButton btnClearCache = findViewById(R.id.btn_clear_cache);

        // Any stored language other than "ar" is shown as English.
        currentLanguage.setText(getString(LocaleHelper.getLanguage(this).equals("ar") ? R.string.arabic : R.string.english));
        updateThemeText(currentTheme);
        updateCacheSize();

        backButton.setOnClickListener(new SettingsClickListener(this, 0));

        btnChangeLanguage.setOnClickListener(new SettingsClickListener(this, 1));

        btnChangeTheme.setOnClickListener(new ViewClickDispatcher(2, this, currentTheme));

        btnClearCache.setOnClickListener(new SettingsClickListener(this, 2));
    }

    public static void handleBackClick(SettingsActivity activity, View v) {
        activity.finish();
    }

    public static void handleLanguageClick(SettingsActivity activity, View v) {
        activity.startActivity(new Intent(activity, LanguageSelectionActivity.class));
        // Finishing here keeps this screen out of the back stack, so backing out of the language
        // screen does not return to it.
        activity.finish();
    }

    public static void handleThemeClick(SettingsActivity activity, TextView currentTheme, View v) {
        activity.showThemeDialog(currentTheme);
    }

    public static void handleClearCacheClick(SettingsActivity activity, View v) {
        activity.showClearCacheDialog();
    }

    private void showThemeDialog(TextView themeText) {
        String[] themes = {getString(R.string.theme_light), getString(R.string.theme_dark)};
        String currentTheme = ThemeHelper.getTheme(this);
        // A stored "light" checks the first item; any other value checks dark.
        int selected = currentTheme.equals("light") ? 0 : 1;

        new AlertDialog.Builder(this)
                .setTitle(R.string.select_theme)
                .setSingleChoiceItems(themes, selected, (dialog, which) -> {
                    // which is 0 for light and 1 for dark, matching the order of the themes array.
                    ThemeHelper.setTheme(this, which == 0 ? "light" : "dark");
                    updateThemeText(themeText);
                    dialog.dismiss();
                    // recreate reruns onCreate, where the stored theme is applied; the label
                    // update just before only changes the instance being torn down.
                    recreate();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void updateThemeText(TextView themeText) {
        String theme = ThemeHelper.getTheme(this);
        themeText.setText(getString(theme.equals("light") ? R.string.theme_light : R.string.theme_dark));
    }

    private void showClearCacheDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.clear_cache)
                .setMessage(R.string.cache_clear_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Runs on the main thread from the dialog's yes button; any exception is shown as a toast
     * carrying its message.
     */
    private void clearCache() {
        try {
            // מחק cache פנימי
            File cacheDir = getCacheDir();
            if (cacheDir != null && cacheDir.exists()) {
                deleteDir(cacheDir);
            }

            // מחק cache חיצוני (אם קיים)
            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.exists()) {
                deleteDir(externalCacheDir);
            }

            // עדכן את התצוגה
            updateCacheSize();
            Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes files only: every directory, including nested ones, stays in place. A directory
     * whose listing returns null is skipped.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteDir(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        return true;
    }

    private void updateCacheSize() {
        long size = getCacheSize();
        String sizeStr = formatSize(size);
        cacheSize.setText(sizeStr);
    }

    /**
     * Sums the internal and the external cache; getExternalCacheDir returns null when shared
     * storage is unavailable, and then only the internal size counts.
     */
    private long getCacheSize() {
        long size = 0;

        // גודל cache פנימי
        File cacheDir = getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            size += getDirSize(cacheDir);
        }

        // גודל cache חיצוני
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists()) {
            size += getDirSize(externalCacheDir);
        }

        return size;
    }

    /**
     * A directory that cannot be listed counts as 0, and so does a plain file passed in directly.
     */
    private long getDirSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        size += getDirSize(child);
                    } else {
                        size += child.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Uses binary units: 1023 gives "1023 B", 1536 gives "1.50 KB", 3145728 gives "3.00 MB". The
     * format follows the default locale.
     */
    private String formatSize(long size) {
        if (size < 1024) return size + " B";
        else if (size < 1024 * 1024) return String.format("%.2f KB", size / 1024.0);
        else return String.format("%.2f MB", size / (1024.0 * 1024.0));
    }
}
