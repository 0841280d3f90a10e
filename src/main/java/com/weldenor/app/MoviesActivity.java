/*
 * Shows a two-column grid of movies fetched from the advanced-login server. Categories are fetched
 * first, and the movie fetch starts only after that succeeds or fails. The full result is kept in
 * allMovies. The visible list is rebuilt from allMovies whenever the selected category or the
 * search text changes. Network work runs on plain background threads, and results come back to the
 * UI thread through runOnUiThread. The listener and runnable classes re-enter the activity through
 * the static dispatch methods.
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
import com.weldenor.app.adapters.MovieAdapter;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.models.Category;
import com.weldenor.app.models.Movie;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesActivity extends AppCompatActivity {

    private static final String TAG = "MoviesActivity";
    
    private RecyclerView recyclerView;
    private RecyclerView categoriesRecycler;
    private MovieAdapter adapter;
    private CategoryChipAdapter categoryAdapter;
    private EditText searchBox;
    private ImageButton searchIcon;
    private ImageButton backButton;
    private ProgressBar progressBar;

    /**
     * movies is the list handed to the adapter and is refilled in place; allMovies holds the last
     * full server result and is only replaced when a fetch succeeds.
     */
    private List<Movie> movies;
    private List<Movie> allMovies;
    private List<Category> categories;

    private boolean isArabic;
    private boolean isSearchVisible = false;
    /**
     * Once categories load, this is set to the first category, so it stays null only when the list
     * is empty or the category fetch failed.
     */
    private String selectedCategoryId = null; // null means "All"

    // Static entry points used by the listener and runnable classes

    public static void dispatchSearchIconClick(MoviesActivity activity, View view) {
        activity.onSearchIconClick(view);
    }

    public static void runFetchMovies(MoviesActivity activity) {
        activity.fetchMovies();
    }

    public static void dispatchCategoriesFetched(MoviesActivity activity, ArrayList list) {
        activity.onCategoriesFetched(list);
    }

    public static void dispatchCategoriesLoadFailed(MoviesActivity activity) {
        activity.onCategoriesLoadFailed();
    }

    public static void dispatchMoviesFetched(MoviesActivity activity, ArrayList list) {
        activity.onMoviesFetched(list);
    }

    public static void dispatchBackButtonClick(MoviesActivity activity, View view) {
        activity.onBackButtonClick(view);
    }

    public static void dispatchCategorySelected(MoviesActivity activity, Category category, int position) {
        activity.onCategorySelected(category, position);
    }

    public static void dispatchMoviesLoadFailed(MoviesActivity activity) {
        activity.onMoviesLoadFailed();
    }

    public static void runFetchCategories(MoviesActivity activity) {
        activity.fetchCategories();
    }

    /**
     * Called from the TextWatcher on every edit, so filtering reruns per keystroke.
     */
    public static void onSearchTextChanged(MoviesActivity activity, String query) {
        activity.filterMovies(query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate and before any layout is inflated,
        // so the views built below use them.
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);

        // isArabic picks which of each paired Arabic/English message is shown.
        isArabic = LocaleHelper.getLanguage(this).equals("ar");

        // Check if user is advanced type
        if (!LoginActivity.getLoginType(this).equals("advanced")) {
            Toast.makeText(this, isArabic ? "هذه الميزة متاحة فقط للمستخدمين المتقدمين" : "This feature is only available for advanced users", Toast.LENGTH_LONG).show();
            // Returning right after finish skips setContentView and every findViewById, so a
            // non-advanced user never reaches the view setup or the network calls.
            finish();
            return;
        }

        SystemBarHelper.setSystemBarColors(this);
        setContentView(R.layout.activity_movies);

        // Initialize views
        recyclerView = findViewById(R.id.movies_recycler);
        categoriesRecycler = findViewById(R.id.categories_recycler);
        searchBox = findViewById(R.id.search_box);
        searchIcon = findViewById(R.id.search_icon);
        backButton = findViewById(R.id.back_button);
        progressBar = findViewById(R.id.progressBar);

        // Setup RecyclerView (2 columns grid)
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        
        // Setup Categories RecyclerView (horizontal)
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoriesRecycler.setLayoutManager(categoryLayoutManager);
        
        movies = new ArrayList<>();
        allMovies = new ArrayList<>();
        categories = new ArrayList<>();
        // The adapter receives the same movies list object that the filter methods later clear and
        // refill.
        adapter = new MovieAdapter(this, movies, isArabic);
        recyclerView.setAdapter(adapter);

        // Load categories and movies
        loadCategories();

        // Setup banner ad
        setupBannerAd();

        // Back button
        backButton.setOnClickListener(new MoviesClickListener(this, 0));

        // Search icon
        searchIcon.setOnClickListener(new MoviesClickListener(this, 1));

        // Setup search text change listener
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires when toggleSearch clears the box, which passes an empty query
                // and restores the category view.
                MoviesActivity.onSearchTextChanged(MoviesActivity.this, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void setupBannerAd() {
        FrameLayout adContainer = findViewById(R.id.banner_container);
        if (adContainer != null) {
            AdsManager.getInstance(this).showBanner(this, adContainer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsManager.getInstance(this).onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdsManager.getInstance(this).onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdsManager.getInstance(this).onDestroy(this);
    }

    private void loadCategories() {
        // Runs on a separate thread because Android forbids network access on the main thread.
        new Thread(new MoviesRunnable(this, 0)).start();
    }

    private void fetchCategories() {
        try {
            String username = LoginActivity.getAdvancedUsername(this);
            String password = LoginActivity.getAdvancedPassword(this);
            String serverUrl = LoginActivity.getAdvancedServerUrl(this);

            // Credentials are URL-encoded so characters such as & or spaces cannot break the query
            // string; for example, "a&b" becomes "a%26b".
            String urlString = serverUrl + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=get_vod_categories";

            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each time out after 15000 ms, which is 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // For an HTTP error status, getInputStream throws an IOException, which lands in the
            // catch below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder jsonResponse = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonResponse.append(line);
            }
            reader.close();

            // The body must be a top-level JSON array; any other shape throws a JSONException and
            // takes the failure path.
            JSONArray categoriesArray = new JSONArray(jsonResponse.toString());
            ArrayList<Category> categoryList = new ArrayList<>();

            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject categoryObj = categoriesArray.getJSONObject(i);
                Category category = new Category();
                // optString falls back to "" when a key is missing, so no field is ever null.
                category.setCategoryId(categoryObj.optString("category_id", ""));
                category.setCategoryName(categoryObj.optString("category_name", ""));
                category.setParentId(categoryObj.optString("parent_id", ""));
                categoryList.add(category);
            }

            // Views may only be touched on the UI thread, so the parsed list is posted there.
            runOnUiThread(new MoviesListRunnable(this, categoryList, 0));

        } catch (Exception e) {
            Log.e(TAG, "Failed to load categories: " + e.getMessage(), e);
            // Any exception posts the failure callback, which still goes on to load movies.
            runOnUiThread(new MoviesRunnable(this, 3));
        }
    }

    private void onCategoriesFetched(List<Category> categoryList) {
        categories.clear();
        categories.addAll(categoryList);
        
        // A fresh adapter is built on each successful load, bound to the categories list filled
        // above.
        categoryAdapter = new CategoryChipAdapter(this, categories, new CategoryMatchSeasonClickListener(this, 2));
        categoriesRecycler.setAdapter(categoryAdapter);
        categoriesRecycler.setVisibility(View.VISIBLE);
        
        // Select the first category by default
        if (!categories.isEmpty()) {
            // The first category is preselected, so the first screen shows only its movies rather
            // than all of them.
            selectedCategoryId = categories.get(0).getCategoryId();
        }
        
        Log.d(TAG, "Categories loaded: " + categories.size());
        
        // Now load movies
        loadMovies();
    }

    private void onCategoriesLoadFailed() {
        // Still load movies even if categories failed
        loadMovies();
    }

    private void onCategorySelected(Category category, int position) {
        selectedCategoryId = category.getCategoryId();
        // A category tap rebuilds the list from allMovies, replacing any search results currently
        // shown.
        filterMoviesByCategory();
    }

    private void loadMovies() {
        // The progress bar is shown here and hidden again in both onMoviesFetched and
        // onMoviesLoadFailed.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new MoviesRunnable(this, 1)).start();
    }

    private void fetchMovies() {
        try {
            String username = LoginActivity.getAdvancedUsername(this);
            String password = LoginActivity.getAdvancedPassword(this);
            String serverUrl = LoginActivity.getAdvancedServerUrl(this);

            String urlString = serverUrl + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=get_vod_streams";

            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder jsonResponse = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonResponse.append(line);
            }
            reader.close();

            JSONArray moviesArray = new JSONArray(jsonResponse.toString());
            ArrayList<Movie> movieList = new ArrayList<>();

            for (int i = 0; i < moviesArray.length(); i++) {
                JSONObject movieObj = moviesArray.getJSONObject(i);
                Movie movie = new Movie();
                movie.setStreamId(movieObj.optString("stream_id", ""));
                movie.setNum(movieObj.optString("num", ""));
                movie.setName(movieObj.optString("name", ""));
                movie.setTitle(movieObj.optString("title", ""));
                movie.setStreamIcon(movieObj.optString("stream_icon", ""));
                movie.setRating(movieObj.optString("rating", ""));
                movie.setRating5based(movieObj.optString("rating_5based", ""));
                movie.setCategoryId(movieObj.optString("category_id", ""));
                // container_extension defaults to "mp4" instead of "" when the server omits it.
                movie.setContainerExtension(movieObj.optString("container_extension", "mp4"));
                movieList.add(movie);
            }

            runOnUiThread(new MoviesListRunnable(this, movieList, 1));

        } catch (Exception e) {
            Log.e(TAG, "Failed to load movies: " + e.getMessage(), e);
            runOnUiThread(new MoviesRunnable(this, 2));
        }
    }

    private void filterMoviesByCategory() {
        // A null selection means the "All" view, a copy of allMovies; otherwise only matching
        // movies are shown.
        if (selectedCategoryId == null) {
            // Show all movies
            movies.clear();
            movies.addAll(allMovies);
        } else {
            // Filter by category
            movies.clear();
            movies.addAll(getMoviesByCategory(selectedCategoryId));
        }
        adapter.updateMovies(movies);
    }

    private List<Movie> getMoviesByCategory(String categoryId) {
        List<Movie> filtered = new ArrayList<>();
        for (Movie movie : allMovies) {
            // Calling equals on categoryId, which callers never pass as null, keeps movies with a
            // null id from throwing. For example, with id "5", movies tagged "5" match and those
            // tagged "9" or null do not.
            if (categoryId.equals(movie.getCategoryId())) {
                filtered.add(movie);
            }
        }
        return filtered;
    }

    private void onMoviesFetched(List<Movie> movieList) {
        progressBar.setVisibility(View.GONE);
        allMovies.clear();
        // allMovies is replaced wholesale, so a repeated load never accumulates duplicates.
        allMovies.addAll(movieList);
        
        // Apply initial category filter
        filterMoviesByCategory();
        
        Log.d(TAG, "Movies loaded: " + allMovies.size());
    }

    private void onMoviesLoadFailed() {
        progressBar.setVisibility(View.GONE);
        String errorMsg = isArabic ? "فشل تحميل الأفلام" : "Failed to load movies";
        showError(errorMsg);
    }

    private void filterMovies(String query) {
        // A null, empty or whitespace-only query falls back to the plain category view.
        if (query == null || query.trim().isEmpty()) {
            // Show all movies from current category
            filterMoviesByCategory();
            return;
        }

        // The query is lowercased and trimmed; for example, " Star " becomes "star" and matches a
        // name like "Star Wars".
        String lowerQuery = query.toLowerCase().trim();
        List<Movie> filteredMovies = new ArrayList<>();
        
        // Search within current category
        List<Movie> currentCategoryMovies = (selectedCategoryId == null) ? allMovies : getMoviesByCategory(selectedCategoryId);
        
        for (Movie movie : currentCategoryMovies) {
            // Only getName is searched, not the title field, and a null name counts as "" and
            // matches nothing.
            String title = movie.getName() != null ? movie.getName().toLowerCase() : "";
            if (title.contains(lowerQuery)) {
                filteredMovies.add(movie);
            }
        }

        movies.clear();
        movies.addAll(filteredMovies);
        adapter.updateMovies(movies);

        // This toast can appear on each keystroke that leaves no match.
        if (filteredMovies.isEmpty()) {
            String msg = isArabic ? "لا توجد نتائج" : "No results found";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    private void onSearchIconClick(View view) {
        toggleSearch();
    }

    private void toggleSearch() {
        // Hiding the box also clears its text, which through the watcher resets the list to the
        // current category.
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

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
