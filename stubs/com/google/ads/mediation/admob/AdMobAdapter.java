// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): the AdMob adapter class, used only as the key of a request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
