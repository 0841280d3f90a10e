/*
 * Runs the app's main screen: it sets language and theme, then shows a banner ad and three tab
 * fragments under a bottom bar and a side drawer. On a background thread it also trims cache
 * files. Tab changes from the bottom bar, the drawer and the back key all go through loadFragment,
 * which hides the shown fragment and shows or adds the next one. currentFragment is the state that
 * loadFragment and onBackPressed share. The static methods take the activity as a parameter, and
 * the separate listener objects are built around it, so menu and dialog callbacks can work on this
 * activity. The ads manager is told of each resume, pause and destroy.
 */
package com.weldenor.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.fragments.CategoriesFragment;
import com.weldenor.app.fragments.HomeFragment;
import com.weldenor.app.fragments.MatchesFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FrameLayout fragmentContainer;
    private FrameLayout bannerContainer;
    
    private FragmentManager fragmentManager;
    /**
     * The tab fragment now visible, or null before the first load; loadFragment compares against
     * it to skip reloading the same tab.
     */
    private Fragment currentFragment;
    
    private HomeFragment homeFragment;
    private CategoriesFragment categoriesFragment;
    private MatchesFragment matchesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme are set before super.onCreate and setContentView, so the layout is
        // inflated with them.
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);
        
        SystemBarHelper.setSystemBarColors(this);
        
        setContentView(R.layout.activity_main);
        
        checkAndClearCache();
        
        initializeViews();
        setupBottomNavigation();
        setupNavigationDrawer();
        setupBannerAd();
        
        // On a first start there is no saved state, so the home tab is added and its bottom item
        // selected; if that selection leads back to loadFragment, the early return there stops a
        // second transaction.
        if (savedInstanceState == null) {
            loadFragment(getHomeFragment(), "home");
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
        } else {
            // After a recreation the fragment manager has restored the tabs: take them back by
            // their tags, and the one left shown is current.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
            categoriesFragment = (CategoriesFragment) fragmentManager.findFragmentByTag("categories");
            matchesFragment = (MatchesFragment) fragmentManager.findFragmentByTag("matches");
            for (Fragment fragment : new Fragment[] {homeFragment, categoriesFragment, matchesFragment}) {
                if (fragment != null && !fragment.isHidden()) currentFragment = fragment;
            }
        }
        
        checkForUpdate();
    }
    
    private void checkForUpdate() {
        UpdateChecker checker = new UpdateChecker(this);
        checker.checkForUpdate();
    }
    
    private void checkAndClearCache() {
        // The cache scan walks directories on disk, so it runs off the main thread; its errors are
        // only logged.
        new Thread(() -> checkCacheSize()).start();
    }
    
    /**
     * Cleanup is two-stage: past the limit, files older than three days go first, and the whole
     * ads cache is cleared only if the size is still over the limit.
     */
    private void checkCacheSize() {
        try {
            AdsManager adsManager = AdsManager.getInstance(this);
            long cacheSize = adsManager.getAdsCacheSize(this);
            // The limit is 80 × 1024 × 1024 = 83,886,080 bytes; the MB figure in the log uses
            // integer division, so 85,000,000 bytes logs as 81MB.
            long maxCacheSize = 80 * 1024 * 1024L;
            
            if (cacheSize > maxCacheSize) {
                Log.d("MainActivity", "Cache size: " + (cacheSize / 1024 / 1024) + "MB, clearing...");
                clearOldCache();
                
                if (adsManager.getAdsCacheSize(this) > maxCacheSize) {
                    adsManager.clearAdsCache(this);
                    Log.d("MainActivity", "Full cache cleared");
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking cache: " + e.getMessage());
        }
    }
    
    private void clearOldCache() {
        try {
            // Three days in milliseconds is 3 × 24 × 60 × 60 × 1000 = 259,200,000, taken from the
            // current time.
            long threeDaysAgo = System.currentTimeMillis() - (3 * 24 * 60 * 60 * 1000L);
            
            File cacheDir = getCacheDir();
            if (cacheDir != null && cacheDir.exists()) {
                deleteOldFiles(cacheDir, threeDaysAgo);
            }
            
            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.exists()) {
                deleteOldFiles(externalCacheDir, threeDaysAgo);
            }
            
            Log.d("MainActivity", "Old cache files cleared");
        } catch (Exception e) {
            Log.e("MainActivity", "Error clearing old cache: " + e.getMessage());
        }
    }
    
    /**
     * Recurses into subdirectories and deletes only plain files whose last-modified time is before
     * olderThan; directories themselves are kept, and a failed delete is ignored.
     */
    private void deleteOldFiles(File dir, long olderThan) {
        if (!dir.isDirectory()) return;
        
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read, so that subtree is skipped.
        if (files == null) return;
        
        for (File file : files) {
            if (file.isDirectory()) {
                deleteOldFiles(file, olderThan);
            } else if (file.lastModified() < olderThan) {
                file.delete();
            }
        }
    }
    
    private void initializeViews() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        fragmentContainer = findViewById(R.id.fragment_container);
        bannerContainer = findViewById(R.id.banner_container);
        
        fragmentManager = getSupportFragmentManager();
    }
    
    private void setupBottomNavigation() {
        bottomNavigationView.setOnItemSelectedListener(new MainNavigationItemListener(this, 0));
    }
    
    /**
     * Maps a bottom-bar item to its tab and returns true for the three tabs; the menu item opens
     * the drawer instead and returns false, as does any unknown id.
     */
    public static boolean selectBottomNavItem(MainActivity activity, MenuItem item) {
        int itemId = item.getItemId();
        
        if (itemId == R.id.nav_home) {
            activity.loadFragment(activity.getHomeFragment(), "home");
            return true;
        } else if (itemId == R.id.nav_categories) {
            activity.loadFragment(activity.getCategoriesFragment(), "categories");
            return true;
        } else if (itemId == R.id.nav_matches) {
            activity.loadFragment(activity.getMatchesFragment(), "matches");
            return true;
        } else if (itemId == R.id.nav_menu) {
            activity.drawerLayout.open();
            return false;
        }
        
        return false;
    }
    
    private void setupNavigationDrawer() {
        navigationView.setNavigationItemSelectedListener(new MainNavigationItemListener(this, 1));
    }
    
    /**
     * Tab entries also move the bottom-bar selection to match, so both menus agree. Settings and
     * About open their own activities, and every path returns true.
     */
    public static boolean navigateFromDrawer(MainActivity activity, MenuItem item) {
        int itemId = item.getItemId();
        
        if (itemId == R.id.nav_home) {
            activity.loadFragment(activity.getHomeFragment(), "home");
            activity.bottomNavigationView.setSelectedItemId(R.id.nav_home);
        } else if (itemId == R.id.nav_categories) {
            activity.loadFragment(activity.getCategoriesFragment(), "categories");
            activity.bottomNavigationView.setSelectedItemId(R.id.nav_categories);
        } else if (itemId == R.id.nav_matches) {
            activity.loadFragment(activity.getMatchesFragment(), "matches");
            activity.bottomNavigationView.setSelectedItemId(R.id.nav_matches);
        } else if (itemId == R.id.nav_settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else if (itemId == R.id.nav_about) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
        } else if (itemId == R.id.nav_logout) {
            // Logout returns before the drawer is closed, so the confirmation dialog opens over
            // it.
            activity.handleLogout();
            return true;
        }
        
        activity.drawerLayout.close();
        return true;
    }
    
    private void setupBannerAd() {
        // The banner is only requested when the layout has a banner container.
        if (bannerContainer != null) {
            AdsManager adsManager = AdsManager.getInstance(this);
            adsManager.showBanner(this, bannerContainer);
        }
    }
    
    /**
     * Each tab fragment is created lazily once (or taken back from the restored ones) and then
     * reused, so hiding and showing it keeps its state.
     */
    private HomeFragment getHomeFragment() {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        return homeFragment;
    }
    
    private CategoriesFragment getCategoriesFragment() {
        if (categoriesFragment == null) {
            categoriesFragment = new CategoriesFragment();
        }
        return categoriesFragment;
    }
    
    private MatchesFragment getMatchesFragment() {
        if (matchesFragment == null) {
            matchesFragment = new MatchesFragment();
        }
        return matchesFragment;
    }
    
    /**
     * Tabs are hidden and shown, never replaced, so each keeps its view and state. A new one is
     * added with its tag so onCreate can find it again after recreation.
     */
    private void loadFragment(Fragment fragment, String tag) {
        if (currentFragment == fragment) {
            return;
        }
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_container, fragment, tag);
        }
        
        transaction.commit();
        
        // Set right after commit, which runs later, so a quick second tap on the same tab already
        // returns early.
        currentFragment = fragment;
    }
    
    private void handleLogout() {
        // The message is a hard-coded string chosen by whether the language code is "ar"; the
        // negative button has no listener and just closes the dialog.
        String message = LocaleHelper.getLanguage(this).equals("ar") ?
            "هل أنت متأكد من تسجيل الخروج؟" :
            "Are you sure you want to logout?";
        
        new AlertDialog.Builder(this)
            .setTitle(R.string.logout)
            .setMessage(message)
            .setPositiveButton(R.string.yes, new MainDialogClickListener(this, 0))
            .setNegativeButton(R.string.no, null)
            .show();
    }
    
    /**
     * The unused dialog and which parameters match a dialog click callback. The saved login is
     * cleared before LoginActivity starts.
     */
    public static void logoutConfirmed(MainActivity activity, DialogInterface dialog, int which) {
        LoginActivity.clearLoginData(activity);
        
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so back from the login screen cannot return
        // to this activity.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(loginIntent);
        activity.finish();
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns from any other tab to home, and only on
        // home asks whether to leave the app.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.close();
        } else if (currentFragment != homeFragment) {
            loadFragment(getHomeFragment(), "home");
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
        } else {
            showExitConfirmationDialog();
        }
    }
    
    private void showExitConfirmationDialog() {
        boolean isArabic = LocaleHelper.getLanguage(this).equals("ar");
        String title = isArabic ? "الخروج من التطبيق" : "Exit App";
        String message = isArabic ? "هل أنت متأكد أنك تريد الخروج من التطبيق؟" : "Are you sure you want to exit the app?";
        String yesButton = isArabic ? "نعم" : "Yes";
        String noButton = isArabic ? "لا" : "No";
        
        new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(yesButton, new MainDialogClickListener(this, 1))
            .setNegativeButton(noButton, new DialogClickDispatcher(0))
            .create()
            .show();
    }
    
    /**
     * Ends this activity when the exit dialog's positive button is chosen; dialog and which are
     * not used.
     */
    public static void exitConfirmed(MainActivity activity, DialogInterface dialog, int which) {
        activity.finish();
    }
    
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
    /**
     * The ads manager gets each lifecycle event after the matching super call.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdsManager adsManager = AdsManager.getInstance(this);
        adsManager.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        AdsManager adsManager = AdsManager.getInstance(this);
        adsManager.onPause(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdsManager adsManager = AdsManager.getInstance(this);
        adsManager.onDestroy(this);
    }
}
