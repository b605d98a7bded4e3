/*
 * Shows one entry of a section: the Arabic title from the previous screen is the key for
 * helper.getOne lookups of the Chinese title and both descriptions. The screen shows the Chinese
 * text above the Arabic. The description can be spoken through TextToSpeech or copied with share
 * text, but only in the "S_Story" section. The speech engine is rebuilt in every onResume with the
 * stored rate and shut down in onDestroy. A banner and an interstitial are requested once ads
 * initialise. The interstitial is shown on back for row positions divisible by 5, and on each
 * copy. Another interstitial is loaded after a dismissal until back has been pressed.
 */
package com.elviren.learnchinese;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import java.util.Objects;

public class NReedActivity extends AppCompatActivity {

    //Zip Base Class
    private ZipBaseClass base;

    //Database Helper
    private ZipDataBaseHelper helper;

    //Variables
    private TextView title;
    private TextView descriptions;

    //Extra
    private String extra_title;
    private String extra_section;

    //DB
    private static final String DOUBLE_SQLITE_DESCRIPTION_AR = "description_ar";
    private static final String DOUBLE_SQLITE_DESCRIPTION_SM = "description_sm";
    private static final String DOUBLE_SQLITE_DESCRIPTION_TR = "description_tr";

    //Text
    private String titles_arab;
    private String titles_chinese;
    private String description_arab;
    private String description_chinese;

    //Text to speech
    private TextToSpeech speech;

    //Log
    private static final String REED_ACTIVITY_TAG = "REED_TAG";

    //Ads
    private FrameLayout adContainerView;
    private InterstitialAd MyInterstitialAd;
    /**
     * Holds the row position from the previous screen, not the shared preference counter; the
     * initial 1 is always overwritten in onCreate.
     */
    private int ads_num = 1;
    /**
     * Stays true until back is pressed; it gates reloading an interstitial after one is dismissed.
     */
    private boolean adState = true;

    //OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.n_reed_activity);

        //Extra
        Bundle extra = getIntent().getExtras();
        Objects.requireNonNull(extra);
        extra_title = extra.getString(MSectionsDoubleActivity.DOUBLE_EXTRA_TITLE);
        extra_section = extra.getString(KSectionsActivity.EXTRA_SQLITE_SECTION);
        // getInt returns 0 when the key is missing, and 0 % 5 == 0, so such a launch shows an ad
        // on back.
        ads_num = extra.getInt(KSectionsActivity.EXTRA_ADS_NUM);

        //TextView
        title = findViewById(R.id.reed_title);
        descriptions = findViewById(R.id.reed_description);

        //Base
        base = new ZipBaseClass(getApplicationContext());

        //Database
        helper = new ZipDataBaseHelper(getApplicationContext());
        try {
            helper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Text to speech
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if(status == TextToSpeech.ERROR){
                base.shortMessage(getString(R.string.base_speech_error));
            }
            else{
                speech.setLanguage(base.getLocale());
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        // The rate stored by the sound settings screen, 0.8 when never set.
        speech.setSpeechRate(sharedPreferences.getFloat("Speech_Speed", 0.8f));

        //Text
        titles_arab = extra_title;
        // Each getOne call selects one column from the row whose "titles_ar" equals the Arabic
        // title passed in.
        description_arab = helper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_AR, "titles_ar", titles_arab);
        // Mode 2 reads the _tr title and description; any other mode reads the _sm ones.
        if(base.getMode() == 2){
            titles_chinese = helper.getOne(extra_section, "titles_tr", "titles_ar", titles_arab);
            description_chinese = helper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_TR, "titles_ar", titles_arab);
        }
        else{
            titles_chinese = helper.getOne(extra_section, "titles_sm", "titles_ar", titles_arab);
            description_chinese = helper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_SM, "titles_ar", titles_arab);
        }

        //TextView Change
        final String reed_title = titles_chinese + "\n" + titles_arab;
        title.setText(reed_title);
        final String reed_description = description_chinese + "\n" + description_arab;
        descriptions.setText(reed_description);

        // Unlike the list screen, each opening requests both a banner and an interstitial for
        // consent values 0 to 3.
        MobileAds.initialize(this, initializationStatus -> {
            int state = getAdMobEUConsentState();
            switch (state) {
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;
            }
        });

    }

    //BackPress
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(speech.isSpeaking()){
            speech.stop();
        }
        // Set before the ad is shown, so its dismissal does not start loading another interstitial
        // for a closing screen.
        adState = false;
        // For example, position 10 shows the ad and position 7 does not.
        if (ads_num % 5 == 0) {
            showInterstitialAd();
        }
    }

    //System Bar
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // onResume also runs right after onCreate, so the engine built there is shut down and
        // replaced. The replacement picks up a rate or locale changed in ESoundSettingsActivity.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if(status == TextToSpeech.ERROR){
                base.shortMessage(getString(R.string.base_speech_error));
            }
            else{
                speech.setLanguage(base.getLocale());
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        speech.setSpeechRate(sharedPreferences.getFloat("Speech_Speed", 0.8f));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Speech stops when the screen leaves view; the engine itself is released only in
        // onDestroy.
        if(speech.isSpeaking()){
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        speech.shutdown();
    }

    //ReReed
    @Override
    protected void onRestart() {
        super.onRestart();

        // Reloads the texts on restart so a mode changed elsewhere is reflected.
        titles_arab = extra_title;
        description_arab = helper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_AR, "titles_ar", titles_arab);
        if(base.getMode() == 2){
            titles_chinese = helper.getOne(extra_section, "titles_tr", "titles_ar", titles_arab);
            description_chinese = helper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_TR, "titles_ar", titles_arab);
        }
        else{
            titles_chinese = helper.getOne(extra_section, "titles_sm", "titles_ar", titles_arab);
            description_chinese = helper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_SM, "titles_ar", titles_arab);
        }

        //TextView Change
        final String reed_title = titles_chinese + "\n" + titles_arab;
        title.setText(reed_title);
        final String reed_description = description_chinese + "\n" + description_arab;
        descriptions.setText(reed_description);
    }

    //Ads
    //Consent
    private int getAdMobEUConsentState() {
        SharedPreferences sharedPreferences = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        // A missing value counts as 0, meaning personalized requests.
        return sharedPreferences.getInt("EU Consent", 0);
    }
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
    //Banner
    private AdSize adaptiveBannerAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Screen width in dp, for example 1080 px / 2.625 = 411.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                NReedActivity.this,
                adWidth);
    }
    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        // Hidden until a banner loads; onAdFailedToLoad keeps it hidden.
        adContainerView = findViewById(R.id.read_banner);
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(NReedActivity.this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        AdSize adSize = adaptiveBannerAdSize();
        adView.setAdSize(adSize);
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
        InterstitialAd.load(NReedActivity.this,
                getString(R.string.admob_interstitial),
                adRequest,
                new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(REED_ACTIVITY_TAG, "Interstitial ad is loaded");

                MyInterstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(REED_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // Requests a fresh interstitial after each dismissal while the
                                // screen stays open, so a later copy can show another ad.
                                if (adState) {
                                    int state = getAdMobEUConsentState();
                                    switch (state) {
                                        case 2:
                                        case 3:
                                            createNonPersonalizedInterstitialAd();
                                            break;
                                        case 0:
                                        case 1:
                                            createPersonalizedInterstitialAd();
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared on show, so until the replacement loads,
                                // showInterstitialAd only logs.
                                MyInterstitialAd = null;
                                Log.d(REED_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
            }

            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(REED_ACTIVITY_TAG, loadAdError.getMessage());
                MyInterstitialAd = null;
            }
        });
    }
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(NReedActivity.this);
        } else {
            Log.d(REED_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    //Back
    public void reedBack(View v){
        onBackPressed();
    }

    //Speech out
    public void reedSpeech(View v){
        // Only the "S_Story" section speaks; taps in other sections do nothing.
        if(extra_section.equals("S_Story")){
            if(speech.isSpeaking()){
                speech.stop();
            }
            // Speaks the whole description text, Chinese and Arabic lines together, using the
            // engine's single locale; QUEUE_FLUSH drops anything still queued.
            String text = descriptions.getText().toString();
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null,"ch");
        }
    }

    //Copy
    public void reedCopy(View v){
        if(extra_section.equals("S_Story")){
            // The interstitial, when loaded, is shown on every copy before the connectivity check,
            // so the copy below still runs whether or not an ad appeared.
            showInterstitialAd();
            // Copying happens only when base.isConnected() is true; otherwise a long message is
            // shown instead.
            if(base.isConnected()){
                final String give_text;
                final String copy_title = title.getText().toString();
                final String copy_text = descriptions.getText().toString();

                // Clipboard text is the title, the description, a blank line, the divider, two
                // share lines and the app link, each on its own line.
                give_text = copy_title + "\n" + copy_text + "\n\n" + getString(R.string.base_divider) + "\n"+
                        getString(R.string.main_share_text_1) + "\n" + getString(R.string.main_share_text_2) + "\n" +
                        getString(R.string.app_link);

                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(getString(R.string.app_name), give_text);
                clipboardManager.setPrimaryClip(clipData);

                base.shortMessage(getString(R.string.base_copy_done));
            }
            else{
                base.longMessage(getResources().getString(R.string.base_net));
            }
        }
    }

    //Sound Setting
    public void reedSound(View v){
        // Opens the sound settings; on return, onResume rebuilds the speech engine with the
        // updated rate.
        startActivity(new Intent(NReedActivity.this, ESoundSettingsActivity.class));
    }
}
