/*
 * Shows the sentence pairs of one database table, named in the launching intent, as a list where
 * each row can be spoken, shared or copied, and runs banner and interstitial ads around it.
 * onCreate reads the table name and ad counter from the extras and shows a notice once. It then
 * builds the text-to-speech engine, fills two parallel lists through ZipDataBaseHelper and hands
 * them to MyAdapter. Last, it initialises ads and picks personalised or non-personalised requests
 * from a stored consent value. onResume rebuilds the speech engine with the stored rate, and
 * onRestart reloads the lists for the current mode.
 */
package com.elviren.learnchinese;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Objects;

public class LSentencesActivity extends AppCompatActivity {

    /**
     * Key in the "LearnChineseFirst" preferences; while it reads true (the default), the notice
     * dialog is still due.
     */
    private static final String DATABASE_TEXT_DIALOG = "First_Text_Dialog";

    private static final String SENTENCES_ACTIVITY_TAG = "SENTENCES_TAG";

    private ZipBaseClass base;

    private TextToSpeech speech;

    /**
     * Parallel lists: index i of each belongs to the same row. The adapter counts rows from
     * chinese_array and indexes arab_array with the same i, so arab_array must be at least as
     * long.
     */
    private ArrayList<String> arab_array;
    private ArrayList<String> chinese_array;

    private ZipDataBaseHelper helper;

    private String tableName;

    private ListView list;

    /**
     * Column keys passed to helper.getData. "tr" or "sm" fills chinese_array depending on mode,
     * and "ar" always fills arab_array.
     */
    public static final String EXTRA_SQLITE_CHINESE_TRADITIONAL = "tr";
    public static final String EXTRA_SQLITE_CHINESE_SIMPLIFIED = "sm";
    public static final String EXTRA_SQLITE_ARAB = "ar";

    /**
     * Overwritten from the extras in onCreate. Bundle.getInt returns 0 for a missing key, and 0 %
     * 5 == 0, so a missing counter shows the interstitial on back just as 5 or 10 would, while 7
     * would not.
     */
    private int ads_num = 1;

    private FrameLayout adContainerView;

    /**
     * Cleared on back so that dismissing an interstitial after leaving does not request another
     * one.
     */
    private boolean adState = true;
    /**
     * Holds the loaded interstitial until it is shown or a load fails. Both cases reset it to
     * null, so showInterstitialAd only ever shows an ad that has not been shown yet.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive mode with the navigation bar hidden; the same flags are set again when the
        // dialog closes and in onResume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.l_sentences_activity);

        Bundle extras = getIntent().getExtras();
        // Throws NullPointerException when the activity is started without extras, because the
        // table name is required for every query below.
        Objects.requireNonNull(extras);
        tableName = extras.getString(KSectionsActivity.EXTRA_SQLITE_TABLE_NAME);

        ads_num = extras.getInt(KSectionsActivity.EXTRA_ADS_NUM);

        SharedPreferences mData_First = getSharedPreferences("LearnChineseFirst", MODE_PRIVATE);
        // Defaults to true, so the dialog appears on the very first visit.
        Boolean isFirst_text_db = mData_First.getBoolean(DATABASE_TEXT_DIALOG, true);

        //  Show Notice Dialog Only The First Time
        if (isFirst_text_db) {

            //  Show Dialog
            final Dialog dialog_text = new Dialog(this);
            dialog_text.setContentView(R.layout.private_dialog_notice);
            dialog_text.setCanceledOnTouchOutside(false);
            // The button calls cancel(), which also dismisses the dialog, so both listeners may
            // run; either one restores the immersive flags.
            dialog_text.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog_text.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            TextView title = dialog_text.findViewById(R.id.dialog_notice_title);
            TextView message = dialog_text.findViewById(R.id.dialog_notice_message);
            Button button = dialog_text.findViewById(R.id.dialog_notice_button);

            title.setText(R.string.base_notice);
            message.setText(R.string.dialog_text_advice);
            button.setText(R.string.base_done);

            button.setOnClickListener(v -> dialog_text.cancel());

            dialog_text.show();

            // The flag is stored right after show(), so however the dialog is closed it is not
            // shown again.
            SharedPreferences.Editor editor = mData_First.edit();
            editor.putBoolean(DATABASE_TEXT_DIALOG, false);
            editor.apply();
        }

        list = findViewById(R.id.sentences_list);

        // Table names beginning with "Q" get a different background for the sentence screen.
        if (tableName.startsWith("Q")) {
            LinearLayout background_text = findViewById(R.id.sentences_background);
            background_text.setBackgroundResource(R.drawable.application_background_quran);
        }

        base = new ZipBaseClass(getApplicationContext());

        // Engine setup finishes asynchronously. The language from base is applied only on success,
        // otherwise a short message reports the speech error.
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {

                speech.setLanguage(base.getLocale());

            } else {

                base.shortMessage(getString(R.string.base_speech_error));

            }
        });

        SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        // Rate falls back to 0.8 when no speed has been saved.
        float speed = preferences.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(speed);

        // Mode 2 reads the "tr" column and any other mode reads "sm"; the list from onCreate is
        // replaced by the query result.
        helper = new ZipDataBaseHelper(getApplicationContext());

        //  Initialize Arrays
        chinese_array = new ArrayList<>();

        //  Set ChineseMode
        if (base.getMode() == 2) {

            //  Fill Chinese Array with Traditional Characters
            chinese_array = helper.getData(tableName, EXTRA_SQLITE_CHINESE_TRADITIONAL);
        } else {

            //  Fill Chinese Array with Simplified Characters
            chinese_array = helper.getData(tableName, EXTRA_SQLITE_CHINESE_SIMPLIFIED);

        }

        arab_array = helper.getData(tableName, EXTRA_SQLITE_ARAB);

        //  Initialize
        MyAdapter adapter = new MyAdapter(chinese_array, arab_array);
        //  Set Adapter
        list.setAdapter(adapter);

        // The callback runs once initialisation completes. A stored consent value outside 0 to 3
        // matches no case, so neither a banner nor an interstitial is requested.
        MobileAds.initialize(this, initializationStatus -> {
            int statement = getAdMobEUConsentState();
            //  Consent 0 or 1: Personalized Ads, 2 or 3: Non-Personalized Ads
            switch (statement) {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;

                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops speech in progress so it does not keep playing after leaving.
        if (speech.isSpeaking()) {
            speech.stop();
        }

        // Stops the dismissal callback from requesting another interstitial.
        adState = false;

        // Shows an interstitial only when the counter passed in is a multiple of 5, and only if
        // one has finished loading.
        if (ads_num % 5 == 0) {
            showInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Also runs right after onCreate, so the engine built there is shut down at once. Each
        // resume gets a fresh engine and reads the speed again, picking up any speed saved on the
        // sound settings screen.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {

                speech.setLanguage(base.getLocale());

            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        float speed = preferences.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(speed);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Speech is stopped but the engine is kept; it is shut down in onResume or onDestroy.
        if (speech.isSpeaking()) {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        speech.shutdown();
    }

    @Override
    protected void onRestart() {
        // Queries both columns again and sets a new adapter, so a mode changed while the activity
        // was stopped shows up on return.
        super.onRestart();

        //  Set ChineseMode
        if (base.getMode() == 2) {

            //  Fill Chinese Array with Traditional Characters
            chinese_array = helper.getData(tableName, EXTRA_SQLITE_CHINESE_TRADITIONAL);
        } else {

            //  Fill Chinese Array with Simplified Characters
            chinese_array = helper.getData(tableName, EXTRA_SQLITE_CHINESE_SIMPLIFIED);

        }

        arab_array = helper.getData(tableName, EXTRA_SQLITE_ARAB);

        //  Initialize
        MyAdapter adapter = new MyAdapter(chinese_array, arab_array);
        //  Set Adapter
        list.setAdapter(adapter);
    }

    /**
     * Reads the "EU Consent" integer; an unset value gives 0, which selects personalised requests.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences mData_Consent = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        return mData_Consent.getInt("EU Consent", 0);
    }

    //  Extras Requesting Non-Personalized Ads
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The "npa" = "1" extra is the Google Mobile Ads flag for a non-personalised request.
        extras.putString("npa", "1");

        return extras;
    }

    //  Adaptive Banner Size For The Screen Width
    private AdSize adaptiveBannerAdSize() {
        DisplayMetrics display = getResources().getDisplayMetrics();
        float width_pixel = display.widthPixels;
        float density = display.density;
        // Converts the screen width from pixels to dp for the adaptive size: for example 1080 px
        // at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (width_pixel / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    //  Load Ads
    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        // The container stays hidden until the listener sees a loaded ad, so a failed load leaves
        // no empty space.
        adContainerView = findViewById(R.id.sentences_banner);
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        adContainerView.addView(adView);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });

    }

    //  Load Personalized Ads
    private void createPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }


    //  Load Non-Personalized Ads
    private void createNonPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        // Same banner path as the personalised case; only the request carries the non-personalised
        // extras.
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
        // Loads asynchronously; the result arrives in the callback below and is stored in
        // MyInterstitialAd.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(SENTENCES_ACTIVITY_TAG, "Interstitial ad is loaded");

                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                        // After a dismissal, a replacement is loaded with the current consent only
                        // while adState is still true. Consent values outside 0 to 3 load nothing.
                        if (adState) {
                            //  Load Interstitial Ads
                            //  Get Consent state
                            int response = getAdMobEUConsentState();

                            switch (response) {
                                case 0:
                                case 1:
                                    createPersonalizedInterstitialAd();
                                    break;

                                case 2:
                                case 3:
                                    createNonPersonalizedInterstitialAd();
                                    break;

                            }
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set the ad reference to null so you don't show the ad a second time.
                        MyInterstitialAd = null;
                        Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(SENTENCES_ACTIVITY_TAG, loadAdError.getMessage());
                // A failed load leaves no ad to show, so showInterstitialAd only logs until a
                // later load succeeds.
                MyInterstitialAd = null;
            }
        });
    }

    //  Show Ads
    public void showInterstitialAd() {
        // Shows nothing and only logs when no ad is loaded, so callers never need to check
        // readiness first.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(LSentencesActivity.this);
        } else {
            Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Joins the items with newlines and removes the trailing one: ["a","b"] builds "a\nb\n" and
     * returns "a\nb". An empty list returns "".
     */
    public static String convertArrayToString(ArrayList<String> arrayStr) {
        String strSeparator = "\n";
        String result = "";

        if (arrayStr.size() > 0) {

            StringBuilder sb = new StringBuilder();

            for (String temp : arrayStr) {
                sb.append(temp).append(strSeparator);
            }

            result = sb.deleteCharAt(sb.length() - 1).toString();
        }

        return result;
    }

    //  Speech When Button Click
    public void sentencesSpeech(View view) {
        // The whole list is spoken as one utterance, one sentence per line.
        String converter = convertArrayToString(chinese_array);

        if (speech.isSpeaking()) {
            speech.stop();
        }

        // QUEUE_FLUSH drops anything queued; "ch" is the utterance id.
        speech.speak(converter, TextToSpeech.QUEUE_FLUSH, null, "ch");
    }

    //  Open Sound Settings
    public void sentencesSoundSettings(View view) {
        startActivity(new Intent(this, ESoundSettingsActivity.class));
    }

    //  Back When Button Click
    public void sentencesBack(View view) {
        // Shares the hardware back path, so the button also stops speech and may show the
        // interstitial.
        onBackPressed();
    }

    /**
     * Builds one row per Chinese sentence with its matching arab_array text and three actions:
     * speak, share and copy.
     */
    class MyAdapter extends BaseAdapter {

        private final ArrayList<String> array_chinese;
        private final ArrayList<String> array_arab;

        MyAdapter(ArrayList<String> array_chinese, ArrayList<String> array_arab) {
            this.array_chinese = array_chinese;
            this.array_arab = array_arab;
        }

        @Override
        public int getCount() {
            // Row count comes from the Chinese list only; see the length rule on arab_array.
            return array_chinese.size();
        }

        @Override
        public Object getItem(int i) {
            return array_chinese.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = getLayoutInflater();

            // A new row is inflated on every call and the recycled view is ignored; the null
            // parent means the row is not attached to the list here.
            final View v = inflater.inflate(R.layout.private_design_sentences, null);

            TextView text_chinese = v.findViewById(R.id.design_sentences_chinese);
            TextView text_arab = v.findViewById(R.id.design_sentences_arab);

            text_chinese.setText(array_chinese.get(i));
            text_arab.setText(array_arab.get(i));

            FrameLayout speech = v.findViewById(R.id.design_sentences_speech);
            FrameLayout share = v.findViewById(R.id.design_sentences_share);
            FrameLayout duplicate = v.findViewById(R.id.design_sentences_copy);

            // Each listener captures the row index i and reads the sentence at click time; it
            // stops current speech and then speaks that one sentence.
            speech.setOnClickListener(v12 -> {
                if (LSentencesActivity.this.speech.isSpeaking()) {
                    LSentencesActivity.this.speech.stop();
                }

                String chinese_str = array_chinese.get(i);

                LSentencesActivity.this.speech.speak(chinese_str, TextToSpeech.QUEUE_FLUSH, null, "ch");
            });

            text_chinese.setOnClickListener(v1 -> {
                if (LSentencesActivity.this.speech.isSpeaking()) {
                    LSentencesActivity.this.speech.stop();
                }

                String chinese_str = array_chinese.get(i);

                // Same as the speech button except for the utterance id, "gr".
                LSentencesActivity.this.speech.speak(chinese_str, TextToSpeech.QUEUE_FLUSH, null, "gr");
            });

            share.setOnClickListener(view1 -> {

                // Sharing is offered only when base reports a connection; otherwise a long network
                // message is shown.
                if (base.isConnected()) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The shared text is the sentence, its arab_array line, a divider and three
                    // fixed strings from resources.
                    String share_body = array_chinese.get(i) + "\n" + array_arab.get(i) + "\n\n" + getString(R.string.base_divider) + "\n" +
                            getString(R.string.main_share_text_1) + "\n" + getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);
                    intent.putExtra(Intent.EXTRA_TEXT, share_body);

                    LSentencesActivity.this.startActivity(Intent.createChooser(intent, getString(R.string.main_share_by)));
                } else {
                    base.longMessage(getString(R.string.base_net));
                }

            });

            duplicate.setOnClickListener(view12 -> {

                if (base.isConnected()) {
                    // Copying first shows the interstitial if one is loaded, then places the same
                    // text as sharing on the clipboard.
                    showInterstitialAd();

                    String data = array_chinese.get(i) + "\n" + array_arab.get(i) + "\n\n" + getString(R.string.base_divider) + "\n" +
                            getString(R.string.main_share_text_1) + "\n" + getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipdata = ClipData.newPlainText(getString(R.string.app_name), data);
                    // Replaces the current primary clip, labelled with the app name.
                    clip.setPrimaryClip(clipdata);

                    //  Display Message
                    base.shortMessage(getString(R.string.base_copy_done));

                } else {
                    // Without a connection nothing is copied and no ad is shown.
                    base.longMessage(getString(R.string.base_net));
                }

            });

            return v;
        }
    }
}
