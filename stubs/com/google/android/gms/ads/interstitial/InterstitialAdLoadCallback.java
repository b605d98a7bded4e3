// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): what an interstitial load reports.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
