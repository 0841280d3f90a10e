/*
 * Launch screen that fades in the logo and the app name, starts ad setup, and after a 4000 ms
 * delay asks AdsManager for a startup interstitial. Whether the ad closes or fails,
 * navigateToNextScreen picks the next screen from saved state. That is language selection when no
 * language was chosen, login when the "is_activated" flag in LoginPrefs is unset, and otherwise a
 * home screen chosen by login type. Every route finishes the splash so back does not return to it,
 * and onDestroy cancels the pending delayed step.
 */
package com.weldenor.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldenor.app.ads.AdsManager;

public class SplashActivity extends AppCompatActivity {

    private static final int SPLASH_DURATION = 3000; // 3 seconds
    private static final String TAG = "SplashActivity";

    /**
     * Created with the activity on the main thread, so the delayed step runs there; kept as a
     * field so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView logo = findViewById(R.id.splash_logo);
        TextView appName = findViewById(R.id.app_name);

        // One Animation object drives both views, so the logo and the name fade in together.
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        logo.startAnimation(fadeIn);
        appName.startAnimation(fadeIn);

        // Start ads initialization early
        AdsManager.getInstance(this).initialize();

        // Wait 4 seconds, then continue
        handler.postDelayed(new Runnable() {
            public void run() {
                showStartupAdAndContinue();
            }
        }, 4000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash left or destroyed during the wait shows no ad and opens no next screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Navigation waits for the ad callback, and both branches navigate, so startup continues
     * whether an ad shows or not.
     */
    private void showStartupAdAndContinue() {
        Log.d(TAG, "Showing startup ad first...");

        // Show startup interstitial FIRST, then navigate
        AdsManager.getInstance(this).showStartupAd(this, new AdsManager.InterstitialCallback() {
            @Override
            public void onAdClosed() {
                Log.d(TAG, "Startup ad closed, checking language selection");
                navigateToNextScreen();
            }

            @Override
            public void onAdFailed() {
                Log.d(TAG, "Startup ad failed or not available, checking language selection");
                navigateToNextScreen();
            }
        });
    }

    private void navigateToNextScreen() {
        // Check if language has been selected
        boolean isLanguageSelected = LocaleHelper.isLanguageSelected(this);

        if (!isLanguageSelected) {
            // FIRST LAUNCH - Show language selection
            Log.d(TAG, "First launch - Language not selected, navigating to language selection");
            Intent intent = new Intent(SplashActivity.this, LanguageSelectionActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Language selected - check activation
            SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
            // Defaults to false, so a missing flag routes to login.
            boolean isActivated = prefs.getBoolean("is_activated", false);

            if (!isActivated) {
                Log.d(TAG, "Not activated, navigating to login");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // User is activated - navigate to correct home
                Log.d(TAG, "Language selected and activated, navigating to home");
                navigateToHome();
            }
        }
    }

    private void navigateToHome() {
        // The saved language is applied again just before the home screen starts.
        LocaleHelper.applyLanguage(this);

        // בדוק סוג משתמש
        SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // Defaults to "activation"; any value other than "advanced" leads to MainActivity.
        String loginType = prefs.getString("login_type", "activation");

        Intent intent;
        if (loginType.equals("advanced")) {
            // משתמש מתקדם - לך ל-AdvancedDashboardActivity
            Log.d(TAG, "Advanced user, navigating to Advanced Dashboard");
            intent = new Intent(SplashActivity.this, AdvancedDashboardActivity.class);
        } else {
            // משתמש רגיל - לך ל-MainActivity
            Log.d(TAG, "Regular user, navigating to MainActivity");
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }

        startActivity(intent);
        finish();
    }
}
