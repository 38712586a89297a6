package com.google.firebase.database;

/** Stand-in: why the local database could not be read. */
public class DatabaseError {
    private final Exception cause;

    DatabaseError(Exception cause) {
        this.cause = cause;
    }
}
