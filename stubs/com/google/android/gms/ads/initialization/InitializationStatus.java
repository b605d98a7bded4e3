// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): the (empty) result of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
