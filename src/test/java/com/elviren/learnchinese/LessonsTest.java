/*
 * Checks the lesson screens reached from the main menu. Section lists are KSectionsActivity or
 * MSectionsDoubleActivity, and opening a row leads to LSentencesActivity for sentence tables or
 * NReedActivity for single texts. follow() takes the intent each screen started and starts the
 * next screen from it, so tests walk the same path as a user. Content is compared with the bundled
 * database and assets, and speech, clipboard, share intents and toasts are read through
 * Robolectric shadows.
 */
package com.elviren.learnchinese;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonsTest extends AppTest {
    private static View row(Activity a, int list, int position) {
        ListView l = a.findViewById(list);
        // Builds a new row view from the adapter, so rows are checked without the list being laid
        // out.
        return l.getAdapter().getView(position, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static ShadowTextToSpeech tts() {
        // Uses the most recently created speech engine, which after a renewal is the current one.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private String clip() {
        ClipboardManager c = app.getSystemService(ClipboardManager.class);
        // Returns null when nothing was ever copied, which lets tests assert that a copy did not
        // happen.
        return c.hasPrimaryClip() ? c.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idles so that work posted by the click, such as a copy toast, has run before the caller
        // checks it.
        idle();
    }

    private LSentencesActivity a1Sentences(BMainActivity main) {
        main.mainA1(null);
        KSectionsActivity sections = follow(main, KSectionsActivity.class);
        // Opens the first A1 section, whose sentences come from table A1_A_01.
        row(sections, R.id.sections_list, 0).findViewById(R.id.design_section_button).performClick();
        return follow(sections, LSentencesActivity.class);
    }

    private NReedActivity firstOf(BMainActivity main, Consumer<BMainActivity> press) {
        press.accept(main);
        MSectionsDoubleActivity list = follow(main, MSectionsDoubleActivity.class);
        // Presses the first row of the two-line list, the first story or the first grammar lesson.
        row(list, R.id.sections_double_list, 0).findViewById(R.id.design_section_double_button).performClick();
        return follow(list, NReedActivity.class);
    }

    @Test
    public void lessonListsTitlesAndOpensSentences() {
        BMainActivity main = start(BMainActivity.class, new Intent());
        main.mainA1(null);
        KSectionsActivity sections = follow(main, KSectionsActivity.class);
        // The A1 part lists two sections, and the second title is checked as it appears on the
        // button.
        assertEquals(2, ((ListView) sections.findViewById(R.id.sections_list)).getCount());
        assertEquals("الأرقام", text(row(sections, R.id.sections_list, 1), R.id.design_section_button));
        row(sections, R.id.sections_list, 0).findViewById(R.id.design_section_button).performClick();
        Intent open = next(sections);
        assertEquals("A1_A_01", open.getStringExtra("TABLE_NAME"));
        LSentencesActivity sentences = start(LSentencesActivity.class, open);
        // The table holds six sentences. Row 2 shows the Chinese sentence with its Arabic
        // translation.
        assertEquals(6, ((ListView) sentences.findViewById(R.id.sentences_list)).getCount());
        View r = row(sentences, R.id.sentences_list, 2);
        assertEquals("你叫什么名字？", text(r, R.id.design_sentences_chinese));
        assertEquals("ما اسمك؟", text(r, R.id.design_sentences_arab));
    }

    @Test
    public void eachLessonButtonOpensItsPartAndBookHasQuranBackground() {
        BMainActivity main = start(BMainActivity.class, new Intent());
        List<Consumer<BMainActivity>> buttons = Arrays.asList(m -> m.mainA1(null), m -> m.mainA2(null),
                m -> m.mainB1(null), m -> m.mainB2(null), m -> m.mainC1(null), m -> m.mainC2(null),
                m -> m.mainMex(null), m -> m.mainCharacters(null), m -> m.mainBook(null), m -> m.mainConversations(null));
        // Table prefixes in the same order as the buttons above, so index i pairs a button with
        // its part.
        String[] parts = {"A1_A", "A2_A", "B1_A", "B2_A", "C1_A", "C2_A", "G_A", "L_A", "Q", "S_C"};
        KSectionsActivity book = null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("chinese_database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (int i = 0; i < parts.length; i++) {
            buttons.get(i).accept(main);
            KSectionsActivity sections = follow(main, KSectionsActivity.class);
            // Each part's titles come from its "_Archive" table, and the first stored title must
            // be the first row's text. The part name is the failure message.
            Cursor c = db.rawQuery("select titles from " + parts[i] + "_Archive", null);
            c.moveToFirst();
            assertEquals(parts[i], c.getString(0), text(row(sections, R.id.sections_list, 0), R.id.design_section_button));
            c.close();
            Drawable bg = sections.findViewById(R.id.sections_background).getBackground();
            // Only part Q gets the Quran background. A missing background counts as not having it.
            assertEquals(parts[i].equals("Q"), bg != null && shadowOf(bg).getCreatedFromResId() == R.drawable.application_background_quran);
            if (parts[i].equals("Q")) book = sections;
        }
        db.close();
        // Sentences opened from the book's first section keep the Quran background.
        row(book, R.id.sections_list, 0).findViewById(R.id.design_section_button).performClick();
        assertEquals(R.drawable.application_background_quran, shadowOf(follow(book, LSentencesActivity.class)
                .findViewById(R.id.sentences_background).getBackground()).getCreatedFromResId());
    }

    @Test
    public void sentenceRowsSpeakShareAndCopy() {
        LSentencesActivity sentences = a1Sentences(start(BMainActivity.class, new Intent()));
        View r = row(sentences, R.id.sentences_list, 2);
        r.findViewById(R.id.design_sentences_speech).performClick();
        // A row's speech button speaks only that row's Chinese sentence.
        assertEquals("你叫什么名字？", tts().getLastSpokenText());
        sentences.sentencesSpeech(null);
        // The screen-wide speech button speaks all six Chinese sentences joined by newlines,
        // without the Arabic.
        assertEquals("你好！\n早上好。\n你叫什么名字？\n我叫李明。\n谢谢！不客气。\n再见！", tts().getLastSpokenText());
        r.findViewById(R.id.design_sentences_share).performClick();
        Intent chooser = next(sentences);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text starts with the Chinese sentence, a newline, then the Arabic, and is
        // sent through a chooser.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("你叫什么名字？\nما اسمك؟"));
        r.findViewById(R.id.design_sentences_copy).performClick();
        idle();
        assertTrue(clip().startsWith("你叫什么名字？\nما اسمك؟"));
        assertEquals(app.getString(R.string.base_copy_done), toast());
    }

    @Test
    public void localeModeTwoShowsTraditionalAlsoAfterComingBack() {
        BMainActivity main = start(BMainActivity.class, new Intent());
        ActivityController<LSentencesActivity> sentences = Robolectric.buildActivity(LSentencesActivity.class,
                new Intent().putExtra("TABLE_NAME", "A1_A_01")).setup();
        // The mode is changed after the screen was built, so the restart below must re-read it.
        prefs().edit().putInt("Locale_Mode", 2).commit();
        sentences.pause().stop().restart().start().resume();
        // Mode 2 shows the traditional form of the same sentence.
        assertEquals("你叫什麼名字？", text(row(sentences.get(), R.id.sentences_list, 2), R.id.design_sentences_chinese));
        // Pausing and resuming makes a new speech engine and shuts the old one down. Closing the
        // screen shuts the last one down.
        speechIsShutDown(sentences, () -> sentences.pause().resume());
        // Newly opened sentence screens, the story list and the story screen all use the
        // traditional form as well.
        assertEquals("你叫什麼名字？", text(row(a1Sentences(main), R.id.sentences_list, 2), R.id.design_sentences_chinese));
        main.mainStories(null);
        MSectionsDoubleActivity stories = follow(main, MSectionsDoubleActivity.class);
        assertEquals("烏鴉喝水\nالغراب العطشان", text(row(stories, R.id.sections_double_list, 0), R.id.design_section_double_button));
        NReedActivity story = firstOf(main, m -> m.mainStories(null));
        assertEquals("烏鴉喝水\nالغراب العطشان", text(story.getWindow().getDecorView(), R.id.reed_title));
        assertTrue(text(story.getWindow().getDecorView(), R.id.reed_description).startsWith("一隻烏鴉口渴了"));
    }

    @Test
    public void storyListOpensTextThatSpeaksAndCopies() {
        BMainActivity main = start(BMainActivity.class, new Intent());
        main.mainStories(null);
        MSectionsDoubleActivity stories = follow(main, MSectionsDoubleActivity.class);
        // Each story row shows the Chinese title and the Arabic title on two lines.
        assertEquals("守株待兔\nالفلاح والأرنب", text(row(stories, R.id.sections_double_list, 1), R.id.design_section_double_button));
        NReedActivity story = firstOf(main, m -> m.mainStories(null));
        View screen = story.getWindow().getDecorView();
        assertEquals("乌鸦喝水\nالغراب العطشان", text(screen, R.id.reed_title));
        String description = text(screen, R.id.reed_description);
        // The description is the Chinese text followed by the Arabic text, with a newline between
        // them.
        assertTrue(description.startsWith("一只乌鸦口渴了") && description.contains("到了水。\nعطش غراب"));
        story.reedSpeech(null);
        // Speech reads the whole description, Arabic part included.
        assertEquals(description, tts().getLastSpokenText());
        story.reedCopy(null);
        idle();
        // The copy holds the title, a newline and then the description.
        assertTrue(clip().startsWith("乌鸦喝水\nالغراب العطشان\n" + description));
        assertEquals(app.getString(R.string.base_copy_done), toast());
        // A fresh story screen built from the same intent must also shut its speech engines down.
        ActivityController<NReedActivity> again = Robolectric.buildActivity(NReedActivity.class, story.getIntent()).setup();
        speechIsShutDown(again, () -> again.pause().resume());
    }

    @Test
    public void grammarListsItsTitlesAndItsTextNeitherSpeaksNorCopies() {
        BMainActivity main = start(BMainActivity.class, new Intent());
        main.mainGrammar(null);
        MSectionsDoubleActivity grammar = follow(main, MSectionsDoubleActivity.class);
        // The grammar list has three lessons.
        assertEquals(3, ((ListView) grammar.findViewById(R.id.sections_double_list)).getCount());
        NReedActivity lesson = firstOf(main, m -> m.mainGrammar(null));
        assertEquals("用“不”和“没”表示否定\nالنفي بـ «不» و«没»", text(lesson.getWindow().getDecorView(), R.id.reed_title));
        // Resetting toasts makes the null check below see only toasts raised by the two presses.
        ShadowToast.reset();
        lesson.reedSpeech(null);
        lesson.reedCopy(null);
        idle();
        // On grammar texts both buttons do nothing: nothing is spoken, nothing is copied and no
        // toast appears.
        assertNull(tts().getLastSpokenText());
        assertNull(clip());
        assertNull(toast());
    }

    @Test
    public void speechDialogSpeaksTypedTextAtSavedRate() {
        BMainActivity main = start(BMainActivity.class, new Intent());
        prefs().edit().putFloat("Speech_Speed", 1.5F).commit();
        main.mainSpeech(null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_speech_edit)).setText("我爱中文");
        click(dialog, R.id.dialog_speech_speech);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("我爱中文", shadowOf(speech).getLastSpokenText());
        // A saved speed of 1.5 reaches the engine as rate 150, that is, the speed times 100. The
        // value is read from the engine's private parameter bundle.
        assertEquals(150, ((Bundle) ReflectionHelpers.getField(speech, "mParams")).getInt("rate"));
    }

    @Test
    public void archivesShowsItsFileAndExamsSaysSoon() throws Exception {
        BMainActivity main = start(BMainActivity.class, new Intent());
        main.mainArchive(null);
        JArchivesActivity archives = follow(main, JArchivesActivity.class);
        try (InputStream in = app.getAssets().open("archives.txt")) {
            // The archives screen shows the asset file's full text, read as UTF-8.
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    ((TextView) archives.findViewById(R.id.archives_archives)).getText().toString());
        }
        // The home item is handled, and the parent screen is the main screen.
        assertTrue(archives.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(BMainActivity.class.getName(), archives.getParentActivityIntent().getComponent().getClassName());
        main.mainExams(null);
        // Exams are not open yet and only toast.
        assertEquals(app.getString(R.string.main_soon), toast());
    }

    @Test
    public void menuSharesStoreLinkAndRatesApp() {
        BMainActivity main = start(BMainActivity.class, new Intent());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Share first asks for confirmation, and ok starts a chooser whose text contains the store
        // address.
        assertEquals(app.getString(R.string.dialog_share), ((TextView) dialog.findViewById(R.id.dialog_base_message)).getText().toString());
        click(dialog, R.id.dialog_base_ok);
        Intent send = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.elviren.learnchinese"));
        // Pressing ok also dismisses the share dialog.
        assertFalse(dialog.isShowing());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_rate));
        // Rating asks for confirmation and then opens the app_link address.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_base_ok);
        Intent rate = next(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(app.getString(R.string.app_link), rate.getDataString());
    }

    @Test
    public void offlineShareCopyAndRateShowNoNetwork() {
        offline();
        BMainActivity main = start(BMainActivity.class, new Intent());
        String noNet = app.getString(R.string.base_net);
        LSentencesActivity sentences = a1Sentences(main);
        View r = row(sentences, R.id.sentences_list, 0);
        // Offline, sharing only toasts base_net and starts no chooser.
        r.findViewById(R.id.design_sentences_share).performClick();
        assertEquals(noNet, toast());
        assertNull(next(sentences));
        ShadowToast.reset();
        // Copying a sentence offline is refused the same way.
        r.findViewById(R.id.design_sentences_copy).performClick();
        assertEquals(noNet, toast());
        NReedActivity story = firstOf(main, m -> m.mainStories(null));
        ShadowToast.reset();
        // Copying a story offline toasts base_net and leaves the clipboard empty.
        story.reedCopy(null);
        idle();
        assertEquals(noNet, toast());
        assertNull(clip());
        ShadowToast.reset();
        // Rating offline toasts base_net and opens no dialog target.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_rate));
        assertEquals(noNet, toast());
        assertNull(next(main));
    }
}
