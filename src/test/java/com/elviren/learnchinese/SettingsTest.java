/*
 * Robolectric tests for the settings screens: the CSettingsActivity hub, notification intervals in
 * DNotificationSettingsActivity, speech speed and locale in ESoundSettingsActivity, and
 * FSocialMediaActivity. links() writes links and the developer mail into the remote Applications
 * Links node before the screen that reads them is opened. Most outbound actions first show a
 * confirmation dialog; ok() presses it and idles so the remote read can answer, after which
 * viewed() or mail() check the started intent. Button highlighting is checked by the drawable a
 * background was created from: design_button_two for the chosen button, design_button_one for the
 * rest.
 */
package com.elviren.learnchinese;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Values the tests write into remote data and then expect back in the mail and view intents.
     */
    static final String MAIL = "dev@elviren.test";
    static final String PRIVACY = "https://elviren.test/privacy";

    /**
     * Reaches the hub the way a user does, through the main screen's settings button, and returns
     * the started hub activity.
     */
    private CSettingsActivity hub() {
        BMainActivity main = start(BMainActivity.class, new Intent());
        main.mainSettings(null);
        return follow(main, CSettingsActivity.class);
    }

    /**
     * Takes key, value pairs: entries 0 and 1 form the first pair, 2 and 3 the next; an odd count
     * throws when reading past the end.
     */
    private static void links(String... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) values.put(keyValues[i], keyValues[i + 1]);
        remote("Applications Links").updateChildren(values);
    }

    /** Presses "ok" in the dialog on top and lets the database answer. */
    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok).performClick();
        idle();
    }

    /**
     * Returns the URI of the next started activity, which must be a view intent; with no next
     * activity this throws.
     */
    private static String viewed(Activity activity) {
        Intent intent = next(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * The mail is wrapped in a chooser; the inner intent must be a SENDTO whose first recipient is
     * MAIL.
     */
    private static Intent mail(Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(MAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return mail;
    }

    /**
     * Resource id of the drawable the view's background was made from, used to tell the
     * highlighted button from the others.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static ShadowTextToSpeech speech() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void settingsHubOpensItsScreensTheStoreAndThePrivacyLink() {
        // Notifications, sound and social media open their screens at once; rate us, more apps and
        // privacy ask first.
        links("Developer Privacy", PRIVACY);
        CSettingsActivity hub = hub();
        hub.settingsNotifications(null);
        assertEquals(DNotificationSettingsActivity.class.getName(), next(hub).getComponent().getClassName());
        hub.settingsSound(null);
        assertEquals(ESoundSettingsActivity.class.getName(), next(hub).getComponent().getClassName());
        hub.settingsSocialMedia(null);
        assertEquals(FSocialMediaActivity.class.getName(), next(hub).getComponent().getClassName());
        hub.settingsRateUs(null);
        ok();
        // Rate us opens the store page for this app's package; more apps opens the app_more
        // string.
        assertEquals("https://play.google.com/store/apps/details?id=com.elviren.learnchinese", viewed(hub));
        hub.settingsMoreApps(null);
        ok();
        assertEquals(hub.getString(R.string.app_more), viewed(hub));
        hub.settingsPrivacy(null);
        // For privacy, ok is clicked without idling so the waiting dialog, which has no ok button,
        // can be seen before the remote answer; after idle it is closed and the privacy link
        // opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertNull(wait.findViewById(R.id.dialog_base_ok));
        idle();
        assertFalse(wait.isShowing());
        assertEquals(PRIVACY, viewed(hub));
    }

    @Test
    public void hubMailsGoToTheDeveloperWithTheirSubjectAndBody() {
        links("Developer Mail", MAIL);
        CSettingsActivity hub = hub();
        // The names are saved with a trailing colon, as registration stores them.
        prefs().edit().putString("Arab_Username", "علي:").putString("Chinese_Username", "Li:").apply();
        hub.settingsOrderApp(null);
        ok();
        Intent order = mail(hub);
        assertEquals(hub.getString(R.string.settings_want_app), order.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(order.getStringExtra(Intent.EXTRA_TEXT).startsWith(hub.getString(R.string.settings_order_app_0)));
        hub.settingsFeedback(null);
        ok();
        Intent feedback = mail(hub);
        assertEquals(hub.getString(R.string.settings_report_1) + hub.getString(R.string.app_name) + hub.getString(R.string.settings_report_2),
                feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).startsWith(hub.getString(R.string.settings_report_message_1)));
        hub.settingsMercy(null);
        ok();
        Intent mercy = mail(hub);
        assertEquals(hub.getString(R.string.settings_mercy_title) + hub.getString(R.string.app_name) + hub.getString(R.string.settings_report_2),
                mercy.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mercy.getStringExtra(Intent.EXTRA_TEXT);
        // The mercy body lists each name without its colon and followed by a space, one per line,
        // and the device id on its own line.
        assertTrue(body, body.contains("\nعلي \nLi \n") && body.contains("\n" + DEVICE_ID + "\n"));
    }

    @Test
    public void hubWithoutRemoteDataShowsTheNoDataMessage() {
        // With nothing written to Applications Links, the privacy and mercy actions end with
        // base_data, open nothing and close the waiting dialog.
        CSettingsActivity hub = hub();
        hub.settingsPrivacy(null);
        ok();
        hub.settingsMercy(null);
        ok();
        assertEquals(hub.getString(R.string.base_data), toast());
        assertNull(next(hub));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hubOfflineShowsTheNoNetworkMessageAndOpensNothing() {
        offline();
        CSettingsActivity hub = hub();
        // Seven buttons that need the network; toasts are reset before each press so each one must
        // show base_net itself, and none may create a dialog or start an activity.
        View.OnClickListener[] buttons = {hub::settingsSocialMedia, hub::settingsRateUs, hub::settingsMoreApps,
                hub::settingsPrivacy, hub::settingsOrderApp, hub::settingsFeedback, hub::settingsMercy};
        for (View.OnClickListener button : buttons) {
            ShadowToast.reset();
            button.onClick(null);
            assertEquals(hub.getString(R.string.base_net), toast());
        }
        assertNull(next(hub));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationsEveryHourThenStop() {
        CSettingsActivity hub = hub();
        hub.settingsNotifications(null);
        DNotificationSettingsActivity screen = follow(hub, DNotificationSettingsActivity.class);
        screen.findViewById(R.id.notifications_hour).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        // 3,600,000 ms is one hour; the alarm's operation must target ReceiverNotification.
        assertEquals(3_600_000, alarm.getIntervalMs());
        assertEquals(ReceiverNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs().getBoolean("Notifications_State", false) && prefs().getBoolean("Notification_One_Hour", false));
        assertEquals(R.drawable.design_button_two, background(screen, R.id.notifications_hour));
        // The description is the interval text and the sound text joined by a line break.
        assertEquals(screen.getString(R.string.notifications_one_hour_descriptions) + "\n"
                + screen.getString(R.string.notifications_without_sound_descriptions), text(screen, R.id.notifications_descriptions));
        screen.notificationsStop(null);
        assertTrue(alarms().isEmpty());
        // Each read uses default true, so every key must be present and false after stop.
        for (String key : new String[]{"Notifications_State", "Notification_One_Hour", "Notification_Per_Day", "Notifications_Sound"})
            assertFalse(key, prefs().getBoolean(key, true));
        assertEquals(R.drawable.design_button_two, background(screen, R.id.notifications_stop));
        assertEquals(screen.getString(R.string.notifications_stop_descriptions), text(screen, R.id.notifications_descriptions));
    }

    @Test
    public void eachIntervalReplacesTheAlarmAndIsTheOnlyOneOn() {
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class, new Intent());
        int[] buttons = {R.id.notifications_six_hour, R.id.notifications_twelve_hour, R.id.notifications_day};
        String[] keys = {"Notification_Six_Hour", "Notification_Twelve_Hour", "Notification_Per_Day"};
        int[] texts = {R.string.notifications_six_hours_descriptions, R.string.notifications_twelve_hours_descriptions,
                R.string.notifications_day_descriptions};
        // Six hours is 21,600,000 ms and twelve hours 43,200,000 ms; each press must leave exactly
        // one alarm, so the earlier one is replaced.
        long[] intervals = {21_600_000, 43_200_000, AlarmManager.INTERVAL_DAY};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(1, alarms().size());
            assertEquals(intervals[i], alarms().get(0).getIntervalMs());
            for (int j = 0; j < 3; j++) {
                // Only the pressed interval's key is true and only its button is highlighted.
                assertEquals(keys[j], i == j, prefs().getBoolean(keys[j], false));
                assertEquals(i == j ? R.drawable.design_button_two : R.drawable.design_button_one, background(screen, buttons[j]));
            }
            assertTrue(text(screen, R.id.notifications_descriptions).startsWith(screen.getString(texts[i]) + "\n"));
        }
        // The last alarm, the daily one, first fires at 20:00 local time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().get(0).getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
    }

    @Test
    public void stopWhileOffTurnsTheDailyAlarmOn() {
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class, new Intent());
        // Stop acts as a toggle: pressed while notifications are off, it turns on the daily alarm
        // and highlights the day button.
        screen.notificationsStop(null);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());
        assertTrue(prefs().getBoolean("Notifications_State", false) && prefs().getBoolean("Notification_Per_Day", false));
        assertEquals(R.drawable.design_button_two, background(screen, R.id.notifications_day));
    }

    @Test
    public void soundToggleWorksOnlyWhileNotificationsAreOn() {
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class, new Intent());
        // Sound can only change while an interval is on; otherwise notifications_turn_on_first is
        // shown and the key stays false.
        screen.notificationsSound(null);
        assertEquals(screen.getString(R.string.notifications_turn_on_first), toast());
        assertFalse(prefs().getBoolean("Notifications_Sound", false));
        screen.notificationsTwelveHour(null);
        screen.notificationsSound(null);
        assertTrue(prefs().getBoolean("Notifications_Sound", false));
        assertEquals(screen.getString(R.string.notifications_with_sound), text(screen, R.id.notifications_sound));
        assertTrue(text(screen, R.id.notifications_descriptions).endsWith(screen.getString(R.string.notifications_with_sound_descriptions)));
        // Picking another interval keeps sound on; a second sound press turns it off.
        screen.notificationsOneHour(null);
        assertTrue("an interval keeps the sound", prefs().getBoolean("Notifications_Sound", false));
        screen.notificationsSound(null);
        assertFalse(prefs().getBoolean("Notifications_Sound", true));
    }

    @Test
    public void soundSettingsSaveASpeedSpeakTheTestAndOpenTtsSettings() {
        CSettingsActivity hub = hub();
        hub.settingsSound(null);
        ESoundSettingsActivity screen = follow(hub, ESoundSettingsActivity.class);
        screen.findViewById(R.id.sound_slow).performClick();
        assertEquals(0.4F, prefs().getFloat("Speech_Speed", 0), 0);
        assertEquals(R.drawable.design_button_two, background(screen, R.id.sound_slow));
        screen.soundSpeech(null);
        // Without a locale change the spoken test phrase is change_sound_test_sm.
        assertEquals(screen.getString(R.string.change_sound_test_sm), speech().getLastSpokenText());
        screen.soundAdvancedSettings(null);
        // The advanced button and the settings menu item both open the system text to speech
        // settings.
        assertEquals("com.android.settings.TTS_SETTINGS", next(screen).getAction());
        shadowOf(screen).clickMenuItem(R.id.menu_main_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", next(screen).getAction());
    }

    @Test
    public void eachSpeedIsSavedAndOnlyItsButtonHighlighted() {
        ActivityController<ESoundSettingsActivity> controller = Robolectric.buildActivity(ESoundSettingsActivity.class, new Intent()).setup();
        ESoundSettingsActivity screen = controller.get();
        int[] buttons = {R.id.sound_very_speed, R.id.sound_speed, R.id.sound_normal, R.id.sound_slow, R.id.sound_very_slow};
        // Speeds go down from 1.0 in steps of 0.2, one per button in the order of the buttons
        // array.
        float[] speeds = {1.0F, 0.8F, 0.6F, 0.4F, 0.2F};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(speeds[i], prefs().getFloat("Speech_Speed", 0), 0);
            for (int j = 0; j < buttons.length; j++)
                assertEquals(i == j ? R.drawable.design_button_two : R.drawable.design_button_one, background(screen, buttons[j]));
        }
        // The controller is reused for speechIsShutDown with a click on slow as the action.
        speechIsShutDown(controller, () -> screen.findViewById(R.id.sound_slow).performClick());
    }

    @Test
    public void localeButtonsSwitchModeAndTestText() {
        ESoundSettingsActivity screen = start(ESoundSettingsActivity.class, new Intent());
        // Locale_Mode is 1 after setUS and 2 after setUK; pressing setUS again while it is on goes
        // back to 0 with the sound_default toast.
        screen.setUS(null);
        assertEquals(1, prefs().getInt("Locale_Mode", 0));
        assertEquals(R.drawable.design_button_two, background(screen, R.id.sound_us_btn));
        screen.setUS(null);
        assertEquals(0, prefs().getInt("Locale_Mode", -1));
        assertEquals(screen.getString(R.string.sound_default), toast());
        screen.setUK(null);
        assertEquals(2, prefs().getInt("Locale_Mode", 0));
        // Mode 2 swaps both the shown and the spoken test text to change_sound_test_tr.
        assertEquals(screen.getString(R.string.change_sound_test_tr), text(screen, R.id.sound_test));
        screen.soundSpeech(null);
        assertEquals(screen.getString(R.string.change_sound_test_tr), speech().getLastSpokenText());
    }

    @Test
    public void socialButtonsOpenTheirLinksAfterConfirming() {
        String[] names = {"Facebook", "Twitter", "Instagram", "Youtube"};
        // Each network gets its own link under the key Social plus its name.
        for (String name : names) links("Social " + name, "https://" + name + ".test/elviren");
        CSettingsActivity hub = hub();
        hub.settingsSocialMedia(null);
        FSocialMediaActivity social = follow(hub, FSocialMediaActivity.class);
        View.OnClickListener[] buttons = {social::socialFacebook, social::socialTwitter, social::socialInstagram, social::socialYoutube};
        for (int i = 0; i < 4; i++) {
            buttons[i].onClick(null);
            // Every social button shows the same dialog_social confirmation, and only ok opens
            // that network's link.
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_message);
            assertEquals(social.getString(R.string.dialog_social), message.getText().toString());
            ok();
            assertEquals("https://" + names[i] + ".test/elviren", viewed(social));
        }
    }

    @Test
    public void socialScreenWithoutDataOrNetworkSaysSo() {
        // The social screen checks at start: with network but no links it shows base_data, offline
        // it shows base_net, and a button then opens nothing.
        start(FSocialMediaActivity.class, new Intent());
        assertEquals(app.getString(R.string.base_data), toast());
        offline();
        FSocialMediaActivity social = start(FSocialMediaActivity.class, new Intent());
        assertEquals(app.getString(R.string.base_net), toast());
        social.socialFacebook(null);
        assertNull(next(social));
    }
}
