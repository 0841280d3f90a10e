/*
 * Robolectric tests that drive PlayerActivity against the local stub server. Each test seeds
 * language and login preferences with TestSupport.prepare, builds a launch intent, and waits until
 * ExoPlayer has a timeline. It then clicks views and checks the player's media URI, toasts,
 * dialogs and the intents started next. The private helpers wrap TestSupport's looper-pumping
 * waits, so assertions run only after asynchronous loads have settled. destroyActivities runs
 * after each test, so the players of activities built through TestSupport.start are torn down
 * before the next test begins.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The player, its quality buttons, dialogs, controls, error path and hand-offs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Destroying every activity created through TestSupport.start stops its player, whose threads
     * would otherwise keep running into the following test.
     */
    @After
    public void destroyActivities() {
        TestSupport.destroyAll();
    }

    /** The intent ChannelAdapter builds for a channel of the stand-in's channels.json. */
    private static Intent channel(int id, String name, String path, String type, int categoryId) {
        // A path starting with "/" gets the stub server's base URL in front, so
        // "/hls/sports-one.m3u8" becomes server() + "/hls/sports-one.m3u8". Absolute addresses and
        // the empty string pass through unchanged, and the empty-URL case in
        // otherStreamTypesLeaveForWebPlayerOrBrowser relies on that.
        return new Intent(TestSupport.context(), PlayerActivity.class).putExtra("channel_name", name)
                .putExtra("stream_url", path.startsWith("/") ? TestSupport.server() + path : path)
                .putExtra("stream_type", type).putExtra("channel_id", id).putExtra("category_id", categoryId);
    }

    /** Starts the player and waits past the channel-open ad until ExoPlayer is playing the stream. */
    private static PlayerActivity open(Intent intent) {
        // TestSupport.start returns once onCreate, onStart and onResume have run, which does not
        // yet mean playback.
        PlayerActivity a = TestSupport.start(intent);
        // The wait needs both a non-null player and a non-empty timeline, which appears only once
        // the media has been prepared. runUntil gives up after 10 s, and assertTrue then fails the
        // test.
        assertTrue(TestSupport.runUntil(() -> PlayerActivity.getPlayer(a) != null
                && !PlayerActivity.getPlayer(a).getCurrentTimeline().isEmpty()));
        return a;
    }

    private static String uri(PlayerActivity a) {
        // Callers compare this URI by suffix only, because the host and port come from a server
        // started on port 0, which picks a free port on each run.
        return PlayerActivity.getPlayer(a).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** The dialog's list once its rows are laid out. */
    private static void tapRow(RecyclerView list, int i) {
        // The row's view holder exists only if the list was laid out first, which
        // TestSupport.dialogList provides. The 200 ms run afterwards lets the click's effects,
        // such as dismissing the dialog or starting a channel switch, reach the main looper.
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        TestSupport.run(200);
    }

    private static void waitToast(String text) {
        // Polls the latest toast instead of reading it once, because retry and fallback toasts
        // come from delayed callbacks. Only the latest toast is compared, so a toast replaced
        // before a poll is never seen. Passing text as the message names the toast that never
        // arrived.
        assertTrue(text, TestSupport.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static List<String> qualities(PlayerActivity a) {
        // Only visible buttons with non-empty labels are counted, in layout order, so hidden
        // quality buttons are left out.
        return TestSupport.texts(a.findViewById(R.id.quality_buttons_container));
    }

    @Test
    public void playsChannelWithQualityButtonsAndSwitchesChannel() {
        TestSupport.prepare("en", "activation");
        PlayerActivity a = open(channel(1, "Sports One", "/hls/sports-one.m3u8", "hls", 1));
        assertTrue(uri(a).endsWith("/hls/sports-one.m3u8"));
        assertEquals("Sports One", ((TextView) a.findViewById(R.id.tv_channel_title)).getText().toString());
        // The quality row fills in after the stream loads; it is ready once three labels are
        // visible.
        assertTrue(TestSupport.runUntil(() -> qualities(a).size() == 3));
        assertEquals(Arrays.asList("1080p", "720p", "480p"), qualities(a));
        // The stream opens with the button of id btn_quality_sd selected, the third one, labelled
        // 480p.
        assertTrue(a.findViewById(R.id.btn_quality_sd).isSelected());

        a.findViewById(R.id.btn_quality_hd).performClick();
        // 700 ms of looper time lets the quality switch reload the player before its toast,
        // selection and URI are checked.
        TestSupport.run(700);
        assertEquals("تم التبديل إلى 720p", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_quality_hd).isSelected());
        assertTrue(uri(a).endsWith("/hls/sports-one-720.m3u8"));
        // A second click on the already selected quality shows a different toast and loads
        // nothing. That toast is read at once, with no looper run.
        a.findViewById(R.id.btn_quality_hd).performClick();
        assertEquals("أنت تشاهد بالفعل بجودة 720p", ShadowToast.getTextOfLatestToast());

        // Channels dialog: the category's active channels, the current one not tappable.
        a.findViewById(R.id.btn_channels_list).performClick();
        RecyclerView list = TestSupport.dialogList();
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the channel already playing, so tapping it leaves the dialog open. Tapping row
        // 1 closes the dialog and loads that channel.
        tapRow(list, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapRow(list, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The player reference is checked for null before uri(a) is read, because the check can
        // run while no player is set.
        assertTrue(TestSupport.runUntil(() -> PlayerActivity.getPlayer(a) != null && uri(a).endsWith("/hls/sports-two.m3u8")));
        assertEquals("Sports Two", ((TextView) a.findViewById(R.id.tv_channel_title)).getText().toString());
        // The second channel's buttons read HD and SD, so the labels come from the channel being
        // played rather than from one fixed set.
        assertTrue(TestSupport.runUntil(() -> qualities(a).equals(Arrays.asList("HD", "SD"))));

        // Back finishes the activity and clears the player reference at once, without any looper
        // run in between.
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        assertNull(PlayerActivity.getPlayer(a));
    }

    @Test
    public void controlButtons() {
        // The Arabic locale is set, so this test checks the Arabic toast texts.
        TestSupport.prepare("ar", "activation");
        PlayerActivity a = open(channel(6, "سينما", "/hls/cinema.m3u8", "hls", 3));
        StyledPlayerView view = a.findViewById(R.id.player_view);
        ExoPlayer player = PlayerActivity.getPlayer(a);

        a.findViewById(R.id.btn_resize).performClick();
        // One click on resize moves from the starting mode to RESIZE_MODE_ZOOM.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.getResizeMode());
        assertEquals("تكبير", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_speed).performClick();
        androidx.appcompat.app.AlertDialog speed = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking position 4 of the speed list selects 1.5x and also dismisses the dialog.
        speed.getListView().performItemClick(null, 4, 4);
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0.001f);
        assertFalse(speed.isShowing());

        a.findViewById(R.id.btn_reload).performClick();
        assertEquals("إعادة تحميل البث...", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_volume).performClick();
        androidx.appcompat.app.AlertDialog volume = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(volume.isShowing());
        // The positive button closes the volume dialog; 100 ms of looper time lets the dismissal
        // take effect.
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        assertFalse(volume.isShowing());

        // Locking hides the top control bar and shows the centre unlock button; tapping that
        // button restores both.
        a.findViewById(R.id.btn_lock).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.top_control_bar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.center_lock_button).getVisibility());
        a.findViewById(R.id.center_lock_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_control_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.center_lock_button).getVisibility());
    }

    @Test
    public void failingQualityRetriesThenNextQualityThenFinalError() {
        TestSupport.prepare("en", "activation");
        PlayerActivity a = open(channel(4, "News 24", "/hls/news-24.m3u8", "hls", 2));
        // failEveryQuality leaves the final error dialog showing; its positive button then
        // finishes the player.
        AlertDialog error = failEveryQuality(a);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void finalErrorRetryPlaysTheFirstQuality() {
        TestSupport.prepare("en", "activation");
        PlayerActivity a = open(channel(4, "News 24", "/hls/news-24.m3u8", "hls", 2));
        // The negative button of the final error dialog restarts playback, and the player loads
        // the 720p variant again.
        failEveryQuality(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestSupport.runUntil(() -> PlayerActivity.getPlayer(a) != null
                && uri(a).endsWith("/hls/news-24-720.m3u8")));
    }

    /** News 24's failing 1080p chosen until every quality has failed; answers the final error dialog. */
    private static AlertDialog failEveryQuality(PlayerActivity a) {
        // The fhd button exists only after the quality row has filled in with all three qualities.
        assertTrue(TestSupport.runUntil(() -> qualities(a).size() == 3));

        // The stand-in answers 1080p with 404: two retries, then the next quality (360p) plays.
        a.findViewById(R.id.btn_quality_fhd).performClick();
        waitToast("إعادة المحاولة... (1/3)");
        waitToast("إعادة المحاولة... (2/3)");
        waitToast("التبديل إلى جودة: 360p");
        assertTrue(uri(a).endsWith("/hls/news-24-360.m3u8"));

        // From 360p the next one is 1080p again; when it fails too, the final error dialog.
        a.findViewById(R.id.btn_quality_fhd).performClick();
        // Only the (2/3) toast is awaited here. waitToast looks at the latest toast, and the (1/3)
        // toast may already have been replaced by the time of the first poll.
        waitToast("إعادة المحاولة... (2/3)");
        waitToast("التبديل إلى جودة: 1080p");
        // The same text as two lines above can match again only after a new retry toast, since the
        // latest toast is then the one naming 1080p.
        waitToast("إعادة المحاولة... (2/3)");
        // The final error is an android.app.AlertDialog, which ShadowAlertDialog tracks, unlike
        // the appcompat dialogs used in controlButtons.
        assertTrue(TestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("فشل تشغيل القناة على جميع الجودات المتاحة", shadowOf(error).getMessage().toString());
        return error;
    }

    @Test
    public void matchServersDialogSwitchesServers() {
        TestSupport.prepare("en", "activation");
        // A match intent carries match_id and no channel or category ids.
        Intent match = new Intent(TestSupport.context(), PlayerActivity.class).putExtra("channel_name", "الصقور vs الأسود")
                .putExtra("stream_url", TestSupport.server() + "/hls/match-1.m3u8").putExtra("stream_type", "hls")
                .putExtra("match_id", 1);
        PlayerActivity a = open(match);
        // In match mode the channels button and the quality row are hidden; the servers list
        // replaces them.
        assertEquals(View.GONE, a.findViewById(R.id.btn_channels_list).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.quality_buttons_container).getVisibility());

        a.findViewById(R.id.btn_servers_list).performClick();
        RecyclerView list = TestSupport.dialogList();
        // The playing indicator sits on row 0 at first and on row 1 after the switch, so it
        // follows the server being played.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.playing_indicator).getVisibility());
        tapRow(list, 1);
        assertTrue(TestSupport.runUntil(() -> PlayerActivity.getPlayer(a) != null && uri(a).endsWith("/hls/match-1-alt.m3u8")));

        // An embed server goes to the web player with the match.
        a.findViewById(R.id.btn_servers_list).performClick();
        list = TestSupport.dialogList();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.playing_indicator).getVisibility());
        // Row 2 is an embed server, which is not loaded into ExoPlayer: the activity starts
        // WebViewActivity with server_type embed and the match id, and finishes itself.
        tapRow(list, 2);
        Intent web = TestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("embed", web.getStringExtra("server_type"));
        assertEquals(1, web.getIntExtra("match_id", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void otherStreamTypesLeaveForWebPlayerOrBrowser() {
        TestSupport.prepare("en", "activation");
        // For the youtube type, the video id from the watch address becomes a youtube-nocookie
        // embed URL, and is_youtube is set.
        TestSupport.start(channel(9, "Clip", "https://www.youtube.com/watch?v=abc123&t=5", "youtube", 0));
        Intent yt = TestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), yt.getComponent().getClassName());
        assertTrue(yt.getStringExtra("stream_url").startsWith("https://www.youtube-nocookie.com/embed/abc123?"));
        assertTrue(yt.getBooleanExtra("is_youtube", false));

        // Without a type, an ordinary web address is detected as a browser page.
        TestSupport.start(channel(9, "Page", "/page.html", null, 0));
        Intent page = TestSupport.nextStarted();
        assertEquals("browser", page.getStringExtra("server_type"));
        assertFalse(page.getBooleanExtra("is_embed", true));

        TestSupport.start(channel(5, "World News", "/embed/world-news.html", "embed", 2));
        assertTrue(TestSupport.nextStarted().getBooleanExtra("is_embed", false));

        // The external type hands the address to the system through ACTION_VIEW and finishes the
        // player.
        PlayerActivity external = TestSupport.start(channel(9, "Site", "https://example.org/live", "external", 0));
        Intent view = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/live", view.getDataString());
        assertTrue(external.isFinishing());

        // A channel without a stream address is refused.
        PlayerActivity empty = TestSupport.start(channel(9, "None", "", "hls", 0));
        assertEquals("رابط البث غير موجود", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void advancedChannelsComeFromTheIptvServer() {
        // The advanced login stores server_url, username demo and password demo123, so channel
        // addresses follow the /live/demo/demo123/ layout.
        TestSupport.prepare("en", "advanced");
        String live = TestSupport.server() + "/live/demo/demo123/";
        PlayerActivity a = open(channel(101, "IPTV Sports 1", live + "101.ts", "hls", 10));
        a.findViewById(R.id.btn_channels_list).performClick();
        RecyclerView list = TestSupport.dialogList();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("IPTV Sports 2", TestSupport.texts(list.findViewHolderForAdapterPosition(1).itemView).get(0));
        tapRow(list, 1);
        // The first channel was opened as 101.ts, yet the channel picked from the list plays at
        // 102.m3u8.
        assertTrue(TestSupport.runUntil(() -> PlayerActivity.getPlayer(a) != null && uri(a).equals(live + "102.m3u8")));
        assertEquals("IPTV Sports 2", ((TextView) a.findViewById(R.id.tv_channel_title)).getText().toString());
    }
}
