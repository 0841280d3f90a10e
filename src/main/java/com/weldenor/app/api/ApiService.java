/*
 * Declares the Retrofit endpoints the app calls. Most of them hit get_data.php and choose the
 * dataset through the type query value, while the ads and match data come from their own scripts.
 * RetrofitClient builds the implementation, so every call carries the key headers and resolves
 * against its base URL.
 */
package com.weldenor.app.api;

import com.weldenor.app.models.AdsConfig;
import com.weldenor.app.models.Category;
import com.weldenor.app.models.Channel;
import com.weldenor.app.models.Match;
import com.weldenor.app.models.Slider;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    
    @GET("get_data.php")
    Call<ApiResponse<List<Channel>>> getChannels(@Query("type") String type);
    
    /**
     * Uses the same script as getChannels, and the extra category_id query narrows the list to one
     * category.
     */
    @GET("get_data.php")
    Call<ApiResponse<List<Channel>>> getChannelsByCategory(
        @Query("type") String type,
        @Query("category_id") int categoryId
    );
    
    @GET("get_data.php")
    Call<ApiResponse<List<Category>>> getCategories(@Query("type") String type);
    
    @GET("get_data.php")
    Call<ApiResponse<List<Slider>>> getSliders(@Query("type") String type);
    
    @GET("get_data.php")
    Call<ApiResponse<Map<String, String>>> getSettings(@Query("type") String type);
    
    @GET("ads.php")
    Call<com.weldenor.app.models.AdsConfig> getAdsConfig();
    
    @GET("get_match.php")
    Call<Match> getMatch(@Query("id") int matchId);
}
