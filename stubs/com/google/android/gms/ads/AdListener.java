// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): what a banner reports.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
