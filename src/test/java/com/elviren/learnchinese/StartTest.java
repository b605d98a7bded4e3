/*
 * Robolectric tests of the main screen's start-up. The first test launches once and checks the
 * default settings, the copied lessons database, the stored consent values, the banner, and that
 * answering no in the exit dialog leaves the activity running. The second test relaunches after
 * changing settings and the lessons version stored in App_Information, to see what a later start
 * keeps and what it replaces.
 */
package com.elviren.learnchinese;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstStartStoresDefaultsCopiesLessonsRunsConsentAndBackNoStays() {
        ActivityController<BMainActivity> screen = Robolectric.buildActivity(BMainActivity.class, new Intent()).setup();
        idle();
        BMainActivity main = screen.get();
        // Fresh-start defaults are an allowance of 50 messages and speech speed 0.8; the 0
        // fallbacks make a missing key fail the test.
        assertEquals(50, prefs().getInt("MessagesCount", 0));
        assertEquals(0.8F, prefs().getFloat("Speech_Speed", 0), 0);
        assertTrue(new File(app.getApplicationInfo().dataDir + "/databases/chinese_database.db").exists());
        assertTrue(prefs().getBoolean("Admob_Consent", false));
        assertEquals(2, prefs().getInt("EU Consent", 0));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.main_banner).getVisibility());
        // Clears earlier dialogs so that getLatestDialog returns the exit dialog opened by
        // onBackPressed.
        ShadowDialog.reset();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(app.getString(R.string.dialog_exit), ((TextView) exit.findViewById(R.id.dialog_base_message)).getText().toString());
        exit.findViewById(R.id.dialog_base_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        speechIsShutDown(screen, () -> screen.pause().resume());
    }

    /**
     * Opens the copied lessons database read-write (flag 0), optionally overwrites version_number,
     * then reads it back; passing null only reads. lessonsVersion(3) therefore returns 3.
     */
    private int lessonsVersion(Integer set) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("chinese_database.db").getPath(), null, 0);
        if (set != null) db.execSQL("update App_Information set version_number = " + set);
        Cursor c = db.rawQuery("select version_number from App_Information", null);
        // Reads the first row only and expects App_Information to have at least one.
        c.moveToFirst();
        int version = c.getInt(0);
        c.close();
        db.close();
        return version;
    }

    @Test
    public void secondStartKeepsSettingsAndCurrentLessonsButReplacesOlderLessons() {
        start(BMainActivity.class, new Intent());
        prefs().edit().putInt("MessagesCount", 7).putInt("Locale_Mode", 2).commit();
        // Stamps the stored lessons as version 3 before the second start.
        lessonsVersion(3);
        start(BMainActivity.class, new Intent());
        assertEquals(7, prefs().getInt("MessagesCount", 0));
        assertEquals(2, prefs().getInt("Locale_Mode", 0));
        // Version 3 survives a restart, so those lessons are not copied again.
        assertEquals(3, lessonsVersion(null));
        lessonsVersion(1);
        start(BMainActivity.class, new Intent());
        // Version 1 is replaced on start by a copy that reports version 2.
        assertEquals(2, lessonsVersion(null));
    }
}
