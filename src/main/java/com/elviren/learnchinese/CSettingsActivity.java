/*
 * Drives the settings screen: each public handler takes a View and either opens another in-app
 * screen or shows a yes/no dialog built from the shared private_dialog_base layout. Handlers that
 * need the network first ask base whether the device is connected, and show a short message
 * instead when it is not. Confirming the privacy, order-app, feedback or mercy dialog shows the
 * one shared wait dialog, reads a single value once from the Firebase node "Applications Links",
 * and then opens a link or a mail chooser, closing wait on every outcome. onCreate must run first
 * because it builds base and wait, which the handlers use, and every dialog's close listeners and
 * onResume reapply the immersive flags that hide the navigation bar.
 */
package com.elviren.learnchinese;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

// Class Used For Setting (Notification - Sound - Social Media - Rate - More App - Privacy - Developer)
public class CSettingsActivity extends AppCompatActivity {

    // TAG Used For Logging Firebase Errors
    private static final String SETTINGS_ACTIVITY_TAG = "SETTINGS_ACTIVITY";

    // Firebase Key For The Developer Mail
    public static final String FIRE_KID_MAIL = "Developer Mail";

    // Firebase Key For The Privacy Policy Link
    private static final String FIRE_KID_PRIVACY = "Developer Privacy";

    // Objects As Base Class
    private ZipBaseClass base;

    // Waiting Dialog To Wait Firebase Response
    private Dialog wait;

    // Main View For Settings
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode, so a swipe only reveals it for a
        // moment; the same flag pair is set again on resume and whenever any dialog here closes,
        // because leaving the window can bring the bars back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.c_settings_activity);
        Toolbar settings_toolbar = findViewById(R.id.settings_toolbar); setSupportActionBar(settings_toolbar);
        // The action bar comes from the toolbar installed just above, so requireNonNull only
        // throws if that toolbar was not set; the title then replaces whatever label the activity
        // would show.
        ActionBar actionBar = getSupportActionBar(); Objects.requireNonNull(actionBar); actionBar.setTitle(getString(R.string.main_settings));
        // Shows the up arrow in the toolbar; nothing in this class handles it, so its behaviour is
        // whatever the activity declaration and superclass provide.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // base is built with the application context and is used by every network-dependent
        // handler for the connectivity check and for short user messages.
        base = new ZipBaseClass(getApplicationContext());
        // One wait dialog is created here and reused by every Firebase lookup, so only one
        // lookup's progress can be shown at a time and each result callback closes the same
        // instance.
        wait = new Dialog(CSettingsActivity.this);
        wait.setContentView(R.layout.private_dialog_wait);
        // Touches outside do not close wait, but the back key still can, because the dialog stays
        // cancelable; a lookup whose wait was closed that way still runs its result code later.
        wait.setCanceledOnTouchOutside(false);
        // cancel() on a Dialog fires the cancel listener and then dismisses, which fires the
        // dismiss listener too, so both listeners restore the hidden-bar flags; the dismiss one
        // also covers closes that bypass cancel.
        wait.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        wait.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the immersive flags each time the screen comes back, for example after
        // returning from the mail app, browser or another settings screen, which can leave the
        // bars visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    // Notification Settings
    public void settingsNotifications(View v) {
        // Opens the notification settings screen directly with no connectivity check, since that
        // screen is reached without a network step here.
        Intent intent = new Intent(CSettingsActivity.this, DNotificationSettingsActivity.class);
        startActivity(intent);
    }

    // Sound Settings
    public void settingsSound(View v) {
        Intent intent = new Intent(CSettingsActivity.this, ESoundSettingsActivity.class);
        startActivity(intent);
    }

    // Social Media Settings
    public void settingsSocialMedia(View v) {
        // The social media screen is opened only when base reports a connection; otherwise the
        // user sees the base_net message and stays on this screen.
        if (base.isConnected()) {
            Intent intent = new Intent(CSettingsActivity.this, FSocialMediaActivity.class);
            startActivity(intent);
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // Rate Us Settings
    public void settingsRateUs(View v) {
        if (base.isConnected()) {
            // A fresh dialog is built on every tap, so repeated taps while one is open can stack
            // several rate dialogs; each owns its own buttons and listeners.
            Dialog rateDialog = new Dialog(CSettingsActivity.this);
            rateDialog.setContentView(R.layout.private_dialog_base);
            // Outside touches are ignored so the user must answer with one of the two buttons or
            // the back key.
            rateDialog.setCanceledOnTouchOutside(false);
            rateDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            rateDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageRate = rateDialog.findViewById(R.id.dialog_base_message);
            Button yesRate = rateDialog.findViewById(R.id.dialog_base_ok);
            Button noRate = rateDialog.findViewById(R.id.dialog_base_no);
            // The shared layout is generic, so each handler sets its own message text here; the
            // same ok and no button ids are reused by all five yes/no dialogs.
            messageRate.setText(getString(R.string.dialog_rate));
            // The dialog is shown before the click listeners are attached; this works because the
            // listeners only matter once the user taps, which happens after this method returns.
            rateDialog.show();
            yesRate.setOnClickListener(v1 -> {
                // The store address is built from getPackageName(), so the link always points at
                // the listing of the installed package rather than a fixed id.
                String myString = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent rateUsGooglePlay = new Intent(Intent.ACTION_VIEW);
                rateUsGooglePlay.setData(Uri.parse(myString));
                // The isShowing check keeps cancel from running on a dialog that was already
                // closed; cancelling here also triggers the listeners that rehide the bars.
                if (rateDialog.isShowing()) {
                    rateDialog.cancel();
                }
                // startActivity runs after the dialog closes so the dialog does not remain on
                // screen behind the opened store page; if no app can handle ACTION_VIEW for this
                // address, startActivity throws.
                startActivity(rateUsGooglePlay);
            });
            // The no button only closes the dialog; nothing else is done, and the bar flags are
            // restored by the close listeners.
            noRate.setOnClickListener(v1 -> {
                if (rateDialog.isShowing()) {
                    rateDialog.cancel();
                }
            });
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // More App Settings
    public void settingsMoreApps(View v) {
        // Same flow as the rate dialog, except the address to open is the app_more string resource
        // instead of one built from the package name.
        if (base.isConnected()) {
            Dialog moreDialog = new Dialog(CSettingsActivity.this);
            moreDialog.setContentView(R.layout.private_dialog_base);
            moreDialog.setCanceledOnTouchOutside(false);
            moreDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            moreDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageMore = moreDialog.findViewById(R.id.dialog_base_message);
            Button yesMore = moreDialog.findViewById(R.id.dialog_base_ok);
            Button noMore = moreDialog.findViewById(R.id.dialog_base_no);
            messageMore.setText(getString(R.string.dialog_more));
            moreDialog.show();
            yesMore.setOnClickListener(v1 -> {
                // Whatever text the app_more resource holds is parsed as a URI, so changing that
                // resource changes where this button leads.
                String myString = getString(R.string.app_more);
                Intent moreApps = new Intent(Intent.ACTION_VIEW);
                moreApps.setData(Uri.parse(myString));
                if (moreDialog.isShowing()) {
                    moreDialog.cancel();
                }
                startActivity(moreApps);
            });
            noMore.setOnClickListener(v1 -> {
                if (moreDialog.isShowing()) {
                    moreDialog.cancel();
                }
            });
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // Order App Settings
    public void settingsOrderApp(View v) {
        // Order-app flow: confirm in a dialog, fetch the recipient address from Firebase, then
        // open a mail chooser with a prefilled subject and body.
        if (base.isConnected()) {
            Dialog orderAppDialog = new Dialog(CSettingsActivity.this);
            orderAppDialog.setContentView(R.layout.private_dialog_base);
            orderAppDialog.setCanceledOnTouchOutside(false);
            orderAppDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            orderAppDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView orderAppMessage = orderAppDialog.findViewById(R.id.dialog_base_message);
            Button yesOrderApp = orderAppDialog.findViewById(R.id.dialog_base_ok);
            Button noOrderApp = orderAppDialog.findViewById(R.id.dialog_base_no);
            // Uses the dialog_email message, the same prompt as the feedback and mercy dialogs, so
            // all three confirmations read alike before an email is composed.
            orderAppMessage.setText(getString(R.string.dialog_email));
            orderAppDialog.show();
            yesOrderApp.setOnClickListener(v1 -> {
                if (orderAppDialog.isShowing()) {
                    orderAppDialog.cancel();
                }
                // The choice dialog is closed before wait is shown so only one dialog sits on
                // screen while the lookup runs.
                wait.show();
                // addListenerForSingleValueEvent reads the value once and then detaches, so
                // exactly one of onDataChange or onCancelled runs per tap; later changes in the
                // database do not reopen the mail chooser.
                FirebaseDatabase.getInstance().getReference().child("Applications Links").child(FIRE_KID_MAIL).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing key leads to the else branch, which closes wait and shows the
                        // base_data message instead of opening mail.
                        if (snapshot.exists()) {
                            Intent orderAppIntent = new Intent(Intent.ACTION_SENDTO);
                            orderAppIntent.setData(Uri.parse("mailto:"));
                            // exists() is true only when the snapshot holds a value, so this check
                            // is expected to pass; if getValue() were null it would throw
                            // NullPointerException before toString.
                            Objects.requireNonNull(snapshot.getValue());
                            String sendToMe = snapshot.getValue().toString();
                            // EXTRA_EMAIL expects a String array, so the single address is wrapped
                            // in a one-element array.
                            String[] TO = {sendToMe};
                            String orderAppSubject = getString(R.string.settings_want_app);
                            // The body is assembled from string resources in a fixed order with
                            // blank lines between paragraphs and base_divider lines around the app
                            // name, so reordering or dropping resources changes the email layout.
                            String orderAppContent = getString(R.string.settings_order_app_0) + "\n" + getString(R.string.settings_order_app_1) + "\n" +
                                    getString(R.string.settings_order_app_2) + "\n\n" + getString(R.string.settings_order_app_3) + "\n\n" +
                                    getString(R.string.settings_order_app_4) + "\n\n" + getString(R.string.settings_order_app_5) + "\n" + getString(R.string.base_divider) +
                                    "\n" + getString(R.string.settings_order_app_6) + "\n" + getString(R.string.settings_order_app_7) + "\n\n" + getString(R.string.settings_order_app_8) +
                                    "\n\n" + getString(R.string.settings_order_app_9) + "\n\n" + getString(R.string.base_divider) + "\n" + getString(R.string.app_name) + "\n" +
                                    getString(R.string.base_divider);
                            orderAppIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            orderAppIntent.putExtra(Intent.EXTRA_SUBJECT, orderAppSubject);
                            orderAppIntent.putExtra(Intent.EXTRA_TEXT, orderAppContent);
                            // wait is closed before the chooser starts so it is not left behind
                            // the new activity; if back already closed it, isShowing is false and
                            // this step is skipped.
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            // ACTION_SENDTO with a bare mailto: URI limits the targets to mail
                            // apps, and createChooser lets the user pick one each time with
                            // main_choose_mail as the title.
                            startActivity(Intent.createChooser(orderAppIntent, getString(R.string.main_choose_mail)));
                        }
                        else {
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On a failed or denied read, wait is closed and the user sees the same
                        // base_data message as for a missing value, so the two cases look
                        // identical to the user.
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                        base.shortMessage(getString(R.string.base_data));
                        // Only the log tells a denied read apart from a missing key, since the
                        // on-screen message is the same.
                        Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            // Declining only closes the dialog; no Firebase read is started.
            noOrderApp.setOnClickListener(v1 -> {
                if (orderAppDialog.isShowing()) {
                    orderAppDialog.cancel();
                }
            });
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // Privacy Settings
    public void settingsPrivacy(View v) {
        if (base.isConnected()) {
            // Privacy flow: confirm, then read the privacy link under FIRE_KID_PRIVACY from the
            // same "Applications Links" node and open it in a viewer app.
            Dialog privacyDialog = new Dialog(CSettingsActivity.this);
            privacyDialog.setContentView(R.layout.private_dialog_base);
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            privacyDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messagePrivacy = privacyDialog.findViewById(R.id.dialog_base_message);
            Button yesPrivacy = privacyDialog.findViewById(R.id.dialog_base_ok);
            Button noPrivacy = privacyDialog.findViewById(R.id.dialog_base_no);
            messagePrivacy.setText(getString(R.string.dialog_privacy));
            privacyDialog.show();
            yesPrivacy.setOnClickListener(v1 -> {
                if (privacyDialog.isShowing()) {
                    privacyDialog.cancel();
                }
                // The same shared wait dialog is used as for the mail lookups, so its close
                // listeners rehide the bars here as well.
                wait.show();
                FirebaseDatabase.getInstance().getReference().child("Applications Links").child(FIRE_KID_PRIVACY).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // As in the mail flows, the null check precedes toString; the stored
                            // value is used as a link only through its string form.
                            Objects.requireNonNull(snapshot.getValue());
                            String myLink = snapshot.getValue().toString();
                            Intent privateActivity = new Intent(Intent.ACTION_VIEW);
                            // The link text comes straight from the database, so whatever scheme
                            // it holds decides which app handles the ACTION_VIEW intent.
                            privateActivity.setData(Uri.parse(myLink));
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            startActivity(privateActivity);
                        }
                        else {
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            // A missing privacy key gives the base_data message and opens nothing.
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                        base.shortMessage(getString(R.string.base_data));
                        // The failure message is logged under the class tag, the same tag all
                        // three mail flows use.
                        Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            noPrivacy.setOnClickListener(v1 -> {
                if (privacyDialog.isShowing()) {
                    privacyDialog.cancel();
                }
            });
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // Feedback Settings
    public void settingsFeedback(View v) {
        if (base.isConnected()) {
            Dialog feedbackDialog = new Dialog(CSettingsActivity.this);
            feedbackDialog.setContentView(R.layout.private_dialog_base);
            feedbackDialog.setCanceledOnTouchOutside(false);
            feedbackDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            feedbackDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageFeedback = feedbackDialog.findViewById(R.id.dialog_base_message);
            Button yesFeedback = feedbackDialog.findViewById(R.id.dialog_base_ok);
            Button noFeedback = feedbackDialog.findViewById(R.id.dialog_base_no);
            messageFeedback.setText(getString(R.string.dialog_email));
            feedbackDialog.show();
            // Feedback flow mirrors the order-app flow and reads the same FIRE_KID_MAIL value;
            // only the subject and body resources differ.
            yesFeedback.setOnClickListener(v1 -> {
                if (feedbackDialog.isShowing()) {
                    feedbackDialog.cancel();
                }
                wait.show();
                FirebaseDatabase.getInstance().getReference().child("Applications Links").child(FIRE_KID_MAIL).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
                            feedbackIntent.setData(Uri.parse("mailto:"));
                            Objects.requireNonNull(snapshot.getValue());
                            String sendToMe = snapshot.getValue().toString();
                            String[] TO = {sendToMe};
                            // The subject wraps the app name between settings_report_1 and
                            // settings_report_2, so those two resources must carry any spacing
                            // around it.
                            String feedbackSubject = getString(R.string.settings_report_1) + getString(R.string.app_name) + getString(R.string.settings_report_2);
                            // The body ends with the app name between two divider lines, the same
                            // footer the order-app and mercy emails use.
                            String feedbackContent = getString(R.string.settings_report_message_1) + "\n\n" + getString(R.string.settings_report_message_2) +
                                    "\n\n" + getString(R.string.settings_report_message_3) + "\n\n" + getString(R.string.base_divider) + "\n" +
                                    getString(R.string.app_name) + "\n" + getString(R.string.base_divider);
                            feedbackIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
                            feedbackIntent.putExtra(Intent.EXTRA_TEXT, feedbackContent);
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            startActivity(Intent.createChooser(feedbackIntent, getString(R.string.main_choose_mail)));
                        }
                        else {
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                        base.shortMessage(getString(R.string.base_data));
                        Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            noFeedback.setOnClickListener(v1 -> {
                if (feedbackDialog.isShowing()) {
                    feedbackDialog.cancel();
                }
            });
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // Back Button
    public void settingsBack(View v) {
        // Sends the on-screen back button through the activity's normal back handling, so it
        // behaves the same as the system back key.
        onBackPressed();
    }

    // Mercy Button
    public void settingsMercy(View v) {
        // Mercy flow mirrors the feedback flow but also puts the stored usernames and the device's
        // Android id into the email body.
        if (base.isConnected()) {
            Dialog mercyDialog = new Dialog(CSettingsActivity.this);
            mercyDialog.setContentView(R.layout.private_dialog_base);
            mercyDialog.setCanceledOnTouchOutside(false);
            mercyDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            mercyDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageMercy = mercyDialog.findViewById(R.id.dialog_base_message);
            Button yesMercy = mercyDialog.findViewById(R.id.dialog_base_ok);
            Button noMercy = mercyDialog.findViewById(R.id.dialog_base_no);
            messageMercy.setText(getString(R.string.dialog_email));
            mercyDialog.show();
            yesMercy.setOnClickListener(v1 -> {
                if (mercyDialog.isShowing()) {
                    mercyDialog.cancel();
                }
                wait.show();
                FirebaseDatabase.getInstance().getReference().child("Applications Links").child(FIRE_KID_MAIL).addListenerForSingleValueEvent(new ValueEventListener() {
                    // The HardwareIds lint warning is suppressed because this callback reads
                    // Settings.Secure.ANDROID_ID.
                    @SuppressLint("HardwareIds")
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Both names come from the private preference file
                            // "LearnChineseDatabase"; every colon is turned into a space, so the
                            // missing-value default "Unknown User:" becomes "Unknown User " and a
                            // stored value loses its colons the same way.
                            String chineseUsername = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getString("Chinese_Username", "Unknown User:").replace(":", " ");
                            // Same lookup for the second username key, with its own default, which
                            // gets the same colon-to-space replacement.
                            String arabUsername = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getString("Arab_Username", "مستخدم غير معروف:").replace(":", " ");
                            // The ANDROID_ID value is read on each send and written into the body
                            // below, under the settings_mercy_message_3 line.
                            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            Intent mercyIntent = new Intent(Intent.ACTION_SENDTO);
                            mercyIntent.setData(Uri.parse("mailto:"));
                            Objects.requireNonNull(snapshot.getValue());
                            String sendToMe = snapshot.getValue().toString();
                            String[] TO = {sendToMe};
                            String mercySubject = getString(R.string.settings_mercy_title) + getString(R.string.app_name) + getString(R.string.settings_report_2);
                            // Body order is intro, the second username line first and then the
                            // first, the Android id, a closing paragraph, then the divider footer
                            // with the app name.
                            String mercyContent = getString(R.string.settings_mercy_message_1) + "\n\n" + getString(R.string.settings_mercy_message_2) + "\n" +
                                    arabUsername + "\n" + chineseUsername + "\n\n" + getString(R.string.settings_mercy_message_3) + "\n" +
                                    android_id + "\n\n" + getString(R.string.settings_mercy_message_4) + "\n\n" + getString(R.string.base_divider) + "\n" +
                                    getString(R.string.app_name) + "\n" + getString(R.string.base_divider);
                            mercyIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            mercyIntent.putExtra(Intent.EXTRA_SUBJECT, mercySubject);
                            mercyIntent.putExtra(Intent.EXTRA_TEXT, mercyContent);
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            startActivity(Intent.createChooser(mercyIntent, getString(R.string.main_choose_mail)));
                        }
                        else {
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            // Without a stored mail address no email is composed and the usernames
                            // and id read above are not used.
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                        base.shortMessage(getString(R.string.base_data));
                        // As in the other lookups, the error text goes only to the debug log while
                        // the user sees the generic base_data message.
                        Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            noMercy.setOnClickListener(v1 -> {
                if (mercyDialog.isShowing()) {
                    mercyDialog.cancel();
                }
            });
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }
    }
}
// End Class Used For Setting (Notification - Sound - Social Media - Rate - More App - Privacy - Developer)
