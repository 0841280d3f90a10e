/*
 * Gives screens a shared frame. onCreate applies the saved language, theme and system bar colors.
 * The overridden setContentView then wires whatever bottom navigation bar, navigation drawer and
 * banner container the inflated layout holds. Both kinds of navigation lead to navigateToActivity,
 * which replaces the current screen. The drawer's logout item asks first, then clears login data
 * and restarts the task at the login screen. Subclasses must implement setActiveNavigationItem,
 * which runs inside setContentView only when a bottom bar exists. Ad lifecycle events are passed
 * to the shared AdsManager.
 */
package com.weldenor.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.weldenor.app.ads.AdsManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

/**
 * Base activity class that includes navigation drawer and banner ad support
 */
public abstract class BaseActivity extends AppCompatActivity {
    
    /**
     * These view fields are filled during setContentView and stay null when the layout lacks them,
     * so every use checks for null.
     */
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected BottomNavigationView bottomNavigationView;
    protected FrameLayout bannerContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Apply language before setting content view
        LocaleHelper.applyLanguage(this);
        // Apply theme BEFORE super.onCreate() so colors are correct from the start
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);
        
        // Set system bar colors
        SystemBarHelper.setSystemBarColors(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setup step looks up views with findViewById, so it must follow inflation. Only this
        // overload is overridden, so a subclass must call setContentView(int) to get the wiring.
        super.setContentView(layoutResID);
        // The bottom bar is wired before the drawer lookup, which is harmless because its menu
        // handler reads drawerLayout only at click time.
        setupBottomNavigation();
        setupNavigationDrawer();
        setupBannerAd();
    }

    /**
     * Setup bottom navigation - children implement setActiveNavigationItem()
     */
    private void setupBottomNavigation() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null) {
            bottomNavigationView.setOnItemSelectedListener(item -> {
                int itemId = item.getItemId();
                
                // The instanceof checks mean that selecting the current screen's own item does not
                // relaunch it. This includes the selection that setActiveNavigationItem makes.
                // Returning true keeps the item highlighted.
                if (itemId == R.id.nav_home) {
                    if (!(this instanceof HomeActivity)) {
                        navigateToActivity(HomeActivity.class);
                    }
                    return true;
                } else if (itemId == R.id.nav_categories) {
                    if (!(this instanceof CategoriesActivity)) {
                        navigateToActivity(CategoriesActivity.class);
                    }
                    return true;
                } else if (itemId == R.id.nav_matches) {
                    if (!(this instanceof MatchesActivity)) {
                        navigateToActivity(MatchesActivity.class);
                    }
                    return true;
                } else if (itemId == R.id.nav_menu) {
                    if (drawerLayout != null) {
                        drawerLayout.open();
                    }
                    // Returning false leaves the highlight on the current screen's item while the
                    // drawer opens.
                    return false;
                }
                
                return false;
            });
            
            // Let child activity set the active item
            setActiveNavigationItem();
        }
    }
    
    /**
     * Child activities implement this to set which navigation item should be active
     */
    public abstract void setActiveNavigationItem();

    /**
     * Setup navigation drawer
     */
    private void setupNavigationDrawer() {
        // Try both possible IDs for drawer layout
        drawerLayout = findViewById(R.id.drawer_layout);
        // Layouts may name the drawer either drawer_layout or drawerLayout, so both ids are tried.
        if (drawerLayout == null) {
            drawerLayout = findViewById(R.id.drawerLayout);
        }
        
        // Try both possible IDs for navigation view
        navigationView = findViewById(R.id.nav_view);
        if (navigationView == null) {
            navigationView = findViewById(R.id.navigationView);
        }
        
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(item -> {
                int itemId = item.getItemId();
                
                if (itemId == R.id.nav_home) {
                    navigateToActivity(HomeActivity.class);
                } else if (itemId == R.id.nav_categories) {
                    navigateToActivity(CategoriesActivity.class);
                } else if (itemId == R.id.nav_matches) {
                    navigateToActivity(MatchesActivity.class);
                } else if (itemId == R.id.nav_settings) {
                    navigateToActivity(SettingsActivity.class);
                } else if (itemId == R.id.nav_about) {
                    navigateToActivity(AboutActivity.class);
                } else if (itemId == R.id.nav_logout) {
                    // Logout returns before the close below, so the drawer stays open behind the
                    // confirmation dialog.
                    handleLogout();
                    return true;
                }
                
                // Every other item, including ids not matched above, closes the drawer after
                // navigating.
                if (drawerLayout != null) {
                    drawerLayout.close();
                }
                return true;
            });
        }
    }

    /**
     * Setup banner ad container and show banner
     */
    private void setupBannerAd() {
        // Try to find banner container in the layout
        bannerContainer = findViewById(R.id.banner_container);
        
        if (bannerContainer != null) {
            Log.d("BaseActivity", "Banner container found, showing banner...");
            AdsManager.getInstance(this).showBanner(this, bannerContainer);
        } else {
            Log.w("BaseActivity", "Banner container not found in layout");
        }
    }

    /**
     * Navigate to activity
     */
    private void navigateToActivity(Class<?> activityClass) {
        // The check uses exact class equality. For example, choosing Categories while on
        // CategoriesActivity does nothing.
        if (!getClass().equals(activityClass)) {
            Intent intent = new Intent(this, activityClass);
            // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the stack.
            // Together with finish(), this stops switching screens from piling up activities.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // The fade is applied here, right after startActivity, so that it covers this
            // transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Handle logout
     */
    private void handleLogout() {
        // This uses the framework AlertDialog. The title and buttons come from string resources,
        // while the message is chosen by checking the stored language.
        new AlertDialog.Builder(this)
            .setTitle(R.string.logout)
            .setMessage(LocaleHelper.getLanguage(this).equals("ar") ? 
                "هل أنت متأكد من تسجيل الخروج؟" : "Are you sure you want to logout?")
            .setPositiveButton(R.string.yes, (dialog, which) -> {
                // Clear login data using LoginActivity helper
                LoginActivity.clearLoginData(this);
                
                // Redirect to login screen
                Intent intent = new Intent(this, LoginActivity.class);
                // Clearing the task means back from the login screen cannot reach a screen that
                // needs login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            })
            .setNegativeButton(R.string.no, null)
            .show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a drawer that is open at the start edge. Only when no drawer is open
        // does the default back behavior run.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.close();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume banner ad when activity resumes
        AdsManager.getInstance(this).onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause banner ad when activity pauses
        AdsManager.getInstance(this).onPause(this);
    }

    @Override
    public void onDestroy() {
        // The banner is released after the framework teardown.
        super.onDestroy();
        // Destroy banner ad when activity is destroyed
        AdsManager.getInstance(this).onDestroy(this);
    }
}
