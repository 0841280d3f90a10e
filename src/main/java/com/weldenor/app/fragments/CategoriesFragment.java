/*
 * Shows categories in a two-column grid and filters them locally as the user types. loadCategories
 * fetches the full list into allCategories, and filterCategories copies the matching subset into
 * categories, the list the adapter renders. The search icon toggles the box and clears it when
 * hiding it, which brings back the full grid. A pending request is cancelled when a new load
 * starts or the view is destroyed, and the callbacks return early once the fragment is no longer
 * added.
 */
package com.weldenor.app.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldenor.app.LocaleHelper;
import com.weldenor.app.R;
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

public class CategoriesFragment extends Fragment {
    
    private static final String TAG = "CategoriesFragment";
    
    private RecyclerView recyclerView;
    private EditText searchBox;
    private ImageButton searchIcon;
    private ProgressBar progressBar;
    
    private CategoryAdapter adapter;
    /**
     * Visible subset given to the adapter; it is refilled from allCategories on every filter pass.
     */
    private List<Category> categories;
    /**
     * Master copy from the last successful load, never filtered, so an empty query can restore
     * every category.
     */
    private List<Category> allCategories;
    
    private ApiService apiService;
    /**
     * Kept so that a pending request can be cancelled on reload or in onDestroyView.
     */
    private Call<ApiResponse<List<Category>>> categoriesCall;
    
    private boolean isArabic;
    private boolean isSearchVisible = false;
    
    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, 
                                  @Nullable ViewGroup container, 
                                  @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        apiService = RetrofitClient.getApiService();
        // Picks the language of the no-results toast and is passed to the adapter; only the exact
        // code "ar" counts as Arabic.
        isArabic = LocaleHelper.getLanguage(requireContext()).equals("ar");
        
        recyclerView = view.findViewById(R.id.categories_recycler);
        searchBox = view.findViewById(R.id.search_box);
        searchIcon = view.findViewById(R.id.search_icon);
        progressBar = view.findViewById(R.id.progressBar);
        
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        
        categories = new ArrayList<>();
        allCategories = new ArrayList<>();
        // The adapter gets the same list instance that filterCategories later clears and refills
        // in place.
        adapter = new CategoryAdapter(requireContext(), categories, isArabic, 0);
        recyclerView.setAdapter(adapter);
        
        // The load starts before the listeners are attached, and its result is filtered by
        // whatever the box holds when it arrives.
        loadCategories();
        
        searchIcon.setOnClickListener(v -> {
            if (isSearchVisible) {
                searchBox.setVisibility(View.GONE);
                // Clearing the text fires onTextChanged with an empty query, which restores the
                // full list.
                searchBox.setText("");
                isSearchVisible = false;
            } else {
                searchBox.setVisibility(View.VISIBLE);
                searchBox.requestFocus();
                isSearchVisible = true;
            }
        });
        
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including programmatic ones such as the clear above or
                // text restored into the box.
                filterCategories(s.toString());
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    
    private void loadCategories() {
        // Cancels a still-pending earlier request so its callback cannot overwrite the newer
        // result.
        if (categoriesCall != null && !categoriesCall.isCanceled()) {
            categoriesCall.cancel();
        }
        
        progressBar.setVisibility(View.VISIBLE);
        
        categoriesCall = apiService.getCategories("categories");
        categoriesCall.enqueue(new Callback<ApiResponse<List<Category>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Category>>> call, 
                                 Response<ApiResponse<List<Category>>> response) {
                // Guards the view updates and the requireContext call below, which would throw
                // once the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                
                progressBar.setVisibility(View.GONE);
                
                // An HTTP error, an empty body, a false success flag or null data all leave the
                // current lists untouched; the spinner is still hidden.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Category>> apiResponse = response.body();
                    
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        allCategories.clear();
                        allCategories.addAll(apiResponse.getData());
                        
                        // The query already in the search box applies to the arriving list.
                        filterCategories(searchBox.getText().toString());
                    }
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse<List<Category>>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                
                progressBar.setVisibility(View.GONE);
                
                // A cancelled call also ends up here, and because that is expected it gets no log
                // and no toast.
                if (!call.isCanceled()) {
                    Log.e(TAG, "Failed to load categories: " + t.getMessage());
                    Toast.makeText(requireContext(), 
                        "فشل تحميل التصنيفات", 
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    private void filterCategories(String query) {
        // Null, empty or whitespace-only queries show every category; for example "   " restores
        // the full list.
        if (query == null || query.trim().isEmpty()) {
            categories.clear();
            categories.addAll(allCategories);
            adapter.updateCategories(categories);
            return;
        }
        
        // The query is trimmed and lowercased but the names are only lowercased, so "  News "
        // becomes "news" and matches "World News".
        String lowerQuery = query.toLowerCase().trim();
        List<Category> filtered = new ArrayList<>();
        
        for (Category category : allCategories) {
            // A null name counts as empty and matches nothing; a category is kept if either its
            // Arabic or its default name contains the query.
            String nameAr = category.getNameAr() != null ? category.getNameAr().toLowerCase() : "";
            String name = category.getName() != null ? category.getName().toLowerCase() : "";
            
            if (nameAr.contains(lowerQuery) || name.contains(lowerQuery)) {
                filtered.add(category);
            }
        }
        
        // Cleared and refilled in place rather than replaced, so the adapter's reference stays
        // current.
        categories.clear();
        categories.addAll(filtered);
        adapter.updateCategories(categories);
        
        // This toast appears on every keystroke that yields nothing, so typing further past a miss
        // repeats it. Before any category has arrived there is nothing to miss, so it stays silent.
        if (filtered.isEmpty() && !allCategories.isEmpty()) {
            String message = isArabic ? "لا توجد نتائج" : "No results found";
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A query restored into the search box (after a configuration change) keeps the box open,
        // so the filter it sets stays in sight.
        if (searchBox.length() > 0) {
            searchBox.setVisibility(View.VISIBLE);
            isSearchVisible = true;
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cancelled call reaches onFailure, where the isCanceled check keeps the error toast
        // from showing for a view that is gone.
        if (categoriesCall != null && !categoriesCall.isCanceled()) {
            categoriesCall.cancel();
        }
    }
}
