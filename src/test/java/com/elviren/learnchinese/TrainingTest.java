/*
 * Robolectric tests of the training chat screen against the remote room at ROOM. open() starts the
 * main screen, stores user names, locale mode and message allowance, signs in, then builds the
 * training activity from the intent the main screen started. The controller is kept in screen so
 * that tests can drive the lifecycle. post() writes messages straight into the room as another
 * device would, room() reads the room back once, and send() types and presses send. The tests
 * cover join and leave notices, replies, the message allowance and its top-ups, the Arabic-letter
 * confirmation, blocking and reporting, blacklisting and the 150-message reset.
 */
package com.elviren.learnchinese;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainingTest extends AppTest {
    static final String ROOM = "Learn Chinese Language/All Chats/Training Rooms/Training Room (0)";

    /**
     * The controller of the activity most recently built by open(); later tests pause, stop,
     * restart and destroy it.
     */
    private ActivityController<ITrainingActivity> screen;

    /**
     * localeMode and messagesLeft go into Locale_Mode and MessagesCount before the training screen
     * is built. Mode 0 gives the simplified join text and mode 2 the traditional hint checked
     * below.
     */
    private ITrainingActivity open(int localeMode, int messagesLeft) {
        BMainActivity main = start(BMainActivity.class, new Intent());
        prefs().edit().putString("Chinese_Username", "小明:").putString("Arab_Username", "سامي:")
                .putInt("Locale_Mode", localeMode).putInt("MessagesCount", messagesLeft).apply();
        // The training screen is only opened once a signed-in user exists.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        idle();
        // Called with a null view; the intent it starts becomes the one for the training activity.
        main.mainTraining(null);
        screen = Robolectric.buildActivity(ITrainingActivity.class, next(main)).setup();
        idle();
        return screen.get();
    }

    /**
     * Writes one message under key with the five fields the activity reads. Keys such as "-0" sort
     * ahead of the join message the activity adds, so posted history lands at index 0.
     */
    private static void post(String key, String name, String text, String answer, String id) {
        Map<String, Object> m = new HashMap<>();
        m.put("use", name);
        m.put("msg", text);
        m.put("ans", answer);
        m.put("idd", id);
        m.put("gog", "x@y\nX");
        // updateChildren merges fields, so a later single-field update such as the "msg" edit
        // keeps the rest.
        remote(ROOM).child(key).updateChildren(m);
        idle();
    }

    /** The room's messages in order, each as its children's values keyed by name. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> room() {
        // Filled by the listener while idle() runs; without that idle the list would still be
        // empty. Children arrive in key order. A cancelled read leaves the list empty.
        List<Map<String, Object>> out = new ArrayList<>();
        remote(ROOM).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                for (DataSnapshot c : s.getChildren()) out.add((Map<String, Object>) c.getValue());
            }

            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Calls the send handler directly with a null view, then idles so that the remote write and
     * the listeners finish.
     */
    private static void send(ITrainingActivity t, String text) {
        ((EditText) t.findViewById(R.id.training_message)).setText(text);
        t.trainingSendMessage(null);
        idle();
    }

    @Test
    public void trainingJoinsRoomListsMessagesRepliesAndSends() {
        post("-0", "李华:", "你好", "王:早", "other-phone");
        ITrainingActivity t = open(0, 50);
        List<Map<String, Object>> msgs = room();
        // Two messages: the one posted beforehand and the join notice written by the activity.
        assertEquals(2, msgs.size());
        assertEquals("大家好，我加入了聊天！", msgs.get(1).get("msg"));
        assertEquals("小明:", msgs.get(1).get("use"));

        ListView list = t.findViewById(R.id.training_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("李华:", "你好", "王:早"), Arrays.asList(text(row, R.id.design_chat_name),
                text(row, R.id.design_chat_message), text(row, R.id.design_chat_answer)));

        // Editing an existing message keeps the count at 2, so a change redraws its row instead of
        // adding one.
        remote(ROOM).child("-0").updateChildren(Collections.singletonMap("msg", "你们好"));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("你们好", text(row, R.id.design_chat_message));

        list.performItemClick(row, 0, 0);
        // Tapping a row quotes its sender and text, joined by a space, as the reply target.
        assertEquals("李华: 你们好", text(t.getWindow().getDecorView(), R.id.training_answer));
        send(t, "我很好");
        msgs = room();
        assertEquals(3, msgs.size());
        assertEquals(new TreeSet<>(Arrays.asList("ans", "gog", "idd", "msg", "use")), msgs.get(2).keySet());
        // The sent message stores the quoted reply in ans, the typed text in msg, the user name in
        // use and this device's id in idd.
        assertEquals(Arrays.asList("李华: 你们好", "我很好", "小明:", DEVICE_ID), Arrays.asList(msgs.get(2).get("ans"),
                msgs.get(2).get("msg"), msgs.get(2).get("use"), msgs.get(2).get("idd")));
        assertEquals(3, list.getAdapter().getCount());
        // Each send takes one from the allowance: 50 becomes 49, and the counter view shows the
        // same.
        assertEquals(49, prefs().getInt("MessagesCount", 0));
        assertEquals("49", text(t.getWindow().getDecorView(), R.id.training_your_message_count));
        // Sending is disabled right after a send; after a lifecycle cycle and 2200 ms of
        // main-looper time it is enabled again.
        assertFalse(t.findViewById(R.id.training_btn_send).isEnabled());
        screen.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        assertTrue(t.findViewById(R.id.training_btn_send).isEnabled());
    }

    private static void ok(boolean yes) {
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.dialog_base_ok : R.id.dialog_base_no).performClick();
        idle();
    }

    @Test
    public void emptyAsksToWriteAndArabicLettersAskFirstAndSendOnlyOnSendAnyway() {
        ITrainingActivity t = open(0, 50);
        // Blank input only raises a toast. The room later holds just the join notice, so nothing
        // was sent.
        send(t, "  ");
        assertEquals(app.getString(R.string.chat_write_first), toast());
        send(t, "你好 مرحبا");
        // Text with Arabic letters opens a confirmation showing both strings joined by a newline.
        assertEquals(app.getString(R.string.chat_no_arab) + "\n" + app.getString(R.string.chat_sent_any_way),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_base_message));
        ok(false);
        // Declining leaves only the join notice in the room.
        assertEquals(1, room().size());
        send(t, "你好 مرحبا");
        ok(true);
        assertEquals("你好 مرحبا", room().get(1).get("msg"));
        assertEquals(49, prefs().getInt("MessagesCount", 0));
        // Confirming sends the text unchanged, spends one message and clears the input.
        assertEquals("", ((EditText) t.findViewById(R.id.training_message)).getText().toString());

        prefs().edit().putInt("MessagesCount", 1).apply();
        send(t, "再见 مع السلامة");
        ok(true);
        // With 1 message left, the index-3 entry follows the join notice and the two sends: the
        // out-of-messages notice. After it the input is disabled.
        assertEquals(app.getString(R.string.chat_count_end_chinese_sm), room().get(3).get("msg"));
        assertFalse(t.findViewById(R.id.training_message).isEnabled());
    }

    @Test
    public void joinAndLeaveOnceInTheLocaleScript() {
        // Opens and leaves the room twice in mode 2; each round confirms leaving and stops the
        // activity.
        for (int i = 0; i < 2; i++) {
            ITrainingActivity t = open(2, 50);
            assertEquals("用中文寫你的訊息…", ((EditText) t.findViewById(R.id.training_message)).getHint().toString());
            t.onBackPressed();
            ok(true);
            assertTrue(t.isFinishing());
            screen.pause().stop();
            idle();
        }
        List<Map<String, Object>> msgs = room();
        // Two rounds still leave just one join and one leave notice in the room.
        assertEquals(2, msgs.size());
        assertEquals("大家好，我加入了聊天！", msgs.get(0).get("msg"));
        assertEquals("我離開了聊天，再見！", msgs.get(1).get("msg"));
    }

    @Test
    public void noMessagesLeftDisablesInputAndTopUpsRefillIt() {
        // The active network is saved so that it can be restored after each offline() call.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // Starting with 0 messages disables the input, shows the information panel and swaps in
        // the no-messages hint.
        ITrainingActivity t = open(2, 0);
        EditText input = t.findViewById(R.id.training_message);
        View info = t.findViewById(R.id.training_linear_information);
        assertFalse(input.isEnabled());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app.getString(R.string.chat_no_messages_button), input.getHint().toString());

        t.trainingSeeAd(null);
        offline();
        ok(true);
        // Confirming the top-up offered by trainingSeeAd while offline refills the allowance to 50
        // and re-enables the input.
        assertEquals(50, prefs().getInt("MessagesCount", 0));
        assertTrue(input.isEnabled());
        assertEquals(app.getString(R.string.chat_continue), toast());

        shadowOf(cm).setActiveNetworkInfo(net);
        prefs().edit().putInt("MessagesCount", 1).apply();
        send(t, "再见");
        // Spending the last message posts the out-of-messages notice at index 2, after the join
        // notice and "再见", and opens the notice dialog.
        assertEquals("我的訊息用完了，稍後再聊！", room().get(2).get("msg"));
        assertFalse(input.isEnabled());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app.getString(R.string.chat_no_messages_description),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_button).performClick();
        offline();
        ok(true);
        // Going from the notice button through the same offline confirmation refills to 15 this
        // time, not 50.
        assertEquals(15, prefs().getInt("MessagesCount", 0));

        shadowOf(cm).setActiveNetworkInfo(net);
        prefs().edit().putInt("MessagesCount", 5).apply();
        t.trainingSeeAd(null);
        // With the network back and 5 left, trainingSeeAd alone sets the allowance and the counter
        // to 15, with no dialog answered.
        assertEquals(15, prefs().getInt("MessagesCount", 0));
        assertEquals("15", text(t.getWindow().getDecorView(), R.id.training_your_message_count));
    }

    /**
     * The long-press listener must report the press as handled before the latest popup's item is
     * chosen and its confirmation accepted.
     */
    private static void menu(ListView list, int position, int item) {
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ok(true);
    }

    @Test
    public void longPressBlocksTheSenderFromThenOnAndReportsToDeveloperMail() {
        // Report mails go to the address stored under Developer Mail.
        remote("Applications Links").updateChildren(Collections.singletonMap("Developer Mail", "dev@mail.com"));
        post("-0", "李华:", "你好", " ", "other-phone");
        ITrainingActivity t = open(0, 50);
        ListView list = t.findViewById(R.id.training_list);
        menu(list, 0, R.id.menu_block_report);
        Intent mail = next(t).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"dev@mail.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The report text joins the sender's name and device id with " = ".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("李华: = other-phone = 0"));

        menu(list, 0, R.id.menu_block_block);
        assertEquals(app.getString(R.string.chat_block_done), toast());
        post("-1", "李华:", "还在吗", " ", "other-phone");
        post("-2", "张三:", "在", " ", "third-phone");
        // Three rows: the blocked sender's earlier message stays, their later one is dropped, and
        // the other sender's message is shown at index 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("在", text(list.getAdapter().getView(2, null, list), R.id.design_chat_message));
    }

    @Test
    public void blacklistedDeviceIsClosedOutAndLosesItsNames() {
        ITrainingActivity t = open(0, 50);
        // The "b1/idd" key writes a nested entry holding this device's id.
        remote("Blacklist").updateChildren(Collections.singletonMap("b1/idd", DEVICE_ID));
        post("-9", "李华:", "你好", " ", "other-phone");
        // Once this device appears in the blacklist, the screen closes with a toast. Chat BLOCKED
        // is set and both user names become placeholders.
        assertTrue(t.isFinishing());
        assertEquals(app.getString(R.string.chat_blocked), toast());
        assertTrue(prefs().getBoolean("Chat BLOCKED", false));
        assertEquals("Unknown User:", prefs().getString("Chinese_Username", ""));
        assertEquals("مستخدم غير معروف:", prefs().getString("Arab_Username", ""));
        screen.pause().stop().destroy();
        idle();
        int shown = ((ListView) t.findViewById(R.id.training_list)).getAdapter().getCount();
        post("-10", "李华:", "还在吗", " ", "other-phone");
        // After destroy a new post no longer changes the list, so room updates stop reaching it.
        assertEquals(shown, ((ListView) t.findViewById(R.id.training_list)).getAdapter().getCount());
    }

    @Test
    public void at150MessagesTheListEmptiesAndTheRoomIsRemoved() {
        // Prefills 149 messages keyed "-0000" to "-0148"; the activity's join notice makes 150.
        for (int i = 0; i < 149; i++) post(String.format("-0%03d", i), "李华:", "你好", " ", "other-phone");
        ITrainingActivity t = open(0, 50);
        // Reaching 150 empties both the list and the remote room.
        assertEquals(0, ((ListView) t.findViewById(R.id.training_list)).getAdapter().getCount());
        assertEquals(0, room().size());
    }
}
