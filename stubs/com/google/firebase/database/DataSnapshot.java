package com.google.firebase.database;

import org.json.JSONObject;

/** Stand-in: one node of the local JSON database; a missing node holds null. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public long getChildrenCount() {
        return value instanceof JSONObject ? ((JSONObject) value).length() : 0;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    /** A leaf's String, Number or Boolean, a node's JSONObject, or null. */
    public Object getValue() {
        return value;
    }
}
