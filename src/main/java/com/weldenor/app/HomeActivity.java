/*
 * Builds the home screen from three independent network requests: sliders feed an auto-advancing
 * ViewPager2 with a dot indicator, while channels and categories each fill a horizontal list
 * capped at ten items. onCreate reads the language, binds the views, attaches adapters to the
 * field lists, then fires all three requests and starts the ads manager. Each response callback
 * returns early once the activity is finishing or destroyed, then refills its field list and
 * passes the data to its adapter. Every Call is kept in a field so a reload or onDestroy can
 * cancel it, and the slider timer lives on a main-thread Handler that page selection, onResume,
 * onPause and onDestroy start and stop.
 */
package com.weldenor.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.weldenor.app.adapters.CategoryAdapter;
import com.weldenor.app.adapters.ChannelAdapter;
import com.weldenor.app.adapters.SliderAdapter;
import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.api.ApiService;
import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.Category;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Slider;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";
    private ViewPager2 sliderViewPager;
    private RecyclerView recentChannelsRecycler;
    private RecyclerView categoriesRecycler;
    private ProgressBar progressBar;
    private LinearLayout dotsIndicator;

    private SliderAdapter sliderAdapter;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * Bound to the main looper so the runnable can touch the ViewPager2 directly; onPause and
     * onDestroy clear this handler so no tick runs against a paused or destroyed screen.
     */
    private final Handler sliderHandler = new Handler(Looper.getMainLooper());

    // Auto-scroll: advance the slider to the next page, wrapping around
    private Runnable sliderRunnable = new Runnable() {
        @Override
        public void run() {
            // The count check keeps the modulo below from dividing by zero while no slides have
            // loaded yet.
            if (sliderViewPager.getAdapter() != null &&
                    sliderViewPager.getAdapter().getItemCount() > 0) {
                // Moves one page forward and wraps: with 3 slides, index 2 becomes (2 + 1) % 3 =
                // 0. The runnable does not repost itself; the next tick is scheduled by
                // onPageSelected when this page change lands.
                int currentItem = sliderViewPager.getCurrentItem();
                int itemCount = sliderViewPager.getAdapter().getItemCount();
                int nextItem = (currentItem + 1) % itemCount;
                sliderViewPager.setCurrentItem(nextItem);
            }
        }
    };

    /**
     * Backing lists handed to the adapters in setupRecyclerViews; callbacks clear and refill them
     * in place, and onResume uses sliderList's size to decide whether to start the timer.
     */
    private List<Slider> sliderList = new ArrayList<>();
    private List<Channel> channelList = new ArrayList<>();
    private List<Category> categoryList = new ArrayList<>();

    private ApiService apiService;
    private boolean isArabic;
    
    // Pagination variables
    private int currentChannelPage = 1;
    private final int CHANNELS_PAGE_SIZE = 10;  // Show 10 channels on homepage
    /**
     * These two flags gate loadMoreChannels; isLoadingChannels is set when a channels request
     * starts and cleared when it completes.
     */
    private boolean isLoadingChannels = false;
    private boolean hasMoreChannels = true;

    // API calls tracking so they can be cancelled
    private Call<ApiResponse<List<Slider>>> slidersCall;
    private Call<ApiResponse<List<Channel>>> channelsCall;
    private Call<ApiResponse<List<Category>>> categoriesCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Initialize API service
        apiService = RetrofitClient.getApiService();

        // Get language setting
        String language = LocaleHelper.getLanguage(this);
        // Must be computed before setupRecyclerViews, which passes it into each adapter when the
        // adapter is constructed.
        isArabic = language.equals("ar");

        // Initialize views
        sliderViewPager = findViewById(R.id.sliderViewPager);
        recentChannelsRecycler = findViewById(R.id.recentChannelsRecycler);
        categoriesRecycler = findViewById(R.id.categoriesRecycler);
        progressBar = findViewById(R.id.progressBar);
        dotsIndicator = findViewById(R.id.dotsIndicator);

        // Adapters have to exist before loadAllData, because its response callbacks call update
        // methods on them.
        setupRecyclerViews();
        loadAllData();
        initializeAds();
    }

    private void setupRecyclerViews() {
        // Setup Slider
        sliderAdapter = new SliderAdapter(this, sliderList, isArabic);
        sliderViewPager.setAdapter(sliderAdapter);

        // Page change callback to update dots
        sliderViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
                // Removing before posting keeps only one pending tick, so a manual swipe restarts
                // the three-second countdown instead of adding a second timer. Each automatic
                // advance also selects a page and lands here, which keeps the slideshow cycling.
                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 3000);
            }
        });

        // Setup Recent Channels (Horizontal)
        recentChannelsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        channelAdapter = new ChannelAdapter(this, channelList, isArabic, 1);
        recentChannelsRecycler.setAdapter(channelAdapter);

        // Setup Categories (Horizontal)
        categoriesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(this, categoryList, isArabic, 1);
        categoriesRecycler.setAdapter(categoryAdapter);
    }

    private void loadAllData() {
        // Only the categories callbacks hide the spinner, so it stays visible until that request
        // finishes, whatever the slider and channel requests do.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        loadSliders();
        loadRecentChannels();
        loadCategories();
    }

    private void loadSliders() {
        // Cancel any existing call
        if (slidersCall != null && !slidersCall.isCanceled()) {
            // Cancelling the earlier request stops a stale response from overwriting newer data;
            // Retrofit reports the cancelled call to onFailure, which skips logging for it.
            slidersCall.cancel();
        }
        
        Log.d(TAG, "Loading sliders from: https://api.streaming.example/api/get_data.php?type=sliders");
        
        slidersCall = apiService.getSliders("sliders");
        slidersCall.enqueue(new Callback<ApiResponse<List<Slider>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Slider>>> call, Response<ApiResponse<List<Slider>>> response) {
                // Check if activity is still alive
                if (isFinishing() || isDestroyed()) return;

                Log.d(TAG, "Sliders response code: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Slider>> apiResponse = response.body();
                    Log.d(TAG, "Sliders success: " + apiResponse.isSuccess());

                    // An unsuccessful or empty payload leaves the previous slides and dots in
                    // place rather than clearing them.
                    if (apiResponse.isSuccess() && apiResponse.getData() != null && !apiResponse.getData().isEmpty()) {
                        // The shared list is refilled in place, then setupDots rebuilds the dots
                        // from its size so the indicator count matches the adapter.
                        sliderList.clear();
                        sliderList.addAll(apiResponse.getData());
                        sliderAdapter.updateSliders(sliderList);

                        // Setup dots indicator
                        setupDots(sliderList.size());
                        Log.d(TAG, "Sliders loaded: " + sliderList.size());
                    } else {
                        Log.w(TAG, "No sliders available or empty data");
                    }
                } else {
                    Log.e(TAG, "Failed to load sliders: " + response.code() + " - " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Slider>>> call, Throwable t) {
                // Don't log if call was cancelled
                if (!call.isCanceled()) {
                    Log.e(TAG, "Failed to load sliders - Network error: " + t.getMessage(), t);
                }
            }
        });
    }

    private void loadRecentChannels() {
        // Cancel any existing call
        if (channelsCall != null && !channelsCall.isCanceled()) {
            channelsCall.cancel();
        }
        
        isLoadingChannels = true;
        Log.d(TAG, "Loading channels page " + currentChannelPage);
        
        channelsCall = apiService.getChannels("channels");
        channelsCall.enqueue(new Callback<ApiResponse<List<Channel>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Channel>>> call, Response<ApiResponse<List<Channel>>> response) {
                if (isFinishing() || isDestroyed()) return;
                
                isLoadingChannels = false;
                Log.d(TAG, "Channels response code: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Channel>> apiResponse = response.body();
                    Log.d(TAG, "Channels success: " + apiResponse.isSuccess());

                    if (apiResponse.isSuccess() && apiResponse.getData() != null && !apiResponse.getData().isEmpty()) {
                        List<Channel> newChannels = apiResponse.getData();
                        
                        // Limit to first 10 channels for homepage
                        int limitedCount = Math.min(CHANNELS_PAGE_SIZE, newChannels.size());
                        
                        // On home page, we replace the list (no pagination)
                        channelList.clear();
                        // Keeps at most CHANNELS_PAGE_SIZE items: 25 returned channels give
                        // subList(0, 10), and 4 give all 4. addAll copies the items out of the
                        // subList view into channelList.
                        channelList.addAll(newChannels.subList(0, limitedCount));
                        // Create new list for adapter to ensure it detects changes
                        List<Channel> updatedList = new ArrayList<>(channelList);
                        // The adapter receives a separate ArrayList, so when the next response
                        // clears channelList, the list held by the adapter is left untouched.
                        channelAdapter.updateChannels(updatedList);
                        
                        // Home page has fixed size, no pagination
                        hasMoreChannels = false; // Always false for home page

                        Log.d(TAG, "Channels loaded for home: " + channelList.size() + " (limited to 10)");
                        // Log to confirm list is updated
                        Log.d(TAG, "Channels sent to adapter: " + updatedList.size());
                    } else {
                        Log.w(TAG, "No channels available or empty data");
                        hasMoreChannels = false;
                    }
                } else {
                    Log.e(TAG, "Failed to load channels: " + response.code() + " - " + response.message());
                    hasMoreChannels = false;
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                
                isLoadingChannels = false;
                hasMoreChannels = false;
                
                if (!call.isCanceled()) {
                    Log.e(TAG, "Failed to load channels - Network error: " + t.getMessage(), t);
                }
            }
        });
    }
    
    private void loadMoreChannels() {
        // Every completed channels response sets hasMoreChannels to false, so after the first load
        // this guard blocks further requests. The page counter is incremented only when a request
        // actually starts.
        if (!isLoadingChannels && hasMoreChannels) {
            currentChannelPage++;
            loadRecentChannels();
        }
    }

    private void loadCategories() {
        // Cancel any existing call
        if (categoriesCall != null && !categoriesCall.isCanceled()) {
            categoriesCall.cancel();
        }
        
        Log.d(TAG, "Loading categories from: https://api.streaming.example/api/get_data.php?type=categories");
        
        categoriesCall = apiService.getCategories("categories");
        categoriesCall.enqueue(new Callback<ApiResponse<List<Category>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Category>>> call, Response<ApiResponse<List<Category>>> response) {
                if (isFinishing() || isDestroyed()) return;

                // Hidden before any branching so the spinner clears on every response that reaches
                // a live activity, whether successful or not.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                Log.d(TAG, "Categories response code: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Category>> apiResponse = response.body();
                    Log.d(TAG, "Categories success: " + apiResponse.isSuccess());

                    if (apiResponse.isSuccess() && apiResponse.getData() != null && !apiResponse.getData().isEmpty()) {
                        categoryList.clear();
                        
                        List<Category> newCategories = apiResponse.getData();
                        
                        // Limit to first 10 categories for homepage
                        int limitedCount = Math.min(10, newCategories.size());
                        // Same cap as for channels, written as a literal: 12 categories become
                        // subList(0, 10).
                        categoryList.addAll(newCategories.subList(0, limitedCount));
                        
                        // Create new list for adapter to ensure it detects changes
                        List<Category> updatedList = new ArrayList<>(categoryList);
                        categoryAdapter.updateCategories(updatedList);
                        Log.d(TAG, "Categories loaded: " + categoryList.size());
                        Log.d(TAG, "Categories sent to adapter: " + updatedList.size());
                    } else {
                        // Unlike sliders and channels, an empty or failed categories result is
                        // also shown to the user as a short toast.
                        Log.w(TAG, "No categories available or empty data");
                        // Show message that no categories available
                        showError("لا توجد تصنيفات متاحة");
                    }
                } else {
                    Log.e(TAG, "Failed to load categories: " + response.code() + " - " + response.message());
                    showError("فشل تحميل التصنيفات: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Category>>> call, Throwable t) {
                // This path hides the spinner without the finishing check. Calls cancelled by a
                // reload or by onDestroy also arrive here, and only failures that were not
                // cancellations log and show a toast.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                
                if (!call.isCanceled()) {
                    Log.e(TAG, "Failed to load categories - Network error: " + t.getMessage(), t);
                    Log.e(TAG, "Error details: ", t);
                    showError("فشل الاتصال بالخادم. تحقق من الإنترنت.");
                }
            }
        });
    }


    /**
     * Rebuilds the indicator from scratch, so calling it after a reload replaces the old dots
     * instead of appending to them. All dots start inactive and the first is then marked active; a
     * count of zero leaves the indicator empty. setMargins takes raw pixel values.
     */
    private void setupDots(int count) {
        dotsIndicator.removeAllViews();

        ImageView[] dots = new ImageView[count];
        for (int i = 0; i < count; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageResource(R.drawable.dot_inactive);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(8, 0, 8, 0);
            dotsIndicator.addView(dots[i], params);
        }

        if (count > 0) {
            updateDots(0);
        }
    }

    /**
     * Every child is cast to ImageView, which holds because setupDots adds only ImageViews. A
     * position at or beyond the child count marks no dot as active, as happens when a page is
     * selected before any dots exist.
     */
    private void updateDots(int position) {
        int count = dotsIndicator.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = (ImageView) dotsIndicator.getChildAt(i);
            if (i == position) {
                dot.setImageResource(R.drawable.dot_active);
            } else {
                dot.setImageResource(R.drawable.dot_inactive);
            }
        }
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void initializeAds() {
        Log.d(TAG, "=== Initializing ads system ===");
        Log.d(TAG, "BASE_URL: https://api.streaming.example/api/");
        
        // Initialize AdsManager (fetch and cache ad data)
        com.weldenor.app.ads.AdsManager adsManager = com.weldenor.app.ads.AdsManager.getInstance(this);
        // Runs on every onCreate, so a recreated activity initializes the ads manager again with
        // its own context.
        adsManager.initialize();
        setupBannerAd();
    }
    
    private void setupBannerAd() {
    }

    @Override
    public void onDestroy() {
        // Passing null drops every pending runnable and message on this handler, not only
        // sliderRunnable. The stored calls are then cancelled, so callbacks for those requests go
        // to onFailure as cancellations.
        sliderHandler.removeCallbacksAndMessages(null);

        // Cancel all API calls
        if (slidersCall != null && !slidersCall.isCanceled()) {
            slidersCall.cancel();
        }
        if (channelsCall != null && !channelsCall.isCanceled()) {
            channelsCall.cancel();
        }
        if (categoriesCall != null && !categoriesCall.isCanceled()) {
            categoriesCall.cancel();
        }
        
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-advance while the screen is not in the foreground; onResume restarts it.
        sliderHandler.removeCallbacks(sliderRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate the slider request has normally not filled sliderList
        // yet, so no tick is posted then.
        if (sliderList.size() > 0) {
            sliderHandler.postDelayed(sliderRunnable, 3000);
        }
    }

    @Override
    public void setActiveNavigationItem() {
        // bottomNavigationView is inherited from BaseActivity; the null check skips the selection
        // if it has not been set up.
        if (bottomNavigationView != null) {
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
        }
    }
}
