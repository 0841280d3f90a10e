/*
 * Checks the live-channel screen reached after an advanced login. Categories load as chips, the
 * grid shows the selected category's channels, search filters within that category, and a tap
 * hands a built stream URL to the player. The second test covers failure: a stored wrong password
 * leaves both lists empty, and an activation login closes the screen at once. Each case stores its
 * login through TestSupport.prepare, and the screen's requests depend on those stored credentials.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Live channels of the advanced login's IPTV server. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {

    /**
     * No extras are passed, so the screen works only from the stored login.
     */
    private static LiveChannelsActivity open() {
        Context c = TestSupport.context();
        return TestSupport.start(new Intent(c, LiveChannelsActivity.class));
    }

    @Test
    public void chipsGridSearchAndPlay() {
        TestSupport.prepare("en", "advanced");
        LiveChannelsActivity a = open();
        RecyclerView grid = a.findViewById(R.id.channels_recycler);
        RecyclerView chips = a.findViewById(R.id.categories_recycler);
        // Both lists load asynchronously, so nothing is read until the grid has content.
        assertTrue(TestSupport.runUntil(() -> grid.getAdapter().getItemCount() > 0));
        // The first category (Sports) is preselected.
        assertEquals(Arrays.asList("Sports", "News", "Kids"), TestSupport.shown(chips));
        assertEquals(Arrays.asList("IPTV Sports 1", "IPTV Sports 2"), TestSupport.shown(grid));

        // Tapping the second chip (index 1, News) replaces the grid with that category's two
        // channels.
        TestSupport.tap(chips, 1);
        assertEquals(Arrays.asList("IPTV News", "IPTV Business"), TestSupport.shown(grid));

        // Search stays inside the chosen category; no match says so; closing it restores the list.
        a.findViewById(R.id.search_icon).performClick();
        EditText box = a.findViewById(R.id.search_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Matching ignores case: "BUSI" still finds "IPTV Business".
        box.setText("BUSI");
        assertEquals(Arrays.asList("IPTV Business"), TestSupport.shown(grid));
        // "sports" matches channels of the Sports category but none in News, so the grid empties
        // and the toast appears. This shows the search never reaches outside the chosen category.
        box.setText("sports");
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        // A second tap on the icon hides the box and brings back the full News list, not the
        // filtered one.
        a.findViewById(R.id.search_icon).performClick();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(Arrays.asList("IPTV News", "IPTV Business"), TestSupport.shown(grid));

        // A tap plays the /live/ stream; "live" streams get .ts, others keep their extension.
        String base = TestSupport.server() + "/live/demo/demo123/";
        // The URL is the server base, then /live/, the stored username and password ("demo",
        // "demo123"), then stream id and extension. News gives 103.m3u8, sent as type "hls", and
        // Business gives 104.ts.
        TestSupport.tap(grid, 0);
        Intent play = TestSupport.nextStarted();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + "103.m3u8", play.getStringExtra("stream_url"));
        assertEquals("IPTV News", play.getStringExtra("channel_name"));
        assertEquals("hls", play.getStringExtra("stream_type"));
        TestSupport.tap(grid, 1);
        assertEquals(base + "104.ts", TestSupport.nextStarted().getStringExtra("stream_url"));

        // Back only finishes this screen; the check is on isFinishing, not on a started activity.
        a.findViewById(R.id.back_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordAndNonAdvancedLogin() {
        TestSupport.prepare("en", "advanced");
        // commit() writes synchronously, so the activity opened next already reads the wrong
        // password.
        TestSupport.context().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit()
                .putString("password", "wrong").commit();
        LiveChannelsActivity a = open();
        assertTrue(TestSupport.runUntil(() -> "Failed to load channels".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.channels_recycler)).getAdapter().getItemCount());
        // The chips adapter is still null, so the failure comes before any category is bound. The
        // channels grid does have an adapter, and it is empty.
        assertNull(((RecyclerView) a.findViewById(R.id.categories_recycler)).getAdapter());

        // With an activation login the screen finishes during creation and shows a toast, so
        // open() already returns a finishing activity.
        TestSupport.prepare("en", "activation");
        assertTrue(open().isFinishing());
        assertEquals("This feature is only available for advanced users", ShadowToast.getTextOfLatestToast());
    }
}
