/*
 * Shows a two-column grid of live TV channels for users whose login type is "advanced", fetched
 * from the server's player_api.php endpoint with the stored advanced credentials. onCreate wires
 * the views and starts loadCategories on a background thread; when that request ends, whether it
 * succeeds or fails, loadLiveChannels is started from the UI thread, so channels are always
 * requested after categories. allChannels keeps everything loaded, while channels is the visible
 * subset, rebuilt from selectedCategoryId and the search text. Banner ad lifecycle calls are
 * forwarded to AdsManager.
 */
package com.weldenor.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.adapters.CategoryChipAdapter;
import com.weldenor.app.adapters.ChannelAdapter;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.models.Category;
import com.weldenor.app.models.Channel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveChannelsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView categoriesRecycler;
    private EditText searchBox;
    private ImageButton searchIcon;
    private ImageButton backButton;
    private ChannelAdapter adapter;
    private CategoryChipAdapter categoryAdapter;
    /**
     * Visible list, given to ChannelAdapter at construction; every filter clears and refills this
     * same list and then passes it to updateChannels.
     */
    private List<Channel> channels;
    /**
     * Full result of the last successful stream fetch and the only source every filter reads from.
     */
    private List<Channel> allChannels;
    private List<Category> categories;
    private ProgressBar progressBar;
    private boolean isSearchVisible = false;
    private boolean isArabic;
    /**
     * Null means no category filter. It becomes the first category's id after categories load, or
     * the id of a tapped chip, and is compared as a string against each channel's int category id.
     */
    private String selectedCategoryId = null;
    private static final String TAG = "LiveChannels";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);

        // Picks the Arabic or English text for each toast and is also handed to ChannelAdapter.
        isArabic = LocaleHelper.getLanguage(this).equals("ar");

        // Check if advanced user
        if (!LoginActivity.getLoginType(this).equals("advanced")) {
            // Non-advanced logins leave before setContentView. No views, lists or adapters exist
            // for them, and the return keeps the rest of onCreate from touching them. onDestroy
            // still runs on the finishing activity.
            Toast.makeText(this,
                    isArabic ? "هذه الميزة متاحة فقط للمستخدمين المتقدمين" : "This feature is only available for advanced users",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        SystemBarHelper.setSystemBarColors(this);
        setContentView(R.layout.activity_channels);

        recyclerView = findViewById(R.id.channels_recycler);
        categoriesRecycler = findViewById(R.id.categories_recycler);
        searchBox = findViewById(R.id.search_box);
        searchIcon = findViewById(R.id.search_icon);
        backButton = findViewById(R.id.back_button);
        progressBar = findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoriesRecycler.setLayoutManager(layoutManager);

        channels = new ArrayList<>();
        allChannels = new ArrayList<>();
        categories = new ArrayList<>();

        // The adapter starts on the empty channels list and only gets rows once loadLiveChannels
        // finishes.
        adapter = new ChannelAdapter(this, channels, isArabic, 0);
        recyclerView.setAdapter(adapter);

        // Only categories are requested here; the channel request is chained from the end of
        // loadCategories.
        loadCategories();
        setupBannerAd();

        backButton.setOnClickListener(new LiveChannelsClickListener(this, 0));

        searchIcon.setOnClickListener(new LiveChannelsClickListener(this, 1));

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke with the whole current text; clearing the box falls back
                // to the plain category view.
                filterChannels(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static void onBackClicked(LiveChannelsActivity activity, View v) {
        activity.finish();
    }

    public static void onSearchClicked(LiveChannelsActivity activity, View v) {
        activity.toggleSearch();
    }

    /**
     * Stores the chip's id and refilters. Search text is not reapplied, so the whole category
     * shows until the text changes again.
     */
    public static void onCategorySelected(LiveChannelsActivity activity, Category category, int position) {
        activity.selectedCategoryId = category.getCategoryId();
        activity.filterChannelsByCategory();
    }

    private void toggleSearch() {
        if (isSearchVisible) {
            // Clearing the text after hiding fires onTextChanged with an empty string, which
            // restores the unsearched category list.
            searchBox.setVisibility(View.GONE);
            searchBox.setText("");
            isSearchVisible = false;
        } else {
            searchBox.setVisibility(View.VISIBLE);
            searchBox.requestFocus();
            isSearchVisible = true;
        }
    }

    /**
     * Network work runs on a new thread, and results go back through runOnUiThread so the lists,
     * adapters and views are only touched on the UI thread. Credentials are URL-encoded into the
     * query, and both timeouts are 15 seconds.
     */
    private void loadCategories() {
        new Thread(() -> {
            try {
                String username = LoginActivity.getAdvancedUsername(this);
                String password = LoginActivity.getAdvancedPassword(this);
                String serverUrl = LoginActivity.getAdvancedServerUrl(this);

                // Fetch Live TV Categories
                String urlString = serverUrl + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8") +
                        "&password=" + URLEncoder.encode(password, "UTF-8") +
                        "&action=get_live_categories";

                HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                // The body must be a JSON array. A network error or a non-array body jumps to the
                // catch, which still loads channels but leaves selectedCategoryId null, so every
                // channel is shown.
                JSONArray categoriesArray = new JSONArray(response.toString());
                List<Category> loadedCategories = new ArrayList<>();

                for (int i = 0; i < categoriesArray.length(); i++) {
                    JSONObject categoryObj = categoriesArray.getJSONObject(i);

                    Category category = new Category();
                    // optString turns missing fields into empty strings instead of throwing.
                    category.setCategoryId(categoryObj.optString("category_id", ""));
                    category.setCategoryName(categoryObj.optString("category_name", ""));
                    category.setParentId(categoryObj.optString("parent_id", ""));

                    loadedCategories.add(category);
                }

                runOnUiThread(() -> {
                    categories.clear();
                    categories.addAll(loadedCategories);

                    // A new chip adapter is built on each load, wired to the category click
                    // listener.
                    categoryAdapter = new CategoryChipAdapter(this, categories,
                            new CategoryMatchSeasonClickListener(this, 0));

                    categoriesRecycler.setAdapter(categoryAdapter);
                    categoriesRecycler.setVisibility(View.VISIBLE);

                    // Preselects the first category, so the first grid shows only its channels;
                    // for [{"category_id":"7"}, ...] the id becomes "7". An empty array leaves
                    // null, meaning all channels.
                    if (!categories.isEmpty()) {
                        selectedCategoryId = categories.get(0).getCategoryId();
                    }

                    Log.d(TAG, "Categories loaded: " + categories.size());
                    // Called on the UI thread because loadLiveChannels shows the progress bar
                    // before starting its own thread.
                    loadLiveChannels();
                });

            } catch (Exception e) {
                Log.e(TAG, "Failed to load categories: " + e.getMessage(), e);
                runOnUiThread(() -> loadLiveChannels());
            }
        }).start();
    }

    private void loadLiveChannels() {
        // The spinner is shown here and hidden on both the success and failure paths of the
        // worker.
        progressBar.setVisibility(View.VISIBLE);

        new Thread(() -> {
            try {
                String username = LoginActivity.getAdvancedUsername(this);
                String password = LoginActivity.getAdvancedPassword(this);
                String serverUrl = LoginActivity.getAdvancedServerUrl(this);

                // Fetch Live TV Channels
                String urlString = serverUrl + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8") +
                        "&password=" + URLEncoder.encode(password, "UTF-8") +
                        "&action=get_live_streams";

                HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                JSONArray channelsArray = new JSONArray(response.toString());
                List<Channel> loadedChannels = new ArrayList<>();

                for (int i = 0; i < channelsArray.length(); i++) {
                    JSONObject channelObj = channelsArray.getJSONObject(i);

                    Channel channel = new Channel();
                    // Missing stream_id or category_id becomes 0; channels with category 0 match
                    // only a selected id of "0".
                    int streamId = channelObj.optInt("stream_id", 0);
                    int categoryId = channelObj.optInt("category_id", 0);

                    channel.setId(streamId);
                    channel.setName(channelObj.optString("name", ""));
                    // The same server name fills both the name and the Arabic name.
                    channel.setNameAr(channelObj.optString("name", ""));
                    channel.setImage(channelObj.optString("stream_icon", ""));

                    // Set stream type
                    String streamType = "hls"; // Always HLS
                    channel.setStreamType(streamType);

                    // Set category ID
                    channel.setCategoryId(categoryId);

                    // The server's stream_type is used as the file extension. "live", an empty
                    // value or anything over 5 characters becomes "ts"; "m3u8" would be kept as
                    // is.
                    String fileExtension = channelObj.optString("stream_type", "ts");
                    if (fileExtension.equals("live") || fileExtension.isEmpty() || fileExtension.length() > 5) {
                        fileExtension = "ts"; // Fallback إلى ts إذا كانت القيمة غير صحيحة
                    }

                    // Build stream URL with the resolved extension
                    String streamUrl = serverUrl + "/live/" + username + "/" + password + "/" + streamId + "." + fileExtension;
                    channel.setStreamUrl(streamUrl);

                    Log.d(TAG, "Channel: " + channel.getName() + ", ID: " + streamId +
                            ", CategoryID: " + categoryId);

                    loadedChannels.add(channel);
                }

                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    // allChannels is replaced as a whole, then the current category selection is
                    // applied to the new data.
                    allChannels.clear();
                    allChannels.addAll(loadedChannels);
                    filterChannelsByCategory();

                    Log.d(TAG, "Live Channels loaded: " + allChannels.size());
                });

            } catch (Exception e) {
                Log.e(TAG, "Failed to load live channels: " + e.getMessage(), e);
                // On failure allChannels keeps whatever it held before, and only a toast is shown.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    showError(isArabic ? "فشل تحميل القنوات" : "Failed to load channels");
                });
            }
        }).start();
    }

    /**
     * Ignores the search box; it shows either every channel or one category's channels.
     */
    private void filterChannelsByCategory() {
        if (selectedCategoryId == null) {
            channels.clear();
            channels.addAll(allChannels);
        } else {
            channels.clear();
            channels.addAll(getChannelsByCategory(selectedCategoryId));
        }

        adapter.updateChannels(channels);
    }

    /**
     * Converts each channel's int category to a string before comparing. "7" matches category 7,
     * but "07" would match nothing.
     */
    private List<Channel> getChannelsByCategory(String categoryId) {
        List<Channel> filteredList = new ArrayList<>();

        for (Channel channel : allChannels) {
            if (categoryId.equals(String.valueOf(channel.getCategoryId()))) {
                filteredList.add(channel);
            }
        }

        return filteredList;
    }

    /**
     * Case-insensitive substring match on the English name only, limited to the selected category
     * when one is set. For example, query " News " becomes "news" and matches "BBC News HD".
     */
    private void filterChannels(String query) {
        if (query == null || query.trim().isEmpty()) {
            filterChannelsByCategory();
            return;
        }

        String lowerQuery = query.toLowerCase().trim();
        List<Channel> filteredList = new ArrayList<>();

        List<Channel> channelsToFilter = selectedCategoryId != null ?
                getChannelsByCategory(selectedCategoryId) : allChannels;

        for (Channel channel : channelsToFilter) {
            String channelName = channel.getName() != null ? channel.getName().toLowerCase() : "";

            if (channelName.contains(lowerQuery)) {
                filteredList.add(channel);
            }
        }

        channels.clear();
        channels.addAll(filteredList);
        adapter.updateChannels(channels);

        // Because filtering runs per keystroke, this toast can appear again on each character
        // typed while nothing matches.
        if (filteredList.isEmpty()) {
            Toast.makeText(this,
                    isArabic ? "لا توجد نتائج" : "No results found",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The banner container may be absent from the layout; in that case no banner is requested.
     */
    private void setupBannerAd() {
        FrameLayout bannerContainer = findViewById(R.id.banner_container);
        if (bannerContainer != null) {
            AdsManager.getInstance(this).showBanner(this, bannerContainer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also runs for non-advanced logins that finished before setContentView, so AdsManager
        // gets onDestroy even when no banner was set up.
        AdsManager.getInstance(this).onDestroy(this);
    }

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
}
