// Small working replacement for the Firebase Realtime Database client: the database entry point, handing out references by path.
package com.google.firebase.database;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Paths are not validated here, unlike Firebase, which rejects characters such as '.' or '#'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
