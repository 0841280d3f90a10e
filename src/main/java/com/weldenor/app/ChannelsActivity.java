/*
 * Shows a two-column grid of channels fetched from the API: either all channels or only those of
 * the category id passed in the launching intent. It also offers a text filter that can be shown
 * or hidden, and a banner ad. onCreate wires the views and starts loadChannels, whose asynchronous
 * callback fills allChannels as the master copy and channels as the displayed copy. filterChannels
 * then rebuilds channels from allChannels on every keystroke. Resume, pause and destroy are
 * forwarded to the shared AdsManager instance.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.adapters.ChannelAdapter;
import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.api.ApiService;
import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.Channel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelsActivity extends AppCompatActivity {
    private static final String TAG = "ChannelsActivity";
    
    private RecyclerView recyclerView;
    private EditText searchBox;
    private ImageButton searchIcon;
    private ImageButton backButton;
    private ProgressBar progressBar;
    
    private ChannelAdapter adapter;
    private ApiService apiService;
    /**
     * Whether the search box is currently shown; only toggleSearch flips it.
     */
    private boolean isSearchVisible = false;
    private boolean isArabic;
    /**
     * The default of -1 means no category; loadChannels treats any value of 0 or below as "load
     * all channels".
     */
    private int categoryId = -1;
    
    /**
     * Full result of the last successful load; it is never filtered, so clearing the search can
     * restore it.
     */
    private List<Channel> allChannels;
    /**
     * The list handed to the adapter, holding either all of allChannels or the current filter
     * matches.
     */
    private List<Channel> channels;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate and setContentView, ahead of any
        // view inflation.
        LocaleHelper.applyLanguage(this);
        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);
        SystemBarHelper.setSystemBarColors(this);
        setContentView(R.layout.activity_channels);
        
        apiService = RetrofitClient.getApiService();
        // Fixed for the life of the activity; it goes to the adapter and picks the language of the
        // no-results toast.
        isArabic = LocaleHelper.getLanguage(this).equals("ar");
        
        categoryId = getIntent().getIntExtra("category_id", -1);
        getIntent().getStringExtra("category_name");
        
        recyclerView = findViewById(R.id.channels_recycler);
        searchBox = findViewById(R.id.search_box);
        searchIcon = findViewById(R.id.search_icon);
        backButton = findViewById(R.id.back_button);
        progressBar = findViewById(R.id.progressBar);
        
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        
        // Both lists exist before the adapter is built on channels, because the load callback
        // writes into both.
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();
        adapter = new ChannelAdapter(this, channels, isArabic, 0);
        recyclerView.setAdapter(adapter);
        
        // Loading is asynchronous: the grid stays empty, with the progress bar visible, until a
        // callback runs.
        loadChannels();
        
        setupBannerAd();
        
        backButton.setOnClickListener(v -> finish());
        searchIcon.setOnClickListener(v -> toggleSearch());
        
        // Every text change refilters, including the setText("") in toggleSearch, which restores
        // the full list.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterChannels(s.toString());
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });
    }
    
    private void loadChannels() {
        progressBar.setVisibility(View.VISIBLE);
        
        Call<ApiResponse<List<Channel>>> call;
        
        // Example: category_id 5 calls getChannelsByCategory("channels", 5), while a missing extra
        // (-1) or 0 calls getChannels("channels").
        if (categoryId > 0) {
            call = apiService.getChannelsByCategory("channels", categoryId);
        } else {
            call = apiService.getChannels("channels");
        }
        
        call.enqueue(new Callback<ApiResponse<List<Channel>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Channel>>> call, 
                                 Response<ApiResponse<List<Channel>>> response) {
                // The progress bar is hidden in every outcome, both here and in onFailure.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Channel>> apiResponse = response.body();
                    // An empty data list is handled like a failure: both lists keep their previous
                    // contents and an error toast is shown.
                    if (apiResponse.isSuccess() && apiResponse.getData() != null && !apiResponse.getData().isEmpty()) {
                        // channels is copied from the fresh allChannels rather than refiltered, so
                        // text typed before loading finishes is ignored and the full list is
                        // shown.
                        allChannels.clear();
                        allChannels.addAll(apiResponse.getData());
                        channels.clear();
                        channels.addAll(allChannels);
                        adapter.updateChannels(channels);
                        Log.d(TAG, "Channels loaded: " + channels.size());
                    } else {
                        Log.w(TAG, "No channels available");
                        showError("لا توجد قنوات متاحة");
                    }
                } else {
                    // On an HTTP error or an empty body, the response code is logged and included
                    // in the toast.
                    Log.e(TAG, "Failed to load channels: " + response.code());
                    showError("فشل تحميل القنوات: " + response.code());
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "Failed to load channels: " + t.getMessage(), t);
                showError("فشل الاتصال بالخادم");
            }
        });
    }
    
    private void filterChannels(String query) {
        // A null, empty or whitespace-only query shows every loaded channel again, with no toast.
        if (query == null || query.trim().isEmpty()) {
            channels.clear();
            channels.addAll(allChannels);
            adapter.updateChannels(channels);
            return;
        }
        
        // Only the query is trimmed; the names are only lowercased. So "  News " matches any name
        // containing "news".
        String searchQuery = query.toLowerCase().trim();
        List<Channel> filtered = new ArrayList<>();
        
        for (Channel channel : allChannels) {
            // A missing name becomes "", which cannot contain a non-empty query, so a channel
            // whose names are both null never matches.
            String nameAr = channel.getNameAr() != null ? channel.getNameAr().toLowerCase() : "";
            String nameEn = channel.getName() != null ? channel.getName().toLowerCase() : "";
            
            if (nameAr.contains(searchQuery) || nameEn.contains(searchQuery)) {
                filtered.add(channel);
            }
        }
        
        channels.clear();
        channels.addAll(filtered);
        adapter.updateChannels(channels);
        
        // This toast fires on every keystroke that leaves no matches.
        if (filtered.isEmpty()) {
            Toast.makeText(this, isArabic ? "لا توجد نتائج" : "No results found", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void setupBannerAd() {
        FrameLayout bannerContainer = findViewById(R.id.banner_container);
        // The banner is only requested when the current layout contains the container.
        if (bannerContainer != null) {
            AdsManager.getInstance(this).showBanner(this, bannerContainer);
        }
    }
    
    private void showError(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    // Fresh full-size params placing the list below the given view.
    private RelativeLayout.LayoutParams getRecyclerLayoutParams(int anchorId) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, anchorId);
        return params;
    }

    private void toggleSearch() {
        // Hiding the box clears its text, which resets the list to all channels through the
        // TextWatcher, and anchors the list under top_bar again.
        if (isSearchVisible) {
            searchBox.setVisibility(View.GONE);
            searchBox.setText("");
            recyclerView.setLayoutParams(getRecyclerLayoutParams(R.id.top_bar));
            isSearchVisible = false;
        } else {
            // Showing the box anchors the list below it and gives the box focus.
            searchBox.setVisibility(View.VISIBLE);
            recyclerView.setLayoutParams(getRecyclerLayoutParams(R.id.search_box));
            searchBox.requestFocus();
            isSearchVisible = true;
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
}
