package com.unity3d.services.banners;

import android.content.Context;

/**
 * Stand-in for the Unity Ads banner size; the stand-in banner sizes itself to its text.
 */
public class UnityBannerSize {

    public static UnityBannerSize getDynamicSize(Context context) {
        return new UnityBannerSize();
    }
}
