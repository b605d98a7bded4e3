/*
 * Displays the text of the bundled archives.txt asset under a toolbar with an up button, and keeps
 * the system navigation bar hidden. Once the Mobile Ads SDK finishes initializing, it loads a
 * banner and, when the stored "Show Ad num" counter is a multiple of 3, also preloads an
 * interstitial. The stored "EU Consent" value picks personalized or non-personalized requests. On
 * back press the same counter decides between showing the preloaded interstitial and just
 * advancing the counter, and a shown ad advances it too. The counter lives in the
 * "LearnChineseDatabase" preferences, which other screens also read and write.
 */
package com.elviren.learnchinese;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class JArchivesActivity extends AppCompatActivity
{
    private static final String ARCHIVES_ACTIVITY_TAG = "ARCHIVES_TAG";

    /**
     * Set only by a successful interstitial load and cleared once the ad shows or a load fails, so
     * a non-null value means an ad is ready to show.
     */
    private InterstitialAd MyInterstitialAd = null;
    /**
     * Reassigned on every banner load; the banner listener hides or shows whatever container it
     * holds at that time.
     */
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar on first display; onResume sets it again because the system
        // clears this flag once the user interacts.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.j_archives_activity);

        Toolbar toolbar = findViewById(R.id.archives_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Fails fast if the layout's toolbar did not produce an action bar, before the title and
        // up button are set.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(getString(R.string.main_archives));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView archivesTextView = findViewById(R.id.archives_archives);

        try {
            InputStream inputStream = getAssets().open("archives.txt");
            // The buffer is sized from available() and filled by a single read, and the byte count
            // is only logged. An asset that fails to open or read leaves the TextView with its
            // layout text.
            byte[] buffer = new byte[inputStream.available()];
            int numberOfBytes = inputStream.read(buffer);
            inputStream.close();
            // Decodes the bytes with the platform default charset.
            String archives = new String(buffer);
            archivesTextView.setText(archives);
            Log.d(ARCHIVES_ACTIVITY_TAG, String.valueOf(numberOfBytes));
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {

            // Getting the Ad num.
            SharedPreferences settings = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
            // Defaults to 1 when no counter is stored yet, which is not a multiple of 3, so a
            // first visit never preloads an interstitial.
            int adsNum = settings.getInt("Show Ad num", 1);

            // Stored values 0 and 1 send plain requests, 2 and 3 send requests with the
            // non-personalized extra, and any other value loads no banner and no interstitial.
            switch (getAdMobEUConsentState())
            {
                case 0:
                case 1:

                    createPersonalizedBannerAd();
                    // The interstitial is only preloaded when the counter is already a multiple of
                    // 3, so the matching back press further down can find it ready.
                    if (adsNum % 3 == 0) createPersonalizedInterstitialAd();
                    break;

                case 2:
                case 3:

                    createNonPersonalizedBannerAd();
                    if (adsNum % 3 == 0) createNonPersonalizedInterstitialAd();
                    break;
            }
        });
    }

    // Decide to show an interstitial ad or not when the user presses the phone back button.
    @Override
    public void onBackPressed()
    {
        // The base call runs first and the ad decision comes after it. Example: counter 2 is not a
        // multiple of 3, so it becomes 3. The next screen that opens preloads an ad, and the back
        // press with 3 tries to show it.
        super.onBackPressed();

        // Getting the ads num.
        SharedPreferences settings = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        int adsNum = settings.getInt("Show Ad num", 1);

        // If it's time for an ad, show an ad. If not, then increase the ads number by one.
        if (adsNum % 3 == 0) showInterstitialAd(); else replaceAdsNum();
    }

        @Override
    protected void onResume()
    {
        super.onResume();

        // Re-applied on every resume because the flag does not persist once the system clears it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    /* ************** ADS ***************** */

    private int getAdMobEUConsentState()
    {
        SharedPreferences settings = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        // Defaults to 0, which falls into the personalized branch in onCreate.
        return settings.getInt("EU Consent", 0);
    }

    /**
     * Increments the shared counter and wraps it so it stays in 1..99. Example: 99 becomes 100,
     * which is reset to 1. The write uses apply(), so it is saved asynchronously.
     */
    private void replaceAdsNum()
    {
        SharedPreferences settings = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);

        int adsNum = settings.getInt("Show Ad num", 1);
        adsNum++;
        if (adsNum >= 100) adsNum = 1;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Show Ad num", adsNum);
        editor.apply();
    }

    private Bundle getBundleAds()
    {
        Bundle extras = new Bundle();
        // The AdMob "npa" extra set to "1" asks for a non-personalized ad; both non-personalized
        // builders attach this bundle.
        extras.putString("npa", "1");
        return extras;
    }

    private AdSize adaptiveBannerAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float density = outMetrics.density;

        // Example: 1080 px wide at density 2.75 gives 392.7, truncated to 392 dp for the adaptive
        // banner width.
        float adWidthPixels = outMetrics.widthPixels;

        // Screen width converted to dp (device-independent pixels).
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest)
    {
        // The container stays hidden until a banner actually loads, so a failed load never leaves
        // an empty gap.
        adContainerView = findViewById(R.id.archives_banner);
        // Step 1 - Set the adaptive ad size to the ad view.
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        // A new AdView is added on every call, so calling this more than once stacks banners in
        // the same container.
        adContainerView.addView(adView);

        // Step 2 - Start loading the ad in the background.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void createPersonalizedBannerAd() { loadAdaptiveBannerAd(new AdRequest.Builder().build()); }

    private void createNonPersonalizedBannerAd() {
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadAdaptiveBannerAd(request);
    }

    private void createPersonalizedInterstitialAd() { loadInterstitialAd(new AdRequest.Builder().build()); }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(request);
    }

    private void loadInterstitialAd(AdRequest adRequest)
    {
        // Loads asynchronously. Exactly one of the two callbacks below fires, and only onAdLoaded
        // makes showInterstitialAd able to show something.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        JArchivesActivity.this.MyInterstitialAd = interstitialAd;
                        Log.i(ARCHIVES_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Clears the reference so the same ad object is not shown twice.
                                // Advancing the counter here moves it off the multiple of 3, e.g.
                                // 3 becomes 4, so the next screen does not preload again right
                                // away.
                                MyInterstitialAd = null;
                                replaceAdsNum(); // Replacing the ad number in device.
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(ARCHIVES_ACTIVITY_TAG, loadAdError.getMessage());
                        // A failed load leaves the counter unchanged, so the next back press finds
                        // no ad, logs it, and does not advance the counter; the next screen opened
                        // then preloads again.
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd()
    {
        // When no ad has loaded, nothing is shown and the counter is not advanced, because
        // onBackPressed only advances it on the non-ad branch.
        if (MyInterstitialAd != null) MyInterstitialAd.show(JArchivesActivity.this);
        else Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }

    /* ****************  EVENTS ******************* */

    public void archivesBack(@SuppressWarnings("unused") View view)
    {
        // Button handler that goes through the same back logic, including the ad decision, as the
        // hardware back button.
        onBackPressed();
    }

}
