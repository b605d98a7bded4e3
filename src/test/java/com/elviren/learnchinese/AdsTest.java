/*
 * Checks the main screen's own ads, banner, remote message, ad consent, interstitial counter, push
 * notification and blacklist handling. Each test seeds remote database nodes through the base
 * class's remote(), starts BMainActivity with start(), and then reads visibility, toasts, saved
 * preferences and the next started intent. The base class's @Before resets the database, auth,
 * sign-in and consent singletons, so remote data and consent never carry over from one test to the
 * next. Preferences are shared within a test, which is why repeated starts of the main screen see
 * earlier consent and saved links.
 */
package com.elviren.learnchinese;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {

    /**
     * Pairs the arguments in order, so map("A", "x", "B", "y") gives {A=x, B=y}. An odd count
     * throws at keyValues[i + 1], because the last key has no value.
     */
    private static Map<String, Object> map(String... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    /**
     * The state argument decides whether the banner is shown, and linkState decides whether
     * tapping it opens Link Base or only toasts my_ad_no_link, as the second test shows with
     * "yes", "no".
     */
    private static void banner(String state, String linkState) {
        remote(BMainActivity.FIRE_BASE + "/My Banner").updateChildren(map("State Banner", state,
                "Link Image", "file:///nonexistent.png", "Link Base", "https://banner.example", "State Link", linkState));
    }

    /**
     * Returns a View visibility constant such as VISIBLE or GONE, compared directly against View
     * constants in the tests.
     */
    private static int shown(BMainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /** Presses ok in the dialog on top and returns the link that the app opened. */
    private static String okOpens(BMainActivity main) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if the click did not leave a dialog open, instead of pressing ok on a dialog
        // that was already dismissed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_base_ok).performClick();
        // Pops the intent that the ok press started, so each call consumes exactly one started
        // activity.
        Intent opened = next(main);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    @Test
    public void ownAdsStepThroughAndOpenTheShownLinkAndBannerOpensLinkBase() {
        Map<String, Object> ads = new HashMap<>();
        // Fields A to D are the name, description, image and link of an ad. The image points at a
        // missing file so that no image loads.
        ads.put("1", map("A", "App One", "B", "First app", "C", "file:///nonexistent.png", "D", "https://one.example"));
        ads.put("2", map("A", "App Two", "B", "Second app", "C", "file:///nonexistent.png", "D", "https://two.example"));
        remote("Applications Ads").updateChildren(ads);
        banner("yes", "yes");
        BMainActivity main = start(BMainActivity.class, new Intent());
        assertEquals(View.VISIBLE, shown(main, R.id.my_ad_layout));
        // Only the prefix is checked because the test does not fix which of the two ads is shown
        // first.
        assertTrue(text(main, R.id.my_ad_name).startsWith("App "));

        // With two ads, two back presses reach the first ad from either starting position. At
        // least the second press hits the start and toasts my_ad_in_start.
        main.myAdBack(null);
        main.myAdBack(null);
        assertEquals(app.getString(R.string.my_ad_in_start), toast());
        assertEquals("App One", text(main, R.id.my_ad_name));
        // Likewise, two next presses end on the second ad, and at least one of them toasts
        // my_ad_in_end.
        main.myAdNext(null);
        main.myAdNext(null);
        assertEquals(app.getString(R.string.my_ad_in_end), toast());
        assertEquals("Second app", text(main, R.id.my_ad_description));
        // Tapping the ad box asks for confirmation, and ok opens the D link of the ad currently
        // shown, here the second one.
        main.findViewById(R.id.my_ad_layout).performClick();
        assertEquals("https://two.example", okOpens(main));

        assertEquals(View.VISIBLE, shown(main, R.id.my_banner_ad));
        main.findViewById(R.id.my_banner_ad).performClick();
        assertEquals("https://banner.example", okOpens(main));
    }

    @Test
    public void noAdsHideTheBoxAndBannerWithoutLinkSaysSo() {
        banner("yes", "no");
        BMainActivity main = start(BMainActivity.class, new Intent());
        // Without an Applications Ads node the ad box is hidden, while the banner stays clickable.
        assertEquals(View.GONE, shown(main, R.id.my_ad_layout));
        main.findViewById(R.id.my_banner_ad).performClick();
        assertEquals(app.getString(R.string.my_ad_no_link), toast());
        // The no-link toast must replace navigation entirely, so no activity is started.
        assertNull(next(main));
    }

    @Test
    public void remoteMessageOpensOnceAfterConsent() {
        remote(BMainActivity.FIRE_BASE + "/Messages").updateChildren(map("Link", "https://news.example", "State", "yes"));
        // The first start opens nothing, even though the message is active.
        assertNull(next(start(BMainActivity.class, new Intent())));

        BMainActivity second = start(BMainActivity.class, new Intent());
        assertEquals("https://news.example", next(second).getDataString());
        assertNull(next(second));
        // The opened link is saved as Old_Link, and a saved link equal to the remote one is not
        // opened again on the third start.
        assertEquals("https://news.example", prefs().getString("Old_Link", ""));
        assertNull(next(start(BMainActivity.class, new Intent())));

        // A new link with State "no" is ignored, so the change of link alone does not reopen
        // anything.
        remote(BMainActivity.FIRE_BASE + "/Messages").updateChildren(map("Link", "https://other.example", "State", "no"));
        assertNull(next(start(BMainActivity.class, new Intent())));
    }

    @Test
    public void laterStartKeepsConsentAndSectionsShowInterstitialEveryThirdBack() {
        start(BMainActivity.class, new Intent());
        ShadowToast.reset();
        BMainActivity main = start(BMainActivity.class, new Intent());
        // ShadowToast was reset after the first start, so any toast here comes from the second
        // start, which must not be the first-run consent toast.
        assertNotEquals(app.getString(R.string.main_admob_first), toast());
        assertTrue(prefs().getBoolean("Admob_Consent", false));
        assertEquals(2, prefs().getInt("EU Consent", 0));
        assertEquals(View.VISIBLE, shown(main, R.id.main_banner));
        // One child in main_banner means the consent kept from the first start let the banner ad
        // view be added.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_banner)).getChildCount());

        main.mainA1(null);
        Intent sections = next(main);
        int[] after = new int[3];
        // Each pass opens a new sections screen from the same intent and presses back, then reads
        // the counter once the looper has run. The counter advances by one per back, giving [2, 3,
        // 4].
        for (int i = 0; i < 3; i++) {
            start(KSectionsActivity.class, sections).sectionsBack(null);
            idle();
            after[i] = prefs().getInt(BMainActivity.DATABASE_SHOW_ADS, 0);
        }
        assertEquals("[2, 3, 4]", java.util.Arrays.toString(after));
    }

    @Test
    public void interstitialNumberWaitsForAShownAdAndWrapsAt100() {
        Intent sections = new Intent(app, KSectionsActivity.class).putExtra("SECTION_NAME", "A1_A");
        // With the counter at 99, one back press leaves it at 1, so the counter wraps instead of
        // reaching 100.
        prefs().edit().putInt(BMainActivity.DATABASE_SHOW_ADS, 99).commit();
        start(KSectionsActivity.class, sections).sectionsBack(null);
        idle();
        assertEquals(1, prefs().getInt(BMainActivity.DATABASE_SHOW_ADS, 0));

        prefs().edit().putInt(BMainActivity.DATABASE_SHOW_ADS, 3).commit();
        // Offline no interstitial is shown, and the counter stays at 3, so it only advances when
        // an ad was actually shown.
        offline();
        start(KSectionsActivity.class, sections).sectionsBack(null);
        idle();
        assertEquals(3, prefs().getInt(BMainActivity.DATABASE_SHOW_ADS, 0));
    }

    @Test
    public void offlineStartShowsNoAdsAndAsksNoConsent() {
        offline();
        BMainActivity main = start(BMainActivity.class, new Intent());
        assertEquals(View.GONE, shown(main, R.id.my_ad_layout));
        assertEquals(View.GONE, shown(main, R.id.my_banner_ad));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_banner)).getChildCount());
        // The default true makes this pass only if Admob_Consent was stored as false, not merely
        // left unset.
        assertFalse(prefs().getBoolean("Admob_Consent", true));
        // No consent dialog may appear while offline.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushMessagePostsNotificationThatOpensMain() throws Exception {
        // Finds the app's messaging service by asking the package manager which service in this
        // package handles the MESSAGING_EVENT action, and takes the first match.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String service = app.getPackageManager().queryIntentServices(push, 0).get(0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(FirebaseMessagingService.class)).create().get()
                .onMessageReceived(new RemoteMessage("New lesson", "Come and learn"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New lesson", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and learn", posted.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent must target BMainActivity, so tapping the notification
        // opens the main screen.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(BMainActivity.class.getName(), opens.getComponent().getClassName());
    }

    private void registeredUserIsBlacklisted() {
        // The first start comes before the preferences are written, so the later start in the test
        // is not the first one.
        start(BMainActivity.class, new Intent());
        prefs().edit().putString("Chinese_Username", "Li").putString("Arab_Username", "Ali").commit();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("li@example.com", "secret1");
        // Only entry 1 matches this device, so the check must scan the whole list rather than rely
        // on one entry.
        remote("Blacklist/1").updateChildren(map("idd", DEVICE_ID));
        remote("Blacklist/2").updateChildren(map("idd", "other-device"));
    }

    @Test
    public void blacklistedDeviceLosesChatAsSoonAsTheListArrives() {
        registeredUserIsBlacklisted();
        BMainActivity main = start(BMainActivity.class, new Intent());
        assertTrue(prefs().getBoolean("Chat BLOCKED", false));
        assertEquals(View.GONE, shown(main, R.id.main_chat));
        assertEquals(View.GONE, shown(main, R.id.main_training));
        assertEquals(View.VISIBLE, shown(main, R.id.main_block_message));
        // Blocking overwrites both saved usernames with the unknown-user names.
        assertEquals("Unknown User:", prefs().getString("Chinese_Username", ""));
        assertEquals("مستخدم غير معروف:", prefs().getString("Arab_Username", ""));
        main.mainTraining(null);
        // With chat blocked, the training button opens the registration screen instead.
        assertEquals(GRegisterActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
