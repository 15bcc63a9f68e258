// Stand-in for Firebase Firestore (not served): the in-memory store has no metadata-only changes.
package com.google.firebase.firestore;

public enum MetadataChanges { EXCLUDE, INCLUDE }
