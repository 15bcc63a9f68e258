// Stand-in for Firebase Firestore (not served): a small in-memory document store.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    // collection -> document id -> fields, in insertion order
    private final Map<String, Map<String, Map<String, Object>>> store = new HashMap<>();
    final List<Runnable> watches = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    Map<String, Map<String, Object>> docs(String path) {
        return store.computeIfAbsent(path, k -> new LinkedHashMap<>());
    }

    void changed() {
        for (Runnable watch : new ArrayList<>(watches)) {
            watch.run();
        }
    }

    // Firestore keeps every integer as a 64-bit long and every fraction as a double.
    static Object normalise(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value instanceof Float ? ((Float) value).doubleValue() : value;
    }
}
