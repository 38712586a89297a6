package com.google.firebase.database;

/** Stand-in: receives the snapshot of a reference, or the error that kept it from being read. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
