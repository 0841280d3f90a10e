/*
 * Robolectric tests of SeriesActivity and SeriesDetailsActivity under the advanced login, whose
 * preferences point at the stub server as user demo with password demo123. open() waits for the
 * series grid to fill. tap lays a list out, clicks a row and returns the intent that click
 * started, so one call both acts and captures the navigation. Details screens are started from the
 * captured intents. Stream URLs are checked against server() plus /series/demo/demo123/, followed
 * by the episode id and its extension.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.models.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Series of the advanced login's IPTV server and a series' seasons and episodes. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    /**
     * Returns null when the click started nothing, as for category and season chips, where the
     * result is ignored.
     */
    private static Intent tap(RecyclerView rv, int position) {
        TestSupport.tap(rv, position);
        return TestSupport.nextStarted();
    }

    private static SeriesActivity open() {
        SeriesActivity a = TestSupport.start(new Intent(TestSupport.context(), SeriesActivity.class));
        RecyclerView grid = a.findViewById(R.id.series_recycler);
        // The series load asynchronously; the grid counts as ready once it has any item, and
        // runUntil fails after 10 s.
        assertTrue(TestSupport.runUntil(() -> grid.getAdapter().getItemCount() > 0));
        return a;
    }

    @Test
    public void chipsGridSearchAndOpenDetails() {
        TestSupport.prepare("en", "advanced");
        SeriesActivity a = open();
        RecyclerView grid = a.findViewById(R.id.series_recycler);
        RecyclerView chips = a.findViewById(R.id.categories_recycler);
        assertEquals(Arrays.asList("Drama Series", "Comedy Series", "Documentary"), TestSupport.shown(chips));
        // Grid rows yield two texts each, a title and a rating.
        assertEquals(Arrays.asList("The Old Quarter", "⭐ 8.3", "Harbor Lights", "⭐ 7.1"), TestSupport.shown(grid));
        // Chip 2 narrows the grid to one series; chip 0 brings back the first category before the
        // search.
        tap(chips, 2);
        assertEquals(Arrays.asList("Rivers of the World"), TestSupport.shown(grid));
        tap(chips, 0);

        a.findViewById(R.id.search_icon).performClick();
        EditText box = a.findViewById(R.id.search_box);
        // The lower-case query still finds Harbor Lights, so matching ignores case.
        box.setText("harbor");
        assertEquals(Arrays.asList("Harbor Lights", "⭐ 7.1"), TestSupport.shown(grid));
        Intent details = tap(grid, 0);
        assertEquals(SeriesDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the whole Series object as a Serializable extra; 402 is its
        // series id.
        assertEquals("402", ((Series) details.getSerializableExtra("series")).getSeriesId());
        // A query that matches nothing empties the grid and raises the "No results found" toast.
        box.setText("office");
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.back_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void seasonsAndEpisodesPlay() {
        TestSupport.prepare("en", "advanced");
        RecyclerView grid = open().findViewById(R.id.series_recycler);
        String base = TestSupport.server() + "/series/demo/demo123/";

        // The intent captured from the grid tap is started here as a real details activity.
        SeriesDetailsActivity d = TestSupport.start(tap(grid, 0));
        assertEquals("The Old Quarter", ((TextView) d.findViewById(R.id.title_text)).getText().toString());
        RecyclerView episodes = d.findViewById(R.id.episodes_recycler);
        RecyclerView seasons = d.findViewById(R.id.seasons_recycler);
        assertTrue(TestSupport.runUntil(() -> episodes.getAdapter().getItemCount() == 3));
        assertEquals(View.VISIBLE, seasons.getVisibility());
        assertEquals(Arrays.asList("Season 1", "Season 2"), TestSupport.shown(seasons));
        // Each episode row shows five texts, so rows 0–4 belong to episode 1, rows 5–9 to episode
        // 2 and items 10–14 to episode 3.
        assertEquals(Arrays.asList("Episode 3", "Season 1", "The Old Quarter S01E03", "00:47:30", "⭐ 8.5"),
                TestSupport.shown(episodes).subList(10, 15));

        Intent play = tap(episodes, 2);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The stream URL is the base plus the episode id and its container extension (mkv here),
        // with stream_type episode.
        assertEquals(base + "4013.mkv", play.getStringExtra("stream_url"));
        assertEquals("The Old Quarter S01E03", play.getStringExtra("channel_name"));
        assertEquals("episode", play.getStringExtra("stream_type"));

        // Season chip 1 swaps the list to season 2's two episodes, whose first entry is 4021.mp4.
        tap(seasons, 1);
        assertEquals(2, episodes.getAdapter().getItemCount());
        assertEquals(base + "4021.mp4", tap(episodes, 0).getStringExtra("stream_url"));

        // A series with one season lists its episodes without season chips.
        SeriesDetailsActivity single = TestSupport.start(tap(grid, 1));
        RecyclerView singleEpisodes = single.findViewById(R.id.episodes_recycler);
        assertTrue(TestSupport.runUntil(() -> singleEpisodes.getAdapter().getItemCount() == 2));
        // assertNotEquals accepts either GONE or INVISIBLE for the hidden season chips.
        assertNotEquals(View.VISIBLE, single.findViewById(R.id.seasons_recycler).getVisibility());
        assertEquals(base + "4112.mp4", tap(singleEpisodes, 1).getStringExtra("stream_url"));
    }

    @Test
    public void seasonChipListsTheSeasonItShows() {
        TestSupport.prepare("en", "advanced");
        SeriesActivity a = open();
        // The Documentary series has seasons 1 and 3, so the chips show real season numbers, not
        // positions.
        tap(a.findViewById(R.id.categories_recycler), 2);
        SeriesDetailsActivity d = TestSupport.start(tap(a.findViewById(R.id.series_recycler), 0));
        RecyclerView episodes = d.findViewById(R.id.episodes_recycler);
        RecyclerView seasons = d.findViewById(R.id.seasons_recycler);
        assertTrue(TestSupport.runUntil(() -> episodes.getAdapter().getItemCount() == 1));
        assertEquals(Arrays.asList("Season 1", "Season 3"), TestSupport.shown(seasons));
        // The second chip loads season 3, whose single episode is 4312.
        tap(seasons, 1);
        assertEquals(TestSupport.server() + "/series/demo/demo123/4312.mp4", tap(episodes, 0).getStringExtra("stream_url"));

        // A series whose only season is 2 lists it on open, without chips.
        tap(a.findViewById(R.id.categories_recycler), 1);
        SeriesDetailsActivity only2 = TestSupport.start(tap(a.findViewById(R.id.series_recycler), 0));
        RecyclerView only2Episodes = only2.findViewById(R.id.episodes_recycler);
        assertTrue(TestSupport.runUntil(() -> only2Episodes.getAdapter().getItemCount() == 1));
        assertNotEquals(View.VISIBLE, only2.findViewById(R.id.seasons_recycler).getVisibility());
        assertEquals(TestSupport.server() + "/series/demo/demo123/4211.mp4", tap(only2Episodes, 0).getStringExtra("stream_url"));
    }

    @Test
    public void failuresShowTheirMessages() {
        TestSupport.prepare("en", "advanced");
        // The details intent is captured while the login still works, so it can be started after
        // the server address is broken.
        Intent details = tap(open().findViewById(R.id.series_recycler), 0);
        SharedPreferences prefs = TestSupport.context().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        // A mistyped password: the server answers no list.
        prefs.edit().putString("password", "wrong").commit();
        SeriesActivity a = TestSupport.start(new Intent(TestSupport.context(), SeriesActivity.class));
        assertTrue(TestSupport.runUntil(() -> "Failed to load series".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.series_recycler)).getAdapter().getItemCount());

        // The server gone by the time the details open.
        prefs.edit().putString("server_url", "http://127.0.0.1:1").commit();
        SeriesDetailsActivity d = TestSupport.start(details);
        assertTrue(TestSupport.runUntil(() -> "Failed to load episodes".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, d.findViewById(R.id.progressBar).getVisibility());
    }
}
