// Plain stand-in for Firebase's FirebaseDatabase: no server; the database is one in-memory tree
// for the process, which DatabaseReference.setValue writes and getStoredValue reads.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** The root node: keys to child nodes (maps) or leaf values. */
    final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Stand-in only: a copy of the value stored at a slash-separated path ("" is the root): a
     * Map of child keys for a node, a String, Boolean or Number for a leaf, or null.
     */
    public static Object getStoredValue(String path) {
        return instance.getReference().child(path).storedValue();
    }

    /** Stand-in only: empties the database. */
    public static void clearStoredValues() {
        synchronized (instance) {
            instance.root.clear();
        }
    }
}
