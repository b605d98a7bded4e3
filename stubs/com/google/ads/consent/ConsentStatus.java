// Stand-in for Google's EU consent SDK (a consent service, not rebuilt here): the user's ad consent.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
