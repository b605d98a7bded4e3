// Small working replacement for the Firebase Realtime Database client: a path in the in-process tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    // A new child whose key sorts after every key pushed before it; nothing is written yet.
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void updateChildren(Map<String, Object> update) {
        database.write(path, update);
    }

    public void removeValue() {
        database.write(path, Collections.singletonMap("", null));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.read(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /**
     * Removes it from every path here; Firebase removes it from this reference only.
     */
    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }
}
