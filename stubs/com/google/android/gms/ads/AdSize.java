/*
 * Stand-in for Google Mobile Ads: a banner size in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The anchored banner's height follows its width, between 50 and 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The context is unused here; the library reads the screen from it.
        return new AdSize(width, Math.max(50, Math.min(90, width / 8)));
    }
}
