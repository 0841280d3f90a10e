/*
 * Sizes Glide's memory use to the device at startup, initializes analytics, and clears Glide's
 * in-memory cache when the system reports memory pressure.
 */
package com.weldenor.app;

import android.app.ActivityManager;
import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.weldenor.app.utils.AnalyticsHelper;

public class WeldeNorApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        
        configureGlide();
        
        AnalyticsHelper.initialize(this);
    }
    
    private void configureGlide() {
        android.app.ActivityManager am = ((android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE));
        // Devices that report low RAM get MemoryCategory.LOW; all others get HIGH.
        if (am != null && am.isLowRamDevice()) {
            Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
        } else {
            Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
        }
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Trim levels at or above TRIM_MEMORY_MODERATE clear the cache; lighter levels keep it.
        if (level >= TRIM_MEMORY_MODERATE) {
            Glide.get(this).clearMemory();
        }
    }
}
