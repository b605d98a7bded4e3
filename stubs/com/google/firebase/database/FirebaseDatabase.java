// Small working replacement for the Firebase Realtime Database client (its server can't be had here): one in-process tree shared by the whole process; callbacks are posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // A node is a leaf value or a TreeMap of children; published nodes are never changed, writes copy the path.
    private Object root;
    private long lastPush;
    private final List<Map.Entry<DatabaseReference, ChildEventListener>> listeners = new ArrayList<>();

    private FirebaseDatabase() {}

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    synchronized String pushKey() {
        // Push keys here are a dash and 19 digits of microseconds, bumped by one when the clock
        // has not moved (a second push at the same 1700 ms clock gives 1700001 after 1700000),
        // unlike Firebase's 20-character keys of time and random characters.
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        return String.format(Locale.US, "-%019d", lastPush);
    }

    /**
     * No access rules are kept, so a read always gets its data and onCancelled is never called,
     * unlike Firebase, which cancels reads its rules refuse.
     */
    synchronized void read(DatabaseReference ref, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(ref, get(root, ref.path));
        post(() -> listener.onDataChange(snapshot));
    }

    synchronized void listen(DatabaseReference ref, ChildEventListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(ref, listener));
        notify(ref, listener, null, get(root, ref.path));
    }

    synchronized void unlisten(ChildEventListener listener) {
        listeners.removeIf(entry -> entry.getValue() == listener);
    }

    // Applies every entry (relative path -> value, null removes) as one change, then tells the listeners.
    synchronized void write(List<String> base, Map<String, ?> values) {
        Object before = root;
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            List<String> path = new ArrayList<>(base);
            path.addAll(split(entry.getKey()));
            root = put(root, path, 0, copy(entry.getValue()));
        }
        for (Map.Entry<DatabaseReference, ChildEventListener> entry : listeners) {
            List<String> path = entry.getKey().path;
            notify(entry.getKey(), entry.getValue(), get(before, path), get(root, path));
        }
    }

    private static void notify(DatabaseReference ref, ChildEventListener listener, Object before, Object after) {
        TreeMap<String, Object> old = children(before);
        TreeMap<String, Object> now = children(after);
        TreeSet<String> keys = new TreeSet<>(old.keySet());
        keys.addAll(now.keySet());
        for (String key : keys) {
            Object a = old.get(key);
            Object b = now.get(key);
            if (Objects.equals(a, b)) {
                continue;
            }
            String previous = now.lowerKey(key);
            if (b == null) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), a);
                post(() -> listener.onChildRemoved(snapshot));
            } else if (a == null) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), b);
                post(() -> listener.onChildAdded(snapshot, previous));
            } else {
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), b);
                post(() -> listener.onChildChanged(snapshot, previous));
            }
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(children(node));
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = children(node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>();
    }

    // Maps become sorted trees of their own (empty ones are nothing); leaves are kept as given.
    static Object copy(Object value) {
        // Leaves are stored as given, so an Integer written comes back as an Integer, whereas
        // Firebase returns whole numbers as Long.
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                map.put(String.valueOf(entry.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
