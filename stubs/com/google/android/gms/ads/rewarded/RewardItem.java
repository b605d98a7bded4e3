// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): the reward a rewarded ad gives (the app reads nothing from it).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
