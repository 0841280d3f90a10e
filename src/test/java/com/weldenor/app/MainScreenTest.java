/*
 * Drives the navigation on two kinds of screen. MainActivity holds tab fragments switched by the
 * bottom bar and drawer, shows a banner once ads are ready, and handles Back in stages. The
 * section activities (home, categories, matches) instead start one another and finish themselves,
 * while sharing the same bar, drawer and banner. Each helper taps a bar item or fires a drawer
 * action, then calls TestSupport.run(200) before the next assertion.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.fragments.CategoriesFragment;
import com.weldenor.app.fragments.HomeFragment;
import com.weldenor.app.fragments.MatchesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's bottom bar, drawer, banner and Back; the section screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The ads config is loaded and the networks started, as SplashActivity does before. */
    private static void adsReady() {
        // shouldShowOnStart is used only as a sign that the config has arrived; its value is not
        // asserted. The extra run gives the network start time to complete before a banner is
        // needed.
        AdsManager ads = AdsManager.getInstance(TestSupport.context());
        ads.initialize();
        TestSupport.runUntil(ads::shouldShowOnStart);
        TestSupport.run(200);
    }

    private static <T extends Activity> T open(Class<T> type) {
        return TestSupport.start(new Intent(TestSupport.context(), type));
    }

    private static void tapBar(Activity a, int id) {
        // The lookup is scoped to the bar, so the item found is the bar's own view even where a
        // drawer item shares its id.
        a.findViewById(R.id.bottom_navigation).findViewById(id).performClick();
        TestSupport.run(200);
    }

    private static void drawer(Activity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        TestSupport.run(200);
    }

    /** Draws a frame first: the drawer slides by its scroller, which runs as frames are drawn. */
    private static boolean drawerOpen(Activity a) {
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    private static int selected(Activity a) {
        return ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getSelectedItemId();
    }

    private static Fragment shown(AppCompatActivity a) {
        // Hidden tabs stay added to the manager, so the first visible fragment is taken. The
        // method returns null if none is visible.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    private static void assertBanner(Activity a) {
        ViewGroup banner = a.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Exactly one child: a single banner view, not one per load.
        assertEquals(1, banner.getChildCount());
    }

    private static void openDrawerFromBar(Activity a, int keptItem) {
        // The bar's menu item opens the drawer without becoming selected, so the earlier tab stays
        // checked.
        tapBar(a, R.id.nav_menu);
        assertTrue(TestSupport.runUntil(() -> drawerOpen(a)));
        assertEquals(keptItem, selected(a));
    }

    private static String nextStartedClass() {
        return TestSupport.nextStarted().getComponent().getClassName();
    }

    @Test
    public void mainScreenBarDrawerBannerAndBack() {
        TestSupport.prepare("en", "activation");
        adsReady();
        MainActivity a = open(MainActivity.class);
        // The update check's dialog comes first; the user puts it off.
        assertTrue(TestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().cancel();
        assertBanner(a);
        assertTrue(shown(a) instanceof HomeFragment);

        tapBar(a, R.id.nav_categories);
        assertTrue(shown(a) instanceof CategoriesFragment);
        tapBar(a, R.id.nav_matches);
        assertTrue(shown(a) instanceof MatchesFragment);
        openDrawerFromBar(a, R.id.nav_matches);

        // Settings and About start their own activities; the drawer then closes. The categories
        // entry instead switches the tab and moves the bar's selection with it.
        drawer(a, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedClass());
        assertTrue(TestSupport.runUntil(() -> !drawerOpen(a)));
        openDrawerFromBar(a, R.id.nav_matches);
        drawer(a, R.id.nav_about);
        assertEquals(AboutActivity.class.getName(), nextStartedClass());
        openDrawerFromBar(a, R.id.nav_matches);
        drawer(a, R.id.nav_categories);
        assertTrue(shown(a) instanceof CategoriesFragment);
        assertEquals(R.id.nav_categories, selected(a));

        // Back: closes the drawer, then returns to home, then asks to exit.
        openDrawerFromBar(a, R.id.nav_categories);
        a.onBackPressed();
        assertTrue(TestSupport.runUntil(() -> !drawerOpen(a)));
        assertTrue(shown(a) instanceof CategoriesFragment);
        a.onBackPressed();
        TestSupport.run(200);
        assertTrue(shown(a) instanceof HomeFragment);
        assertEquals(R.id.nav_home, selected(a));
        a.onBackPressed();
        // Each Back does one step only. With home already shown, this Back builds the exit dialog.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Declining dismisses the dialog and keeps the activity. A new Back builds a fresh dialog,
        // whose positive button finishes the activity.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.run(100);
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        assertTrue(a.isFinishing());
    }

    /** After a rotation the restored tabs are the ones hidden and shown, and Back returns home. */
    @Test
    public void recreatedMainScreenKeepsOneTabShown() {
        TestSupport.prepare("en", "activation");
        // setup() drives the activity to resumed. recreate() saves state and rebuilds the activity
        // as a rotation does, so the restored tab fragments must be reused rather than added
        // again.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        tapBar(c.get(), R.id.nav_categories);
        MainActivity a = c.recreate().get();
        TestSupport.run(200);
        tapBar(a, R.id.nav_matches);
        assertTrue(shown(a) instanceof MatchesFragment);
        a.onBackPressed();
        TestSupport.run(200);
        assertTrue(shown(a) instanceof HomeFragment);
        // Three fragments means home, categories and matches appear once each; none was duplicated
        // by restoring and re-adding.
        assertEquals(3, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void sectionScreensShareBarDrawerAndBanner() {
        TestSupport.prepare("en", "activation");
        adsReady();
        HomeActivity home = open(HomeActivity.class);
        RecyclerView channels = home.findViewById(R.id.recentChannelsRecycler);
        RecyclerView categories = home.findViewById(R.id.categoriesRecycler);
        // The wait requires both lists: 7 recent channels and 4 categories.
        assertTrue(TestSupport.runUntil(() -> channels.getAdapter().getItemCount() == 7
                && categories.getAdapter().getItemCount() == 4));
        assertEquals(R.id.nav_home, selected(home));
        assertBanner(home);

        // The bottom bar moves to the categories screen, which replaces this one.
        tapBar(home, R.id.nav_categories);
        Intent next = TestSupport.nextStarted();
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal CLEAR_TOP with SINGLE_TOP and nothing else, and the home screen
        // finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(home.isFinishing());
        // The recorded intent is started explicitly to go on to the next screen.
        CategoriesActivity cats = TestSupport.start(next);
        RecyclerView grid = cats.findViewById(R.id.categories_recycler);
        assertTrue(TestSupport.runUntil(() -> grid.getAdapter().getItemCount() == 4));
        assertEquals(R.id.nav_categories, selected(cats));
        assertBanner(cats);
        // Tapping the current screen's item stays here; the menu item opens the drawer, Back closes it.
        tapBar(cats, R.id.nav_categories);
        // Re-tapping the current screen's item starts nothing.
        assertEquals(null, TestSupport.nextStarted());
        openDrawerFromBar(cats, R.id.nav_categories);
        // With the drawer open, Back only closes it; the activity keeps running.
        cats.onBackPressed();
        assertTrue(TestSupport.runUntil(() -> !drawerOpen(cats)));
        assertFalse(cats.isFinishing());

        // The drawer moves to the matches screen.
        drawer(cats, R.id.nav_matches);
        // The drawer entry finishes the categories screen just as the bar does, and the recorded
        // intent opens matches.
        assertTrue(cats.isFinishing());
        MatchesActivity matches = TestSupport.start(TestSupport.nextStarted());
        RecyclerView list = matches.findViewById(R.id.matches_recycler_view);
        assertTrue(TestSupport.runUntil(() -> list.getAdapter().getItemCount() > 0));
        assertEquals(R.id.nav_matches, selected(matches));
        assertBanner(matches);
        // Settings from the drawer starts SettingsActivity, and the bar's home item then starts
        // HomeActivity.
        drawer(matches, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedClass());
        tapBar(matches, R.id.nav_home);
        assertEquals(HomeActivity.class.getName(), nextStartedClass());
    }
}
