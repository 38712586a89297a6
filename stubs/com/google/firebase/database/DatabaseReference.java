package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Stand-in: a path in the local JSON database of FirebaseDatabase. */
public class DatabaseReference {
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** The local file is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Reads the database file and hands the listener the snapshot of this path on the main thread,
     * after this call returns, and again each time the path's data in the file changes, checked
     * every second, until the listener is removed. A file that can't be read or parsed goes to
     * onCancelled, which ends the listening.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private String last;

            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                DataSnapshot snapshot;
                try {
                    String file = System.getProperty("firebase.database.file", "stubs/database.json");
                    snapshot = new DataSnapshot(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    listeners.remove(listener);
                    listener.onCancelled(new DatabaseError(e));
                    return;
                }
                for (String name : path.split("/")) {
                    if (!name.isEmpty()) {
                        snapshot = snapshot.child(name);
                    }
                }
                String value = String.valueOf(snapshot.getValue());
                if (!value.equals(last)) {
                    last = value;
                    listener.onDataChange(snapshot);
                }
                handler.postDelayed(this, 1000);
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
