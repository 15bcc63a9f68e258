// Stand-in for Firebase Firestore (not served): receives query results.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
