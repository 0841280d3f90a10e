/*
 * Sets Glide's global caching and bitmap decoding, using smaller settings when the system reports
 * a low-RAM device. The memory cache size and the default decode format both depend on that check,
 * while the disk cache size is the same for all devices. Manifest module lookup is turned off, so
 * this module alone supplies the configuration.
 */
package com.weldenor.app;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class MyGlideModule extends AppGlideModule {
    
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Detect low-end devices
        ActivityManager activityManager = (ActivityManager) 
            context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the service is unavailable, a null ActivityManager makes the device count as
        // normal.
        boolean isLowEnd = activityManager != null && activityManager.isLowRamDevice();
        
        int memoryCacheSize;
        // Low-RAM devices get 15 MiB, which is 15,728,640 bytes; others get 30 MiB, which is
        // 31,457,280 bytes.
        if (isLowEnd) {
            // Smaller cache for low-end devices (15MB)
            memoryCacheSize = 1024 * 1024 * 15;
        } else {
            // Standard cache for normal devices (30MB)
            memoryCacheSize = 1024 * 1024 * 30;
        }
        
        // Configure memory cache
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        
        // Configure disk cache (150MB)
        int diskCacheSize = 1024 * 1024 * 150;
        // Disk cache is 150 MiB, 157,286,400 bytes, kept in the app's internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
        
        // Set default request options
        RequestOptions requestOptions = new RequestOptions();
        
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory on low-RAM
        // devices, though it has no alpha channel.
        if (isLowEnd) {
            // Use lower quality for low-end devices
            requestOptions = requestOptions.format(DecodeFormat.PREFER_RGB_565);
        } else {
            requestOptions = requestOptions.format(DecodeFormat.PREFER_ARGB_8888);
        }
        
        builder.setDefaultRequestOptions(requestOptions);
    }
    
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for module declarations.
        return false;
    }
}
