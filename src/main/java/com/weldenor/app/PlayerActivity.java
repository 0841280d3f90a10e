/*
 * Full-screen stream player activity that reads a stream URL and type from its launch intent,
 * sends YouTube, browser, embed and external types to other screens, and plays every other type in
 * ExoPlayer once an interstitial ad callback fires. startPlayer builds playback: it replaces any
 * existing player, sizes the buffers by free RAM and picks a progressive or HLS source from the
 * shape of the URL. The shared field channelUrl is the URL that every start, retry and switch path
 * reads, so each path writes it before rebuilding playback. Player errors drive a retry counter:
 * two delayed retries of the same stream, then a move to the next quality for channels or the next
 * server for matches, ending in a blocking error dialog. Control buttons, quality buttons and the
 * channel or server pickers are rebound after each start. Static methods near the end expose
 * fields and actions to the dispatcher and callback classes.
 */
package com.weldenor.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.adapters.ChannelDialogAdapter;
import com.weldenor.app.adapters.ServerDialogAdapter;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Match;
import com.weldenor.app.models.Server;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerActivity extends AppCompatActivity {

    private static final String TAG = "PlayerActivity";
    /**
     * This counts errors, not retries. With 3, the first and second errors each schedule a delayed
     * retry, and the third moves on to the next quality or server.
     */
    private static final int MAX_RETRIES = 3;

    private StyledPlayerView playerView;
    private ExoPlayer player;
    private ProgressBar progressBar;
    private String channelName;
    /**
     * Holds the URL that the next startPlayer, retryCurrentStream or reinitializeWithQuality
     * loads. Every quality, server and channel switch overwrites it.
     */
    private String channelUrl;
    private String streamType;
    /**
     * Follows channelUrl on server-based paths (onCreate, switchToNextServer, switchToServer, the
     * error dialog retry). It is read back only through getCurrentServerUrl.
     */
    private String currentServerUrl;
    /**
     * Zero means absent for each of these. A matchId above zero marks a match, a channelId of zero
     * hides the quality buttons, and a categoryId of zero hides the channels button.
     */
    private int channelId, categoryId, matchId;
    private boolean isMatch = false;
    /**
     * Holds the name of the quality in play. displayQualityButtons replaces the sentinel "default"
     * with the first quality's name, and switchToChannel puts the sentinel back.
     */
    private String currentQuality = "default";
    /**
     * Position in the channel's quality list used by automatic fallback. switchToNextQuality
     * increments it before reading, so the first fallback plays index 1, not index 0.
     */
    private int currentQualityIndex = 0;

    private Channel currentChannel;
    private List<Channel.Quality> availableQualities = new ArrayList<>();
    /**
     * Filled asynchronously by loadMatchServers, in the order the match response lists its
     * servers. It stays empty until that request returns, and a failed request leaves the previous
     * contents.
     */
    private List<String> matchServers = new ArrayList<>();
    private int currentServerIndex = 0;
    private int retryCount = 0;
    /**
     * Set when an error is taken up and cleared when playback reaches READY, a retry or switch is
     * issued, or a final error is shown. While it is set, further player errors are ignored, so
     * the pending 2-second retry is not doubled.
     */
    private boolean isAutoSwitching = false;
    
    private LinearLayout qualityButtonsContainer;
    private TextView btnQualitySd, btnQualityHd, btnQualityFhd;
    
    private boolean isControlsLocked = false;
    
    /**
     * Index into resizeModes. The resize button advances it modulo the array length.
     */
    private int currentResizeMode = 0;
    private final int[] resizeModes = {
        AspectRatioFrameLayout.RESIZE_MODE_FIT,
        AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
        AspectRatioFrameLayout.RESIZE_MODE_FILL
    };
    /**
     * Toast labels that parallel resizeModes. Both arrays must keep the same length and order.
     */
    private final String[] resizeModeNames = {"ملء الشاشة", "تكبير", "تمديد"};
    
    /**
     * Index 2 selects 1.0f in playbackSpeeds and "1.0x" in speedNames. The two arrays are parallel
     * and are indexed together by showSpeedDialog.
     */
    private int currentSpeedIndex = 2;
    private final float[] playbackSpeeds = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    private final String[] speedNames = {"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "2.0x"};
    
    /**
     * Stays null until setupPlayerUI runs, so showVolumeDialog returns early on the loading screen
     * or the WebView routes.
     */
    private AudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme helpers run before super.onCreate, so they come ahead of any layout
        // inflation in this activity.
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);
        
        channelName = getIntent().getStringExtra("channel_name");
        // The URL comes from the "stream_url" extra first. If that is null or empty, the
        // "channel_url" extra below is used instead.
        channelUrl = getIntent().getStringExtra("stream_url");
        streamType = getIntent().getStringExtra("stream_type");
        channelId = getIntent().getIntExtra("channel_id", 0);
        categoryId = getIntent().getIntExtra("category_id", 0);
        matchId = getIntent().getIntExtra("match_id", 0);
        // Any positive match_id switches the activity to match mode: server fallback instead of
        // quality fallback, and a servers button instead of a channels button.
        isMatch = matchId > 0;
        
        if (channelUrl == null || channelUrl.isEmpty()) {
            channelUrl = getIntent().getStringExtra("channel_url");
        }
        
        currentServerUrl = channelUrl;
        
        // detectStreamType never returns null, so the switch in handleStreamType can call
        // toLowerCase safely after this fill-in.
        if (streamType == null || streamType.isEmpty()) {
            streamType = detectStreamType(channelUrl);
        }
        
        Log.d(TAG, "Channel: " + channelName);
        Log.d(TAG, "URL: " + channelUrl);
        Log.d(TAG, "Type: " + streamType);
        Log.d(TAG, "Is Match: " + isMatch);
        
        // This check runs after type detection because detectStreamType accepts a null URL.
        // Without a URL from either extra, the activity closes before any layout is set.
        if (channelUrl == null || channelUrl.isEmpty()) {
            Toast.makeText(this, "رابط البث غير موجود", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        handleStreamType();
    }
    
    /**
     * Routes by stream type. The four web or external types start another activity and finish this
     * one. "hls", "m3u8" and any unrecognised type fall through to the ExoPlayer path.
     */
    private void handleStreamType() {
        switch (streamType.toLowerCase()) {
            case "youtube":
                openYouTube();
                break;
            case "browser":
                openInWebView();
                break;
            case "embed":
                openEmbed();
                break;
            case "external":
                openExternalBrowser();
                break;
            case "hls":
            case "m3u8":
            default:
                showAdThenSetupPlayer();
                break;
        }
    }
    
    /**
     * Shows the loading layout while the ad manager runs. Both callbacks set up the player UI and
     * start playback, so playback begins whether the ad closes normally or fails to show.
     */
    private void showAdThenSetupPlayer() {
        Log.d(TAG, "Showing ad before setting up player");
        setContentView(R.layout.activity_loading);
        AdsManager.getInstance(this).showChannelOpenAd(this, new AdsManager.InterstitialCallback() {
            @Override
            public void onAdClosed() {
                Log.d(TAG, "Ad closed, setting up player UI");
                setupPlayerUI();
                startPlayer();
            }
            
            @Override
            public void onAdFailed() {
                Log.d(TAG, "Ad failed, setting up player UI immediately");
                setupPlayerUI();
                startPlayer();
            }
        });
    }
    
    /**
     * Fullscreen flags are applied before setContentView swaps the loading layout for the player
     * layout. Keep-screen-on stays in force for the life of the window.
     */
    private void setupPlayerUI() {
        enableFullscreen();
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progress_bar);
        
        // The center lock button sits in the activity layout, not inside the controller. That is
        // why it stays reachable after toggleControlsLock hides the controller bars.
        ImageButton centerLockButton = findViewById(R.id.center_lock_button);
        if (centerLockButton != null) {
            centerLockButton.setOnClickListener(v -> toggleControlsLock());
        }
        
        // While the controls are locked, a tap only reveals the unlock button
        playerView.setOnClickListener(v -> {
            if (isControlsLocked) {
                handleLockedScreenTouch();
            }
        });
    }

    private void initializePlayer() {
        Log.w(TAG, "initializePlayer() called - deprecated, use showAdThenSetupPlayer() instead");
        startPlayer();
    }
    
    /**
     * Rewrites a watch or short link into a privacy-mode embed URL with autoplay and hands it to
     * WebViewActivity. The activity finishes in both branches, so an unparsable link shows a toast
     * and closes the player.
     */
    private void openYouTube() {
        String videoId = extractYouTubeId(channelUrl);
        if (videoId != null) {
            String embedUrl = "https://www.youtube-nocookie.com/embed/" + videoId + "?autoplay=1&rel=0&modestbranding=1&playsinline=1&enablejsapi=1";
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("channel_name", channelName);
            intent.putExtra("stream_url", embedUrl);
            intent.putExtra("is_embed", true);
            intent.putExtra("is_youtube", true);
            intent.putExtra("server_type", "youtube");
            intent.putExtra("match_id", matchId);
            intent.putExtra("is_match", isMatch);
            startActivity(intent);
        } else {
            Toast.makeText(this, "رابط YouTube غير صحيح", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
    
    /**
     * Passes the raw URL to WebViewActivity with is_embed false and forwards the match context,
     * then closes this activity.
     */
    private void openInWebView() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("channel_name", channelName);
        intent.putExtra("stream_url", channelUrl);
        intent.putExtra("is_embed", false);
        intent.putExtra("server_type", "browser");
        intent.putExtra("match_id", matchId);
        intent.putExtra("is_match", isMatch);
        startActivity(intent);
        finish();
    }
    
    private void openEmbed() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("channel_name", channelName);
        intent.putExtra("stream_url", channelUrl);
        intent.putExtra("is_embed", true);
        intent.putExtra("server_type", "embed");
        intent.putExtra("match_id", matchId);
        intent.putExtra("is_match", isMatch);
        startActivity(intent);
        finish();
    }
    
    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it and finishes, so this activity
     * never draws a player for this type.
     */
    private void openExternalBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelUrl));
        startActivity(intent);
        finish();
    }
    
    /**
     * Checks "v=" before "youtu.be/". For a URL containing watch?v=abc123&t=10, the first split
     * gives "abc123&t=10" and the second gives "abc123". For youtu.be/xyz?t=5, the result is
     * "xyz". Any other form returns null.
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
     * Branch order decides ties. YouTube hosts win first. Playlist, live, series, movie and
     * container extensions map to "hls", then ".ts" does, then any other http or https URL becomes
     * "browser". A null URL, or one with any other scheme, falls back to "hls". For example, a
     * plain https page URL goes to the WebView, while one containing /live/ goes to ExoPlayer.
     */
    private String detectStreamType(String url) {
        if (url == null) return "hls";
        
        if (url.contains("youtube.com") || url.contains("youtu.be")) {
            return "youtube";
        } else if (url.endsWith(".m3u8") || url.contains(".m3u8") || url.contains("/live/") ||
                   url.endsWith(".mp4") || url.endsWith(".mkv") || url.endsWith(".avi") || 
                   url.endsWith(".flv") || url.contains("/series/") || url.contains("/movie/")) {
            return "hls";
        } else if (url.endsWith(".ts")) {
            return "hls";
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            return "browser";
        }
        return "hls";
    }
    
    /**
     * Each call attaches to the current player instance. startPlayer creates a fresh player every
     * time, so listeners do not pile up across restarts.
     */
    private void setupPlayerErrorListener() {
        if (player == null) return;
        
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Log.e(TAG, "Player error: " + error.getMessage());
                handlePlayerError(error);
            }
            
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Reaching READY renews the retry budget. A stream that plays and later fails gets
                // a fresh set of retries before any switch.
                if (playbackState == Player.STATE_READY) {
                    retryCount = 0;
                    isAutoSwitching = false;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    Log.d(TAG, "Playback ready - reset retry count");
                } else if (playbackState == Player.STATE_BUFFERING) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    
    /**
     * Trace with MAX_RETRIES at 3. On the first error retryCount becomes 1 and a retry is posted
     * after 2000 ms. On the second error it becomes 2 and is retried again. On the third error it
     * becomes 3, which fails the check, and the code falls through to the switch. Errors that
     * arrive while isAutoSwitching is true are dropped without counting.
     */
    private void handlePlayerError(PlaybackException error) {
        if (isAutoSwitching) {
            Log.d(TAG, "Already auto-switching, ignoring error");
            return;
        }
        
        isAutoSwitching = true;
        retryCount++;
        
        Log.d(TAG, "Handling error - Retry count: " + retryCount + "/" + MAX_RETRIES);
        
        if (retryCount < MAX_RETRIES) {
            Log.d(TAG, "Retrying same quality/server...");
            Toast.makeText(this, "إعادة المحاولة... (" + retryCount + "/" + MAX_RETRIES + ")", 
                Toast.LENGTH_SHORT).show();
            
            // The 2-second delay lets the failed load settle before re-preparing. isAutoSwitching
            // stays true during that window, so repeated error callbacks do not schedule more
            // retries.
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryCurrentStream(), 2000);
        } else {
            Log.d(TAG, "Max retries reached, switching to next...");
            
            if (isMatch) {
                switchToNextServer();
            } else {
                switchToNextQuality();
            }
        }
    }
    
    /**
     * Walks the current channel's quality list in order. Example with qualities [SD, HD, FHD]:
     * after a failure on index 0 it plays HD at index 1, then FHD at index 2, and the next
     * increment to 3 reaches the final error dialog.
     */
    private void switchToNextQuality() {
        Log.d(TAG, "Switching to next quality...");
        
        if (currentChannel == null || !currentChannel.hasQualities()) {
            Log.e(TAG, "No qualities available");
            showFinalError("لا توجد جودات أخرى متاحة");
            return;
        }
        
        // The list is re-read from currentChannel each time, so a channel replaced through
        // setCurrentChannel is used directly.
        availableQualities = currentChannel.getQualities();
        currentQualityIndex++;
        
        if (currentQualityIndex >= availableQualities.size()) {
            Log.e(TAG, "All qualities failed");
            showFinalError("فشل تشغيل القناة على جميع الجودات المتاحة");
            return;
        }
        
        Channel.Quality nextQuality = availableQualities.get(currentQualityIndex);
        
        Log.d(TAG, "Trying quality: " + nextQuality.getName() + 
            " (" + (currentQualityIndex + 1) + "/" + availableQualities.size() + ")");
        
        Toast.makeText(this, "التبديل إلى جودة: " + nextQuality.getName(), 
            Toast.LENGTH_SHORT).show();
        
        // The counters are reset before the new URL starts, so the new quality gets its own full
        // set of retries.
        retryCount = 0;
        isAutoSwitching = false;
        
        channelUrl = nextQuality.getUrl();
        currentQuality = nextQuality.getName();
        
        if (player != null) {
            try {
                player.stop();
                player.clearMediaItems();
                
                // Setting a plain MediaItem goes through the player's default media source
                // factory. The custom request headers and live configuration that startPlayer and
                // reinitializeWithQuality build are not attached here.
                MediaItem newMediaItem = MediaItem.fromUri(Uri.parse(channelUrl));
                player.setMediaItem(newMediaItem);
                player.prepare();
                player.play();
                
                // Marks the selected button by matching the quality name against "sd", "hd" or
                // "fhd". Positional marking is done by updateQualityButtonsState.
                updateQualityButtonsUI();
                
            } catch (Exception e) {
                Log.e(TAG, "Error switching quality: " + e.getMessage());
                isAutoSwitching = false;
            }
        }
    }
    
    /**
     * The server list arrives asynchronously from loadMatchServers. If it is still empty when the
     * third error comes, the final error dialog appears at once. Example with three servers:
     * indexes 1 and 2 are tried, and the increment to 3 ends with the dialog.
     */
    private void switchToNextServer() {
        Log.d(TAG, "Switching to next server...");
        
        if (matchServers == null || matchServers.isEmpty()) {
            Log.e(TAG, "No servers available");
            showFinalError("لا توجد سيرفرات أخرى متاحة");
            return;
        }
        
        // The index starts at 0, which stands for the URL the activity was launched with, so the
        // first fallback plays the server at list position 1.
        currentServerIndex++;
        
        if (currentServerIndex >= matchServers.size()) {
            Log.e(TAG, "All servers failed");
            showFinalError("فشل تشغيل المباراة على جميع السيرفرات المتاحة");
            return;
        }
        
        String nextServer = matchServers.get(currentServerIndex);
        
        Log.d(TAG, "Trying server " + (currentServerIndex + 1) + "/" + matchServers.size() + ": " + nextServer);
        
        Toast.makeText(this, "التبديل إلى السيرفر " + (currentServerIndex + 1), 
            Toast.LENGTH_SHORT).show();
        
        retryCount = 0;
        isAutoSwitching = false;
        
        channelUrl = nextServer;
        // currentServerUrl is kept in step with channelUrl so getCurrentServerUrl reports the
        // server now playing.
        currentServerUrl = nextServer;
        
        if (player != null) {
            try {
                player.stop();
                player.clearMediaItems();
                
                MediaItem newMediaItem = MediaItem.fromUri(Uri.parse(channelUrl));
                player.setMediaItem(newMediaItem);
                player.prepare();
                player.play();
                
            } catch (Exception e) {
                Log.e(TAG, "Error switching server: " + e.getMessage());
                isAutoSwitching = false;
            }
        }
    }
    
    /**
     * stop keeps the player's current media, so prepare reloads the same URL with the source that
     * was set last. retryCount is not reset here, and only reaching READY clears it.
     */
    private void retryCurrentStream() {
        Log.d(TAG, "Retrying current stream...");
        
        if (player != null) {
            try {
                player.stop();
                player.prepare();
                player.play();
                isAutoSwitching = false;
            } catch (Exception e) {
                Log.e(TAG, "Error retrying stream: " + e.getMessage());
                isAutoSwitching = false;
            }
        }
    }
    
    /**
     * Clears isAutoSwitching first so that later errors are not silently ignored. The dialog is
     * built inside runOnUiThread whichever thread calls this method.
     */
    private void showFinalError(String message) {
        Log.e(TAG, "Final error: " + message);
        isAutoSwitching = false;
        runOnUiThread(new ActivityTaskRunnable(7, this, message));
    }

    /**
     * Reached through ActivityTaskRunnable (any action above 6) on the UI thread.
     */
    static void showErrorDialog(PlayerActivity activity, String message) {
        // The spinner is hidden so that it does not stay visible behind the modal dialog.
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        // setCancelable(false) means the dialog can only be left through one of its two buttons.
        // The positive button closes the activity.
        new android.app.AlertDialog.Builder(activity)
            .setTitle("خطأ في التشغيل")
            .setMessage(message)
            .setPositiveButton("حسناً", (dialog, which) -> activity.finish())
            .setNegativeButton("إعادة المحاولة", (dialog, which) -> {
                // Start over from the first server or quality, built as on the first play
                activity.currentQualityIndex = 0;
                // Both indexes go back to zero, so after a retry automatic fallback walks the
                // whole server or quality list again.
                activity.currentServerIndex = 0;
                activity.retryCount = 0;
                activity.isAutoSwitching = false;
                if (activity.isMatch) {
                    // When the server list is empty, or the channel has no qualities, neither
                    // branch starts a player, and the dialog closes without any playback.
                    if (!activity.matchServers.isEmpty()) {
                        activity.channelUrl = activity.matchServers.get(0);
                        activity.currentServerUrl = activity.channelUrl;
                        activity.startPlayer();
                    }
                } else {
                    if (activity.currentChannel != null && activity.currentChannel.hasQualities()) {
                        activity.channelUrl = activity.currentChannel.getQualities().get(0).getUrl();
                        activity.currentQuality = activity.currentChannel.getQualities().get(0).getName();
                        activity.startPlayer();
                    }
                }
            })
            .setCancelable(false)
            .show();
    }
    
    /**
     * The quality buttons live in the controller layout, so they are looked up through playerView,
     * not the activity. They are shown only for non-match channels that have a known channelId.
     */
    private void setupQualityButtons() {
        Log.d(TAG, "setupQualityButtons called - channelId: " + channelId + ", isMatch: " + isMatch);
        qualityButtonsContainer = playerView.findViewById(R.id.quality_buttons_container);
        btnQualitySd = playerView.findViewById(R.id.btn_quality_sd);
        btnQualityHd = playerView.findViewById(R.id.btn_quality_hd);
        btnQualityFhd = playerView.findViewById(R.id.btn_quality_fhd);
        
        if (qualityButtonsContainer == null) {
            Log.e(TAG, "qualityButtonsContainer not found in layout!");
            return;
        }
        
        if (!isMatch && channelId != 0) {
            Log.d(TAG, "Loading channel quality info...");
            loadChannelQualityInfo();
        } else {
            Log.d(TAG, "Hiding quality buttons - isMatch: " + isMatch + ", channelId: " + channelId);
            qualityButtonsContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fire-and-forget request. It only fills matchServers for later fallback and never changes
     * what is currently playing. Failures are logged and leave the list as it was.
     */
    private void loadMatchServers() {
        if (!isMatch || matchId == 0) return;
        
        Log.d(TAG, "Loading match servers for match_id: " + matchId);
        
        RetrofitClient.getApiService().getMatch(matchId).enqueue(new Callback<Match>() {
            @Override
            public void onResponse(Call<Match> call, Response<Match> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Match match = response.body();
                    if (match.getServers() != null && !match.getServers().isEmpty()) {
                        // The list is cleared only when the response carries servers, so an empty
                        // or failed reply keeps any servers already loaded.
                        matchServers.clear();
                        for (Server server : match.getServers()) {
                            matchServers.add(server.getUrl());
                        }
                        Log.d(TAG, "Loaded " + matchServers.size() + " servers");
                    } else {
                        Log.w(TAG, "No servers found for match");
                    }
                } else {
                    Log.e(TAG, "Failed to load match servers");
                }
            }
            
            @Override
            public void onFailure(Call<Match> call, Throwable t) {
                Log.e(TAG, "Failed to load match servers: " + t.getMessage());
            }
        });
    }
    
    private void loadChannelQualityInfo() {
        Log.d(TAG, "Loading quality info for channel_id: " + channelId);
        
        // Requests the "channels" listing with category 0 and hands the response to
        // ChannelQualityCallback, which gets activity state through the static accessors at the
        // end of this class.
        RetrofitClient.getApiService().getChannelsByCategory("channels", 0).enqueue(new ChannelQualityCallback(this));
    }
    
    /**
     * All three buttons are hidden before up to three are shown again, so a channel with fewer
     * qualities does not leave stale buttons from the previous channel.
     */
    private void displayQualityButtons() {
        Log.d(TAG, "displayQualityButtons called");
        
        if (currentChannel == null || qualityButtonsContainer == null) {
            Log.e(TAG, "currentChannel or qualityButtonsContainer is null");
            return;
        }
        
        if (btnQualitySd != null) btnQualitySd.setVisibility(View.GONE);
        if (btnQualityHd != null) btnQualityHd.setVisibility(View.GONE);
        if (btnQualityFhd != null) btnQualityFhd.setVisibility(View.GONE);
        
        if (!currentChannel.hasQualities()) {
            Log.d(TAG, "Channel has no qualities");
            qualityButtonsContainer.setVisibility(View.GONE);
            return;
        }
        
        List<Channel.Quality> qualities = currentChannel.getQualities();
        Log.d(TAG, "Displaying " + qualities.size() + " qualities");

        // Replacing the "default" sentinel with the first quality's name lets
        // updateQualityButtonsState, which compares by name, mark a button when the channel first
        // loads.
        if ((currentQuality == null || currentQuality.equals("default")) && !qualities.isEmpty()) {
            currentQuality = qualities.get(0).getName();
        }
        
        // At most three buttons: SD, HD and FHD slots
        for (int i = 0; i < Math.min(3, qualities.size()); i++) {
            // Buttons are assigned by position: index 0 uses the SD slot, 1 the HD slot and 2 the
            // FHD slot, whatever the quality is called. With qualities [Low, Mid, High, Ultra],
            // Ultra gets no button.
            Channel.Quality quality = qualities.get(i);
            TextView targetBtn = null;
            
            if (i == 0 && btnQualitySd != null) targetBtn = btnQualitySd;
            else if (i == 1 && btnQualityHd != null) targetBtn = btnQualityHd;
            else if (i == 2 && btnQualityFhd != null) targetBtn = btnQualityFhd;
            
            if (targetBtn != null) {
                targetBtn.setText(quality.getName());
                targetBtn.setVisibility(View.VISIBLE);
                // Dispatcher action 1 carries this quality, so each button switches to its own
                // entry.
                targetBtn.setOnClickListener(new ViewClickDispatcher(1, this, quality));
            }
        }
        
        qualityButtonsContainer.setVisibility(View.VISIBLE);
        updateQualityButtonsState();
    }
    
    /**
     * Reached through ViewClickDispatcher (action 1) from a quality button.
     */
    static void onQualityButtonClick(PlayerActivity activity, Channel.Quality quality, View v) {
        activity.switchQuality(quality);
    }

    /**
     * Rejects a null quality, an empty URL, or the quality and URL already playing. A quality
     * whose type is not "hls" or "m3u8" (null included) leaves the player for WebViewActivity.
     * Otherwise the state is updated and the player is stopped and cleared, and the rebuild is
     * posted 500 ms later.
     */
    private void switchQuality(Channel.Quality quality) {
        if (quality == null) {
            Log.e(TAG, "switchQuality: quality is null");
            return;
        }
        
        String newUrl = quality.getUrl();
        String newType = quality.getType();
        
        Log.d(TAG, "switchQuality: " + quality.getName() + " - URL: " + newUrl + " - Type: " + newType);
        
        if (newUrl == null || newUrl.isEmpty()) {
            Toast.makeText(this, "هذه الجودة غير متوفرة", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (quality.getName().equals(currentQuality) && newUrl.equals(channelUrl)) {
            Toast.makeText(this, "أنت تشاهد بالفعل بجودة " + quality.getName(), Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!"hls".equals(newType) && !"m3u8".equals(newType)) {
            handleDifferentStreamType(newUrl, newType, quality.getName());
            return;
        }
        
        if (player == null) {
            Log.e(TAG, "switchQuality: player is null");
            Toast.makeText(this, "خطأ في المشغل", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        
        // State is written before the delayed rebuild because reinitializeWithQuality reads
        // activity.channelUrl, not the quality passed to it.
        channelUrl = newUrl;
        streamType = newType;
        currentQuality = quality.getName();
        
        Log.d(TAG, "Switching to quality: " + currentQuality);
        
        try {
            player.stop();
            player.clearMediaItems();
        } catch (Exception e) {
            Log.e(TAG, "Error stopping player: " + e.getMessage());
        }

        // Handler() with no argument binds to the calling thread's looper. This is the UI thread
        // when a button click brings control here.
        new Handler().postDelayed(new ActivityTaskRunnable(5, this, quality), 500);
    }

    /**
     * Reached through ActivityTaskRunnable (action 5), posted 500 ms after switchQuality stopped the
     * player.
     */
    static void reinitializeWithQuality(PlayerActivity activity, Channel.Quality quality) {
        try {
            Log.d(TAG, "Reinitializing player with new quality URL: " + activity.channelUrl);
            // The referer is chosen by substrings of the URL: YouTube hosts first, then Facebook,
            // then X and Twitter, and the X value also serves as the default for every other URL.
            String referer = "https://x.com/";
            if (activity.channelUrl.contains("youtube.com") || activity.channelUrl.contains("youtu.be")) referer = "https://www.youtube.com/";
            else if (activity.channelUrl.contains("facebook.com") || activity.channelUrl.contains("fb.com")) referer = "https://www.facebook.com/";
            else if (activity.channelUrl.contains("twitter.com") || activity.channelUrl.contains("x.com")) referer = "https://x.com/";
            Log.d(TAG, "Using referer: " + referer);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("referer", referer);
            // Origin is the referer with its last character dropped. It relies on every referer
            // above ending in "/", so that character is the trailing slash.
            headers.put("origin", referer.substring(0, referer.length() - 1));
            headers.put("accept", "*/*");
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Safari/537.36");
            headers.put("Accept-Encoding", "gzip, deflate");
            headers.put("Connection", "keep-alive");
            Log.d(TAG, "Creating data source with headers for quality switch");
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Safari/537.36")
                .setDefaultRequestProperties(headers)
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(60000)
                .setReadTimeoutMs(60000)
                .setKeepPostFor302Redirects(true);
            // The live configuration aims 12 s behind the live edge and lets the player drift
            // between 0.98x and 1.02x speed to hold that offset without visible jumps.
            MediaItem newMediaItem = new MediaItem.Builder()
                .setUri(activity.channelUrl)
                .setLiveConfiguration(new MediaItem.LiveConfiguration.Builder()
                    .setMaxPlaybackSpeed(1.02f).setMinPlaybackSpeed(0.98f)
                    .setTargetOffsetMs(12000).build())
                .build();
            // Always builds an HLS source, because switchQuality reaches this point only for "hls"
            // and "m3u8" types. Chunkless preparation lets the player prepare from playlist data
            // without first loading media chunks.
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(httpDataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(newMediaItem);
            activity.player.setMediaSource(mediaSource);
            activity.player.prepare();
            activity.player.setPlayWhenReady(true);
            activity.updateQualityButtonsState();
            Toast.makeText(activity, "تم التبديل إلى " + quality.getName(), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Quality switched successfully to: " + quality.getName());
        } catch (Exception e) {
            Log.e(TAG, "Error switching quality: " + e.getMessage(), e);
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.GONE);
            }
            Toast.makeText(activity, "خطأ في تبديل الجودة", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Releases and nulls the player before leaving. The WebView screen receives the channel,
     * category and match context and the quality name, and this activity finishes.
     */
    private void handleDifferentStreamType(String url, String type, String qualityName) {
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                Log.e(TAG, "Error stopping player: " + e.getMessage());
            }
        }
        
        if ("youtube".equals(type)) {
            String videoId = extractYouTubeId(url);
            if (videoId != null) {
                // A YouTube quality is turned into an embed URL only when an ID can be extracted.
                // If none is found, the raw URL is passed on unchanged.
                url = "https://www.youtube-nocookie.com/embed/" + videoId + 
                    "?autoplay=1&rel=0&modestbranding=1&playsinline=1&enablejsapi=1";
            }
        }
        
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("channel_name", channelName + " - " + qualityName);
        intent.putExtra("stream_url", url);
        intent.putExtra("server_type", type);
        // Both "embed" and "youtube" types load as embeds, but only "youtube" sets is_youtube.
        intent.putExtra("is_embed", "embed".equals(type) || "youtube".equals(type));
        intent.putExtra("is_youtube", "youtube".equals(type));
        intent.putExtra("channel_id", channelId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("is_match", isMatch);
        intent.putExtra("match_id", matchId);
        intent.putExtra("current_quality", qualityName);
        startActivity(intent);
        finish();
    }
    
    /**
     * Selection here goes by quality name, matched case-insensitively against "sd", "hd" and
     * "fhd". A quality named anything else leaves all three buttons unselected.
     */
    private void updateQualityButtonsUI() {
        runOnUiThread(() -> {
            if (btnQualitySd != null) btnQualitySd.setSelected(false);
            if (btnQualityHd != null) btnQualityHd.setSelected(false);
            if (btnQualityFhd != null) btnQualityFhd.setSelected(false);

            if (currentQuality.equalsIgnoreCase("sd") && btnQualitySd != null) {
                btnQualitySd.setSelected(true);
                return;
            }
            if (currentQuality.equalsIgnoreCase("hd") && btnQualityHd != null) {
                btnQualityHd.setSelected(true);
                return;
            }
            if (currentQuality.equalsIgnoreCase("fhd") && btnQualityFhd != null) {
                btnQualityFhd.setSelected(true);
            }
        });
    }
    
    /**
     * Selection here goes by list position and exact, case-sensitive name match. With qualities
     * [SD, HD] and currentQuality "HD", the loop stops at index 1 and selects the HD slot. A name
     * beyond the third entry selects nothing.
     */
    private void updateQualityButtonsState() {
        if (currentChannel == null || !currentChannel.hasQualities()) return;
        
        if (btnQualitySd != null) btnQualitySd.setSelected(false);
        if (btnQualityHd != null) btnQualityHd.setSelected(false);
        if (btnQualityFhd != null) btnQualityFhd.setSelected(false);
        
        List<Channel.Quality> qualities = currentChannel.getQualities();
        for (int i = 0; i < Math.min(3, qualities.size()); i++) {
            if (qualities.get(i).getName().equals(currentQuality)) {
                TextView targetBtn = null;
                if (i == 0) targetBtn = btnQualitySd;
                else if (i == 1) targetBtn = btnQualityHd;
                else if (i == 2) targetBtn = btnQualityFhd;
                if (targetBtn != null) targetBtn.setSelected(true);
                break;
            }
        }
    }
    
    /**
     * This runs at the end of each successful startPlayer, so listeners are rebound and the
     * quality info is reloaded on every start, including channel switches.
     */
    private void setupControlButtons() {
        View topBar = playerView.findViewById(R.id.top_control_bar);
        if (topBar != null) {
            TextView titleView = topBar.findViewById(R.id.tv_channel_title);
            if (titleView != null && channelName != null && !channelName.isEmpty()) {
                titleView.setText(channelName);
            }
            
            ImageButton backBtn = topBar.findViewById(R.id.btn_back);
            if (backBtn != null) {
                backBtn.setOnClickListener(v -> stopPlayerAndFinish());
            }
            
            ImageButton btnChannelsList = topBar.findViewById(R.id.btn_channels_list);
            ImageButton btnServersList = topBar.findViewById(R.id.btn_servers_list);
            
            // Matches get the servers picker and never show quality buttons. Channels get the
            // channels picker only when categoryId is positive.
            if (isMatch && matchId > 0) {
                if (btnServersList != null) {
                    btnServersList.setVisibility(View.VISIBLE);
                    btnServersList.setOnClickListener(v -> showServersDialog());
                }
                if (btnChannelsList != null) {
                    btnChannelsList.setVisibility(View.GONE);
                }
                if (qualityButtonsContainer != null) {
                    qualityButtonsContainer.setVisibility(View.GONE);
                }
            } else {
                if (btnChannelsList != null && categoryId > 0) {
                    btnChannelsList.setVisibility(View.VISIBLE);
                    btnChannelsList.setOnClickListener(v -> showChannelsDialog());
                }
                if (btnServersList != null) {
                    btnServersList.setVisibility(View.GONE);
                }
            }
        }
        
        ImageButton btnResize = playerView.findViewById(R.id.btn_resize);
        if (btnResize != null) {
            btnResize.setOnClickListener(v -> {
                // Cycles fit, then zoom, then fill, then back to fit. For example, from index 2
                // the value (2 + 1) % 3 wraps to 0.
                currentResizeMode = (currentResizeMode + 1) % resizeModes.length;
                playerView.setResizeMode(resizeModes[currentResizeMode]);
                Toast.makeText(this, resizeModeNames[currentResizeMode], Toast.LENGTH_SHORT).show();
            });
        }
        
        ImageButton btnSpeed = playerView.findViewById(R.id.btn_speed);
        if (btnSpeed != null) {
            btnSpeed.setOnClickListener(v -> showSpeedDialog());
        }
        
        ImageButton btnReload = playerView.findViewById(R.id.btn_reload);
        if (btnReload != null) {
            btnReload.setOnClickListener(v -> reloadStream());
        }
        
        ImageButton btnVolume = playerView.findViewById(R.id.btn_volume);
        if (btnVolume != null) {
            btnVolume.setOnClickListener(v -> showVolumeDialog());
        }
        
        ImageButton btnLock = playerView.findViewById(R.id.btn_lock);
        if (btnLock != null) {
            btnLock.setOnClickListener(v -> toggleControlsLock());
        }
        
        setupQualityButtons();
    }
    
    /**
     * The advanced login type loads its list from the advanced server and accepts category 0 as
     * "all". The other login type needs a positive categoryId to query the admin panel.
     */
    private void showChannelsDialog() {
        String loginType = LoginActivity.getLoginType(this);
        
        if (loginType.equals("advanced")) {
            showAdvancedChannelsDialog();
        } else {
            if (categoryId == 0) {
                Toast.makeText(this, "لا يمكن تحميل القنوات", Toast.LENGTH_SHORT).show();
                return;
            }
            showAdminPanelChannelsDialog();
        }
    }

    private void loadChannelsForDialog(RecyclerView rv, AlertDialog dialog) {
        // The category listing is handed to ChannelsDialogCallback together with the dialog and
        // its list view. The dialog is already shown while the request runs.
        RetrofitClient.getApiService().getChannelsByCategory("channels", categoryId).enqueue(new ChannelsDialogCallback(this, dialog, rv));
    }
    
    private void loadServersForDialog(RecyclerView rv, AlertDialog dialog) {
        RetrofitClient.getApiService().getMatch(matchId).enqueue(new ServersDialogCallback(this, dialog, rv));
    }
    
    /**
     * Releases the old player first, then rewrites the channel state and the title. A
     * channel-switch ad runs, and startPlayer follows it whether the ad closes or fails. The
     * display name follows the app language, using the Arabic name when the language is "ar".
     */
    private void switchToChannel(Channel channel) {
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                Log.e(TAG, "Error stopping player: " + e.getMessage());
            }
        }
        
        channelId = channel.getId();
        categoryId = channel.getCategoryId();
        channelName = "ar".equals(LocaleHelper.getLanguage(this)) ? channel.getNameAr() : channel.getName();
        channelUrl = channel.getStreamUrl();
        streamType = channel.getStreamType();
        currentChannel = channel;
        // Resetting to "default" lets displayQualityButtons pick the new channel's first quality
        // name as selected.
        currentQuality = "default";
        
        View topBar = playerView.findViewById(R.id.top_control_bar);
        if (topBar != null) {
            TextView titleView = topBar.findViewById(R.id.tv_channel_title);
            if (titleView != null) {
                titleView.setText(channelName);
            }
        }
        
        AdsManager.getInstance(this).showChannelSwitchAd(this, new AdsManager.InterstitialCallback() {
            @Override
            public void onAdClosed() {
                Log.d(TAG, "Ad closed, starting new channel");
                startPlayer();
            }
            
            @Override
            public void onAdFailed() {
                Log.d(TAG, "Ad failed or not ready, starting new channel immediately");
                startPlayer();
            }
        });
    }

    /**
     * Sends the chosen server back through handleStreamType. An embed or browser server leaves for
     * WebViewActivity, while an HLS server passes through showAdThenSetupPlayer, which shows the
     * loading layout and an ad again before playing.
     */
    private void switchToServer(String serverUrl, String serverType) {
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                Log.e(TAG, "Error stopping player: " + e.getMessage());
            }
        }

        currentServerUrl = serverUrl;
        channelUrl = serverUrl;
        streamType = serverType;
        handleStreamType();
    }
    
    private void showServersDialog() {
        if (matchId == 0) {
            Toast.makeText(this, "لا يمكن تحميل السيرفرات", Toast.LENGTH_SHORT).show();
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Reuses the channels-list layout for servers. The list is filled by ServersDialogCallback
        // after the dialog is shown.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_channels_list, null);
        builder.setView(dialogView);
        
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        
        RecyclerView rv = dialogView.findViewById(R.id.channels_recycler);
        rv.setLayoutManager(new LinearLayoutManager(this));
        
        ImageButton btnClose = dialogView.findViewById(R.id.btn_close_dialog);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        
        loadServersForDialog(rv, dialog);
        dialog.show();
    }
    
    private void showVolumeDialog() {
        if (audioManager == null) return;
        
        // The SeekBar runs from 0 to the device's maximum for the music stream. Its start value is
        // the current level, so the first position matches the system volume.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("مستوى الصوت");
        
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(maxVolume);
        seekBar.setProgress(currentVolume);
        seekBar.setPadding(50, 20, 50, 20);
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser filter keeps the initial setProgress from writing the volume back.
                // Flag 0 changes the volume without showing the system volume panel.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        builder.setView(seekBar);
        builder.setPositiveButton("موافق", new DialogClickDispatcher(1));
        builder.create().show();
    }

    /**
     * Static click target with the DialogInterface.OnClickListener shape. It only dismisses the
     * dialog.
     */
    static void dismissVolumeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
    private void showSpeedDialog() {
        // Returns when no player exists, because the chosen speed is applied straight to the
        // player.
        if (player == null) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.select_speed);

        builder.setSingleChoiceItems(speedNames, currentSpeedIndex, (dialog, which) -> {
            // which indexes both parallel arrays. Choosing the fifth row (index 4) sets 1.5f and
            // shows "1.5x". The index is stored so the dialog opens on that row next time.
            currentSpeedIndex = which;
            player.setPlaybackSpeed(playbackSpeeds[currentSpeedIndex]);
            Toast.makeText(this, getString(R.string.playback_speed) + ": " + speedNames[currentSpeedIndex], Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        
        builder.setNegativeButton(R.string.cancel, new DialogClickDispatcher(2));
        builder.create().show();
    }

    /**
     * Static click target for the speed dialog's cancel button. It only dismisses.
     */
    static void dismissSpeedDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
    /**
     * Captures the position before stop, re-prepares the same media and seeks back when the
     * position was positive. A fresh start at position 0 just reloads from the beginning.
     */
    private void reloadStream() {
        if (player != null) {
            Toast.makeText(this, "إعادة تحميل البث...", Toast.LENGTH_SHORT).show();
            long position = player.getCurrentPosition();
            player.stop();
            player.prepare();
            player.setPlayWhenReady(true);
            if (position > 0) {
                player.seekTo(position);
            }
        }
    }
    
    private void showAdvancedChannelsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_channels_list, null);
        builder.setView(dialogView);
        
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        
        RecyclerView rv = dialogView.findViewById(R.id.channels_recycler);
        rv.setLayoutManager(new LinearLayoutManager(this));
        
        ImageButton btnClose = dialogView.findViewById(R.id.btn_close_dialog);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        
        loadAdvancedChannelsForDialog(rv, dialog);
        dialog.show();
    }
    
    /**
     * Runs the network call and parsing on a new thread. Every touch of the dialog or its adapter
     * is posted back with runOnUiThread, because views may only be changed on the UI thread.
     */
    private void loadAdvancedChannelsForDialog(RecyclerView rv, AlertDialog dialog) {
        // Fetches the live streams from the advanced login's server off the main thread
        new Thread(() -> {
            try {
                String advancedUsername = LoginActivity.getAdvancedUsername(this);
                String advancedPassword = LoginActivity.getAdvancedPassword(this);
                String advancedServerUrl = LoginActivity.getAdvancedServerUrl(this);
                // Username and password are URL-encoded for the query string. The stream URLs
                // built below put the same values into the path unencoded.
                String apiUrl = advancedServerUrl + "/player_api.php?username=" + URLEncoder.encode(advancedUsername, "UTF-8") + "&password="
                        + URLEncoder.encode(advancedPassword, "UTF-8") + "&action=get_live_streams";
                // A categoryId of zero omits the filter, so the server returns streams from all
                // categories.
                if (categoryId > 0) {
                    apiUrl = apiUrl + "&category_id=" + categoryId;
                }
                Log.d(TAG, "Loading channels from: " + advancedServerUrl + ", category: " + categoryId);
                HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Lines are joined without separators. This is enough here because the body is
                // parsed only as JSON.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                JSONArray array = new JSONArray(builder.toString());
                ArrayList<Channel> channels = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Channel channel = new Channel();
                    int streamId = jsonObject.optInt("stream_id", 0);
                    int streamCategoryId = jsonObject.optInt("category_id", 0);
                    channel.setId(streamId);
                    channel.setName(jsonObject.optString("name", ""));
                    // The advanced server gives a single name, so both the English and Arabic
                    // fields carry it, and the adapter shows the same text in either language.
                    channel.setNameAr(jsonObject.optString("name", ""));
                    channel.setImage(jsonObject.optString("stream_icon", ""));
                    channel.setStreamType("hls");
                    channel.setCategoryId(streamCategoryId);
                    String extension = jsonObject.optString("stream_type", "ts");
                    // Any value of "live", an empty value or a value longer than five characters
                    // falls back to "ts". For example, "m3u8" is kept, and the stream URL ends in
                    // "/live/<user>/<pass>/<stream_id>.m3u8".
                    if (extension.equals("live") || extension.isEmpty() || extension.length() > 5) {
                        extension = "ts";
                    }
                    // These URLs are stored with type "hls". When played, startPlayer still reads
                    // the suffix, so a ".ts" URL is played as progressive.
                    channel.setStreamUrl(advancedServerUrl + "/live/" + advancedUsername + "/" + advancedPassword + "/"
                            + streamId + "." + extension);
                    channels.add(channel);
                }
                Log.d(TAG, "Loaded channels count: " + channels.size() + " for category: " + categoryId);

                runOnUiThread(() -> {
                    // An empty result closes the dialog with a toast instead of showing an empty
                    // list.
                    if (channels.isEmpty()) {
                        Toast.makeText(this, "لا توجد قنوات متاحة في هذه الفئة", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        return;
                    }
                    boolean isArabic = "ar".equals(LocaleHelper.getLanguage(this));
                    // Tapping an entry switches channel in place and closes the dialog. The
                    // current channelId is passed to the adapter along with the list.
                    rv.setAdapter(new ChannelDialogAdapter(channels, channelId, isArabic, channel -> {
                        switchToChannel(channel);
                        dialog.dismiss();
                    }));
                });
            } catch (Exception e) {
                Log.e(TAG, "Failed to load channels: " + e.getMessage(), e);
                // Action 6 shows the failure toast and dismisses the dialog on the UI thread. Any
                // exception, network or JSON, ends up here.
                runOnUiThread(new ActivityTaskRunnable(6, this, dialog));
            }
        }).start();
    }

    /**
     * Reached through ActivityTaskRunnable (action 6) on the UI thread when the advanced channel
     * list failed to load.
     */
    static void onAdvancedChannelsLoadFailed(PlayerActivity activity, AlertDialog dialog) {
        Toast.makeText(activity, "خطأ في تحميل القنوات", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
    
    /**
     * Locking sets a zero controller timeout and turns off hide-on-touch, and the top and bottom
     * bars are hidden by hand, so taps reach playerView's click listener and no controls show.
     * Unlocking restores the library's default timeout and the bars.
     */
    private void toggleControlsLock() {
        isControlsLocked = !isControlsLocked;
        ImageButton btnLock = playerView.findViewById(R.id.btn_lock);
        ImageButton centerLockButton = findViewById(R.id.center_lock_button);
        
        if (isControlsLocked) {
            playerView.setControllerShowTimeoutMs(0);
            playerView.setControllerHideOnTouch(false);
            
            View topBar = playerView.findViewById(R.id.top_control_bar);
            View bottomBar = playerView.findViewById(R.id.bottom_control_bar);
            if (topBar != null) topBar.setVisibility(View.GONE);
            if (bottomBar != null) bottomBar.setVisibility(View.GONE);

            if (centerLockButton != null) {
                centerLockButton.setVisibility(View.VISIBLE);
                // The lock button is hidden again after 3 s, but only if the screen is still
                // locked when the delay ends, so unlocking within that time keeps the normal
                // state.
                new Handler().postDelayed(() -> {
                    if (isControlsLocked && centerLockButton != null) {
                        centerLockButton.setVisibility(View.GONE);
                    }
                }, 3000);
            }
            
            Toast.makeText(this, "تم قفل عناصر التحكم - اضغط على الشاشة لإظهار القفل", Toast.LENGTH_SHORT).show();
        } else {
            playerView.setControllerShowTimeoutMs(StyledPlayerControlView.DEFAULT_SHOW_TIMEOUT_MS);
            playerView.setControllerHideOnTouch(true);
            
            View topBar = playerView.findViewById(R.id.top_control_bar);
            View bottomBar = playerView.findViewById(R.id.bottom_control_bar);
            if (topBar != null) topBar.setVisibility(View.VISIBLE);
            if (bottomBar != null) bottomBar.setVisibility(View.VISIBLE);
            if (centerLockButton != null) centerLockButton.setVisibility(View.GONE);
            playerView.showController();
            
            Toast.makeText(this, "تم فتح عناصر التحكم", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each tap while locked shows the center button again and posts its own 3-second hide. Several
     * quick taps post several hides, and the earliest one hides the button.
     */
    private void handleLockedScreenTouch() {
        if (isControlsLocked) {
            ImageButton centerLockButton = findViewById(R.id.center_lock_button);
            if (centerLockButton != null) {
                centerLockButton.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    if (isControlsLocked && centerLockButton != null) {
                        centerLockButton.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
    }
    
    private void showAdminPanelChannelsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_channels_list, null);
        builder.setView(dialogView);
        
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        
        RecyclerView rv = dialogView.findViewById(R.id.channels_recycler);
        rv.setLayoutManager(new LinearLayoutManager(this));
        
        ImageButton btnClose = dialogView.findViewById(R.id.btn_close_dialog);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        
        loadChannelsForDialog(rv, dialog);
        dialog.show();
    }

    /**
     * Any old player is released before a new one is built, so only one ExoPlayer instance holds
     * decoders at a time. Callers set channelUrl before calling, and playerView must already
     * exist, because setupPlayerUI has run.
     */
    private void startPlayer() {
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                Log.e(TAG, "Error releasing old player: " + e.getMessage());
            }
        }
        
        try {
            android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            
            boolean isLowRamDevice = activityManager.isLowRamDevice();
            // availMem is a long, so this division is done in long arithmetic. For example,
            // 2,147,483,648 free bytes give 2048 MB, which picks the larger buffer set.
            long availableRamMB = memInfo.availMem / (1024 * 1024);
            long totalRamMB = memInfo.totalMem / (1024 * 1024);
            
            Log.d(TAG, "Device RAM: " + totalRamMB + "MB, Available: " + availableRamMB + "MB");
            Log.d(TAG, "Is Low RAM Device: " + isLowRamDevice);
            
            int minBufferMs;
            int maxBufferMs;
            int bufferForPlaybackMs;
            int bufferForPlaybackAfterRebufferMs;
            
            // Low-RAM devices, or any device with under 500 MB free, get smaller buffers: 30–90 s
            // held, 5 s needed to start and 8 s after a rebuffer. Other devices use 40–120 s, 8 s
            // and 12 s.
            if (isLowRamDevice || availableRamMB < 500) {
                Log.d(TAG, "Using LOW RAM configuration (15-20s latency)");
                minBufferMs = 30000;
                maxBufferMs = 90000;
                bufferForPlaybackMs = 5000;
                bufferForPlaybackAfterRebufferMs = 8000;
            } else {
                Log.d(TAG, "Using HIGH RAM configuration (15-20s latency)");
                minBufferMs = 40000;
                maxBufferMs = 120000;
                bufferForPlaybackMs = 8000;
                bufferForPlaybackAfterRebufferMs = 12000;
            }
            
            com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl.Builder()
                .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
            
            player = new ExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .build();

            playerView.setPlayer(player);
            
            setupPlayerErrorListener();

            if (isMatch && matchId > 0) {
                // Server fallback data is requested here, at every start of a match stream, so it
                // refreshes whenever playback restarts.
                loadMatchServers();
            }

            String referer = "https://x.com/";
            java.util.HashMap<String, String> headers = new java.util.HashMap<>();
            headers.put("referer", referer);
            headers.put("accept", "application/json");
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Safari/537.36");
            headers.put("Accept-Encoding", "gzip");
            headers.put("Connection", "Keep-Alive");
            Log.d(TAG, "Creating data source with headers");

            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Safari/537.36")
                .setDefaultRequestProperties(headers)
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(60000)
                .setReadTimeoutMs(60000)
                .setKeepPostFor302Redirects(true);

            // Only isProgressive decides the branch below. Every URL without a progressive suffix
            // or path segment is played as HLS, whether or not it contains ".m3u8".
            boolean isHls = channelUrl.endsWith(".m3u8") || channelUrl.contains(".m3u8");
            // A ".ts" URL is played as progressive here even though detectStreamType classed it as
            // "hls". Routing and source choice are decided separately.
            boolean isProgressive = channelUrl.endsWith(".mp4") || channelUrl.endsWith(".mkv") || 
                                   channelUrl.endsWith(".avi") || channelUrl.endsWith(".ts") || 
                                   channelUrl.endsWith(".flv") || channelUrl.contains("/series/") || 
                                   channelUrl.contains("/movie/");

            Log.d(TAG, "Stream type - isHls: " + isHls + ", isProgressive: " + isProgressive);

            com.google.android.exoplayer2.source.MediaSource mediaSource;
            
            if (isProgressive) {
                Log.d(TAG, "Using ProgressiveMediaSource for progressive stream");

                com.google.android.exoplayer2.MediaItem mediaItem = com.google.android.exoplayer2.MediaItem.fromUri(channelUrl);

                mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(mediaItem);
            } else {
                Log.d(TAG, "Using HlsMediaSource for HLS stream");

                // This uses the same live target as reinitializeWithQuality: 12 s behind the edge,
                // with speed held between 0.98x and 1.02x.
                com.google.android.exoplayer2.MediaItem newMediaItem = new com.google.android.exoplayer2.MediaItem.Builder()
                    .setUri(channelUrl)
                    .setLiveConfiguration(new com.google.android.exoplayer2.MediaItem.LiveConfiguration.Builder()
                        .setMaxPlaybackSpeed(1.02f).setMinPlaybackSpeed(0.98f)
                        .setTargetOffsetMs(12000).build())
                    .build();

                mediaSource = new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(httpDataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(newMediaItem);
            }

            Log.d(TAG, "Setting media source");
            player.setMediaSource(mediaSource);
            // This listener only logs state changes. Recovery and spinner handling come from the
            // listener attached in setupPlayerErrorListener.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Log.d(TAG, "Playback state changed: " + playbackState);
                }
            });
            Log.d(TAG, "Preparing player");
            player.prepare();
            player.setPlayWhenReady(true);
            
            // Controls are bound only after the player is prepared. An exception anywhere above
            // skips them, and the catch block shows a toast instead.
            setupControlButtons();
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Log.e(TAG, "Error initializing player", e);
            Toast.makeText(this, "خطأ في تهيئة المشغل: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, so a swipe reveals them
     * briefly. The action bar is hidden too.
     */
    private void enableFullscreen() {
        Window window = getWindow();
        SystemBarHelper.setSystemBarColors(this);
        
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                       android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is reapplied whenever the window regains focus, because dialogs and system
        // panels can bring the bars back.
        if (hasFocus) {
            enableFullscreen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Only the first key-down event seeks, since a held key produces repeated events
                // that are ignored. Each press moves 10 s forward.
                if (player != null && event.getRepeatCount() == 0) {
                    long currentPosition = player.getCurrentPosition();
                    player.seekTo(currentPosition + 10000); // +10 seconds
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (player != null && event.getRepeatCount() == 0) {
                    long currentPosition = player.getCurrentPosition();
                    // Rewinding is clamped at zero. For example, from 4000 ms the result max(0,
                    // -6000) gives 0.
                    player.seekTo(Math.max(0, currentPosition - 10000)); // -10 seconds
                    return true;
                }
                break;

            // Play, pause and play/pause all toggle based on the current playing state, not on
            // which key was pressed.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.play();
                    }
                    return true;
                }
                break;

            // The menu key opens the channels picker, which goes through the same login-type
            // checks as the on-screen button.
            case KeyEvent.KEYCODE_MENU:
                showChannelsDialog();
                return true;

            // Back is consumed here after the player is released, so this key path returns true
            // and does not fall through to the default handling.
            case KeyEvent.KEYCODE_BACK:
                stopPlayerAndFinish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases and nulls the player, then detaches it from the view before finishing, so the view
     * holds no reference to a released player.
     */
    private void stopPlayerAndFinish() {
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                Log.e(TAG, "Error stopping player: " + e.getMessage());
            }
        }
        
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        
        finish();
    }
    
    @Override
    public void onBackPressed() {
        stopPlayerAndFinish();
        super.onBackPressed();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        enableFullscreen();
        // Playback resumes only when the activity is not finishing, so a back press followed by a
        // resume does not restart audio.
        if (player != null && !isFinishing()) {
            player.setPlayWhenReady(true);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // A configuration change such as rotation keeps playing. Any other stop pauses the player.
        if (player != null && !isChangingConfigurations()) {
            player.setPlayWhenReady(false);
        }
    }
    
    @Override
    public void onDestroy() {
        // Release is repeated here because paths like system-driven destruction never pass through
        // stopPlayerAndFinish. The player null-check makes a second release a no-op.
        super.onDestroy();
        
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                Log.e(TAG, "Error releasing player: " + e.getMessage());
            }
        }
        
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        
        AdsManager.getInstance(this).onDestroy(this);
    }

    // Accessors for the callbacks ChannelQualityCallback, PlayerStateListener, ChannelsDialogCallback and ServersDialogCallback
    static int getChannelId(PlayerActivity activity) {
        // These accessors read and write fields directly with no checks. onChannelInfoLoaded draws
        // buttons from currentChannel, so callers must call setCurrentChannel first or
        // displayQualityButtons returns early.
        return activity.channelId;
    }

    static Channel getCurrentChannel(PlayerActivity activity) {
        return activity.currentChannel;
    }

    static void setCurrentChannel(PlayerActivity activity, Channel channel) {
        activity.currentChannel = channel;
    }

    static void onChannelInfoLoaded(PlayerActivity activity) {
        activity.displayQualityButtons();
    }

    static ProgressBar getLoadingIndicator(PlayerActivity activity) {
        return activity.progressBar;
    }

    static ExoPlayer getPlayer(PlayerActivity activity) {
        return activity.player;
    }

    static void selectChannel(PlayerActivity activity, Channel channel) {
        // Channel selection from the list callback goes through switchToChannel, including its
        // release, ad and restart sequence.
        activity.switchToChannel(channel);
    }

    static String getCurrentServerUrl(PlayerActivity activity) {
        return activity.currentServerUrl;
    }

    static void selectServer(PlayerActivity activity, String serverUrl, String serverType) {
        // Server selection from the list callback goes through switchToServer, which may leave for
        // WebViewActivity depending on serverType.
        activity.switchToServer(serverUrl, serverType);
    }
}
