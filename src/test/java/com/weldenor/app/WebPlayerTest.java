/*
 * Exercises WebViewActivity as a channel or match reaches it. viaPlayer starts PlayerActivity,
 * takes the next started intent, asserts that it targets WebViewActivity and opens it, and open
 * waits until the webview exists. The tests then drive the ShadowWebView's page and chrome clients
 * directly and check several behaviours. These are the generated HTML, the ad-request filter,
 * fullscreen video and the auto-hiding bar. They also cover the server and channel dialogs, and
 * the quality buttons, which either reload in place or hand an HLS stream back to the player.
 * Every activity is destroyed after each test so none leaks into the next.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

/** The web player for embed, YouTube and browser pages, and its dialogs and buttons. */
@RunWith(RobolectricTestRunner.class)
public class WebPlayerTest {

    @After
    public void destroyActivities() {
        // Without this, activities opened by one test could still be running and starting intents
        // when the next test reads nextStarted.
        TestSupport.destroyAll();
    }

    /** Opens the player as a channel or match would; it hands the page to the web player. */
    private static WebViewActivity viaPlayer(Intent player) {
        // setClass retargets the caller's intent at PlayerActivity and keeps its extras, such as
        // stream_url and stream_type.
        TestSupport.start(player.setClass(TestSupport.context(), PlayerActivity.class));
        // For these stream types PlayerActivity does not play the stream but starts
        // WebViewActivity; this intent is that hand-off.
        Intent web = TestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        return open(web);
    }

    private static WebViewActivity open(Intent web) {
        WebViewActivity a = TestSupport.start(web);
        // The webview may not exist right after start, so the test waits for it before anyone
        // takes its shadow.
        assertTrue(TestSupport.runUntil(() -> a.findViewById(R.id.webview) != null));
        return a;
    }

    private static ShadowWebView web(WebViewActivity a) {
        // The shadow exposes the last loadUrl and loadDataWithBaseURL calls and the clients
        // installed on the view.
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    private static WebResourceRequest request(String url) {
        // Only the URL varies. Every request is a non-main-frame GET with no gesture and no
        // headers, so the client's decisions below depend on the URL.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void embedPageWithAdBlockerFullscreenVideoAndAutoHidingBar() {
        TestSupport.prepare("en", "activation");
        String page = TestSupport.server() + "/embed/world-news.html";
        WebViewActivity a = viaPlayer(new Intent().putExtra("channel_name", "World News")
                .putExtra("stream_url", page).putExtra("stream_type", "embed"));
        assertEquals("World News", ((TextView) a.findViewById(R.id.channel_title)).getText().toString());
        // An embed stream is not loaded by URL. It is wrapped in generated HTML: an iframe of the
        // page, window.open disabled, and the multi-line blocker script.
        String html = web(a).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<iframe src='" + page + "'"));
        assertTrue(html.contains("window.open = function() { return null; }"));
        // The script's lines are real lines, so its leading comment ends at the first.
        assertTrue(html.contains("// Ultra Ad Blocker JS\n(function() {\n"));

        // The page client drops ad requests and popups, and injects the blocker when a page is done.
        WebView view = a.findViewById(R.id.webview);
        WebViewClient client = web(a).getWebViewClient();
        // A non-null response replaces the request, so the ad host is blocked, while null lets the
        // server's own HLS playlist and script load normally.
        assertNotNull(client.shouldInterceptRequest(view, request("https://pagead2.googlesyndication.com/pagead/show.js")));
        assertNull(client.shouldInterceptRequest(view, request(TestSupport.server() + "/hls/world-news.m3u8")));
        assertNull(client.shouldInterceptRequest(view, request(TestSupport.server() + "/js/loader.js")));
        // Returning true means the WebView does not navigate, so the popunder page never opens.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://example.org/popunder.php")));
        // onPageStarted shows the progress bar, and onPageFinished hides it again and injects the
        // blocker.
        client.onPageStarted(view, page, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_bar).getVisibility());
        client.onPageFinished(view, page);
        // The blocker is run on the finished page through a javascript: URL.
        assertTrue(web(a).getLastLoadedUrl().startsWith("javascript:"));
        // The one-line script holds no line comment, which would hide the rest of it.
        assertFalse(web(a).getLastLoadedUrl().contains("//"));
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());

        // HTML5 fullscreen video takes the whole screen; Back leaves fullscreen first.
        boolean[] hidden = {false};
        View video = new View(a);
        // The lambda is the CustomViewCallback, and hidden records whether the activity asked to
        // leave fullscreen.
        web(a).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, a.findViewById(R.id.webview_container).getVisibility());
        assertEquals(video, ((ViewGroup) a.findViewById(R.id.fullscreen_container)).getChildAt(0));
        // While fullscreen is showing, Back calls that callback instead of finishing the activity.
        a.onBackPressed();
        assertTrue(hidden[0]);
        assertFalse(a.isFinishing());
        // onHideCustomView brings the webview container back.
        web(a).getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, a.findViewById(R.id.webview_container).getVisibility());

        // The top bar hides itself after 3 s and comes back on a touch.
        View bar = (View) a.findViewById(R.id.channel_title).getParent();
        // 3600 ms is past the bar's 3 s delay.
        TestSupport.run(3600);
        assertEquals(View.GONE, bar.getVisibility());
        // The event times use the uptime clock, which is the clock MotionEvent timestamps are
        // based on.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void youtubeAndBrowserPages() {
        TestSupport.prepare("en", "activation");
        WebViewActivity yt = viaPlayer(new Intent().putExtra("channel_name", "Clip")
                .putExtra("stream_url", "https://youtu.be/abc123?t=5").putExtra("stream_type", "youtube"));
        ShadowWebView.LoadDataWithBaseURL load = web(yt).getLastLoadDataWithBaseURL();
        // The video id is taken from the youtu.be path, and the page is built on the nocookie
        // domain with autoplay=1 directly after the id.
        assertEquals("https://www.youtube-nocookie.com", load.baseUrl);
        assertTrue(load.data.contains("youtube-nocookie.com/embed/abc123?autoplay=1"));
        // YouTube's own requests are never blocked.
        assertNull(web(yt).getWebViewClient().shouldInterceptRequest((WebView) yt.findViewById(R.id.webview),
                request("https://pagead2.googlesyndication.com/pagead/show.js")));

        String page = TestSupport.server() + "/pages/about.html";
        WebViewActivity browser = viaPlayer(new Intent().putExtra("channel_name", "Page")
                .putExtra("stream_url", page).putExtra("stream_type", "browser"));
        // A browser page is loaded by URL with no wrapping HTML.
        assertEquals(page, web(browser).getLastLoadedUrl());
        browser.findViewById(R.id.back_button).performClick();
        // The back button finishes the activity.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void matchServersDialogAndHlsServerGoesBackToPlayer() {
        TestSupport.prepare("en", "activation");
        WebViewActivity a = viaPlayer(new Intent().putExtra("channel_name", "الصقور vs الأسود")
                .putExtra("stream_url", TestSupport.server() + "/embed/match-1.html").putExtra("stream_type", "embed")
                .putExtra("match_id", 1));
        // With a match_id the bar shows the servers button in place of the channels button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_servers_list).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_channels_list).getVisibility());
        a.findViewById(R.id.btn_servers_list).performClick();
        RecyclerView list = TestSupport.dialogList();
        // Match 1 has three servers, and the third carries the playing indicator.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.playing_indicator).getVisibility());
        // Picking the second server, an HLS stream, starts PlayerActivity with its URL and the
        // same match_id and finishes this activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = TestSupport.nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("stream_url").endsWith("/hls/match-1-alt.m3u8"));
        assertEquals(1, player.getIntExtra("match_id", 0));
        assertTrue(a.isFinishing());

        // A match without servers says so and closes the dialog.
        WebViewActivity none = open(new Intent(TestSupport.context(), WebViewActivity.class)
                .putExtra("stream_url", TestSupport.server() + "/embed/match-6.html").putExtra("server_type", "embed")
                .putExtra("match_id", 6).putExtra("is_match", true));
        // Match 6 has no servers, so the dialog closes and the Arabic no-servers toast is shown.
        none.findViewById(R.id.btn_servers_list).performClick();
        assertTrue(TestSupport.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("لا توجد سيرفرات متاحة", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelQualitiesAndChannelsDialog() {
        TestSupport.prepare("en", "activation");
        // As PlayerActivity hands over a channel's non-HLS stream (News 24, category 2).
        Intent intent = new Intent(TestSupport.context(), WebViewActivity.class).putExtra("channel_name", "News 24")
                .putExtra("stream_url", TestSupport.server() + "/embed/news-24.html").putExtra("server_type", "embed")
                .putExtra("channel_id", 4).putExtra("category_id", 2);
        WebViewActivity a = open(intent);
        // Quality buttons appear only after the channel's data arrives, so the test waits for
        // three: 720p, 360p and 1080p, in that order.
        assertTrue(TestSupport.runUntil(() -> TestSupport.texts(a.findViewById(R.id.quality_buttons_container)).size() == 3));
        assertEquals("[720p, 360p, 1080p]", TestSupport.texts(a.findViewById(R.id.quality_buttons_container)).toString());
        assertTrue(a.findViewById(R.id.btn_quality_sd).isSelected());

        // The channels dialog switches to an embed channel in place.
        a.findViewById(R.id.btn_channels_list).performClick();
        RecyclerView list = TestSupport.dialogList();
        // The dialog lists two channels here; the second is the embed channel World News.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // An embed channel reloads in place: the iframe, the title and a switch toast all update
        // without a new activity.
        assertTrue(TestSupport.runUntil(() -> web(a).getLastLoadDataWithBaseURL().data.contains("/embed/world-news.html")));
        assertEquals("World News", ((TextView) a.findViewById(R.id.channel_title)).getText().toString());
        assertEquals("تم التبديل إلى World News", ShadowToast.getTextOfLatestToast());

        // An HLS quality goes back to the player.
        WebViewActivity b = open(intent);
        assertTrue(TestSupport.runUntil(() -> b.findViewById(R.id.btn_quality_hd).getVisibility() == View.VISIBLE));
        b.findViewById(R.id.btn_quality_hd).performClick();
        Intent player = TestSupport.nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The HD button here points to the 360p HLS stream, so the player gets that URL, channel 4
        // and current_quality "360p".
        assertTrue(player.getStringExtra("stream_url").endsWith("/hls/news-24-360.m3u8"));
        assertEquals(4, player.getIntExtra("channel_id", 0));
        assertEquals("360p", player.getStringExtra("current_quality"));
        assertTrue(b.isFinishing());
    }
}
