/*
 * Checks the matches tab inside MainActivity. Four filter tabs over six matches each keep a known
 * set of team names. A tap on a match without a stream only shows a toast, and another tap opens
 * the player, whose server list holds that match's servers. A second test detaches and reattaches
 * the tab's fragment to show that its rebuilt view loads the list again. Activities are destroyed
 * after each test through TestSupport.destroyAll.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The matches tab of MainActivity, its filter tabs, and a tap on a match. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    /**
     * Each test starts MainActivity, and one also starts the player; destroying them ends their
     * lifecycles before the next test begins.
     */
    @After
    public void destroyActivities() {
        TestSupport.destroyAll();
    }

    /** Selects the tab and waits for its list; answers the first team names of the rows. */
    private static String teams(TabLayout tabs, RecyclerView rv, int tab, int count) {
        // The count wait and the short run let the list settle. Measuring and laying out at a
        // fixed tall size gives every row in the count a view holder. Without that,
        // findViewHolderForAdapterPosition can return null and the loop would throw.
        tabs.getTabAt(tab).select();
        assertTrue(TestSupport.runUntil(() -> rv.getAdapter().getItemCount() == count));
        TestSupport.run(100);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            TextView team1 = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.team1_name);
            // Joins names with commas and no leading comma, e.g. "Falcons,Eagles".
            out.append(i == 0 ? "" : ",").append(team1.getText());
        }
        return out.toString();
    }

    @Test
    public void tabsFilterMatchesAndTapOpensThePlayerWithServers() {
        TestSupport.prepare("en", "activation");
        MainActivity main = TestSupport.start(new Intent(TestSupport.context(), MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_matches);
        TestSupport.run(200);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        RecyclerView rv = main.findViewById(R.id.matches_recycler_view);
        assertEquals(4, tabs.getTabCount());
        assertTrue(TestSupport.runUntil(() -> rv.getAdapter().getItemCount() == 6));

        // The filters overlap: tab 2 holds tab 1's two matches plus Tigers, while tab 3 holds two
        // others.
        assertEquals("Falcons,Eagles", teams(tabs, rv, 1, 2));
        assertEquals("Falcons,Eagles,Tigers", teams(tabs, rv, 2, 3));
        assertEquals("Lions,Sharks", teams(tabs, rv, 3, 2));

        // A match without a stream only says so.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(main.getString(R.string.no_stream_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, TestSupport.nextStarted());

        // Back on tab 0 with all six rows. Row 1 there carries match id 1 and an HLS URL, and its
        // channel_name joins the two team names with " vs ".
        teams(tabs, rv, 0, 6);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = TestSupport.nextStarted();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("match_id", 0));
        assertEquals("الصقور vs الأسود", play.getStringExtra("channel_name"));
        assertTrue(play.getStringExtra("stream_url").endsWith("/hls/match-1.m3u8"));

        // The player opened for the match lists the match's servers.
        PlayerActivity player = TestSupport.start(play);
        // The servers button is checked only once the player exists.
        assertTrue(TestSupport.runUntil(() -> PlayerActivity.getPlayer(player) != null));
        View servers = player.findViewById(R.id.btn_servers_list);
        assertEquals(View.VISIBLE, servers.getVisibility());
        servers.performClick();
        // The server list is a dialog reusing the channels_recycler id. Its adapter is set only
        // after the servers load, hence the wait before counting.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.channels_recycler);
        assertTrue(TestSupport.runUntil(() -> list.getAdapter() != null));
        TestSupport.run(100);
        // Match 1 has three servers, and the first row's first text is "Server 1".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Server 1", TestSupport.texts(list.findViewHolderForAdapterPosition(0).itemView).get(0));
    }

    /** The tab's view is destroyed and built again (as from the back stack): it loads its matches again. */
    @Test
    public void rebuiltViewLoadsMatchesAgain() {
        TestSupport.prepare("en", "activation");
        MainActivity main = TestSupport.start(new Intent(TestSupport.context(), MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_matches);
        TestSupport.run(200);
        FragmentManager fm = main.getSupportFragmentManager();
        // "matches" is the tag the tab fragment is found by. commitNow runs each transaction at
        // once: detach destroys the view and attach builds a new one. The new list must then fill
        // by loading again rather than keep the old adapter.
        Fragment matches = fm.findFragmentByTag("matches");
        fm.beginTransaction().detach(matches).commitNow();
        fm.beginTransaction().attach(matches).commitNow();
        RecyclerView rv = matches.getView().findViewById(R.id.matches_recycler_view);
        assertTrue(TestSupport.runUntil(() -> rv.getAdapter().getItemCount() == 6));
    }
}
