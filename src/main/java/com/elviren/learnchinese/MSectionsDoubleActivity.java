/*
 * Lists the titles of one section as two-line buttons, Chinese title above Arabic title, and opens
 * NReedActivity for the tapped row. The section name arrives as an intent extra. onCreate and
 * onRestart both read the titles through ZipDataBaseHelper.getData and install a fresh adapter.
 * The Chinese column is chosen by base.getMode(). After MobileAds finishes initialising, a banner
 * is requested, plus an interstitial when the stored "Show Ad num" counter is a multiple of 3.
 * That counter lives in the "LearnChineseDatabase" preferences and is advanced either on back
 * press or when an interstitial is shown.
 */
package com.elviren.learnchinese;

import android.content.Context;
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
import android.widget.ListView;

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

public class MSectionsDoubleActivity extends AppCompatActivity {

    //DB
    public static final String DOUBLE_SQLITE_TITLES_AR = "titles_ar";
    /**
     * Column names passed to helper.getData: the _tr column is read when base.getMode() returns 2,
     * and the _sm column for any other mode.
     */
    public static final String DOUBLE_SQLITE_TITLES_SM = "titles_sm";
    public static final String DOUBLE_SQLITE_TITLES_TR = "titles_tr";

    //Base
    private ZipBaseClass base;

    //Database
    private ZipDataBaseHelper helper;

    //List View
    private ListView list;

    //Content
    private ArrayList<String> titles_arab;
    /**
     * Parallel to titles_arab: the adapter reads both lists with the same position, so this list
     * must be at least as long as titles_arab.
     */
    private ArrayList<String> titles_chinese;

    //Extra
    public static final String DOUBLE_EXTRA_TITLE = "DOUBLE_EXTRA_TITLE";
    /**
     * Passed as the first argument of every getData call and forwarded unchanged to NReedActivity
     * under the same extra key.
     */
    private String sectionName;

    //Log
    private static final String SECTIONS_DOUBLE_ACTIVITY_TAG = "SECTIONS_DOUBLE_TAG";

    //Ads
    private FrameLayout adContainerView;
    /**
     * Set by the load callback and cleared once the ad is shown or fails to load; while null,
     * showInterstitialAd only logs.
     */
    private InterstitialAd MyInterstitialAd;

    //OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar; onResume sets the flag again because Android clears it once
        // the user brings the bar back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.m_sections_double_activity);

        //Extra
        Bundle extra = getIntent().getExtras();
        // Throws NullPointerException when the activity is started without extras, instead of
        // failing later on a null section name.
        Objects.requireNonNull(extra);
        sectionName = extra.getString(KSectionsActivity.EXTRA_SQLITE_SECTION);

        //List view
        list = findViewById(R.id.sections_double_list);

        //Base
        base = new ZipBaseClass(getApplicationContext());

        //Database
        helper = new ZipDataBaseHelper(getApplicationContext());
        try {
            // An IOException is only printed, and the getData calls below still run.
            helper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Titles
        titles_arab = helper.getData(sectionName ,DOUBLE_SQLITE_TITLES_AR);
        // Mode 2 reads the _tr titles; every other mode reads the _sm titles.
        if(base.getMode() == 2){
            titles_chinese = helper.getData(sectionName ,DOUBLE_SQLITE_TITLES_TR);
        }
        else{
            titles_chinese = helper.getData(sectionName ,DOUBLE_SQLITE_TITLES_SM);
        }

        //Adapter
        MyStoryAdapter adapter = new MyStoryAdapter(titles_arab, titles_chinese);
        list.setAdapter(adapter);


        // The lambda runs after SDK initialisation, so no ad request is made before it.
        MobileAds.initialize(this, initializationStatus -> {
            SharedPreferences sharedPreferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
            // The counter defaults to 1 when it was never stored, and 1 % 3 != 0, so the first
            // visit gets a banner only; with a counter of 6, the interstitial is also loaded.
            int ads_num = sharedPreferences.getInt("Show Ad num", 1);
            int state = getAdMobEUConsentState();
            // Consent values 2 and 3 get non-personalized requests and 0 and 1 get personalized
            // ones; any other value loads no ads at all.
            switch (state) {
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    if (ads_num % 3 == 0) {
                        createNonPersonalizedInterstitialAd();
                    }
                    break;
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    if (ads_num % 3 == 0) {
                        createPersonalizedInterstitialAd();
                    }
                    break;
            }
        });
    }

    //BackPress
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences sharedPreferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        int ads_num = sharedPreferences.getInt("Show Ad num", 1);
        // This is the same test as in onCreate, so an interstitial is only due when one was
        // requested. When one is due, the counter is advanced in onAdShowedFullScreenContent
        // instead. If that ad never loaded, the counter stays unchanged.
        if (ads_num % 3 == 0) {
            showInterstitialAd();
        }
        else {
            replaceAdsNum();
        }
    }

    //System bar
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    //ReAdapter
    @Override
    protected void onRestart() {
        super.onRestart();

        //Titles
        titles_arab = helper.getData(sectionName ,DOUBLE_SQLITE_TITLES_AR);
        if(base.getMode() == 2){
            titles_chinese = helper.getData(sectionName ,DOUBLE_SQLITE_TITLES_TR);
        }
        else{
            titles_chinese = helper.getData(sectionName ,DOUBLE_SQLITE_TITLES_SM);
        }

        //Adapter
        MyStoryAdapter adapter = new MyStoryAdapter(titles_arab, titles_chinese);
        list.setAdapter(adapter);
    }

    //Ads
    //Consent
    private int getAdMobEUConsentState() {
        SharedPreferences sharedPreferences = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        // A missing value counts as 0, which the switch in onCreate treats as personalized.
        return sharedPreferences.getInt("EU Consent", 0);
    }
    private void replaceAdsNum() {
        SharedPreferences sharedPreferences = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        // The counter cycles through 1..99: 99 + 1 = 100 resets to 1, while 98 becomes 99.
        int ads_num = sharedPreferences.getInt("Show Ad num", 1) + 1;
        if (ads_num >= 100) {
            ads_num = 1;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", ads_num);
        // apply() writes asynchronously, so a read right after may still see the old value until
        // it completes.
        editor.apply();
    }
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // "npa" = "1" is the AdMob network extra that asks for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }
    //Banner
    private AdSize adaptiveBannerAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts the screen width to dp for the adaptive size; for example, 1080 px at density
        // 2.625 gives 411 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                MSectionsDoubleActivity.this,
                adWidth);
    }
    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        adContainerView = findViewById(R.id.sections_double_banner);
        // Kept hidden until onAdLoaded makes it visible, so a failed load leaves no empty gap.
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(MSectionsDoubleActivity.this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        AdSize adSize = adaptiveBannerAdSize();
        adView.setAdSize(adSize);
        // Each call adds another AdView to the container; here it runs once per onCreate.
        adContainerView.addView(adView);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }
    private void createPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }
    private void createNonPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadAdaptiveBannerAd(adRequest);
    }
    //Interstitial
    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }
    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequest);
    }
    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(MSectionsDoubleActivity.this,
                getString(R.string.admob_interstitial),
                adRequest,
                new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad is loaded");

                MyInterstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared so the same ad is not shown twice; advancing the counter
                            // here replaces the replaceAdsNum call skipped in onBackPressed.
                            MyInterstitialAd = null;
                            replaceAdsNum();
                            Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was shown.");
                        }
                    });
            }

            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, loadAdError.getMessage());
                MyInterstitialAd = null;
            }
        });
    }
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(MSectionsDoubleActivity.this);
        } else {
            Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    //Back
    public void sectionsDoubleBack(View v){
        // Layout button handler; it routes through onBackPressed so the same counter and
        // interstitial logic applies.
        onBackPressed();
    }

    //Adapter
    private class MyStoryAdapter extends BaseAdapter{
        private final ArrayList<String> array_titles_ar;
        private final ArrayList<String> array_titles_chinese;

        MyStoryAdapter(ArrayList<String> arab, ArrayList<String> chinese){
            this.array_titles_ar = arab;
            this.array_titles_chinese = chinese;
        }

        @Override
        public int getCount() {
            // The row count comes from the Arabic list only, and each row also indexes the Chinese
            // list.
            return array_titles_ar.size();
        }

        @Override
        public Object getItem(int position) {
            return array_titles_ar.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is never reused.
            final View v = getLayoutInflater().inflate(R.layout.private_design_section_double, null);

            //Section name
            final Button button = v.findViewById(R.id.design_section_double_button);
            final String name_section = array_titles_chinese.get(position) + "\n" + array_titles_ar.get(position);
            button.setText(name_section);

            //OnClick
            button.setOnClickListener(clicked -> {
                Intent intent = new Intent(getApplicationContext(), NReedActivity.class);
                // The Arabic title is the key NReedActivity uses to look up the entry through the
                // "titles_ar" column.
                intent.putExtra(DOUBLE_EXTRA_TITLE, array_titles_ar.get(position));
                intent.putExtra(KSectionsActivity.EXTRA_SQLITE_SECTION, sectionName);
                // Sends the row position, not the stored counter; NReedActivity shows its
                // interstitial on back when position % 5 == 0, for example for rows 0, 5 and 10.
                intent.putExtra(KSectionsActivity.EXTRA_ADS_NUM, position);
                startActivity(intent);
            });

            return v;
        }
    }
}
