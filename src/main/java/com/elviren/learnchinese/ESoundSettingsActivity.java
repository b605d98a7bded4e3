package com.elviren.learnchinese;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import java.util.Objects;

//هذا الملكلس هو المسؤل عن اعدادات الصوت في التطبيق//
//This class is responsible for the sound settings in the application//
public class ESoundSettingsActivity extends AppCompatActivity {

/**
 * Tag under which this screen writes its log lines.
 */
private static final String SOUND_ACTIVITY_TAG = "SOUND_TAG"; //Tag//

/**
 * Preference key for the speech rate, stored as a float. It is public so other screens can read
 * the same saved value.
 */
public static final String DATABASE_SPEECH_SPEED = "Speech_Speed";

/**
 * The five speech rates the buttons can store. loadSoundSettings compares the saved value with
 * these using ==, which works only because setSpeed saves these exact constants. Any other saved
 * value highlights no button.
 */
private final float verySpeed = 1.0f, speed = 0.8f, normal = 0.6f, slow = 0.4f, verySlow = 0.2f;

private Button button_very_speed, button_speed, button_normal, button_slow, button_very_slow; //To set the speed of speech//
private TextView txt_test;

private Button simplified_btn, traditional_btn;

private TextToSpeech speech;

private ZipBaseClass base;

private FrameLayout adContainerView; //Ads//
private InterstitialAd MyInterstitialAd; //Ads//

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //Set the screen to full screen hidden navigation bars//
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    //Link activity and layout form//
    setContentView(R.layout.e_sound_settings_activity);

    Toolbar toolbar = findViewById(R.id.sound_toolbar);
    setSupportActionBar(toolbar);//Set action bar//

    //Set title action bar//
    final ActionBar action_bar = Objects.requireNonNull(getSupportActionBar());
    action_bar.setTitle(getString(R.string.settings_sound));

    //Initialize the 'speed' buttons//
    button_very_speed = findViewById(R.id.sound_very_speed);
    button_speed = findViewById(R.id.sound_speed);
    button_normal = findViewById(R.id.sound_normal);
    button_slow = findViewById(R.id.sound_slow);
    button_very_slow = findViewById(R.id.sound_very_slow);

    txt_test = findViewById(R.id.sound_test);

    //Simplified characters//
    simplified_btn = findViewById(R.id.sound_us_btn);
    //Traditional characters//
    traditional_btn = findViewById(R.id.sound_uk_btn);

    //Helper for messages, speech locale and connectivity//
    base = new ZipBaseClass(getApplicationContext());

    //Load the sound settings from database//
    loadSoundSettings();

    //Initialize the Mobile Ads SDK//
    MobileAds.initialize(this, initializationStatus -> {

        // Read inside the callback, so ads are requested only after the SDK reports that it is
        // initialized.
        SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        // The counter runs from 1 to 99 and defaults to 1. An odd value means no interstitial is
        // loaded on this visit.
        int number_of_advertisements =  preferences.getInt("Show Ad num", 1);

        //EU Consent//
        int eu_consent_status = getAdMobEUConsentState();
        // Consent values 0 to 3 are handled. Any other stored value matches no case, so neither a
        // banner nor an interstitial is loaded.
        switch (eu_consent_status) {
            // No recorded consent is treated the same as personalized consent.
            case 0/*NONE*/   : {

                //배너 광고//
                createPersonalizedBannerAd();

                //전면 광고: 2번 중 1번//
                if (number_of_advertisements % 2 == 0)
                createPersonalizedInterstitialAd();
                break;
            }
            // Only an even counter loads an interstitial, matching onBackPressed, which shows one
            // only on an even counter. For example, counter 4 loads the ad here and shows it on
            // back.
            case 1/*PERSONALIZED*/: {

                //배너 광고//
                createPersonalizedBannerAd();

                //전면 광고: 2번 중 1번//
                if (number_of_advertisements % 2 == 0)
                createPersonalizedInterstitialAd();
                break;
            }
            // Non-personalized requests add the npa extras from getBundleAds.
            case 2/*NON_PERSONALIZED*/: {

                //배너 광고//
                createNonPersonalizedBannerAd();

                //전면 광고: 2번 중 1번//
                if (number_of_advertisements % 2 == 0)
                createNonPersonalizedInterstitialAd();
                break;

            }case 3/*UNKNOWN*/: {

                //배너 광고//
                createNonPersonalizedBannerAd();
                if (number_of_advertisements % 2 == 0) //Relative Ad//
                createNonPersonalizedInterstitialAd();

                break;

            }
        }

    });
}

//FYI
//public boolean onCreateOptionsMenu(Menu menu)
//Area: Menu
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    //Run the base function first//
    super.onCreateOptionsMenu(menu);
    //Add menu items to the action bar//
    getMenuInflater().inflate(R.menu.settings_menu, menu);
    return true;
}

//FYI
//public boolean onOptionsItemSelected(MenuItem item)
//Area: Menu
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    //Run the base function first//
    super.onOptionsItemSelected(item);
    //Click to the item action bar//
    if (item.getItemId() == R.id.menu_main_settings) {
        // Text-to-speech settings//
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    } else if (item.getItemId() == android.R.id.home) onBackPressed();
    return true;
}

@Override
public void onBackPressed() {

    // Even counter: the counter is advanced in onAdShowedFullScreenContent, not here. If the ad
    // was not ready, the counter stays even and the next visit loads one again. Odd counter: it is
    // advanced right here.
    super.onBackPressed();

    //فتح الإعلان بين الشاشات//
    //Open interstitial ad//
    SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
    int number_of_advertisements =  preferences.getInt("Show Ad num", 1);

    if (number_of_advertisements % 2 == 0) showInterstitialAd();
    else replaceAdsNum();

}

@Override
protected void onResume() {
    super.onResume();
    //Restore to full screen navigation//
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
}

@Override
protected void onStop() {
    super.onStop();
    // speech is created in onCreate through loadSoundSettings, so it is not null here. Stopping
    // keeps it from talking after the screen leaves view.
    if (speech.isSpeaking()) speech.stop();
}

@Override
protected void onDestroy() {
    super.onDestroy();
    // Releases the text-to-speech engine that loadSoundSettings created last.
    speech.shutdown();
}

//FYI//
//private getAdMobEUConsentState()//
//Area: EU Consent//
private int getAdMobEUConsentState(){

    SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);

    // The default 0 (NONE) leads to the personalized branch in onCreate.
    return preferences.getInt("EU Consent", 0/*NONE*/);

}

//Advance the ad counter, wrapping back to 1 at 100//
private void replaceAdsNum(){

    // Called once per back press with an odd counter, and once per shown interstitial.
    SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();

    int number_of_advertisements =  preferences.getInt("Show Ad num", 1);
    number_of_advertisements++;
    // The counter stays between 1 and 99, e.g. 99 becomes 100, which wraps to 1. Since 99 and 1
    // are both odd, the wrap makes two odd values in a row.
    if (number_of_advertisements >= 100) number_of_advertisements = 1;

    editor.putInt("Show Ad num", number_of_advertisements);
    editor.apply();

}

//FYI
//private Bundle getBundleAds()
//Area: Ads
//Show ads that don't customize to users//
private Bundle getBundleAds(){

    //REQUEST NPA//
    //REQUEST NPA means that personal information about them will not be used in ads//

    //Request for advertising information without personalized advertising service//
    Bundle extras = new Bundle();
    // The AdMob "npa" extra set to "1" asks for non-personalized ads.
    extras.putString("npa", "1");

    return extras;

}

//FYI
//private AdSize adaptiveBannerAdSize()
//Area: Ads
//Banner ad size//
private AdSize adaptiveBannerAdSize() {
    //Get display metrics//
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // The adaptive banner API takes a width in dp, so pixels are divided by density. For example,
    // 1080 px at density 2.625 gives 411 dp.
    float density = displayMetrics.density;
    //حساب عرض الإعلان الحالي//
    //Calculate the width of the current ad//
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / density));
}

//FYI
//private void loadAdaptiveBannerAd(AdRequest adRequest)
//Area: Ads
private void loadAdaptiveBannerAd(AdRequest adRequest){

    // Each call adds another AdView to this container. onCreate calls it once per consent branch.
    adContainerView = findViewById(R.id.sound_banner);

    // Hidden until a banner actually loads, so no empty space is shown when loading fails.
    adContainerView.setVisibility(View.GONE);

    // Create an ad.
    AdView adView = new AdView(this);
    adView.setAdUnitId(getString(R.string.admob_banner));//Ad ID AdMob//
    adView.setAdSize(adaptiveBannerAdSize());

    // Add the ad view to the view hierarchy.
    adContainerView.addView(adView);

    // Start loading the ad.
    adView.loadAd(adRequest);
    adView.setAdListener(new AdListener() {

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            //Ad not loaded//
            adContainerView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            //The ad has been successfully downloaded//
            adContainerView.setVisibility(View.VISIBLE);
        }
    });

}

//FYI
//private void createPersonalizedBannerAd()
//Area: Ads
private void createPersonalizedBannerAd(){

    AdRequest adRequest = new AdRequest.Builder().build();

    loadAdaptiveBannerAd(adRequest);

}

//FYI
//private void createNonPersonalizedBannerAd()
//Area: Ads
private void createNonPersonalizedBannerAd(){

    Bundle extras = getBundleAds();
    AdRequest adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();

    loadAdaptiveBannerAd(adRequest);

}


//FYI
//private void createPersonalizedInterstitialAd()
//Area: Ads
private void createPersonalizedInterstitialAd(){

    AdRequest adRequest = new AdRequest.Builder().build();
    loadInterstitialAd(adRequest);

}

//FYI
//private void createNonPersonalizedInterstitialAd()
//Area: Ads
private void createNonPersonalizedInterstitialAd(){

    //لا تعرض الإعالان المستهدفة//
    Bundle extras = getBundleAds();
    AdRequest adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();
    loadInterstitialAd(adRequest);

}

//FYI
//private void loadInterstitialAd(AdRequest adRequest)
//Area: Ads
private void loadInterstitialAd(AdRequest adRequest){

    // Loads asynchronously. MyInterstitialAd stays null until onAdLoaded runs.
    InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

            //Interstitial ads were successful in loading//
            MyInterstitialAd = interstitialAd;

            //Log cat//
            Log.i(SOUND_ACTIVITY_TAG, "Interstitial ad is loaded");

            MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {

                    //Called when full screen content is dismissed//
                    //Log cat//
                    Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                    //Called when fullscreen content failed to show//
                    //Log cat//
                    Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed to show.");

                }

                @Override
                public void onAdShowedFullScreenContent() {

                    //Called when the ad showed the full screen content//
                    //Make sure to set your reference to null so you don't //
                    //Show it a second time//
                    MyInterstitialAd = null;

                    //Number of advertisements//
                    replaceAdsNum();
                    //Log cat//
                    Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was shown.");

                }

            });

        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            //Interstitial advertising failed to load//
            //Log cat//
            Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed load");
            Log.i(SOUND_ACTIVITY_TAG, loadAdError.getMessage());
            // Left null so showInterstitialAd only logs instead of showing.
            MyInterstitialAd = null;

        }
    });

}

//FYI
//public void showInterstitialAd()
//Area: Ads
//Show interstitial ads//
public void showInterstitialAd() {

    // Null when the counter was odd, the load is still pending or failed, or the ad was already
    // shown.
    if (MyInterstitialAd != null) {
        MyInterstitialAd.show(this);
    } else {
        //Log cat//
        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    } //MyInterstitialAd != null

}

//FYI
//private void loadSoundSettings()
//Area: HUB
//Load the sound settings from database//
private void loadSoundSettings(){

    SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);

    // Falls back to speed (0.8) when no rate has been saved yet.
    float speed_sound = preferences.getFloat(DATABASE_SPEECH_SPEED, speed);
    if (speed_sound == verySpeed) {
        button_very_speed.setBackgroundResource(R.drawable.design_button_two);
        button_speed.setBackgroundResource(R.drawable.design_button_one);
        button_normal.setBackgroundResource(R.drawable.design_button_one);
        button_slow.setBackgroundResource(R.drawable.design_button_one);
        button_very_slow.setBackgroundResource(R.drawable.design_button_one);
    } else if (speed_sound == speed) {
        button_very_speed.setBackgroundResource(R.drawable.design_button_one);
        button_speed.setBackgroundResource(R.drawable.design_button_two);
        button_normal.setBackgroundResource(R.drawable.design_button_one);
        button_slow.setBackgroundResource(R.drawable.design_button_one);
        button_very_slow.setBackgroundResource(R.drawable.design_button_one);
    } else if (speed_sound == normal) {
        button_very_speed.setBackgroundResource(R.drawable.design_button_one);
        button_speed.setBackgroundResource(R.drawable.design_button_one);
        button_normal.setBackgroundResource(R.drawable.design_button_two);
        button_slow.setBackgroundResource(R.drawable.design_button_one);
        button_very_slow.setBackgroundResource(R.drawable.design_button_one);
    } else if (speed_sound == slow) {
        button_very_speed.setBackgroundResource(R.drawable.design_button_one);
        button_speed.setBackgroundResource(R.drawable.design_button_one);
        button_normal.setBackgroundResource(R.drawable.design_button_one);
        button_slow.setBackgroundResource(R.drawable.design_button_two);
        button_very_slow.setBackgroundResource(R.drawable.design_button_one);
    } else if (speed_sound == verySlow) {
        button_very_speed.setBackgroundResource(R.drawable.design_button_one);
        button_speed.setBackgroundResource(R.drawable.design_button_one);
        button_normal.setBackgroundResource(R.drawable.design_button_one);
        button_slow.setBackgroundResource(R.drawable.design_button_one);
        button_very_slow.setBackgroundResource(R.drawable.design_button_two);
    }

    // Locale mode: 0 is default, 1 is simplified, 2 is traditional. Modes 0 and 1 both use the
    // simplified test sentence. Any other value leaves the buttons and the text unchanged.
    int locale_mode = preferences.getInt(ZipBaseClass.DATABASE_LOCALE_MODE, 0);
    if (locale_mode == 0) {
        //Default//
        simplified_btn.setBackgroundResource(R.drawable.design_button_one);
        traditional_btn.setBackgroundResource(R.drawable.design_button_one);

        txt_test.setText(R.string.change_sound_test_sm);
    } else if (locale_mode == 1) {
        //Simplified characters//
        simplified_btn.setBackgroundResource(R.drawable.design_button_two);
        traditional_btn.setBackgroundResource(R.drawable.design_button_one);

        txt_test.setText(R.string.change_sound_test_sm);
    } else if (locale_mode == 2) {
        //Traditional characters//
        simplified_btn.setBackgroundResource(R.drawable.design_button_one);
        traditional_btn.setBackgroundResource(R.drawable.design_button_two);

        txt_test.setText(R.string.change_sound_test_tr);
    }

    //Text to speech//
    if (speech != null) speech.shutdown();
    // The engine is ready only in this callback, so the language is set here and not right after
    // the constructor.
    speech = new TextToSpeech(getApplicationContext(), status -> {
        if (status != TextToSpeech.ERROR) {
            //Set the speech language to the saved locale//
            speech.setLanguage(base.getLocale());
        } else {
            //Error in converting text to speech//
            base.shortMessage(getString(R.string.base_speech_error));
        }
    });//Text to speech//
    // The rate is applied at once to the new engine, using the same 0.8 default as above.
    speech.setSpeechRate(getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE).getFloat(DATABASE_SPEECH_SPEED, speed));

}

//FYI
//private void setSpeed(float newSpeed)
//Area: HUB
//Set the speed of the sound//
private void setSpeed(float newSpeed){

    //If there is an action on the sound stop it//
    if (speech.isSpeaking()) speech.stop();

    //Setting the speed of the sound and saving it in the database//
    SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
    // apply() writes to disk in the background, but the in-memory preferences change at once, so
    // loadSoundSettings below already reads newValue.
    SharedPreferences.Editor editor = preferences.edit();

    editor.putFloat(DATABASE_SPEECH_SPEED, newSpeed);
    editor.apply();

    // Refreshes the button highlights and rebuilds the engine with the new rate.
    loadSoundSettings();

}

//FYI
//public void soundVerySpeed(View view)
//Area: CLICK
//The sound will be very fast//
public void soundVerySpeed(View view){

    // Every speed click also tries the interstitial, which shows only if one is loaded.
    setSpeed(verySpeed);
    showInterstitialAd();

}

//FYI
//public void soundSpeed(View view)
//Area: CLICK
//The sound will be fast//
public void soundSpeed(View view){

    setSpeed(speed);
    showInterstitialAd();

}

//FYI
//public void soundNormal(View view)
//Area: CLICK
//The sound will be normal//
public void soundNormal(View view){

    setSpeed(normal);
    showInterstitialAd();

}

//FYI
//public void soundSlow(View view)
//Area: CLICK
//The sound will be slow//
public void soundSlow(View view){

    setSpeed(slow);
    showInterstitialAd();

}

//FYI
//public void soundVerySlow(View view)
//Area: CLICK
//The sound will be too slow//
public void soundVerySlow(View view){

    setSpeed(verySlow);
    showInterstitialAd();

}

//FYI
//public void soundAdvancedSettings(View view)
//Area: CLICK
//Advanced voice settings//
public void soundAdvancedSettings(View view){

    //Advanced voice settings//
    Intent intent = new Intent();
    intent.setAction("com.android.settings.TTS_SETTINGS");
    // Needed when starting an activity from outside this task, e.g. the system text-to-speech
    // settings.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    startActivity(intent);

}

//FYI
//public void soundSpeech(View view)
//Area: CLICK
//Sound test//
public void soundSpeech(View view){

    //If there is a sound stop it again//
    if (speech.isSpeaking()) speech.stop();

    //This is your words//
    String utterance = txt_test.getText().toString();

    //صوت//
    speech.speak(utterance, TextToSpeech.QUEUE_FLUSH, null, "ch");

}

//FYI
//public void setUS(View view)
//Area: Click
//Simplified characters//
public void setUS(View view){

    // Stops playback before loadSoundSettings shuts the engine down.
    if (speech.isSpeaking()) speech.stop();

    SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
    int locale_mode = preferences.getInt(ZipBaseClass.DATABASE_LOCALE_MODE, 0);
    // Acts as a toggle: pressing the active mode again returns to mode 0 and tells the user the
    // default is back.
    if (locale_mode != 1) {

        base.setLocale(1);

    } else {

        base.setLocale(0);
        base.longMessage(getString(R.string.sound_default));

    }
    loadSoundSettings();

}

//FYI
//public void setUK(View view)
//Area: Click
//Traditional characters//
public void setUK(View view){

    if (speech.isSpeaking()) speech.stop();

    SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
    int locale_mode = preferences.getInt(ZipBaseClass.DATABASE_LOCALE_MODE, 0);
    // Same toggle as setUS, for mode 2.
    if (locale_mode != 2) {

        base.setLocale(2);

    } else {

        base.setLocale(0);
        base.longMessage(getString(R.string.sound_default));

    }
    loadSoundSettings();

}

//FYI
//public void soundBack(View view)
//Area: Click
public void soundBack(View view){

    //Return to the last page//
    onBackPressed();

}

} //ESoundSettingsActivity Class//
