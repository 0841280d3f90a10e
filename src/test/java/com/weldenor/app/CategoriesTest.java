/*
 * Exercises the categories tab of the main screen and the channel list of a single category. The
 * tests cover loading from the backend, typed search over names, toasts on empty results, taps
 * that start the next screen with the right extras, and a search query that survives recreation.
 * Because the lists fill asynchronously, tests wait on adapter counts with TestSupport.runUntil
 * instead of fixed delays, then read the shown titles through TestSupport.shown. Started intents
 * are drained before taps, so each nextStarted read belongs to the tap just made.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The categories tab and the channels of a category. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void categoriesTabSearchesAndOpensTheChannelsOfACategory() {
        TestSupport.prepare("en", "activation");
        MainActivity main = TestSupport.start(new Intent(TestSupport.context(), MainActivity.class));
        // Switches tabs through the bottom navigation item; the 200 ms run lets the fragment
        // transaction finish so that findFragmentByTag can find the tab.
        main.findViewById(R.id.bottom_navigation).findViewById(R.id.nav_categories).performClick();
        TestSupport.run(200);
        View tab = main.getSupportFragmentManager().findFragmentByTag("categories").getView();
        RecyclerView grid = tab.findViewById(R.id.categories_recycler);
        // Waits until all 4 categories have arrived before comparing their titles.
        assertTrue(TestSupport.runUntil(() -> grid.getAdapter().getItemCount() == 4));
        assertEquals(Arrays.asList("Sports", "News", "Movies", "Kids"), TestSupport.shown(grid));

        // Search filters the grid on either name; a miss says so; closing it restores the grid.
        tab.findViewById(R.id.search_icon).performClick();
        EditText box = tab.findViewById(R.id.search_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        // A leading space and upper case still match News, so the query is normalised before it is
        // compared.
        box.setText(" NEW");
        assertEquals(Arrays.asList("News"), TestSupport.shown(grid));
        // A query in Arabic script selects Movies through its second name.
        box.setText("أفلام");
        assertEquals(Arrays.asList("Movies"), TestSupport.shown(grid));
        box.setText("golf");
        // A miss leaves the adapter with 0 items instead of keeping the previous list.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        // Tapping the icon a second time closes search.
        tab.findViewById(R.id.search_icon).performClick();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(Arrays.asList("Sports", "News", "Movies", "Kids"), TestSupport.shown(grid));

        // Calls nextStarted until it returns null, so later reads see only intents started by the
        // taps below.
        while (TestSupport.nextStarted() != null) { }
        // Position 1 is News, which carries category_id 2; position 0 is Sports, which carries 1.
        TestSupport.tap(grid, 1);
        Intent open = TestSupport.nextStarted();
        assertEquals(ChannelsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("category_id", 0));
        TestSupport.tap(grid, 0);
        assertEquals(1, TestSupport.nextStarted().getIntExtra("category_id", 0));

        // That intent's screen lists the category's channels.
        ChannelsActivity channels = TestSupport.start(open);
        RecyclerView list = channels.findViewById(R.id.channels_recycler);
        assertTrue(TestSupport.runUntil(() -> list.getAdapter().getItemCount() > 0));
        assertEquals(Arrays.asList("News 24", "World News"), TestSupport.shown(list));
    }

    /** A query restored after a rotation stays in sight and filters the categories once they arrive. */
    @Test
    public void restoredQueryFiltersTheArrivingList() {
        TestSupport.prepare("en", "activation");
        // An ActivityController is used so that recreate can simulate a configuration change with
        // the saved instance state.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.bottom_navigation).findViewById(R.id.nav_categories).performClick();
        TestSupport.run(200);
        View before = c.get().getSupportFragmentManager().findFragmentByTag("categories").getView();
        before.findViewById(R.id.search_icon).performClick();
        ((EditText) before.findViewById(R.id.search_box)).setText("new");
        // recreate rebuilds the activity and its fragments, so the tab's view has to be looked up
        // again.
        View tab = c.recreate().get().getSupportFragmentManager().findFragmentByTag("categories").getView();
        // No toast has been shown, so the restored query is not reported as a miss while the list
        // is still empty.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.search_box).getVisibility());
        // A hidden progress bar marks the end of the load; only then is the filtered result
        // compared.
        assertTrue(TestSupport.runUntil(() -> tab.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        assertEquals(Arrays.asList("News"), TestSupport.shown(tab.findViewById(R.id.categories_recycler)));
    }

    @Test
    public void channelsGridSearchesPlaysAndGoesBack() {
        TestSupport.prepare("en", "activation");
        // Both extras are given, as a category tap would give them; category_id 1 selects the
        // three sports channels.
        ChannelsActivity a = TestSupport.start(new Intent(TestSupport.context(), ChannelsActivity.class)
                .putExtra("category_id", 1).putExtra("category_name", "Sports"));
        RecyclerView grid = a.findViewById(R.id.channels_recycler);
        assertTrue(TestSupport.runUntil(() -> grid.getAdapter().getItemCount() > 0));
        assertEquals(Arrays.asList("Sports One", "Sports Two", "Sports Three"), TestSupport.shown(grid));

        a.findViewById(R.id.search_icon).performClick();
        EditText box = a.findViewById(R.id.search_box);
        box.setText("three");
        assertEquals(Arrays.asList("Sports Three"), TestSupport.shown(grid));
        TestSupport.tap(grid, 0);
        Intent play = TestSupport.nextStarted();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The stream URL is built on the server's base address, and the intent also carries the
        // channel id and the category it came from.
        assertEquals(TestSupport.server() + "/hls/sports-three.m3u8", play.getStringExtra("stream_url"));
        assertEquals(3, play.getIntExtra("channel_id", 0));
        assertEquals(1, play.getIntExtra("category_id", 0));
        // After a miss and closing search, all 3 items are back and positions refer to the full
        // list again: tap 1 plays sports-two.
        box.setText("news");
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.search_icon).performClick();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        TestSupport.tap(grid, 1);
        assertEquals(TestSupport.server() + "/hls/sports-two.m3u8", TestSupport.nextStarted().getStringExtra("stream_url"));

        a.findViewById(R.id.back_button).performClick();
        // The back button finishes the screen.
        assertTrue(a.isFinishing());

        // A category without channels says so.
        TestSupport.start(new Intent(TestSupport.context(), ChannelsActivity.class).putExtra("category_id", 4));
        // Category 4 has no channels; the toast is awaited because it appears only once the load
        // has answered.
        assertTrue(TestSupport.runUntil(() -> "لا توجد قنوات متاحة".equals(ShadowToast.getTextOfLatestToast())));
    }
}
