/*
 * Shows a two-column grid of categories loaded from the API, with a search box that can be toggled
 * above the grid. onCreate inflates through BaseActivity's setContentView, so navigation and the
 * banner are already wired. It then builds the adapter around the activity's own list and starts
 * loadCategories. The one pending Retrofit call is kept in categoriesCall so that a new load or
 * onDestroy can cancel it. Both callbacks stop early once the activity is finishing, and a
 * cancelled call shows no error toast.
 */
package com.weldenor.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.adapters.CategoryAdapter;
import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.api.ApiService;
import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.Category;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesActivity extends BaseActivity {
    private static final String TAG = "CategoriesActivity";

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private List<Category> categories;
    private EditText searchBox;
    private ImageButton searchIcon;
    private boolean isSearchVisible = false;
    private boolean isArabic;
    private ApiService apiService;
    /**
     * This holds only the latest call. A Retrofit Call can be enqueued once, so each load creates
     * a fresh one.
     */
    private Call<ApiResponse<List<Category>>> categoriesCall;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which applies the theme, and precede every findViewById
        // below.
        setContentView(R.layout.activity_categories);

        // Initialize API service
        apiService = RetrofitClient.getApiService();

        // Check language
        isArabic = LocaleHelper.getLanguage(this).equals("ar");

        // Initialize views
        recyclerView = findViewById(R.id.categories_recycler);
        searchBox = findViewById(R.id.search_box);
        searchIcon = findViewById(R.id.search_icon);
        progressBar = findViewById(R.id.progressBar);

        // Setup RecyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The activity owns this list, and the adapter gets the same instance. Each successful
        // load refills it in place.
        categories = new ArrayList<>();
        adapter = new CategoryAdapter(this, categories, isArabic, 0);
        recyclerView.setAdapter(adapter);

        // Load categories from API
        loadCategories();

        // Search icon click
        searchIcon.setOnClickListener(v -> toggleSearch());
    }

    private void loadCategories() {
        // Cancelling the previous call stops an older response from arriving later and overwriting
        // newer results.
        if (categoriesCall != null && !categoriesCall.isCanceled()) {
            categoriesCall.cancel();
        }

        // The spinner is hidden in both callbacks unless the activity is already finishing.
        progressBar.setVisibility(View.VISIBLE);
        
        // Create call once and store it
        categoriesCall = apiService.getCategories("categories");
        
        categoriesCall.enqueue(new Callback<ApiResponse<List<Category>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Category>>> call, Response<ApiResponse<List<Category>>> response) {
                // Retrofit runs Android callbacks on the main thread, so a response can arrive
                // after finish(). This guard keeps it from touching views that are going away.
                if (isFinishing() || isDestroyed()) {
                    return; // Activity is being destroyed
                }
                progressBar.setVisibility(View.GONE);
                // The grid changes only when the HTTP status is a success, there is a body, the
                // API success flag is set and there is data. In any other case the old contents
                // stay, with no message.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Category>> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // Clearing and then adding replaces the whole set. For example, 12 old
                        // items plus 8 returned leaves 8.
                        categories.clear();
                        categories.addAll(apiResponse.getData());
                        adapter.updateCategories(categories);
                        Log.d(TAG, "Categories loaded: " + categories.size());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Category>>> call, Throwable t) {
                if (isFinishing() || isDestroyed()) {
                    return; // Activity is being destroyed
                }
                progressBar.setVisibility(View.GONE);
                // Don't show error if call was cancelled
                if (!call.isCanceled()) {
                    Log.e(TAG, "Failed to load categories: " + t.getMessage());
                    Toast.makeText(CategoriesActivity.this, 
                        "فشل تحميل التصنيفات",
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void toggleSearch() {
        // Each toggle swaps in brand-new RelativeLayout params with a single BELOW rule. The grid
        // must therefore sit in a RelativeLayout, and any other rules from the XML are dropped.
        if (isSearchVisible) {
            searchBox.setVisibility(View.GONE);
            // Reset RecyclerView layout params to sit below the top bar
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.top_bar);
            recyclerView.setLayoutParams(params);
            isSearchVisible = false;
        } else {
            searchBox.setVisibility(View.VISIBLE);
            // Re-position RecyclerView to be below search box
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.search_box);
            recyclerView.setLayoutParams(params);
            // The box gets focus, but this code does not open a keyboard.
            searchBox.requestFocus();
            isSearchVisible = true;
        }
    }

    @Override
    public void setActiveNavigationItem() {
        // BaseActivity calls this during setContentView, before onCreate sets any fields here, so
        // it may only use bottomNavigationView.
        if (bottomNavigationView != null) {
            bottomNavigationView.setSelectedItemId(R.id.nav_categories);
        }
    }
    
    @Override
    public void onDestroy() {
        // Cancel any pending API calls
        if (categoriesCall != null && !categoriesCall.isCanceled()) {
            categoriesCall.cancel();
        }
        super.onDestroy();
    }
}
