/*
 * Shows one Chinese sentence with its Arabic translation and offers speech, copy, share and
 * notification controls around it. onCreate takes the pair either straight from Intent extras
 * (notifications mode) or by reading a table and row index from the bundled database, then sets up
 * text-to-speech and, once the ads SDK is initialized, a banner and possibly an interstitial. An
 * ad counter kept in the "LearnChineseDatabase" preferences links the steps: onCreate uses it to
 * decide whether to preload an interstitial, and onBackPressed uses it to decide whether to show
 * that ad or just advance the counter. Speech is rebuilt on every onResume, stopped in onStop and
 * shut down in onDestroy.
 */
package com.elviren.learnchinese;

import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.Objects;

public class OOpenActivity extends AppCompatActivity {

    /**
     * Tag for the interstitial log lines below. The public keys that follow name the Intent extras
     * this activity reads; ReceiverNotification and WidgetSentence use the same constants when
     * they build intents for it.
     */
    private static final String OPEN_ACTIVITY_TAG = "OPEN_TAG";
    //==============================================================================================
    public static final String SENTENCES_MODE = "SentencesMode", SENTENCES_TABLE = "SentencesTable",
            SENTENCES_NUM = "SentencesNum", WIDGET_MODE = "Widget", NOTIFICATIONS_MODE = "Notifications",
            CHINESE_SENTENCE = "ChineseSentences", ARAB_SENTENCE = "ArabSentences";
    //==============================================================================================
    private ZipBaseClass base; private TextToSpeech speech;
    //==============================================================================================
    private Button btnNotifications;
    //==============================================================================================
    private TextView textChinese, textArab;
    //==============================================================================================
    private FrameLayout adContainerView;
    /**
     * Interstitial handed over by loadInterstitialAd. It is null until a load succeeds and is set
     * back to null once it has been shown or a load fails, so showInterstitialAd shows a given ad
     * at most once.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar with sticky immersive mode; onResume applies the same flags
        // again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        //==========================================================================================
        setContentView(R.layout.o_open_activity);
        //==========================================================================================
        Toolbar mainToolbar = findViewById(R.id.open_toolbar);
        setSupportActionBar(mainToolbar);
        //==========================================================================================
        final ActionBar mainActionBar = Objects.requireNonNull(getSupportActionBar());
        mainActionBar.setTitle(getString(R.string.open_details));
        //==========================================================================================
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        // Every launcher of this activity must put SENTENCES_MODE in the extras: requireNonNull
        // throws when there are no extras, and the equals call below throws on a missing mode.
        String sentencesMode = extras.getString(SENTENCES_MODE);
        // base supplies the display mode, the speech locale, the connectivity check and the
        // message helpers used throughout this activity.
        base = new ZipBaseClass(OOpenActivity.this);
        //==========================================================================================
        String sentenceChinese, sentenceArab;
        //==========================================================================================
        if (sentencesMode.equals(NOTIFICATIONS_MODE)) {
            // Notifications mode carries the finished sentence pair in the extras, so no database
            // access is needed.
            sentenceChinese = extras.getString(CHINESE_SENTENCE);
            sentenceArab = extras.getString(ARAB_SENTENCE);
        }
        else {
            // Any other mode, such as WIDGET_MODE, names a table and a zero-based row instead.
            String sentenceTable = extras.getString(SENTENCES_TABLE);
            int sentenceNum = extras.getInt(SENTENCES_NUM);
            //======================================================================================
            ZipDataBaseHelper dataBase = new ZipDataBaseHelper(getApplicationContext());
            // The database is prepared before any read; an IOException is only printed, and the
            // reads below still run.
            try { dataBase.createDatabase(); } catch (IOException e) { e.printStackTrace(); }
            //======================================================================================
            ArrayList<String> notificationsSectionChinese, notificationsSectionArab;
            // Mode 2 reads the Chinese text from column "tr", every other mode from "sm". The
            // Arabic column is always "ar", and both lists come from the same table, so one index
            // pairs a sentence with its translation.
            if (base.getMode()==2) notificationsSectionChinese = dataBase.getData(sentenceTable, "tr");
            else notificationsSectionChinese = dataBase.getData(sentenceTable, "sm");
            notificationsSectionArab = dataBase.getData(sentenceTable, "ar");
            //======================================================================================
            if (sentenceNum >= notificationsSectionChinese.size()) {
                // An index past the end falls back to the first row after a long message; with 10
                // rows, index 12 shows row 0.
                base.longMessage(getString(R.string.base_error));
                sentenceNum = 0;
            }
            //======================================================================================
            sentenceChinese = notificationsSectionChinese.get(sentenceNum);
            sentenceArab = notificationsSectionArab.get(sentenceNum);
        }
        //==========================================================================================
        textChinese = findViewById(R.id.open_chinese);
        textArab = findViewById(R.id.open_arab);
        btnNotifications = findViewById(R.id.open_notifications);
        //==========================================================================================
        textChinese.setText(sentenceChinese); textArab.setText(sentenceArab);
        // The widget path hides the notifications toggle; notifications mode and other modes keep
        // it.
        if (sentencesMode.equals(WIDGET_MODE)) btnNotifications.setVisibility(View.GONE);
        //==========================================================================================
        speech = new TextToSpeech(getApplicationContext(), status -> {
            // The init callback runs once the engine is ready and reads the speech field, so it
            // configures whichever engine the field holds at that moment; on success the language
            // comes from base.getLocale().
            if (status != TextToSpeech.ERROR) speech.setLanguage(base.getLocale());
            else base.shortMessage(getString(R.string.base_speech_error));
        });
        //==========================================================================================
        SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        // Speech_Speed defaults to 0.8, slower than the normal rate of 1.0.
        speech.setSpeechRate(preferences.getFloat("Speech_Speed", 0.8f));
        //==========================================================================================
        notificationsButtonMode();
        //==========================================================================================
        MobileAds.initialize(this, initializationStatus -> {
            // Ads are requested only after the Mobile Ads SDK reports initialization; the counter
            // read here is 1 when it has never been written.
            SharedPreferences adsNumSP = this.getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
            int ad_num = adsNumSP.getInt("Show Ad num", 1);
            //--------------------------------------------------------------------------------------
            int consentState = getAdMobEUConsentState();
            // EU Consent values 0 and 1 request personalized ads, 2 and 3 non-personalized ones,
            // and any other value loads no ad at all. The stored default 0 takes the personalized
            // path.
            if (consentState == 0 || consentState == 1) {
                createPersonalizedBannerAd();
                // An interstitial is preloaded only when the counter is a multiple of 3 (3, 6, 9,
                // ...), matching the check in onBackPressed that tries to show it.
                if (ad_num % 3 == 0) createPersonalizedInterstitialAd();
            }
            else if (consentState == 2 || consentState == 3) {
                createNonPersonalizedBannerAd();
                if (ad_num % 3 == 0) createNonPersonalizedInterstitialAd();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, then any speech is stopped, then the ad counter
        // decides what happens.
        super.onBackPressed(); if (speech.isSpeaking()) speech.stop();
        //==========================================================================================
        SharedPreferences adsNumSP = this.getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        // At a multiple of 3 the preloaded interstitial is shown, and the counter advances only
        // when it actually appears, in onAdShowedFullScreenContent; otherwise the counter advances
        // now. Trace: back presses move it 1 to 2 to 3, the next opening preloads, and the next
        // back press shows the ad and moves it to 4. If no ad had loaded, the counter stays at 3
        // and the next opening tries again.
        int ad_num = adsNumSP.getInt("Show Ad num", 1);
        //==========================================================================================
        if (ad_num % 3 == 0) showInterstitialAd();
        else replaceAdsNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        //==========================================================================================
        speech.shutdown();
        // Each resume discards the current engine, builds a new one and re-reads Speech_Speed, so
        // a rate changed while this activity was paused, for example on the sound settings screen,
        // takes effect on return.
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) speech.setLanguage(base.getLocale());
            else base.shortMessage(getString(R.string.base_speech_error));
        });
        //==========================================================================================
        SharedPreferences mSettings = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        speech.setSpeechRate(mSettings.getFloat("Speech_Speed", 0.8f));
        //==========================================================================================
        notificationsButtonMode();
    }

    @Override
    protected void onStop() {
        // Speech is stopped when the activity leaves the screen, but the engine is kept until
        // onResume or onDestroy.
        super.onStop(); if (speech.isSpeaking()) speech.stop();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine held at destruction time; earlier engines were already shut down in
        // onResume.
        super.onDestroy(); speech.shutdown();
    }

    private int getAdMobEUConsentState() {
        SharedPreferences preferences = this.getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        // Stored consent state, 0 when never saved; see the mapping in onCreate.
        return preferences.getInt("EU Consent", 0);
    }

    private void replaceAdsNum() {
        SharedPreferences showAdNumSP = this.getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        // Advances the shared ad counter and wraps it: 99 + 1 = 100 becomes 1, so stored values
        // stay in 1..99. apply writes asynchronously.
        int show_ad_num = showAdNumSP.getInt("Show Ad num", 1)+1;
        if (show_ad_num >= 100) show_ad_num = 1;
        SharedPreferences.Editor adsEditor = showAdNumSP.edit();
        adsEditor.putInt("Show Ad num", show_ad_num);
        adsEditor.apply();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // Extras bundle attached through AdMobAdapter by the two non-personalized request
        // builders; the personalized builders attach none.
        extras.putString("npa", "1");
        return extras;
    }

    private AdSize adaptiveBannerAdSize () {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to density-independent pixels, which the adaptive
        // banner call expects; 1080 px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int)(widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        // The container stays hidden until a banner loads, so no empty space shows when loading
        // fails. Each call adds a new AdView to it.
        adContainerView = findViewById(R.id.open_banner);
        //------------------------------------------------------------------------------------------
        adContainerView.setVisibility(View.GONE);
        //------------------------------------------------------------------------------------------
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        //------------------------------------------------------------------------------------------
        adContainerView.addView(adView);
        //------------------------------------------------------------------------------------------
        adView.loadAd(adRequest);

        // The listener toggles the container: visible on a successful load, hidden again on
        // failure.
        adView.setAdListener(new AdListener() {
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adContainerView.setVisibility(View.GONE);
            }

            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void createPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }

    /**
     * Personalized and non-personalized requests differ only in the extras bundle, and both go
     * through the same loader; the interstitial pair below follows the same pattern.
     */
    private void createNonPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadAdaptiveBannerAd(adRequest);
    }

    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAd(adRequest);
    }

    private void loadInterstitialAd(AdRequest adRequest) {
        // Loading is asynchronous, and the ad is stored only in onAdLoaded; a showInterstitialAd
        // call before then finds null and only logs.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(OPEN_ACTIVITY_TAG, "Interstitial ad is loaded");
                //----------------------------------------------------------------------------------
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                    }
                    //------------------------------------------------------------------------------
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }
                    //------------------------------------------------------------------------------
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad appears so it cannot be shown twice; the
                        // counter advances here rather than in onBackPressed.
                        MyInterstitialAd = null;
                        replaceAdsNum();
                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }
            //--------------------------------------------------------------------------------------
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves the field null, so the next back press at a multiple of 3
                // shows nothing and does not advance the counter.
                Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(OPEN_ACTIVITY_TAG, loadAdError.getMessage());
                //----------------------------------------------------------------------------------
                MyInterstitialAd = null;
            }
        });
    }

    public void showInterstitialAd() {
        // Shows the preloaded ad only if one is held; otherwise nothing appears and only a debug
        // line is logged.
        if (MyInterstitialAd != null) MyInterstitialAd.show(OOpenActivity.this);
        else Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }

    private void notificationsButtonMode() {
        SharedPreferences notificationsSP = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        // Notifications_State drives both the label and the background: on shows the stop label
        // with design_button_one, off shows the enable label with design_button_two.
        boolean notificationsOn = notificationsSP.getBoolean("Notifications_State", false);
        if (notificationsOn) {
            btnNotifications.setText(R.string.open_stop_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_one);
        }
        else {
            btnNotifications.setText(R.string.settings_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_two);
        }
    }

    public void openNotifications(View view) {
        SharedPreferences notificationsSP = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        boolean notificationsOn = notificationsSP.getBoolean("Notifications_State", false);
        //------------------------------------------------------------------------------------------
        Intent mIntent = new Intent(getApplicationContext(), ReceiverNotification.class);
        AlarmManager mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        if (notificationsOn) {
            // The PendingIntent is built from the same ReceiverNotification intent with request
            // code 0, so the alarm manager matches and cancels an alarm registered with an equal
            // intent and code. The state, every schedule flag and the sound flag are then cleared
            // together.
            mAlarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            //--------------------------------------------------------------------------------------
            SharedPreferences.Editor settingsEditor = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE).edit();
            settingsEditor.putBoolean("Notifications_State", false);
            settingsEditor.putBoolean("Notification_One_Hour", false);
            settingsEditor.putBoolean("Notification_Six_Hour", false);
            settingsEditor.putBoolean("Notification_Twelve_Hour", false);
            settingsEditor.putBoolean("Notification_Per_Day", false);
            settingsEditor.putBoolean("Notifications_Sound", false);
            settingsEditor.apply();
            //--------------------------------------------------------------------------------------
            Toast.makeText(OOpenActivity.this, getString(R.string.notifications_stop_done), Toast.LENGTH_SHORT).show();
        }
        else {
            // When notifications are off, nothing is scheduled here; the settings screen is opened
            // and the choice is made there.
            Intent intent = new Intent(OOpenActivity.this, DNotificationSettingsActivity.class);
            startActivity(intent);
        }

        // Refreshes the button at once; after the settings screen closes, onResume refreshes it
        // again.
        notificationsButtonMode();
    }

    public void openSpeech(View view) {
        // Any current utterance is stopped and QUEUE_FLUSH drops queued ones, so repeated taps
        // restart the Chinese sentence from the beginning; "ch" is only the utterance ID.
        if (speech.isSpeaking()) speech.stop();
        String sentence = textChinese.getText().toString();
        speech.speak(sentence, TextToSpeech.QUEUE_FLUSH, null, "ch");
    }

    public void openSoundSettings(View view) {
        Intent intent = new Intent(OOpenActivity.this, ESoundSettingsActivity.class);
        startActivity(intent);
    }

    public void openCopy(View view) {
        // Copy and share both require a connection, checked through base; without one, only a long
        // message appears.
        if (base.isConnected()) {
            // The clipboard text is the Chinese line, the Arabic line, a blank line, then the
            // divider, two share lines and the app link, one per line.
            String copyText = textChinese.getText().toString()+"\n"+ textArab.getText().toString()+"\n\n"+
                    getString(R.string.base_divider)+"\n"+ getString(R.string.main_share_text_1) +"\n"+
                    getString(R.string.main_share_text_2) +"\n"+ getString(R.string.app_link);

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            //--------------------------------------------------------------------------------------
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), copyText);
            clipboard.setPrimaryClip(clip);
            //--------------------------------------------------------------------------------------
            base.shortMessage(getString(R.string.base_copy_done));
        }
        else base.longMessage(getResources().getString(R.string.base_net));
    }

    public void openShare(View view) {
        if (base.isConnected()) {
            // Same text layout as openCopy, sent as plain text.
            String shareText = textChinese.getText().toString()+"\n"+ textArab.getText().toString()+"\n\n"+
                    getString(R.string.base_divider) +"\n"+ getString(R.string.main_share_text_1) +"\n"+
                    getString(R.string.main_share_text_2) +"\n"+ getString(R.string.app_link);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain"); intent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Wrapped in a chooser so the user picks the target app each time.
            startActivity(Intent.createChooser(intent, getString(R.string.main_share_by)));
        }
        else base.longMessage(getResources().getString(R.string.base_net));
    }

    public void openClose(View view) {
        // Closing goes through onBackPressed, so it stops speech and applies the same ad counter
        // logic as the back key.
        OOpenActivity.this.onBackPressed();
    }
}
