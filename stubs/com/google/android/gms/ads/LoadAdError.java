// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): why an ad failed to load (here always the network).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    LoadAdError(String message) {
        super(message);
    }
}
