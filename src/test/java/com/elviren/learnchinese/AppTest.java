package com.elviren.learnchinese;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// What the tests share: a new phone for each test (device id, empty remote database, no
// signed-in user, unknown consent), the main looper that delivers the stand-ins' callbacks,
// and the network switch.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DEVICE_ID = "test-device";

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newPhone() {
        // Static instances outlive a single test. Clearing them keeps remote data, sign-in and
        // consent from leaking into the next test.
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        ReflectionHelpers.setStaticField(GoogleSignIn.class, "lastAccount", null);
        ReflectionHelpers.setStaticField(ConsentInformation.class, "instance", null);
        // Chat messages store this id under "idd", and the blacklist matches on it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    static void idle() {
        // Runs only tasks that are due now. Delayed work needs ShadowLooper.idleMainLooper with a
        // duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void offline() {
        // A null active network means offline. To go back online, keep the earlier NetworkInfo and
        // set it again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    SharedPreferences prefs() {
        // The same preferences file the app writes.
        return app.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
    }

    static DatabaseReference remote(String path) {
        // A path containing '/' steps into nested children.
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static String toast() {
        // Null if no toast was shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts an activity as the system would, through onResume, and lets its callbacks run. */
    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() runs create, start, postCreate and resume, and makes the activity visible.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** Starts the activity that the given one started, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = next(from);
        // Throws a NullPointerException when nothing was started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen shuts its speech engine down when renew makes the next one, and the last one when it closes. */
    static void speechIsShutDown(ActivityController<?> screen, Runnable renew) {
        // renew must create a new engine; if it did not, before and last would be the same
        // instance and the two checks would contradict.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        renew.run();
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(before).isShutdown());
        assertFalse(shadowOf(last).isShutdown());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(last).isShutdown());
    }

    /** The next activity that the given one started. */
    static Intent next(Activity activity) {
        // Each call removes the intent it returns; it returns null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
