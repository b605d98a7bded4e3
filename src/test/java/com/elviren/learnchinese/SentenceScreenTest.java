/*
 * Robolectric tests for showing one Chinese sentence with its Arabic text: the sentence screen
 * OOpenActivity, the home screen widget with its configure screen and list service, and the
 * periodic notification. Expected sentences are read straight from the app's chinese_database.db,
 * so the asserts follow whatever rows the lesson tables hold. Most tests start BMainActivity
 * first; notificationBeforeTheLessonsAreCopiedPostsNothingAndSoundSettingAddsSound shows that
 * before this start no notification is posted. Each widget's table is kept in a separate
 * preferences file under the key WidgetTable_ plus the widget id.
 */
package com.elviren.learnchinese;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.robolectric.shadows.ShadowTextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SentenceScreenTest extends AppTest {
    /**
     * One sentence as shown by default (SM1), after switching to traditional characters (TR1), and
     * in Arabic (AR1); the tests below check that it is row 1 of table A2_A_07.
     */
    static final String SM1 = "我想买一张去北京的票。", TR1 = "我想買一張去北京的票。", AR1 = "أريد أن أشتري تذكرة إلى بكين.";

    private SharedPreferences widgetPrefs() {
        return app.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE);
    }

    /**
     * Opens the database read-only and returns one column of every row in cursor order; an unknown
     * table or column makes rawQuery throw.
     */
    private List<String> column(String table, String col) {
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("chinese_database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select " + col + " from " + table, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /**
     * Extras for opening a sentence the way a widget tap does: the table name and the zero-based
     * row index.
     */
    private static Intent widgetMode(String table, int num) {
        return new Intent().putExtra(OOpenActivity.SENTENCES_MODE, OOpenActivity.WIDGET_MODE)
                .putExtra(OOpenActivity.SENTENCES_TABLE, table).putExtra(OOpenActivity.SENTENCES_NUM, num);
    }

    private RemoteViewsService.RemoteViewsFactory widgetFactory(int id) {
        // The service is created with the widget id in its intent, and the same intent is passed
        // to onGetViewFactory so the factory sees which widget it serves.
        Intent intent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildService(WidgetService.class, intent).create().get().onGetViewFactory(intent);
    }

    private String item(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Inflates the RemoteViews for one position into a throwaway parent and reads its root,
        // which must be a TextView.
        return ((TextView) factory.getViewAt(position).apply(app, new FrameLayout(app))).getText().toString();
    }

    private Notification postedNotification() {
        // Sends the broadcast that the alarm targets straight to ReceiverNotification, so no alarm
        // has to fire; idle() lets it post, and the first posted notification or null is returned.
        app.sendBroadcast(new Intent(app, ReceiverNotification.class));
        idle();
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void sentenceScreenSpeaksCopiesSharesAndStopsOrOpensNotifications() {
        start(BMainActivity.class, new Intent());
        // Turning on hourly notifications schedules the alarm that the stop button below must
        // cancel.
        start(DNotificationSettingsActivity.class, new Intent()).notificationsOneHour(null);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        OOpenActivity open = start(OOpenActivity.class, new Intent().putExtra(OOpenActivity.SENTENCES_MODE, OOpenActivity.NOTIFICATIONS_MODE)
                .putExtra(OOpenActivity.CHINESE_SENTENCE, SM1).putExtra(OOpenActivity.ARAB_SENTENCE, AR1));
        assertEquals(SM1, text(open, R.id.open_chinese));
        assertEquals(AR1, text(open, R.id.open_arab));

        open.openSpeech(null);
        assertEquals(SM1, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        open.openCopy(null);
        String clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The clip starts with the Chinese line then the Arabic line, each ending in a line break;
        // anything after them is not checked.
        assertTrue(clip.startsWith(SM1 + "\n" + AR1 + "\n"));
        assertEquals(app.getString(R.string.base_copy_done), toast());
        open.openShare(null);
        // Sharing starts a chooser whose wrapped intent carries exactly the copied text.
        Intent share = next(open).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(clip, share.getStringExtra(Intent.EXTRA_TEXT));

        Button notifications = open.findViewById(R.id.open_notifications);
        assertEquals(View.VISIBLE, notifications.getVisibility());
        assertEquals(app.getString(R.string.open_stop_notifications), notifications.getText().toString());
        // In notification mode this button stops notifications: it cancels the alarm, clears both
        // preferences and relabels itself to open the settings screen.
        notifications.performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(prefs().getBoolean("Notifications_State", true));
        assertFalse(prefs().getBoolean("Notification_One_Hour", true));
        assertEquals(app.getString(R.string.notifications_stop_done), toast());
        assertEquals(app.getString(R.string.settings_notifications), notifications.getText().toString());

        // Pressed again with notifications off, it opens DNotificationSettingsActivity instead.
        notifications.performClick();
        assertEquals(DNotificationSettingsActivity.class.getName(), next(open).getComponent().getClassName());
        // A second screen built from the same intent is passed to speechIsShutDown with a pause
        // and resume as the action.
        ActivityController<OOpenActivity> again = Robolectric.buildActivity(OOpenActivity.class, open.getIntent()).setup();
        speechIsShutDown(again, () -> again.pause().resume());
    }

    @Test
    public void widgetIsConfiguredListsSentencesOpensOneAndForgetsItsTableWhenDeleted() {
        start(BMainActivity.class, new Intent());
        // Two widgets exist; the second already has a table stored before the first is configured.
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(WidgetSentence.class, R.layout.widget_design_sentence, 2);
        int id = ids[0];
        widgetPrefs().edit().putString("WidgetTable_" + ids[1], "A1_A_01").commit();

        WidgetSentenceConfigureActivity configure = start(WidgetSentenceConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        Spinner spinner = configure.findViewById(R.id.widget_spinner);
        // The spinner lists one entry per row of All_Tables; entry 3 shows the title given here
        // and is saved as section A2_A_07.
        assertEquals(column("All_Tables", "titles").size(), spinner.getAdapter().getCount());
        assertEquals("A2 - السفر", spinner.getAdapter().getItem(3));
        spinner.setSelection(3);
        configure.configureDone(null);
        assertEquals("A2_A_07", widgetPrefs().getString("WidgetTable_" + id, null));
        // Configuration must return RESULT_OK with the widget id, as the widget host expects.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        RemoteViewsService.RemoteViewsFactory factory = widgetFactory(id);
        // Table A2_A_07 has five rows, and each item is the Chinese line, the half divider string
        // and the Arabic line joined by line breaks.
        assertEquals(5, factory.getCount());
        assertEquals(SM1 + "\n" + app.getString(R.string.base_half_divider) + "\n" + AR1, item(factory, 1));

        // The tap on an item of the first widget: its click template filled in with the item's position
        Intent tap = shadowOf(PendingIntent.getBroadcast(app, id, new Intent(app, WidgetSentence.class)
                .setAction(WidgetSentence.WIDGET_STACK_ACTION), PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
        // The fill-in extra a list item would add is put by hand on a copy of the saved template
        // before it is broadcast to WidgetSentence.
        app.sendBroadcast(new Intent(tap).putExtra(WidgetSentence.EXTRA_ITEM_POSITION, 1));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The widget opens the sentence screen in widget mode with the configured table.
        assertEquals(OOpenActivity.WIDGET_MODE, opened.getStringExtra(OOpenActivity.SENTENCES_MODE));
        assertEquals("A2_A_07", opened.getStringExtra(OOpenActivity.SENTENCES_TABLE));
        OOpenActivity open = start(OOpenActivity.class, opened);
        assertEquals(SM1, text(open, R.id.open_chinese));
        assertEquals(AR1, text(open, R.id.open_arab));
        // The notifications button is hidden in widget mode.
        assertEquals(View.GONE, open.findViewById(R.id.open_notifications).getVisibility());

        // The delete broadcast carries the widget id and must remove that id's WidgetTable_ key.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetSentence.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertFalse(widgetPrefs().contains("WidgetTable_" + id));
    }

    @Test
    public void notificationShowsARandomSentenceAndOpensItsScreen() {
        start(BMainActivity.class, new Intent());
        Notification n = postedNotification();
        String chinese = n.extras.getString(Notification.EXTRA_TITLE), arab = n.extras.getString(Notification.EXTRA_TEXT);
        boolean found = false;
        // The sentence is chosen at random, so every table listed in All_Tables_Notifications is
        // searched for a row whose sm and ar match title and text; found stays true once any table
        // matches.
        for (String table : column("All_Tables_Notifications", "sections")) {
            int row = column(table, "sm").indexOf(chinese);
            found |= row >= 0 && column(table, "ar").get(row).equals(arab);
        }
        assertTrue(chinese + " / " + arab, found);

        // Tapping the notification opens the sentence screen with the same two texts.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OOpenActivity.class.getName(), tap.getComponent().getClassName());
        OOpenActivity open = start(OOpenActivity.class, tap);
        assertEquals(chinese, text(open, R.id.open_chinese));
        assertEquals(arab, text(open, R.id.open_arab));
    }

    @Test
    public void widgetWithoutKnownTableGetsOneFromAllTables() {
        start(BMainActivity.class, new Intent());
        // Widget 7 has no stored table yet still lists five rows.
        assertEquals(5, widgetFactory(7).getCount());
        // A table name that is not a section is replaced: the factory stores a section from
        // All_Tables under the same key, and that table's rows fill the list in order.
        widgetPrefs().edit().putString("WidgetTable_8", "Old_Table").commit();
        RemoteViewsService.RemoteViewsFactory factory = widgetFactory(8);
        String table = widgetPrefs().getString("WidgetTable_8", null);
        assertTrue(table, column("All_Tables", "sections").contains(table));
        assertEquals(column(table, "sm").size(), factory.getCount());
        assertEquals(column(table, "sm").get(0) + "\n" + app.getString(R.string.base_half_divider) + "\n" + column(table, "ar").get(0), item(factory, 0));
    }

    @Test
    public void widgetModePastTheEndShowsErrorAndFirstSentence() {
        start(BMainActivity.class, new Intent());
        // Index 5 is one past the last row of this five-row table, so the screen shows base_error
        // and falls back to row 0.
        OOpenActivity open = start(OOpenActivity.class, widgetMode("A2_A_07", 5));
        assertEquals(app.getString(R.string.base_error), toast());
        assertEquals("火车站在哪儿？", text(open, R.id.open_chinese));
        assertEquals("أين محطة القطار؟", text(open, R.id.open_arab));
    }

    @Test
    public void traditionalModeShowsTraditionalInWidgetScreenAndNotification() {
        start(BMainActivity.class, new Intent());
        // setUK switches to traditional characters; the sentence screen, the widget list and the
        // notification then all take the tr column.
        start(ESoundSettingsActivity.class, new Intent()).setUK(null);
        assertEquals(TR1, text(start(OOpenActivity.class, widgetMode("A2_A_07", 1)), R.id.open_chinese));
        widgetPrefs().edit().putString("WidgetTable_3", "A2_A_07").commit();
        assertEquals(TR1 + "\n" + app.getString(R.string.base_half_divider) + "\n" + AR1, item(widgetFactory(3), 1));
        String title = postedNotification().extras.getString(Notification.EXTRA_TITLE);
        boolean traditional = false;
        for (String table : column("All_Tables_Notifications", "sections")) traditional |= column(table, "tr").contains(title);
        assertTrue(title, traditional);
    }

    @Test
    public void notificationBeforeTheLessonsAreCopiedPostsNothingAndSoundSettingAddsSound() {
        // Before BMainActivity has run no notification is posted; afterwards, with
        // Notifications_Sound on, the notification uses default sound and vibration.
        assertNull(postedNotification());
        start(BMainActivity.class, new Intent());
        prefs().edit().putBoolean("Notifications_Sound", true).commit();
        Notification n = postedNotification();
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
    }

    @Test
    public void offlineCopyAndShareOnlyShowTheNetworkMessage() {
        start(BMainActivity.class, new Intent());
        // With the network off, copy only shows base_net and leaves the clipboard empty, and share
        // starts nothing.
        offline();
        OOpenActivity open = start(OOpenActivity.class, widgetMode("A2_A_07", 1));
        open.openCopy(null);
        assertEquals(app.getString(R.string.base_net), toast());
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        open.openShare(null);
        assertNull(next(open));
    }

    @Test
    public void configureWithoutWidgetIdOrBackIsCanceled() {
        start(BMainActivity.class, new Intent());
        // With no widget id the screen is already finishing right after create, and its result is
        // RESULT_CANCELED.
        WidgetSentenceConfigureActivity noId = Robolectric.buildActivity(WidgetSentenceConfigureActivity.class, new Intent()).create().get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
        WidgetSentenceConfigureActivity back = start(WidgetSentenceConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4));
        // Back on a screen with a valid id also cancels and stores no table for widget 4.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertFalse(widgetPrefs().contains("WidgetTable_4"));
    }
}
