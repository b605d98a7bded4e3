/*
 * Lists the sections of one archive as buttons and opens the sentences screen for the section the
 * user taps. The section name arrives in the intent extras and is suffixed with "_Archive" to form
 * a table name. Two columns read from that table give the button titles and the matching table
 * names, matched by index. Ad handling shares the "Show Ad num" and "EU Consent" preferences with
 * other screens. The banner always loads once the SDK initializes, and an interstitial is
 * preloaded only when the counter is a multiple of 3. On back press that interstitial is shown, or
 * the counter is advanced when it is not yet time for an ad.
 */
package com.elviren.learnchinese;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
import java.util.ArrayList;
import java.util.Objects;

public class KSectionsActivity extends AppCompatActivity
{

    private static final String SECTIONS_ACTIVITY_TAG = "SECTIONS_TAG";

    /**
     * Extra keys put on the intent that starts LSentencesActivity: the table to read and the
     * tapped row position.
     */
    public static final String EXTRA_SQLITE_TABLE_NAME = "TABLE_NAME";
    public static final String EXTRA_ADS_NUM = "Extra Ads Num";

    @SuppressWarnings("ALL")
    public static final String EXTRA_SQLITE_SECTION = "SECTION_NAME";

    /**
     * Suffix appended to the incoming section name to build the table name read in onCreate.
     */
    private static final String EXTRA_SQLITE_ARCHIVE = "_Archive";
    public static final String EXTRA_SQLITE_SECTIONS = "sections";
    public static final String EXTRA_SQLITE_TITLES = "titles";

    /**
     * Table names read from the "sections" column, index-aligned with the titles shown in the
     * list. The click handler picks from it by row position.
     */
    private ArrayList<String> tablesArray;

    /**
     * Non-null only between a successful interstitial load and its display. It is cleared on show
     * or on a failed load.
     */
    private InterstitialAd MyInterstitialAd = null;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.k_sections_activity);

        Bundle bundle = getIntent().getExtras();
        // The screen cannot work without extras. If the section extra itself is missing, getString
        // yields null and the name becomes "null_Archive".
        Objects.requireNonNull(bundle);
        String tableName = bundle.getString(EXTRA_SQLITE_SECTION) + EXTRA_SQLITE_ARCHIVE;

        ListView sectionsList = findViewById(R.id.sections_list);

        // Only the "Q" section gets this alternate background; every other table keeps the layout
        // default.
        if (tableName.equals("Q_Archive")) {
            LinearLayout background = findViewById(R.id.sections_background);
            background.setBackgroundResource(R.drawable.application_background_quran);
        }

        // Calling the ZipDataBaseHelper Constructor.
        ZipDataBaseHelper myNewDbHelper = new ZipDataBaseHelper(getApplicationContext());
        // A failed database preparation is only printed, and the queries below still run against
        // whatever the helper holds.
        try { myNewDbHelper.createDatabase(); } catch (IOException e) { e.printStackTrace(); }

        // Both queries read the same table, so each title at index i pairs with the table name at
        // index i in tablesArray.
        ArrayList<String> titlesArray = myNewDbHelper.getFullData(tableName, EXTRA_SQLITE_TITLES);
        tablesArray = myNewDbHelper.getFullData(tableName, EXTRA_SQLITE_SECTIONS);

        MySectionsAdapter mySectionsAdapter = new MySectionsAdapter(titlesArray);
        sectionsList.setAdapter(mySectionsAdapter);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {

            // Getting the Ad num.
            SharedPreferences settings = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
            // Defaults to 1 when unset, so a first visit does not preload an interstitial.
            int adsNum = settings.getInt("Show Ad num", 1);

            // Stored values 0 and 1 send plain requests, 2 and 3 send non-personalized ones, and
            // any other value skips both ads.
            switch (getAdMobEUConsentState())
            {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    // Preloads only when the coming back press will want to show an ad, i.e. the
                    // counter is a multiple of 3.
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
        // The base handling runs before the ad decision. Example: counter 5 is not a multiple of
        // 3, so it becomes 6. The next screen opened then preloads an interstitial, and its back
        // press tries to show it.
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

        // The system clears the hide-navigation flag after user interaction, so it is set again on
        // every resume.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /* *********************** ALL METHODS ************************ */


    /* ************** ADS ***************** */

    private int getAdMobEUConsentState()
    {
        SharedPreferences settings = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        // Defaults to 0, which takes the personalized path.
        return settings.getInt("EU Consent", 0);
    }

    /**
     * Reads, increments and writes back the shared counter, keeping it in 1..99. Example: 99 goes
     * to 100, which resets to 1, and 1 is not a multiple of 3. apply() saves it asynchronously.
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
        // The AdMob "npa" extra with "1" requests non-personalized ads; both non-personalized
        // request builders attach this bundle.
        extras.putString("npa", "1");
        return extras;
    }

    private AdSize adaptiveBannerAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float density = outMetrics.density;

        // Example: widthPixels 720 at density 2.0 gives 360 dp for the anchored adaptive banner.
        float adWidthPixels = outMetrics.widthPixels;

        // Screen width converted to dp (device-independent pixels).
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest)
    {
        // The container is looked up on every call and kept hidden until a banner loads, so a
        // failed load leaves no blank space.
        adContainerView = findViewById(R.id.sections_banner);
        // Step 1 - Set the adaptive ad size to the ad view.
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        // Each call adds a fresh AdView to the same container.
        adContainerView.addView(adView);

        // Step 2 - Start loading the ad in the background.
        adView.loadAd(adRequest);
        // Visibility follows the banner result: hidden on failure and shown once an ad arrives.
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
        // Asynchronous load. Only onAdLoaded stores an ad, which is what showInterstitialAd checks
        // for.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        KSectionsActivity.this.MyInterstitialAd = interstitialAd;
                        Log.i(SECTIONS_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Drops the shown ad so it cannot be shown again. The counter then
                                // moves past the multiple of 3, e.g. 6 to 7, so ads appear on
                                // every third step.
                                MyInterstitialAd = null;
                                replaceAdsNum(); // Replacing the ad number in device.
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SECTIONS_ACTIVITY_TAG, loadAdError.getMessage());
                        // On a failed load the counter stays on its multiple of 3, so the next
                        // back press logs that no ad is ready and the next screen retries the
                        // preload.
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd()
    {
        // Without a loaded ad nothing happens beyond the log, and the counter stays put.
        if (MyInterstitialAd != null) MyInterstitialAd.show(KSectionsActivity.this);
        else Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }


    /* *********************** SECTION ADAPTER ************************ */

    private class MySectionsAdapter extends BaseAdapter
    {
        /**
         * Titles shown one per row, matched by index with tablesArray in the enclosing activity.
         */
        private final ArrayList<String> array_titles;

        MySectionsAdapter(ArrayList<String> titles) { this.array_titles = titles; }

        @Override
        public int getCount() {
            return array_titles.size();
        }

        @Override
        public Object getItem(int position) {
            return array_titles.get(position);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // A new row is inflated for every call and the recycled view passed in is not reused.
            view = getLayoutInflater().inflate(R.layout.private_design_section, null);

            Button button = view.findViewById(R.id.design_section_button);
            button.setText(array_titles.get(position));
            // The listener captures this row's position, so each button opens the table at the
            // same index in tablesArray.
            button.setOnClickListener(view1 ->
            {
                Intent intent = new Intent(getApplicationContext(),
                        LSentencesActivity.class);
                intent.putExtra(EXTRA_SQLITE_TABLE_NAME, tablesArray.get(position));
                // The row position is sent under the ads-num key, so the next screen receives the
                // tapped index, starting at 0.
                intent.putExtra(EXTRA_ADS_NUM, position);
                startActivity(intent);
            });
            return view;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own; the position doubles as the id.
            return position;
        }
    }

    /* ****************  EVENTS ******************* */

    public void sectionsBack(@SuppressWarnings("unused") View view) { onBackPressed(); }

}
