/*
 * Runs a group chat screen backed by one room node of a Firebase Realtime Database, where each
 * message is a child node holding answer, account, id, message and username fields. onCreate picks
 * and stores the room number, wires the views, starts ad loading and attaches a child listener
 * that feeds loadChat, which appends to parallel lists shown by MyAdapter. Sending goes through
 * chatSendMessage, which spends one unit of a message allowance kept in SharedPreferences under
 * MessagesCount and writes through sendMessage; a rewarded ad, an interstitial ad or a no-ad
 * fallback refills that allowance. Every add or change event rereads the Blacklist node, and
 * blockUser closes the screen when this device's id is listed there.
 */
package com.elviren.learnchinese;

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
import androidx.annotation.Nullable;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HChatActivity extends AppCompatActivity {

    private static final String CHAT_ACTIVITY_TAG = "CHAT_ACTIVITY";
    public static final String DATABASE_CHAT_ARAB_START = "ARAB_CHAT_START";
    public static final String DATABASE_CHAT_ARAB_STOP = "ARAB_CHAT_STOP";
    /**
     * Replaced in onCreate by the signed-in Google account's display name; sendMessage joins it
     * with googleMail into the gog field of every message it writes.
     */
    private String googleName = "Default";
    private String googleMail = "Default";
    public static final String FIRE_KID_IDD = "idd";
    public static final String FIRE_CHAT_ALL = "All Chats";
    public static final String FIRE_CHILD_BLACK = "Blacklist";
    public static final String FIRE_CHAT_GROUP = "Chat Rooms";
    public static final String FIRE_CHAT_ROOM = "Chat Room (";
    public static final String DATABASE_CHAT_RANDOM = "Chat Randoms";
    /**
     * Sentinel stored under Chat Randoms meaning no room has been assigned yet; onCreate replaces
     * it the first time and later launches reuse the stored room.
     */
    public static final int DATABASE_CHAT_RANDOM_DEFAULT = 100;
    /**
     * Mirrors the information panel: 0 while it is hidden, above 0 once shown.
     * onOptionsItemSelected uses it to decide between showing and hiding, so every code path that
     * changes the panel's visibility also resets or increments it.
     */
    private int x_information = 0;
    public static final String DATABASE_CHAT_MESSAGES_COUNT = "MessagesCount";
    /**
     * Cached copy of the allowance stored under MessagesCount. Most paths reread it from
     * preferences before use, and updateMessagesCount always reloads it from the stored value
     * after writing.
     */
    private int x_messages = 0;
    public static final String DATABASE_USERNAME_ARAB = "Arab_Username";
    /**
     * Default username. While the stored username still equals it, onStart and onStop send no join
     * or leave message, and blockUser writes it back when the device is blacklisted.
     */
    public static final String DATABASE_USERNAME_ARAB_VALUE = "مستخدم غير معروف:";
    /**
     * array_names, array_answers, array_messages, array_ids and array_keys are parallel lists:
     * index i in each one describes the same chat row, so every add, set or clear must touch all
     * five together or rows get mismatched.
     */
    private final ArrayList<String> array_names = new ArrayList<>();
    private final ArrayList<String> array_answers = new ArrayList<>();
    private final ArrayList<String> array_messages = new ArrayList<>();
    /**
     * Device ids blocked from the long-press menu, held only for this activity instance. loadChat
     * skips messages from them that arrive later, but rows already in the list stay visible.
     */
    private final ArrayList<String> array_block = new ArrayList<>();
    private String arab_username;
    /**
     * Filled with the ANDROID_ID in onCreate; compared with each message's idd to tell own
     * messages apart and with the blacklist entries in blockUser.
     */
    private String userID = "default";
    private final ArrayList<String> array_ids = new ArrayList<>();
    /**
     * Database key of the message node behind each row; onChildChanged looks the changed key up
     * here to find the row to update in place.
     */
    private final ArrayList<String> array_keys = new ArrayList<>();
    public static final String DATABASE_CHAT_BLOCKED = "Chat BLOCKED";
    /**
     * Ids read from the idd child of every Blacklist entry; replaced on each add or change event
     * as long as the Blacklist node exists.
     */
    private ArrayList<String> blackList;
    private DatabaseReference blackReference;
    /**
     * Posts runnable to re-enable the send button 2200 ms after a tap; onStop removes the pending
     * post and onStart posts it again.
     */
    private android.os.Handler handler;
    private Dialog message_dialog;
    private Dialog wait_dialog;
    private DatabaseReference reference;
    private ChildEventListener childListener;
    private ZipBaseClass base;
    private ListView list;
    private EditText edit_message;
    private TextView txt_answer;
    private LinearLayout linear_answer;
    private LinearLayout linear_information;
    private LinearLayout linear_chat;
    private LinearLayout linear_block;
    private TextView txt_count;
    private TextView txt_messages;
    private FrameLayout btn_send;
    /**
     * Null until an ad has loaded and set back to null once it is shown, so a non-null value means
     * an ad is ready; MyInterstitialAd follows the same rule.
     */
    private RewardedAd MyRewardedAd;
    private InterstitialAd MyInterstitialAd;
    private InputMethodManager imm;
    /**
     * Cleared when the user confirms leaving, so a dismissed interstitial does not start loading
     * another ad for an activity that is finishing.
     */
    private boolean adState = true;

    /**
     * Builds the screen in a fixed order: room choice, identity, views, allowance state, ads, the
     * refill dialog, database references and listener, then the list adapter and its click
     * handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_chat_activity);

        // A stored value equal to the default means no room was chosen yet; the chosen number is
        // saved once and reused on every later launch, so the device always rejoins the same room.
        int x_rand = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_RANDOM, DATABASE_CHAT_RANDOM_DEFAULT);
        if(x_rand == DATABASE_CHAT_RANDOM_DEFAULT){
            Random obj = new Random();
            int rand_group = obj.nextInt(1);
            SharedPreferences preferences_random = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences_random.edit();
            editor.putInt(DATABASE_CHAT_RANDOM, rand_group);
            editor.apply();
        }
        // Reread after the possible write; apply updates the in-memory preferences immediately, so
        // the freshly stored room number is returned here.
        final int chat_room = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_RANDOM, DATABASE_CHAT_RANDOM_DEFAULT);

        userID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            googleName = account.getDisplayName();
            googleMail = account.getEmail();
        }
        // A mail saved under user_mail overrides the Google account's mail unless it still equals
        // the stored default value.
        String user_mail = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getString("user_mail", "default@gmail.com");
        if (!user_mail.equals("default@gmail.com")) {
            googleMail = user_mail;
        }

        base = new ZipBaseClass(getApplicationContext());

        // Shown while the developer mail is fetched for a report, and closed in every outcome of
        // that fetch.
        wait_dialog = new Dialog(HChatActivity.this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);

        Toolbar toolbar = findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);

        list = findViewById(R.id.chat_list);
        edit_message = findViewById(R.id.chat_message);
        txt_answer = findViewById(R.id.chat_answer);
        linear_answer = findViewById(R.id.chat_layout_answer);
        linear_information = findViewById(R.id.chat_linear_information);
        linear_chat = findViewById(R.id.chat_layout_chat);
        linear_block = findViewById(R.id.chat_layout_block);
        txt_count = findViewById(R.id.chat_your_message_count);
        txt_messages = findViewById(R.id.chat_your_messages);
        btn_send = findViewById(R.id.chat_btn_send);

        arab_username = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getString(DATABASE_USERNAME_ARAB, DATABASE_USERNAME_ARAB_VALUE);
        // The allowance defaults to 50 on first use. With any left, the counter is shown and
        // typing is allowed; at 0 the input is disabled and the information panel opened, with
        // x_information kept in step with the panel.
        x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
        if(x_messages != 0){
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
            if(linear_information.getVisibility() == View.VISIBLE){
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
            edit_message.setHint(R.string.chat_hint_arab);
            edit_message.setEnabled(true);
        }else{
            if(linear_information.getVisibility() == View.GONE){
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            }
            edit_message.setHint(R.string.chat_no_messages_button);
            txt_messages.setText(R.string.chat_no_messages_description);
            txt_count.setVisibility(View.GONE);
            edit_message.setEnabled(false);
        }

        // Ads load only after the SDK finishes initializing. Consent states 0 and 1 request
        // personalized ads, 2 and 3 non-personalized ones; any other stored value loads no ads at
        // all, so every refill then falls to the no-ad branch.
        MobileAds.initialize(this, initializationStatus -> {
            int consent_state = getAdMobEUConsentState();
            if (consent_state == 0 || consent_state == 1){
                createPersonalizedInterstitialAd();
                createPersonalizedRewardAd();
            }else if (consent_state == 2 || consent_state == 3){
                createNonPersonalizedInterstitialAd();
                createNonPersonalizedRewardAd();
            }
        });

        handler = new android.os.Handler();
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Shown by chatSendMessage once the allowance reaches 0; its button leads to the same
        // refill choice that the menu item and chatSeeAd offer.
        message_dialog = new Dialog(HChatActivity.this);
        message_dialog.setContentView(R.layout.private_dialog_notice);
        message_dialog.setCanceledOnTouchOutside(false);
        Button btn_get_messages = message_dialog.findViewById(R.id.dialog_notice_button);
        // Refill order: a loaded rewarded ad adds 50 after the reward callback; otherwise a loaded
        // interstitial is offered only when fewer than 8 messages remain and adds 15; otherwise,
        // with fewer than 8 left, 10 are added directly. Example: 3 stored and no ads loaded gives
        // 13. With 8 or more and no ads, nothing happens.
        btn_get_messages.setOnClickListener(v -> {
            message_dialog.cancel();
            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    Dialog reward_dialog = new Dialog(HChatActivity.this);
                    reward_dialog.setContentView(R.layout.private_dialog_base);
                    reward_dialog.setCanceledOnTouchOutside(false);
                    TextView title = reward_dialog.findViewById(R.id.dialog_base_title);
                    TextView message = reward_dialog.findViewById(R.id.dialog_base_message);
                    Button ok = reward_dialog.findViewById(R.id.dialog_base_ok);
                    Button no = reward_dialog.findViewById(R.id.dialog_base_no);
                    title.setText(getString(R.string.chat_reward_title));
                    message.setText(getString(R.string.chat_reward_ad_description));
                    reward_dialog.show();
                    ok.setOnClickListener(v2 -> {
                        reward_dialog.cancel();
                        // The bonus is applied inside the reward callback, based on the count
                        // reread at that moment, so a stored 0 becomes 50; closing the ad early
                        // without earning the reward adds nothing.
                        MyRewardedAd.show(HChatActivity.this, rewardItem -> {
                            Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                            x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                            x_messages = x_messages + 50;
                            updateMessagesCount(x_messages);
                            if(linear_information.getVisibility() == View.VISIBLE){
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.chat_hint_arab);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });
                    no.setOnClickListener(v2 -> reward_dialog.cancel());
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    // With 8 or more messages left the interstitial is not offered and only a
                    // notice is shown.
                    if(x_messages < 8){
                        Dialog ad_dialog = new Dialog(HChatActivity.this);
                        ad_dialog.setContentView(R.layout.private_dialog_base);
                        ad_dialog.setCanceledOnTouchOutside(false);
                        TextView title = ad_dialog.findViewById(R.id.dialog_base_title);
                        TextView message = ad_dialog.findViewById(R.id.dialog_base_message);
                        Button ok = ad_dialog.findViewById(R.id.dialog_base_ok);
                        Button no = ad_dialog.findViewById(R.id.dialog_base_no);
                        title.setText(getString(R.string.chat_no_reward));
                        message.setText(getString(R.string.chat_ad_description));
                        ad_dialog.show();
                        ok.setOnClickListener(v2 -> {
                            ad_dialog.cancel();
                            MyInterstitialAd.show(HChatActivity.this);
                            // The 15 are granted right after show is called, without waiting for
                            // the ad to finish, and are added to the count read before the dialog
                            // opened.
                            x_messages = x_messages + 15;
                            updateMessagesCount(x_messages);
                            if(linear_information.getVisibility() == View.VISIBLE){
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.chat_hint_arab);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });
                        no.setOnClickListener(v2 -> ad_dialog.cancel());
                    }else{
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }
                } else {
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    if(x_messages < 8){
                        x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                        x_messages = x_messages + 10;
                        updateMessagesCount(x_messages);
                        if(linear_information.getVisibility() == View.VISIBLE){
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.chat_hint_arab);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" +
                                getString(R.string.chat_no_ads_2) + "\n" +
                                getString(R.string.base_try));
                    }
                }
            }else{
                base.longMessage(getString(R.string.base_net));
            }
        });

        // The blacklist lives at the database root, outside the app's own node.
        blackList = new ArrayList<>();
        blackReference = FirebaseDatabase.getInstance().getReference().child(FIRE_CHILD_BLACK);
        // Path of this device's room; chat_room fills the number between the parentheses, for
        // example 0 gives Chat Room (0).
        reference = FirebaseDatabase.getInstance().getReference()
                .child("Learn Chinese Language")
                .child(FIRE_CHAT_ALL)
                .child(FIRE_CHAT_GROUP)
                .child(FIRE_CHAT_ROOM + chat_room + ")");

        // The returned listener is kept so onDestroy can detach it. The database delivers each
        // existing message through onChildAdded when attached, then every new one.
        childListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Appends the message first, then reads the whole Blacklist once. If the node is
                // missing, blackList keeps its previous content; blockUser then closes the screen
                // when this device is listed.
                loadChat(snapshot);
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            blackList.clear();
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                                // An entry without an idd child makes requireNonNull throw inside
                                // the callback.
                                String str = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_IDD).getValue()).toString();
                                blackList.add(str);
                            }
                        }
                        blockUser();
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // An unknown key, for example a message skipped earlier because its sender was
                // blocked, goes through loadChat again, which applies the block filter anew.
                int index = array_keys.indexOf(snapshot.getKey());
                if(index < 0){
                    loadChat(snapshot);
                }else{
                    // A known row has its four displayed fields replaced from the named children,
                    // so the row keeps its position in the list.
                    array_answers.set(index, (String) snapshot.child("ans").getValue());
                    array_ids.set(index, (String) snapshot.child(FIRE_KID_IDD).getValue());
                    array_messages.set(index, (String) snapshot.child("msg").getValue());
                    array_names.set(index, (String) snapshot.child("use").getValue());
                    ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
                }
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            blackList.clear();
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                                String str = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_IDD).getValue()).toString();
                                blackList.add(str);
                            }
                        }
                        blockUser();
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }
            // Removals and moves are ignored, so rows deleted on the server stay on screen until
            // loadChat's reset at 150 rows clears them.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {}
            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {}
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
            }
        });

        // The adapter holds the same list objects, so calling notifyDataSetChanged after any list
        // change is enough to refresh the view.
        MyAdapter adapter = new MyAdapter(array_names, array_answers, array_messages);
        list.setAdapter(adapter);
        // Selecting the index equal to the size scrolls the list to its last row.
        list.setSelection(array_names.size());
        // A tap copies the tapped sender's name and message into the answer bar, which
        // chatSendMessage sends as the quote; it works only while the input is enabled, that is
        // while messages remain.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if(edit_message.isEnabled()){
                String str = array_names.get(position) + " " + array_messages.get(position);
                txt_answer.setText(str);
                linear_answer.setVisibility(View.VISIBLE);
                list.setSelection(array_names.size());
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // Block and report are offered only for other devices' messages; a long press on an
            // own message returns false and shows no menu.
            if(!userID.equals(array_ids.get(position))){
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.block_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    if(itemId == R.id.menu_block_block){
                        if(base.isConnected()){
                            Dialog block_dialog = new Dialog(HChatActivity.this);
                            block_dialog.setContentView(R.layout.private_dialog_base);
                            block_dialog.setCanceledOnTouchOutside(false);
                            TextView message = block_dialog.findViewById(R.id.dialog_base_message);
                            TextView title = block_dialog.findViewById(R.id.dialog_base_title);
                            Button ok = block_dialog.findViewById(R.id.dialog_base_ok);
                            Button no = block_dialog.findViewById(R.id.dialog_base_no);
                            message.setText(getString(R.string.chat_dialog_block));
                            block_dialog.show();
                            ok.setOnClickListener(v -> {
                                if(block_dialog.isShowing()){
                                    block_dialog.cancel();
                                }
                                // Blocking is local: the id is not written to the database and
                                // only messages that arrive afterwards are filtered.
                                array_block.add(array_ids.get(position));
                                base.longMessage(getString(R.string.chat_block_done));
                            });
                            no.setOnClickListener(v -> {
                                if(block_dialog.isShowing()){
                                    block_dialog.cancel();
                                }
                            });
                        }else{
                            base.shortMessage(getString(R.string.base_net));
                        }
                        return true;
                    }else if(itemId == R.id.menu_block_report){
                        if(base.isConnected()){
                            Dialog report_dialog = new Dialog(HChatActivity.this);
                            report_dialog.setContentView(R.layout.private_dialog_base);
                            report_dialog.setCanceledOnTouchOutside(false);
                            TextView message = report_dialog.findViewById(R.id.dialog_base_message);
                            TextView title = report_dialog.findViewById(R.id.dialog_base_title);
                            Button ok = report_dialog.findViewById(R.id.dialog_base_ok);
                            Button no = report_dialog.findViewById(R.id.dialog_base_no);
                            message.setText(getString(R.string.dialog_block));
                            title.setText(R.string.chat_report_title);
                            report_dialog.show();
                            ok.setOnClickListener(v -> {
                                if(report_dialog.isShowing()){
                                    report_dialog.cancel();
                                }
                                wait_dialog.show();
                                FirebaseDatabase.getInstance().getReference()
                                        .child("Applications Links").child("Developer Mail")
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if(snapshot.exists()){
                                                    String dev_mail = Objects.requireNonNull(snapshot.getValue()).toString();
                                                    String subject = getString(R.string.chat_block_title)
                                                            + getString(R.string.app_name)
                                                            + getString(R.string.settings_report_2);
                                                    // Identifies the reported message as name, device id
                                                    // and room number joined with " = ".
                                                    String information = array_names.get(position)
                                                            + " = "
                                                            + array_ids.get(position)
                                                            + " = "
                                                            + chat_room;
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
                                                    // ACTION_SENDTO with a mailto: URI limits the
                                                    // chooser to mail apps; the recipient comes from the
                                                    // database node read above.
                                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                                    intent.setData(Uri.parse("mailto:"));
                                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { dev_mail });
                                                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                                    intent.putExtra(Intent.EXTRA_TEXT, text);
                                                    if(wait_dialog.isShowing()){
                                                        wait_dialog.cancel();
                                                    }
                                                    // The wait dialog is closed before the chooser
                                                    // starts so it does not remain over the screen on
                                                    // return.
                                                    startActivity(Intent.createChooser(intent, getString(R.string.main_choose_mail)));
                                                }else{
                                                    if(wait_dialog.isShowing()){
                                                        wait_dialog.cancel();
                                                    }
                                                    base.shortMessage(getString(R.string.base_data));
                                                }
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                if(wait_dialog.isShowing()){
                                                    wait_dialog.cancel();
                                                }
                                                Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                                            }
                                        });
                            });
                            no.setOnClickListener(v -> {
                                if(report_dialog.isShowing()){
                                    report_dialog.cancel();
                                }
                            });
                        }else{
                            base.shortMessage(getString(R.string.base_net));
                        }
                        return true;
                    }
                    return false;
                });
                popupMenu.show();
                return true;
            }
            return false;
        });

    }

    /**
     * Asks for confirmation before leaving. On yes, adState is cleared first so the interstitial's
     * dismiss callback does not load a new ad, the ad is shown if one is ready, and the activity
     * finishes either way.
     */
    @Override
    public void onBackPressed() {
        Dialog exit_dialog = new Dialog(HChatActivity.this);
        exit_dialog.setContentView(R.layout.private_dialog_base);
        exit_dialog.setCanceledOnTouchOutside(false);
        TextView txt_exit = exit_dialog.findViewById(R.id.dialog_base_message);
        Button exit_ok = exit_dialog.findViewById(R.id.dialog_base_ok);
        Button exit_no = exit_dialog.findViewById(R.id.dialog_base_no);
        txt_exit.setText(R.string.chat_exit_chat);
        exit_dialog.show();
        exit_ok.setOnClickListener(v -> {
            exit_dialog.cancel();
            adState = false;
            if (MyInterstitialAd != null) {
                MyInterstitialAd.show(HChatActivity.this);
            } else {
                Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
            }
            finish();
        });
        exit_no.setOnClickListener(v -> exit_dialog.cancel());
    }

    /**
     * Sends a join notice at most once per install: the flag in LearnChineseFirst is set to false
     * after the first send and never reset here. The notice is skipped while the username is still
     * the default.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!arab_username.equals(DATABASE_USERNAME_ARAB_VALUE)){
            SharedPreferences preferences_first = getSharedPreferences("LearnChineseFirst", MODE_PRIVATE);
            boolean state = preferences_first.getBoolean(DATABASE_CHAT_ARAB_START, true);
            if(state){
                sendMessage(" ", getString(R.string.chat_join_arab));
                SharedPreferences.Editor editor = preferences_first.edit();
                editor.putBoolean(DATABASE_CHAT_ARAB_START, false);
                editor.apply();
            }
        }
        // Rechecks the blacklist as loaded so far, closing the screen at once if this device is
        // already listed.
        blockUser();
        // onStop removed any pending re-enable, so a button that is still disabled mid-cooldown
        // gets a new 2200 ms post; without it the button would stay disabled.
        if(!btn_send.isEnabled()){
            handler.postDelayed(runnable, 2200);
        }
    }

    /**
     * Sends a leave notice at most once per install, under the same username condition as onStart,
     * using its own preference flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(!arab_username.equals(DATABASE_USERNAME_ARAB_VALUE)){
            SharedPreferences preferences_first = getSharedPreferences("LearnChineseFirst", MODE_PRIVATE);
            boolean state = preferences_first.getBoolean(DATABASE_CHAT_ARAB_STOP, true);
            if(state){
                sendMessage(" ", getString(R.string.chat_left_arab));
                SharedPreferences.Editor editor = preferences_first.edit();
                editor.putBoolean(DATABASE_CHAT_ARAB_STOP, false);
                editor.apply();
            }
        }
        // Drops the pending re-enable so it does not run while the screen is stopped; onStart
        // posts it again if needed.
        handler.removeCallbacks(runnable);
    }

    /**
     * Detaches the room listener so no callbacks touch the lists or views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        reference.removeEventListener(childListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    /**
     * The information item toggles the panel through x_information, the ads item runs the same
     * refill choice as the notice dialog, and the home button goes through the exit confirmation.
     * Always returns true, so every item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);
        if(item.getItemId() == R.id.menu_chat_information){
            if(x_information == 0){
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            }else{
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
        }else if(item.getItemId() == R.id.menu_chat_ads){
            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    Dialog reward_dialog = new Dialog(HChatActivity.this);
                    reward_dialog.setContentView(R.layout.private_dialog_base);
                    reward_dialog.setCanceledOnTouchOutside(false);
                    TextView title = reward_dialog.findViewById(R.id.dialog_base_title);
                    TextView message = reward_dialog.findViewById(R.id.dialog_base_message);
                    Button ok = reward_dialog.findViewById(R.id.dialog_base_ok);
                    Button no = reward_dialog.findViewById(R.id.dialog_base_no);
                    title.setText(getString(R.string.chat_reward_title));
                    message.setText(getString(R.string.chat_reward_ad_description));
                    reward_dialog.show();
                    ok.setOnClickListener(v2 -> {
                        reward_dialog.cancel();
                        MyRewardedAd.show(HChatActivity.this, rewardItem -> {
                            Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                            x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                            x_messages = x_messages + 50;
                            updateMessagesCount(x_messages);
                            if(linear_information.getVisibility() == View.VISIBLE){
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.chat_hint_arab);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });
                    no.setOnClickListener(v2 -> reward_dialog.cancel());
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    if(x_messages < 8){
                        Dialog ad_dialog = new Dialog(HChatActivity.this);
                        ad_dialog.setContentView(R.layout.private_dialog_base);
                        ad_dialog.setCanceledOnTouchOutside(false);
                        TextView title = ad_dialog.findViewById(R.id.dialog_base_title);
                        TextView message = ad_dialog.findViewById(R.id.dialog_base_message);
                        Button ok = ad_dialog.findViewById(R.id.dialog_base_ok);
                        Button no = ad_dialog.findViewById(R.id.dialog_base_no);
                        title.setText(getString(R.string.chat_no_reward));
                        message.setText(getString(R.string.chat_ad_description));
                        ad_dialog.show();
                        ok.setOnClickListener(v2 -> {
                            ad_dialog.cancel();
                            MyInterstitialAd.show(HChatActivity.this);
                            x_messages = x_messages + 15;
                            updateMessagesCount(x_messages);
                            if(linear_information.getVisibility() == View.VISIBLE){
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.chat_hint_arab);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });
                        no.setOnClickListener(v2 -> ad_dialog.cancel());
                    }else{
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }
                } else {
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    if(x_messages < 8){
                        x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                        x_messages = x_messages + 10;
                        updateMessagesCount(x_messages);
                        if(linear_information.getVisibility() == View.VISIBLE){
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.chat_hint_arab);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" +
                                getString(R.string.chat_no_ads_2) + "\n" +
                                getString(R.string.base_try));
                    }
                }
            }else{
                base.longMessage(getString(R.string.base_net));
            }
        }else if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    /**
     * Stored consent state; a missing value reads as 0, which the callers treat as consent for
     * personalized ads.
     */
    private int getAdMobEUConsentState(){
        return getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt("EU Consent", 0);
    }

    /**
     * The npa extra set to 1 asks the AdMob adapter for non-personalized ads.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedInterstitialAd() {
        Log.d(CHAT_ACTIVITY_TAG,"Create Personalized Interstitial Ad");
        loadInterstitialAd(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedInterstitialAd(){
        Log.d(CHAT_ACTIVITY_TAG,"Create Non Personalized Interstitial Ad");
        loadInterstitialAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build());
    }

    /**
     * Stores the loaded ad in MyInterstitialAd. It is cleared when shown, so it cannot be shown
     * twice, and after dismissal a new one is requested with the current consent state as long as
     * adState is still true. A failed load leaves the field null and does not retry here.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(CHAT_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                MyInterstitialAd = null;
                                Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                if(adState){
                                    int consent_state = getAdMobEUConsentState();
                                    if (consent_state == 0 || consent_state == 1){
                                        createPersonalizedInterstitialAd();
                                    }else if (consent_state == 2 || consent_state == 3){
                                        createNonPersonalizedInterstitialAd();
                                    }
                                }
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(CHAT_ACTIVITY_TAG,"Interstitial ad failed load");
                        Log.i(CHAT_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }

    private void createPersonalizedRewardAd(){
        Log.d(CHAT_ACTIVITY_TAG, "Create Personalized Reward Ad");
        loadRewardAd(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedRewardAd(){
        Log.d(CHAT_ACTIVITY_TAG,"Create Non Personalized Reward Ad");
        loadRewardAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build());
    }

    /**
     * Same lifecycle as the interstitial: stored on load, cleared when shown, cleared on failure.
     * Unlike the interstitial, a dismissed rewarded ad always requests a replacement, without
     * checking adState.
     */
    private void loadRewardAd(AdRequest adRequest){
        RewardedAd.load(this, getString(R.string.admob_reward), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(CHAT_ACTIVITY_TAG, "Reward ad failed load");
                Log.d(CHAT_ACTIVITY_TAG, loadAdError.getMessage());
                MyRewardedAd = null;
            }
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                MyRewardedAd = rewardedAd;
                Log.d(CHAT_ACTIVITY_TAG, "Reward ad is loaded");
                MyRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad was shown.");
                        MyRewardedAd = null;
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad failed to show.");
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad was dismissed.");
                        int consent_state = getAdMobEUConsentState();
                        if (consent_state == 0 || consent_state == 1){
                            createPersonalizedRewardAd();
                        }else if (consent_state == 2 || consent_state == 3){
                            createNonPersonalizedRewardAd();
                        }
                    }
                });
            }
        });
    }

    /**
     * Inserts word into the pattern as-is between \b word-boundary anchors and returns true when
     * no match is found. Example: with message "a cat sat" and word "cat" find succeeds, so false;
     * with "category" there is no boundary after "cat", so true.
     */
    private static boolean notContains(String message, String word) {
        Pattern pattern = Pattern.compile("\\b" + word + "\\b");
        Matcher matcher = pattern.matcher(message);
        return !(matcher.find());
    }

    /**
     * Writes the new count, then reloads x_messages from preferences; apply updates the in-memory
     * copy immediately, so the reload returns count. Only the counter texts change; callers enable
     * or disable the input themselves.
     */
    private void updateMessagesCount(int count){
        SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DATABASE_CHAT_MESSAGES_COUNT, count);
        editor.apply();
        x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
        if(x_messages != 0){
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
        }else{
            txt_count.setVisibility(View.GONE);
            txt_messages.setText(R.string.chat_no_messages_description);
        }
    }

    /**
     * Does nothing unless this device's id is in blackList, so an empty list never blocks. When it
     * is listed: the chat is hidden, the blocked panel shown, the blocked flag stored, both stored
     * usernames reset to their defaults, and the screen finished.
     */
    private void blockUser(){
        if(blackList.contains(userID)){
            linear_chat.setVisibility(View.GONE);
            linear_block.setVisibility(View.VISIBLE);
            hideKeyboard(HChatActivity.this);
            SharedPreferences preferences = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(DATABASE_CHAT_BLOCKED, true);
            editor.putString("Chinese_Username", "Unknown User:");
            editor.putString(DATABASE_USERNAME_ARAB, DATABASE_USERNAME_ARAB_VALUE);
            editor.apply();
            Toast.makeText(HChatActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The snapshot is one message node. The loop reads five values per pass, so a node whose child
     * count is not a multiple of five makes next throw NoSuchElementException, and a non-string
     * value makes the cast throw.
     */
    private void loadChat(DataSnapshot snapshot){
        // Each message is stored as five children in key order: ans, gog, idd, msg, use
        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
        while(iterator.hasNext()){
            String answer = (String) iterator.next().getValue();
            String account = (String) iterator.next().getValue();
            String id = (String) iterator.next().getValue();
            String message = (String) iterator.next().getValue();
            String name = (String) iterator.next().getValue();
            // Messages from ids blocked in this session are dropped, but the adapter is still
            // notified and the list still scrolls to its end.
            if(!array_block.contains(id)){
                array_messages.add(message);
                array_answers.add(answer);
                array_names.add(name);
                array_ids.add(id);
                array_keys.add(snapshot.getKey());
            }
            ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
            list.setSelection(array_names.size());
        }
        // Once 150 rows are held in memory, all five lists are cleared and the entire room node is
        // deleted on the server, so every device's next load starts from an empty room. Example:
        // the 150th message arrives, the screen empties and the room is wiped.
        if(array_names.size() >= 150){
            array_names.clear();
            array_answers.clear();
            array_messages.clear();
            array_ids.clear();
            array_keys.clear();
            ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    snapshot.getRef().removeValue();
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                }
            });
        }
    }

    /**
     * push generates a new unique key on the client; the five fields are then written under it.
     * Their names match what loadChat reads in sorted order: ans, gog, idd, msg, use. An answer of
     * a single space means no quote.
     */
    private void sendMessage(String answer, String message){
        HashMap<String,Object> map = new HashMap<>();
        String key = reference.push().getKey();
        reference.updateChildren(map);
        DatabaseReference main_ref = reference.child(key);
        HashMap<String, Object> map_main = new HashMap<>();
        map_main.put("use", arab_username);
        map_main.put("ans", answer);
        map_main.put("msg", message);
        map_main.put(FIRE_KID_IDD, userID);
        map_main.put("gog", googleMail + "\n" + googleName);
        main_ref.updateChildren(map_main);
    }

    /**
     * Bound to the send button. With a connection and at least one message left, it sends the
     * typed text with the optional quote and spends one message; whatever the outcome, the button
     * is then grayed and disabled for 2200 ms.
     */
    public void chatSendMessage(View view){
        if (base.isConnected()) {
            // Reread so a refill made in another path is counted; with 0 left the tap only
            // triggers the cooldown.
            x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
            if(x_messages > 0){
                String answer;
                // The quote is taken only while the answer bar is visible; chatCancelAnswer hides
                // the bar but leaves its text, so hidden text is never sent.
                if(linear_answer.getVisibility() == View.VISIBLE){
                    answer = txt_answer.getText().toString();
                }else{
                    answer = " ";
                }
                String message = edit_message.getText().toString();
                // Empty or whitespace-only input is rejected with a hint and costs nothing.
                if (!message.trim().isEmpty()) {
                    // The message goes out only when notContains is true for every listed word.
                    // Any match shows a warning, finishes the activity and moves the task to the
                    // back, and no message is spent.
                    if (notContains(message, "كس")
                            && notContains(message, "كسها")
                            && notContains(message, "كسك")
                            && notContains(message, "كسي")
                            && notContains(message, "زب")
                            && notContains(message, "زبي")
                            && notContains(message, "زبو")
                            && notContains(message, "طيظ")
                            && notContains(message, "طيظي")
                            && notContains(message, "طيظك")
                            && notContains(message, "إيري")
                            && notContains(message, "ايري")
                            && notContains(message, "أيرك")
                            && notContains(message, "إيرك")
                            && notContains(message, "ايرك")
                            && notContains(message, "أيرو")
                            && notContains(message, "ايرو")
                            && notContains(message, "إيرو")
                            && notContains(message, "طيظو")
                            && notContains(message, "يلعن")
                            && notContains(message, "بكس")
                            && notContains(message, "تلحس")
                            && notContains(message, "تمصو")
                            && notContains(message, "مصو")
                            && notContains(message, "نيك")
                            && notContains(message, "نياكة")
                            && notContains(message, "نيكك")
                            && notContains(message, "نيكو")
                            && notContains(message, "طيظها")
                            && notContains(message, "نيكها")
                            && notContains(message, "بخشي")
                            && notContains(message, "يخشك")
                            && notContains(message, "بخشه")
                            && notContains(message, "عير")
                            && notContains(message, "عيري")
                            && notContains(message, "زبر")
                            && notContains(message, "زبري")
                            && notContains(message, "لحاس")
                            && notContains(message, "لحسو")
                            && notContains(message, "شرفك")
                            && notContains(message, "إلعن")
                            && notContains(message, "العن")
                            && notContains(message, "زبرو")
                            && notContains(message, "مصمص")
                            && notContains(message, "شرفها")
                            && notContains(message, "كلب")
                            && notContains(message, "كلبي")
                            && notContains(message, "حمار")
                            && notContains(message, "حمارة")
                            && notContains(message, "ثور")
                            && notContains(message, "بقرة")
                            && notContains(message, "جبان")
                            && notContains(message, "بغل")
                            && notContains(message, "غبي")
                            && notContains(message, "غبية")
                            && notContains(message, "نايك")
                            && notContains(message, "مريحهم")
                            && notContains(message, "أغبياء")
                            && notContains(message, "حمير")
                            && notContains(message, "بقر")
                            && notContains(message, "جحاش")
                            && notContains(message, "أمهاتكم")
                            && notContains(message, "نسونكم")
                            && notContains(message, "شرموطة")
                            && notContains(message, "شرموط")
                            && notContains(message, "منيوكة")
                            && notContains(message, "عاهرة")
                            && notContains(message, "عرص")
                            && notContains(message, "عرصة")
                            && notContains(message, "شلكة")
                            && notContains(message, "قحبة")
                            && notContains(message, "كلسونك")
                            && notContains(message, "ستيانة")
                            && notContains(message, "كلسون")
                            && notContains(message, "بدي بنت")
                            && notContains(message, "بدي شب")
                            && notContains(message, "بدي بنوتة")
                            && notContains(message, "بدي بنت")
                            && notContains(message, "ريحها")
                            && notContains(message, "نيكها")
                            && notContains(message, "بكسها")
                            && notContains(message, "عرضك")
                            && notContains(message, "عضو")
                            && notContains(message, "مرتك")
                            && notContains(message, "خرى")
                            && notContains(message, "خراي")
                            && notContains(message, "خرية")
                            && notContains(message, "خرا")
                            && notContains(message, "يلعنك")
                            && notContains(message, "خضو")
                            && notContains(message, "احلبو")
                            && notContains(message, "خضوا")
                            && notContains(message, "احلبوا")
                            && notContains(message, "ممحونة")
                            && notContains(message, "ممحون")
                            && notContains(message, "نياك")){
                        // After sending, the quote bar is closed, the field cleared and one
                        // message deducted; updateMessagesCount also reloads x_messages, so the
                        // checks below see the new count.
                        sendMessage(answer, message);
                        linear_answer.setVisibility(View.GONE);
                        edit_message.requestFocus();
                        edit_message.setText("");
                        updateMessagesCount(x_messages - 1);
                    } else {
                        base.longMessage(getResources().getString(R.string.chat_attention));
                        finish();
                        this.moveTaskToBack(true);
                    }
                    // Example: 4 left, one sent, x_messages becomes 3, so the information panel
                    // opens as a warning. After a rejected message x_messages keeps its pre-send
                    // value.
                    if(x_messages <= 3){
                        if(linear_information.getVisibility() == View.GONE){
                            linear_information.setVisibility(View.VISIBLE);
                            x_information++;
                        }
                    }
                    // Reached when this send used the last message: a notice about the used-up
                    // allowance is posted to the room, typing is disabled and the refill dialog is
                    // shown.
                    if(x_messages == 0){
                        sendMessage(answer, getString(R.string.chat_count_end_arab));
                        if(linear_information.getVisibility() == View.GONE){
                            linear_information.setVisibility(View.VISIBLE);
                            x_information++;
                        }
                        edit_message.setHint(R.string.chat_no_messages_button);
                        edit_message.setEnabled(false);
                        message_dialog.show();
                    }
                }else{
                    base.longMessage(getString(R.string.chat_write_first));
                }
            }
        }else {
            base.longMessage(getString(R.string.base_net));
        }
        // Applied after every tap, including rejected and offline ones, so taps are limited to one
        // per 2200 ms.
        btn_send.setBackgroundResource(R.drawable.design_button_gray);
        btn_send.setEnabled(false);
        handler.postDelayed(runnable, 2200);
    }

    /**
     * Undoes the cooldown set by chatSendMessage; posted through handler and removed in onStop.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            btn_send.setBackgroundResource(R.drawable.design_button_one);
            btn_send.setEnabled(true);
        }
    };

    /**
     * Bound to the answer bar's cancel control; hiding the bar is enough, since chatSendMessage
     * checks its visibility.
     */
    public void chatCancelAnswer(View view){
        if(linear_answer.getVisibility() == View.VISIBLE){
            linear_answer.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the see-ad control; follows the same refill order and amounts as the notice
     * dialog's button.
     */
    public void chatSeeAd(View view){
        if (base.isConnected()) {
            if (MyRewardedAd != null) {
                Dialog reward_dialog = new Dialog(HChatActivity.this);
                reward_dialog.setContentView(R.layout.private_dialog_base);
                reward_dialog.setCanceledOnTouchOutside(false);
                TextView title = reward_dialog.findViewById(R.id.dialog_base_title);
                TextView message = reward_dialog.findViewById(R.id.dialog_base_message);
                Button ok = reward_dialog.findViewById(R.id.dialog_base_ok);
                Button no = reward_dialog.findViewById(R.id.dialog_base_no);
                title.setText(getString(R.string.chat_reward_title));
                message.setText(getString(R.string.chat_reward_ad_description));
                reward_dialog.show();
                ok.setOnClickListener(v2 -> {
                    reward_dialog.cancel();
                    MyRewardedAd.show(HChatActivity.this, rewardItem -> {
                        Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                        x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                        x_messages = x_messages + 50;
                        updateMessagesCount(x_messages);
                        if(linear_information.getVisibility() == View.VISIBLE){
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.chat_hint_arab);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_continue));
                    });
                });
                no.setOnClickListener(v2 -> reward_dialog.cancel());
            } else if (MyInterstitialAd != null) {
                x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                if(x_messages < 8){
                    Dialog ad_dialog = new Dialog(HChatActivity.this);
                    ad_dialog.setContentView(R.layout.private_dialog_base);
                    ad_dialog.setCanceledOnTouchOutside(false);
                    TextView title = ad_dialog.findViewById(R.id.dialog_base_title);
                    TextView message = ad_dialog.findViewById(R.id.dialog_base_message);
                    Button ok = ad_dialog.findViewById(R.id.dialog_base_ok);
                    Button no = ad_dialog.findViewById(R.id.dialog_base_no);
                    title.setText(getString(R.string.chat_no_reward));
                    message.setText(getString(R.string.chat_ad_description));
                    ad_dialog.show();
                    ok.setOnClickListener(v2 -> {
                        ad_dialog.cancel();
                        MyInterstitialAd.show(HChatActivity.this);
                        x_messages = x_messages + 15;
                        updateMessagesCount(x_messages);
                        if(linear_information.getVisibility() == View.VISIBLE){
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.chat_hint_arab);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    });
                    no.setOnClickListener(v2 -> ad_dialog.cancel());
                }else{
                    base.longMessage(getString(R.string.chat_have_messages_long));
                }
            } else {
                x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                if(x_messages < 8){
                    x_messages = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    x_messages = x_messages + 10;
                    updateMessagesCount(x_messages);
                    if(linear_information.getVisibility() == View.VISIBLE){
                        linear_information.setVisibility(View.GONE);
                        x_information = 0;
                    }
                    edit_message.setHint(R.string.chat_hint_arab);
                    edit_message.setEnabled(true);
                    imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    base.longMessage(getString(R.string.chat_no_ads_1) + "\n" +
                            getString(R.string.chat_no_ads_2) + "\n" +
                            getString(R.string.base_try));
                }
            }
        }else{
            base.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Report without a specific message: the mail body has no name, id or room line, unlike the
     * long-press report.
     */
    public void chatReport(View view){
        if (base.isConnected()) {
            Dialog block_dialog = new Dialog(HChatActivity.this);
            block_dialog.setContentView(R.layout.private_dialog_base);
            block_dialog.setCanceledOnTouchOutside(false);
            TextView message = block_dialog.findViewById(R.id.dialog_base_message);
            TextView messageT = block_dialog.findViewById(R.id.dialog_base_title);
            Button ok = block_dialog.findViewById(R.id.dialog_base_ok);
            Button no = block_dialog.findViewById(R.id.dialog_base_no);
            message.setText(getString(R.string.dialog_block));
            messageT.setText(R.string.chat_report_title);
            block_dialog.show();
            ok.setOnClickListener(v -> {
                if(block_dialog.isShowing()){
                    block_dialog.cancel();
                }
                wait_dialog.show();
                FirebaseDatabase.getInstance().getReference()
                        .child("Applications Links").child("Developer Mail")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if(snapshot.exists()){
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
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { dev_mail });
                                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    intent.putExtra(Intent.EXTRA_TEXT, text);
                                    if(wait_dialog.isShowing()){
                                        wait_dialog.cancel();
                                    }
                                    startActivity(Intent.createChooser(intent, getString(R.string.main_choose_mail)));
                                }else{
                                    if(wait_dialog.isShowing()){
                                        wait_dialog.cancel();
                                    }
                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if(wait_dialog.isShowing()){
                                    wait_dialog.cancel();
                                }
                                Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });
            no.setOnClickListener(v -> {
                if(block_dialog.isShowing()){
                    block_dialog.cancel();
                }
            });
        }else{
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Routes the screen's back control through the exit confirmation in onBackPressed.
     */
    public void chatBack(View view){
        onBackPressed();
    }

    /**
     * Renders rows from the activity's own name, answer and message lists; it holds no ids or
     * keys, so it cannot tell devices apart.
     */
    class MyAdapter extends BaseAdapter {

        final ArrayList<String> array_names;
        final ArrayList<String> array_answers;
        final ArrayList<String> array_messages;

        MyAdapter(ArrayList<String> array_names, ArrayList<String> array_answers, ArrayList<String> array_messages){
            this.array_names = array_names;
            this.array_answers = array_answers;
            this.array_messages = array_messages;
        }

        @Override
        public int getCount() {
            // The lists are parallel, so the message list's size equals the row count.
            return array_messages.size();
        }

        @Override
        public Object getItem(int position) {
            return array_messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and ignores convertView. A quote equal to a single
         * space hides the quote line. Rows are aligned and colored by comparing the sender's name
         * with this device's username, so another user with the same name is displayed as own.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = getLayoutInflater().inflate(R.layout.private_design_chat, null);
            LinearLayout linear = convertView.findViewById(R.id.design_chat_linear);
            LinearLayout linear_cont = convertView.findViewById(R.id.design_chat_container);
            TextView txt_name = convertView.findViewById(R.id.design_chat_name);
            TextView txt_answer = convertView.findViewById(R.id.design_chat_answer);
            TextView txt_divider = convertView.findViewById(R.id.design_chat_divider);
            TextView txt_message = convertView.findViewById(R.id.design_chat_message);

            txt_name.setText(array_names.get(position));
            txt_message.setText(array_messages.get(position));

            if(!array_answers.get(position).equals(" ")){
                txt_answer.setText(array_answers.get(position));
                txt_answer.setVisibility(View.VISIBLE);
            }else{
                txt_answer.setVisibility(View.GONE);
            }

            if(!array_names.get(position).equals(arab_username)){
                linear.setGravity(Gravity.END);
                txt_name.setTextColor(getResources().getColor(R.color.BaseColorDark));
                txt_divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark));
                linear_cont.setBackgroundResource(R.drawable.design_input_row_one);
            }else{
                linear.setGravity(Gravity.START);
                txt_name.setTextColor(getResources().getColor(R.color.BaseColorDark3));
                txt_divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark3));
                linear_cont.setBackgroundResource(R.drawable.design_input_row_two);
            }

            return convertView;
        }
    }

}
