/*
 * Shows a two-column grid of series fetched from the account's server, with a horizontal row of
 * category chips and a name search box above it. Startup runs as a fixed chain. Categories are
 * fetched on a background thread and the result or failure is posted back to the UI thread. Only
 * then are series fetched the same way, so a category is already chosen when the series arrive.
 * allSeries keeps every fetched series, while seriesList is the subset currently shown; both the
 * category filter and the text search rebuild seriesList from allSeries.
 */
package com.weldenor.app;

import android.os.Bundle;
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
import com.weldenor.app.adapters.SeriesAdapter;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.models.Category;
import com.weldenor.app.models.Series;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SeriesActivity extends AppCompatActivity {
    private static final String TAG = "SeriesActivity";
    
    // UI Components
    private RecyclerView recyclerView;
    private RecyclerView categoriesRecycler;
    private EditText searchBox;
    private ImageButton searchIcon;
    private ImageButton backButton;
    private ProgressBar progressBar;
    
    // Adapters
    private SeriesAdapter adapter;
    private CategoryChipAdapter categoryAdapter;
    
    // Data
    private List<Series> seriesList;
    /**
     * allSeries is only replaced as a whole after a successful fetch and is never filtered in
     * place, so every filter starts from the full set. seriesList is the same list instance handed
     * to SeriesAdapter, and each filter clears and refills it.
     */
    private List<Series> allSeries;
    private List<Category> categories;
    private boolean isArabic;
    private boolean isSearchVisible = false;
    /**
     * This starts null, but onCategoriesLoaded sets it to the first category's id whenever any
     * categories arrive. It stays null only when categories fail to load or come back empty.
     */
    private String selectedCategoryId = null; // null = All Series

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply saved language before views are initialized
        LocaleHelper.applyLanguage(this);
        // The theme is also applied before super.onCreate so that views inflated afterwards pick
        // it up.
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);
        
        // Check language
        isArabic = LocaleHelper.getLanguage(this).equals("ar");
        
        // Check if user is advanced
        boolean isAdvanced = LoginActivity.getLoginType(this).equals("advanced");
        // The early return comes before setContentView, so for other login types no views, lists
        // or adapters are created. The lifecycle overrides below still forward to AdsManager.
        if (!isAdvanced) {
            Toast.makeText(this, 
                isArabic ? "هذه الميزة متاحة فقط للمستخدمين المتقدمين" 
                         : "This feature is only available for advanced users", 
                Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        SystemBarHelper.setSystemBarColors(this);
        setContentView(R.layout.activity_series);

        // Initialize views
        recyclerView = findViewById(R.id.series_recycler);
        categoriesRecycler = findViewById(R.id.categories_recycler);
        searchBox = findViewById(R.id.search_box);
        searchIcon = findViewById(R.id.search_icon);
        backButton = findViewById(R.id.back_button);
        progressBar = findViewById(R.id.progressBar);

        // Setup RecyclerView with GridLayoutManager (2 columns)
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // Setup Categories RecyclerView (horizontal)
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoriesRecycler.setLayoutManager(categoryLayoutManager);
        
        // Initialize data
        seriesList = new ArrayList<>();
        allSeries = new ArrayList<>();
        categories = new ArrayList<>();

        // Setup adapter
        adapter = new SeriesAdapter(this, seriesList, isArabic);
        // Later filters never swap this list; they refill seriesList and then call updateSeries.
        recyclerView.setAdapter(adapter);

        // Load categories and series
        loadCategories();
        
        // Setup Banner Ad
        setupBannerAd();

        // Setup listeners
        backButton.setOnClickListener(v -> finish());
        
        searchIcon.setOnClickListener(v -> toggleSearch());
        
        searchBox.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters. A blank box falls back to the category view inside
                // filterSeries.
                filterSeries(s.toString());
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {}
        });
    }

    /**
     * Hiding the box also clears its text, which fires onTextChanged with an empty string and
     * restores the category-filtered grid.
     */
    private void toggleSearch() {
        if (isSearchVisible) {
            searchBox.setVisibility(View.GONE);
            searchBox.setText("");
            isSearchVisible = false;
        } else {
            searchBox.setVisibility(View.VISIBLE);
            searchBox.requestFocus();
            isSearchVisible = true;
        }
    }

    private void loadCategories() {
        // The fetch runs on a separate thread because Android rejects network access on the main
        // thread.
        new Thread(() -> {
            fetchCategories();
        }).start();
    }

    private void fetchCategories() {
        try {
            String username = LoginActivity.getAdvancedUsername(this);
            String password = LoginActivity.getAdvancedPassword(this);
            String serverUrl = LoginActivity.getAdvancedServerUrl(this);

            // Username and password are URL-encoded as UTF-8 so characters such as & or spaces
            // cannot break the query string. The server URL is prepended exactly as stored.
            String apiUrl = serverUrl + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8") +
                    "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=get_series_categories";

            URL url = new URL(apiUrl);
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // A connect or read that takes longer than 15 seconds throws, which lands in the catch
            // block and follows the failure path.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            java.io.BufferedReader reader = new java.io.BufferedReader(
                    new java.io.InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            // Lines are joined without separators, which is harmless for JSON because newlines
            // there are only whitespace.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            // The body must be a top-level JSON array. An object or a non-JSON body throws here
            // and leads to onCategoriesLoadFailed.
            org.json.JSONArray jsonArray = new org.json.JSONArray(response.toString());
            java.util.ArrayList<Category> loadedCategories = new java.util.ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject obj = jsonArray.getJSONObject(i);
                
                Category category = new Category();
                // optString with an empty default turns missing keys into empty strings instead of
                // throwing.
                category.setCategoryId(obj.optString("category_id", ""));
                category.setCategoryName(obj.optString("category_name", ""));
                category.setParentId(obj.optString("parent_id", ""));
                
                loadedCategories.add(category);
            }

            // Lists, adapters and views are only touched on the main thread, so the parsed result
            // is posted there.
            runOnUiThread(() -> onCategoriesLoaded(loadedCategories));

        } catch (Exception e) {
            Log.e(TAG, "Failed to load categories: " + e.getMessage(), e);
            // A category failure is not fatal: the failure handler still goes on to load the
            // series.
            runOnUiThread(this::onCategoriesLoadFailed);
        }
    }

    private void onCategoriesLoaded(java.util.ArrayList<Category> loadedCategories) {
        categories.clear();
        categories.addAll(loadedCategories);
        
        // Setup category adapter
        categoryAdapter = new CategoryChipAdapter(this, categories, new CategoryMatchSeasonClickListener(this, 1));
        categoriesRecycler.setAdapter(categoryAdapter);
        categoriesRecycler.setVisibility(View.VISIBLE);
        
        // Select the first category by default
        if (!categories.isEmpty()) {
            // Preselecting the first category means the initial grid shows only that category's
            // series, not every series.
            selectedCategoryId = categories.get(0).getCategoryId();
        }
        
        Log.d(TAG, "Categories loaded: " + categories.size());
        
        // Now load series
        loadSeries();
    }

    private void onCategoriesLoadFailed() {
        // Load series anyway if categories fail
        loadSeries();
    }

    /**
     * This static bridge lets code that holds only a SeriesActivity reference reach the private
     * selection handler.
     */
    public static void onCategorySelected(SeriesActivity activity, Category category, int position) {
        activity.onCategorySelected(category, position);
    }

    private void onCategorySelected(Category category, int position) {
        // Selecting a chip reapplies only the category filter, so any search text still in the box
        // is not reapplied until it is edited again.
        selectedCategoryId = category.getCategoryId();
        filterSeriesByCategory();
    }

    private void loadSeries() {
        // The progress bar is shown here on the main thread. It is hidden in both onSeriesLoaded
        // and onSeriesLoadFailed, so it never stays visible after either outcome.
        progressBar.setVisibility(View.VISIBLE);

        new Thread(() -> {
            fetchSeries();
        }).start();
    }

    private void fetchSeries() {
        try {
            String username = LoginActivity.getAdvancedUsername(this);
            String password = LoginActivity.getAdvancedPassword(this);
            String serverUrl = LoginActivity.getAdvancedServerUrl(this);

            // This builds the same request as the category fetch, but with the get_series action.
            String apiUrl = serverUrl + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8") +
                    "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=get_series";

            URL url = new URL(apiUrl);
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            java.io.BufferedReader reader = new java.io.BufferedReader(
                    new java.io.InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            org.json.JSONArray jsonArray = new org.json.JSONArray(response.toString());
            java.util.ArrayList<Series> loadedSeries = new java.util.ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject obj = jsonArray.getJSONObject(i);
                
                Series series = new Series();
                series.setSeriesId(obj.optString("series_id", ""));
                series.setNum(obj.optString("num", ""));
                series.setName(obj.optString("name", ""));
                series.setTitle(obj.optString("title", ""));
                series.setCover(obj.optString("cover", ""));
                series.setPlot(obj.optString("plot", ""));
                series.setCast(obj.optString("cast", ""));
                series.setDirector(obj.optString("director", ""));
                series.setGenre(obj.optString("genre", ""));
                series.setReleaseDate(obj.optString("releaseDate", ""));
                series.setRating(obj.optString("rating", ""));
                series.setRating5based(obj.optString("rating_5based", ""));
                // category_id is the field that getSeriesByCategory compares against
                // selectedCategoryId.
                series.setCategoryId(obj.optString("category_id", ""));
                
                loadedSeries.add(series);
            }

            runOnUiThread(() -> onSeriesLoaded(loadedSeries));

        } catch (Exception e) {
            Log.e(TAG, "Failed to load series: " + e.getMessage(), e);
            runOnUiThread(this::onSeriesLoadFailed);
        }
    }

    private void onSeriesLoaded(List<Series> loadedSeries) {
        progressBar.setVisibility(View.GONE);
        // The previous contents are replaced, not appended to, so a repeated load cannot duplicate
        // entries.
        allSeries.clear();
        allSeries.addAll(loadedSeries);
        
        // Filter by selected category
        filterSeriesByCategory();
        
        Log.d(TAG, "Series loaded: " + allSeries.size());
    }

    private void onSeriesLoadFailed() {
        progressBar.setVisibility(View.GONE);
        showError(isArabic ? "فشل تحميل المسلسلات" : "Failed to load series");
    }
    
    private void filterSeriesByCategory() {
        List<Series> filtered;
        
        // In the null case, filtered is allSeries itself. Clearing seriesList below leaves it
        // untouched because they are distinct list objects.
        if (selectedCategoryId == null) {
            filtered = allSeries;
        } else {
            filtered = getSeriesByCategory(selectedCategoryId);
        }
        
        seriesList.clear();
        seriesList.addAll(filtered);
        adapter.updateSeries(seriesList);
    }
    
    /**
     * The match is an exact, case-sensitive string comparison. For example, selected "12" keeps
     * only series whose category_id is "12"; series with an empty id never match a non-empty one.
     */
    private List<Series> getSeriesByCategory(String categoryId) {
        List<Series> filteredList = new ArrayList<>();

        for (Series series : allSeries) {
            // Calling equals on the argument, which callers guarantee is non-null, tolerates a
            // null category id on a series.
            if (categoryId.equals(series.getCategoryId())) {
                filteredList.add(series);
            }
        }

        return filteredList;
    }
    
    private void filterSeries(String query) {
        if (query == null || query.trim().isEmpty()) {
            // If search is empty, show filtered by category
            filterSeriesByCategory();
            return;
        }

        // The query is lowercased and trimmed and then used as a substring of the lowercased name.
        // For example, " dark " becomes "dark" and matches "The Dark Hour". Leading and trailing
        // spaces around the intended words are ignored.
        String lowerQuery = query.toLowerCase().trim();
        List<Series> searchResults = new ArrayList<>();
        
        // Apply filter to current category (or all series if none selected)
        List<Series> sourceList = (selectedCategoryId != null) 
                ? getSeriesByCategory(selectedCategoryId) 
                : allSeries;

        for (Series series : sourceList) {
            // A null name becomes an empty string. Blank queries return earlier, so such series
            // never appear in search results.
            String seriesName = series.getName() != null ? series.getName().toLowerCase() : "";
            if (seriesName.contains(lowerQuery)) {
                searchResults.add(series);
            }
        }

        seriesList.clear();
        seriesList.addAll(searchResults);
        adapter.updateSeries(seriesList);

        // Because this runs per keystroke, every edit that leaves zero matches shows a new toast.
        if (searchResults.isEmpty()) {
            Toast.makeText(this, 
                isArabic ? "لا توجد نتائج" : "No results found", 
                Toast.LENGTH_SHORT).show();
        }
    }

    private void setupBannerAd() {
        FrameLayout adContainer = findViewById(R.id.banner_container);
        // The banner is attempted only when the layout contains the container; otherwise ads are
        // skipped without error.
        if (adContainer != null) {
            AdsManager.getInstance(this).showBanner(this, adContainer);
        }
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad manager receives the pause, resume and destroy events so it can follow this
        // activity's lifecycle.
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
