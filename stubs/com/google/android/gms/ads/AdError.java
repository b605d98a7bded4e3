// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): an ad error.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
