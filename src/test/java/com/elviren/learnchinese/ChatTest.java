/*
 * Checks the public chat screen, HChatActivity, against a single remote room node. Each message is
 * five fields under a push key: ans (the quoted answer, a single space when there is none), gog
 * (account mail and display name), idd (device id), msg and use (the user name). openChat sets the
 * usernames, signs in, and opens the chat from the main screen's button, returning the controller
 * so that tests can drive the lifecycle. Tests then post messages with post(), type through the
 * real send button, and read the stored room back with messages(), along with the MessagesCount
 * preference and the list adapter rows.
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {
    /**
     * ME is the Arabic username this device saves before opening the chat. OTHER is the device id
     * used for messages from someone else.
     */
    private static final String ME = "سامي علي:", OTHER = "other-device";

    @Test
    public void registeredUserJoinsOnceListsRoomSendsAndLeavesOnce() {
        Map<String, Object> first = message(new HashMap<>(), OTHER, "ليلى حسن:", "مرحبا", "سامي علي: صباح الخير");
        room().updateChildren(first);
        ActivityController<HChatActivity> chat = openChat();
        HChatActivity a = chat.get();
        // Opening the chat stores exactly one message from this device, the join text.
        assertEquals(Collections.singletonList(app.getString(R.string.chat_join_arab)), sent());
        // Two rows: the seeded message followed by this device's join message.
        assertEquals(2, list(a).getAdapter().getCount());
        assertRow(a, 0, "ليلى حسن:", "مرحبا", "سامي علي: صباح الخير");
        // Keys look like "pushKey/field", so the part before the slash is the message's push id.
        String key = first.keySet().iterator().next();
        // Changing only msg of an existing message updates its row in place, and the count stays
        // at 2.
        room().child(key.substring(0, key.indexOf('/'))).updateChildren(Collections.singletonMap("msg", "مرحبا بالجميع"));
        idle();
        assertEquals(2, list(a).getAdapter().getCount());
        assertRow(a, 0, "ليلى حسن:", "مرحبا بالجميع", "سامي علي: صباح الخير");
        // The join message's answer is a single space, which keeps the answer view hidden.
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.design_chat_answer).getVisibility());

        type(a, "أهلا بكم");
        // Sending with no quoted message stores ans as a single space. gog is the signed-in
        // account's mail and display name joined by a newline.
        Map<String, Object> mine = new HashMap<>();
        mine.put("ans", " ");
        mine.put("gog", "sami@gmail.com\nSami");
        mine.put("idd", DEVICE_ID);
        mine.put("msg", "أهلا بكم");
        mine.put("use", ME);
        List<Map<String, Object>> room = messages();
        // The last child is the newest message because push keys sort in creation order.
        assertEquals(mine, room.get(room.size() - 1));
        assertRow(a, 2, ME, "أهلا بكم", null);
        // Sending spends one message from the starting allowance of 50, so both the counter label
        // and the preference show 49.
        assertEquals("49", text(a, R.id.chat_your_message_count));
        assertEquals(49, prefs().getInt("MessagesCount", 0));
        assertFalse(a.findViewById(R.id.chat_btn_send).isEnabled());
        // Send stays disabled after a send, and it is enabled again within 2.2 seconds of looper
        // time, even across a restart of the screen.
        chat.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        assertTrue(a.findViewById(R.id.chat_btn_send).isEnabled());
        // After destroy, the posted message does not reach the adapter, so the room listener is
        // gone.
        chat.pause().stop().destroy();
        idle();
        int shown = list(a).getAdapter().getCount();
        post(OTHER, "ليلى حسن:", "هل من أحد", " ");
        assertEquals(shown, list(a).getAdapter().getCount());

        // A second session opens from the same intent and is closed again.
        ActivityController<HChatActivity> again = Robolectric.buildActivity(HChatActivity.class, a.getIntent()).setup();
        idle();
        again.pause().stop().destroy();
        idle();
        // Across both sessions, exactly one join and one left message are stored from this device:
        // the join from the first opening and the left from the second closing.
        assertEquals(List.of(app.getString(R.string.chat_join_arab), "أهلا بكم", app.getString(R.string.chat_left_arab)), sent());
    }

    @Test
    public void emptyMessageAsksToWriteAndBadWordWarnsAndClosesTheChat() {
        HChatActivity a = openChat().get();
        // Whitespace only counts as empty, so it toasts and stores nothing.
        type(a, "   ");
        assertEquals(app.getString(R.string.chat_write_first), toast());
        type(a, "أنت كلب");
        assertEquals(app.getString(R.string.chat_attention), toast());
        // The rejected message closes the chat. Only the join message is stored, and the allowance
        // stays at 50, so neither rejected send is counted.
        assertTrue(a.isFinishing());
        assertEquals(1, messages().size());
        assertEquals(50, prefs().getInt("MessagesCount", 0));
    }

    @Test
    public void tapAnswersLongPressBlocksAndReports() {
        // The developer mail is read from this node and used as the report recipient.
        remote("Applications Links").updateChildren(Collections.singletonMap("Developer Mail", "dev@mail.com"));
        post(OTHER, "ليلى حسن:", "مرحبا", " ");
        HChatActivity a = openChat().get();
        ListView list = list(a);
        // Tapping a row quotes it as "name message", joined by one space, in the answer bar.
        list.performItemClick(row(a, 0), 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.chat_layout_answer).getVisibility());
        assertEquals("ليلى حسن: مرحبا", text(a, R.id.chat_answer));
        type(a, "أهلا");
        List<Map<String, Object>> room = messages();
        // The quote is stored as the new message's ans, and the answer bar closes after sending.
        assertEquals("ليلى حسن: مرحبا", room.get(room.size() - 1).get("ans"));
        // Rows are the seeded message, the join and the reply, so the reply is at index 2.
        assertRow(a, 2, ME, "أهلا", "ليلى حسن: مرحبا");
        assertEquals(View.GONE, a.findViewById(R.id.chat_layout_answer).getVisibility());

        menu(a, 0, R.id.menu_block_block);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok).performClick();
        assertEquals(app.getString(R.string.chat_block_done), toast());
        // After blocking, new messages from the blocked device are dropped, while another device's
        // message still appears, giving 4 rows.
        post(OTHER, "ليلى حسن:", "هل أنت هنا", " ");
        post("third-device", "عمر خالد:", "نعم", " ");
        assertEquals(4, list.getAdapter().getCount());
        assertRow(a, 3, "عمر خالد:", "نعم", null);

        menu(a, 0, R.id.menu_block_report);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok).performClick();
        idle();
        // The report is sent as a chooser wrapping a mail intent addressed to the developer mail.
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"dev@mail.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The report text names the reported user and device id, followed by 0.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ليلى حسن: = " + OTHER + " = 0"));
    }

    @Test
    public void lastMessageDisablesInputAndAdsTopItUp() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        HChatActivity a = openChat().get();
        // With one message left, a send drops the allowance to 0 and stores the count-end notice
        // after the message.
        count(1);
        type(a, "أهلا");
        assertEquals(0, prefs().getInt("MessagesCount", -1));
        assertEquals(app.getString(R.string.chat_count_end_arab), sent().get(sent().size() - 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.chat_linear_information).getVisibility());
        assertFalse(a.findViewById(R.id.chat_message).isEnabled());
        assertEquals(app.getString(R.string.chat_no_messages_description),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_message)).getText().toString());

        // Watching an ad from 0 and confirming restores 50. The checks run after going offline and
        // idling the looper.
        a.chatSeeAd(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok).performClick();
        offline();
        idle();
        assertEquals(50, prefs().getInt("MessagesCount", 0));
        assertTrue(a.findViewById(R.id.chat_message).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.chat_linear_information).getVisibility());
        assertEquals(app.getString(R.string.chat_continue), toast());

        shadowOf(cm).setActiveNetworkInfo(online);
        a.chatSeeAd(null);
        // With 50 left, the ad is refused with a toast.
        assertEquals(app.getString(R.string.chat_have_messages_long), toast());
        // From 5, a confirmed ad brings the allowance to 20, that is, 15 more.
        count(5);
        a.chatSeeAd(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok).performClick();
        offline();
        idle();
        assertEquals(20, prefs().getInt("MessagesCount", 0));

        shadowOf(cm).setActiveNetworkInfo(online);
        // A further chatSeeAd from 5, with no dialog confirmation, leaves 15 in both the
        // preference and the label.
        count(5);
        a.chatSeeAd(null);
        assertEquals(15, prefs().getInt("MessagesCount", 0));
        assertEquals("15", text(a, R.id.chat_your_message_count));
    }

    @Test
    public void blacklistedDeviceIsClosedAndLosesItsNames() {
        HChatActivity a = openChat().get();
        // The blacklist entry is added only after the chat is open.
        remote("Blacklist").push().updateChildren(Collections.singletonMap("idd", DEVICE_ID));
        // The block takes effect when the next room message arrives, which closes the screen and
        // replaces both usernames.
        post(OTHER, "ليلى حسن:", "مرحبا", " ");
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.chat_blocked), toast());
        assertTrue(prefs().getBoolean("Chat BLOCKED", false));
        assertEquals("مستخدم غير معروف:", prefs().getString("Arab_Username", null));
        assertEquals("Unknown User:", prefs().getString("Chinese_Username", null));
    }

    @Test
    public void roomIsClearedAtOneHundredFiftyMessages() {
        HChatActivity a = openChat().get();
        Map<String, Object> many = new HashMap<>();
        // 148 seeded messages plus the join make 149 rows, one short of the limit.
        for (int i = 0; i < 148; i++) message(many, OTHER, "ليلى حسن:", "رسالة " + i, " ");
        room().updateChildren(many);
        idle();
        assertEquals(149, list(a).getAdapter().getCount());
        // The 150th message empties both the list and the stored room.
        post(OTHER, "ليلى حسن:", "الأخيرة", " ");
        assertEquals(0, list(a).getAdapter().getCount());
        assertTrue(messages().isEmpty());
    }

    private ActivityController<HChatActivity> openChat() {
        // Starting the main screen first creates the preferences that the usernames are written
        // into.
        BMainActivity main = start(BMainActivity.class, new Intent());
        prefs().edit().putString("Arab_Username", ME).putString("Chinese_Username", "王小明:").commit();
        // Sign-in is built from intent extras and then a matching credential, so the chat sees a
        // signed-in account whose mail and name end up in gog.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "sami@gmail.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Sami").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token"));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        main.mainPublicChat(null);
        // Builds the chat from the intent the public chat button started, then idles so that the
        // join and the room load are delivered.
        ActivityController<HChatActivity> chat = Robolectric.buildActivity(HChatActivity.class, next(main)).setup();
        idle();
        return chat;
    }

    private static DatabaseReference room() {
        return remote("Learn Chinese Language/All Chats/Chat Rooms/Chat Room (0)");
    }

    private static Map<String, Object> message(Map<String, Object> m, String id, String name, String msg, String ans) {
        // One push key is shared by all five fields, so a single updateChildren writes one whole
        // message. Calling it again on the same map adds another message.
        String key = room().push().getKey() + "/";
        m.put(key + "ans", ans);
        m.put(key + "gog", "mail@gmail.com\nName");
        m.put(key + "idd", id);
        m.put(key + "msg", msg);
        m.put(key + "use", name);
        return m;
    }

    private static void post(String id, String name, String msg, String ans) {
        room().updateChildren(message(new HashMap<>(), id, name, msg, ans));
        // Idling delivers the room listener's callbacks before the caller asserts on the list.
        idle();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages() {
        List<Map<String, Object>> out = new ArrayList<>();
        // The single read reports its result through the looper, so the list is filled only by the
        // idle() call below. Each child becomes one message map.
        room().addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                for (DataSnapshot c : s.getChildren()) out.add((Map<String, Object>) c.getValue());
            }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out;
    }

    /** Texts of the messages this device stored. */
    private static List<Object> sent() {
        List<Object> out = new ArrayList<>();
        // Keeps only messages whose idd is this device, in room order.
        for (Map<String, Object> m : messages()) if (DEVICE_ID.equals(m.get("idd"))) out.add(m.get("msg"));
        return out;
    }

    private void count(int left) {
        prefs().edit().putInt("MessagesCount", left).commit();
    }

    private static void type(HChatActivity a, String message) {
        ((EditText) a.findViewById(R.id.chat_message)).setText(message);
        a.findViewById(R.id.chat_btn_send).performClick();
        idle();
    }

    private static ListView list(HChatActivity a) {
        return a.findViewById(R.id.chat_list);
    }

    private static View row(HChatActivity a, int i) {
        // Builds a fresh row view from the adapter, so any position can be checked even if the
        // list never laid it out.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static void menu(HChatActivity a, int i, int item) {
        ListView list = list(a);
        // Calls the long-click listener directly and requires it to consume the event, then fires
        // the popup's handler with the chosen menu item.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(a, i), i, i));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void assertRow(HChatActivity a, int i, String name, String msg, String answer) {
        View row = row(a, i);
        assertEquals(name, ((TextView) row.findViewById(R.id.design_chat_name)).getText().toString());
        assertEquals(msg, ((TextView) row.findViewById(R.id.design_chat_message)).getText().toString());
        TextView ans = row.findViewById(R.id.design_chat_answer);
        // A null answer means the answer view must be hidden. Otherwise it must be shown with
        // exactly that text.
        assertEquals(answer == null ? View.GONE : View.VISIBLE, ans.getVisibility());
        if (answer != null) assertEquals(answer, ans.getText().toString());
    }
}
