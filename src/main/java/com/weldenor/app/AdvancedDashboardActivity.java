/*
 * Shows a dashboard only to users whose login type is "advanced" and sends anyone else to
 * MainActivity before any layout is built. For allowed users it links three cards to the live
 * channels, movies and series screens, and links a button to a logout dialog. The isArabic flag is
 * read once in onCreate and chooses the dialog text. Both the button and the back key go through
 * showLogoutDialog to logout, which empties the LoginPrefs store and restarts the task at
 * LoginActivity. The shared AdsManager gets the banner and each resume, pause and destroy.
 */
package com.weldenor.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.weldenor.app.ads.AdsManager;

public class AdvancedDashboardActivity extends AppCompatActivity {

    private static final String TAG = "AdvancedDashboard";

    private CardView channelsCard;
    private CardView moviesCard;
    private CardView seriesCard;
    private ImageButton logoutButton;

    private boolean isArabic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale goes in first so that every view inflated later uses the chosen language.
        LocaleHelper.applyLanguage(this);
        // Apply theme BEFORE super.onCreate()
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);

        // Check if user has advanced access
        String loginType = LoginActivity.getLoginType(this);
        // Any value other than exactly "advanced" redirects. The return skips layout, listeners
        // and the banner, so the view fields stay null in this finishing instance.
        if (!loginType.equals("advanced")) {
            // User doesn't have access to advanced dashboard
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // Set system bar colors
        SystemBarHelper.setSystemBarColors(this);

        // Inflation comes after the access check, so a redirected user never builds the dashboard
        // views.
        setContentView(R.layout.activity_advanced_dashboard);

        // Check language
        isArabic = LocaleHelper.getLanguage(this).equals("ar");

        channelsCard = findViewById(R.id.channels_card);
        moviesCard = findViewById(R.id.movies_card);
        seriesCard = findViewById(R.id.series_card);
        logoutButton = findViewById(R.id.logout_button);

        channelsCard.setOnClickListener(v -> openChannels());
        moviesCard.setOnClickListener(v -> openMovies());
        seriesCard.setOnClickListener(v -> openSeries());
        logoutButton.setOnClickListener(v -> showLogoutDialog());

        // Setup banner ad
        setupBannerAd();
    }

    private void openChannels() {
        Intent intent = new Intent(this, LiveChannelsActivity.class);
        startActivity(intent);
    }

    private void openMovies() {
        Intent intent = new Intent(this, MoviesActivity.class);
        startActivity(intent);
    }

    private void openSeries() {
        Intent intent = new Intent(this, SeriesActivity.class);
        startActivity(intent);
    }

    private void setupBannerAd() {
        FrameLayout bannerContainer = findViewById(R.id.banner_container);
        // A layout without banner_container gets no ad, and there is no error.
        if (bannerContainer != null) {
            AdsManager.getInstance(this).showBanner(this, bannerContainer);
        }
    }

    private void showLogoutDialog() {
        // The strings are picked from the isArabic flag rather than from resources, so the
        // language is fixed at onCreate time.
        String title = isArabic ? "تسجيل الخروج" : "Logout";
        String message = isArabic ? "هل أنت متأكد من تسجيل الخروج؟" : "Are you sure you want to logout?";
        String yes = isArabic ? "نعم" : "Yes";
        String no = isArabic ? "لا" : "No";

        // Only the positive button logs out. The negative listener is null, so that button just
        // dismisses the dialog.
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(yes, (dialog, which) -> logout())
            .setNegativeButton(no, null)
            .create()
            .show();
    }

    private void logout() {
        // Clear login data
        SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear() drops every key in LoginPrefs, not only the login type. apply() writes in the
        // background.
        editor.clear();
        editor.apply();

        // Return to login screen
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back on the login screen
        // cannot reopen the dashboard.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Back never leaves this screen directly; it always asks for logout confirmation.
     */
    @Override
    public void onBackPressed() {
        // Show logout dialog instead of going back
        showLogoutDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsManager.getInstance(this).onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdsManager.getInstance(this).onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also runs for an instance that the access check finished early, when no banner was
        // ever shown.
        AdsManager.getInstance(this).onDestroy(this);
    }
}
