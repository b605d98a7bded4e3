/*
 * Lets the user choose how often reminder broadcasts to ReceiverNotification are scheduled through
 * AlarmManager, whether they use sound, or whether they are stopped, and shows the current choice
 * on screen. Each handler writes flags into the "LearnChineseDatabase" SharedPreferences and then
 * calls loadNotificationsSettings, which rebuilds the button highlights and the description text
 * from those stored flags alone. All alarms share one broadcast PendingIntent with request code 0,
 * so scheduling or cancelling one replaces whatever was set before. Separately, an interstitial ad
 * is loaded once MobileAds initializes, with a personalized or non-personalized request chosen
 * from a stored consent value, and it is shown when the user leaves the screen.
 */
package com.elviren.learnchinese;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;
import java.util.Objects;

public class DNotificationSettingsActivity extends AppCompatActivity {


    /**
     * Holds the loaded interstitial. It stays null until a load succeeds, and is set back to null
     * after a failed load or once the ad has been shown; showInterstitialAd checks it.
     */
    private InterstitialAd MyInterstitialAd;

    private static final String NOTIFICATION_ACTIVITY_TAG = "NOTIFICATION_TAG";

    private TextView description;
    private Button button_oneHour, button_sixHours, button_twelveHours, button_day, button_stop, button_sound;
    /**
     * Built from the application context. In this class it is only used to pass a message to
     * longMessage when sound is toggled while notifications are off.
     */
    private ZipBaseClass base;

    /**
     * Boolean keys in the "LearnChineseDatabase" preferences. The state flag records whether an
     * alarm is scheduled, the four interval flags record which schedule is active, and the sound
     * flag is kept separately. All of them read as false when absent.
     */
    public static final String DATABASE_NOTIFICATIONS_STATE = "Notifications_State";
    public static final String DATABASE_NOTIFICATIONS_ONE = "Notification_One_Hour";
    public static final String DATABASE_NOTIFICATIONS_SIX = "Notification_Six_Hour";
    public static final String DATABASE_NOTIFICATIONS_TWELVE = "Notification_Twelve_Hour";
    public static final String DATABASE_NOTIFICATIONS_DAY = "Notification_Per_Day";
    public static final String DATABASE_NOTIFICATIONS_SOUND = "Notifications_Sound";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Hides the navigation bar in sticky immersive mode; onResume applies the same flags again
        // each time the screen returns to the foreground.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);




        setContentView(R.layout.d_notification_settings_activity);
        Toolbar myToolbar = findViewById(R.id.notifications_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Fails fast with a NullPointerException if the theme provides no action bar, rather than
        // failing later at setTitle.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(getString(R.string.settings_notifications));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        description = findViewById(R.id.notifications_descriptions);
        button_oneHour = findViewById(R.id.notifications_hour);
        button_sixHours = findViewById(R.id.notifications_six_hour);
        button_twelveHours = findViewById(R.id.notifications_twelve_hour);
        button_day = findViewById(R.id.notifications_day);
        button_stop =  findViewById(R.id.notifications_stop);
        button_sound = findViewById(R.id.notifications_sound);
        // Every view field above must be assigned before loadNotificationsSettings runs, because
        // that method writes to all of them, so these lookups have to stay ahead of it.
        base = new ZipBaseClass(getApplicationContext());






        //Загрузка всех настрое при старте активити
        loadNotificationsSettings();






        // The ad is requested only after the SDK reports initialization. A stored consent of 0 or
        // 1 leads to a personalized request, and 2 or 3 leads to a non-personalized one. Any other
        // value matches no case, so no ad is loaded and showInterstitialAd later just logs that it
        // is not ready.
        MobileAds.initialize(this, initializationStatus -> {
            switch (getAdMobEUConsentState()) {
                case 0:
                case 1:
                    createPersonalizedInterstitialAd();
                    break;
                case 2:
                case 3:
                    createNonPersonalizedInterstitialAd();
                    break;
            }
        });




    }



    //**************************************************************************************************


    //Показ межстраничной рекламы при выходе
    @Override
    public void onBackPressed() {
        // The ad is shown after the default back handling, passing this activity to show; if no ad
        // has loaded yet, nothing is shown.
        super.onBackPressed();

        showInterstitialAd();

    }

    //**************************************************************************************************


    //убираются нижние кнопки
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }




    //************************************************************************************************
    private void loadNotificationsSettings(){

        //Переменные настроек уведомлений
        boolean notificationsState = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        // Every flag defaults to false, so before anything is saved the screen shows the stopped
        // state with sound off.
        boolean notificationsSound = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
        boolean notificationHour = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        boolean notificationSixHour = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        boolean notificationTwelveHour = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        boolean notificationPerDay = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_DAY, false);


        //Если уведомления включены
        if (notificationsState){
            // With notifications on, the stop button gets the unselected look. Throughout this
            // method, design_button_two marks the selected option and design_button_one the
            // unselected ones.
            button_stop.setBackgroundResource(R.drawable.design_button_one);


            // По интервалу
            if (notificationHour){
                // The interval flags are tested in this order: one hour, six, twelve, then daily.
                // The first one that is set decides which button is highlighted and the first line
                // of the description.
                description.setText(getString(R.string.notifications_one_hour_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_two);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);
            }

            else if (notificationSixHour){
                description.setText(getString(R.string.notifications_six_hours_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_two);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);
            }

            else if (notificationTwelveHour){
                description.setText(getString(R.string.notifications_twelve_hours_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_two);
                button_day.setBackgroundResource(R.drawable.design_button_one);
            }

            else if (notificationPerDay){
                description.setText(getString(R.string.notifications_day_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_two);
            }



            // Проверка со звуком или без
            if (notificationsSound){
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setText(getString(R.string.notifications_with_sound));

                // The sound line is appended to the text set just above, so it must come after the
                // interval branch. For example, with six hours and sound on, the description reads
                // the six-hour text, a newline, then the with-sound text.
                description.setText(description.getText() + "\n" + getString(R.string.notifications_with_sound_descriptions));
            }

            else {
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setText(getString(R.string.notifications_without_sound));

                description.setText(description.getText() + "\n" + getString(R.string.notifications_without_sound_descriptions));
            }
        }

        //Если уведомления выключены
        else {
            // When notifications are off, every interval button is unselected and the stop button
            // is highlighted. The sound button still reflects the stored sound flag, but no sound
            // line is added to the description.
            button_oneHour.setBackgroundResource(R.drawable.design_button_one);
            button_sixHours.setBackgroundResource(R.drawable.design_button_one);
            button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
            button_day.setBackgroundResource(R.drawable.design_button_one);
            button_stop.setBackgroundResource(R.drawable.design_button_two);
            description.setText(getString(R.string.notifications_stop_descriptions));

            // Проверка со звуком или без
            if (notificationsSound){
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setText(getString(R.string.notifications_with_sound));
            }

            else {
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setText(getString(R.string.notifications_without_sound));
            }
        }
    }




    //Временные запросы для возможности настройки уведомлений
    private void setNotifications(long interval, boolean one, boolean six, boolean twelve, boolean sound){

        // Cancels and then re-registers with an identical intent and request code 0, so the new
        // repeating alarm replaces the earlier one, whether that was an interval alarm or the
        // daily one.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // ELAPSED_REALTIME_WAKEUP with a start of now makes the first broadcast due immediately;
        // it then repeats every interval milliseconds. Time is counted since boot, so wall-clock
        // changes do not shift it.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));


        // Records the active schedule. State is forced on and the daily flag off, so for each
        // caller in this class exactly one of the four schedule flags ends up true; the sound flag
        // is written back as given.
        SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
        editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
        editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, one);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, six);
        editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, twelve);
        editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, sound);
        editor.apply();



        //Вызов метода загрузки текущих настроек уведомлений
        loadNotificationsSettings();
    }






    //===============================================INTERSTITIAL ADS===================================================
    private int getAdMobEUConsentState() {
        // Reads the stored consent value used by the switch in onCreate. It defaults to 0 when
        // never saved, which selects personalized ads.
        return getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("EU Consent", 0);
    }



    /**
     * Builds the AdMob extras bundle with "npa" set to "1", the AdMob network extra that requests
     * non-personalized ads.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }



    //Создание реклама для пользователей, которые дали согласия на персонализацию объявлений
    private void createPersonalizedInterstitialAd() {
        // A plain request with no extras bundle, so the npa flag is not sent.
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }





    //Создания рекламы для пользователей, которые не дали согласия на персонализацию объявлений
    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequest);
    }



    private void loadInterstitialAd(AdRequest adRequest) {


        // Loading is asynchronous: only after the callback stores the ad in MyInterstitialAd can
        // showInterstitialAd display it. The ad unit id comes from the admob_interstitial string
        // resource.
        InterstitialAd.load(this, getString(R.string.admob_interstitial),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad is loaded");


                        // These full-screen callbacks only log, except that showing the ad clears
                        // the reference so the same ad cannot be shown a second time.
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @SuppressLint("SyntheticAccessor")
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                            }

                            // Called when ad fails to show.
                            @SuppressLint("SyntheticAccessor")
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            // Called when ad is shown.
                            @SuppressLint("SyntheticAccessor")
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Set the ad reference to null so you don't show the ad a second time.
                                MyInterstitialAd = null;
                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(NOTIFICATION_ACTIVITY_TAG, loadAdError.getMessage());

                        // Clearing the field on failure leaves showInterstitialAd with nothing to
                        // show, so it logs instead.
                        MyInterstitialAd = null;
                    }
                });

    }





    public void showInterstitialAd() {


        // Shows only an ad that has finished loading and has not yet been shown; otherwise it logs
        // and returns, so leaving the screen never waits for an ad to load.
        if (MyInterstitialAd != null) {



            MyInterstitialAd.show(this);
        } else {


            Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }





    //============================================================================================================== =========
    //**************************************************************************************************
    //==================================================ЗАПРОСЫ НА УВЕДОМЛЕНИЯ====================================
    //**************************************************************************************************

    public void notificationsOneHour(View v){

        //Переменные настроек уведомлений
        boolean notificationsSound = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);


        // 3_600_000 ms is one hour (60 × 60 × 1000). The current sound flag is read and passed
        // through, so changing the interval keeps the user's sound choice.
        setNotifications(3_600_000, true, false, false, notificationsSound);

    }




    /**
     * Takes a View so it can serve as a click handler; the view itself is not used.
     */
    public void notificationsSixHour(View v){

        //Переменные настроек уведомлений
        boolean notificationsSound = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);


        // Same path as notificationsOneHour with a six-hour period: 21_600_000 ms = 6 × 3_600_000.
        setNotifications(21_600_000, false, true, false, notificationsSound);

    }






    public void notificationsTwelveHour(View v){

        //Переменные настроек уведомлений
        boolean notificationsSound = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);


        // 43_200_000 ms = 12 × 3_600_000, a twelve-hour period; only the twelve-hour flag is
        // passed as true.
        setNotifications(43_200_000, false, false, true, notificationsSound);

    }






    /**
     * Schedules one wall-clock alarm a day at 20:00 local time instead of going through
     * setNotifications. Here the period is fixed at AlarmManager.INTERVAL_DAY and the start is a
     * clock time rather than now.
     */
    public void notificationsDay(View v){


        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);


        // Any earlier alarm with the same intent and request code 0 is cancelled first, so only
        // the daily alarm remains.
        if (alarmManager != null) {
            alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }



        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // If 20:00 today has already passed, the first trigger moves to tomorrow. For example, at
        // 21:30 the start becomes 20:00 the next day, while at 09:00 it stays 20:00 today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);



        // RTC_WAKEUP uses the wall clock, so the alarm stays tied to 20:00 local time and wakes
        // the device to deliver the broadcast.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));


        // Only the state and schedule flags are written here. The sound flag is not touched, so it
        // keeps its stored value.
        SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
        editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
        editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
        editor.apply();

        //Вызов метода загрузки текущих настроек уведомлений
        loadNotificationsSettings();



    }





    /**
     * Acts as a toggle on the stored state flag. When notifications are on, it cancels the alarm
     * and clears every flag, sound included. When they are off, it turns on the daily 20:00
     * schedule with sound off.
     */
    public void notificationsStop(View v){



        //Переменные настроек уведомлений
        boolean notificationsState = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        if (notificationsState){
            alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            //Сохранения результатов в файл настроек

            SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
            editor.apply();
        }


        else {
            if (alarmManager != null) {
                alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }


            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Same start-time rule as notificationsDay: 20:00 today, or tomorrow if that time has
            // already passed.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));



            // Records the daily schedule as active and resets sound to off, and
            // loadNotificationsSettings then shows that state.
            SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
            editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
            editor.apply();
        }



        //Вызов метода загрузки текущих настроек уведомлений
        loadNotificationsSettings();




    }






    /**
     * Changes only the stored sound flag and the screen; the scheduled alarm is left as it is.
     * With notifications off, the flag is not changed and the notifications_turn_on_first text is
     * passed to base.longMessage instead.
     */
    public void notificationsSound(View v){


        //Переменные настроек уведомлений
        boolean notificationsState = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        boolean notificationsSound = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);


        if (notificationsState){
            //Сохранения результатов в файл настроек
            SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
            // Writing the negation toggles the flag: stored true becomes false, and false becomes
            // true.
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, !notificationsSound);
            editor.apply();

            //Вызов метода загрузки текущих настроек уведомлений
            loadNotificationsSettings();

        }

        else base.longMessage(getString(R.string.notifications_turn_on_first));



    }




    /**
     * Routes through onBackPressed, so the on-screen back button shows the interstitial ad the
     * same way the system back key does.
     */
    public void notificationsBack(View v){





        onBackPressed();
    }
}
