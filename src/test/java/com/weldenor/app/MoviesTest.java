/*
 * Covers the movies screen after an advanced login and the details screen opened from it. The grid
 * shows the chosen category's movies with an optional rating label, search filters within that
 * category, and a tap passes a Movie to MovieDetailsActivity. That screen fills plot, genre and
 * duration from a further vod-info request, toggles the plot's length, and plays a /movie/ URL.
 * Further cases cover a password with reserved characters, a details screen destroyed before its
 * data arrives, and a wrong password.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.models.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Movies of the advanced login's IPTV server and a movie's details. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /**
     * Returns the intent the tap started, or whatever nextStarted gives when nothing started.
     */
    private static Intent tap(RecyclerView rv, int position) {
        TestSupport.tap(rv, position);
        return TestSupport.nextStarted();
    }

    /** The movies screen with its first list (the first category's movies) on show. */
    private static MoviesActivity open() {
        // Waiting for the first category's movies also means the chips are already bound when this
        // returns.
        MoviesActivity a = TestSupport.start(new Intent(TestSupport.context(), MoviesActivity.class));
        RecyclerView grid = a.findViewById(R.id.movies_recycler);
        assertTrue(TestSupport.runUntil(() -> grid.getAdapter().getItemCount() > 0));
        return a;
    }

    @Test
    public void chipsGridSearchAndOpenDetails() {
        TestSupport.prepare("en", "advanced");
        MoviesActivity a = open();
        RecyclerView grid = a.findViewById(R.id.movies_recycler);
        RecyclerView chips = a.findViewById(R.id.categories_recycler);
        assertEquals(Arrays.asList("Action", "Comedy", "Drama"), TestSupport.shown(chips));
        // shown lists each row's texts in order, so every title is followed by its rating label.
        assertEquals(Arrays.asList("Desert Chase", "⭐ 7.4", "Night Harbor", "⭐ 6.8"), TestSupport.shown(grid));

        // A movie without a rating shows no rating label.
        tap(chips, 1);
        assertEquals(Arrays.asList("The Wrong Wedding", "⭐ 5.9", "Uncle on Holiday"), TestSupport.shown(grid));

        a.findViewById(R.id.search_icon).performClick();
        EditText box = a.findViewById(R.id.search_box);
        // Lowercase "uncle" finds "Uncle on Holiday", so matching ignores case.
        box.setText("uncle");
        assertEquals(Arrays.asList("Uncle on Holiday"), TestSupport.shown(grid));
        Intent details = tap(grid, 0);
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The Movie travels as a Serializable extra, carrying stream id 304 for the details
        // screen.
        assertEquals("304", ((Movie) details.getSerializableExtra("movie")).getStreamId());

        // "desert" names an Action movie, not one in Comedy, so the grid empties and the toast
        // appears.
        box.setText("desert");
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        // Closing search restores Comedy's two movies.
        a.findViewById(R.id.search_icon).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        a.findViewById(R.id.back_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailsFromVodInfoPlotAndPlay() {
        TestSupport.prepare("en", "advanced");
        RecyclerView grid = open().findViewById(R.id.movies_recycler);
        // Movie URLs are the server base, /movie/, the stored username and password, then the
        // stream id with the movie's own extension, such as 301.mp4 and 302.mkv.
        String base = TestSupport.server() + "/movie/demo/demo123/";
        String[][] expected = {
                {"Desert Chase", "A courier races across the desert with a stolen map.", "Action, Adventure",
                        "2021-05-14", "01:42:10", "⭐ 7.4", base + "301.mp4"},
                {"Night Harbor", "A harbor guard uncovers a smuggling ring.", "Action, Crime",
                        "2019-11-02", "01:55:00", "⭐ 6.8", base + "302.mkv"}};
        for (int i = 0; i < expected.length; i++) {
            String[] e = expected[i];
            // Each pass taps row i of the same Action grid and starts a fresh details screen from
            // that intent.
            MovieDetailsActivity d = TestSupport.start(tap(grid, i));
            TextView plot = d.findViewById(R.id.plot_text);
            // Plot, genre and duration come only from get_vod_info.
            assertTrue(TestSupport.runUntil(() -> e[1].contentEquals(plot.getText())));
            assertEquals(e[0], ((TextView) d.findViewById(R.id.title_text)).getText().toString());
            assertEquals(e[2], ((TextView) d.findViewById(R.id.genre_text)).getText().toString());
            assertEquals(e[3], ((TextView) d.findViewById(R.id.year_text)).getText().toString());
            assertEquals(e[4], ((TextView) d.findViewById(R.id.duration_text)).getText().toString());
            assertEquals(e[5], ((TextView) d.findViewById(R.id.rating_text)).getText().toString());
            assertEquals(View.VISIBLE, d.findViewById(R.id.plot_container).getVisibility());
            assertNotNull(((ImageView) d.findViewById(R.id.poster_image)).getDrawable());
            assertNotNull(((ImageView) d.findViewById(R.id.backdrop_image)).getDrawable());

            // The first click lifts the line limit to Integer.MAX_VALUE and hides the gradient.
            // The second click restores 3 lines and shows the gradient again.
            View expand = d.findViewById(R.id.expand_plot_button);
            expand.performClick();
            assertEquals(Integer.MAX_VALUE, plot.getMaxLines());
            assertEquals(View.GONE, d.findViewById(R.id.plot_gradient).getVisibility());
            expand.performClick();
            assertEquals(3, plot.getMaxLines());
            assertEquals(View.VISIBLE, d.findViewById(R.id.plot_gradient).getVisibility());

            // Play sends the title as channel_name and the type "movie".
            d.findViewById(R.id.play_button).performClick();
            Intent play = TestSupport.nextStarted();
            assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(e[6], play.getStringExtra("stream_url"));
            assertEquals(e[0], play.getStringExtra("channel_name"));
            assertEquals("movie", play.getStringExtra("stream_type"));
        }
    }

    @Test
    public void passwordWithReservedCharactersLoadsCategoriesAndMovies() {
        TestSupport.prepare("en", "advanced");
        // The password holds '&' and '#', which are reserved in URLs. The categories still load
        // with these credentials.
        TestSupport.context().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit()
                .putString("username", "guest").putString("password", "open&sesame#1").commit();
        MoviesActivity a = open();
        assertEquals(Arrays.asList("Action", "Comedy", "Drama"), TestSupport.shown(a.findViewById(R.id.categories_recycler)));
    }

    @Test
    public void detailsArrivingAfterTheScreenIsDestroyedDoNotCrash() {
        TestSupport.prepare("en", "advanced");
        Intent details = tap(open().findViewById(R.id.movies_recycler), 0);
        // The screen is created and destroyed at once, before the vod-info response arrives. That
        // late response must still be handled without throwing.
        MovieDetailsActivity d = Robolectric.buildActivity(MovieDetailsActivity.class, details).create().destroy().get();
        TextView plot = d.findViewById(R.id.plot_text);
        assertTrue(TestSupport.runUntil(() -> "A courier races across the desert with a stolen map.".contentEquals(plot.getText())));
    }

    @Test
    public void wrongPasswordFailsToLoadMovies() {
        TestSupport.prepare("en", "advanced");
        TestSupport.context().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit()
                .putString("password", "wrong").commit();
        MoviesActivity a = TestSupport.start(new Intent(TestSupport.context(), MoviesActivity.class));
        // The wait ends on the failure toast. The grid stays empty and the progress bar is hidden
        // again.
        assertTrue(TestSupport.runUntil(() -> "Failed to load movies".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.movies_recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    }
}
