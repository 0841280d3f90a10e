/*
 * Shows the details of one movie passed in the launching Intent and starts its playback in
 * PlayerActivity. onCreate fills the views from that Movie at once. For users signed in with the
 * advanced login, a background thread then asks the server's player_api.php for vod info and
 * copies any returned fields into the same Movie object. updateMovieDetails then redraws those
 * fields on the UI thread. A banner ad is placed on start, the ad manager is told about every
 * resume, pause and destroy, and public static methods expose the back, plot-toggle and play
 * handlers to other classes.
 */
package com.weldenor.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.models.Movie;
import com.google.android.material.button.MaterialButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieDetailsActivity extends AppCompatActivity {

    private static final String TAG = "MovieDetails";

    private ImageView posterImage;
    private ImageView backdropImage;
    private TextView titleText;
    private TextView yearText;
    private TextView ratingText;
    private TextView durationText;
    private TextView genreText;
    private TextView plotText;
    private View plotGradient;
    private MaterialButton playButton;
    private ImageButton backButton;
    private ImageButton expandPlotButton;

    private Movie movie;
    /**
     * Starts false, so the first tap on the expand button takes the expand branch of
     * togglePlotExpansion.
     */
    private boolean isPlotExpanded = false;
    /**
     * Set once in onCreate from the saved language; it picks the Arabic or English text of the two
     * toast messages in playMovie.
     */
    private boolean isArabic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate and before the layout is inflated,
        // so whatever they configure is already in place when views are created.
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);
        // getLanguage must return a non-null string here, or equals throws.
        isArabic = LocaleHelper.getLanguage(this).equals("ar");

        // Set system bar colors
        SystemBarHelper.setSystemBarColors(this);

        setContentView(R.layout.activity_movie_details);

        // The screen depends on a Serializable Movie under the key "movie"; without it the
        // activity closes at once and none of the setup below runs.
        movie = (Movie) getIntent().getSerializableExtra("movie");
        if (movie == null) {
            finish();
            return;
        }

        // initViews must come first because every later step reads the view fields. The network
        // refresh runs last, so the screen already shows the passed-in data while it waits.
        initViews();
        loadMovieData();
        setupListeners();
        setupBannerAd();
        loadMovieDetailsFromXtream();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume ads
        AdsManager.getInstance(this).onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        AdsManager.getInstance(this).onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up ads
        AdsManager.getInstance(this).onDestroy(this);
    }

    private void setupBannerAd() {
        FrameLayout bannerContainer = findViewById(R.id.banner_container);
        // The banner is only requested when the layout has a banner_container, so a layout without
        // one simply shows no ad.
        if (bannerContainer != null) {
            AdsManager adsManager = AdsManager.getInstance(this);
            adsManager.showBanner(this, bannerContainer);
        }
    }

    private void initViews() {
        posterImage = findViewById(R.id.poster_image);
        backdropImage = findViewById(R.id.backdrop_image);
        titleText = findViewById(R.id.title_text);
        yearText = findViewById(R.id.year_text);
        ratingText = findViewById(R.id.rating_text);
        durationText = findViewById(R.id.duration_text);
        genreText = findViewById(R.id.genre_text);
        plotText = findViewById(R.id.plot_text);
        plotGradient = findViewById(R.id.plot_gradient);
        expandPlotButton = findViewById(R.id.expand_plot_button);
        playButton = findViewById(R.id.play_button);
        backButton = findViewById(R.id.back_button);
    }

    private void loadMovieData() {
        // Load poster
        if (movie.getCover() != null && !movie.getCover().isEmpty()) {
            // The cover fills both the poster and the backdrop until a backdrop_path arrives from
            // the server; with no cover, both views keep whatever the layout gives them.
            Glide.with(this)
                    .load(movie.getCover())
                    .placeholder(R.drawable.shimmer_placeholder)
                    .into(posterImage);

            // Also use the cover as backdrop
            Glide.with(this)
                    .load(movie.getCover())
                    .placeholder(R.drawable.shimmer_placeholder)
                    .into(backdropImage);
        }

        // Set title
        titleText.setText(movie.getName());

        // Set year
        if (movie.getReleaseDate() != null && !movie.getReleaseDate().isEmpty()) {
            // Each optional field only touches its view when the value is non-null and non-empty;
            // otherwise the view keeps the visibility set in the layout.
            yearText.setText(movie.getReleaseDate());
            yearText.setVisibility(View.VISIBLE);
        }

        // Set rating
        if (movie.getRatingValue() > 0) {
            // Only a positive rating is shown, with one decimal: a value of 6.75 appears as "⭐
            // 6.8".
            ratingText.setText(String.format("⭐ %.1f", movie.getRatingValue()));
            ratingText.setVisibility(View.VISIBLE);
        }

        // Set duration
        if (movie.getDuration() != null && !movie.getDuration().isEmpty()) {
            durationText.setText(movie.getDuration());
            durationText.setVisibility(View.VISIBLE);
        }

        // Set genre
        if (movie.getGenre() != null && !movie.getGenre().isEmpty()) {
            genreText.setText(movie.getGenre());
            genreText.setVisibility(View.VISIBLE);
        }

        // Set plot description
        if (movie.getPlot() != null && !movie.getPlot().isEmpty()) {
            plotText.setText(movie.getPlot());
            findViewById(R.id.plot_container).setVisibility(View.VISIBLE);
        }
    }

    private void loadMovieDetailsFromXtream() {
        // Check if user is using advanced login
        String loginType = LoginActivity.getLoginType(this);
        // Details are only fetched for the "advanced" login type; every other type keeps the data
        // from the Intent.
        if (!loginType.equals("advanced")) {
            return;
        }

        String username = LoginActivity.getAdvancedUsername(this);
        String password = LoginActivity.getAdvancedPassword(this);
        String serverUrl = LoginActivity.getAdvancedServerUrl(this);

        // All three stored credentials must be non-empty, otherwise no request is made.
        if (username.isEmpty() || password.isEmpty() || serverUrl.isEmpty()) {
            return;
        }

        // Fetch movie details from Xtream API
        new Thread(() -> fetchDetailsFromXtream(serverUrl, username, password)).start();
    }

    private void fetchDetailsFromXtream(String serverUrl, String username, String password) {
        try {
            // Username and password are URL-encoded as UTF-8, so a space in a username becomes
            // "+". serverUrl and the stream id are inserted as they are, and the request is a GET
            // for action get_vod_info.
            String apiUrl = serverUrl + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=get_vod_info&vod_id=" + movie.getStreamId();
            // Log the request without the password
            String loggedUrl = serverUrl + "/player_api.php?username=" + username + "&password=***&action=get_vod_info&vod_id=" + movie.getStreamId();
            android.util.Log.d(TAG, "Loading movie details from: " + loggedUrl);

            URL url = new URL(apiUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            int responseCode = connection.getResponseCode();
            // Any status other than 200 is only logged, and the screen keeps its current values.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                // Parse JSON response
                JSONObject root = new JSONObject(response.toString());
                // Without an "info" object nothing is changed and no UI update is posted, though
                // the success message is still logged.
                if (root.has("info")) {
                    JSONObject info = root.getJSONObject("info");

                    // Update movie details
                    if (info.has("plot")) movie.setPlot(info.getString("plot"));
                    // Each field is overwritten only when its key is present, and the writes go
                    // straight into the Movie shared with the UI, so absent keys keep the values
                    // from the Intent.
                    if (info.has("genre")) movie.setGenre(info.getString("genre"));
                    if (info.has("cast")) movie.setCast(info.getString("cast"));
                    if (info.has("director")) movie.setDirector(info.getString("director"));
                    if (info.has("releasedate")) movie.setReleaseDate(info.getString("releasedate"));
                    if (info.has("duration")) movie.setDuration(info.getString("duration"));
                    if (info.has("duration_secs")) movie.setDurationSecs(info.getString("duration_secs"));
                    if (info.has("rating")) movie.setRating(info.getString("rating"));
                    if (info.has("backdrop_path")) {
                        // backdrop_path must be a JSON array of strings; any other type throws and
                        // skips the runOnUiThread below, so none of the values set so far is
                        // drawn.
                        JSONArray backdrops = info.getJSONArray("backdrop_path");
                        String[] backdropPaths = new String[backdrops.length()];
                        for (int i = 0; i < backdrops.length(); i++) {
                            backdropPaths[i] = backdrops.getString(i);
                        }
                        movie.setBackdropPath(backdropPaths);
                    }

                    // Update UI on main thread
                    runOnUiThread(() -> updateMovieDetails());
                }

                android.util.Log.d(TAG, "Movie details loaded successfully");
            } else {
                android.util.Log.e(TAG, "Failed to load movie details. Response code: " + responseCode);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error loading movie details: " + e.getMessage(), e);
        }
    }

    /**
     * Repeats the show-if-present checks of loadMovieData for the fields the server may have
     * changed. Cast, director and duration_secs are stored on the Movie but not shown here.
     */
    private void updateMovieDetails() {
        // Update UI with new information
        if (movie.getPlot() != null && !movie.getPlot().isEmpty()) {
            plotText.setText(movie.getPlot());
            findViewById(R.id.plot_container).setVisibility(View.VISIBLE);
        }
        if (movie.getGenre() != null && !movie.getGenre().isEmpty()) {
            genreText.setText(movie.getGenre());
            genreText.setVisibility(View.VISIBLE);
        }
        if (movie.getDuration() != null && !movie.getDuration().isEmpty()) {
            durationText.setText(movie.getDuration());
            durationText.setVisibility(View.VISIBLE);
        }
        if (movie.getReleaseDate() != null && !movie.getReleaseDate().isEmpty()) {
            yearText.setText(movie.getReleaseDate());
            yearText.setVisibility(View.VISIBLE);
        }
        if (movie.getRatingValue() > 0) {
            ratingText.setText(String.format("⭐ %.1f", movie.getRatingValue()));
            ratingText.setVisibility(View.VISIBLE);
        }

        // Load backdrop if available. The user may have left before the details arrived, and
        // Glide refuses a load for a destroyed activity.
        if (!isDestroyed() && movie.getBackdropPath() != null && movie.getBackdropPath().length > 0) {
            // Only the first entry of backdrop_path replaces the cover-based backdrop.
            Glide.with(this)
                    .load(movie.getBackdropPath()[0])
                    .placeholder(R.drawable.shimmer_placeholder)
                    .into(backdropImage);
        }
    }

    private void setupListeners() {
        // Each button gets its own MovieDetailsClickListener, told apart only by the number
        // passed: 0 for back, 1 for the plot toggle and 2 for play.
        backButton.setOnClickListener(new MovieDetailsClickListener(this, 0));

        expandPlotButton.setOnClickListener(new MovieDetailsClickListener(this, 1));

        playButton.setOnClickListener(new MovieDetailsClickListener(this, 2));
    }

    public static void handleBackClick(MovieDetailsActivity activity, View v) {
        activity.finish();
    }

    public static void handleExpandClick(MovieDetailsActivity activity, View v) {
        activity.togglePlotExpansion();
    }

    public static void handlePlayClick(MovieDetailsActivity activity, View v) {
        activity.playMovie();
    }

    private void togglePlotExpansion() {
        // Collapsed means three lines ending in an ellipsis with the fade gradient visible;
        // expanded lifts the line limit with Integer.MAX_VALUE and hides the gradient.
        if (isPlotExpanded) {
            // Collapse
            plotText.setMaxLines(3);
            plotText.setEllipsize(TextUtils.TruncateAt.END);
            expandPlotButton.setImageResource(R.drawable.ic_expand_more);
            plotGradient.setVisibility(View.VISIBLE);
            isPlotExpanded = false;
        } else {
            // Expand
            plotText.setMaxLines(Integer.MAX_VALUE);
            plotText.setEllipsize(null);
            expandPlotButton.setImageResource(R.drawable.ic_expand_less);
            plotGradient.setVisibility(View.GONE);
            isPlotExpanded = true;
        }
    }

    private void playMovie() {
        try {
            // Build movie stream URL from the Xtream credentials
            String username = LoginActivity.getAdvancedUsername(this);
            String password = LoginActivity.getAdvancedPassword(this);
            String serverUrl = LoginActivity.getAdvancedServerUrl(this);

            // The playback URL comes from Movie.getMovieUrl with the stored credentials, which are
            // read here regardless of login type. A null or empty result ends with a toast instead
            // of starting the player.
            String movieUrl = movie.getMovieUrl(serverUrl, username, password);
            if (movieUrl == null || movieUrl.isEmpty()) {
                Toast.makeText(this,
                        isArabic ? "رابط الفيلم غير متوفر" : "Movie URL not available",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Open video player with movie URL
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("stream_url", movieUrl);
            intent.putExtra("channel_name", movie.getName());
            // Sends the "movie" type, unlike MatchesActivity, which uses an "hls" default.
            intent.putExtra("stream_type", "movie");
            startActivity(intent);
        } catch (Exception e) {
            // Any exception while building the Intent or starting the player is caught and shown
            // as a short toast in the current language.
            Toast.makeText(this,
                    isArabic ? "خطأ في تشغيل الفيلم" : "Error playing movie",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
