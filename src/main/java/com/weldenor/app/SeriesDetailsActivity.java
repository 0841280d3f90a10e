/*
 * Shows one series passed in through the launching intent: its cover, title, year, rating, genre
 * and plot, then its episodes grouped by season. onCreate sets up the views and the plot toggle,
 * then starts a new thread for the episode load. fetchEpisodes does blocking network I/O, so it
 * belongs off the main thread; it requests get_series_info from the player API and parses each
 * season into a list of Episode objects. It then hands the finished map and season labels to the
 * main thread, which fills episodesBySeason and seasonsList. A season key, taken from the first
 * season or from a tapped chip, makes showEpisodesForSeason copy that season into currentEpisodes,
 * the list the episode adapter draws. The banner ad follows the activity's pause, resume and
 * destroy.
 */
package com.weldenor.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldenor.app.adapters.EpisodeAdapter;
import com.weldenor.app.adapters.SeasonChipAdapter;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.models.Episode;
import com.weldenor.app.models.Series;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesDetailsActivity extends AppCompatActivity {

    private static final String TAG = "SeriesDetails";

    /**
     * Set once in onCreate from the "series" extra; later methods read it without null checks,
     * which holds because onCreate returns early when the extra is missing.
     */
    private Series series;
    /**
     * Read once in onCreate; the episode adapter, the season labels and the error toast all take
     * their language from it.
     */
    private boolean isArabic;
    /**
     * Starts false, so the first tap on the expand button expands the plot; togglePlotExpansion
     * flips it on every tap.
     */
    private boolean isPlotExpanded = false;

    // Views
    private ImageView posterImage, backdropImage;
    private TextView titleText, yearText, ratingText, genreText, plotText;
    private View plotGradient;
    private ImageButton expandPlotButton, backButton;
    private RecyclerView episodesRecycler, seasonsRecycler;
    private ProgressBar progressBar;

    // Data
    private List<Episode> currentEpisodes;
    /**
     * currentEpisodes is the list object handed to this adapter in initViews; it is cleared and
     * refilled in place, never replaced, so the adapter keeps drawing the same list.
     */
    private EpisodeAdapter episodeAdapter;
    private SeasonChipAdapter seasonAdapter;
    /**
     * Display labels such as "Season 3" or the Arabic form, in ascending season order; the same
     * list object is given to the chip adapter.
     */
    private List<String> seasonsList;
    /**
     * Keyed by the season number as a string, matching the JSON keys; only seasons with at least
     * one episode get an entry.
     */
    private Map<String, List<Episode>> episodesBySeason;
    /**
     * Starts at "1" and is overwritten with the first listed season's key once episodes arrive.
     */
    private String currentSeason = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate and setContentView, so the layout
        // inflated below is built under them.
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);

        // Must be set before initViews, which passes it to the episode adapter.
        isArabic = LocaleHelper.getLanguage(this).equals("ar");
        SystemBarHelper.setSystemBarColors(this);
        setContentView(R.layout.activity_series_details);

        // With no series there is nothing to show or fetch, so the activity closes before any view
        // setup.
        series = (Series) getIntent().getSerializableExtra("series");
        if (series == null) {
            finish();
            return;
        }

        // initViews must run first: it creates the lists and adapters that the other three steps
        // write into.
        initViews();
        loadSeriesData();
        setupListeners();
        loadEpisodes();

        // Banner ad
        setupBannerAd();
    }

    private void initViews() {
        posterImage = findViewById(R.id.poster_image);
        backdropImage = findViewById(R.id.backdrop_image);
        titleText = findViewById(R.id.title_text);
        yearText = findViewById(R.id.year_text);
        ratingText = findViewById(R.id.rating_text);
        genreText = findViewById(R.id.genre_text);
        plotText = findViewById(R.id.plot_text);
        plotGradient = findViewById(R.id.plot_gradient);
        expandPlotButton = findViewById(R.id.expand_plot_button);
        episodesRecycler = findViewById(R.id.episodes_recycler);
        seasonsRecycler = findViewById(R.id.seasons_recycler);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.back_button);

        currentEpisodes = new ArrayList<>();
        episodeAdapter = new EpisodeAdapter(this, currentEpisodes, isArabic);
        episodesRecycler.setLayoutManager(new LinearLayoutManager(this));
        episodesRecycler.setAdapter(episodeAdapter);

        seasonsList = new ArrayList<>();
        episodesBySeason = new HashMap<>();
        // The chip row only gets its adapter later, once the response shows more than one season.
        LinearLayoutManager seasonsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        seasonsRecycler.setLayoutManager(seasonsLayoutManager);
    }

    /**
     * An optional field's view is made visible only when its value is present; a null or empty
     * value leaves that view as the layout defines it. The cover image is loaded into both the
     * poster and the backdrop.
     */
    private void loadSeriesData() {
        if (series.getCover() != null && !series.getCover().isEmpty()) {
            Glide.with(this).load(series.getCover()).placeholder(R.drawable.shimmer_placeholder).into(posterImage);
            Glide.with(this).load(series.getCover()).placeholder(R.drawable.shimmer_placeholder).into(backdropImage);
        }

        titleText.setText(series.getName());

        if (series.getReleaseDate() != null && !series.getReleaseDate().isEmpty()) {
            yearText.setText(series.getReleaseDate());
            yearText.setVisibility(View.VISIBLE);
        }

        if (series.getRatingValue() > 0) {
            // A rating of 7.46 shows as "⭐ 7.5"; zero or below counts as no rating. String.format
            // uses the default locale, so the decimal mark can be a comma.
            ratingText.setText(String.format("⭐ %.1f", series.getRatingValue()));
            ratingText.setVisibility(View.VISIBLE);
        }

        if (series.getGenre() != null && !series.getGenre().isEmpty()) {
            genreText.setText(series.getGenre());
            genreText.setVisibility(View.VISIBLE);
        }

        if (series.getPlot() != null && !series.getPlot().isEmpty()) {
            plotText.setText(series.getPlot());
            findViewById(R.id.plot_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request goes on a new thread because Android does not allow blocking network calls on
     * the main thread.
     */
    private void loadEpisodes() {
        progressBar.setVisibility(View.VISIBLE);

        new Thread(new SeriesDetailsRunnable(this, 0)).start();
    }

    /**
     * Reads the whole response body into one string and parses it with org.json on the calling
     * thread. Only the finished map and label list are passed to the main thread, so the
     * activity's collections never change mid-parse. The method is static and takes the activity
     * as an argument.
     */
    public static void fetchEpisodes(SeriesDetailsActivity activity) {
        try {
            String username = LoginActivity.getAdvancedUsername(activity);
            String password = LoginActivity.getAdvancedPassword(activity);
            String serverUrl = LoginActivity.getAdvancedServerUrl(activity);

            // User name and password are URL-encoded for the query string; the series id is
            // appended as getSeriesId returns it.
            String apiUrl = serverUrl + "/player_api.php?" +
                    "username=" + URLEncoder.encode(username, "UTF-8") + "&" +
                    "password=" + URLEncoder.encode(password, "UTF-8") + "&" +
                    "action=get_series_info&" +
                    "series_id=" + activity.series.getSeriesId();

            URL url = new URL(apiUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connecting and reading each give up after 15 seconds, which ends in the catch below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops the line breaks, which the JSON parse does not need.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            JSONObject jsonResponse = new JSONObject(response.toString());

            Map<String, List<Episode>> episodesMap = new HashMap<>();
            List<String> seasonsListLocal = new ArrayList<>();

            // A missing or non-object "episodes" value leaves both collections empty, so the UI
            // step shows no chips and no episodes.
            JSONObject episodesObj = jsonResponse.optJSONObject("episodes");
            if (episodesObj != null) {
                // Only keys "1" through "20" are probed, in that order, so the seasons come out
                // sorted; a key such as "0" or "21" is never read. Empty arrays are skipped, so a
                // response with keys "2" and "3" gives the labels "Season 2" and "Season 3" and no
                // season 1.
                for (int seasonNum = 1; seasonNum <= 20; seasonNum++) {
                    String seasonKey = String.valueOf(seasonNum);
                    JSONArray seasonEpisodes = episodesObj.optJSONArray(seasonKey);
                    if (seasonEpisodes != null && seasonEpisodes.length() > 0) {
                        List<Episode> episodes = new ArrayList<>();
                        seasonsListLocal.add(activity.isArabic ? "الموسم " + seasonNum : "Season " + seasonNum);

                        for (int j = 0; j < seasonEpisodes.length(); j++) {
                            JSONObject episodeObj = seasonEpisodes.getJSONObject(j);
                            Episode episode = new Episode();

                            episode.setId(episodeObj.optString("id", ""));
                            // Missing fields fall back to defaults: the fourth entry (j = 3)
                            // without episode_num gets 4 and the title "Episode 4", and a missing
                            // duration or plot becomes "".
                            episode.setEpisodeNum(episodeObj.optInt("episode_num", j+1));
                            episode.setTitle(episodeObj.optString("title", "Episode " + (j+1)));
                            episode.setSeasonNum(seasonNum);
                            episode.setDuration(episodeObj.optString("duration", ""));
                            episode.setRating(episodeObj.optDouble("rating", 0.0));
                            episode.setPlot(episodeObj.optString("plot", ""));

                            String containerExt = episodeObj.optString("container_extension", "mp4");
                            // The play URL joins the server URL, "/series/", the user name, the
                            // password, the episode id and the container extension; an episode
                            // with id 77 and no extension field ends in "/77.mp4".
                            String streamUrl = serverUrl + "/series/" + username + "/" + password + "/" +
                                    episode.getId() + "." + containerExt;
                            episode.setStreamUrl(streamUrl);

                            episodes.add(episode);
                        }

                        episodesMap.put(seasonKey, episodes);
                    }
                }
            }

            // Every step that touches views or the adapters' lists runs inside this runnable on
            // the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressBar.setVisibility(View.GONE);

                    // Clearing before filling replaces an earlier result instead of merging with
                    // it.
                    activity.episodesBySeason.clear();
                    activity.episodesBySeason.putAll(episodesMap);
                    activity.seasonsList.clear();
                    activity.seasonsList.addAll(seasonsListLocal);

                    // With a single season the chip adapter is never built, because there is
                    // nothing to choose between.
                    if (activity.seasonsList.size() > 1) {
                        activity.seasonAdapter = new SeasonChipAdapter(activity, activity.seasonsList,
                                new CategoryMatchSeasonClickListener(activity, 4));
                        activity.seasonsRecycler.setAdapter(activity.seasonAdapter);
                        activity.seasonsRecycler.setVisibility(View.VISIBLE);
                    }

                    if (!episodesMap.isEmpty()) {
                        // Opens on the first season listed, whose label ends in its key, so a
                        // series without a season 1 still lists its episodes.
                        String first = activity.seasonsList.get(0);
                        activity.currentSeason = first.substring(first.lastIndexOf(' ') + 1);
                        activity.showEpisodesForSeason(activity.currentSeason);
                    }

                    Log.d(TAG, "Seasons loaded: " + activity.seasonsList.size());
                }
            });

        } catch (Exception e) {
            // A connection error, a timeout, an HTTP error status surfacing from getInputStream,
            // or malformed JSON all land here; the activity's collections keep whatever they held
            // before.
            Log.e(TAG, "Failed to load episodes: " + e.getMessage(), e);

            activity.runOnUiThread(new SeriesDetailsRunnable(activity, 1));
        }
    }

    /**
     * Touches views, so it must run on the main thread; it hides the spinner and shows a toast in
     * the screen's language.
     */
    public static void handleEpisodesError(SeriesDetailsActivity activity) {
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity,
                activity.isArabic ? "فشل تحميل الحلقات" : "Failed to load episodes",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the tapped chip's label; "Season 12" yields the key "12", which then selects that
     * season's list.
     */
    public static void handleSeasonSelected(SeriesDetailsActivity activity, String season, int position) {
        // The chip's label ends in its season's number, which is the season key, so a chip
        // lists the season it shows even when the seasons are not numbered 1, 2, 3.
        activity.currentSeason = season.substring(season.lastIndexOf(' ') + 1);
        activity.showEpisodesForSeason(activity.currentSeason);
    }

    /**
     * A key with no entry in the map leaves the current list on screen; otherwise the adapter's
     * own list is refilled and redrawn as a whole.
     */
    private void showEpisodesForSeason(String season) {
        List<Episode> episodes = episodesBySeason.get(season);
        if (episodes != null) {
            currentEpisodes.clear();
            currentEpisodes.addAll(episodes);
            episodeAdapter.notifyDataSetChanged();
            Log.d(TAG, "Showing " + episodes.size() + " episodes for season " + season);
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        expandPlotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlotExpansion();
            }
        });
    }

    private void setupBannerAd() {
        FrameLayout bannerContainer = findViewById(R.id.banner_container);
        if (bannerContainer != null) {
            AdsManager.getInstance(this).showBanner(this, bannerContainer);
        }
    }

    /**
     * Collapsed shows three lines ending in an ellipsis, with the gradient over them; expanded
     * removes the line limit and the ellipsis and hides the gradient. The icon shows which way the
     * next tap goes.
     */
    private void togglePlotExpansion() {
        if (isPlotExpanded) {
            plotText.setMaxLines(3);
            plotText.setEllipsize(TextUtils.TruncateAt.END);
            expandPlotButton.setImageResource(R.drawable.ic_expand_more);
            plotGradient.setVisibility(View.VISIBLE);
            isPlotExpanded = false;
        } else {
            plotText.setMaxLines(Integer.MAX_VALUE);
            plotText.setEllipsize(null);
            expandPlotButton.setImageResource(R.drawable.ic_expand_less);
            plotGradient.setVisibility(View.GONE);
            isPlotExpanded = true;
        }
    }

    /**
     * The three lifecycle overrides forward to AdsManager so the banner follows the activity's
     * pause, resume and destroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        AdsManager.getInstance(this).onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsManager.getInstance(this).onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdsManager.getInstance(this).onDestroy(this);
    }
}
