package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, which no registry reached here serves. The
 * whole database is one JSON document in the file named by the system property
 * "firebase.database.file" (by default stubs/database.json), read for each listener when it is
 * added and every second while it listens.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Every URL names the same local file. */
    public static FirebaseDatabase getInstance(String url) {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** The local file is always at hand, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }
}
