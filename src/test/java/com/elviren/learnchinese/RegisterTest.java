/*
 * Robolectric tests for GRegisterActivity: reaching it from the main screen, accepting the terms,
 * signing in with Google or by mail, and the rules on the Arabic and Chinese names. Tests drive
 * the screen through its click handlers, then read toasts, field texts, preferences and the next
 * started activity with helpers from AppTest. The fill, mail and rule helpers write the fields
 * right before a submit call, so each check sees the fields exactly as the test set them.
 */
package com.elviren.learnchinese;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {
    /**
     * Which name field rule expects a failed submit to empty; NONE means both fields keep their
     * text.
     */
    private static final int NONE = 0, ARAB = 1, CHINESE = 2;

    @Test
    public void unregisteredUserAcceptsTermsSignsInWithGoogleAndOpensChatOrTraining() throws Exception {
        // Chat mode 1 comes from the public chat button and 2 from the training button; that extra
        // later picks HChatActivity or ITrainingActivity.
        BMainActivity main = start(BMainActivity.class, new Intent());
        main.mainTraining(null);
        Intent training = next(main);
        main.mainPublicChat(null);
        Intent chat = next(main);
        assertEquals(GRegisterActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra(GRegisterActivity.EXTRA_CHAT_MODE, 0));
        assertEquals(2, training.getIntExtra(GRegisterActivity.EXTRA_CHAT_MODE, 0));

        GRegisterActivity register = start(GRegisterActivity.class, chat);
        register.registerTerms(null);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The dialog must show the asset text unchanged, read here as UTF-8 and compared whole.
        try (InputStream in = app.getAssets().open("arabic_terms.txt")) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), text(terms.findViewById(R.id.dialog_terms_text)));
        }
        terms.findViewById(R.id.dialog_terms_accept).performClick();
        assertEquals(app.getString(R.string.register_accept_terms), text(register.findViewById(R.id.register_text_terms)));

        register.findViewById(R.id.register_check_google).performClick();
        // The picker is started for a result; the test answers it with an OK result carrying mail,
        // display name and token.
        Intent picker = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, picker.getAction());
        shadowOf(register).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "sami@gmail.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Sami")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token"));
        // idle() is called so the sign-in result has been handled before the Firebase user and the
        // status text are checked.
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(app.getString(R.string.register_check_done), text(register.findViewById(R.id.register_text)));

        fill(register, "سامي علي", "王小明");
        register.registerGoogleDone(null);
        // Each name is stored as the typed text with a colon appended.
        assertEquals("سامي علي:", prefs().getString("Arab_Username", null));
        assertEquals("王小明:", prefs().getString("Chinese_Username", null));
        assertEquals(app.getString(R.string.register_done), toast());
        assertEquals(HChatActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());

        // This screen skips the picker; it succeeds only because the Firebase user signed in above
        // is still current.
        GRegisterActivity second = start(GRegisterActivity.class, training);
        second.registerTerms(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_terms_accept).performClick();
        fill(second, "سامي علي", "王小明");
        second.registerGoogleDone(null);
        assertEquals(ITrainingActivity.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void eachNameRuleGivesItsMessageAndClearsItsField() {
        // Each case below breaks one rule while the rest of the input stays valid, so the toast is
        // that rule's message.
        GRegisterActivity r = start(GRegisterActivity.class, mode(1));
        // Before the terms are accepted even valid names are refused, and no field is emptied.
        rule(r, "سامي علي", "王小明", R.string.register_error_terms, NONE);
        r.registerTerms(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_terms_accept).performClick();
        // Blank input counts as no name; one run of letters without a space fails the two-word
        // rule; two words of two letters each fail the length rule.
        rule(r, "  ", "王小明", R.string.register_error_arab_enter, ARAB);
        rule(r, "ساميعليحسن", "王小明", R.string.register_error_arab_two, ARAB);
        rule(r, "سا عل", "王小明", R.string.register_error_arab_less, ARAB);
        rule(r, "سامي علي", " ", R.string.register_error_chinese_enter, CHINESE);
        // Latin letters in the Arabic field give register_error_chinese_word and empty that field;
        // an Arabic letter after the Chinese name gives register_error_arab_word and empties the
        // Chinese field.
        rule(r, "sami ali", "王小明", R.string.register_error_chinese_word, ARAB);
        rule(r, "سامي علي", "王小明س", R.string.register_error_arab_word, CHINESE);
        rule(r, "سامي كلب", "王小明", R.string.register_error_bad_words, ARAB);
        rule(r, "سامي مبرمج", "王小明", R.string.register_error_arab_illegal, ARAB);
        rule(r, "سامي علي", "developer", R.string.register_error_chinese_illegal, CHINESE);
        // All names are valid but this test never signed in with Google, so the submit ends with
        // register_google_error and starts nothing.
        rule(r, "سامي علي", "王小明", R.string.register_google_error, NONE);
        assertNull(next(r));
        // The default equals the expected text, so this passes whether the key is missing or holds
        // it; it only proves no typed name was saved.
        assertEquals("مستخدم غير معروف:", prefs().getString("Arab_Username", "مستخدم غير معروف:"));
    }

    @Test
    public void huaweiShowsMailFormAndRegistersByMail() {
        // BRAND is swapped by reflection to get the mail form and restored in finally so later
        // tests see the real value.
        String brand = Build.BRAND;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "huawei");
        try {
            GRegisterActivity r = start(GRegisterActivity.class, mode(1));
            assertEquals(View.GONE, r.findViewById(R.id.register_layout_google).getVisibility());
            assertEquals(View.VISIBLE, r.findViewById(R.id.register_layout_mail).getVisibility());
            r.findViewById(R.id.register_check_terms_mail).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_terms_accept).performClick();
            assertEquals(app.getString(R.string.register_accept_terms), text(r.findViewById(R.id.register_text_terms_mail)));

            // The bad mail empties only the mail field, and the four-digit password only the
            // password field.
            mail(r, "sami.gmail.com", "12345678");
            assertEquals(app.getString(R.string.register_error_mail), toast());
            assertEquals("", text(r.findViewById(R.id.register_mail)));
            mail(r, "sami@gmail.com", "1234");
            assertEquals(app.getString(R.string.register_error_password), toast());
            assertEquals("", text(r.findViewById(R.id.register_password)));
            mail(r, "sami@gmail.com", "12345678");
            assertEquals(app.getString(R.string.register_done), toast());
            // A valid mail is stored under DATABASE_REGISTER_MAIL and the names are saved as on
            // the Google path.
            assertEquals("sami@gmail.com", prefs().getString(GRegisterActivity.DATABASE_REGISTER_MAIL, null));
            assertEquals("سامي علي:", prefs().getString("Arab_Username", null));
            assertEquals(HChatActivity.class.getName(), next(r).getComponent().getClassName());

            GRegisterActivity again = start(GRegisterActivity.class, mode(1));
            again.registerTerms(null);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_terms_accept).performClick();
            // The same mail registered again on a fresh screen ends with register_mail_password
            // and starts nothing.
            mail(again, "sami@gmail.com", "12345678");
            assertEquals(app.getString(R.string.register_mail_password), toast());
            assertNull(next(again));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    private Intent mode(int chat) {
        return new Intent(app, GRegisterActivity.class).putExtra(GRegisterActivity.EXTRA_CHAT_MODE, chat);
    }

    /**
     * The cast throws unless the view is a TextView, EditText included.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void fill(Activity r, String arab, String chinese) {
        ((EditText) r.findViewById(R.id.register_arab)).setText(arab);
        ((EditText) r.findViewById(R.id.register_chinese)).setText(chinese);
    }

    private static void mail(GRegisterActivity r, String mail, String password) {
        // Valid names go in first so only mail and password decide the outcome; idle() is called
        // so that outcome is in place before the caller asserts.
        fill(r, "سامي علي", "王小明");
        ((EditText) r.findViewById(R.id.register_mail)).setText(mail);
        ((EditText) r.findViewById(R.id.register_password)).setText(password);
        r.registerMailDone(null);
        idle();
    }

    private void rule(GRegisterActivity r, String arab, String chinese, int message, int cleared) {
        fill(r, arab, chinese);
        // Earlier toasts are dropped so showedToast can match only this submit; the field asserts
        // then check that only the field named by cleared was emptied.
        ShadowToast.reset();
        r.registerGoogleDone(null);
        assertTrue(app.getString(message), ShadowToast.showedToast(app.getString(message)));
        assertEquals(cleared == ARAB ? "" : arab, text(r.findViewById(R.id.register_arab)));
        assertEquals(cleared == CHINESE ? "" : chinese, text(r.findViewById(R.id.register_chinese)));
    }
}
