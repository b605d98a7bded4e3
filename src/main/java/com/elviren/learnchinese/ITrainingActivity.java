/*
 * Runs one shared Firebase chat room where learners post Chinese practice messages, each device
 * limited by a stored message allowance. onCreate reads preferences, wires the views, starts ad
 * loading and attaches a child listener; every chat node it reports goes through loadChat into
 * parallel lists that MyAdapter renders. trainingSendMessage spends one message from the
 * "MessagesCount" preference through updateMessagesCount and writes a node with sendMessage. When
 * the allowance reaches zero, a rewarded ad, an interstitial or a small free grant refills it.
 * After each chat event a fresh read of the "Blacklist" node feeds blockUser, which locks out a
 * listed device and closes the screen.
 */
package com.elviren.learnchinese;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Random;

public class ITrainingActivity extends AppCompatActivity {
    /**
     * Node that holds all rooms; onCreate places it under "Learn Chinese Language/All Chats" when
     * it builds the room reference.
     */
    public static final String FIRE_TRAINING_GROUP = "Training Rooms";
    /**
     * Prefix of a room's node name; onCreate appends the stored room number and a closing
     * parenthesis, so room 0 becomes "Training Room (0)".
     */
    public static final String FIRE_TRAINING_ROOM = "Training Room (";

    /**
     * Key in the "LearnChineseFirst" preferences that stays true until the one-time chat advice
     * notice has been shown.
     */
    public static final String DATABASE_CHAT_INVITATION = "CHAT_INVITATION";
    /**
     * Key of the chat display name in the "LearnChineseDatabase" preferences; blockUser overwrites
     * it with the placeholder below.
     */
    public static final String DATABASE_USERNAME_CHINESE = "Chinese_Username";
    /**
     * Placeholder meaning no display name has been chosen; onStart and onStop skip the join and
     * leave notices while the name still equals it.
     */
    public static final String DATABASE_USERNAME_CHINESE_VALUE = "Unknown User:";
    /**
     * One-time flags in "LearnChineseFirst": each is true until the matching join or leave notice
     * has been posted once, then stored false.
     */
    public static final String DATABASE_CHAT_CHINESE_START = "CHINESE_CHAT_START";
    public static final String DATABASE_CHAT_CHINESE_STOP = "CHINESE_CHAT_STOP";

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TRAINING_ACTIVITY_TAG = "TRAINING_ACTIVITY_TAG";

    /**
     * wait_dialog covers the developer-mail lookup in both report flows; message_dialog appears
     * when the allowance reaches zero, and its button starts the refill flow.
     */
    private Dialog wait_dialog, message_dialog;
    private ZipBaseClass base;
    private Handler handler;
    private InputMethodManager imm;
    /**
     * Loaded ads. Each is null until a load succeeds, and is set back to null once it is shown or
     * a load fails, so every show path checks for null first.
     */
    private InterstitialAd MyInterstitialAd;
    private RewardedAd MyRewardedAd;

    private LinearLayout linear_information, linear_chat, linear_block, linear_answer;
    private TextView txt_count, txt_messages, txt_answer;
    private ListView list;
    private EditText edit_message;
    private FrameLayout btn_send;
    /**
     * reference points at this device's room and receives every sent message; blackReference
     * points at the shared "Blacklist" node, which is read again after each chat event.
     */
    private DatabaseReference reference, blackReference;
    /**
     * Kept so onDestroy can detach exactly this listener from reference.
     */
    private ChildEventListener childListener;

    /**
     * Compared with the names on incoming rows to decide which rows are drawn as the user's own.
     */
    private String chinese_username;
    /**
     * Sent in the "gog" field of every message as mail, newline, name; both stay "Default" when
     * there is no signed-in account and no stored mail.
     */
    private String googleName = "Default", googleMail = "Default";
    /**
     * x_information is nonzero while the information panel is shown and zero while it is hidden,
     * which the menu toggle relies on. x_messages mirrors the stored allowance and is read again
     * from preferences before most uses.
     */
    private int x_information = 0, x_messages = 0;

    /**
     * Parallel lists: index i across names, answers, messages, ids and keys is one chat row.
     * MyAdapter holds the same three list objects, so every add, set or clear must keep all five
     * lists the same length and be followed by notifyDataSetChanged.
     */
    private final ArrayList<String> array_names = new ArrayList<>();
    private final ArrayList<String> array_answers = new ArrayList<>();
    private final ArrayList<String> array_messages = new ArrayList<>();
    /**
     * Sender IDs blocked during this screen's life. loadChat skips new rows from them, while rows
     * already listed stay.
     */
    private final ArrayList<String> array_block = new ArrayList<>();
    /**
     * Replaced in onCreate with the device's ANDROID_ID. It is written as "idd" on every sent
     * message, and both the blacklist check and the long-press check compare against it.
     */
    private String userID = "default";
    /**
     * Filled from the "Blacklist" node; blockUser searches it for userID.
     */
    private ArrayList<String> blackList;
    private final ArrayList<String> array_ids = new ArrayList<>();
    /**
     * Database key of each listed row, used by onChildChanged to find the row that a changed node
     * belongs to.
     */
    private final ArrayList<String> array_keys = new ArrayList<>();
    /**
     * Set to false when the user confirms leaving, so that dismissing the exit interstitial does
     * not start a new interstitial load while the screen closes.
     */
    private boolean adState = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_training_activity);

        // "Chat Randoms" holds the room number, and the default 100 marks that none has been
        // picked yet. A number is drawn and saved once, and every later launch reuses that same
        // room.
        int x_rand = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE).getInt("Chat Randoms", 100);
        if (x_rand == 100) {
            x_rand = new Random().nextInt(1);
            SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE).edit();
            editor.putInt("Chat Randoms", x_rand);
            editor.apply();
        }
        // Read again after the possible write; apply updates the in-memory preferences at once, so
        // this read sees the number just stored.
        final int training_room = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE).getInt("Chat Randoms", 100);

        // The device ID is this user's identity in the chat: it goes out as "idd" and is what the
        // blacklist lists.
        userID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Uses the last signed-in Google account, if there is one, for the name and mail sent with
        // each message.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            googleName = account.getDisplayName();
            googleMail = account.getEmail();
        }

        String user_mail = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getString("user_mail", "default@gmail.com");

        // A stored "user_mail" other than the placeholder address overrides the mail taken from
        // the account.
        if (!user_mail.equals("default@gmail.com")) {
            googleMail = user_mail;
        }

        base = new ZipBaseClass(getApplicationContext());
        // Touches outside the dialog do not close it, so it stays up until the mail lookup
        // answers.
        wait_dialog = new Dialog(this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);

        Toolbar myToolbar = findViewById(R.id.training_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();

        // Fails at once if the toolbar did not yield an action bar, before the up arrow is enabled
        // on it.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        list = findViewById(R.id.training_list);
        edit_message = findViewById(R.id.training_message);
        txt_answer = findViewById(R.id.training_answer);
        linear_answer = findViewById(R.id.training_layout_answer);
        linear_information = findViewById(R.id.training_linear_information);
        linear_chat = findViewById(R.id.training_layout_chat);
        linear_block = findViewById(R.id.training_layout_block);
        txt_count = findViewById(R.id.training_your_message_count);
        txt_messages = findViewById(R.id.training_your_messages);
        btn_send = findViewById(R.id.training_btn_send);

        final SharedPreferences preferences = getSharedPreferences("LearnChineseFirst", MODE_PRIVATE);
        boolean first = preferences.getBoolean(DATABASE_CHAT_INVITATION, true);

        // Shows the advice notice on the first visit only. The flag is stored false right after
        // show, so the notice will not return even if the user leaves without pressing its button.
        if (first) {
            final Dialog notice = new Dialog(this);
            notice.setContentView(R.layout.private_dialog_notice);
            notice.setCanceledOnTouchOutside(false);

            TextView textView = notice.findViewById(R.id.dialog_notice_title);
            TextView messageView = notice.findViewById(R.id.dialog_notice_message);
            Button button = notice.findViewById(R.id.dialog_notice_button);

            textView.setText(R.string.base_notice);
            messageView.setText(R.string.chat_advice_message);
            button.setText(R.string.base_done);

            button.setOnClickListener(v -> notice.cancel());

            notice.show();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(DATABASE_CHAT_INVITATION, false);
            editor.apply();
        }

        chinese_username = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getString(DATABASE_USERNAME_CHINESE, DATABASE_USERNAME_CHINESE_VALUE);
        // The default of 50 means a first-time user starts with 50 messages.
        x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);

        // With messages left, the count is shown and input is enabled. The information panel is
        // hidden and x_information reset, and mode 2 picks the hint ending in _tr while any other
        // mode picks the one ending in _sm.
        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));

            if (linear_information.getVisibility() == View.VISIBLE) {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }

            if (base.getMode() == 2)
                edit_message.setHint(R.string.change_chat_hint_chinese_tr);
            else
                edit_message.setHint(R.string.change_chat_hint_chinese_sm);

            edit_message.setEnabled(true);
        } else {
            // With nothing left, the panel is shown and counted in x_information, and input is
            // disabled, so only a refill flow can enable it again.
            if (linear_information.getVisibility() == View.GONE) {
                linear_information.setVisibility(View.VISIBLE);
                x_information = x_information + 1;
            }

            edit_message.setHint(R.string.chat_no_messages_button);
            txt_messages.setText(R.string.chat_no_messages_description);
            txt_count.setVisibility(View.GONE);
            edit_message.setEnabled(false);
        }

        // Ads load once the SDK has initialized. Consent states 0 or 1 request personalized ads
        // and 2 or 3 non-personalized ones; any other stored value loads nothing, so every show
        // path then falls to its no-ad branch.
        MobileAds.initialize(this, initializationStatus -> {
            int state = getAdMobEUConsentState();
            if (state == 0 || state == 1) {
                createPersonalizedInterstitialAd();
                createPersonalizedRewardAd();
            } else if (state == 2 || state == 3) {
                createNonPersonalizedInterstitialAd();
                createNonPersonalizedRewardAd();
            }
        });

        // Used only for the send cooldown: posts runnable after a send and removes it in onStop.
        handler = new Handler();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Built once and reused. trainingSendMessage shows it when the allowance reaches zero, and
        // its button runs the refill flow below.
        message_dialog = new Dialog(this);
        message_dialog.setContentView(R.layout.private_dialog_notice);
        message_dialog.setCanceledOnTouchOutside(false);

        Button button = message_dialog.findViewById(R.id.dialog_notice_button);
        // Refill flow, the same as trainingSeeAd and the menu's ad item. A loaded rewarded ad
        // comes first and grants 50 once the reward is earned. Next, a loaded interstitial grants
        // 15 when the user agrees, but only while fewer than 8 remain. Otherwise fewer than 8
        // remaining earns a free 10. Example: 3 left with only an interstitial loaded becomes 18
        // after confirming.
        button.setOnClickListener(v -> {
            message_dialog.cancel();

            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    final Dialog my_dialog = new Dialog(ITrainingActivity.this);
                    my_dialog.setContentView(R.layout.private_dialog_base);
                    my_dialog.setCanceledOnTouchOutside(false);

                    TextView title = my_dialog.findViewById(R.id.dialog_base_title);
                    TextView message = my_dialog.findViewById(R.id.dialog_base_message);
                    Button yesButton = my_dialog.findViewById(R.id.dialog_base_ok);
                    Button noButton = my_dialog.findViewById(R.id.dialog_base_no);

                    title.setText(getString(R.string.chat_reward_title));
                    message.setText(getString(R.string.chat_reward_ad_description));

                    my_dialog.show();

                    yesButton.setOnClickListener(v1 -> {
                        my_dialog.cancel();

                        // The grant happens only inside the earned-reward callback and starts from
                        // a fresh read of the stored count, so closing the ad before the reward
                        // adds nothing.
                        MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                            Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");
                            x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                            updateMessagesCount(x_messages + 50);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }

                            // The refill always sets the _sm hint here, unlike onCreate, which
                            // picks the hint by mode.
                            edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });

                    noButton.setOnClickListener(v12 -> my_dialog.cancel());
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);

                    // The threshold of 8 keeps the interstitial offer for users who are nearly or
                    // fully out of messages.
                    if (x_messages < 8) {
                        final Dialog my_dialog = new Dialog(ITrainingActivity.this);
                        my_dialog.setContentView(R.layout.private_dialog_base);
                        my_dialog.setCanceledOnTouchOutside(false);

                        TextView title = my_dialog.findViewById(R.id.dialog_base_title);
                        TextView message = my_dialog.findViewById(R.id.dialog_base_message);
                        Button yesButton = my_dialog.findViewById(R.id.dialog_base_ok);
                        Button noButton = my_dialog.findViewById(R.id.dialog_base_no);

                        title.setText(getString(R.string.chat_no_reward));
                        message.setText(getString(R.string.chat_ad_description));

                        my_dialog.show();

                        yesButton.setOnClickListener(v12 -> {
                            my_dialog.cancel();

                            // The 15 messages are added right after show is called, without
                            // waiting for the ad to close or checking that it appeared.
                            MyInterstitialAd.show(ITrainingActivity.this);

                            updateMessagesCount(x_messages + 15);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }

                            edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });

                        noButton.setOnClickListener(v13 -> my_dialog.cancel());
                    } else
                        base.longMessage(getString(R.string.chat_have_messages_long));
                } else {
                    // With no ad loaded, fewer than 8 remaining earns 10 plus a notice that no ads
                    // were available; with 8 or more this branch does nothing at all. Example: 2
                    // left becomes 12.
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);

                    if (x_messages < 8) {
                        updateMessagesCount(getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50) + 10);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }

                        edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                    }
                }
            } else
                base.longMessage(getString(R.string.base_net));
        });

        // Starts empty, so blockUser, called from onStart, finds nothing until the first blacklist
        // read has filled the list.
        blackList = new ArrayList<>();
        blackReference = FirebaseDatabase.getInstance().getReference().child("Blacklist");
        // Every device with the same stored room number writes to and listens on this one node.
        reference = FirebaseDatabase.getInstance().getReference().child("Learn Chinese Language").child("All Chats").child(FIRE_TRAINING_GROUP).child(FIRE_TRAINING_ROOM + training_room + ")");

        // Firebase calls onChildAdded once for each message already stored when the listener is
        // attached, then once for each new one, so this handler both loads the history and streams
        // live messages.
        childListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                loadChat(snapshot);

                // The blacklist is read again after every added message, so a device that is added
                // to it gets locked out at the next chat event.
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing or empty node leaves the previous list untouched. Each entry
                        // needs an "idd" child, or requireNonNull throws.
                        if (snapshot.exists()) {
                            blackList.clear();
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                String s = Objects.requireNonNull(dataSnapshot.child("idd").getValue()).toString();
                                blackList.add(s);
                            }
                        }

                        // Runs whether or not the node existed, checking against whatever list is
                        // now held.
                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
                // A key not in array_keys is appended through loadChat as a new row. That covers
                // rows skipped as blocked and rows dropped by the 150-row clear.
                int index = array_keys.indexOf(snapshot.getKey());
                if (index < 0) {
                    loadChat(snapshot);
                } else {
                    // Updates the row in place at the same index in all four value lists;
                    // array_keys already holds the matching key. A child value that is not a
                    // String throws ClassCastException on these casts.
                    array_answers.set(index, (String) snapshot.child("ans").getValue());
                    array_ids.set(index, (String) snapshot.child("idd").getValue());
                    array_messages.set(index, (String) snapshot.child("msg").getValue());
                    array_names.set(index, (String) snapshot.child("use").getValue());
                    ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                }

                // Same blacklist refresh as for added messages, so edits also trigger the lockout
                // check.
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            blackList.clear();
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                String s = Objects.requireNonNull(dataSnapshot.child("idd").getValue()).toString();
                                blackList.add(s);
                            }
                        }

                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            // Removals and moves are ignored; the local lists only grow, or get cleared by
            // loadChat's 150-row cap.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
            }
        });

        // loadChat casts list.getAdapter() to BaseAdapter, so the adapter has to be in place
        // before any chat event is handled.
        MyAdapter adapter = new MyAdapter(array_names, array_answers, array_messages);
        list.setAdapter(adapter);
        // Scrolls toward the newest row.
        list.setSelection(array_names.size());

        // Tapping a row quotes it: "name message" goes into the answer bar, and
        // trainingSendMessage sends that text as the "ans" field while the bar is visible. Taps
        // are ignored while input is disabled.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (edit_message.isEnabled()) {
                String s = array_names.get(position) + " " + array_messages.get(position);
                txt_answer.setText(s);

                linear_answer.setVisibility(View.VISIBLE);
                list.setSelection(array_names.size());
            }
        });

        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // The menu opens only for rows sent from other devices; returning false for the user's
            // own rows leaves the long press unhandled.
            if (!userID.equals(array_ids.get(position))) {
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.block_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    // Both menu actions need a connection, and without one they show a short
                    // notice instead.
                    if (itemId == R.id.menu_block_block) {
                        if (base.isConnected()) {
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.private_dialog_base);
                            dialog.setCanceledOnTouchOutside(false);

                            TextView message = dialog.findViewById(R.id.dialog_base_message);
                            TextView title = dialog.findViewById(R.id.dialog_base_title);
                            Button yesButton = dialog.findViewById(R.id.dialog_base_ok);
                            Button noButton = dialog.findViewById(R.id.dialog_base_no);

                            message.setText(getString(R.string.chat_dialog_block));

                            dialog.show();

                            yesButton.setOnClickListener(v -> {
                                if (dialog.isShowing())
                                    dialog.cancel();

                                // The block is local to this screen. The sender's ID joins
                                // array_block so loadChat skips their later messages, while rows
                                // already shown stay and nothing is written to the database.
                                array_block.add(array_ids.get(position));

                                base.longMessage(getString(R.string.chat_block_done));
                            });

                            noButton.setOnClickListener(v -> {
                                if (dialog.isShowing())
                                    dialog.cancel();
                            });
                        } else
                            base.shortMessage(getString(R.string.base_net));

                        // Returning true marks the menu click as handled; other item IDs return
                        // false.
                        return true;
                    } else if (itemId == R.id.menu_block_report) {
                        if (base.isConnected()) {
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.private_dialog_base);
                            dialog.setCanceledOnTouchOutside(false);

                            TextView message = dialog.findViewById(R.id.dialog_base_message);
                            TextView title = dialog.findViewById(R.id.dialog_base_title);
                            Button yesButton = dialog.findViewById(R.id.dialog_base_ok);
                            Button noButton = dialog.findViewById(R.id.dialog_base_no);

                            // Reuses the generic yes/no layout, setting the report title and text.
                            message.setText(getString(R.string.dialog_block));
                            title.setText(R.string.chat_report_title);

                            dialog.show();

                            yesButton.setOnClickListener(v -> {
                                if (dialog.isShowing())
                                    dialog.cancel();

                                // Stays up until the single read below answers, then is dismissed
                                // in each outcome before anything else happens.
                                wait_dialog.show();

                                // The report address is read each time from "Applications
                                // Links/Developer Mail" instead of being stored in the app.
                                FirebaseDatabase.getInstance().getReference()
                                        .child("Applications Links")
                                        .child("Developer Mail")
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    String dev_mail = Objects.requireNonNull(snapshot.getValue()).toString();
                                                    String subject = getString(R.string.chat_block_title) + getString(R.string.app_name) + getString(R.string.settings_report_2);

                                                    // Identifies the reported message by sender name,
                                                    // sender device ID and room number, joined with " =
                                                    // ", so the report can be matched to the chat node.
                                                    String information = array_names.get(position) + " = " + array_ids.get(position) + " = " + training_room;
                                                    String text = getString(R.string.chat_block_1) + "\n" +
                                                            getString(R.string.chat_block_2) + "\n" +
                                                            getString(R.string.chat_block_3) + "\n" +
                                                            getString(R.string.chat_block_4) + "\n" +
                                                            getString(R.string.chat_block_5) + "\n\n" +
                                                            getString(R.string.base_divider) + "\n" +
                                                            getString(R.string.chat_block_6) + "\n" +
                                                            getString(R.string.chat_block_7) + "\n" +
                                                            information + "\n" +
                                                            getString(R.string.chat_block_8) + "\n\n" +
                                                            getString(R.string.chat_block_9) + "\n" +
                                                            getString(R.string.base_divider) + "\n" +
                                                            getString(R.string.app_name) + "\n" +
                                                            getString(R.string.base_divider);

                                                    // ACTION_SENDTO with a bare "mailto:" URI offers
                                                    // only apps that handle mail, while the address,
                                                    // subject and body travel as extras.
                                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                                    intent.setData(Uri.parse("mailto:"));
                                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{dev_mail});
                                                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                                    intent.putExtra(Intent.EXTRA_TEXT, text);

                                                    if (wait_dialog.isShowing())
                                                        wait_dialog.cancel();

                                                    startActivity(Intent.createChooser(intent, getString(R.string.main_choose_mail)));
                                                } else {
                                                    if (wait_dialog.isShowing())
                                                        wait_dialog.cancel();

                                                    base.shortMessage(getString(R.string.base_data));
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                if (wait_dialog.isShowing())
                                                    wait_dialog.cancel();

                                                Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                                            }
                                        });
                            });

                            noButton.setOnClickListener(v -> {
                                if (dialog.isShowing())
                                    dialog.cancel();
                            });
                        } else
                            base.shortMessage(getString(R.string.base_net));

                        return true;
                    } else
                        return false;
                });
                popupMenu.show();
                return true;
            }

            return false;
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks first. On yes, adState is cleared before a loaded interstitial is
        // shown, so dismissing that ad does not start a new load, and the screen finishes right
        // after show is called.
        final Dialog my_dialog = new Dialog(ITrainingActivity.this);
        my_dialog.setContentView(R.layout.private_dialog_base);
        my_dialog.setCanceledOnTouchOutside(false);

        TextView message = my_dialog.findViewById(R.id.dialog_base_message);
        Button yesButton = my_dialog.findViewById(R.id.dialog_base_ok);
        Button noButton = my_dialog.findViewById(R.id.dialog_base_no);

        message.setText(R.string.chat_exit_training);

        my_dialog.show();

        yesButton.setOnClickListener(v1 -> {
            my_dialog.cancel();
            adState = false;
            if (MyInterstitialAd != null)
                MyInterstitialAd.show(ITrainingActivity.this);
            else
                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");

            finish();
        });

        noButton.setOnClickListener(v12 -> my_dialog.cancel());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The join notice goes out only for a user with a chosen name, and only while
        // "CHINESE_CHAT_START" is still true. Once that flag is stored false, later starts skip
        // it. " " is the answer field's no-quote marker.
        if (!chinese_username.equals(DATABASE_USERNAME_CHINESE_VALUE)) {
            SharedPreferences sharedPreferences = getSharedPreferences("LearnChineseFirst", Context.MODE_PRIVATE);
            boolean join = sharedPreferences.getBoolean(DATABASE_CHAT_CHINESE_START, true);

            if (join) {
                if (base.getMode() == 2)
                    sendMessage(" ", getString(R.string.change_chat_join_chinese_tr));
                else
                    sendMessage(" ", getString(R.string.change_chat_join_chinese_sm));

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(DATABASE_CHAT_CHINESE_START, false);
                editor.apply();
            }
        }

        // Checks the blacklist as currently held; on the first start it is still empty.
        blockUser();

        // onStop removes the pending re-enable, so a send button left grey by a cooldown when the
        // screen stopped is re-enabled 2.2 seconds after the screen returns.
        if (!btn_send.isEnabled())
            handler.postDelayed(runnable, 2200);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Same one-time pattern for the leave notice, using "CHINESE_CHAT_STOP".
        if (!chinese_username.equals(DATABASE_USERNAME_CHINESE_VALUE)) {
            SharedPreferences preferences = getSharedPreferences("LearnChineseFirst", Context.MODE_PRIVATE);
            boolean left = preferences.getBoolean(DATABASE_CHAT_CHINESE_STOP, true);

            if (left) {
                if (base.getMode() == 2)
                    sendMessage(" ", getString(R.string.change_chat_left_chinese_tr));
                else
                    sendMessage(" ", getString(R.string.change_chat_left_chinese_sm));

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(DATABASE_CHAT_CHINESE_STOP, false);
                editor.apply();
            }
        }

        // Drops a pending re-enable while the screen is stopped; onStart posts it again if the
        // button is still disabled.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the room listener, so later chat events no longer reach this activity's lists
        // and views.
        reference.removeEventListener(childListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.chat_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);

        // The information item toggles the panel, using x_information as the shown/hidden state.
        if (item.getItemId() == R.id.menu_chat_information) {
            if (x_information == 0) {
                linear_information.setVisibility(View.VISIBLE);
                x_information = x_information + 1;
            } else {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
        } else if (item.getItemId() == R.id.menu_chat_ads) {
            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    final Dialog my_dialog = new Dialog(ITrainingActivity.this);
                    my_dialog.setContentView(R.layout.private_dialog_base);
                    my_dialog.setCanceledOnTouchOutside(false);

                    TextView title = my_dialog.findViewById(R.id.dialog_base_title);
                    TextView message = my_dialog.findViewById(R.id.dialog_base_message);
                    Button yesButton = my_dialog.findViewById(R.id.dialog_base_ok);
                    Button noButton = my_dialog.findViewById(R.id.dialog_base_no);

                    title.setText(getString(R.string.chat_reward_title));
                    message.setText(getString(R.string.chat_reward_ad_description));

                    my_dialog.show();

                    yesButton.setOnClickListener(v1 -> {
                        my_dialog.cancel();

                        MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                            Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");
                            x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                            updateMessagesCount(x_messages + 50);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }

                            edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });

                    noButton.setOnClickListener(v12 -> my_dialog.cancel());
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);

                    if (x_messages < 8) {
                        final Dialog my_dialog = new Dialog(ITrainingActivity.this);
                        my_dialog.setContentView(R.layout.private_dialog_base);
                        my_dialog.setCanceledOnTouchOutside(false);

                        TextView title = my_dialog.findViewById(R.id.dialog_base_title);
                        TextView message = my_dialog.findViewById(R.id.dialog_base_message);
                        Button yesButton = my_dialog.findViewById(R.id.dialog_base_ok);
                        Button noButton = my_dialog.findViewById(R.id.dialog_base_no);

                        title.setText(getString(R.string.chat_no_reward));
                        message.setText(getString(R.string.chat_ad_description));

                        my_dialog.show();

                        yesButton.setOnClickListener(v12 -> {
                            my_dialog.cancel();

                            MyInterstitialAd.show(ITrainingActivity.this);

                            updateMessagesCount(x_messages + 15);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }

                            edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });

                        noButton.setOnClickListener(v13 -> my_dialog.cancel());
                    } else
                        base.longMessage(getString(R.string.chat_have_messages_long));
                } else {
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);

                    if (x_messages < 8) {
                        updateMessagesCount(getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50) + 10);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }

                        edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                    }
                }
            } else
                base.longMessage(getString(R.string.base_net));
        } else if (item.getItemId() == android.R.id.home)
            onBackPressed();

        // Returns true for every item, including IDs not handled above.
        return true;
    }

    /**
     * The consent state is stored under "EU Consent" and reads as 0 when never stored. Callers map
     * 0 or 1 to personalized requests and 2 or 3 to non-personalized ones.
     */
    private int getAdMobEUConsentState() {
        return getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE).getInt("EU Consent", 0);
    }

    /**
     * The "npa" = "1" extra, attached through AdMobAdapter, is the AdMob setting that asks for
     * non-personalized ads.
     */
    private Bundle getBundleAds() {
        Bundle bundle = new Bundle();
        bundle.putString("npa", "1");
        return bundle;
    }

    private void createPersonalizedInterstitialAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Non Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequest);
    }

    /**
     * A successful load replaces MyInterstitialAd and attaches callbacks that keep one ad in
     * reserve: each dismissal loads the next ad for the current consent state unless adState is
     * false.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(
                this,
                getString(R.string.admob_interstitial),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(TRAINING_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                if (adState) {
                                    int state = getAdMobEUConsentState();
                                    if (state == 0 || state == 1)
                                        createPersonalizedInterstitialAd();
                                    else if (state == 2 || state == 3)
                                        createNonPersonalizedInterstitialAd();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad appears, so it cannot be shown twice,
                                // and callers see no interstitial until the reload finishes.
                                MyInterstitialAd = null;
                                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(TRAINING_ACTIVITY_TAG, loadAdError.getMessage());
                        // No retry is scheduled here, so after a failed load the refill flows fall
                        // through to their later branches.
                        MyInterstitialAd = null;
                    }
                }
        );
    }

    private void createPersonalizedRewardAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        loadRewardAd(adRequest);
    }

    private void createNonPersonalizedRewardAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Non Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadRewardAd(adRequest);
    }

    /**
     * Same pattern for rewarded ads. Dismissal reloads without checking adState, and a failed load
     * leaves MyRewardedAd null until another load starts.
     */
    private void loadRewardAd(AdRequest adRequest) {
        RewardedAd.load(
                this,
                getString(R.string.admob_reward),
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TRAINING_ACTIVITY_TAG, "Reward ad failed load");
                        Log.d(TRAINING_ACTIVITY_TAG, loadAdError.getMessage());
                        MyRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        MyRewardedAd = rewardedAd;
                        Log.d(TRAINING_ACTIVITY_TAG, "Reward ad is loaded");

                        MyRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad was shown.");
                                // Cleared on display, so the refill flows stop offering this ad at
                                // once.
                                MyRewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad failed to show.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad was dismissed.");
                                int state = getAdMobEUConsentState();
                                if (state == 0 || state == 1)
                                    createPersonalizedRewardAd();
                                else if (state == 2 || state == 3)
                                    createNonPersonalizedRewardAd();
                            }
                        });
                    }
                });
    }

    /**
     * Stores the new allowance, then reads it back into x_messages; apply has already updated the
     * in-memory value, so the read returns the new count. It refreshes the counter views, and zero
     * hides the number and shows the empty text. The input field is left alone, so callers enable
     * or disable edit_message themselves.
     */
    private void updateMessagesCount(int count) {
        SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE).edit();
        editor.putInt("MessagesCount", count);
        editor.apply();

        x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
        } else {
            txt_count.setVisibility(View.GONE);
            txt_messages.setText(R.string.chat_no_messages_description);
        }
    }

    /**
     * Acts only when this device's ID is in blackList: it swaps the chat layout for the block
     * notice, hides the keyboard, stores "Chat BLOCKED", resets both display-name preferences to
     * placeholders and closes the screen.
     */
    private void blockUser() {
        if (blackList.contains(userID)) {
            linear_chat.setVisibility(View.GONE);
            linear_block.setVisibility(View.VISIBLE);
            hideKeyboard(ITrainingActivity.this);

            SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
            editor.putBoolean("Chat BLOCKED", true);
            editor.putString(DATABASE_USERNAME_CHINESE, DATABASE_USERNAME_CHINESE_VALUE);
            editor.putString("Arab_Username", "مستخدم غير معروف:");
            editor.apply();

            Toast.makeText(ITrainingActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Uses the content view's window token, so the keyboard is hidden whichever view has focus. If
     * the activity has no content view, nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each call gets one message node. With the five children that sendMessage writes, the loop
     * body runs once. A node with a different number of children pairs the wrong values with the
     * fields or makes next() throw NoSuchElementException.
     */
    private void loadChat(DataSnapshot snapshot) {
        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
        while (iterator.hasNext()) {
            // children arrive in key order: ans, gog, idd, msg, use
            String answer = (String) iterator.next().getValue();
            String account = (String) iterator.next().getValue();
            String id = (String) iterator.next().getValue();
            String message = (String) iterator.next().getValue();
            String name = (String) iterator.next().getValue();

            // The adapter refresh and scroll below still run when a row is skipped as blocked.
            if (!array_block.contains(id)) {
                array_messages.add(message);
                array_answers.add(answer);
                array_names.add(name);
                array_ids.add(id);
                array_keys.add(snapshot.getKey());
            }

            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            list.setSelection(array_names.size());
        }

        // Caps the room at 150 rows. Once reached, the local lists are emptied and the whole room
        // node is deleted from the database, so the room starts afresh for every device listening
        // to it; the removal events that follow are ignored.
        if (array_names.size() >= 150) {
            array_names.clear();
            array_answers.clear();
            array_messages.clear();
            array_ids.clear();
            array_keys.clear();
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The snapshot is the room node, so its reference removes every message in the
                    // room, not just this device's.
                    snapshot.getRef().removeValue();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                }
            });
        }
    }

    /**
     * Renders chat rows from the three lists it shares with the activity. Its fields reuse the
     * activity's names but hold the same list objects.
     */
    class MyAdapter extends BaseAdapter {
        final ArrayList<String> array_names;
        final ArrayList<String> array_answers;
        final ArrayList<String> array_messages;

        MyAdapter(ArrayList<String> names, ArrayList<String> answers, ArrayList<String> messages) {
            array_names = names;
            array_answers = answers;
            array_messages = messages;
        }

        @Override
        public int getCount() {
            // The row count comes from the messages list, and names and answers are indexed by the
            // same position, so all lists must match in length.
            return array_messages.size();
        }

        @Override
        public Object getItem(int position) {
            return array_messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the ID; rows have no stable IDs, since the lists can be
            // cleared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row view on every call and ignores convertView, which the lint
            // suppression acknowledges.
            @SuppressLint("ViewHolder") View v = getLayoutInflater().inflate(R.layout.private_design_chat, null);
            LinearLayout linear = v.findViewById(R.id.design_chat_linear);
            LinearLayout layout = v.findViewById(R.id.design_chat_container);
            TextView txt_name = v.findViewById(R.id.design_chat_name);
            TextView txt_answer = v.findViewById(R.id.design_chat_answer);
            TextView txt_divider = v.findViewById(R.id.design_chat_divider);
            TextView txt_message = v.findViewById(R.id.design_chat_message);

            txt_name.setText(array_names.get(position));
            txt_message.setText(array_messages.get(position));

            // A single space is the no-quote marker written by trainingSendMessage and by the join
            // and leave notices. Any other answer, even an empty string, is shown above the
            // message.
            if (!array_answers.get(position).equals(" ")) {
                txt_answer.setText(array_answers.get(position));
                txt_answer.setVisibility(View.VISIBLE);
            } else {
                txt_answer.setVisibility(View.GONE);
            }

            // Own rows are found by display name, not device ID, so rows from anyone using the
            // same name are also aligned to the end with the second colour set.
            if (!array_names.get(position).equals(chinese_username)) {
                linear.setGravity(Gravity.START);
                txt_name.setTextColor(getResources().getColor(R.color.BaseColorDark));
                txt_divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark));
                layout.setBackgroundResource(R.drawable.design_input_row_one);
            } else {
                linear.setGravity(Gravity.END);
                txt_name.setTextColor(getResources().getColor(R.color.BaseColorDark3));
                txt_divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark3));
                layout.setBackgroundResource(R.drawable.design_input_row_two);
            }

            return v;
        }
    }

    /**
     * Ends the send cooldown. trainingSendMessage posts it 2200 ms after each send attempt, and
     * onStart posts it again.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            btn_send.setBackgroundResource(R.drawable.design_button_one);
            btn_send.setEnabled(true);
        }
    };

    /**
     * push() only generates a unique, time-ordered key; the message itself is written by the
     * update on that child. No completion listener is attached, so a failed write goes unnoticed
     * here.
     */
    private void sendMessage(String answer, String message) {
        HashMap<String, Object> map = new HashMap<>();
        String key = reference.push().getKey();
        reference.updateChildren(map);

        DatabaseReference db = reference.child(key);
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("use", chinese_username);
        maps.put("ans", answer);
        maps.put("msg", message);
        maps.put("idd", userID);
        // "gog" joins mail and display name with a newline; loadChat reads it but does not keep
        // it.
        maps.put("gog", googleMail + "\n" + googleName);
        db.updateChildren(maps);
    }

    /**
     * Send handler bound from the layout. It needs a connection and a stored allowance above zero;
     * when the allowance is zero it sends nothing and shows nothing, yet the cooldown below still
     * starts.
     */
    public void trainingSendMessage(View view) {
        if (base.isConnected()) {
            x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
            if (x_messages > 0) {
                // " " when no quote is attached, matching the marker MyAdapter hides.
                String answerText = " ";
                if (linear_answer.getVisibility() == View.VISIBLE)
                    answerText = txt_answer.getText().toString();

                final String answer = answerText;
                final String message = edit_message.getText().toString();
                // Blank or whitespace-only text shows a prompt instead of sending.
                if (!message.trim().isEmpty()) {
                    // Text containing any of these Arabic letters or short-vowel marks is not sent
                    // directly; a confirmation dialog below lets the user send it anyway.
                    if (!message.contains("ذ") && !message.contains("ض") && !message.contains("ص") && !message.contains("ث") &&
                            !message.contains("ق") && !message.contains("ف") && !message.contains("غ") && !message.contains("ع") &&
                            !message.contains("ه") && !message.contains("خ") && !message.contains("ح") && !message.contains("ج") &&
                            !message.contains("د") && !message.contains("ش") && !message.contains("س") && !message.contains("ي") &&
                            !message.contains("ب") && !message.contains("ل") && !message.contains("ا") && !message.contains("ت") &&
                            !message.contains("ن") && !message.contains("م") && !message.contains("ك") && !message.contains("ط") &&
                            !message.contains("ئ") && !message.contains("ء") && !message.contains("ؤ") && !message.contains("ر") &&
                            !message.contains("ى") && !message.contains("ة") && !message.contains("و") && !message.contains("ز") &&
                            !message.contains("ظ") && !message.contains("إ") && !message.contains("آ") && !message.contains("أ") &&
                            !message.contains("َ") && !message.contains("ِ") && !message.contains("ٍ") && !message.contains("ً") &&
                            !message.contains("ُ") && !message.contains("ٌ") && !message.contains("ْ")) {
                        sendMessage(answer, message);
                        linear_answer.setVisibility(View.GONE);
                        edit_message.requestFocus();
                        edit_message.setText("");
                        // After this call, x_messages holds the reduced count that the next checks
                        // read. Example: sending with 4 left stores 3 and opens the information
                        // panel; sending with 1 left stores 0 and runs the end branch.
                        updateMessagesCount(x_messages - 1);

                        if (x_messages <= 3) {
                            if (linear_information.getVisibility() == View.GONE) {
                                linear_information.setVisibility(View.VISIBLE);
                                x_information = x_information + 1;
                            }
                        }

                        // Last message spent: posts an end notice to the room with the same answer
                        // text, shows the panel, disables input and shows the refill dialog.
                        if (x_messages == 0) {
                            if (base.getMode() == 2)
                                sendMessage(answer, getString(R.string.chat_count_end_chinese_tr));
                            else
                                sendMessage(answer, getString(R.string.chat_count_end_chinese_sm));

                            if (linear_information.getVisibility() == View.GONE) {
                                linear_information.setVisibility(View.VISIBLE);
                                x_information = x_information + 1;
                            }

                            edit_message.setHint(R.string.chat_no_messages_button);
                            edit_message.setEnabled(false);

                            message_dialog.show();
                        }
                    } else {
                        Dialog d = new Dialog(this);
                        d.setContentView(R.layout.private_dialog_base);
                        d.setCanceledOnTouchOutside(false);

                        TextView txt = d.findViewById(R.id.dialog_base_message);
                        Button bt = d.findViewById(R.id.dialog_base_ok);
                        Button cn = d.findViewById(R.id.dialog_base_no);

                        txt.setText(getString(R.string.chat_no_arab) + "\n" + getString(R.string.chat_sent_any_way));

                        d.show();

                        // A confirmed send repeats the normal path without the check for 3 or
                        // fewer. x_messages is read when the button is pressed, so it reflects any
                        // change made meanwhile.
                        bt.setOnClickListener(v -> {
                            sendMessage(answer, message);
                            linear_answer.setVisibility(View.GONE);
                            edit_message.requestFocus();
                            edit_message.setText("");
                            updateMessagesCount(x_messages - 1);

                            if (x_messages == 0) {
                                sendMessage(answer, getString(base.getMode() == 2 ? R.string.chat_count_end_chinese_tr : R.string.chat_count_end_chinese_sm));
                                if (linear_information.getVisibility() == View.GONE) {
                                    linear_information.setVisibility(View.VISIBLE);
                                    x_information = x_information + 1;
                                }
                                edit_message.setHint(R.string.chat_no_messages_button);
                                edit_message.setEnabled(false);
                                message_dialog.show();
                            }

                            // The dialog closes only after the send and its checks have run.
                            d.cancel();
                        });

                        cn.setOnClickListener(v -> d.cancel());
                    }
                } else
                    base.longMessage(getString(R.string.chat_write_first));
            }
        } else
            base.longMessage(getString(R.string.base_net));

        // Runs in every outcome, including the no-connection case, the blank-text prompt and the
        // dialogs, so the button is greyed and disabled until runnable restores it 2200 ms later.
        btn_send.setBackgroundResource(R.drawable.design_button_gray);
        btn_send.setEnabled(false);
        handler.postDelayed(runnable, 2200);
    }

    /**
     * Closes the quote bar; the next send then carries the " " no-quote marker.
     */
    public void trainingCancelAnswer(View view) {
        if (linear_answer.getVisibility() == View.VISIBLE) {
            linear_answer.setVisibility(View.GONE);
        }
    }

    /**
     * Layout-bound entry into the same refill flow as message_dialog's button and the menu item,
     * with identical grants: 50, 15 or 10.
     */
    public void trainingSeeAd(View view) {
        if (base.isConnected()) {
            if (MyRewardedAd != null) {
                final Dialog my_dialog = new Dialog(ITrainingActivity.this);
                my_dialog.setContentView(R.layout.private_dialog_base);
                my_dialog.setCanceledOnTouchOutside(false);

                TextView title = my_dialog.findViewById(R.id.dialog_base_title);
                TextView message = my_dialog.findViewById(R.id.dialog_base_message);
                Button yesButton = my_dialog.findViewById(R.id.dialog_base_ok);
                Button noButton = my_dialog.findViewById(R.id.dialog_base_no);

                title.setText(getString(R.string.chat_reward_title));
                message.setText(getString(R.string.chat_reward_ad_description));

                my_dialog.show();

                yesButton.setOnClickListener(v1 -> {
                    my_dialog.cancel();

                    MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                        Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");
                        x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                        updateMessagesCount(x_messages + 50);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }

                        edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_continue));
                    });
                });

                noButton.setOnClickListener(v12 -> my_dialog.cancel());
            } else if (MyInterstitialAd != null) {
                x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);

                if (x_messages < 8) {
                    final Dialog my_dialog = new Dialog(ITrainingActivity.this);
                    my_dialog.setContentView(R.layout.private_dialog_base);
                    my_dialog.setCanceledOnTouchOutside(false);

                    TextView title = my_dialog.findViewById(R.id.dialog_base_title);
                    TextView message = my_dialog.findViewById(R.id.dialog_base_message);
                    Button yesButton = my_dialog.findViewById(R.id.dialog_base_ok);
                    Button noButton = my_dialog.findViewById(R.id.dialog_base_no);

                    title.setText(getString(R.string.chat_no_reward));
                    message.setText(getString(R.string.chat_ad_description));

                    my_dialog.show();

                    yesButton.setOnClickListener(v12 -> {
                        my_dialog.cancel();

                        MyInterstitialAd.show(ITrainingActivity.this);

                        // Uses x_messages as read just before the dialog, not a fresh read at
                        // click time.
                        updateMessagesCount(x_messages + 15);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }

                        edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    });

                    noButton.setOnClickListener(v13 -> my_dialog.cancel());
                } else
                    base.longMessage(getString(R.string.chat_have_messages_long));
            } else {
                x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);

                if (x_messages < 8) {
                    updateMessagesCount(getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("MessagesCount", 50) + 10);

                    if (linear_information.getVisibility() == View.VISIBLE) {
                        linear_information.setVisibility(View.GONE);
                        x_information = 0;
                    }

                    edit_message.setHint(R.string.change_chat_hint_chinese_sm);
                    edit_message.setEnabled(true);
                    imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                    base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                }
            }
        } else
            base.longMessage(getString(R.string.base_net));
    }

    /**
     * Report from the screen's own button. It is the same mail flow as the long-press report,
     * without the line that identifies a specific message.
     */
    public void trainingReport(View view) {
        if (base.isConnected()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            TextView message = dialog.findViewById(R.id.dialog_base_message);
            TextView title = dialog.findViewById(R.id.dialog_base_title);
            Button yesButton = dialog.findViewById(R.id.dialog_base_ok);
            Button noButton = dialog.findViewById(R.id.dialog_base_no);

            message.setText(getString(R.string.dialog_block));
            title.setText(R.string.chat_report_title);

            dialog.show();

            yesButton.setOnClickListener(v -> {
                if (dialog.isShowing())
                    dialog.cancel();

                wait_dialog.show();

                FirebaseDatabase.getInstance().getReference()
                        .child("Applications Links")
                        .child("Developer Mail")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    String dev_mail = Objects.requireNonNull(snapshot.getValue()).toString();
                                    String subject = getString(R.string.chat_block_title) + getString(R.string.app_name) + getString(R.string.settings_report_2);

                                    String text = getString(R.string.chat_block_1) + "\n" +
                                            getString(R.string.chat_block_2) + "\n" +
                                            getString(R.string.chat_block_3) + "\n" +
                                            getString(R.string.chat_block_4) + "\n" +
                                            getString(R.string.chat_block_5) + "\n\n" +
                                            getString(R.string.base_divider) + "\n" +
                                            getString(R.string.chat_block_6) + "\n" +
                                            getString(R.string.chat_block_7) + "\n" +
                                            getString(R.string.chat_block_8) + "\n\n" +
                                            getString(R.string.chat_block_9) + "\n" +
                                            getString(R.string.base_divider) + "\n" +
                                            getString(R.string.app_name) + "\n" +
                                            getString(R.string.base_divider);

                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    intent.setData(Uri.parse("mailto:"));
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{dev_mail});
                                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    intent.putExtra(Intent.EXTRA_TEXT, text);

                                    if (wait_dialog.isShowing())
                                        wait_dialog.cancel();

                                    startActivity(Intent.createChooser(intent, getString(R.string.main_choose_mail)));
                                } else {
                                    if (wait_dialog.isShowing())
                                        wait_dialog.cancel();

                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if (wait_dialog.isShowing())
                                    wait_dialog.cancel();

                                Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });

            noButton.setOnClickListener(v -> {
                if (dialog.isShowing())
                    dialog.cancel();
            });
        } else
            base.shortMessage(getString(R.string.base_net));
    }

    /**
     * Layout-bound back button, which goes through the same exit confirmation as the system back
     * key.
     */
    public void trainingBack(View view) {
        onBackPressed();
    }
}
