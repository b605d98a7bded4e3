// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): what a rewarded ad load reports.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
