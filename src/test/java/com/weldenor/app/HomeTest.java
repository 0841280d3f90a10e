/*
 * Covers the home tab of the main screen: the slider pager with its dot indicator and timed
 * advance, the recent-channels and categories rows, the error view shown when the loads fail, and
 * how each kind of slider link is handled when tapped. The data comes from JSON files in the
 * directory given by weldenor.stub.data. The two failure tests overwrite some of these files with
 * "[0]" and restore the saved bytes in finally, so a failed assertion cannot leave later tests
 * with broken data. home starts MainActivity and returns the home fragment's view, and loaded
 * tells when all three rows hold their full counts.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/** The home tab of the main screen and its slider taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * File names of the three home requests, in the order sliders, channels, categories; the
     * failure tests index into this array by that order.
     */
    private static final String[] HOME_DATA = {"sliders.json", "channels.json", "categories.json"};

    /** The home tab's view, as the main screen shows it at start. */
    private static View home() {
        // The 100 ms run lets the fragment be committed so it can be found by its "home" tag.
        MainActivity a = TestSupport.start(new Intent(TestSupport.context(), MainActivity.class));
        TestSupport.run(100);
        return a.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    private static int count(View root, int id) {
        View v = root.findViewById(id);
        // The slider is a ViewPager2 and the rows are RecyclerViews; both expose a RecyclerView
        // adapter, so one helper counts all three.
        RecyclerView.Adapter<?> adapter = v instanceof ViewPager2 ? ((ViewPager2) v).getAdapter() : ((RecyclerView) v).getAdapter();
        return adapter.getItemCount();
    }

    private static boolean loaded(View root) {
        // True only when every row has its full data: 7 sliders, 7 recent channels and 4
        // categories.
        return count(root, R.id.sliderViewPager) == 7 && count(root, R.id.recentChannelsRecycler) == 7
                && count(root, R.id.categoriesRecycler) == 4;
    }

    private static boolean active(LinearLayout dots, int i) {
        // A dot is active when its drawable was created from dot_active; the shadow records the
        // resource the drawable came from.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_active;
    }

    private static void tapSlider(ViewPager2 pager, int position) {
        // Jumps without animation and gives the pager 100 ms to lay out, then clicks the item view
        // held by the pager's inner RecyclerView; a position that was not laid out would give a
        // null holder.
        pager.setCurrentItem(position, false);
        TestSupport.run(100);
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Intent started() {
        // The one-element array keeps the first non-null intent across polls, because the tap may
        // start its screen only after a backend lookup answers.
        Intent[] got = new Intent[1];
        assertTrue(TestSupport.runUntil(() -> got[0] != null || (got[0] = TestSupport.nextStarted()) != null));
        return got[0];
    }

    @Test
    public void slidersAutoScrollWithDotsAndBothRowsLoad() {
        TestSupport.prepare("en", "activation");
        View root = home();
        assertTrue(TestSupport.runUntil(() -> loaded(root)));
        TestSupport.run(100);
        assertTrue(TestSupport.texts(root.findViewById(R.id.recentChannelsRecycler)).containsAll(Arrays.asList("Sports One", "Sports Two")));
        assertTrue(TestSupport.texts(root.findViewById(R.id.categoriesRecycler)).containsAll(Arrays.asList("Sports", "News")));

        ViewPager2 pager = root.findViewById(R.id.sliderViewPager);
        LinearLayout dots = root.findViewById(R.id.dotsIndicator);
        // One dot per slider, with the first one active at the start.
        assertEquals(7, dots.getChildCount());
        assertTrue(active(dots, 0));
        // Just over 3 seconds moves the pager one page, from 0 to 1, and the active dot follows
        // it.
        TestSupport.run(3100);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(active(dots, 1) && !active(dots, 0));
        // From the last slider it wraps to the first.
        pager.setCurrentItem(6, false);
        // The same step from page 6 lands on 0.
        TestSupport.run(3100);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(active(dots, 0) && !active(dots, 6));
    }

    /**
     * All three requests fail: the stand-in serves, for the time of the test, lists the app's JSON
     * parser rejects (a failed request for Retrofit); retry loads them again once restored.
     */
    @Test
    public void allThreeFailingShowsErrorViewAndRetryReloads() throws Exception {
        TestSupport.prepare("en", "activation");
        // Uses the weldenor.stub.data property, or stubs/data relative to the working directory
        // when it is unset.
        Path dir = Paths.get(System.getProperty("weldenor.stub.data", "stubs/data"));
        // An entry stays null if its file was never read, so finally writes back only files whose
        // bytes were saved.
        byte[][] saved = new byte[HOME_DATA.length][];
        View root;
        try {
            for (int i = 0; i < HOME_DATA.length; i++) {
                saved[i] = Files.readAllBytes(dir.resolve(HOME_DATA[i]));
                Files.write(dir.resolve(HOME_DATA[i]), "[0]".getBytes(StandardCharsets.UTF_8));
            }
            // The view is created while all three files are broken, so every load in the first
            // round fails.
            root = home();
            View error = root.findViewById(R.id.error_view);
            assertTrue(TestSupport.runUntil(() -> error.getVisibility() == View.VISIBLE));
        } finally {
            for (int i = 0; i < HOME_DATA.length; i++) {
                if (saved[i] != null) Files.write(dir.resolve(HOME_DATA[i]), saved[i]);
            }
        }
        // The error view replaces the content and shows the connection error string and a Retry
        // label.
        assertEquals(View.GONE, root.findViewById(R.id.content_view).getVisibility());
        assertEquals(Arrays.asList(TestSupport.context().getString(R.string.connection_error), "Retry"),
                TestSupport.texts(root.findViewById(R.id.error_view)));

        root.findViewById(R.id.retry_button).performClick();
        // Retry switches back to the content at once, before any data arrives; the restored files
        // then let all three rows fill.
        assertEquals(View.GONE, root.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.content_view).getVisibility());
        assertTrue(TestSupport.runUntil(() -> loaded(root)));
    }

    /** Sliders fail; the view is built again and channels fail too: categories load, so no error screen. */
    @Test
    public void anEarlierRoundsFailureIsNotCountedAgain() throws Exception {
        TestSupport.prepare("en", "activation");
        Path dir = Paths.get(System.getProperty("weldenor.stub.data", "stubs/data"));
        // Only sliders and channels are broken, one in each round.
        byte[][] saved = new byte[2][];
        try {
            saved[0] = Files.readAllBytes(dir.resolve(HOME_DATA[0]));
            Files.write(dir.resolve(HOME_DATA[0]), "[0]".getBytes(StandardCharsets.UTF_8));
            MainActivity a = TestSupport.start(new Intent(TestSupport.context(), MainActivity.class));
            FragmentManager fm = a.getSupportFragmentManager();
            Fragment home = fm.findFragmentByTag("home");
            // First round: channels load all 7 while sliders fail; the extra 500 ms lets that
            // round settle before channels.json is broken.
            assertTrue(TestSupport.runUntil(() -> count(home.getView(), R.id.recentChannelsRecycler) == 7));
            TestSupport.run(500);
            saved[1] = Files.readAllBytes(dir.resolve(HOME_DATA[1]));
            Files.write(dir.resolve(HOME_DATA[1]), "[0]".getBytes(StandardCharsets.UTF_8));
            // Detaching and attaching destroys and recreates the fragment's view, which starts a
            // second round of loads on the same fragment.
            fm.beginTransaction().detach(home).commitNow();
            fm.beginTransaction().attach(home).commitNow();
            View progress = home.getView().findViewById(R.id.progressBar);
            // In the second round channels fail but categories load; the 1 s wait gives a late
            // error time to appear, and the error view must stay hidden.
            assertTrue(TestSupport.runUntil(() -> progress.getVisibility() == View.GONE));
            TestSupport.run(1000);
            assertEquals(View.GONE, home.getView().findViewById(R.id.error_view).getVisibility());
        } finally {
            for (int i = 0; i < 2; i++) {
                if (saved[i] != null) Files.write(dir.resolve(HOME_DATA[i]), saved[i]);
            }
        }
    }

    @Test
    public void sliderTapsFollowChannelThenLink() {
        TestSupport.prepare("en", "activation");
        View root = home();
        assertTrue(TestSupport.runUntil(() -> loaded(root)));
        ViewPager2 pager = root.findViewById(R.id.sliderViewPager);
        String base = TestSupport.server();
        // Drains earlier intents, so that started returns only what each tap launched.
        while (TestSupport.nextStarted() != null) { }

        // The slider's own channel wins; the channel is looked up on the backend.
        tapSlider(pager, 0);
        // started polls because the slider's channel is fetched from the backend before the player
        // starts.
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + "/hls/sports-one.m3u8", play.getStringExtra("stream_url"));
        assertEquals("Sports One", play.getStringExtra("channel_name"));
        assertEquals(1, play.getIntExtra("channel_id", 0));

        tapSlider(pager, 1);
        // Slider 1 carries a web link, opened with ACTION_VIEW on a page of the server.
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(base + "/page/offers.html", web.getDataString());

        tapSlider(pager, 2);
        play = started();
        assertEquals(base + "/hls/sports-two.m3u8", play.getStringExtra("stream_url"));
        // Slider 2 plays channel 2 and passes the stream_type m3u8.
        assertEquals("m3u8", play.getStringExtra("stream_type"));
        assertEquals(2, play.getIntExtra("channel_id", 0));

        tapSlider(pager, 3);
        Intent channels = started();
        // Slider 3 opens the channels of category 2.
        assertEquals(ChannelsActivity.class.getName(), channels.getComponent().getClassName());
        assertEquals(2, channels.getIntExtra("category_id", 0));

        tapSlider(pager, 4);
        // Slider 4 starts no screen; it only shows a toast.
        assertEquals("فتح المباراة: 1", ShadowToast.getTextOfLatestToast());
        // category:kids is a bad number; rtsp:// an unknown kind.
        tapSlider(pager, 5);
        assertEquals("رابط غير صحيح", ShadowToast.getTextOfLatestToast());
        tapSlider(pager, 6);
        assertEquals("نوع الرابط غير مدعوم", ShadowToast.getTextOfLatestToast());
        // None of the last three taps started anything.
        assertEquals(null, TestSupport.nextStarted());
    }
}
