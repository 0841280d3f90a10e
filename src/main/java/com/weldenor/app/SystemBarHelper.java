/*
 * Colors the status and navigation bars and sets whether their icons draw dark or light. The
 * one-argument form chooses from the current night-mode configuration: #1E1E1E bars with light
 * icons in dark mode, and white bars with dark icons otherwise. The four-argument form takes
 * explicit colors and an icon choice. Both read the decor view's system UI flags, change only the
 * light-bar bits and write them back, so other flags on the window are kept.
 */
package com.weldenor.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarHelper {

    public static void setSystemBarColors(Activity activity) {
        Window window = activity.getWindow();

        // Enable drawing system bars
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Check if dark mode is enabled
        int nightModeFlags = activity.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        // Only UI_MODE_NIGHT_YES counts as dark; both "no" and "undefined" night mode take the
        // light branch.
        boolean isDarkTheme = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);

        if (isDarkTheme) {
            // 🌙 DARK THEME - Use dark/black color #1E1E1E
            int darkColor = Color.parseColor("#1E1E1E");
            window.setStatusBarColor(darkColor);
            window.setNavigationBarColor(darkColor);

            // Remove light system bar flags
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Clearing the LIGHT flags gives light icons over the dark bars.
                    flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flags);
            }

        } else {
            // ☀️ LIGHT THEME - Use white
            window.setStatusBarColor(Color.WHITE);
            window.setNavigationBarColor(Color.WHITE);

            // Add light system bar flags
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Setting the LIGHT flags gives dark icons that stay readable on white bars.
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flags);
            }
        }
    }

    // For custom colors with icon color control
    public static void setSystemBarColors(Activity activity, int statusBarColor, int navBarColor, boolean lightIcons) {
        Window window = activity.getWindow();

        // This flag lets the window paint the bar colors set on the next two lines.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navBarColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();

            if (lightIcons) {
                // Light icons (for dark backgrounds)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            } else {
                // Dark icons (for light backgrounds)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }

            decorView.setSystemUiVisibility(flags);
        }
    }
}
