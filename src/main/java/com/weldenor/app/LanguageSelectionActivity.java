/*
 * Shows two language cards; tapping one stores that choice, applies the locale, and opens the
 * screen that matches the stored login state. The new screen starts on a cleared task and this
 * activity finishes, so pressing back cannot return here.
 */
package com.weldenor.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class LanguageSelectionActivity extends AppCompatActivity {
    
    private static final String TAG = "LanguageSelection";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set system bar colors
        SystemBarHelper.setSystemBarColors(this);
        
        setContentView(R.layout.activity_language_selection);

        CardView btnArabic = findViewById(R.id.btn_arabic);
        CardView btnEnglish = findViewById(R.id.btn_english);

        // setLanguage runs before navigateToHome so the preferences and locale are written before
        // the next activity is created.
        btnArabic.setOnClickListener(v -> {
            setLanguage("ar");
            navigateToHome();
        });

        btnEnglish.setOnClickListener(v -> {
            setLanguage("en");
            navigateToHome();
        });
    }

    private void navigateToHome() {
        Log.d(TAG, "Language selected, checking activation status");
        // Activation state comes from the LoginPrefs file, which is separate from the AppSettings
        // file that setLanguage writes.
        SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        boolean isActivated = prefs.getBoolean("is_activated", false);
        
        Intent intent;
        // There are three outcomes. If not activated (a missing key defaults to false), the user
        // goes to login. If activated with login_type "advanced", the user goes to the advanced
        // dashboard. Any other type, including the "activation" default when the key is absent,
        // leads to MainActivity.
        if (!isActivated) {
            // User is not activated, go to login screen
            Log.d(TAG, "Not activated, navigating to login");
            intent = new Intent(this, LoginActivity.class);
        } else {
            // Check if user is advanced
            String loginType = prefs.getString("login_type", "activation");
            if (loginType.equals("advanced")) {
                // Navigate to Advanced Dashboard for advanced users
                Log.d(TAG, "Advanced user, navigating to Advanced Dashboard");
                intent = new Intent(this, AdvancedDashboardActivity.class);
            } else {
                // Regular user, go to main
                Log.d(TAG, "Regular user, navigating to main");
                intent = new Intent(this, MainActivity.class);
            }
        }
        // NEW_TASK combined with CLEAR_TASK empties the back stack, so the chosen screen becomes
        // the root of the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void setLanguage(String langCode) {
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        // The language code and the selected flag are saved as two separate edits; apply updates
        // the in-memory values at once and writes them to disk in the background.
        prefs.edit().putString("language", langCode).apply();
        prefs.edit().putBoolean("language_selected", true).apply();
        LocaleHelper.setLocale(this, langCode);
        Log.d(TAG, "Language set to: " + langCode);
    }
}
