/*
 * Drives the app's home screen. On first launch it seeds shared preferences, then builds the wait,
 * speech and more-apps dialogs and routes button taps to the section, chat, training, settings and
 * archive screens. Single-value Firebase Realtime Database reads fetch four things: a blacklist
 * that can set a persisted "Chat BLOCKED" flag, a remote message that may open a link, a list of
 * in-house app promotions and a promo banner. Most methods read or write the DATABASE_BASE
 * preferences file, which acts as the shared state. AdMob banners load only after checkForConsent
 * resolves the EU consent status, sometimes through requestConsent's form. Every dialog's cancel
 * and dismiss listeners re-apply the immersive flags so the navigation bar stays hidden.
 */
package com.elviren.learnchinese;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

/**
 * View references and Firebase-loaded data live in fields because the asynchronous database
 * callbacks and the XML onClick handlers below both need them.
 */
public class BMainActivity extends AppCompatActivity {

    //Main
    public static final String DATABASE_BASE = "LearnChineseDatabase";

    /**
     * A separate preferences file holding only the IsFirstUse flag, so createDatabase runs once
     * for each set of app data.
     */
    public static final String DATABASE_FIRST = "LearnChineseFirst";
    /**
     * Supplies the speech locale, the connectivity checks and the toast helpers used throughout.
     */
    private ZipBaseClass baseClass;

    //Dialogs
    private Dialog dialogWait, dialogSpeech, moreAppsDialog;

    /**
     * Shown only when loadMyBanner finds a usable image link; otherwise set to GONE.
     */
    private ImageView my_banner_img;
    /**
     * Filled by loadMyBanner. myBannerClick reads the base link and link state, which stay null
     * until the first successful read.
     */
    private String my_banner_state, my_banner_link_img, my_banner_link_base, my_banner_link_state;

    //Chinese Auth
    private String userID = "default";

    /**
     * Used only to check for a signed-in user before opening chat or training.
     */
    private FirebaseAuth registerAuth;
    /**
     * Re-read from preferences on each chat or training tap. If either still equals the default
     * from createDatabase, the tap goes to GRegisterActivity.
     */
    private String arab_username, chinese_username;

    //Black List
    private ArrayList<String> blackList;

    //Chinese Firebase
    public static final String FIRE_BASE = "Learn Chinese Language";

    //Chinese Data
    private Button main_chat, main_training;
    /**
     * Made visible, with the chat and training buttons hidden, by isUserBlocked once the block
     * flag is set.
     */
    private TextView block_message;

    //Speech
    public static final String BASE_SPEECH_CODE = "ch";
    /**
     * Int key for the consent state: 0 outside the EEA, 1 personalized, 2 non-personalized, 3
     * unknown. checkForConsent and requestConsent set it.
     */
    public static final String DATABASE_ADMOB_EU_CONSENT = "EU Consent";
    /**
     * The init lambdas read this field rather than a local, so they act on whichever engine was
     * assigned last, including the one recreated in onResume.
     */
    private TextToSpeech speech;

    //My Ad
    private ArrayList<String> my_ad_array_name, my_ad_array_desc,my_ad_array_img,my_ad_array_link;
    /**
     * Target of the more-apps dialog's OK button. It is overwritten with the current promotion's
     * link each time one is shown.
     */
    private String my_ad_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
    /**
     * Index of the shown promotion in the four parallel my_ad_array lists. myAdBack and myAdNext
     * move it one step at a time.
     */
    private int my_ad_num = 0;
    private TextView my_ad_name, my_ad_description;
    private ImageView my_ad_img;
    private LinearLayout my_ad_layout;

    //Consent
    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY";

    public static final String DATABASE_SHOW_ADS = "Show Ad num";
    /**
     * Kept as a field so onConsentFormLoaded can show the form that requestConsent builds.
     */
    private ConsentForm form;

    //Ads
    private FrameLayout adContainerView;


    /**
     * Setup order matters. Views, lists, dialogs and baseClass are assigned before loadPersonalAd,
     * loadMyBanner, isUserBlocked and checkForConsent run, because their callbacks use those
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide navigation
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        //Set up screen
        setContentView(R.layout.b_main_activity);

        //Set up toolbar
        Toolbar main_toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(main_toolbar);

        ActionBar bar = getSupportActionBar();
        // Throws NullPointerException here if no action bar is available, rather than failing
        // later at setTitle.
        Objects.requireNonNull(bar);
        bar.setTitle(getString(R.string.app_name));

        //First check
        SharedPreferences firstCheck = getSharedPreferences(DATABASE_FIRST, MODE_PRIVATE);
        // The default of true covers a fresh install: the defaults are seeded once, then false is
        // stored so later launches skip createDatabase.
        boolean isFirst = firstCheck.getBoolean("IsFirstUse", true);
        if (isFirst) {
            createDatabase();

            SharedPreferences.Editor editor = firstCheck.edit();
            editor.putBoolean("IsFirstUse", false);
            editor.apply();
        }

        //Create data-base
        ZipDataBaseHelper myDatabase = new ZipDataBaseHelper(getApplicationContext());
        // Runs on every launch. An IOException is only printed, and startup continues.
        try {
            myDatabase.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Chinese Auth
        userID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        //Black List
        blackList = new ArrayList<>();

        //My Ad
        my_ad_layout = findViewById(R.id.my_ad_layout);
        my_ad_name = findViewById(R.id.my_ad_name);
        my_ad_description = findViewById(R.id.my_ad_description);
        my_ad_img = findViewById(R.id.my_ad_image);

        // Four parallel lists, one entry per promotion; index i in each list describes the same
        // promotion.
        my_ad_array_name = new ArrayList<>();
        my_ad_array_desc = new ArrayList<>();
        my_ad_array_img = new ArrayList<>();
        my_ad_array_link = new ArrayList<>();

        //Chinese Data
        main_chat = findViewById(R.id.main_chat);
        main_training = findViewById(R.id.main_training);
        block_message = findViewById(R.id.main_block_message);
        baseClass = new ZipBaseClass(getApplicationContext());

        //Dialog Wait
        dialogWait = new Dialog(this);
        dialogWait.setContentView(R.layout.private_dialog_wait);
        // While consent is pending this dialog can't be closed by an outside touch. Closing it by
        // other means re-hides the navigation bar.
        dialogWait.setCanceledOnTouchOutside(false);
        dialogWait.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        dialogWait.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        //Speech
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                // Applies the locale from baseClass once the engine is ready. On ERROR only a
                // toast is shown.
                speech.setLanguage(baseClass.getLocale());
            } else {
                baseClass.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences speechPreferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        // 0.8 is the fallback when no speed is saved, matching the value createDatabase seeds.
        speech.setSpeechRate(speechPreferences.getFloat("Speech_Speed", 0.8F));

        dialogSpeech = new Dialog(this);
        dialogSpeech.setContentView(R.layout.private_dialog_speech);
        dialogSpeech.setCanceledOnTouchOutside(false);
        EditText dialog_speech_edit = dialogSpeech.findViewById(R.id.dialog_speech_edit);
        Button dialog_speech_speech = dialogSpeech.findViewById(R.id.dialog_speech_speech);
        Button dialog_speech_cancel = dialogSpeech.findViewById(R.id.dialog_speech_close);

        dialogSpeech.setOnShowListener(dialog -> {
            // Re-reads the speed and clears the text box each time the dialog opens, so a speed
            // saved elsewhere in the meantime takes effect without recreating the engine.
            speech.setSpeechRate(getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getFloat("Speech_Speed", 0.8F));
            dialog_speech_edit.setText("");
        });

        dialog_speech_cancel.setOnClickListener(view -> dialogSpeech.cancel());

        dialog_speech_speech.setOnClickListener(view -> {
            String text;
            // Stops any utterance in progress. QUEUE_FLUSH also drops queued ones, and every
            // request reuses the utterance id BASE_SPEECH_CODE.
            if (speech.isSpeaking()) {
                speech.stop();
            }
            text = dialog_speech_edit.getText().toString();
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, BASE_SPEECH_CODE);
        });

        //Hide navigation in speech
        dialogSpeech.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        dialogSpeech.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));


        //More Apps Dialog
        moreAppsDialog = new Dialog(this);
        moreAppsDialog.setContentView(R.layout.private_dialog_base);
        moreAppsDialog.setCanceledOnTouchOutside(false);
        Button dialog_base_ok = moreAppsDialog.findViewById(R.id.dialog_base_ok);
        Button dialog_base_no = moreAppsDialog.findViewById(R.id.dialog_base_no);
        TextView dialog_base_text = moreAppsDialog.findViewById(R.id.dialog_base_message);

        moreAppsDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        moreAppsDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // The message is set on show because this dialog shares the generic base layout with
        // several other dialogs.
        moreAppsDialog.setOnShowListener(dialog -> dialog_base_text.setText(getResources().getString(R.string.my_ad_more_want)));

        dialog_base_ok.setOnClickListener(view -> {
            moreAppsDialog.cancel();
            Intent adIntent = new Intent(Intent.ACTION_VIEW);
            // Reads my_ad_link at click time, so it opens whichever promotion is showing at that
            // moment.
            adIntent.setData(Uri.parse(my_ad_link));
            startActivity(adIntent);
        });

        dialog_base_no.setOnClickListener(view -> moreAppsDialog.cancel());

        //Load my ad
        if (baseClass.isConnected()) {
            loadPersonalAd();
        } else {
            my_ad_layout.setVisibility(View.GONE);
        }

        //Auth
        registerAuth = FirebaseAuth.getInstance();

        //My Ad Banner
        my_banner_img = findViewById(R.id.my_banner_ad);
        // The banner is loaded here and again in every onResume when online.
        if (baseClass.isConnected()) {
            loadMyBanner();
        } else {
            my_banner_img.setVisibility(View.GONE);
        }

        //Check if person is Blocked(Preferences)
        isUserBlocked();

        //Wait Dialog Consent
        boolean isConsent = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getBoolean("Admob_Consent", false);
        // The wait dialog covers the screen only when online and no consent decision is stored.
        // The consent callbacks in checkForConsent and requestConsent close it.
        if (baseClass.isConnected() && !isConsent) {
            dialogWait.show();
        }

        //Consent
        checkForConsent();
    }

    /**
     * On each start the whole Blacklist node is read once. A child whose idd equals this device's
     * ANDROID_ID (userID) makes the block flag persist, so the block survives restarts even when
     * offline.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Black List
        FirebaseDatabase.getInstance().getReference().child("Blacklist").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The list is cleared first so repeated starts don't duplicate entries. Every
                    // child must have an idd value or requireNonNull throws inside the callback.
                    blackList.clear();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        String black = Objects.requireNonNull(dataSnapshot.child("idd").getValue()).toString();
                        blackList.add(black);
                    }

                    // Nothing in this class ever clears the flag, so removing an id from the node
                    // does not re-show the buttons on a device already flagged.
                    if (blackList.contains(userID)) {
                        SharedPreferences.Editor msjEditorOne = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).edit();
                        msjEditorOne.putBoolean("Chat BLOCKED", true);
                        msjEditorOne.apply();
                        isUserBlocked();
                    }

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
            }
        });

        //Check if person is Blocked(Preferences)
        isUserBlocked();

        //Messages
        boolean eu_consent = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getBoolean("Admob_Consent", false);
        // Gated on the stored consent flag, so on a first launch the remote message waits until a
        // start after consent has been recorded.
        if (eu_consent) {
            isMessage();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Hide navigation
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        //Speech
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(baseClass.getLocale());
            } else {
                baseClass.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences speechPreferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        speech.setSpeechRate(speechPreferences.getFloat("Speech_Speed", 0.8F));
        //Check if person is Blocked(Preferences)
        isUserBlocked();

        //Ads
        boolean consentAd = getSharedPreferences(DATABASE_BASE,MODE_PRIVATE).getBoolean("Admob_Consent",false);
        // Online resumes refresh the banner and, once consent is stored, re-check the remote
        // message, so isMessage can run from both onStart and onResume.
        if (baseClass.isConnected()){

            loadMyBanner();

            if (consentAd){
                isMessage();
            }

        }else{
            my_banner_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirm dialog. No message text is set, so
        // the layout's own text shows.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);
        Button dialog_base_ok = dialog.findViewById(R.id.dialog_base_ok);
        Button dialog_base_no = dialog.findViewById(R.id.dialog_base_no);
        dialog.show();

        // Confirming cancels the dialog, finishes the activity and then ends the process with
        // System.exit(0).
        dialog_base_ok.setOnClickListener(view -> {
            dialog.cancel();
            //make sure that background stuff is also stopped/killed
            finish();
            //kill the process since all activities are finished
            System.exit(0);
        });

        dialog_base_no.setOnClickListener(view -> dialog.cancel());

        //Hide navigation in dialog
        dialog.setOnCancelListener(dialog1 -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        dialog.setOnDismissListener(dialog1 -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Speech stops when the screen leaves view, but the engine is kept until onDestroy or the
        // next onResume.
        if (speech.isSpeaking()) {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine held in the field at this point, which is the one created by the
        // most recent onResume.
        speech.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        //Inflate Menu
        getMenuInflater().inflate(R.menu.options_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The superclass result is ignored, and true is returned for every item.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_main_share) {

            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            TextView dialog_base_message = dialog.findViewById(R.id.dialog_base_message);
            Button dialog_base_ok = dialog.findViewById(R.id.dialog_base_ok);
            Button dialog_base_no = dialog.findViewById(R.id.dialog_base_no);
            dialog_base_message.setText(getString(R.string.dialog_share));
            dialog.show();
            dialog_base_ok.setOnClickListener(view -> {
                String text_one = getString(R.string.main_share_text_1);
                String text_two = getString(R.string.main_share_text_2);
                // Built from the package name, so the shared link follows whichever package id the
                // build uses.
                String app_link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String rate_link = getString(R.string.main_share_rate);

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared text is laid out as two text lines, a blank line, the store link, a
                // blank line and the rate text.
                i.putExtra(Intent.EXTRA_TEXT, text_one + "\n" + text_two + "\n\n" + app_link + "\n\n" + rate_link);
                startActivity(Intent.createChooser(i, getString(R.string.main_share_by)));
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

            dialog_base_no.setOnClickListener(view -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

            });
        } else if (item.getItemId() == R.id.menu_main_rate) {

            // The rate dialog opens only when connected; offline, a short toast shows instead.
            if (baseClass.isConnected()) {
                Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.private_dialog_base);
                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

                dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

                TextView dialog_base_message = dialog.findViewById(R.id.dialog_base_message);
                Button dialog_base_ok = dialog.findViewById(R.id.dialog_base_ok);
                Button dialog_base_no = dialog.findViewById(R.id.dialog_base_no);
                dialog_base_message.setText(getString(R.string.dialog_rate));
                dialog.show();

                dialog_base_ok.setOnClickListener(view -> {
                    String link = getString(R.string.app_link);
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    rateIntent.setData(Uri.parse(link));
                    // The dialog is cancelled before the viewer starts, so it doesn't stay open
                    // behind it.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    startActivity(rateIntent);
                });

                dialog_base_no.setOnClickListener(view -> {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                });

            } else {
                baseClass.shortMessage(getString(R.string.base_net));
            }

        }
        return true;
    }


    /**
     * Seeds the DATABASE_BASE defaults. apply writes to disk in the background, but reads in the
     * same process see the new values at once, so the code that follows in onCreate already sees
     * them.
     */
    private void createDatabase() {
        SharedPreferences.Editor firstEditor = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).edit();

        // These two names are the defaults that mainPublicChat, mainTraining and isUserBlocked
        // compare against or write back. Changing one here means changing it in all three places.
        firstEditor.putString("Chinese_Username", "Unknown User:");
        firstEditor.putString("Arab_Username", "مستخدم غير معروف:");
        firstEditor.putInt("MessagesCount", 50);
        firstEditor.putInt("Chat Randoms", 100);
        firstEditor.putFloat("Speech_Speed", 0.8F);
        firstEditor.putBoolean("Notifications_State", false);
        firstEditor.putBoolean("Notification_One_Hour", false);
        firstEditor.putBoolean("Notification_Six_Hour" , false);
        firstEditor.putBoolean("Notification_Twelve_Hour", false);
        firstEditor.putBoolean("Notification_Per_Day", false);
        firstEditor.putBoolean("Notifications_Sound", false);
        // Consent state 0 and Admob_Consent false stay until checkForConsent or the consent form
        // records a decision.
        firstEditor.putInt(DATABASE_ADMOB_EU_CONSENT, 0);
        firstEditor.putInt(ZipBaseClass.DATABASE_LOCALE_MODE, 0);
        firstEditor.putInt(DATABASE_SHOW_ADS, 1);
        firstEditor.putBoolean("Admob_Consent", false);
        firstEditor.putBoolean("Admob_European", true);
        firstEditor.putString("Old_Link", getString(R.string.app_more));

        firstEditor.apply();
    }

    /**
     * Applies the stored block flag to the UI: it hides chat and training, shows the block message
     * and resets both usernames to their defaults. Repeated calls change nothing further, and
     * nothing here shows the buttons again.
     */
    private void isUserBlocked() {
        SharedPreferences isBlockedPreferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        boolean isBlocked = isBlockedPreferences.getBoolean("Chat BLOCKED", false);
        if (isBlocked) {
            main_chat.setVisibility(View.GONE);
            main_training.setVisibility(View.GONE);
            block_message.setVisibility(View.VISIBLE);

            SharedPreferences.Editor isBlockedEditor = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).edit();
            isBlockedEditor.putString("Chinese_Username", "Unknown User:");
            isBlockedEditor.putString("Arab_Username", "مستخدم غير معروف:");
            isBlockedEditor.apply();
        }
    }

    /**
     * Reads the remote Messages node once. Link is opened in a viewer only when State is "yes" and
     * Link differs from the stored Old_Link; Link is then stored so the same link is not opened on
     * later reads.
     */
    private void isMessage(){
        if (baseClass.isConnected()){
            FirebaseDatabase.getInstance().getReference().child(FIRE_BASE).child("Messages").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        String link = Objects.requireNonNull(snapshot.child("Link").getValue()).toString();
                        String state = Objects.requireNonNull(snapshot.child("State").getValue()).toString();
                        // The default matches the seed from createDatabase, so a remote link equal
                        // to app_more is never opened.
                        String old_link = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getString("Old_Link", getString(R.string.app_more));
                        if (!link.equals(old_link)) {
                            if (state.equals("yes")) {
                                Intent moreIntent = new Intent(Intent.ACTION_VIEW);
                                moreIntent.setData(Uri.parse(link));
                                startActivity(moreIntent);

                                SharedPreferences.Editor oldEditor = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).edit();
                                oldEditor.putString("Old_Link", link);
                                oldEditor.apply();
                            }
                        }
                    } else {
                        // A missing Messages node only shows a long toast.
                        baseClass.longMessage(getString(R.string.base_data));
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
                }
            });
        }
    }

    /**
     * Passes the section key through EXTRA_SQLITE_SECTION. The keys come from the button handlers
     * below.
     */
    private void goToSections(String part) {
        Intent goIntent = new Intent(getApplicationContext(), KSectionsActivity.class);
        goIntent.putExtra(KSectionsActivity.EXTRA_SQLITE_SECTION, part);
        startActivity(goIntent);
    }

    /**
     * Reuses KSectionsActivity's extra key to carry the section to MSectionsDoubleActivity.
     */
    private void goToSectionsDouble(String part) {
        Intent goIntent = new Intent(getApplicationContext(), MSectionsDoubleActivity.class);
        goIntent.putExtra(KSectionsActivity.EXTRA_SQLITE_SECTION, part);
        startActivity(goIntent);
    }

    /**
     * Fetches every promotion once and refills the four lists from each child's A, B, C and D
     * values, in that order. It then shows one promotion chosen at random.
     */
    private void loadPersonalAd() {
        FirebaseDatabase.getInstance().getReference().child("Applications Ads").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    my_ad_array_name.clear();
                    my_ad_array_desc.clear();
                    my_ad_array_img.clear();
                    my_ad_array_link.clear();

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        my_ad_array_name.add(Objects.requireNonNull(dataSnapshot.child("A").getValue()).toString());
                        my_ad_array_desc.add(Objects.requireNonNull(dataSnapshot.child("B").getValue()).toString());
                        my_ad_array_img.add(Objects.requireNonNull(dataSnapshot.child("C").getValue()).toString());
                        my_ad_array_link.add(Objects.requireNonNull(dataSnapshot.child("D").getValue()).toString());
                    }

                    // Picks a random start index in 0..size-1; for example, with 3 promotions
                    // nextInt(3) returns 0, 1 or 2.
                    if (my_ad_array_name.size() != 0) {
                        Random random = new Random();
                        my_ad_num = random.nextInt(my_ad_array_name.size());

                        my_ad_layout.setVisibility(View.VISIBLE);

                        my_ad_name.setText(my_ad_array_name.get(my_ad_num));
                        my_ad_description.setText(my_ad_array_desc.get(my_ad_num));

                        Uri my_ad_uri = Uri.parse(my_ad_array_img.get(my_ad_num));
                        // The placeholder drawable shows until Picasso finishes loading the remote
                        // image.
                        Picasso.with(BMainActivity.this).load(my_ad_uri).placeholder(R.drawable.banner_vector_time).into(my_ad_img);

                        my_ad_link = my_ad_array_link.get(my_ad_num);
                    }

                } else {
                    my_ad_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
            }
        });
    }

    /**
     * Shows the promotion at ad_num_view. myAdBack and myAdNext keep the index within the list,
     * and an empty list only shows a toast.
     */
    private void loadMoreAd(int ad_num_view) {
        if (my_ad_array_name.size() != 0) {
            my_ad_name.setText(my_ad_array_name.get(ad_num_view));
            my_ad_description.setText(my_ad_array_desc.get(ad_num_view));

            Uri my_ad_uri = Uri.parse(my_ad_array_img.get(ad_num_view));
            Picasso.with(BMainActivity.this).load(my_ad_uri).placeholder(R.drawable.banner_vector_time).into(my_ad_img);

            my_ad_link = my_ad_array_link.get(ad_num_view);
        }else{
            baseClass.shortMessage(getString(R.string.base_data));
        }
    }

    /**
     * Admob_Consent true records that a consent decision exists. It gates isMessage and the wait
     * dialog in onCreate.
     */
    private void setConsent(boolean result){
        SharedPreferences.Editor consentEditor = getSharedPreferences(DATABASE_BASE,MODE_PRIVATE).edit();
        consentEditor.putBoolean("Admob_Consent",result);
        consentEditor.apply();
    }
    /**
     * Records whether the consent SDK placed the user in the EEA or at an unknown location.
     */
    private void setEuropean(boolean option){
        SharedPreferences.Editor europeanEditor = getSharedPreferences(DATABASE_BASE,MODE_PRIVATE).edit();
        europeanEditor.putBoolean("Admob_European",option);
        europeanEditor.apply();
    }
    /**
     * Stores the 0 to 3 consent state described at DATABASE_ADMOB_EU_CONSENT.
     */
    private void setAdMobEUConsentState(int condition){
        SharedPreferences.Editor consentStateEditor = getSharedPreferences(DATABASE_BASE,MODE_PRIVATE).edit();
        consentStateEditor.putInt(DATABASE_ADMOB_EU_CONSENT,condition);
        consentStateEditor.apply();
    }

    /**
     * Asks the consent SDK for this publisher's status. EEA or unknown-location users get ads
     * matching their stored choice or are sent to the form, and other users get personalized ads
     * straight away.
     */
    private void checkForConsent(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.admob_publisher)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()){
                    setEuropean(true);
                    // PERSONALIZED maps to state 1 and NON_PERSONALIZED to 2, each closing the
                    // wait dialog and loading a banner. UNKNOWN stores state 3 with consent false
                    // and opens the form through requestConsent instead.
                    switch (consentStatus) {
                        case PERSONALIZED:
                            setConsent(true);
                            setAdMobEUConsentState(1);
                            if (dialogWait.isShowing()){
                                dialogWait.dismiss();
                            }
                            //Load Personalized Ads
                            createPersonalizedBannerAd();
                            break;
                        case NON_PERSONALIZED:
                            setConsent(true);
                            setAdMobEUConsentState(2);
                            if (dialogWait.isShowing()){
                                dialogWait.dismiss();
                            }
                            //Load Non-Personalized Ads
                            createNonPersonalizedBannerAd();
                            break;
                        case UNKNOWN:
                            setConsent(false);
                            setAdMobEUConsentState(3);
                            //Request Consent
                            requestConsent();
                            break;
                    }
                }else{
                    //Outside the EEA: personalized ads without a consent form
                    setEuropean(false);
                    // Outside the EEA, state 0 with consent true skips the form entirely.
                    setConsent(true);
                    setAdMobEUConsentState(0);

                    if (dialogWait.isShowing()){
                        dialogWait.dismiss();
                    }

                    createPersonalizedBannerAd();
                }
            }

            // On failure no banner is loaded and the stored consent stays as it was; only the wait
            // dialog is closed.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                //User's consent status failed to update.
                if (dialogWait.isShowing()){
                    dialogWait.dismiss();
                }
                Log.d(MAIN_ACTIVITY_TAG,errorDescription);
            }
        });
    }

    /**
     * Builds a consent form with both the personalized and non-personalized options and starts
     * loading it. The listener shows the form once it has loaded.
     */
    private void requestConsent(){
        URL privacyUrl = null;
        try {
            privacyUrl  = new URL(getString(R.string.admob_privacy));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(BMainActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (form != null) {
                            form.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        if (dialogWait.isShowing()){
                            dialogWait.dismiss();
                        }

                        // The wait dialog is closed as soon as the form appears, so the form is
                        // not covered.
                        baseClass.longMessage(getString(R.string.main_admob_first));
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        setConsent(true);
                        switch (consentStatus) {
                            case PERSONALIZED:
                                setAdMobEUConsentState(1);
                               //Load Personalized Ads
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                                createPersonalizedBannerAd();
                                break;
                            case NON_PERSONALIZED:
                                //Load Non-Personalized Ads
                                setAdMobEUConsentState(2);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                createNonPersonalizedBannerAd();
                                break;
                            case UNKNOWN:
                                //Load Non-Personalized Ads
                                setAdMobEUConsentState(3);
                                // UNKNOWN is recorded as NON_PERSONALIZED in the SDK but as state
                                // 3 locally, and it gets non-personalized ads.
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                createNonPersonalizedBannerAd();
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        setConsent(false);
                        if (dialogWait.isShowing()){
                            dialogWait.dismiss();
                        }
                        Log.d(MAIN_ACTIVITY_TAG,errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();
    }

    /**
     * The npa value of "1" asks AdMob for non-personalized ads. Only createNonPersonalizedBannerAd
     * attaches this bundle.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    private AdSize adaptiveBannerAdSize(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        //determine the screen width (less decorations) to use for the ad width
        float widthPixels = displayMetrics.widthPixels;
        //determine how wide the ad should be
        float density = displayMetrics.density;
        // Converts the pixel width to dp for the adaptive size; for example, 1080 px at density
        // 2.75 gives 392.7, which is truncated to 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @SuppressLint("MissingPermission")
    private void loadAdaptiveBannerAd(AdRequest adRequest){
        // The container stays hidden until the ad loads; the listener then shows it on success or
        // hides it on failure.
        adContainerView = findViewById(R.id.main_banner);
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

    /**
     * Initializes the Mobile Ads SDK, and its completion callback then loads the banner with a
     * plain request.
     */
    private void createPersonalizedBannerAd() {

        // Set up an OnInitializationCompleteListener that gets called when MobileAds SDK is finished initializing.
        OnInitializationCompleteListener onInitializationCompleteListener =
                initializationStatus -> loadAdaptiveBannerAd(new AdRequest.Builder().build());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, onInitializationCompleteListener);
    }

    /**
     * Same as the personalized path, but the request carries the npa extras bundle.
     */
    private void createNonPersonalizedBannerAd() {
        // Set up an OnInitializationCompleteListener that gets called when MobileAds SDK is finished initializing.
        OnInitializationCompleteListener onInitializationCompleteListener =
                initializationStatus -> loadAdaptiveBannerAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                        .build());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, onInitializationCompleteListener);
    }

    /**
     * Requires a connection. When both stored names differ from their defaults and a Firebase user
     * is signed in, the public chat opens. Otherwise GRegisterActivity opens with the Arab chat
     * mode.
     */
    public void mainPublicChat(View view) {
        if (baseClass.isConnected()) {
            SharedPreferences chat_preferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);

            //Start the activity with a Chinese Name
            chinese_username = chat_preferences.getString("Chinese_Username", "Unknown User:");
            //Start the activity with an Arab Name
            arab_username = chat_preferences.getString("Arab_Username", "مستخدم غير معروف:");

            FirebaseUser user = registerAuth.getCurrentUser();

            if (!chinese_username.equals("Unknown User:") && !arab_username.equals("مستخدم غير معروف:") && user != null) {
                // blackList holds whatever onStart last fetched and is empty until that read
                // returns. A match shows a toast and applies the block UI.
                if (blackList.contains(userID)) {
                    Toast.makeText(BMainActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
                    isUserBlocked();
                } else {
                    Intent chatPublicIntent = new Intent(BMainActivity.this, HChatActivity.class);
                    chatPublicIntent.putExtra(GRegisterActivity.EXTRA_CHAT_MODE, GRegisterActivity.EXTRA_CHAT_ARAB);
                    startActivity(chatPublicIntent);
                }
            } else {
                Intent chatIntent = new Intent(BMainActivity.this, GRegisterActivity.class);
                chatIntent.putExtra(GRegisterActivity.EXTRA_CHAT_MODE, GRegisterActivity.EXTRA_CHAT_ARAB);
                startActivity(chatIntent);

            }
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Same gate as mainPublicChat, but it opens ITrainingActivity, and the registration fallback
     * uses the Chinese chat mode.
     */
    public void mainTraining(View view) {
        if (baseClass.isConnected()) {
            SharedPreferences chat_preferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);

            //Start the activity with a Chinese Name
            chinese_username = chat_preferences.getString("Chinese_Username", "Unknown User:");
            //Start the activity with an Arab Name
            arab_username = chat_preferences.getString("Arab_Username", "مستخدم غير معروف:");

            FirebaseUser user = registerAuth.getCurrentUser();

            if (!chinese_username.equals("Unknown User:") && !arab_username.equals("مستخدم غير معروف:") && user != null) {
                if (blackList.contains(userID)) {
                    Toast.makeText(BMainActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
                    //Check if person is Blocked(Preferences)
                    isUserBlocked();
                } else {
                    Intent chatTrainingIntent = new Intent(BMainActivity.this, ITrainingActivity.class);
                    chatTrainingIntent.putExtra(GRegisterActivity.EXTRA_CHAT_MODE, GRegisterActivity.EXTRA_CHAT_CHINESE);
                    startActivity(chatTrainingIntent);
                }
            } else {
                Intent chatIntent = new Intent(BMainActivity.this, GRegisterActivity.class);
                chatIntent.putExtra(GRegisterActivity.EXTRA_CHAT_MODE, GRegisterActivity.EXTRA_CHAT_CHINESE);
                startActivity(chatIntent);

            }
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * The grammar and stories buttons open the two-level MSectionsDoubleActivity; the others use
     * KSectionsActivity.
     */
    public void mainGrammar(View view) {
        goToSectionsDouble("S_Grammar");
    }

    /**
     * Each level button passes its fixed section key unchanged to goToSections.
     */
    public void mainA1(View view) {
        goToSections("A1_A");
    }

    public void mainA2(View view) {
        goToSections("A2_A");
    }

    public void mainB1(View view) {
        goToSections("B1_A");
    }

    public void mainB2(View view) {
        goToSections("B2_A");
    }

    public void mainC1(View view) {
        goToSections("C1_A");
    }

    public void mainC2(View view) {
        goToSections("C2_A");
    }

    public void mainMex(View view) {
        goToSections("G_A");
    }

    public void mainCharacters(View view) {
        goToSections("L_A");
    }

    public void mainBook(View view) {
        goToSections("Q");
    }

    public void mainConversations(View view) {
        goToSections("S_C");
    }

    public void mainStories(View view) {
        goToSectionsDouble("S_Story");
    }

    public void mainSpeech(View view) {
        dialogSpeech.show();
    }

    /**
     * Exams only show a long toast; no screen opens.
     */
    public void mainExams(View view) {
        baseClass.longMessage(getString(R.string.main_soon));
    }

    public void mainSettings(View view) {
        Intent settingsChinese = new Intent(BMainActivity.this, CSettingsActivity.class);
        startActivity(settingsChinese);
    }

    public void mainArchive(View view) {
        Intent archiveIntent = new Intent(BMainActivity.this, JArchivesActivity.class);
        startActivity(archiveIntent);
    }

    /**
     * The more-apps dialog opens only when connected; its OK button follows my_ad_link.
     */
    public void myPersonalAd(View view) {
        if (baseClass.isConnected()) {
            moreAppsDialog.show();
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Steps to the previous promotion, so from index 2 it shows 1. At index 0 it shows the start
     * toast and the index doesn't change.
     */
    public void myAdBack(View view) {
        if (baseClass.isConnected()) {
            if (my_ad_num != 0) {
                my_ad_num = my_ad_num - 1;
                loadMoreAd(my_ad_num);
            } else {
                baseClass.shortMessage(getString(R.string.my_ad_in_start));
            }
        } else {
            baseClass.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Steps to the next promotion, so with 3 promotions index 1 moves to 2. At index 2 it shows
     * the end toast instead.
     */
    public void myAdNext(View view) {
        if (baseClass.isConnected()) {
            if (my_ad_num != (my_ad_array_name.size() - 1)) {
                my_ad_num = my_ad_num + 1;
                loadMoreAd(my_ad_num);
            } else {
                baseClass.shortMessage(getString(R.string.my_ad_in_end));
            }
        } else {
            baseClass.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Reuses the back-button confirm dialog, so exiting needs the same confirmation.
     */
    public void mainExit(View view) {
        onBackPressed();
    }

    /**
     * Reads the My Banner node once into the four banner fields; all four children must exist or
     * requireNonNull throws. The image shows unless its link is a single space or State Banner is
     * "no".
     */
    private void loadMyBanner(){
        FirebaseDatabase.getInstance().getReference().child(FIRE_BASE).child("My Banner").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    my_banner_state = Objects.requireNonNull(snapshot.child("State Banner").getValue()).toString();
                    my_banner_link_img = Objects.requireNonNull(snapshot.child("Link Image").getValue()).toString();
                    my_banner_link_base = Objects.requireNonNull(snapshot.child("Link Base").getValue()).toString();
                    my_banner_link_state = Objects.requireNonNull(snapshot.child("State Link").getValue()).toString();


                    // For example, if State Banner is "no" the banner is hidden even when it has a
                    // valid image link.
                    if (my_banner_link_img != null && !my_banner_link_img.equals(" ") && !my_banner_state.equals("no")){
                        Uri my_banner_img_uri = Uri.parse(my_banner_link_img);
                        Picasso.with(BMainActivity.this).load(my_banner_img_uri).into(my_banner_img);
                        my_banner_img.setVisibility(View.VISIBLE);
                    }else{
                        my_banner_img.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MAIN_ACTIVITY_TAG,error.getMessage());
            }
        });
    }

    /**
     * Offers to open Link Base only when it has been loaded, isn't a single space and State Link
     * isn't "no". In every other case, including before the first banner read finishes, a short
     * toast shows instead.
     */
    public void myBannerClick(View view){
        if (my_banner_link_base != null && !my_banner_link_base.equals(" ") && !my_banner_link_state.equals("no")){

            Dialog my_banner_dialog = new Dialog(BMainActivity.this);
            my_banner_dialog.setContentView(R.layout.private_dialog_base);
            my_banner_dialog.setCanceledOnTouchOutside(false);

            my_banner_dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            my_banner_dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            TextView dialog_base_message = my_banner_dialog.findViewById(R.id.dialog_base_message);
            Button dialog_base_ok = my_banner_dialog.findViewById(R.id.dialog_base_ok);
            Button dialog_base_no = my_banner_dialog.findViewById(R.id.dialog_base_no);
            dialog_base_message.setText(getString(R.string.dialog_banner));
            my_banner_dialog.show();

            dialog_base_ok.setOnClickListener(view1 -> {
                if (my_banner_dialog.isShowing()){
                    my_banner_dialog.cancel();
                }
                Intent view_my_banner_link = new Intent(Intent.ACTION_VIEW);
                view_my_banner_link.setData(Uri.parse(my_banner_link_base));
                startActivity(view_my_banner_link);

            });

            dialog_base_no.setOnClickListener(view1 -> {
                if (my_banner_dialog.isShowing()){
                    my_banner_dialog.cancel();
                }
            });
        }else{
            Toast.makeText(BMainActivity.this,R.string.my_ad_no_link,Toast.LENGTH_SHORT).show();
        }
    }

}
