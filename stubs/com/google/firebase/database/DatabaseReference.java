package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Stand-in: a path in the local JSON database of FirebaseDatabase. */
public class DatabaseReference {
    private final String path;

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
     * after this call returns. A file that can't be read or parsed goes to onCancelled.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot snapshot;
            try {
                String file = System.getProperty("firebase.database.file", "stubs/database.json");
                snapshot = new DataSnapshot(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(e));
                return;
            }
            for (String name : path.split("/")) {
                if (!name.isEmpty()) {
                    snapshot = snapshot.child(name);
                }
            }
            listener.onDataChange(snapshot);
        });
        return listener;
    }
}
