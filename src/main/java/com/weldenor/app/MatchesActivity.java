/*
 * Lists matches from the app's backend, filtered by tab, and opens a tapped match's stream in
 * PlayerActivity. onCreate and tab selection call loadMatches, which shows the spinner and queues
 * a task on a single worker thread. fetchMatches does the blocking HTTP GET and JSON parsing off
 * the UI thread. It then returns to the UI thread with either the parsed list for showMatches or a
 * call to showLoadError. The public static bridge methods give other classes a way to reach the
 * private fetch, display and click handlers while holding only the activity reference.
 */
package com.weldenor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.models.Match;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private MatchAdapter adapter;
    private List<Match> allMatches = new ArrayList<>();
    /**
     * One worker thread runs loads one after another in submission order. Quickly switching tabs
     * queues fetches instead of running them in parallel, and their results reach the UI in that
     * same order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /* ═══════════════════════════════════════════════════════════════
       Navigation
       ═══════════════════════════════════════════════════════════════ */

    private void setupNavigationDrawer() {
        // MatchesActivity has no drawer
    }

    private void setupBottomNavigation() {
    }

    @Override
    public void setActiveNavigationItem() {
        // bottomNavigationView is inherited from BaseActivity and may be null when the layout has
        // no bottom bar, so the selection is set only when it exists.
        if (bottomNavigationView != null) {
            bottomNavigationView.setSelectedItemId(R.id.nav_matches);
        }
    }

    /* ═══════════════════════════════════════════════════════════════
       Lifecycle
       ═══════════════════════════════════════════════════════════════ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matches);

        recyclerView = findViewById(R.id.matches_recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        tabLayout = findViewById(R.id.tab_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MatchAdapter(this, new ArrayList<>(), new CategoryMatchSeasonClickListener(this, 3));
        recyclerView.setAdapter(adapter);

        // Tabs are added before the first load, and the selection listener is attached only after
        // addTab has auto-selected the first tab. That first selection therefore triggers no load,
        // so the explicit loadMatches("all") call is what fills the list on start.
        setupTabs();
        loadMatches("all");
    }

    @Override
    public void onDestroy() {
        // shutdown stops new tasks from being accepted but does not interrupt one already running,
        // so a fetch in progress still finishes and posts its result.
        executorService.shutdown();
        super.onDestroy();
    }

    /* ═══════════════════════════════════════════════════════════════
       Tabs
       ═══════════════════════════════════════════════════════════════ */

    private void setupTabs() {
        // The order of these four addTab calls defines positions 0 to 3, which onTabSelected maps
        // back to filter strings; reordering them without changing the switch would request the
        // wrong filter.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.all_matches));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.live_matches));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.today_matches));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.upcoming_matches));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String filter;
                // Position 1 gives "live", 2 gives "today" and 3 gives "upcoming"; 0 and any other
                // position fall back to "all".
                switch (tab.getPosition()) {
                    case 1:
                        filter = "live";
                        break;
                    case 2:
                        filter = "today";
                        break;
                    case 3:
                        filter = "upcoming";
                        break;
                    default:
                        filter = "all";
                        break;
                }
                loadMatches(filter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the already selected tab does nothing, so reselecting gives no refresh.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /* ═══════════════════════════════════════════════════════════════
       Data loading
       ═══════════════════════════════════════════════════════════════ */

    private void loadMatches(String filter) {
        // The spinner is shown on the UI thread before the task is queued; showMatches or
        // showLoadError hides it again after a fetch ends.
        progressBar.setVisibility(View.VISIBLE);
        executorService.execute(new ActivityTaskRunnable(3, this, filter));
    }

    public static void fetchMatches(MatchesActivity activity, String filter) {
        activity.fetchMatches(filter);
    }

    private void fetchMatches(String filter) {
        HttpURLConnection conn = null;
        try {
            // The filter is appended as is; loadMatches is only ever given all, live, today or
            // upcoming, producing for example /api/matches.php?filter=today.
            String urlString = ApiConfig.getBaseUrl() + "/api/matches.php?filter=" + filter;
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read timeouts are 10000 ms each, so a stalled server fails after about
            // 10 seconds per phase and lands in the catch block.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.setRequestProperty("X-API-Key", ApiConfig.getApiKey());
            conn.setRequestProperty("Authorization", "Bearer " + ApiConfig.getApiKey());

            // getInputStream throws for an error HTTP status, which also ends in showLoadError.
            // Lines are joined without separators, which JSON parsing does not need.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            JSONObject json = new JSONObject(response.toString());
            // The response must be an object with a "matches" array; a missing key or wrong type
            // throws JSONException and the whole load fails.
            JSONArray array = json.getJSONArray("matches");
            List<Match> matches = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Match match = new Match();
                // Fields read with getInt, getString and getBoolean are required, and one missing
                // key in any entry aborts the whole list. The opt fields fall back instead: logos
                // and the channel image become null, and stream_type defaults to "hls".
                match.setId(obj.getInt("id"));
                match.setTeam1(obj.getString("team1"));
                match.setTeam1Ar(obj.getString("team1_ar"));
                match.setTeam1Logo(obj.optString("team1_logo", null));
                match.setTeam2(obj.getString("team2"));
                match.setTeam2Ar(obj.getString("team2_ar"));
                match.setTeam2Logo(obj.optString("team2_logo", null));
                match.setLeague(obj.optString("league", ""));
                match.setLeagueAr(obj.optString("league_ar", ""));
                match.setMatchDate(obj.getString("match_date"));
                match.setMatchTime(obj.getString("match_time"));
                match.setChannelId(obj.getInt("channel_id"));
                match.setChannelName(obj.optString("channel_name", ""));
                match.setChannelNameAr(obj.optString("channel_name_ar", ""));
                match.setChannelImage(obj.optString("channel_image", null));
                match.setStreamUrl(obj.optString("stream_url", ""));
                match.setStreamType(obj.optString("stream_type", "hls"));
                match.setLive(obj.getBoolean("is_live"));
                match.setFeatured(obj.getBoolean("is_featured"));
                match.setStatus(obj.getString("status"));

                matches.add(match);
            }

            allMatches = matches;

            // The parsed list goes back to the UI thread, since the RecyclerView adapter may only
            // be touched there.
            runOnUiThread(new ActivityTaskRunnable(4, this, matches));
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> showLoadError());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /* ═══════════════════════════════════════════════════════════════
       UI helpers
       ═══════════════════════════════════════════════════════════════ */

    public static void showMatches(MatchesActivity activity, ArrayList matches) {
        activity.showMatches(matches);
    }

    private void showMatches(List<Match> matches) {
        progressBar.setVisibility(View.GONE);
        adapter.updateMatches(matches);
    }

    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.error_loading_data), Toast.LENGTH_SHORT).show();
    }

    public static void dispatchMatchClick(MatchesActivity activity, Match match) {
        activity.onMatchClick(match);
    }

    private void onMatchClick(Match match) {
        // A match is playable only with a non-null, non-empty stream URL; otherwise only a toast
        // appears. The player title joins the two Arabic team names, so teams A and B give "A vs
        // B", and a null stream type is sent as "hls".
        if (match.getStreamUrl() != null && !match.getStreamUrl().isEmpty()) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("channel_name",
                    match.getTeam1Ar() + " vs " + match.getTeam2Ar());
            intent.putExtra("stream_url", match.getStreamUrl());
            intent.putExtra("stream_type",
                    match.getStreamType() != null ? match.getStreamType() : "hls");
            intent.putExtra("match_id", match.getId());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.no_stream_available, Toast.LENGTH_SHORT).show();
        }
    }
}
