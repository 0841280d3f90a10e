/*
 * Lists matches under four tabs (all, live, today, upcoming), and each tab choice fetches that
 * filtered list from the server. A single background thread does the fetching with
 * HttpURLConnection and org.json, then posts either the list or an error back to the UI thread.
 * There the progress bar that loadMatches showed is hidden, and the adapter is updated or a toast
 * is shown. Tapping a match that has a stream URL opens PlayerActivity with its stream details.
 */
package com.weldenor.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.ApiConfig;
import com.weldenor.app.MatchAdapter;
import com.weldenor.app.PlayerActivity;
import com.weldenor.app.R;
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

public class MatchesFragment extends Fragment {

    private RecyclerView recyclerView;
    private MatchAdapter adapter;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private List<Match> allMatches = new ArrayList<>();
    /**
     * One worker thread, so fetches run one after another in the order the tabs were chosen, and
     * the last choice is displayed last.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Returns no creation extras, so view model factories reached through the default path receive
     * none of this fragment's arguments or saved-state owners.
     */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matches, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.matches_recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        tabLayout = view.findViewById(R.id.tab_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Starts empty; displayMatches later swaps in each fetched list through updateMatches.
        adapter = new MatchAdapter(requireContext(), new ArrayList<>(), match -> onMatchClick(match));
        recyclerView.setAdapter(adapter);

        setupTabs();
        // Needed because the first tab is selected as it is added, before the listener exists, so
        // no onTabSelected fires for it.
        loadMatches("all");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown() lets fetches already queued finish and refuses any new ones. It waits for the
        // fragment's end, since a view built again (as from the back stack) loads through it.
        executorService.shutdown();
    }

    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.all_matches));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.live_matches));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.today_matches));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.upcoming_matches));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order of the addTab calls above; any other position keeps
                // "all".
                String filter = "all";
                switch (tab.getPosition()) {
                    case 0: filter = "all"; break;
                    case 1: filter = "live"; break;
                    case 2: filter = "today"; break;
                    case 3: filter = "upcoming"; break;
                }
                loadMatches(filter);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void loadMatches(String filter) {
        // Shown at once on the calling thread; displayMatches or handleLoadError hides it on the
        // UI thread.
        progressBar.setVisibility(View.VISIBLE);
        executorService.execute(() -> fetchMatchesFromServer(filter));
    }

    private void fetchMatchesFromServer(String filter) {
        HttpURLConnection conn = null;
        try {
            String baseUrl = ApiConfig.getBaseUrl();
            // The filter is appended without encoding, which works for the four fixed words the
            // tabs supply.
            String urlString = baseUrl + "/api/matches.php?filter=" + filter;

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // 10-second limits on connecting and on each read; a timeout throws and ends in
            // handleLoadError.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("X-API-Key", ApiConfig.getApiKey());
            conn.setRequestProperty("Authorization", "Bearer " + ApiConfig.getApiKey());

            // getInputStream throws for HTTP error statuses, so a server error also takes the
            // catch path.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder result = new StringBuilder();
            String line;
            // Lines are joined with no separators, which JSON parsing tolerates.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();

            JSONObject jsonResponse = new JSONObject(result.toString());
            // The body must be an object holding a "matches" array; anything else throws
            // JSONException.
            JSONArray matchesArray = jsonResponse.getJSONArray("matches");

            ArrayList<Match> fetchedMatches = new ArrayList<>();
            for (int i = 0; i < matchesArray.length(); i++) {
                JSONObject matchObj = matchesArray.getJSONObject(i);
                Match match = new Match();

                // The get* fields are required and throw when absent, which fails the whole list;
                // the opt* fields fall back to their defaults, null for the logos and channel
                // image and "hls" for stream type.
                match.setId(matchObj.getInt("id"));
                match.setTeam1(matchObj.getString("team1"));
                match.setTeam1Ar(matchObj.getString("team1_ar"));
                match.setTeam1Logo(matchObj.optString("team1_logo", null));
                match.setTeam2(matchObj.getString("team2"));
                match.setTeam2Ar(matchObj.getString("team2_ar"));
                match.setTeam2Logo(matchObj.optString("team2_logo", null));
                match.setLeague(matchObj.optString("league", ""));
                match.setLeagueAr(matchObj.optString("league_ar", ""));
                match.setMatchDate(matchObj.getString("match_date"));
                match.setMatchTime(matchObj.getString("match_time"));
                match.setChannelId(matchObj.getInt("channel_id"));
                match.setChannelName(matchObj.optString("channel_name", ""));
                match.setChannelNameAr(matchObj.optString("channel_name_ar", ""));
                match.setChannelImage(matchObj.optString("channel_image", null));
                match.setStreamUrl(matchObj.optString("stream_url", ""));
                match.setStreamType(matchObj.optString("stream_type", "hls"));
                match.setLive(matchObj.getBoolean("is_live"));
                match.setFeatured(matchObj.getBoolean("is_featured"));
                match.setStatus(matchObj.getString("status"));

                fetchedMatches.add(match);
            }

            allMatches = fetchedMatches;
            // Posting only while attached keeps requireActivity() from throwing once the fragment
            // has left its activity.
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> displayMatches(fetchedMatches));
            }

        } catch (Exception e) {
            // Any failure in connecting, in the status or in parsing ends here with a single
            // toast; the list already shown stays on screen.
            e.printStackTrace();
            if (isAdded()) {
                requireActivity().runOnUiThread(this::handleLoadError);
            }
        } finally {
            // Runs on both success and error and releases the connection.
            if (conn != null) conn.disconnect();
        }
    }

    private void displayMatches(List<Match> matches) {
        progressBar.setVisibility(View.GONE);
        adapter.updateMatches(matches);
    }

    private void handleLoadError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(requireContext(), getString(R.string.error_loading_data), Toast.LENGTH_SHORT).show();
    }

    private void onMatchClick(Match match) {
        // A null or empty stream URL shows a toast instead of opening the player.
        if (match.getStreamUrl() != null && !match.getStreamUrl().isEmpty()) {
            Intent intent = new Intent(requireContext(), PlayerActivity.class);
            // The title always uses the Arabic team names, whatever the app language.
            intent.putExtra("channel_name", match.getTeam1Ar() + " vs " + match.getTeam2Ar());
            intent.putExtra("stream_url", match.getStreamUrl());
            // Falls back to "hls" when the match has no stream type, the same default the parser
            // uses.
            intent.putExtra("stream_type", match.getStreamType() != null ? match.getStreamType() : "hls");
            intent.putExtra("match_id", match.getId());
            startActivity(intent);
        } else {
            Toast.makeText(requireContext(), R.string.no_stream_available, Toast.LENGTH_SHORT).show();
        }
    }
}
