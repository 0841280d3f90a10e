/*
 * Plays one stream inside a WebView, either by loading a page URL directly or by wrapping it in a
 * generated iframe page, and surrounds it with a fading top bar, quality buttons and server or
 * channel pickers. onCreate reads the launch extras into fields and waits for an interstitial
 * callback. It then swaps in the player layout and configures the WebView. The quality, channel
 * and server switch paths all rewrite the shared fields currentServerUrl, currentServerType,
 * currentQuality, channelId and currentChannel. Each path then reloads the WebView, or hands an
 * hls or m3u8 stream to PlayerActivity and finishes. Ad filtering combines request checks exposed
 * through static accessors, injected CSS and JavaScript, and suppressed popups and dialogs in the
 * chrome client.
 */
package com.weldenor.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.adapters.ChannelDialogAdapter;
import com.weldenor.app.adapters.ServerDialogAdapter;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Match;
import com.weldenor.app.models.Server;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view fields stay null until the three-argument setupWebView inflates activity_webview, which
 * happens only after the interstitial callback fires. Code that can run before then, such as
 * onBackPressed, onPause, onResume and onDestroy, checks webView for null first.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Set from the inflated layout in setupWebView and set back to null in onDestroy right after
     * destroy(), so lifecycle methods test it before use.
     */
    private WebView webView;

    // Ad hosts to block at network level
    private static final Set<String> AD_HOSTS = new HashSet<>(Arrays.asList(
        "doubleclick.net",
        "googleadservices.com",
        "googlesyndication.com",
        "google-analytics.com",
        "googletagmanager.com",
        "googletagservices.com",
        "adservice.google.com",
        "pagead2.googlesyndication.com",
        "afs.googlesyndication.com",
        "tpc.googlesyndication.com",
        "pagead.googlesyndication.com",
        "pagead.l.google.com",
        "video-ad-stats.googlesyndication.com",
        "www.googleadservices.com",
        "www.google-analytics.com",
        "ssl.google-analytics.com",
        "www.googletagmanager.com",
        "www.googletagservices.com",
        "facebook.com/tr",
        "facebook.net",
        "connect.facebook.net",
        "ads.facebook.com",
        "an.facebook.com",
        "advertising.com",
        "adnxs.com",
        "adsystem.com",
        "adtechus.com",
        "centade.com",
        "doubleclick.com",
        "free-counter.co.uk",
        "stats.g.doubleclick.net",
        "ad.doubleclick.net",
        "static.doubleclick.net",
        "m.doubleclick.net",
        "mediavisor.doubleclick.net",
        "outbrain.com",
        "taboola.com",
        "criteo.com",
        "pubmatic.com",
        "rubiconproject.com",
        "openx.net",
        "adsafeprotected.com",
        "moatads.com",
        "scorecardresearch.com",
        "2mdn.net",
        "admob.com",
        "app-measurement.com",
        "crashlytics.com",
        "adform.net",
        "adition.com",
        "admatic.com.tr",
        "admixer.net",
        "adnium.com",
        "adocean.pl",
        "adorika.com",
        "adroll.com",
        "adsco.re",
        "adserver.com",
        "adsrvr.org",
        "adswizz.com",
        "adtrue.com",
        "advertising.com",
        "amazon-adsystem.com",
        "bidswitch.net",
        "casalemedia.com",
        "contextweb.com",
        "exoclick.com",
        "exponential.com",
        "flashtalking.com",
        "indexww.com",
        "innovid.com",
        "mathtag.com",
        "media.net",
        "mediamath.com",
        "mgid.com",
        "quantserve.com",
        "revcontent.com",
        "serving-sys.com",
        "smartadserver.com",
        "spotxchange.com",
        "teads.tv",
        "turn.com",
        "undertone.com",
        "yieldmo.com",
        "zemanta.com"
    ));
    /**
     * Made visible while the chrome client reports progress below 100 and hidden at exactly 100;
     * it is also handed out through getProgressBar.
     */
    private ProgressBar progressBar;
    private TextView channelTitle;
    /**
     * The servers and channels buttons are mutually exclusive: match mode shows only the servers
     * button, and channel mode with a category shows only the channels button.
     */
    private ImageButton backButton, btnServersList, btnChannelsList;
    /**
     * These are three fixed slots filled in order by the first three entries of the channel's
     * quality list. Each button's text is replaced with that quality's own name, so the field
     * names describe slot positions only.
     */
    private TextView btnQualitySd, btnQualityHd, btnQualityFhd;
    /**
     * Shown only outside match mode, and only when currentChannel has qualities.
     */
    private LinearLayout qualityButtonsContainer;
    /**
     * Non-null only while the page shows HTML5 fullscreen video; while it is set, onShowCustomView
     * rejects any further custom view.
     */
    private View customView;
    /**
     * Paired with customView; cleared after its onCustomViewHidden is invoked so the same callback
     * is not reused.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Created during field initialisation, which for an activity happens on the main thread, so
     * the runnables posted here run on the UI thread.
     */
    private final Handler hideHandler = new Handler();
    /**
     * Posted HIDE_DELAY ms after the player layout appears and re-posted each time showTopBar
     * runs; it is removed in onDestroy.
     */
    private Runnable hideRunnable;
    private static final int HIDE_DELAY = 3000; // 3 seconds
    /**
     * Zero means absent for matchId, categoryId and channelId. Match mode needs matchId > 0, the
     * channels picker needs categoryId > 0, and the quality lookup needs channelId > 0.
     */
    private int matchId;
    private int categoryId;
    private int channelId;
    /**
     * The URL currently playing. ServerDialogAdapter receives it, and switchQuality compares
     * against it to detect a switch to what is already loaded.
     */
    private String currentServerUrl;
    /**
     * When non-null, this overrides the is_youtube and is_embed extras in setupWebView. The values
     * compared in this class are youtube, embed, hls, m3u8 and browser.
     */
    private String currentServerType;
    /**
     * Filled asynchronously by loadChannelQualityInfo or directly by switchToChannel. While it is
     * null, the quality row is never shown.
     */
    private Channel currentChannel;
    private boolean isMatch = false;
    /**
     * The sentinel "default" means no quality has been chosen yet. displayQualityButtons replaces
     * it with the first quality's name.
     */
    private String currentQuality = "default";
    /**
     * Incremented once per channel switch that stays in the WebView; hls and m3u8 switches leave
     * it unchanged.
     */
    private int channelSwitchCount = 0;
    private static final int CHANNEL_SWITCH_AD_FREQUENCY = 3;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate so that every view inflated
        // afterwards uses them.
        LocaleHelper.applyLanguage(this); // Apply saved language
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this)); // Apply saved theme
        super.onCreate(savedInstanceState);

        // Enable immersive fullscreen
        enableFullscreen();

        // Set system bar colors
        SystemBarHelper.setSystemBarColors(this);

        // Show a simple loading screen while initializing
        setContentView(R.layout.activity_loading);

        // These values are captured by the ad callback below. Missing string extras come back null
        // and missing int extras come back 0, and those defaults turn off match mode, the channels
        // picker and the quality lookup later on.
        final String channelName = getIntent().getStringExtra("channel_name");
        final String url = getIntent().getStringExtra("stream_url");
        final boolean isEmbed = getIntent().getBooleanExtra("is_embed", false);
        matchId = getIntent().getIntExtra("match_id", 0);
        isMatch = getIntent().getBooleanExtra("is_match", false);
        currentServerUrl = url;
        currentServerType = getIntent().getStringExtra("server_type");
        channelId = getIntent().getIntExtra("channel_id", 0);
        categoryId = getIntent().getIntExtra("category_id", 0);
        // getStringExtra returns null when the extra is absent, so the next line restores the
        // sentinel.
        currentQuality = getIntent().getStringExtra("current_quality");
        if (currentQuality == null) currentQuality = "default";

        // Show channel open ad BEFORE initializing the player
        AdsManager.getInstance(this).showChannelOpenAd(this, new AdsManager.InterstitialCallback() {
            // Both ad outcomes run the same setup, so the player always replaces the loading
            // screen once the interstitial step reports back in either way.
            @Override
            public void onAdClosed() {
                // Ad closed, now initialize the player
                setupWebView(channelName, url, isEmbed);
            }

            @Override
            public void onAdFailed() {
                // Ad failed or not ready, proceed anyway
                setupWebView(channelName, url, isEmbed);
            }
        });
    }

    /**
     * Calling setContentView a second time swaps the loading layout for the player layout. For
     * that reason every findViewById lookup happens here, after the ad step, and not in onCreate.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String channelName, String url, boolean isEmbed) {
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        channelTitle = findViewById(R.id.channel_title);
        backButton = findViewById(R.id.back_button);
        btnServersList = findViewById(R.id.btn_servers_list);
        btnChannelsList = findViewById(R.id.btn_channels_list);
        qualityButtonsContainer = findViewById(R.id.quality_buttons_container);
        btnQualitySd = findViewById(R.id.btn_quality_sd);
        btnQualityHd = findViewById(R.id.btn_quality_hd);
        btnQualityFhd = findViewById(R.id.btn_quality_fhd);

        if (channelName != null) {
            channelTitle.setText(channelName);
        }

        // The back button gets action code 0; the servers and channels buttons below use 1 and 2.
        backButton.setOnClickListener(new WebViewClickListener(this, 0));

        // Show/hide servers and channels list buttons based on match mode
        if (isMatch && matchId > 0) {
            // In match mode only the servers picker is shown, and both the quality row and the
            // channels picker are hidden.
            btnServersList.setVisibility(View.VISIBLE);
            btnServersList.setAlpha(1.0f);
            btnServersList.setOnClickListener(new WebViewClickListener(this, 1));
            Log.d("WebViewActivity", "Match mode enabled - showing servers button for match_id: " + matchId);
            if (qualityButtonsContainer != null) {
                qualityButtonsContainer.setVisibility(View.GONE);
            }
            if (btnChannelsList != null) {
                btnChannelsList.setVisibility(View.GONE);
            }
        } else {
            btnServersList.setVisibility(View.GONE);
            Log.d("WebViewActivity", "Not a match - hiding servers button");
            // Outside match mode, the channels picker is shown only when a category is known.
            // Otherwise its visibility is left as the layout set it.
            if (btnChannelsList != null && categoryId > 0) {
                btnChannelsList.setVisibility(View.VISIBLE);
                btnChannelsList.setAlpha(1.0f);
                btnChannelsList.setOnClickListener(new WebViewClickListener(this, 2));
                Log.d("WebViewActivity", "Channel mode enabled - showing channels button for category_id: " + categoryId);
            }
        }
        
        // Load channel info if we have channel_id
        if (channelId > 0 && !isMatch) {
            // The lookup runs only for channels. It is asynchronous, so the quality buttons can
            // appear after the stream has already started loading.
            Log.d("WebViewActivity", "Loading channel quality info for channel_id: " + channelId);
            loadChannelQualityInfo();
        } else {
            Log.d("WebViewActivity", "Skipping quality info - channelId: " + channelId + ", isMatch: " + isMatch);
        }

        // This must run after webView is assigned, because it attaches a touch listener to it and
        // starts the first hide timer.
        setupAutoHideTopBar();
        setupWebView(url, isEmbed);
    }

    /**
     * The server type, when present, overrides both flags. Example: extras is_youtube=false and
     * is_embed=false with server_type "youtube" give isYouTube=true and isEmbed=true. With
     * server_type "embed", isEmbed=true and isYouTube=false. With a null server type the extras
     * are kept as they are.
     */
    private void setupWebView(String url, boolean isEmbed) {
        // Check if it's YouTube
        boolean isYouTube = getIntent().getBooleanExtra("is_youtube", false);
        
        // If currentServerType is set, use it to override
        if (currentServerType != null) {
            isYouTube = "youtube".equals(currentServerType);
            isEmbed = "embed".equals(currentServerType) || isYouTube;
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are needed by web players. Playback without a user gesture
        // lets embedded players autoplay, and always allowing mixed content lets http streams load
        // inside https pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Caching is disabled, so every load fetches the resource again from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Enable database storage and zoom
        webSettings.setDatabaseEnabled(true);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Security and popup blocking
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Together with onCreateWindow returning false, these settings keep pages from opening
        // extra windows, whether a script or a target link asks for one.
        webSettings.setSupportMultipleWindows(false);

        // The client gets this activity and the YouTube flag; the static accessors at the end of
        // the class expose its helpers to it.
        webView.setWebViewClient(new AdBlockWebViewClient(this, isYouTube));

        // Handle full-screen video mode
        webView.setWebChromeClient(new WebChromeClient() {
            // Progress is reported from 0 to 100, and only a complete load hides the bar.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            // Returning false tells the WebView that no new window was created, so the request is
            // dropped.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                    Message resultMsg) {
                // Never open popup windows
                return false;
            }

            // Returning true marks the dialog as handled, and cancel() resolves the page's pending
            // call without showing anything, so the script continues.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Block JavaScript alerts
                result.cancel();
                return true;
            }

            // A cancelled confirm makes the page's confirm() call return false.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Block JavaScript confirms
                result.cancel();
                return true;
            }

            // When a custom view is already attached, the new one is rejected at once through its
            // own callback, so at most one custom view is ever attached.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;
                customViewCallback = callback;

                // Hide WebView completely
                View webViewContainer = findViewById(R.id.webview_container);
                // The WebView container is hidden so that only the video view takes the screen.
                if (webViewContainer != null) {
                    webViewContainer.setVisibility(View.GONE);
                }

                // Add video view to the fullscreen container
                FrameLayout fullscreenContainer = findViewById(R.id.fullscreen_container);
                // If the fullscreen container is missing, the view is still recorded in customView
                // but is not displayed.
                if (fullscreenContainer != null) {
                    fullscreenContainer.addView(customView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                }

                // Enable fullscreen mode
                enableFullscreen();
            }

            // This undoes onShowCustomView: it detaches the view, clears the field, shows the
            // WebView container again, and then notifies the WebView through the saved callback.
            @Override
            public void onHideCustomView() {
                if (customView == null) {
                    return;
                }

                // Remove video view from fullscreen container
                FrameLayout fullscreenContainer = findViewById(R.id.fullscreen_container);
                if (fullscreenContainer != null) {
                    fullscreenContainer.removeView(customView);
                }

                customView = null;

                // Show WebView container
                View webViewContainer = findViewById(R.id.webview_container);
                if (webViewContainer != null) {
                    webViewContainer.setVisibility(View.VISIBLE);
                }

                // The callback is cleared after use, so onBackPressed and onDestroy do not invoke
                // it a second time.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }

                // Immersive flags are applied again after the layout changes.
                enableFullscreen();
            }

            // Page console output is sent to logcat. Returning true marks the message as handled.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("WebView", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }
        });

        if (isEmbed || isYouTube) {
            String baseUrl;
            String finalUrl;

            if (isYouTube) {
                // Check if URL is already in embed format
                if (url.contains("/embed/")) {
                    // Already embed format, use as-is
                    finalUrl = url;
                    Log.d("WebViewActivity", "Using URL as-is: " + url);
                } else {
                    // Extract video ID and convert to embed URL
                    String videoId = extractYouTubeId(url);
                    Log.d("WebViewActivity", "Extracted YouTube ID: " + videoId + " from URL: " + url);
                    if (videoId != null) {
                        finalUrl = "https://www.youtube-nocookie.com/embed/" + videoId
                                + "?autoplay=1&rel=0&modestbranding=1&playsinline=1&enablejsapi=1";
                        Log.d("WebViewActivity", "Converted to embed URL: " + finalUrl);
                    } else {
                        // When no id can be extracted, the original URL is placed in the iframe
                        // unchanged.
                        finalUrl = url; // Use original even if no ID extracted
                    }
                }
                baseUrl = "https://www.youtube-nocookie.com";
            } else {
                // Embed other URLs directly
                finalUrl = url;
                Log.d("WebViewActivity", "Using URL as-is: " + url);
                baseUrl = "https://www.youtube.com"; // Generic base URL for other embeds
            }

            // Create HTML with iframe
            String html = buildEmbedHTML(finalUrl, isYouTube);
            Log.d("WebViewActivity", "Loading YouTube with baseURL: " + baseUrl);
            // The generated page is given an https origin through the base URL, instead of the
            // default data origin.
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
        } else {
            // Plain URLs are loaded directly, so this path gets no wrapper page and no ad-hiding
            // CSS or JS from buildEmbedHTML.
            webView.loadUrl(url);
        }
    }

    private String buildEmbedHTML(String embedUrl, boolean isYouTube) {
        if (isYouTube) {
            // Simpler HTML for YouTube
            return "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'>" +
                    "<style>" +
                    "* { margin:0; padding:0; overflow:hidden; }" +
                    "html, body { width:100%; height:100%; background:#000; }" +
                    "iframe { position:absolute; top:0; left:0; width:100%; height:100%; border:0; }" +
                    "</style>" +
                    "</head>" +
                    "<body>" +
                    "<iframe src='" + TextUtils.htmlEncode(embedUrl + (embedUrl.contains("?") ? "&" : "?") + "origin=https://www.youtube.com") +
                    "' frameborder='0' allowfullscreen webkitallowfullscreen mozallowfullscreen " +
                    "allow='accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; fullscreen'>" +
                    "</iframe>" +
                    "</body>" +
                    "</html>";
        } else {
            return "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'>" +
                    "<style>" +
                    "* { margin:0; padding:0; box-sizing:border-box; }" +
                    "html, body { width:100%; height:100%; background:#000; overflow:hidden; position:fixed; }" +
                    ".container { width:100%; height:100%; position:relative; overflow:hidden; }" +
                    "iframe { width:100%; height:100%; border:none; display:block; position:absolute; top:0; left:0; }" +
                    "/* دعم الشاشة الكاملة */" +
                    "iframe:-webkit-full-screen { width:100% !important; height:100% !important; }" +
                    "iframe:-moz-full-screen { width:100% !important; height:100% !important; }" +
                    "iframe:-ms-fullscreen { width:100% !important; height:100% !important; }" +
                    "iframe:fullscreen { width:100% !important; height:100% !important; }" +
                    "</style>" +
                    getAdvancedAdBlockCSS() +
                    "<script>" +
                    getAdBlockJS() +
                    "</script>" +
                    "</head>" +
                    "<body>" +
                    "<div class='container'>" +
                    "<iframe src='" + TextUtils.htmlEncode(embedUrl) + "' frameborder='0' allowfullscreen webkitallowfullscreen " +
                    "mozallowfullscreen scrolling='no' " +
                    "allow='autoplay; encrypted-media; fullscreen; picture-in-picture'></iframe>" +
                    "</div>" +
                    "</body>" +
                    "</html>";
        }
    }
    
    /**
     * The URL is split on its first marker. "watch?v=abc&t=5" gives "abc", and "youtu.be/xyz?t=1"
     * gives "xyz". Any URL containing "v=" anywhere takes the first branch, even a youtu.be link.
     * The method returns null when neither marker appears.
     */
    private String extractYouTubeId(String url) {
        if (url.contains("v=")) {
            return url.split("v=")[1].split("&")[0];
        } else if (url.contains("youtu.be/")) {
            return url.split("youtu.be/")[1].split("\\?")[0];
        }
        return null;
    }

    /**
     * Returns a complete style element, so it is concatenated after the page's own style block.
     * Every rule uses !important so it wins over inline and page styles. Attribute selectors such
     * as [class*='banner'] match any class or id that contains the substring.
     */
    private String getAdvancedAdBlockCSS() {
        return "<style>" +
                "/* Ultra Advanced Ad Blocker */" +
                "ins.adsbygoogle, " +
                ".adsbygoogle, " +
                ".ad, " +
                ".ads, " +
                ".advert, " +
                ".advertisement, " +
                ".ad-container, " +
                ".ad-wrapper, " +
                ".ad-banner, " +
                ".banner, " +
                ".popup, " +
                ".overlay, " +
                ".modal, " +
                ".sponsored, " +
                "[class*='ad-'], " +
                "[id*='ad-'], " +
                "[class*='ads-'], " +
                "[id*='ads-'], " +
                "[class*='advert'], " +
                "[id*='advert'], " +
                "[class*='banner'], " +
                "[id*='banner'], " +
                "[class*='sponsor'], " +
                "[id*='sponsor'], " +
                "[class*='google-ad'], " +
                "[id*='google-ad'], " +
                "[class*='doubleclick'], " +
                "[id*='doubleclick'], " +
                "iframe[src*='doubleclick'], " +
                "iframe[src*='googlesyndication'], " +
                "iframe[src*='advertising'], " +
                "iframe[src*='/ads/'], " +
                "iframe[src*='/ad/'], " +
                "div[id^='google_ads'], " +
                "div[class^='google-ad'], " +
                "#ad, #ads, #advert, #advertisement, #banner, #popup { " +
                "display: none !important; " +
                "visibility: hidden !important; " +
                "width: 0 !important; " +
                "height: 0 !important; " +
                "opacity: 0 !important; " +
                "position: absolute !important; " +
                "left: -9999px !important; " +
                "pointer-events: none !important; " +
                "}" +
                "</style>";
    }

    /**
     * The script runs in the wrapper page's head before the body is parsed. It replaces the
     * AdSense and analytics globals and window.open, then removes matching elements every 500 ms
     * for as long as the page lives.
     */
    private String getAdBlockJS() {
        return "// Ultra Ad Blocker JS\n" +
                "(function() {\n" +
                "  'use strict';\n" +
                "  // Block AdSense\n" +
                "  window.adsbygoogle = [];\n" +
                "  window.google_ad_client = null;\n" +
                "  window.google_ad_slot = null;\n" +
                "  // Block popups\n" +
                "  window.open = function() { return null; };\n" +
                "  // Block tracking\n" +
                "  window.ga = function() {};\n" +
                "  window.gtag = function() {};\n" +
                "  window._gaq = [];\n" +
                "  window._gat = {};\n" +
                "  // Remove ads continuously\n" +
                "  setInterval(function() {\n" +
                "    var selectors = '.ad,.ads,.advert,.advertisement,[class*=\"ad-\"],[id*=\"ad-\"],ins.adsbygoogle';\n" +
                "    document.querySelectorAll(selectors).forEach(function(el) {\n" +
                "      el.remove();\n" +
                "    });\n" +
                "  }, 500);\n" +
                "})();";
    }

    private boolean isPopupUrl(String url) {
        if (url == null)
            return false;

        String lowerUrl = url.toLowerCase();

        // Block common popup patterns
        return lowerUrl.contains("popup") ||
                lowerUrl.contains("popunder") ||
                lowerUrl.contains("redirect") ||
                lowerUrl.contains("click.php") ||
                lowerUrl.contains("clk.php") ||
                lowerUrl.contains("go.php") ||
                lowerUrl.contains("out.php") ||
                lowerUrl.contains("aff.php") ||
                lowerUrl.contains("/click/") ||
                lowerUrl.contains("/clk/") ||
                lowerUrl.contains("/go/") ||
                lowerUrl.contains("/out/") ||
                lowerUrl.contains("openx") ||
                lowerUrl.contains("adclick");
    }

    private boolean isAdUrl(String url) {
        if (url == null)
            return false;

        String lowerUrl = url.toLowerCase();

        // Block common ad patterns
        return lowerUrl.contains("/ads/") ||
                lowerUrl.contains("/ad/") ||
                lowerUrl.contains("/advert") ||
                lowerUrl.contains("/banner") ||
                lowerUrl.contains("/popup") ||
                lowerUrl.contains("/tracking") ||
                lowerUrl.contains("/analytics") ||
                lowerUrl.contains("/pixel") ||
                lowerUrl.contains("/beacon") ||
                lowerUrl.contains("ad.js") ||
                lowerUrl.contains("ads.js") ||
                lowerUrl.contains("adsbygoogle") ||
                lowerUrl.contains("pagead") ||
                lowerUrl.contains("ad-") ||
                lowerUrl.contains("ads-") ||
                lowerUrl.contains("adservice") ||
                lowerUrl.contains("adserver") ||
                lowerUrl.contains("sponsor") ||
                lowerUrl.matches(".*\\b(ad|ads|advert|banner|sponsor)\\b.*");
    }

    private boolean shouldBlockRequest(String host, String url) {
        if (host == null || url == null)
            return false;

        // Check if host is in ad hosts list
        for (String adHost : AD_HOSTS) {
            if (host.contains(adHost)) {
                return true;
            }
        }

        // Check URL patterns
        String lowerUrl = url.toLowerCase();
        return lowerUrl.matches(".*\\b(ad|ads|advert|banner|popup|tracking|analytics|pixel|beacon|sponsor|pagead|adservice|adserver|doubleclick|googlesyndication)\\b.*");
    }

    /**
     * Returns an empty text/plain body in place of the requested resource, so the page receives no
     * content for it.
     */
    private WebResourceResponse createEmptyResponse() {
        return new WebResourceResponse(
                "text/plain",
                "utf-8",
                new ByteArrayInputStream("".getBytes()));
    }

    private String getDomain(String url) {
        try {
            URL urlObj = new URL(url);
            return urlObj.getProtocol() + "://" + urlObj.getHost();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Runs two javascript: URLs in the current page. The first appends a style element to
     * document.head. The second replaces ad and analytics globals, overrides open, alert and
     * confirm, adds capture-phase click and mousedown filters on links containing ad, click, popup
     * or redirect, and starts a 300 ms sweep that removes matching elements and iframes and
     * disables matching links. Each call adds new listeners and a new interval, so calling it
     * again on the same page stacks them.
     */
    private void injectUltraAdBlocker(WebView view) {
        String css = "ins.adsbygoogle, .adsbygoogle, .ad, .ads, .advert, .advertisement, "
                + ".ad-container, .ad-wrapper, .ad-banner, .ad-box, .banner, .popup, .overlay, "
                + ".modal, .sponsored, .sponsor, "
                + "[class*='ad-'], [id*='ad-'], [class*='ads-'], [id*='ads-'], "
                + "[class*='advert'], [id*='advert'], [class*='banner'], [id*='banner'], "
                + "[class*='sponsor'], [id*='sponsor'], [class*='popup'], [id*='popup'], "
                + "[class*='google-ad'], [id*='google-ad'], [class*='doubleclick'], [id*='doubleclick'], "
                + "iframe[src*='doubleclick'], iframe[src*='googlesyndication'], iframe[src*='advertising'], "
                + "iframe[src*='/ads/'], iframe[src*='/ad/'], "
                + "div[id^='google_ads'], div[class^='google-ad'], "
                + "#ad, #ads, #advert, #advertisement, #banner, #popup, #overlay { "
                + "display: none !important; visibility: hidden !important; "
                + "width: 0 !important; height: 0 !important; opacity: 0 !important; "
                + "position: absolute !important; left: -9999px !important; "
                + "pointer-events: none !important; z-index: -1 !important; }";

        // The CSS is embedded in a JavaScript template literal, so the CSS text must not contain a
        // backtick.
        view.loadUrl(
                "javascript:(function() {" +
                        "var style = document.createElement('style');" +
                        "style.innerHTML = `" + css + "`;" +
                        "document.head.appendChild(style);" +
                        "})()");

        // Aggressive JavaScript to block ads and popups
        view.loadUrl(
                "javascript:(function() {" +
                        "'use strict';" +
                        // Block ad loading functions
                        "window.adsbygoogle = [];" +
                        "window.google_ad_client = null;" +
                        "window.google_ad_slot = null;" +
                        "window.googletag = { cmd: [] };" +
                        // Block popup functions
                        "window.open = function() { return null; };" +
                        "window.alert = function() {};" +
                        "window.confirm = function() { return false; };" +
                        // Block analytics
                        "window.ga = function() {};" +
                        "window.gtag = function() {};" +
                        "window._gaq = [];" +
                        "window._gat = {};" +
                        // Block Facebook tracking
                        "window.fbq = function() {};" +
                        "window._fbq = function() {};" +
                        // Prevent location changes
                        "var originalLocation = window.location;" +
                        "try { Object.defineProperty(window, 'location', {" +
                        "  get: function() { return originalLocation; }," +
                        "  set: function(val) { if (!val.includes('ad')) originalLocation = val; }" +
                        "}); } catch (e) {}" +
                        // Block clicks on ad elements
                        "document.addEventListener('click', function(e) {" +
                        "  var target = e.target;" +
                        "  var href = target.href || (target.parentElement && target.parentElement.href);" +
                        "  if (href && (href.includes('ad') || href.includes('click') || href.includes('popup') || href.includes('redirect'))) {" +
                        "    e.preventDefault();" +
                        "    e.stopPropagation();" +
                        "    return false;" +
                        "  }" +
                        "}, true);" +
                        // Block mousedown events
                        "document.addEventListener('mousedown', function(e) {" +
                        "  var target = e.target;" +
                        "  if (target.tagName === 'A') {" +
                        "    var href = target.href;" +
                        "    if (href && (href.includes('ad') || href.includes('click') || href.includes('popup'))) {" +
                        "      e.preventDefault();" +
                        "      e.stopPropagation();" +
                        "      return false;" +
                        "    }" +
                        "  }" +
                        "}, true);" +
                        // Remove ads continuously
                        "setInterval(function() {" +
                        "  var selectors = '.ad,.ads,.advert,.advertisement,.banner,.popup,.overlay,.modal,.sponsored,[class*=\"ad-\"],[id*=\"ad-\"],ins.adsbygoogle';"
                        +
                        "  document.querySelectorAll(selectors).forEach(function(el) {" +
                        "    el.remove();" +
                        "  });" +
                        "  /* إزالة iframes المشبوهة */" +
                        "  document.querySelectorAll('iframe').forEach(function(iframe) {" +
                        "    var src = iframe.src.toLowerCase();" +
                        "    if (src.includes('ad') || src.includes('banner') || src.includes('popup')) {" +
                        "      iframe.remove();" +
                        "    }" +
                        "  });" +
                        "  /* إزالة روابط الإعلانات */" +
                        "  document.querySelectorAll('a').forEach(function(link) {" +
                        "    var href = link.href.toLowerCase();" +
                        "    if (href.includes('/ad') || href.includes('click') || href.includes('popup') || href.includes('redirect')) {"
                        +
                        "      link.style.pointerEvents = 'none';" +
                        "      link.onclick = function(e) { e.preventDefault(); return false; };" +
                        "    }" +
                        "  });" +
                        "}, 300);" +
                        "})()");
    }

    /**
     * Fetches the full channel list (category 0) and scans it for channelId; the first matching id
     * wins. If no channel matches, currentChannel stays null and the quality row never appears. A
     * failed request is only logged.
     */
    private void loadChannelQualityInfo() {
        Log.d("WebViewActivity", "Loading quality info for channel_id: " + channelId);
        
        // Load channels to find quality info for this channel
        RetrofitClient.getApiService().getChannelsByCategory("channels", 0)
                .enqueue(new Callback<ApiResponse<List<Channel>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<Channel>>> call,
                            Response<ApiResponse<List<Channel>>> response) {
                        // The body and its data list are checked before iterating, since either
                        // can be null.
                        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                            for (Channel channel : response.body().getData()) {
                                if (channel.getId() == channelId) {
                                    currentChannel = channel;
                                    Log.d("WebViewActivity", "Found channel: " + channel.getName());
                                    break;
                                }
                            }

                            if (currentChannel != null) {
                                // Display quality buttons on the UI thread
                                runOnUiThread(() -> {
                                    // Retrofit on Android already delivers callbacks on the main
                                    // thread, so this lambda runs immediately on that same thread.
                                    displayQualityButtons();
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
                        Log.e("WebViewActivity", "Failed to load channel quality info: " + t.getMessage());
                    }
                });
    }

    private void setupAutoHideTopBar() {
        // Auto-hide top bar after 3 seconds
        hideRunnable = new WebViewRunnable(this, 0);
        // This first post hides the bar and buttons three seconds after the player appears, unless
        // a tap comes first.
        hideHandler.postDelayed(hideRunnable, HIDE_DELAY);

        // Show top bar on touch
        webView.setOnTouchListener((view, event) -> {
            // Only ACTION_DOWN toggles the bar, so each tap toggles exactly once. Returning false
            // lets the WebView still receive the touch for scrolling and player controls.
            // performClick is called for accessibility.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.performClick();
                toggleTopBar();
            }
            return false;
        });
    }

    private void toggleTopBar() {
        // The top bar is found as the direct parent of channel_title, so the layout must keep the
        // title as a direct child of the bar.
        View topBar = findViewById(R.id.channel_title).getParent() instanceof View ? (View) findViewById(R.id.channel_title).getParent() : null;
        if (topBar != null) {
            if (topBar.getVisibility() == View.VISIBLE) {
                hideTopBar();
            } else {
                showTopBar();
            }
        }
    }

    private void hideTopBar() {
        View topBar = findViewById(R.id.channel_title).getParent() instanceof View ? (View) findViewById(R.id.channel_title).getParent() : null;
        if (topBar != null) {
            // The bar fades out over 300 ms and becomes GONE only in the end action, so during the
            // fade toggleTopBar still sees it as visible. Its alpha stays 0 afterwards until
            // showTopBar resets it.
            topBar.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(() -> topBar.setVisibility(View.GONE));
        }
        
        // Hide servers button
        if (btnServersList != null && btnServersList.getVisibility() == View.VISIBLE) {
            // Only buttons that are currently visible are faded. Each gets a WebViewRunnable end
            // action, with codes 2, 3 and 1 for servers, channels and quality respectively.
            btnServersList.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(new WebViewRunnable(this, 2));
        }
        
        // Hide channels button
        if (btnChannelsList != null && btnChannelsList.getVisibility() == View.VISIBLE) {
            btnChannelsList.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(new WebViewRunnable(this, 3));
        }
        
        // Hide quality buttons
        if (qualityButtonsContainer != null && qualityButtonsContainer.getVisibility() == View.VISIBLE) {
            qualityButtonsContainer.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(new WebViewRunnable(this, 1));
        }
    }

    /**
     * setAlpha(1f) makes the bar visible at once, so the following animate call only targets a
     * value that is already reached.
     */
    private void showTopBar() {
        View topBar = findViewById(R.id.channel_title).getParent() instanceof View ? (View) findViewById(R.id.channel_title).getParent() : null;
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
            topBar.setAlpha(1f);
            topBar.animate()
                    .alpha(1f)
                    .setDuration(300);

            // Reset auto-hide timer
            hideHandler.removeCallbacks(hideRunnable);
            // The pending hide is removed before it is posted again, so only one is ever queued
            // and each tap restarts the full three-second delay.
            hideHandler.postDelayed(hideRunnable, HIDE_DELAY);
        }
        
        // Show servers button if in match mode
        if (isMatch && matchId > 0 && btnServersList != null) {
            // These visibility conditions match the ones in setupWebView, so tapping cannot show a
            // picker that the current mode hides.
            btnServersList.setVisibility(View.VISIBLE);
            btnServersList.setAlpha(1f);
        }
        
        // Show channels button if in channel mode
        if (!isMatch && btnChannelsList != null && categoryId > 0) {
            btnChannelsList.setVisibility(View.VISIBLE);
            btnChannelsList.setAlpha(1f);
        }
        
        // Show quality buttons if available
        if (!isMatch && qualityButtonsContainer != null && currentChannel != null && currentChannel.hasQualities()) {
            // Quality buttons return only when the loaded channel actually has qualities.
            qualityButtonsContainer.setVisibility(View.VISIBLE);
            qualityButtonsContainer.setAlpha(1f);
            qualityButtonsContainer.animate().alpha(1f).setDuration(300);
        }
    }


    /**
     * Example: qualities [480p, 720p] with currentQuality "default". currentQuality becomes
     * "480p", the SD slot shows "480p", the HD slot shows "720p", and FHD stays GONE; then the
     * 480p slot is marked selected. Qualities after the third are not shown. Returns early while
     * the channel has not loaded yet.
     */
    private void displayQualityButtons() {
        if (currentChannel == null || qualityButtonsContainer == null) {
            Log.d("WebViewActivity", "Cannot display quality buttons - channel or container is null");
            return;
        }

        // Hide all buttons first
        if (btnQualitySd != null) btnQualitySd.setVisibility(View.GONE);
        // All slots are reset first, so a channel with fewer qualities does not leave stale
        // buttons from an earlier channel visible.
        if (btnQualityHd != null) btnQualityHd.setVisibility(View.GONE);
        if (btnQualityFhd != null) btnQualityFhd.setVisibility(View.GONE);

        if (!currentChannel.hasQualities()) {
            Log.d("WebViewActivity", "Channel has no qualities");
            qualityButtonsContainer.setVisibility(View.GONE);
            return;
        }

        List<Channel.Quality> qualities = currentChannel.getQualities();
        Log.d("WebViewActivity", "Channel has " + qualities.size() + " qualities");

        // Set default quality if not set
        if (currentQuality == null || currentQuality.equals("default")) {
            // The first listed quality becomes the default; an empty list leaves the sentinel in
            // place.
            if (!qualities.isEmpty()) {
                currentQuality = qualities.get(0).getName();
            }
        }

        // At most three qualities fit, because there are only three slots.
        for (int i = 0; i < Math.min(3, qualities.size()); i++) {
            final Channel.Quality quality = qualities.get(i);
            TextView button = null;

            if (i == 0 && btnQualitySd != null) button = btnQualitySd;
            else if (i == 1 && btnQualityHd != null) button = btnQualityHd;
            else if (i == 2 && btnQualityFhd != null) button = btnQualityFhd;

            if (button != null) {
                button.setText(quality.getName());
                button.setVisibility(View.VISIBLE);
                Log.d("WebViewActivity", "Showing quality button: " + quality.getName());

                // Each listener captures its own Quality object; action code 3 routes the click to
                // switchQuality.
                button.setOnClickListener(new ViewClickDispatcher(3, this, quality));
            }
        }

        // Make sure container is visible
        qualityButtonsContainer.setVisibility(View.VISIBLE);
        qualityButtonsContainer.setAlpha(1f);
        Log.d("WebViewActivity", "Quality buttons container is now visible");

        // Update button states
        updateQualityButtonsState();
    }

    /**
     * Marks the first slot whose quality name equals currentQuality as selected. If two qualities
     * share a name, the earlier slot wins; if none match, every slot stays unselected.
     */
    private void updateQualityButtonsState() {
        if (currentChannel == null || !currentChannel.hasQualities()) {
            return;
        }

        // Reset all buttons
        if (btnQualitySd != null) btnQualitySd.setSelected(false);
        if (btnQualityHd != null) btnQualityHd.setSelected(false);
        if (btnQualityFhd != null) btnQualityFhd.setSelected(false);

        // Find and select current quality
        List<Channel.Quality> qualities = currentChannel.getQualities();
        for (int i = 0; i < Math.min(3, qualities.size()); i++) {
            Channel.Quality quality = qualities.get(i);
            if (quality.getName().equals(currentQuality)) {
                TextView button = null;
                if (i == 0) button = btnQualitySd;
                else if (i == 1) button = btnQualityHd;
                else if (i == 2) button = btnQualityFhd;

                if (button != null) {
                    button.setSelected(true);
                }
                break;
            }
        }
    }

    /**
     * A null quality or an empty URL is rejected with a toast. Otherwise the state is updated,
     * then the new type chooses the route: hls or m3u8 goes to PlayerActivity, YouTube to an
     * id-based embed, embed to the iframe wrapper, and anything else loads directly.
     */
    private void switchQuality(Channel.Quality quality) {
        if (quality == null) {
            return;
        }

        String newUrl = quality.getUrl();
        String newType = quality.getType();

        if (newUrl == null || newUrl.isEmpty()) {
            Toast.makeText(this, "هذه الجودة غير متوفرة", Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if already on this quality
        if (quality.getName().equals(currentQuality) && newUrl.equals(currentServerUrl)) {
            // Both the name and the URL must match for a switch to count as a no-op; the same name
            // with a different URL still reloads.
            Toast.makeText(this, "أنت تشاهد بالفعل بجودة " + quality.getName(), Toast.LENGTH_SHORT).show();
            return;
        }

        // The fields are updated before the HLS branch, so they already hold the new values when
        // this activity finishes.
        currentQuality = quality.getName();
        currentServerUrl = newUrl;
        currentServerType = newType;

        // Check if it's HLS stream - open in PlayerActivity
        if ("hls".equals(newType) || "m3u8".equals(newType)) {
            // The channel's Arabic or default name is chosen by the saved app language, and the
            // quality name is appended to it in the extra.
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("channel_name",
                    ("ar".equals(LocaleHelper.getLanguage(this)) ? currentChannel.getNameAr()
                            : currentChannel.getName()) + " - " + quality.getName());
            intent.putExtra("stream_url", newUrl);
            intent.putExtra("stream_type", "hls");
            intent.putExtra("channel_id", channelId);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("current_quality", quality.getName());
            startActivity(intent);
            finish(); // Close WebViewActivity
            return;
        }

        // Reload WebView with new URL
        boolean isYouTube = "youtube".equals(newType);
        // Every YouTube type is also treated as an embed, which is why the YouTube branch is
        // checked first.
        boolean isEmbed = "embed".equals(newType) || isYouTube;

        if (isYouTube) {
            String videoId = extractYouTubeId(newUrl);
            if (videoId != null) {
                String embedUrl = "https://www.youtube-nocookie.com/embed/" + videoId
                        + "?autoplay=1&rel=0&modestbranding=1&playsinline=1&enablejsapi=1";

                String html = buildEmbedHTML(embedUrl, true);
                webView.loadDataWithBaseURL(
                        "https://www.youtube-nocookie.com",
                        html, "text/html", "UTF-8", null);
            }
        } else if (isEmbed) {
            String html = buildEmbedHTML(newUrl, false);
            webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(newUrl);
        }

        // Update button states
        updateQualityButtonsState();

        // Update channel title to show quality
        String channelName = "ar".equals(LocaleHelper.getLanguage(this)) ? currentChannel.getNameAr() : currentChannel.getName();
        // The title is formatted from a string resource that takes the channel name and the
        // quality name.
        String titleWithQuality = getString(R.string.channel_with_quality, channelName, quality.getName());
        channelTitle.setText(titleWithQuality);
        Toast.makeText(this, getString(R.string.switched_to_quality, quality.getName()),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses the channel list layout. The dialog is shown straight away with an empty list, and
     * the adapter is attached when the response arrives. An empty result or a failure dismisses it
     * with a toast.
     */
    private void showServersDialog() {
        // Create dialog
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_channels_list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The layout manager is set before any data arrives, so the list is ready as soon as the
        // adapter is attached.
        RecyclerView recyclerView = dialogView.findViewById(R.id.channels_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ImageButton btnClose = dialogView.findViewById(R.id.btn_close_dialog);
        btnClose.setOnClickListener(v -> dialog.dismiss());

        // Load servers
        loadServersForDialog(recyclerView, dialog);

        dialog.show();
    }

    /**
     * Same construction as showServersDialog, except the list is filled with the channels of the
     * current category.
     */
    private void showChannelsDialog() {
        // Create dialog
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_channels_list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        RecyclerView recyclerView = dialogView.findViewById(R.id.channels_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ImageButton btnClose = dialogView.findViewById(R.id.btn_close_dialog);
        btnClose.setOnClickListener(v -> dialog.dismiss());

        // Load channels
        loadChannelsForDialog(recyclerView, dialog);

        dialog.show();
    }

    /**
     * The request is filtered by categoryId. The current channelId is passed to the adapter, and a
     * selection runs switchToChannel before the dialog is dismissed.
     */
    private void loadChannelsForDialog(RecyclerView recyclerView, AlertDialog dialog) {
        RetrofitClient.getApiService().getChannelsByCategory("channels", categoryId)
                .enqueue(new Callback<ApiResponse<List<Channel>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<Channel>>> call, 
                                         Response<ApiResponse<List<Channel>>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                            List<Channel> channels = response.body().getData();

                            // This second null check repeats the outer condition; an empty list
                            // takes the no-channels branch.
                            if (channels != null && !channels.isEmpty()) {
                                boolean isArabic = "ar".equals(LocaleHelper.getLanguage(WebViewActivity.this));
                                ChannelDialogAdapter adapter = new ChannelDialogAdapter(
                                    channels, channelId, isArabic,
                                    channel -> {
                                        // Switch to selected channel in WebViewActivity
                                        switchToChannel(channel);
                                        dialog.dismiss();
                                    }
                                );
                                recyclerView.setAdapter(adapter);
                            } else {
                                Toast.makeText(WebViewActivity.this, "لا توجد قنوات متاحة", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(WebViewActivity.this, "فشل تحميل القنوات", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
                        Toast.makeText(WebViewActivity.this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Example: a channel whose qualities start with 720p (URL a, type embed) plays URL a as an
     * embed, sets currentQuality to 720p and rebuilds the buttons. A channel without qualities
     * plays its own stream URL and type, and currentQuality keeps its previous value.
     */
    private void switchToChannel(Channel channel) {
        // Load new channel in current WebViewActivity
        if (channel == null) return;
        
        channelId = channel.getId();
        // channelId, currentChannel and the title are updated before the URL check below.
        currentChannel = channel;
        
        // Update channel title
        String channelName = "ar".equals(LocaleHelper.getLanguage(this)) ? channel.getNameAr() : channel.getName();
        channelTitle.setText(channelName);
        
        // Get stream URL and type
        String streamUrl;
        String streamType = channel.getStreamType();
        
        // If channel has qualities, use the first one
        if (channel.hasQualities() && !channel.getQualities().isEmpty()) {
            // hasQualities and the emptiness test are both checked, so get(0) always has an
            // element.
            Channel.Quality firstQuality = channel.getQualities().get(0);
            streamUrl = firstQuality.getUrl();
            streamType = firstQuality.getType();
            currentQuality = firstQuality.getName();
            
            // Update quality buttons
            displayQualityButtons();
        } else {
            streamUrl = channel.getStreamUrl();
        }
        
        if (streamUrl == null || streamUrl.isEmpty()) {
            Toast.makeText(this, "هذه القناة غير متوفرة", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Update current server info
        currentServerUrl = streamUrl;
        // The stored URL and type follow the quality actually chosen, not the channel's base
        // stream.
        currentServerType = streamType;
        
        // Check if it's HLS stream - open in PlayerActivity
        if ("hls".equals(streamType) || "m3u8".equals(streamType)) {
            // The HLS handoff carries category and quality so the next screen can keep offering
            // channel and quality choices.
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("channel_name", channelName);
            intent.putExtra("stream_url", streamUrl);
            intent.putExtra("stream_type", "hls");
            intent.putExtra("channel_id", channelId);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("current_quality", currentQuality);
            startActivity(intent);
            finish(); // Close WebViewActivity
        } else {
            // Increment channel switch counter
            channelSwitchCount++;
            
            // Show channel switch ad, then load the channel
            final String finalStreamUrl = streamUrl;
            // streamType can be reassigned above, so it cannot be captured by the anonymous
            // callback; final copies are taken for all three values.
            final String finalStreamType = streamType;
            final String finalChannelName = channelName;
            
            // Both ad outcomes load the same values, so the switch always completes once the ad
            // step reports back.
            AdsManager.getInstance(this).showChannelSwitchAd(this, new AdsManager.InterstitialCallback() {
                @Override
                public void onAdClosed() {
                    // Ad closed, load new channel
                    Log.d("WebViewActivity", "Ad closed, loading new channel");
                    loadChannelInWebView(finalStreamUrl, finalStreamType, finalChannelName);
                }
                
                @Override
                public void onAdFailed() {
                    // Ad failed or not ready, load new channel immediately
                    Log.d("WebViewActivity", "Ad failed or not ready, loading new channel immediately");
                    loadChannelInWebView(finalStreamUrl, finalStreamType, finalChannelName);
                }
            });
        }
    }
    
    /**
     * Uses the same routing as switchQuality: YouTube through an id-based embed, embed through the
     * iframe wrapper, and anything else by direct load. The confirmation toast is shown whichever
     * route is taken.
     */
    private void loadChannelInWebView(String streamUrl, String streamType, String channelName) {
        // Load channel HTML in WebView
        boolean isYouTube = "youtube".equals(streamType);
        boolean isEmbed = "embed".equals(streamType) || isYouTube;
        
        if (isYouTube) {
            String videoId = extractYouTubeId(streamUrl);
            if (videoId != null) {
                String embedUrl = "https://www.youtube-nocookie.com/embed/" + videoId 
                        + "?autoplay=1&rel=0&modestbranding=1&playsinline=1&enablejsapi=1";
                String html = buildEmbedHTML(embedUrl, true);
                webView.loadDataWithBaseURL("https://www.youtube-nocookie.com", html, "text/html", "UTF-8", null);
            }
        } else if (isEmbed) {
            String html = buildEmbedHTML(streamUrl, false);
            webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(streamUrl);
        }
        
        Toast.makeText(WebViewActivity.this, "تم التبديل إلى " + channelName, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Fetches the match by matchId and lists its servers. currentServerUrl is passed to the
     * adapter, and a selection calls switchToServer with that server's URL and type before the
     * dialog is dismissed.
     */
    private void loadServersForDialog(RecyclerView recyclerView, AlertDialog dialog) {
        RetrofitClient.getApiService().getMatch(matchId).enqueue(new Callback<Match>() {
            @Override
            public void onResponse(Call<Match> call, Response<Match> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Server> servers = response.body().getServers();
                    if (servers != null && !servers.isEmpty()) {
                        ServerDialogAdapter adapter = new ServerDialogAdapter(servers, currentServerUrl, server -> {
                            // Switch to selected server in WebViewActivity
                            switchToServer(server.getUrl(), server.getType());
                            dialog.dismiss();
                        });
                        recyclerView.setAdapter(adapter);
                    } else {
                        Toast.makeText(WebViewActivity.this, "لا توجد سيرفرات متاحة", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(WebViewActivity.this, "فشل تحميل السيرفرات", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Match> call, Throwable t) {
                Toast.makeText(WebViewActivity.this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }
    
    /**
     * The fields are updated first. For HLS, the handoff reuses the current title text and passes
     * the match extras instead of channel ones. The "browser" type and any unrecognised type both
     * load the URL directly.
     */
    private void switchToServer(String url, String type) {
        currentServerUrl = url;
        currentServerType = type;
        
        // Check if it's HLS stream - open in PlayerActivity
        if ("hls".equals(type) || "m3u8".equals(type)) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("channel_name", channelTitle.getText().toString());
            intent.putExtra("stream_url", url);
            intent.putExtra("stream_type", "hls");
            intent.putExtra("match_id", matchId);
            intent.putExtra("is_match", isMatch);
            startActivity(intent);
            finish(); // Close WebViewActivity
            return;
        }

        // Load new URL in WebView
        boolean isYouTube = "youtube".equals(type);
        boolean isEmbed = "embed".equals(type) || isYouTube;

        if (isYouTube) {
            String videoId = extractYouTubeId(url);
            if (videoId != null) {
                String embedUrl = "https://www.youtube-nocookie.com/embed/" + videoId
                        + "?autoplay=1&rel=0&modestbranding=1&playsinline=1&enablejsapi=1";

                String html = buildEmbedHTML(embedUrl, true);
                webView.loadDataWithBaseURL(
                        "https://www.youtube-nocookie.com",
                        html, "text/html", "UTF-8", null);
            }
        } else if (isEmbed) {
            String html = buildEmbedHTML(url, false);
            webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "UTF-8", null);
        } else if ("browser".equals(type)) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url); // Default handling
        }
    }

    private void enableFullscreen() {
        View decorView = getWindow().getDecorView();
        // Hides both the status and navigation bars. The sticky immersive flag lets a swipe show
        // them only briefly, and the layout flags let content draw behind the bars without
        // resizing.
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then steps back through WebView history, and only
        // then closes the activity.
        if (customView != null && customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers pauses JavaScript timers for every WebView in the process; resumeTimers
            // in onResume undoes it.
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again whenever the window regains focus, since dialogs and
        // the system can clear them.
        if (hasFocus) {
            enableFullscreen();
        }
    }

    @Override
    public void onDestroy() {
        // Exit fullscreen if active
        if (customView != null && customViewCallback != null) {
            // Fullscreen video is ended before the WebView is torn down, while the callback's
            // WebView still exists.
            customViewCallback.onCustomViewHidden();
            customView = null;
            customViewCallback = null;
        }

        if (webView != null) {
            // Stop all loading and clean up WebView thoroughly
            webView.stopLoading();
            // Loading stops and the page is blanked before destroy(), because no WebView call is
            // valid after it. The field is then set to null so later lifecycle calls skip it.
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }

        // Remove auto-hide callback
        hideHandler.removeCallbacks(hideRunnable);

        super.onDestroy();
    }

    // Reached through WebViewClickListener
    static void finishActivity(WebViewActivity activity, View v) {
        // These static package-level bridges let the listener and runnable classes call this
        // activity's private members through an activity reference.
        activity.finish();
    }

    static void showServersDialogFor(WebViewActivity activity, View v) {
        activity.showServersDialog();
    }

    static void showChannelsDialogFor(WebViewActivity activity, View v) {
        activity.showChannelsDialog();
    }

    // Reached through WebViewRunnable
    static void hideTopBarFor(WebViewActivity activity) {
        activity.hideTopBar();
    }

    static void hideQualityButtons(WebViewActivity activity) {
        // This runs as the end action of the quality row's fade, so alpha stays 0 until showTopBar
        // sets it back to 1.
        activity.qualityButtonsContainer.setVisibility(View.GONE);
    }

    static void hideServersButton(WebViewActivity activity) {
        // End action of the servers button fade; showTopBar later sets visibility and alpha back.
        activity.btnServersList.setVisibility(View.GONE);
    }

    static void hideChannelsButton(WebViewActivity activity) {
        // End action of the channels button fade; it is restored in the same way by showTopBar.
        activity.btnChannelsList.setVisibility(View.GONE);
    }

    // Reached through ViewClickDispatcher (action 3)
    static void switchQualityFor(WebViewActivity activity, Channel.Quality quality, View v) {
        activity.switchQuality(quality);
    }

    // Accessors for AdBlockWebViewClient
    static ProgressBar getProgressBar(WebViewActivity activity) {
        // Returns null if called before the player layout has been inflated.
        return activity.progressBar;
    }

    static String getDomain(WebViewActivity activity, String url) {
        // Delegates to the instance getDomain, so the scheme and host extraction stays in one
        // place.
        return activity.getDomain(url);
    }

    static boolean isAdUrl(WebViewActivity activity, String url) {
        return activity.isAdUrl(url);
    }

    static boolean isPopupUrl(WebViewActivity activity, String url) {
        return activity.isPopupUrl(url);
    }

    static boolean shouldBlockRequest(WebViewActivity activity, String host, String url) {
        // Same host list and pattern check as the instance method; null host or URL gives false.
        return activity.shouldBlockRequest(host, url);
    }

    static WebResourceResponse createEmptyResponse(WebViewActivity activity) {
        // Each call builds a new response with its own empty stream.
        return activity.createEmptyResponse();
    }

    static void injectUltraAdBlocker(WebViewActivity activity, WebView view) {
        // Runs both injected scripts in the given view each time it is called.
        activity.injectUltraAdBlocker(view);
    }
}
