/* Stand-in for the Google Mobile Ads SDK, which no registry reached here serves: only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner as wide as asked, in dp, and of the standard banner height. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50 dp here, unlike the SDK, which derives it from the screen.
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
