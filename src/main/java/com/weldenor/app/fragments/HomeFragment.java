/*
 * Shows the home screen: a slider with dot indicators that advances on its own, plus horizontal
 * rows of channels and categories, each filled by its own Retrofit request. onViewCreated binds
 * the views, builds the three adapters over the fragment's lists, then starts a load round that
 * sends all three calls at once. Each success replaces one list and refreshes its adapter, while
 * failures feed a shared counter that shows the error screen and its retry button once every call
 * of the round has failed. A main-thread handler drives the slider; onPause and onDestroyView stop
 * it and onResume restarts it.
 */
package com.weldenor.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.weldenor.app.LocaleHelper;
import com.weldenor.app.R;
import com.weldenor.app.adapters.CategoryAdapter;
import com.weldenor.app.adapters.ChannelAdapter;
import com.weldenor.app.adapters.SliderAdapter;
import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.api.ApiService;
import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.Category;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Slider;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    private ViewPager2 sliderViewPager;
    private RecyclerView recentChannelsRecycler;
    private RecyclerView categoriesRecycler;
    private ProgressBar progressBar;
    private View contentView;
    private View errorView;
    private MaterialButton retryButton;
    private LinearLayout dotsIndicator;

    /**
     * Bound to the main looper so the slide runnable can touch the ViewPager2 directly; onPause
     * and onDestroyView clear this same handler.
     */
    private final Handler sliderHandler = new Handler(Looper.getMainLooper());
    private Runnable sliderRunnable;

    private SliderAdapter sliderAdapter;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * The slider list is handed to SliderAdapter itself and refilled in place, while the channel
     * and category adapters receive copies of their lists on each update.
     */
    private List<Slider> sliderList = new ArrayList<>();
    private List<Channel> channelList = new ArrayList<>();
    private List<Category> categoryList = new ArrayList<>();

    private boolean isArabic;
    private ApiService apiService;

    /**
     * Latest call of each kind, kept so a new round or onDestroyView can cancel it; a cancelled
     * call's onFailure returns early and is not counted.
     */
    private Call<ApiResponse<List<Slider>>> slidersCall;
    private Call<ApiResponse<List<Channel>>> channelsCall;
    private Call<ApiResponse<List<Category>>> categoriesCall;

    /**
     * Counts onFailure callbacks in the current round; MAX_REQUESTS equals the number of calls per
     * round, so reaching it means none of them got through.
     */
    private int failedRequestsCount = 0;
    private final int MAX_REQUESTS = 3;

    public HomeFragment() {
        // Built before any view exists, so it reads sliderViewPager only when run; it is posted
        // only from onPageSelected and onResume, both after onViewCreated has set the field.
        sliderRunnable = new Runnable() {
            @Override
            public void run() {
                if (sliderViewPager.getAdapter() != null && sliderViewPager.getAdapter().getItemCount() > 0) {
                    int currentItem = sliderViewPager.getCurrentItem();
                    // Wraps to the first slide: with 4 slides, index 3 gives (3 + 1) % 4 = 0. The
                    // runnable does not repost itself; the page change it causes fires
                    // onPageSelected, which schedules the next run.
                    int nextItem = (currentItem + 1) % sliderViewPager.getAdapter().getItemCount();
                    sliderViewPager.setCurrentItem(nextItem);
                }
            }
        };
    }

    /**
     * Returns no creation extras, so view model factories reached through this fragment's default
     * path receive none of its arguments or saved-state owners.
     */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize API service
        apiService = RetrofitClient.getApiService();

        // Check language
        String currentLang = LocaleHelper.getLanguage(requireContext());
        // Exact match on "ar"; the flag is passed to all three adapters when setupRecyclerViews
        // builds them.
        isArabic = currentLang.equals("ar");

        // Initialize views
        sliderViewPager = view.findViewById(R.id.sliderViewPager);
        recentChannelsRecycler = view.findViewById(R.id.recentChannelsRecycler);
        categoriesRecycler = view.findViewById(R.id.categoriesRecycler);
        progressBar = view.findViewById(R.id.progressBar);
        dotsIndicator = view.findViewById(R.id.dotsIndicator);

        // Initialize error views
        contentView = view.findViewById(R.id.content_view);
        errorView = view.findViewById(R.id.error_view);
        retryButton = view.findViewById(R.id.retry_button);

        // Setup RecyclerViews
        setupRecyclerViews();

        // Load data
        loadAllData();

        // Set listeners
        retryButton.setOnClickListener(v -> retryLoad(v));
    }

    private void loadAllData() {
        // Shown for the whole round; only the categories callbacks hide it, so it stays up until
        // that call ends, even if sliders and channels have already arrived.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        // Each round counts its own failures, whatever an earlier round or view left behind.
        failedRequestsCount = 0;

        // The three calls are enqueued together and may finish in any order; each one touches only
        // its own list and adapter.
        loadSliders();
        loadRecentChannels();
        loadCategories();
    }

    private void loadSliders() {
        // Cancelling the previous slider call before replacing the field means its onFailure, if
        // reported, returns early and does not count toward this round.
        if (slidersCall != null && !slidersCall.isCanceled()) {
            slidersCall.cancel();
        }

        slidersCall = apiService.getSliders("sliders");
        slidersCall.enqueue(new Callback<ApiResponse<List<Slider>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Slider>>> call,
                                   Response<ApiResponse<List<Slider>>> response) {
                // Drops a response that arrives after the fragment has left its activity, when its
                // context may no longer be usable.
                if (!isAdded()) return;

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Slider>> apiResponse = response.body();
                    // An HTTP error, an unsuccessful body or an empty list leaves the current
                    // slides unchanged and does not count as a failure; only onFailure feeds the
                    // error screen.
                    if (apiResponse.isSuccess() &&
                            apiResponse.getData() != null &&
                            !apiResponse.getData().isEmpty()) {
                        sliderList.clear();
                        sliderList.addAll(apiResponse.getData());
                        sliderAdapter.updateSliders(sliderList);
                        // Rebuilds one dot per slide and marks the first one active.
                        setupDots(sliderList.size());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Slider>>> call, Throwable t) {
                if (call.isCanceled()) return;
                if (!isAdded()) return;

                Log.e(TAG, "Failed to load sliders: " + t.getMessage());
                failedRequestsCount++;
                checkAllRequestsFailed();
            }
        });
    }

    private void loadRecentChannels() {
        if (channelsCall != null && !channelsCall.isCanceled()) {
            channelsCall.cancel();
        }

        channelsCall = apiService.getChannels("channels");
        channelsCall.enqueue(new Callback<ApiResponse<List<Channel>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Channel>>> call,
                                   Response<ApiResponse<List<Channel>>> response) {
                if (!isAdded()) return;

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Channel>> apiResponse = response.body();
                    if (apiResponse.isSuccess() &&
                            apiResponse.getData() != null &&
                            !apiResponse.getData().isEmpty()) {
                        List<Channel> allChannels = apiResponse.getData();
                        int maxChannels = 10; // عرض 10 قنوات
                        channelList.clear();
                        // Keeps at most the first 10 channels: 25 received gives subList(0, 10),
                        // and 4 received gives subList(0, 4).
                        channelList.addAll(allChannels.subList(0, Math.min(maxChannels, allChannels.size())));
                        // The adapter gets a separate copy, so a later clear() and addAll() on
                        // channelList does not alter the list passed here.
                        channelAdapter.updateChannels(new ArrayList<>(channelList));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Channel>>> call, Throwable t) {
                if (call.isCanceled()) return;
                if (!isAdded()) return;

                Log.e(TAG, "Failed to load channels: " + t.getMessage());
                failedRequestsCount++;
                checkAllRequestsFailed();
            }
        });
    }

    private void loadCategories() {
        if (categoriesCall != null && !categoriesCall.isCanceled()) {
            categoriesCall.cancel();
        }

        categoriesCall = apiService.getCategories("categories");
        categoriesCall.enqueue(new Callback<ApiResponse<List<Category>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Category>>> call,
                                   Response<ApiResponse<List<Category>>> response) {
                if (!isAdded()) return;

                // Hides the bar before the result is checked, so an empty or unsuccessful body
                // still ends the loading state.
                if (progressBar != null) progressBar.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Category>> apiResponse = response.body();
                    if (apiResponse.isSuccess() &&
                            apiResponse.getData() != null &&
                            !apiResponse.getData().isEmpty()) {
                        List<Category> allCategories = apiResponse.getData();
                        int maxCategories = 10; // عرض 10 تصنيفات
                        categoryList.clear();
                        categoryList.addAll(allCategories.subList(0, Math.min(maxCategories, allCategories.size())));
                        categoryAdapter.updateCategories(new ArrayList<>(categoryList));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Category>>> call, Throwable t) {
                // Runs before the cancel and attachment checks, so this path hides the bar in
                // every case.
                if (progressBar != null) progressBar.setVisibility(View.GONE);

                if (call.isCanceled()) return;
                if (!isAdded()) return;

                Log.e(TAG, "Failed to load categories: " + t.getMessage());

                failedRequestsCount++;
                checkAllRequestsFailed();
            }
        });
    }

    private void checkAllRequestsFailed() {
        // Reached only when sliders, channels and categories all failed. The counter is reset here
        // and when a round starts, so the next round counts from zero.
        if (failedRequestsCount >= MAX_REQUESTS) {
            // getString needs an attached fragment; every caller has already passed its isAdded()
            // check.
            String errorMessage = getString(R.string.connection_error);
            showError(errorMessage);
            failedRequestsCount = 0;
        }
    }

    /**
     * Clearing first keeps a new slider list of a different size from being added after the old
     * dots.
     */
    private void setupDots(int dotCount) {
        dotsIndicator.removeAllViews();

        ImageView[] dots = new ImageView[dotCount];
        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(requireContext());
            dots[i].setImageResource(R.drawable.dot_inactive);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes raw pixels, not dp, so the gap between dots varies with screen
            // density.
            params.setMargins(8, 0, 8, 0);
            dotsIndicator.addView(dots[i], params);
        }

        if (dotCount > 0) {
            updateDots(0);
        }
    }

    /**
     * Relies on dotsIndicator holding only the ImageViews added by setupDots; a position past the
     * last dot leaves every dot inactive.
     */
    private void updateDots(int position) {
        int childCount = dotsIndicator.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView dot = (ImageView) dotsIndicator.getChildAt(i);
            if (i == position) {
                dot.setImageResource(R.drawable.dot_active);
            } else {
                dot.setImageResource(R.drawable.dot_inactive);
            }
        }
    }

    private void setupRecyclerViews() {
        // Slider adapter
        sliderAdapter = new SliderAdapter(requireContext(), sliderList, isArabic);
        sliderViewPager.setAdapter(sliderAdapter);

        // Each page change, whether from a swipe or from the runnable, lights the matching dot and
        // restarts the 3-second countdown, so a manual swipe delays the next automatic step.
        sliderViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 3000);
            }
        });

        // Channel adapter
        recentChannelsRecycler.setLayoutManager(
                new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        channelAdapter = new ChannelAdapter(requireContext(), channelList, isArabic, 1);
        recentChannelsRecycler.setAdapter(channelAdapter);

        // Category adapter
        categoriesRecycler.setLayoutManager(
                new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(requireContext(), categoryList, isArabic, 1);
        categoriesRecycler.setAdapter(categoryAdapter);
    }

    // دالة إعادة المحاولة
    private void retryLoad(View v) {
        // Restores the content first, then starts a fresh round, which resets the failure counter.
        hideError();
        loadAllData();
    }

    // دالة إظهار شاشة الخطأ
    private void showError(String message) {
        // Swaps the content for the error layout; the message is written into its error_message
        // view only when that view and the message both exist.
        if (contentView != null && errorView != null) {
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            TextView errorText = errorView.findViewById(R.id.error_message);
            if (errorText != null && message != null) {
                errorText.setText(message);
            }
        }
    }

    // دالة إخفاء شاشة الخطأ (إذا لزم الأمر)
    private void hideError() {
        if (contentView != null && errorView != null) {
            contentView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending runnable and message on this handler, so no slide
        // step runs against a destroyed view.
        sliderHandler.removeCallbacksAndMessages(null);

        // Cancelled calls that report through onFailure stop at their isCanceled() check, so they
        // neither log nor count.
        if (slidersCall != null && !slidersCall.isCanceled()) {
            slidersCall.cancel();
        }
        if (channelsCall != null && !channelsCall.isCanceled()) {
            channelsCall.cancel();
        }
        if (categoriesCall != null && !categoriesCall.isCanceled()) {
            categoriesCall.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slider from advancing while the fragment is not in the foreground; onResume
        // restarts it.
        sliderHandler.removeCallbacks(sliderRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips scheduling while no slides have loaded, since there is nothing to advance.
        if (sliderList.size() > 0) {
            sliderHandler.postDelayed(sliderRunnable, 3000);
        }
    }
}
