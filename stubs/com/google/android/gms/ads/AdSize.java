// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): a banner size in dp, the width the code passes and a 50 dp banner height.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50 dp here; AdMob derives it from the width.
        return new AdSize(width, 50);
    }
}
