// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): what a full-screen ad load reports.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
