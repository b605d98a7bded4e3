// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): a banner size (blank banners do not use it).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
