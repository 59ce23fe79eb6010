// Small working replacement for the Firebase Realtime Database client: a path's value (Map, List, String, number, Boolean or null).
package com.google.firebase.database;

public final class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Numbers keep the JSON parser's type, such as Integer for small whole numbers, unlike
     * Firebase, which gives Long or Double.
     */
    public Object getValue() {
        return value;
    }
}
