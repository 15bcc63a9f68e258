// Stand-in for Firebase Firestore (not served): the in-memory store reports no errors.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
